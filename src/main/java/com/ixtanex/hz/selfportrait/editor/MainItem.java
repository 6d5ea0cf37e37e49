/*
 * A compound menu button that inflates editor_item_main into itself and keeps references to its
 * icon, label, corner tag and divider line. The two-argument constructor reads the Item_image and
 * Item_text XML attributes and applies them through the same setImage and setText calls that code
 * can use later. The other methods only swap drawables or switch visibility on those child views.
 */
package com.ixtanex.hz.selfportrait.editor;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.melmemex.faceeditor.R;
import com.ixtanex.hz.selfportrait.util.DensityUtil;

public class MainItem extends FrameLayout {
	/**
	 * Each tag value is a distinct bit, but setTypeTag matches exactly one value, so a combined
	 * value such as 0x6 falls to default and changes nothing.
	 */
	public static final int TYPE_TAG_NULL = 0x1; 
	public static final int TYPE_TAG_NEW = 0x2;
	public static final int TYPE_TAG_DOT = 0x4;
	
	protected ImageView lineView = null;
    protected ImageView imageView = null;
    protected ImageView tagView = null;
    protected TextView textView = null;
    
    /**
     * Keeps the last resource passed to setImage, including 0 when the XML attribute is absent.
     */
    protected int imageResId = 0;
    
    public MainItem(Context context) {
        super(context);
        // initControls has to run before any setter, because every child view field is null until
        // it is looked up here.
        initControls();
    }
    
    public MainItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initControls();
        
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.Item);
        // getResourceId returns 0 when the attribute is missing, so setText then hides the label
        // instead of showing empty text.
        int imageResId = array.getResourceId(R.styleable.Item_image, 0);
        int textResId = array.getResourceId(R.styleable.Item_text, 0);
        
        this.setImage(imageResId);
        this.setText(textResId);
        
        array.recycle();
    }
    
    
    private void initControls(){
    	inflate(this.getContext(), R.layout.editor_item_main, this); 
    	imageView = (ImageView)this.findViewById(R.id.editor_main_btn_image);
        textView = (TextView)this.findViewById(R.id.editor_main_btn_text);
        tagView = (ImageView)this.findViewById(R.id.editor_image_new_icon);
        lineView = (ImageView)this.findViewById(R.id.main_line_iv);
    }
    
    public void setImage(int resId){
        this.imageResId = resId;
        imageView.setImageResource(resId);
    }
    
    public void showLineIv(){
    	lineView.setVisibility(VISIBLE);
    }
    
    public void hideLineIv(){
    	lineView.setVisibility(GONE);
    }
    
    public void setImagePressed(boolean pressed) {
        imageView.setPressed(pressed);
    }
    
    
    
    /**
     * 0 means "no label" and collapses the TextView with GONE, so it takes no space in the layout.
     */
    public void setText(int resId){
    	if (resId != 0){
    		textView.setText(resId);
    		textView.setVisibility(VISIBLE);
    	}
    	else{
    		textView.setVisibility(GONE);
    	}
    }
    
    public void setTypeTag(int k){
    	switch (k){
    	case TYPE_TAG_NULL:
    		tagView.setVisibility(GONE);
    		break;
    	case TYPE_TAG_NEW:
    		tagView.setImageResource(R.drawable.tag_new);
    		tagView.setVisibility(VISIBLE);
    		break;
    	case TYPE_TAG_DOT:
    		// The dot case resizes the tag view to an 8dp square and writes the new size back with
    		// setLayoutParams. The size stays afterwards, so a later TYPE_TAG_NEW shows tag_new at
    		// that 8dp size.
    		ViewGroup.LayoutParams lp = tagView.getLayoutParams();
			lp.height = lp.width = DensityUtil.dip2px(getContext(), 8.0f);
			tagView.setLayoutParams(lp);
    		tagView.setImageResource(R.drawable.shape_red_dot);
    		tagView.setVisibility(VISIBLE);
    		break;
    	default:
    		break;
    	}
    }

}
