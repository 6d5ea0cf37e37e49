/*
 * Renders one collage entry in a list: a thumbnail, a lock icon and a new-item dot taken from an
 * inflated layout. setCollage fills the views from a Collage, and onCollageClick sends the click
 * to the listener's lock or normal callback by the collage's lock state. Clicking a 16:9 collage
 * records in shared preferences that its new-item marker has been seen.
 */
package com.melmemex.collage;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.melmemex.util.CommonUtil;

public class CollageListItemView extends RelativeLayout {
	private ImageView collageThumbImage;
	private ImageView collageLockImage;
	private Collage mCollage;

	private OnCollageClickListener onCollageClickListener = null;
	private ImageView mIvNewDot = null;
	private Context mContext;
	public interface OnCollageClickListener {
		void onNormalClick(Collage collage);
		void onLockClick(Collage collage);
	}

	public CollageListItemView(Context context) {
		super(context);
		mContext = context;
		initControls();

	}

	public CollageListItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initControls();
	}

	private void initControls() {
		// The layout is inflated into this view itself, so the view lookups below find its
		// children.
		LayoutInflater.from(mContext).inflate(R.layout.item_collage_list, this);

		collageThumbImage = (ImageView) findViewById(R.id.collage_thumb);
		collageLockImage = (ImageView) findViewById(R.id.collage_lock);
		mIvNewDot = (ImageView) findViewById(R.id.iv_collage_dot);

	}
	private static final String KEY_RATIO_HD = "RATIO169";
	
	public void setCollage(Collage collage) {
		// A null collage is ignored, so the view keeps showing whatever it showed before.
		if (collage == null) {
			return;
		}
		mCollage = collage;
		collageThumbImage.setImageDrawable(mCollage.getThumbnail());
		if (isCollageLock()) {
			collageLockImage.setVisibility(View.VISIBLE);
		} else {
			collageLockImage.setVisibility(View.GONE);
		}
		// The new-item dot is hidden whenever a collage is bound.
		if (mIvNewDot != null && mIvNewDot.getVisibility() == View.VISIBLE) {
			mIvNewDot.setVisibility(View.INVISIBLE);
		}
	}

	private boolean getSharedPreferencesValue(String key) {
		SharedPreferences preferences = mContext.getSharedPreferences("COLLAGECONFIG", Context.MODE_PRIVATE);
		// A key never written counts as true, meaning not yet seen.
		boolean value = preferences.getBoolean(key, true);
		return value ? value : false;
	}

	private void setNewDotDisable(String key) {
		SharedPreferences preferences = mContext.getSharedPreferences("COLLAGECONFIG", Context.MODE_PRIVATE);
		// Writes only while the flag is still true or unset, so repeat clicks do not rewrite the
		// preference.
		if (preferences.getBoolean(key, true)) {
			preferences.edit().putBoolean(key, false).apply();
		}
	}
	
	public void setCollage(Collage collage, OnCollageClickListener onCollageClickListener) {
		this.onCollageClickListener = onCollageClickListener;
		setCollage(collage);
	}
	
	public boolean isCollageLock() {
		// A view with no collage bound counts as locked.
		return mCollage == null || mCollage.isLock();
	}
	
	public void onCollageClick() {
		if (mCollage == null || onCollageClickListener == null)
			return;

		if (isCollageLock()) {
			onCollageClickListener.onLockClick(mCollage);
		} else {
			onCollageClickListener.onNormalClick(mCollage);
		}
		// Runs after the callback, for locked and unlocked 16:9 collages alike.
		if (CommonUtil.is169Ratio((float) mCollage.getAspectRatio())) {
			setNewDotDisable(KEY_RATIO_HD);
		}
	}
	
	public ImageView asImageView() {
		return collageThumbImage;
	}

	public void showCollageStoreImage() {
		if (mIvNewDot != null && mIvNewDot.getVisibility() == View.VISIBLE) {
			mIvNewDot.setVisibility(View.INVISIBLE);
		}
		// The thumbnail is replaced by the store drawable; the lock icon is left as it was.
		collageThumbImage.setImageResource(R.drawable.store_collage_selector);
	}

	public int getThumbImageWidth() {
		// Gives 0 when no drawable is set.
		return collageThumbImage.getDrawable() != null ? collageThumbImage.getDrawable().getIntrinsicWidth() : 0;
	}
}
