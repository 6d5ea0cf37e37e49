/*
 * Grid cell that inflates a layout holding an image view and a selection overlay image. loadBmp
 * hands the image view to the GalleryUtil singleton to load a bitmap by url. The overlay drawable
 * can come from an XML attribute or from setSelectImage.
 */
package com.melmemex.gallery;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.cydelor.gallery.R;

public class ImageItemView extends FrameLayout{

	private ImageView mIvSrc = null;
	private ImageView mIvSel = null;
	
	public ImageItemView(Context context) {
		super(context);
		initControls();
	}
	
	public ImageItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initControls();
		// Only this constructor reads the imagesel attribute, falling back to the default selector
		// drawable. The other two leave the overlay as the inflated layout sets it.
		TypedArray a =context.obtainStyledAttributes(attrs,R.styleable.ImageItemView);
		setSelectImage(a.getResourceId(R.styleable.ImageItemView_imagesel,R.drawable.glimage_item_selector));
		a.recycle();
	}
	
	public ImageItemView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initControls();
	}
	
	public void setSelectImage(int res){
		mIvSel.setImageResource(res);
	}
	
	/**
	 * Must run before setSelectImage or loadBmp, because both use views that stay null until
	 * findViewById fills them here.
	 */
	private void initControls() {
		inflate(getContext(), R.layout.imageitem_view, this);
		mIvSrc = (ImageView)findViewById(R.id.imageview);
		mIvSel = (ImageView)findViewById(R.id.imageview_sel);
	}

	public void loadBmp(String url,Bitmap defaultBmp){
		GalleryUtil.getInstance(getContext()).loadBitmap(url, mIvSrc, defaultBmp);
	}
}
