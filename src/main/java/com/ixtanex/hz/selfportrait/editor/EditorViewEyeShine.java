/*
 * Applies makeup feature code 9 at a strength picked on a 0–100 seek bar, under its own title and
 * caption strings. Progress is kept both as the feature's intensity and as the mCurrProgress text.
 * The effect is redrawn when a drag ends. Confirm and cancel send that text with a yes or no
 * event, and confirm also stores it on the engine.
 */
package com.ixtanex.hz.selfportrait.editor;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.melmemex.faceeditor.R;
import com.melmemex.onevent.OnEvent_2_19;
import com.melmemex.util.CommonUtil;
import com.ixtanex.hz.selfportrait.detect.FaceInfo;
import com.ixtanex.hz.selfportrait.editor.engine.EditEngine;
import com.ixtanex.hz.selfportrait.makeup.engine.FeatureInfo;
import com.ixtanex.hz.selfportrait.makeup.engine.MakeupEngine;
import com.ixtanex.hz.selfportrait.widget.CommonHelpView;

import java.util.HashMap;

public class EditorViewEyeShine extends EditorViewBase implements
		SeekBar.OnSeekBarChangeListener, FacePointDisplayView.OnFacePointChangeListenter {
	private SeekBar mSeekBar = null;

	private Bitmap mCurrentBitmap = null;
	private FeatureInfo mFeatureInfo = null;
	private CommonHelpView mHelpView = null;
	private ImageView vertGuide = null;
	private SharedPreferences mSharedPreferences = null;
	/**
	 * Matches the slider's starting 50 and is rewritten on each progress change.
	 */
	private String mCurrProgress = "50";

	public EditorViewEyeShine(Context context, AttributeSet set) {
		super(context, set);
		initControls();
	}

	public EditorViewEyeShine(Context context, EditEngine engine, boolean editable) {
		super(context, engine, editable, 9);
		initControls();
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	private void initControls() {
		setTitle(R.string.eye_bag2);
		inflate(getContext(), R.layout.editor_panel_trim_bottom, bottomPanel);
		TextView textView = (TextView) bottomPanel.findViewById(R.id.tx_content);
		textView.setText(R.string.eye_bright);
		mFeatureInfo = new FeatureInfo(9);
		mSeekBar = (SeekBar) findViewById(R.id.editor_trim_seek);
		if (CommonUtil.isRtlLayout()) {
			mSeekBar.setLayoutDirection(SeekBar.LAYOUT_DIRECTION_RTL);
		}
		mSeekBar.setOnSeekBarChangeListener(this);
		mSeekBar.setMax(100);
		mSeekBar.setMinimumHeight(10);
		// The listener is already set, so this call runs onProgressChanged and leaves intensity at
		// 50 and "50" in mCurrProgress.
		mSeekBar.setProgress(50);
		initBottomButtons();
		if (editable) {
			setFaceBeauty();
		}
	}

	/**
	 * Captures the edit bitmap, applies the effect and redraws. Unlike EyeBag and EyeCircle, it
	 * does not enable face points or register for point changes.
	 */
	private void setFaceBeauty() {
		mCurrentBitmap = engine.getEditBitmap().getBitmap();
		engine.getMaekupEngine().setFeature(mFeatureInfo);
		engine.getMaekupEngine().makeEffect(mCurrentBitmap);
		mDispView.invalidate();
	}

	@Override
	protected void onFaceBeautyStart() {
		setFaceBeauty();

		// Starting the panel also makes the bottom panel that holds the seek bar visible.
		bottomPanel.setVisibility(VISIBLE);
	}

	private void closeGuideHelpView() {
		if (vertGuide != null && vertGuide.getVisibility() == VISIBLE) {
			vertGuide.clearAnimation();
			vertGuide.setVisibility(GONE);

			SharedPreferences.Editor editor = mSharedPreferences.edit();
			editor.putBoolean("vertGuide", false);
			editor.commit();
		}
	}

	@Override
	public boolean isModified() {
		return mFeatureInfo.GetIntensity() > 0;
	}

	public void onProgressChanged(SeekBar seekBar, int progress,
                                  boolean fromUser) {
		mCurrProgress = "" + progress;
		mFeatureInfo.setIntensity(progress);
		mPercentTxt.setVisibility(VISIBLE);
		mPercentTxt.setText(progress + "%");
		mPercentTxt.clearAnimation();
		closeGuideHelpView();
	}

	public void onStartTrackingTouch(SeekBar seekBar) {
		mDispView.showFacePoint(false);

		if (vertGuide != null) {
			vertGuide.clearAnimation();
			vertGuide.setVisibility(GONE);

			SharedPreferences.Editor editor = mSharedPreferences.edit();
			editor.putBoolean("vertGuide", false);
			editor.commit();
		}
	}

	public void onStopTrackingTouch(SeekBar seekBar) {
		// The image is recomputed only here, at the end of a drag; onProgressChanged just updates
		// the feature.
		engine.getMaekupEngine().setFeature(mFeatureInfo);
		engine.getMaekupEngine().makeEffect(mCurrentBitmap);
		mDispView.invalidate();

		handler.sendEmptyMessageDelayed(28673, 500);
	}

	public void onSave() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("strength", String.valueOf(mSeekBar.getProgress()));
	}

	@Override
	public boolean onBackPressed() {
		return super.onBackPressed();
	}

	@Override
	public void onFacePointChange(FaceInfo faceInfo) {
		// A moved point undoes any applied effect: the engine is reset and the bitmap re-read, and
		// setProgress(0) pushes 0 into the intensity and mCurrProgress before the new face data is
		// loaded.
		if (mSeekBar.getProgress() != 0) {
			engine.reset();
			mCurrentBitmap = engine.getEditBitmap().getBitmap();
			mSeekBar.setProgress(0);
		}
		MakeupEngine.ReloadFaceInfo(mCurrentBitmap, faceInfo);
	}

	@Override
	protected void confirmEdit() {
		// The base confirmation runs first. Then the last progress text goes to the engine field
		// and to the "yes" event.
		super.confirmEdit();

		engine.mSaveEyeLightEyesProgress = mCurrProgress;
		HashMap<String, String> map = new HashMap<>();
        map.put("LightEyes", mCurrProgress);
        OnEvent_2_19.onEventWithArgs(this.getContext(), "edit_lighteyes_yes", map);
	}

	@Override
	protected void onCancel() {
		// Unlike EyeCircle, cancel calls the base handler before sending the "no" event.
		super.onCancel();

        HashMap<String, String> map = new HashMap<>();
        map.put("LightEyes", mCurrProgress);
        OnEvent_2_19.onEventWithArgs(this.getContext(), "edit_lighteyes_no", map);
	}
}
