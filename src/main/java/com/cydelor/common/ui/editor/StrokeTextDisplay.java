package com.cydelor.common.ui.editor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.DynamicLayout;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.view.ViewGroup;

import com.cydelor.common.ui.view.StrokeTextView;

/**
 * There is 2 TextPaint, mStrokePaint and textPaint to create a paint with stroke which is actually the combine of
 * stroke and paint's effect
 * The mStrokePaint is used to draw stroked text
 * The textPaint is use to draw text's color
 */
public class StrokeTextDisplay extends TextDisplay {

    /**
     * Owned by this display; its paint object is adopted as mStrokePaint, and getText reads the
     * text back from this view.
     */
    private StrokeTextView strokeTextView;
    private TextPaint mStrokePaint;

    public StrokeTextDisplay(Context context, String text) {
        super(context, text);
        initStroke(context, text);
    }

    private void initStroke(Context context, String text) {
        strokeTextView = new StrokeTextView(context);
        strokeTextView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        strokeTextView.setTypeface(Typeface.DEFAULT_BOLD);
        strokeTextView.setTextColor(context.getResources().getColor(android.R.color.white));
        strokeTextView.setText(text);
        // lineSpacing already holds its field value here, because TextDisplay's field initializers
        // run before this constructor body.
        strokeTextView.setSpacing(lineSpacing);
        mStrokePaint = strokeTextView.getPaint();
        mStrokePaint.setAntiAlias(true);
        mStrokePaint.setStyle(Paint.Style.STROKE);
        // Use fake bold to create the bold effect
        mStrokePaint.setFakeBoldText(true);
        mStrokePaint.setDither(true);

        // Keep the fill colour from the paint TextDisplay created, because the copy below would
        // otherwise take the stroke paint's colour.
        int color = textPaint.getColor();
        // Recreate textPaint as a copy of the stroke paint so both share the same font style
        textPaint = new TextPaint(mStrokePaint);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(color);

    }

    /**
     * Change stroke color
     *
     * @param color stroke color
     */
    public void setStrokeColor(int color) {
        mStrokePaint.setColor(color);
    }

    @Override
    protected void showHint(CharSequence hint) {
        super.showHint(hint);
        strokeTextView.setText(hint);
    }

    @Override
    protected void updateText(String text, float fixedCenterX, float fixedCenterY) {
        // Set the view's text first so that getText, used by draw and clone, matches mText.
        strokeTextView.setText(text);
        super.updateText(text, fixedCenterX, fixedCenterY);
    }

    public boolean isFirstUseHintMode() {
        return hintShown;
    }

    @Override
    protected void applyTextSize(float textSize) {
        super.applyTextSize(textSize);
        // getOriginalWidth measures with mStrokePaint here. If this paint did not follow every
        // size change, resetTextSize's growth loop would never see the width increase.
        mStrokePaint.setTextSize(textSize);
    }

    @Override
    public void setTypeface(Typeface tf) {
        super.setTypeface(tf);
        mStrokePaint.setTypeface(tf);
    }

    @Override
    public TextDisplay clone() {
        StrokeTextDisplay strokeTextDisplay = new StrokeTextDisplay(getContext(), getText().toString());
        // Fresh copies stop later colour or size changes on one display from reaching the other.
        strokeTextDisplay.mStrokePaint = new TextPaint(mStrokePaint);
        strokeTextDisplay.textPaint = new TextPaint(textPaint);
        strokeTextDisplay.hintShown = hintShown;
        strokeTextDisplay.textSizeSet = textSizeSet;
        copyStateTo(this, strokeTextDisplay);
        return strokeTextDisplay;
    }

    @Override
    protected TextPaint getPaint() {
        // All width and height measurement in TextDisplay goes through this paint, so sizing
        // follows the fake-bold stroke paint.
        return mStrokePaint;
    }

    @Override
    public CharSequence getText() {
        return strokeTextView.getText();
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.save();
        final RectF dispRect = getDisplayRectF();
        if (dispRect != null) {
            canvas.clipRect(dispRect);
        }
        final Matrix dispMat = getDisplayMatrix();
        canvas.concat(dispMat);

        // Use mStrokePaint to draw StokeText as background
        mStrokePaint.setStyle(Paint.Style.STROKE);
        // The fill paint is the reference for size, so the stroke is resized to match it before
        // every layout.
        mStrokePaint.setTextSize(textPaint.getTextSize());
        float strokeWidth = getStrokeWidth(mStrokePaint.getTextSize(), mStrokePaint.getStrokeWidth());
        // The result is written back, so the next draw passes it in as the default width.
        mStrokePaint.setStrokeWidth(strokeWidth);
        // Dynamic layout, there is a padding existed between layout and the display rect
        // because there is a lineSpacing, so it needs set shift y
        final DynamicLayout dynamicLayout = new DynamicLayout(getText(), mStrokePaint, this
                .getOriginalWidth(), Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, false);
        // Fill text drawn on top of the stroke
        final StaticLayout staticLayout = new StaticLayout(getText(), textPaint, getOriginalWidth()
                , Layout.Alignment.ALIGN_CENTER, 1.0f, 0f, false);
        // Same vertical centring as TextDisplay.draw. For example, 120 px original height at 1.2
        // spacing gives (120 - 100) / 2 = 10.
        float shiftY = (getOriginalHeight() - getOriginalHeight() / lineSpacing) / 2;
        canvas.translate(0, shiftY);
        dynamicLayout.draw(canvas);
        // The fill is drawn after the stroke so it covers the inner half of the outline.
        staticLayout.draw(canvas);
        if (dispRect != null) {
            canvas.translate(-dispRect.width() / 2, -dispRect.height() / 2 + shiftY);
        }

        canvas.restore();
    }

    /**
     * Calculate display stroke width
     *
     * @param fontSize    Font size
     * @param strokeWidth Default stroke width
     * @return display stroke width
     */
    private float getStrokeWidth(float fontSize, float strokeWidth) {
        // Worked example: font 60 gives 7.5. The loops step it down to 3.5 and back up to 4.5, so
        // the result stays in [4, 5) and keeps the fractional part.
        float adaptiveStrokeWidth = strokeWidth > 0 ? strokeWidth : fontSize / 8;
        while (adaptiveStrokeWidth > 4) {
            adaptiveStrokeWidth--;
        }
        while (adaptiveStrokeWidth < 4) {
            adaptiveStrokeWidth++;
        }
        // Scale the stroke width according to the screen resolution.
        adaptiveStrokeWidth = getStrokeWidthImpl(adaptiveStrokeWidth);
        return adaptiveStrokeWidth;
    }

    /**
     * Scales the stroke width by the screen size relative to 720x1080.
     *
     * @param strokeWidth Text stroke size
     * @return real stroke width
     */
    private float getStrokeWidthImpl(float strokeWidth) {
        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        // Example: a 1080x1920 screen gives min(1.5, 1.78) = 1.5, so 4.5 becomes 7 after rounding.
        float scaleX = dm.widthPixels / 720.f;
        float scaleY = dm.heightPixels / 1080.f;
        float scale = Math.min(scaleX, scaleY);
        return Math.round(strokeWidth * scale);
    }

}
