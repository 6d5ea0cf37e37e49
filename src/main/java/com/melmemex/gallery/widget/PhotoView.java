/*
 * Image view that paints its own content. It draws the current bitmap, or else a placeholder,
 * inset by a padding that depends on its type. It then adds a selection fill and check mark for
 * the normal type, or a delete badge in the top-right corner for any other type. Loading is driven
 * from outside through onPrepareLoad, onBitmapLoaded and onBitmapFailed, which swap the drawable
 * and redraw. onBitmapFailed falls back to decoding the file given to setPath and cropping it to a
 * centered square.
 */
package com.melmemex.gallery.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cam001.util.BitmapUtil;
import com.melmemex.util.DensityUtil;
import com.cydelor.gallery.R;

/**
 * The PhotoView view.
 */
public class PhotoView extends ImageView{

	public static final int TYPE_NORMAL = 1;
	public static final int TYPE_DEL = 2;
	
	/**
	 * These are static and shared by every instance. Each construction rewrites mDelPadding, while
	 * mNormalPadding stays 0.
	 */
	private static int mNormalPadding = 0;
	private static int mDelPadding = 0;
	
	private String mPath;
	
	private int mType = TYPE_NORMAL;
	private int mBoundColor = Color.RED;
	private Drawable mCheckedDrawable = null;
	
	private Drawable mBmpDrawable = null;
	private Drawable mPlaceHolderDrawable = null;
	private Drawable mDelDrawable = null;
	
	/**
	 * Recomputed from the type at the start of each draw.
	 */
	private float mPadding = 0;
	
	private Paint mPaint = null;
	
	private boolean mSelect = false;
	
	private int mCheckPaddingBottom = 0;
	private int mCheckPaddingRight = 0;
	
	public PhotoView(Context context) {
        super(context);
        init(null, 0);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }
    
    public void setType(int paramType){
    	mType = paramType;
    }
	
	private void init(AttributeSet attrs, int defStyle) {
		mDelPadding = DensityUtil.dip2px(getContext(), 5);
		mCheckPaddingBottom = DensityUtil.dip2px(getContext(), 10);
		mCheckPaddingRight = DensityUtil.dip2px(getContext(), 12.5f);

        final TypedArray a = getContext().obtainStyledAttributes(
                attrs, R.styleable.PhotoView, defStyle, 0);

        // Falls back to red when the boundColor attribute is absent.
        mBoundColor = a.getColor(R.styleable.PhotoView_boundColor,mBoundColor);
        
        if (a.hasValue(R.styleable.PhotoView_checkedDrawable)) {
        	mCheckedDrawable = a.getDrawable(R.styleable.PhotoView_checkedDrawable);
        	// The callback lets the drawable ask this view to redraw.
        	mCheckedDrawable.setCallback(this);
        }

        a.recycle();
        
        mPaint = new Paint();
        mPaint.setStyle(Paint.Style.FILL);
		mPaint.setStrokeWidth(mPadding * 2);
		mPaint.setColor(mBoundColor);
		mPaint.setAntiAlias(true);
	}

    @Override
    protected void onDraw(Canvas canvas) {
    	// A drawable set through the ImageView setters wins over one from the load callbacks, on
    	// every draw.
    	if(getDrawable() != null)
    	{
    		mBmpDrawable = getDrawable();
    	}
    	// A type value other than the two constants leaves mPadding as it was after the previous
    	// draw.
    	switch (mType) {
		case TYPE_NORMAL:
			mPadding = mNormalPadding;
			break;
        case TYPE_DEL:
        	mPadding = mDelPadding;
			break;
		}
    	
		// Example: a 200 px delete-type cell where 5 dp is 15 px gets a 170 px picture starting at
		// 15.
		int picWidth = (int) (getWidth() - mPadding - mPadding);
		int picHeight = (int) (getHeight() - mPadding - mPadding);
    	
    	if (mBmpDrawable != null) {
			mBmpDrawable.setBounds((int)mPadding, (int)mPadding, (int)mPadding + picWidth, (int)mPadding + picHeight);
			mBmpDrawable.draw(canvas);
		}else {
			if (mPlaceHolderDrawable != null) {
				mPlaceHolderDrawable.setBounds((int)mPadding, (int)mPadding, (int)mPadding + picWidth, (int)mPadding + picHeight);
				mPlaceHolderDrawable.draw(canvas);
			}
		}
    	
    	if(mType == TYPE_NORMAL){
    		if(mSelect){
    			// The rectangle is drawn with the FILL paint over the whole picture, so the bound
    			// color's alpha decides how much of the photo stays visible.
    			canvas.drawRect(mPadding, mPadding, mPadding + picWidth, mPadding + picHeight, mPaint);
        		if (mCheckedDrawable != null) {
        			// Pins the check mark's bottom-right corner 12.5 dp from the right and 10 dp
        			// from the bottom of the picture, at its intrinsic size.
        			mCheckedDrawable.setBounds((int)mPadding+picWidth - mCheckedDrawable.getIntrinsicWidth()-mCheckPaddingRight,
        					(int)mPadding + picHeight - mCheckedDrawable.getIntrinsicHeight()-mCheckPaddingBottom,
    						(int)mPadding + picWidth-mCheckPaddingRight, (int)mPadding + picHeight - mCheckPaddingBottom);
            		mCheckedDrawable.draw(canvas);
            	}
        	}
    	}else {
    		// The badge sits at the top edge, and its right edge is picWidth plus twice the
    		// padding, which is the view width.
    		if (mDelDrawable != null) {
    			mDelDrawable.setBounds((int)(picWidth - mDelDrawable.getIntrinsicWidth() + mPadding * 2), 0,
    					(int)(picWidth + mPadding * 2), mDelDrawable.getIntrinsicHeight());
        		mDelDrawable.draw(canvas);
        	}
		}
    }
    
    public int getBoundColor() {
		return mBoundColor;
	}

	public void setBoundColor(int mBoundColor) {
		this.mBoundColor = mBoundColor;
		// init creates mPaint and every constructor calls init, so mPaint is non-null here.
		mPaint.setColor(this.mBoundColor);
	}

	public Drawable getCheckedDrawable() {
		return mCheckedDrawable;
	}

	public void setCheckedDrawable(Drawable mCheckedDrawable) {
		// Unlike the drawable read from XML, this one gets no callback.
		this.mCheckedDrawable = mCheckedDrawable;
	}

	public void setDelDrawable(Drawable mDelDrawable) {
		this.mDelDrawable = mDelDrawable;
	} 
	public void onBitmapLoaded(Bitmap bmp) {
		mBmpDrawable = new BitmapDrawable(bmp);
		invalidate();
	}
	
	public void onBitmapFailed(Drawable paramDrawable) {
		// Out-of-memory and other errors are swallowed, and the current drawable stays in place.
		try {
			if (mPath != null) {
				// 180 / 3 is the integer 60, so the decode target is a 60 dp square.
				int defaultSize = DensityUtil.dip2px(getContext(), 180 / 3);
				Bitmap tempBmp = BitmapUtil.getBitmap(mPath, defaultSize, defaultSize);
				if (tempBmp != null) {
					int w = tempBmp.getWidth();
					int h = tempBmp.getHeight();
					// Center crop example: an 80x60 bitmap gives d = 60, x = 10 and y = 0. The
					// uncropped source is then recycled.
					if (w != h) {
						int d = Math.min(w, h);
						int x = (w - d) / 2;
						int y = (h - d) / 2;
						Bitmap ret = Bitmap.createBitmap(tempBmp, x, y, d, d);
						tempBmp.recycle();
						tempBmp = ret;
					}
					mBmpDrawable = new BitmapDrawable(tempBmp);
					invalidate();
				}
			}
		} catch (OutOfMemoryError e) {
		} catch (Exception excep) {
		}
	}

	public void onPrepareLoad(Drawable paramDrawable) {
		mPlaceHolderDrawable = paramDrawable;
		// Clearing the bitmap makes onDraw fall back to the placeholder until a later callback
		// supplies an image.
		mBmpDrawable = null;
		invalidate();
	}
	
	@Override
	public void setLayoutParams(ViewGroup.LayoutParams params) {
		super.setLayoutParams(params);
	}
	
	/**
	 * Selection only changes the drawing for TYPE_NORMAL.
	 */
	public void setSelect(boolean isSelect){
		mSelect = isSelect;			
		invalidate();
	}

	public void setPath(String paramString) {
		// Only onBitmapFailed reads this path, so it must be set before a failure for the fallback
		// decode to run.
		mPath = paramString;
	}
}
