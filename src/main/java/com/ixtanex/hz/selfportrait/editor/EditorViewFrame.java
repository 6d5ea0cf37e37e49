/*
 * Lets the user place the photo being edited inside a decorative frame and write the framed result
 * back into the edit engine. Construction builds a FrameView over the engine's current bitmap,
 * fills the bottom panel with a frame list whose choices go to the FrameView through
 * mOnFrameChooseListener, and records the chosen frame's name in engine.mSaveFrameName. The enter
 * animation swaps the plain display view for the FrameView showing the first blur frame, and the
 * leave animation swaps them back. confirmEdit renders the FrameView into a square bitmap, reloads
 * the engine with it and reports the static FrameState values that the frame list updates.
 */
package com.ixtanex.hz.selfportrait.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.melmemex.faceeditor.R;
import com.melmemex.frame.Frame;
import com.melmemex.frame.FrameFactory;
import com.melmemex.frame.view.FrameView;
import com.melmemex.onevent.OnEventKeys;
import com.melmemex.onevent.OnEvent_2_18;
import com.melmemex.stat.StatApi;
import com.melmemex.util.DensityUtil;
import com.ixtanex.hz.selfportrait.editor.engine.EditEngine;
import com.ixtanex.hz.selfportrait.editor.engine.EditorHistory;
import com.ixtanex.hz.selfportrait.frame.BaseFrameEditorList;
import com.ixtanex.hz.selfportrait.frame.FrameListFactory;
import com.ixtanex.hz.selfportrait.frame.FrameState;

import java.util.HashMap;

public class EditorViewFrame extends EditorViewBase {
	private int mCurrentBottomListType = -1;
	protected Animation enterAnimation = null;
	protected Animation leaveAnimation = null;
	private LinearLayout mBottomList;
	private ImageView mResumeImage;
	private ImageView mCancelImage;
	private ImageView mConfirmImage;
	private FrameView mFrameView;
	/**
	 * Builds the bottom frame list view for a given list type in showBottomList.
	 */
	FrameListFactory frameListFactory = new FrameListFactory();

	public EditorViewFrame(Context context, AttributeSet attrs) {
		super(context, attrs);
		initControl();
	}

	public EditorViewFrame(Context context, EditEngine engine,
			boolean needcompute) {
		super(context, engine, needcompute, 16);
		initControl();

	}

	/**
	 * Order matters: FrameState is cleared first so that values left by an earlier session are not
	 * reported on confirm, and initBottomViews must run before showBottomList, which returns
	 * without doing anything while mBottomList is still null.
	 */
	private void initControl() {
		FrameState.reset();
		inflate(getContext(), R.layout.editor_panel_frame_bottom, bottomPanel);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			topPanel.setBackgroundColor(0xffffffff);
			topPanel.setElevation(DensityUtil.dip2px(getContext(), 4));
		}
		// mFrameView is only created here when editable, so the frame list and the click listener
		// receive a null FrameView otherwise.
		if (editable) {
			initFrameView();
			Frame f = new Frame(context,"frame/blur");
			String name = null;
			// A frame whose English name is missing or is "front" is named by its scale type, the
			// same rule the choose listener uses for mSaveFrameName.
			if (f.getEnglishName() == null
					|| f.getEnglishName().equals("front")) {
				name = f.getScaleType();
			} else {
				name = f.getEnglishName();
			}
			if (!TextUtils.isEmpty(name)) {
				OnEventKeys.onEventWithArgs(
						getContext(),
						"editpage_item_action_click",
						"frame", name);
			}
		}
		initBottomViews();
		showBottomList(3);
		initBottomButtons();
	}

	

	@Override
	protected void onFaceBeautyStart() {
		initFrameView();
		topPanel.setVisibility(View.VISIBLE);
		bottomPanel.setVisibility(View.VISIBLE);

		mFrameView.setFrame(FrameFactory.createBlurFrameList(getContext()).get(0));

		mDispView.setVisibility(View.GONE);
		mFrameView.setVisibility(View.VISIBLE);
	}

	/**
	 * Creates a new FrameView each time it is called and puts it at child index 0, so it is drawn
	 * beneath the panels and other children that were added earlier.
	 */
	private void initFrameView() {
		mFrameView = new FrameView(getContext());
		try {
			// wait a short while for the edit bitmap to become available
			int count = 0;
			// Polls up to 10 times with a 300 ms sleep between checks, so the calling thread can
			// block for about 3 seconds while it waits for the engine's edit bitmap.
			while (engine.getEditBitmap() == null && count < 10) {
				count++;
				try {
					Thread.sleep(300);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			if(engine==null || engine.getEditBitmap()==null || (engine.getEditBitmap()!=null && engine.getEditBitmap().getBitmap()==null)){
				handler.sendEmptyMessage(12294);
			}
		} catch (Exception e) {
		}
		// Sending message 12294 does not stop this method. The setImage call below is skipped
		// when the image is missing, so the missing-image case depends on whatever handles
		// 12294.
		if (engine == null || engine.getEditBitmap() == null || engine
				.getEditBitmap().getBitmap() == null) {
			if (handler != null) {
				handler.sendEmptyMessage(12294);
			}
		} else {
			mFrameView.asFrameSurface().setImage(
					engine.getEditBitmap().getBitmap());
		}
		// Starts with an empty frame. The visible blur frame is set only later, by
		// onFaceBeautyStart or at the end of the enter animation.
		mFrameView.setFrame(FrameFactory.createEmptyFrame(getContext()));
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		// Fills the space between the top and bottom panels.
		params.addRule(RelativeLayout.ABOVE, R.id.editor_panel_bottom);
		params.addRule(RelativeLayout.BELOW, R.id.editor_panel_top);
		addView(mFrameView, 0, params);
	}

	@Override
	protected void confirmEdit() {
		
		// The output is square, with its side equal to the larger image dimension. For example, an
		// 800×600 image gives an 800×800 bitmap that FrameView.save draws into.
		onSave();
		int w = mFrameView.asFrameSurface().getImageWidth();
		int h = mFrameView.asFrameSurface().getImageHeight();
		w = (w > h ? w : h);
		h = w;
		Bitmap outBitmap = Bitmap.createBitmap(w, h,Bitmap.Config.ARGB_8888);
		mFrameView.save(outBitmap);
		// The framed bitmap is rendered before the engine is reset and reloaded, and the history
		// entry is then taken from the engine's newly loaded bitmap rather than from outBitmap.
		engine.resetMakeupEngine();
		engine.loadImage(outBitmap);
		EditorHistory.getInstance().addHistory(engine.getEditBitmap().getBitmap());
		Message m = Message.obtain(
				handler, 12291, 0, -1);
		handler.sendMessage(m);
		try{
			HashMap<String, String> map = new HashMap<String, String>();
			// These flags are read from static FrameState, so they reflect whatever the frame list
			// set since the reset in initControl.
			map.put("isScaling", ""+FrameState.isCrop);
			map.put("rotateDegree", ""+FrameState.rotate);
			map.put("isXTurn", ""+FrameState.isXTurn);
			map.put("isYTurn", ""+FrameState.isYTurn);
			// The blur frame name is reported only when the crop flag is false.
			if(!FrameState.isCrop && FrameState.blurNameString!=null){
				map.put("blurFrameName",""+FrameState.blurNameString);
			}
			StatApi.onEvent(getContext(), "advance_editor_frame_confirm", map);
		    // A stored name made of the literal text "null" is replaced with "blur" before the
		    // engine later uses it.
		    if(engine.mSaveFrameName.equals("null")){
		        engine.mSaveFrameName = "blur";
		    }
		}catch(Exception e){
			
		}
	}
	
	
	protected void initBottomViews() {
		enterAnimation = AnimationUtils.loadAnimation(getContext(),
				R.anim.push_in);
		leaveAnimation = AnimationUtils.loadAnimation(getContext(),
				R.anim.push_out);
		mBottomList = (LinearLayout) findViewById(R.id.ll_editor_frame_bottom_list_container);
	}

	private void showBottomList(int type) {
		if (mBottomList == null)
			return;

		// A list view that is already attached elsewhere is detached by clearing every child of
		// its old LinearLayout parent, because addView rejects a view that still has a parent.
		View bottomListView = frameListFactory.createFramesView(getContext(),
				type, mOnFrameChooseListener,mFrameView);
		if (bottomListView != null && bottomListView.getParent() != null) {
			((LinearLayout) bottomListView.getParent()).removeAllViews();
		}
		mBottomList.addView(bottomListView);
	}


	private BaseFrameEditorList.OnFrameChooseListener mOnFrameChooseListener = new BaseFrameEditorList.OnFrameChooseListener() {

		@Override
		public void onFrameChooseListener(Frame frame) {
			mFrameView.setFrame(frame);
			HashMap<String, String> map = new HashMap<String, String>();
			// The name saved here is what confirmEdit later checks and what the statistics events
			// record for the chosen frame.
			if (frame.getEnglishName() == null
					|| frame.getEnglishName().equals("front")) {
				engine.mSaveFrameName = frame.getScaleType();
			} else {
				engine.mSaveFrameName = frame.getEnglishName();
			}
			map.put("Frame", engine.mSaveFrameName);
			
			OnEvent_2_18.onEvent(getContext(), "edit_Frame_use",
					map);
			
			OnEventKeys.onEventWithArgs(
					getContext(),
					"editpage_item_action_click",
					"frame", engine.mSaveFrameName);
		}
	};


	@Override
	public void startEnterAnimation() {
		// Posting through the handler delays the work until after layout, so the panel heights
		// read for the slide offsets are already measured.
		handler.post(new Runnable() {
			public void run() {
				findViewById(R.id.editor_button_ba).setVisibility(
						View.GONE);
				findViewById(R.id.face_point_image).setVisibility(
						View.GONE);
				mDispView.setVisibility(View.GONE);
				// Each panel slides in from fully off screen, the top one from minus its height
				// and the bottom one from plus its height, to its resting position over 300 ms.
				Animation topEnter = new TranslateAnimation(0, 0,
						-topPanel.getHeight(), 0);
				topEnter.setDuration(300);
				topPanel.startAnimation(topEnter);
				Animation bottomEnter = new TranslateAnimation(0, 0,
						bottomPanel.getHeight(), 0);
				bottomEnter.setDuration(300);
				bottomPanel.startAnimation(bottomEnter);
				bottomEnter.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {
						// The FrameView replaces the display view only once the bottom slide has
						// finished, following the same steps as onFaceBeautyStart.
						EditorViewFrame.this.handler.post(new Runnable() {
							public void run() {
								topPanel.setVisibility(View.VISIBLE);
								bottomPanel.setVisibility(View.VISIBLE);

								mFrameView.setFrame(FrameFactory.createBlurFrameList(getContext()).get(0));

								mDispView.setVisibility(View.GONE);
								mFrameView.setVisibility(View.VISIBLE);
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
			public void run() {
				findViewById(R.id.editor_button_ba).setVisibility(
						View.GONE);
				findViewById(R.id.face_point_image).setVisibility(
						View.GONE);
				// Unlike the enter animation, the FrameView is hidden and the display view shown
				// straight away, before the panels start sliding out.
				mFrameView.setVisibility(View.GONE);
				mDispView.setVisibility(View.VISIBLE);
				Animation topEnter = new TranslateAnimation(0, 0, 0,
						-topPanel.getHeight());
				topEnter.setDuration(300);
				topPanel.startAnimation(topEnter);
				Animation bottomEnter = new TranslateAnimation(0, 0, 0,
						bottomPanel.getHeight());
				bottomEnter.setDuration(300);
				bottomEnter.setAnimationListener(new Animation.AnimationListener() {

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
				bottomPanel.startAnimation(bottomEnter);
				// A caller's listener takes the place of the no-op listener set above, so it
				// receives the bottom panel's animation events.
				if (listener != null)
					bottomEnter.setAnimationListener(listener);
			}
		});

	}

	@Override
	public void onPause() {
		super.onPause();
		// mFrameView is null until initFrameView has run, which happens only in an editable view
		// or in onFaceBeautyStart, so pause and resume are forwarded only when it exists.
		if (mFrameView != null) {
			mFrameView.onPause();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mFrameView != null) {
			mFrameView.onResume();
		}
	}
}
