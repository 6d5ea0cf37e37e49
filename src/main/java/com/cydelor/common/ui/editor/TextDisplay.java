package com.cydelor.common.ui.editor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;

/**
 * Single- or multi-line text display. Its size is lineSpacing times the measured text, and it is
 * centred in the display rect through the base matrix.
 */
public class TextDisplay extends TransformDisplay {

    /**
     * Current text
     */
    private CharSequence mText = "";
    /**
     * Guiding text, shown through showHint while no text is set.
     */
    private CharSequence mHint = "";

    public TextDisplay(Context context, String curText) {
        super(context);
        mText = curText;
        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    }

    @Override
    public void setDisplayRect(RectF rectF) {
        // resetTextSize should be prior to setDisplayRect, otherwise mCenterX/mCenterY will be shifted
        resetTextSize(rectF);
        super.setDisplayRect(rectF);
    }

    /**
     * Starts the font size at 1/18 of the display rect width and grows it until the text takes at least
     * 60% of that width. Does nothing if the text is empty or a text size was set explicitly.
     *
     * @param dispRect text view's size
     */
    private void resetTextSize(RectF dispRect) {
        if(!TextUtils.isEmpty(mText) && !textSizeSet) {
            float expectTextWidth = dispRect.width() * 0.6f;
            applyTextSize(dispRect.width() / 18.0f);
            // Worked example: a 720 px rect targets 432 px and starts at size 40, growing 4 px per
            // step.
            while(mText.toString().split("\\n").length > 0 && getOriginalWidth() < expectTextWidth) {
                applyTextSize(textPaint.getTextSize() + 4);
            }
        }
    }

    protected void applyTextSize(float textSize) {
        // Sizes are captured before the change so the matrix can shift by half the difference and
        // keep the text centre fixed. For example, growing from 200 to 240 wide moves it by -20.
        float oldWidth = getOriginalWidth();
        float oldHeight = getOriginalHeight();

        textPaint.setTextSize(textSize);
        // The measuring paint may be another one (the stroke paint), which must have the new size too.
        getPaint().setTextSize(textSize);
        // Before the first setDisplayRect nothing is placed yet, and the pivot it sets assumes no shift.
        if (getDisplayRectF() != null) {
            ensureMatDisp((oldWidth - getOriginalWidth()) / 2, (oldHeight - getOriginalHeight()) / 2);
        }
    }

    @Override
    public void setTextSize(float textSize) {
        if(textSize > 0) {
            applyTextSize(textSize);
            // From here on, resetTextSize leaves the size alone.
            textSizeSet = true;
        }
    }

    @Override
    public void setText(final String text) {
        // Measure before mText changes, because both sizes are derived from mText.
        float oldWidth = getOriginalWidth();
        float oldHeight = getOriginalHeight();
        // This will change original width and height causing position mess, so used oldWidth, oldHeight,
        mText = text;
        updateText(text, oldWidth, oldHeight);
    }

    protected void updateText(final String text, float fixedCenterX, float fixedCenterY) {
        // fixedCenterX and fixedCenterY carry the old original width and height, so this recentres
        // on the previous centre; the size fitting in setDisplayRect then keeps that centre itself.
        ensureMatDisp((fixedCenterX - getOriginalWidth()) / 2, (fixedCenterY - getOriginalHeight()) / 2);
        setDisplayRect(getDisplayRectF());
        // Any text set through here leaves hint mode, even an empty one.
        hintShown = false;
    }

    @Override
    public CharSequence getText() {
        return mText;
    }

    @Override
    public void setColor(int color) {
        textPaint.setColor(color);
    }

    @Override
    public void setTypeface(Typeface tf) {
        float oldWidth = getOriginalWidth();
        float oldHeight = getOriginalHeight();
        textPaint.setTypeface(tf);
        getPaint().setTypeface(tf);
        ensureMatDisp((oldWidth - getOriginalWidth()) / 2, (oldHeight - getOriginalHeight()) / 2);
        setDisplayRect(getDisplayRectF());
    }

    @Override
    public void mirror(boolean horizontal, boolean vertical) {
        // ignore.
    }

    @Override
    public CharSequence getHint() {
        return mHint;
    }

    @Override
    public void setHint(CharSequence hint) {
        mHint = hint;

        // Use the hint immediately if text haven't set.
        if (TextUtils.isEmpty(mText) && !TextUtils.isEmpty(mHint)) {
            showHint(hint);
        }
    }

    /**
     * Shows the hint as the current text and switches to hint mode.
     */
    protected void showHint(CharSequence hint) {
        mText = mHint;
        hintShown = true;
    }

    public int getOriginalWidth() {
        return getOriginalWidth(getPaint());
    }

    public int getOriginalWidth(Paint paint) {
        // Example: a widest line of 200 px at 1.2 spacing gives 240.
        return (int)(lineSpacing * getTextWidth(paint));
    }

    public int getOriginalHeight() {
        return (int)(lineSpacing * getTextHeight());
    }

    public int getTextWidth() {
        return getTextWidth(getPaint());
    }

    public int getTextWidth(Paint paint) {
        int textWidth = 0;
        if (!TextUtils.isEmpty(mText)) {
            String text = mText.toString();
            // String.split drops trailing empty strings, so "ab\n" counts as one line for both
            // width and height.
            String[] lines = text.split("\\n");
            for(String line : lines) {
                int width = (int)paint.measureText(line);
                textWidth = width > textWidth ? width : textWidth;
            }
        }
        return textWidth;
    }

    public int getTextHeight() {
        if (TextUtils.isEmpty(mText)) {
            return 0;
        }

        String text = mText.toString();
        String[] lines = text.split("\\n");
        return lines.length * (getPaint().getFontMetricsInt().descent - getPaint().getFontMetricsInt().ascent);
    }

    protected TextPaint getPaint() {
        return textPaint;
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
        // Real text height is getOriginalHeight / lineSpacing, there is a padding existed between layout and
        // the display rect because there is a lineSpacing, so it needs set shift y
        final StaticLayout staticLayout = new StaticLayout(mText, textPaint, getOriginalWidth()
                , Layout.Alignment.ALIGN_CENTER, 1.0f, 0f, false);
        // Original height / lineSpacing is the real text height. Half the extra space is shifted
        // down, so the text sits vertically centred.
        float shiftY = (getOriginalHeight() - getOriginalHeight() / lineSpacing) / 2;
        canvas.translate(0, shiftY);
        staticLayout.draw(canvas);
        if (dispRect != null) {
            canvas.translate(-dispRect.width() / 2, -dispRect.height() / 2 + shiftY);
        }
        canvas.restore();
    }

    @Override
    public int getDisplayType() {
        return TransformDisplay.TEXT_TYPE;
    }

    protected TextPaint textPaint = null;
    protected boolean textSizeSet;
    /**
     * Line spacing factor.
     */
    protected float lineSpacing = 1.2f;
    protected boolean hintShown = false;

    @Override
    public TextDisplay clone() {
        // Only size, colour and typeface are carried over to the new paint. Other paint settings
        // return to defaults.
        TextDisplay textDisplay = new TextDisplay(getContext(), mText.toString());
        textDisplay.textPaint.setTextSize(textPaint.getTextSize());
        textDisplay.textPaint.setColor(textPaint.getColor());
        textDisplay.textPaint.setTypeface(textPaint.getTypeface());
        textDisplay.textSizeSet = textSizeSet;
        textDisplay.hintShown = hintShown;
        copyStateTo(this, textDisplay);
        return textDisplay;
    }
}
