/*
 * Applies a makeup-engine feature built as FeatureInfo(12), whose strength is set with a 0–100
 * slider in a panel labelled with the thin-of-wing string. Moving the slider only records the
 * intensity and updates the percentage label. Rendering into the current edit bitmap happens in
 * three cases: at startup when the image is editable, in onFaceBeautyStart, and when a drag ends.
 * A face-point change resets the engine and the slider to zero before the face data is reloaded.
 * Confirming stores the last progress on the engine, and cancelling only runs the base behavior.
 */
package com.ixtanex.hz.selfportrait.editor;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.melmemex.faceeditor.R;
import com.melmemex.util.CommonUtil;
import com.ixtanex.hz.selfportrait.detect.FaceInfo;
import com.ixtanex.hz.selfportrait.editor.engine.EditEngine;
import com.ixtanex.hz.selfportrait.makeup.engine.FeatureInfo;
import com.ixtanex.hz.selfportrait.makeup.engine.MakeupEngine;
import com.ixtanex.hz.selfportrait.widget.CommonHelpView;

import java.util.HashMap;

public class EditorViewThinOfWing extends EditorViewBase implements
		SeekBar.OnSeekBarChangeListener,
		FacePointDisplayView.OnFacePointChangeListenter {
	private SeekBar mSeekBar = null;
	/**
	 * Bitmap the effect is drawn into; it is taken again from the engine in setFaceBeauty and
	 * after a face-point reset.
	 */
	private Bitmap mCurrentBitmap = null;
	/**
	 * Its intensity follows the slider and decides isModified.
	 */
	private FeatureInfo mFeatureInfo = null;
	private CommonHelpView mHelpView = null;

	private ImageView vertGuide = null;
	private SharedPreferences mSharedPreferences = null;
	/**
	 * Progress text that starts at 50, matching the slider's initial position.
	 */
	private String mCurrProgress = "50";

	public EditorViewThinOfWing(Context context, AttributeSet attrs) {
		super(context, attrs);
		initControls();
	}

	public EditorViewThinOfWing(Context context, EditEngine engine,
			boolean isImageEdited) {
		super(context, engine, isImageEdited, 19);
		initControls();
	}

	/**
	 * Because the listener is attached before setProgress(50), onProgressChanged sets the
	 * intensity to 50 before the first render in setFaceBeauty. TargetApi covers the API 17
	 * setLayoutDirection call.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	private void initControls() {
		setTitle(R.string.teeth_white);
		inflate(getContext(), R.layout.editor_panel_trim_bottom, bottomPanel);
		((TextView) bottomPanel.findViewById(R.id.tx_content))
				.setText(R.string.edt_lbl_thinofwing);
		mFeatureInfo = new FeatureInfo(12);
		mSeekBar = (SeekBar) findViewById(R.id.editor_trim_seek);

		if (CommonUtil.isRtlLayout()) {
			mSeekBar.setLayoutDirection(LAYOUT_DIRECTION_RTL);
		}
		mSeekBar.setOnSeekBarChangeListener(this);
		mSeekBar.setMax(100);
		mSeekBar.setMinimumHeight(10);
		mSeekBar.setProgress(50);
		initBottomButtons();
		if (editable) {
			setFaceBeauty();
		}
	}

	/**
	 * The feature is set before makeEffect so the render uses the current intensity; invalidate
	 * then shows the changed bitmap.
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
		bottomPanel.setVisibility(View.VISIBLE);
	}

	/**
	 * Writes the preference only while the guide is visible, which avoids a write on every
	 * progress change.
	 */
	private void closeGuideHelpView() {
		if (vertGuide != null) {
			if (vertGuide.getVisibility() == View.VISIBLE) {
				vertGuide.clearAnimation();
				vertGuide.setVisibility(View.GONE);

				SharedPreferences.Editor editor = mSharedPreferences.edit();
				editor.putBoolean("vertGuide", false);
				editor.commit();
			}
		}
	}

	@Override
	public boolean isModified() {
		// Any intensity above 0 counts as modified, so a slider at 0 reports no change.
		return mFeatureInfo.GetIntensity() > 0;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Only state and the label change here; the image is redrawn in onStopTrackingTouch, so
		// programmatic setProgress calls do not render.
		mCurrProgress = progress + "";
		mFeatureInfo.setIntensity(progress);
		mPercentTxt.setVisibility(View.VISIBLE);
		mPercentTxt.setText(progress + "%");
		mPercentTxt.clearAnimation();
		closeGuideHelpView();
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// This hides the guide and writes the preference whenever the guide exists, not only when
		// it is visible.
		mDispView.showFacePoint(false);

		if (vertGuide != null) {
			vertGuide.clearAnimation();
			vertGuide.setVisibility(View.GONE);

			SharedPreferences.Editor editor = mSharedPreferences.edit();
			editor.putBoolean("vertGuide", false);
			editor.commit();
		}
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// One render per drag, using the intensity the drag ended at.
		engine.getMaekupEngine().setFeature(mFeatureInfo);
		engine.getMaekupEngine().makeEffect(mCurrentBitmap);
		mDispView.invalidate();
		// schedule hiding the percent label
		handler.sendEmptyMessageDelayed(28673, 500L);
	}

	@Override
	public void onSave() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("strength", String.valueOf(mSeekBar.getProgress()));
	}

	@Override
	public boolean onBackPressed() {
		boolean bret = super.onBackPressed();
		if (bret)
			return true;

		return false;
	}

	@Override
	public void onFacePointChange(FaceInfo faceinfo) {
		// With nonzero progress the engine is reset, the new edit bitmap is taken, and
		// setProgress(0) drops the intensity to 0 through onProgressChanged. At 0 the bitmap is
		// kept.
		if (mSeekBar.getProgress() != 0) {
			engine.reset();
			mCurrentBitmap = engine.getEditBitmap().getBitmap();
			mSeekBar.setProgress(0);
		}
		// Face info is reloaded for the current bitmap on both branches.
		MakeupEngine.ReloadFaceInfo(mCurrentBitmap, faceinfo);
	}
	
	@Override
	protected void confirmEdit(){
		super.confirmEdit();
		// Runs after the base confirmation and writes the progress string, such as "40", to the
		// engine's mSaveCleanTeethProgress field.
		engine.mSaveCleanTeethProgress = mCurrProgress;
	}

	@Override
	protected void onCancel() {
		super.onCancel();
	}
}
