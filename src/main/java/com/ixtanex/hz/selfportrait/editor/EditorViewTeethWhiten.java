/*
 * Whitens teeth in the face photo through the edit engine's makeup engine, with the strength set
 * by a 0–100 slider. Moving the slider only records the intensity in a FeatureInfo and updates the
 * percentage label. The effect is drawn into the current edit bitmap in three cases: at startup
 * when the image is editable, in onFaceBeautyStart, and when a drag ends. Moving the face points
 * resets the engine and the slider to zero before the face data is reloaded. Confirming stores the
 * last progress on the engine and logs it with an event, and cancelling logs it under a different
 * event.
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
import com.melmemex.onevent.OnEvent_2_19;
import com.melmemex.util.CommonUtil;
import com.ixtanex.hz.selfportrait.detect.FaceInfo;
import com.ixtanex.hz.selfportrait.editor.engine.EditEngine;
import com.ixtanex.hz.selfportrait.makeup.engine.FeatureInfo;
import com.ixtanex.hz.selfportrait.makeup.engine.MakeupEngine;
import com.ixtanex.hz.selfportrait.widget.CommonHelpView;

import java.util.HashMap;

public class EditorViewTeethWhiten extends EditorViewBase implements
		SeekBar.OnSeekBarChangeListener,
		FacePointDisplayView.OnFacePointChangeListenter {
	private SeekBar mSeekBar = null;
	/**
	 * Bitmap the effect is drawn into; it is taken from the engine in setFaceBeauty and taken
	 * again after a face-point reset.
	 */
	private Bitmap mCurrentBitmap = null;
	/**
	 * Settings handed to the makeup engine; its intensity follows the slider progress and is what
	 * isModified checks.
	 */
	private FeatureInfo mFeatureInfo = null;
	private CommonHelpView mHelpView = null;

	/**
	 * Guide image that is hidden once the slider is touched or moved; the dismissal is saved under
	 * the vertGuide preference key.
	 */
	private ImageView vertGuide = null;
	private SharedPreferences mSharedPreferences = null;
	/**
	 * Last slider progress as text, starting at 50 to match the initial slider position; it is
	 * read when confirming or cancelling.
	 */
	private String mCurrProgress = "50";

	public EditorViewTeethWhiten(Context context, AttributeSet attrs) {
		super(context, attrs);
		initControls();
	}

	public EditorViewTeethWhiten(Context context, EditEngine engine,
			boolean isImageEdited) {
		super(context, engine, isImageEdited, 17);
		initControls();
	}

	/**
	 * The listener is attached before setProgress(50), so that call reports through
	 * onProgressChanged and sets the feature intensity to 50 before setFaceBeauty renders with it.
	 * TargetApi covers setLayoutDirection, which needs API 17.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	private void initControls() {
		setTitle(R.string.teeth_white);
		inflate(getContext(), R.layout.editor_panel_trim_bottom, bottomPanel);
		((TextView) bottomPanel.findViewById(R.id.tx_content))
				.setText(R.string.teeth_white);
		mFeatureInfo = new FeatureInfo(10);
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
	 * setFeature runs before makeEffect so the render uses the current intensity; invalidate then
	 * redraws the display view with the changed bitmap.
	 */
	private void setFaceBeauty() {
		mCurrentBitmap = engine.getEditBitmap().getBitmap();
		engine.getMaekupEngine().setFeature(mFeatureInfo);
		engine.getMaekupEngine().makeEffect(mCurrentBitmap);
		mDispView.invalidate();
	}

	@Override
	protected void onFaceBeautyStart() {
		// Applies the effect at the current intensity first, then reveals the slider panel.
		setFaceBeauty();
		bottomPanel.setVisibility(View.VISIBLE);
	}

	/**
	 * Acts only while the guide is still visible, so later progress changes do not rewrite the
	 * preference each time.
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
		// True for any nonzero intensity; a drag back to 0, or a face-point reset, counts as
		// unmodified.
		return mFeatureInfo.GetIntensity() > 0;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// No rendering happens here, so a programmatic setProgress, such as the reset in
		// onFacePointChange, changes the intensity without redrawing the image.
		mCurrProgress = progress + "";
		
		mFeatureInfo.setIntensity(progress);
		mPercentTxt.setVisibility(View.VISIBLE);
		mPercentTxt.setText(progress + "%");
		mPercentTxt.clearAnimation();
		closeGuideHelpView();
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// Unlike closeGuideHelpView, this hides the guide and writes the preference whenever the
		// guide exists, whether or not it is visible.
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
		// Renders once per drag, using the final intensity, into mCurrentBitmap.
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
		// A reset happens only when progress is nonzero. The engine is reset, the fresh edit
		// bitmap is taken, and the slider goes to 0, which sets the intensity to 0 through
		// onProgressChanged. When progress is already 0 the bitmap is kept as it is.
		if (mSeekBar.getProgress() != 0) {
			engine.reset();
			mCurrentBitmap = engine.getEditBitmap().getBitmap();
			mSeekBar.setProgress(0);
		}
		// The changed face info is reloaded against whichever bitmap is current, on both branches.
		MakeupEngine.ReloadFaceInfo(mCurrentBitmap, faceinfo);
	}

	@Override
	protected void confirmEdit() {
		// The base confirmation runs first. The progress string is then stored on the engine and
		// sent as the CleanTeeth argument; after a drag to 75, for example, the string is "75".
		super.confirmEdit();
		engine.mSaveCleanTeethProgress = mCurrProgress;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("CleanTeeth", mCurrProgress);
		OnEvent_2_19.onEventWithArgs(getContext(), "edit_cleanteeth_yes",
				params);
	}

	@Override
	protected void onCancel() {
		// Sends the same CleanTeeth argument under the cancel event name and does not store it on
		// the engine.
		super.onCancel();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("CleanTeeth", mCurrProgress);
		OnEvent_2_19.onEventWithArgs(getContext(), "edit_cleanteeth_no",
				params);
	}

}
