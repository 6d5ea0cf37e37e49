/*
 * A text element on the editor canvas. It sizes its box from the measured text plus a 20% margin,
 * and uses TransformDisplay for placement and the transform matrix. Changing the text or typeface
 * re-measures the box and moves it by half the size change, so it stays centred. Drawing clips to
 * the display rect, applies the matrix and draws a centred StaticLayout inside the margin.
 */
package com.ixtanex.hz.selfportrait.editor.font;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;

import com.cydelor.common.ui.editor.TransformDisplay;

public class TextDisplay extends TransformDisplay {
	
	private String mText = null;
	private TextPaint mPaint = null;
	/**
	 * This factor enlarges both the width and the height of the measured text to leave padding
	 * around it.
	 */
	private float mTextAreaScale = 1.2f;

	public TextDisplay(Context context, String text) {
		super(context);
		this.mText = text; 
		this.mPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
	}
	
	public void setDisplayRect( RectF rect ){
		resetTextSize(rect);
		super.setDisplayRect(rect);
	}
	
	private void resetTextSize(RectF rect){
		float width = rect.width();
		float minWidth = width*0.4f;
		// The text starts at 1/18 of the rect width and grows in steps of 4 until it spans 40% of
		// the width. For width 900 it starts at 50 and grows until it reaches 360.
		mPaint.setTextSize(width / 18);
		// Text made only of newlines splits into zero parts, so this guard stops the loop from
		// running without end.
		while( !TextUtils.isEmpty(mText) && mText.split("\\n").length > 0 && getOriginalWidth() < minWidth){
			float textSize = mPaint.getTextSize()+4;
			mPaint.setTextSize(textSize);
		}
	}
	
	public void setText(String text) {
		float oldWidth = getOriginalWidth();
		float oldHeight = getOriginalHeight();
		mText = text;
		// Unlike setTypeface, this calls the superclass directly, so the text size is kept rather
		// than reset.
		super.setDisplayRect(getDisplayRectF());
		// Moving by half the change in size keeps the centre of the box where it was.
		move( (oldWidth-getOriginalWidth())/2, (oldHeight-getOriginalHeight())/2);
		
	}

	public void setColor(int color) {
		mPaint.setColor(color);
	}

	public void setTypeface(Typeface typeface) {
		float oldWidth = getOriginalWidth();
		float oldHeight = getOriginalHeight();
		mPaint.setTypeface(typeface);
		setDisplayRect(getDisplayRectF());
		move( (oldWidth-getOriginalWidth())/2, (oldHeight-getOriginalHeight())/2);
	}

	public int getOriginalWidth() {
		int value = 0;
		if (!TextUtils.isEmpty(mText)) {
			String[] texts = mText.split("\\n");
			int max = 0, width;
			for (String text : texts) {
				width = (int) mPaint.measureText(text);
				if (width > max) {
					max = width;
				}
			}
			// Widths are truncated to int for each line and again after scaling.
			value = (int) (max * mTextAreaScale);
		}
		return value;
	}

	public int getOriginalHeight() {
		int value = 0;
		if (!TextUtils.isEmpty(mText)) {
			String[] texts = mText.split("\\n");
			// The height is the line count times the line height (descent minus ascent), times the
			// margin factor.
			value = (int) (texts.length * mTextAreaScale * (mPaint
					.getFontMetricsInt().descent - mPaint.getFontMetricsInt().ascent));
		}
		return value;
	}
	
	public int getTextWidth() {
		return getOriginalWidth();
	}

	public int getTextHeight() {
		return getOriginalHeight();
	}

	public void draw(Canvas canvas) {
		canvas.save();
		RectF mRectF = getDisplayRectF();
		if(mRectF != null){
			canvas.clipRect(mRectF);
		}
		canvas.concat(getDisplayMatrix());
		StaticLayout layout = new StaticLayout(mText, mPaint,
												this.getOriginalWidth(), 
												Layout.Alignment.ALIGN_CENTER, 
												1.0f, 
												0.0f, 
												false);
		// This is half the extra height added by the scale. For a height of 120 it gives (120 -
		// 100) / 2 = 10.
		float offsetY = (this.getOriginalHeight() - this.getOriginalHeight()/mTextAreaScale)/2;
		canvas.translate(0, offsetY);
		layout.draw(canvas);
		if(mRectF != null){
			canvas.translate(-mRectF.width()/2, -mRectF.height()/2 + offsetY);
		}
		canvas.restore();
	}
	
	public TextDisplay clone(){
		// The paint attributes are copied by hand because the constructor creates a fresh paint.
		// The transform state is copied through copyStateTo.
		TextDisplay another = new TextDisplay(getContext(),mText);
		another.mPaint.setTextSize(this.mPaint.getTextSize());
		another.mPaint.setColor(this.mPaint.getColor());
		another.mPaint.setTypeface(this.mPaint.getTypeface());
		copyStateTo(this, another);
		return another;
	}
	@Override
	public int getDisplayType() {
		return 0;
	}
}
