/*
 * Combines four makeup features, codes 5, 7, 8 and 9, in one panel, with four buttons choosing
 * which one the engine applies. Each feature keeps its own intensity, and all start at 50.
 * mCurrentFeature points at the selected feature, and slider progress is written into it. The
 * engine gets a feature and recomputes the bitmap captured at construction after a button click or
 * at the end of a drag. A face-point move only reloads face data and resets nothing.
 */
package com.ixtanex.hz.selfportrait.editor;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.melmemex.faceeditor.R;
import com.ixtanex.hz.selfportrait.detect.FaceInfo;
import com.ixtanex.hz.selfportrait.editor.engine.EditEngine;
import com.ixtanex.hz.selfportrait.makeup.engine.FeatureInfo;
import com.ixtanex.hz.selfportrait.makeup.engine.MakeupEngine;
import com.ixtanex.hz.selfportrait.widget.CommonHelpView;

import java.util.HashMap;

public class EditorViewEyes extends EditorViewBase implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, FacePointDisplayView.OnFacePointChangeListenter {
	private Bitmap mCurrentBitmap = null;
	/**
	 * Always one of the four feature objects below. It starts as mFeatureBig and is switched only
	 * by onClick.
	 */
	private FeatureInfo mCurrentFeature = null;

	private FeatureInfo mFeatureBig = null;
	private FeatureInfo mFeatureEye = null;
	private FeatureInfo mFeatureBlack = null;
	private FeatureInfo mFeatureShine = null;

	private CommonHelpView mHelpView = null;
	private ImageView vertGuide = null;
	private SharedPreferences mSharedPreferences = null;

	private RelativeLayout bigLayout = null;
	private RelativeLayout eyeLayout = null;
	private RelativeLayout blackLayout = null;
	private RelativeLayout shineLayout = null;

	public EditorViewEyes(Context context, AttributeSet set) {
		super(context, set);
		initControls();
	}

	public EditorViewEyes(Context context, EditEngine engine) {
		super(context, engine, true, 0);
		initControls();
	}

	private void initControls() {
		inflate(getContext(), R.layout.editor_panel_eye_bottom, bottomPanel);
		overlayPanel.setGravity(Gravity.BOTTOM);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		// The overlay gets a full-width frame aligned to its bottom. The frame's id is taken from
		// its own hash code, so it has an id at runtime.
		FrameLayout frameLayout = new FrameLayout(appConfig.appContext);
		frameLayout.setId(frameLayout.hashCode());
		overlayPanel.addView(frameLayout, params);

		mFeatureBig = new FeatureInfo(5);
		mFeatureEye = new FeatureInfo(7);
		mFeatureBlack = new FeatureInfo(8);
		mFeatureShine = new FeatureInfo(9);
		// The bitmap is captured once here and reused for every later effect, including after face
		// points change.
		mCurrentBitmap = engine.getEditBitmap().getBitmap();
		mFeatureBig.intensity = 50;
		mFeatureBlack.intensity = 50;
		mFeatureEye.intensity = 50;
		mFeatureShine.intensity = 50;
		mCurrentFeature = mFeatureBig;
		mCurrentFeature.setIntensity(50);
		bigLayout = (RelativeLayout) this.findViewById(R.id.big_button);
		bigLayout.setOnClickListener(this);
		eyeLayout = (RelativeLayout) this.findViewById(R.id.eye_button);
		eyeLayout.setOnClickListener(this);
		blackLayout = (RelativeLayout) this.findViewById(R.id.black_button);
		blackLayout.setOnClickListener(this);
		shineLayout = (RelativeLayout) this.findViewById(R.id.shine_button);
		shineLayout.setOnClickListener(this);

		// The selected feature is applied at once, with no editable check. Face points are enabled
		// with this panel as listener.
		engine.getMaekupEngine().setFeature(mCurrentFeature);
		engine.getMaekupEngine().makeEffect(mCurrentBitmap);
		mDispView.enableFacePoint(true, false);
		mDispView.setOnFacePointChangeListener(this);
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
		// True while any of the four intensities is above 0. The panel therefore starts modified
		// and counts as unmodified only when all four are 0.
		return (mFeatureBig.GetIntensity() > 0 || mFeatureEye.GetIntensity() > 0 || mFeatureBlack.GetIntensity() > 0 || mFeatureShine.GetIntensity() > 0);
	}

	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Progress goes into whichever feature was last selected. The other three keep their
		// values, and nothing is redrawn until the drag ends.
		mCurrentFeature.setIntensity(progress);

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
		engine.getMaekupEngine().setFeature(mCurrentFeature);
		engine.getMaekupEngine().makeEffect(mCurrentBitmap);
		mDispView.invalidate();
	}

	/**
	 * Gathers each feature's intensity as text under its own key.
	 */
	public void onSave() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("UseEnlargeEyes", String.valueOf(mFeatureBig.GetIntensity()));
		params.put("UseEyeBag", String.valueOf(mFeatureEye.GetIntensity()));
		params.put("UseEyeDark", String.valueOf(mFeatureBlack.GetIntensity()));
		params.put("UseEyeShine", String.valueOf(mFeatureShine.GetIntensity()));
	}

	@Override
	public boolean onBackPressed() {
		return super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// An id matching none of the four buttons keeps the current feature, but the effect is
		// still reapplied and the view redrawn.
		if(id == R.id.big_button){
			mCurrentFeature = mFeatureBig;
		}
		else if(id == R.id.eye_button){
			mCurrentFeature = mFeatureEye;
		}
		else if(id == R.id.black_button){
			mCurrentFeature = mFeatureBlack;
		}
		else if(id == R.id.shine_button){
			mCurrentFeature = mFeatureShine;
		}
		engine.getMaekupEngine().setFeature(mCurrentFeature);
		engine.getMaekupEngine().makeEffect(mCurrentBitmap);
		mDispView.invalidate();
	}

	@Override
	public void onFacePointChange(FaceInfo faceInfo) {
		// Nothing is reset here: the bitmap and all four intensities stay as they are while the
		// new face data is loaded.
		MakeupEngine.ReloadFaceInfo(mCurrentBitmap, faceInfo);
	}
}
