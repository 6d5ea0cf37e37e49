/*
 * Horizontal photo strip that shows photos through a PhotoAdapter and reports the DEL style to it.
 * As a style controller it keeps no edit list and turns off long click, browsing and mode changes.
 * Each item is a fifth of the screen width unless the XML layout_height gives a value in dp, dip
 * or px. Callers pass photos to updateData, which builds the adapter once and only refreshes it
 * afterwards. The no-argument setLayoutParams sets the view's height to that item size.
 */
package com.melmemex.gallery.widget;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.melmemex.gallery.GalleryUtil;
import com.melmemex.gallery.IStyleController;
import com.melmemex.gallery.Style;
import com.melmemex.gallery.adapter.PhotoAdapter;
import com.melmemex.util.DensityUtil;

import java.util.List;

public class GalleryDelLayout extends RecyclerView implements IStyleController{
	public static final String TAG = GalleryDelLayout.class.getName();
	private Context mContext = null;
	private Activity mActivity = null;
	/**
	 * Static and public, so a change affects every instance created afterwards.
	 */
	public static int mPhotoColumn = 5;
	public  int mPhotoItemWidth;
	private PhotoAdapter mPhotoAdapter = null;
	
    public GalleryDelLayout(Context context) {
        super(context);
        // The cast requires the context to be an Activity; any other context throws
        // ClassCastException.
        mActivity = (Activity) context;
        mContext = context;
        initControls(null);
    }

    public GalleryDelLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GalleryDelLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mActivity = (Activity) context;
        mContext = context;
        initControls(attrs);
    }
	
	private void initControls(AttributeSet attrs) {
		// Default size: on a 1080 px wide screen, 1080 / 5 = 216 px.
		mPhotoItemWidth = getResources().getDisplayMetrics().widthPixels/mPhotoColumn;
		setLayoutManager(new LinearLayoutManager(mContext,HORIZONTAL,false));
		
		// Parse failures are swallowed and keep the default size. For example, "12.5px" fails in
		// Integer.valueOf, and so does match_parent if it reaches parsing.
		try {
			if (attrs != null) {
				// The raw layout_height text sets the item size: "80dp" becomes 80 dp converted to
				// pixels, and "200px" becomes 200.
				String width = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "layout_height");
				if (width != null && width.contains("dp")) {
					String[] vaccrray = width.split("dp");
					if (vaccrray != null && vaccrray[0] != null) {
						mPhotoItemWidth = DensityUtil.dip2px(getContext(), Float.valueOf(vaccrray[0]));
					}
				}else if (width != null && width.contains("dip")) {
					String[] vaccrray = width.split("dip");
					if (vaccrray != null && vaccrray[0] != null) {
						mPhotoItemWidth = DensityUtil.dip2px(getContext(), Float.valueOf(vaccrray[0]));
					}
				}else if (width != null && width.contains("px")) {
					String[] vaccrray = width.split("px");
					if (vaccrray != null && vaccrray[0] != null) {
						mPhotoItemWidth = Integer.valueOf(vaccrray[0]);
					}
				}
			}
		} catch (NumberFormatException nfe) {
		} catch (NullPointerException npe) {
		} catch (Exception ex) {
		}
	}
	
	/**
	 * getLayoutParams returns null until the view has been given layout params, so calling this
	 * any earlier throws.
	 */
	public void setLayoutParams()
	{
		ViewGroup.LayoutParams params = getLayoutParams();
		params.height = mPhotoItemWidth;
		setLayoutParams(params);
	}
	
	@Override
    public Style getStyle() {
        return Style.DEL;
    }

    @Override
    public boolean containsInEditList(GalleryUtil.PhotoInfo ii) {
        return false;
    }

    @Override
    public boolean changeMode() {
        return false;
    }
    
    @Override
    public boolean isNormalMode() {
        return false;
    }
    
    @Override
    public void addIntoEditList(GalleryUtil.PhotoInfo ii) {

    }

    @Override
    public void removeFromEditList(GalleryUtil.PhotoInfo ii) {

    }

    /**
     * Returns null rather than an empty list, so callers must check before iterating.
     */
    @Override
    public List<GalleryUtil.PhotoInfo> getEditList() {
        return null;
    }
    
    @Override
    public boolean enableLongClick() {
        return false;
    }

    @Override
    public boolean enableBrowse() {
        return false;
    }
    
	public void updateData(List<GalleryUtil.PhotoInfo> paths)
	{
		// A null list is ignored, and the current contents stay as they are.
		if (paths != null) {
			if (mPhotoAdapter == null) {
				// The item width is passed by value once, so later changes to mPhotoItemWidth do
				// not reach the adapter.
				mPhotoAdapter = new PhotoAdapter(mActivity,this,mPhotoItemWidth,paths);
				setAdapter(mPhotoAdapter);
			}else {
				mPhotoAdapter.updateImg(paths);
			}
			
		}
	}
}
