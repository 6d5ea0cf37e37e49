/*
 * Crop editing panel. It places a CropImageView above the bottom panel showing the engine's
 * current bitmap and lets the user pick a free or fixed aspect ratio. On confirm it crops the
 * image from EditorHistory.getInstance().original(false) by the crop view's transformed rectangle.
 * Each ratio button sets both the crop view's ratio lock and the minimum width and height checked
 * at confirm. A successful crop is added to history and loaded into the engine, then message 12291
 * goes to the handler; cancel sends 12294.
 */
package com.ixtanex.hz.selfportrait.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Build;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.melmemex.faceeditor.R;
import com.melmemex.onevent.OnEventKeys;
import com.ixtanex.hz.selfportrait.editor.crop.CropImageView;
import com.ixtanex.hz.selfportrait.editor.engine.EditEngine;
import com.ixtanex.hz.selfportrait.editor.engine.EditorHistory;
import com.cydelor.editor.util.ImageUtil;

public class EditorViewCrop extends EditorViewBase implements View.OnClickListener {
	
	private CropImageView mCropImageView = null;
	/**
	 * Tracks the highlighted ratio button so the next ratio click can deselect it; starts as the
	 * free button.
	 */
	private View mSelectedView = null;
	/**
	 * Minimum size of the transformed crop rectangle, checked on confirm; each ratio keeps its
	 * shorter side at 200.
	 */
	private int mMinCropWidth = 200;
	private int mMinCropHeight = 200;

	public EditorViewCrop(Context context, EditEngine engine, boolean bEditable) {
		super(context, engine, bEditable, 5);
		initControl();
	}

	public EditorViewCrop(Context context, AttributeSet attrs) {
		super(context, attrs);
		initControl();
	}

	private void initControl() {
		// The crop controls are inflated into the base class's bottomPanel.
		inflate(getContext(), R.layout.editor_panel_crop_bottom, bottomPanel);
		compareButton.setVisibility(View.GONE);
		mSelectedView = findViewById(R.id.btn_crop_free);
		
		// initBottomButtons, called below, replaces the cancel and confirm listeners, so onClick
		// acts only on the ratio buttons.
		findViewById(R.id.editor_button_cancel).setOnClickListener(this);
		findViewById(R.id.editor_button_confirm).setOnClickListener(this);
		findViewById(R.id.btn_crop_1_1).setOnClickListener(this);
		findViewById(R.id.btn_crop_free).setOnClickListener(this);
		findViewById(R.id.btn_crop_3_4).setOnClickListener(this);
		findViewById(R.id.btn_crop_4_3).setOnClickListener(this);
		findViewById(R.id.btn_crop_16_9).setOnClickListener(this);
		findViewById(R.id.btn_crop_9_16).setOnClickListener(this);
		
		mCropImageView = new CropImageView(context);
		
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		lp.addRule(RelativeLayout.ABOVE, R.id.editor_panel_bottom);
		// Index 0 puts the crop view behind the other children, and the ABOVE rule keeps it clear
		// of the bottom panel.
		addView(mCropImageView, 0, lp);
		
		initBottomButtons();
		mDispView.setVisibility(View.GONE);
		// A non-editable panel leaves the crop view empty until onFaceBeautyStart calls
		// setCropView.
		if (editable) {
			setCropView();
			OnEventKeys.onEventWithArgs(context, "editpage_item_action_click", "crop", "free");
		}
	}

	/**
	 * Loads the engine's current bitmap into the crop view in free-ratio mode and marks the
	 * selected button. The parent's layout is then requested again.
	 */
	private void setCropView() {
		mCropImageView.setImageBitmap(engine.getEditBitmap().getBitmap());
		mCropImageView.setGuidelines(2);
		mCropImageView.setFixedAspectRatio(false);

		mSelectedView.setSelected(true);
		
		mCropImageView.getParent().requestLayout();
	}

	@Override
	protected void onFaceBeautyStart() {
		
		setCropView();
		
		bottomPanel.setVisibility(View.VISIBLE);
		mDispView.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		String event = null;
		if (v.getId() == R.id.btn_crop_1_1) {
			mSelectedView.setSelected(false);
			v.setSelected(true);
			mSelectedView = v;
			mCropImageView.setFixedAspectRatio(true);
			// Equal values lock a square crop.
			mCropImageView.setAspectRatio(10, 10);
			mMinCropWidth = 200;
			mMinCropHeight = 200;
			
			event = "1:1";
		} else if (v.getId() == R.id.btn_crop_free) {
			mSelectedView.setSelected(false);
			v.setSelected(true);
			mSelectedView = v;
			mCropImageView.setFixedAspectRatio(false);
			mMinCropWidth = 200;
			mMinCropHeight = 200;
			
			event = "free";
		} else if (v.getId() == R.id.btn_crop_3_4) {
			mSelectedView.setSelected(false);
			v.setSelected(true);
			mSelectedView = v;
			mCropImageView.setFixedAspectRatio(true);
			mCropImageView.setAspectRatio(3, 4);
			mMinCropWidth = 200;
			// Integer arithmetic: 200 * 4 / 3 gives 266, so a 3:4 crop needs at least 200 by 266.
			mMinCropHeight = 200 * 4 / 3;
			
			event = "3:4";
		} else if (v.getId() == R.id.btn_crop_4_3) {
			mSelectedView.setSelected(false);
			v.setSelected(true);
			mSelectedView = v;
			mCropImageView.setFixedAspectRatio(true);
			mCropImageView.setAspectRatio(4, 3);
			mMinCropWidth = 200 * 4 / 3;
			mMinCropHeight = 200;
			
			event = "4:3";
		} else if (v.getId() == R.id.btn_crop_16_9) {
			mSelectedView.setSelected(false);
			v.setSelected(true);
			mSelectedView = v;
			mCropImageView.setFixedAspectRatio(true);
			mCropImageView.setAspectRatio(16, 9);
			// 200 * 16 / 9 gives 3200 / 9, which truncates to 355.
			mMinCropWidth = 200 * 16 / 9;
			mMinCropHeight = 200;
			
			event = "16:9";
		} else if (v.getId() == R.id.btn_crop_9_16) {
			mSelectedView.setSelected(false);
			v.setSelected(true);
			mSelectedView = v;
			mCropImageView.setFixedAspectRatio(true);
			mCropImageView.setAspectRatio(9, 16);
			mMinCropWidth = 200;
			mMinCropHeight = 200 * 16 / 9;
			
			event = "9:16";
		}
		
		// event stays null when the id matches no ratio button, so nothing is logged.
		if (!TextUtils.isEmpty(event)) {
			OnEventKeys.onEventWithArgs(context, "editpage_item_action_click", "crop", event);
		}
	}

	@Override
	protected void initBottomButtons() {
		findViewById(R.id.editor_button_cancel).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						handler.sendEmptyMessage(12294);
					}
				});
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			findViewById(R.id.editor_button_cancel).setBackgroundResource(R.drawable.ripple_round_faceditor_bg);
		}
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			findViewById(R.id.editor_button_confirm).setBackgroundResource(R.drawable.ripple_round_faceditor_bg);
		}
		
		findViewById(R.id.editor_button_confirm).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						RectF rectF = mCropImageView.getTransformRectF();
						// The rectangle is compared in the coordinates getTransformRectF returns.
						// For example, with 16:9 selected, a rectangle 300 wide fails because 300
						// is below 355, and only the toast is shown.
						if (rectF.width() < mMinCropWidth || rectF.height() < mMinCropHeight) {
							Toast.makeText(context, getResources().getText(R.string.adv_editor_crop_rect_0), Toast.LENGTH_SHORT).show();
							return;
						}
						
						// If crop returns null, nothing changes and no message is sent.
						Bitmap backupImage = ImageUtil.crop(EditorHistory.getInstance().original(false), rectF);
						if (null != backupImage) {
							// The cropped bitmap is added to history before the engine is reset
							// and reloaded, so the engine works from the new image. The message
							// then carries arg1 0 and arg2 -1.
							EditorHistory.getInstance().addHistory(backupImage);
							engine.resetMakeupEngine();
							engine.loadImage(backupImage);
							Message msg = Message.obtain(handler, 12291, 0, -1);
							handler.sendMessage(msg);
						}
					}
				});
	}
	
	@Override
	public void startEnterAnimation() {
		handler.post(new Runnable() {
			@Override
			public void run() {

				// The top panel slides in from one panel height above its place, and the bottom
				// panel from one height below.
				Animation am = new TranslateAnimation(0, 0, -topPanel.getHeight(), 0);
				am.setDuration(300);
				topPanel.startAnimation(am);

				am = new TranslateAnimation(0, 0, bottomPanel.getHeight(), 0);
				am.setDuration(300);
				bottomPanel.startAnimation(am);
				
				// The listener is attached to the bottom panel's animation after it was started.
				// This happens in the same posted runnable, before the next frame draws it.
				am.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
						
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								// When the slide-in ends, the bottom panel is shown and the
								// display view stays hidden behind the crop view.
								bottomPanel.setVisibility(View.VISIBLE);
								mDispView.setVisibility(View.GONE);
								Animation am = new AlphaAnimation(1.0f, 0.99f);
								am.setDuration(600);
								mDispView.startAnimation(am);
							}
						});
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
						
					}
				});
			}
		});
	}
	
	@Override
	public void startLeaveAnimation(final Animation.AnimationListener listener) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				// On leaving, the crop view is hidden and the display view is shown again before
				// the panels slide out.
				mCropImageView.setVisibility(View.GONE);
				mDispView.setVisibility(View.VISIBLE);
				Animation am = new TranslateAnimation(0, 0, 0, -topPanel.getHeight());
				am.setDuration(300);
				topPanel.startAnimation(am);

				am = new TranslateAnimation(0, 0, 0, bottomPanel.getHeight());
				am.setDuration(300);
				am.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
						
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
						
					}
					
				});
				bottomPanel.startAnimation(am);
				
				// A non-null caller listener replaces the empty one, so the caller is told when
				// the bottom panel's slide-out ends.
				if (null != listener) {
					am.setAnimationListener(listener);
				}
			}
		});
	}
}
