/*
 * A makeup adjustment panel in which a 0–100 slider sets the intensity of one makeup feature,
 * which is then applied to the engine's edit bitmap. Dragging only records the intensity and
 * updates the percentage label. Rendering happens when the touch ends: the feature goes to the
 * makeup engine, is applied to mCurrentBitmap, and the display view is redrawn. mCurrentBitmap is
 * taken from the engine when beauty starts and again after a face-point edit resets the engine. On
 * confirm, the last slider value is stored on the engine as a string.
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
import java.util.Map;

/**
 * Serves as the slider listener and the face-point listener, so one object drives both the
 * intensity changes and the re-renders after face points are moved.
 */
public class EditorViewFleckerRemove extends EditorViewBase implements SeekBar.OnSeekBarChangeListener, FacePointDisplayView.OnFacePointChangeListenter {
    public EditorViewFleckerRemove(Context mContext, AttributeSet mAttrs) {
        super(mContext, mAttrs);
        initControls();
    }

    private SeekBar mSeekBar = null;
    private Bitmap mCurrentBitmap = null;
    private FeatureInfo mFeatureInfo = null;
    private CommonHelpView mHelpView = null;
    private ImageView vertGuide = null;
    private SharedPreferences mSharedPreferences = null;
    /**
     * Holds the last slider progress as a decimal string, kept in step by onProgressChanged and
     * handed to the engine in confirmEdit.
     */
    private String mCurrProgress = "50";

    public EditorViewFleckerRemove(Context context, EditEngine engine, boolean isEdit) {
        super(context, engine, isEdit, 18);
        initControls();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void initControls() {
        setTitle(R.string.teeth_white);
        inflate(getContext(), R.layout.editor_panel_trim_bottom, bottomPanel);
        ((TextView) bottomPanel.findViewById(R.id.tx_content)).setText(R.string.edt_lbl_fleckerremove);

        // Only this FeatureInfo instance is passed to the makeup engine, so its intensity is the
        // single value that both rendering and isModified read.
        mFeatureInfo = new FeatureInfo(11);

        mSeekBar = (SeekBar) findViewById(R.id.editor_trim_seek);
        if (CommonUtil.isRtlLayout()) {
            mSeekBar.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
        // The listener is attached before setProgress(50), so that call already runs
        // onProgressChanged and sets the feature intensity to 50 before setFaceBeauty renders.
        mSeekBar.setOnSeekBarChangeListener(this);
        mSeekBar.setMax(100);
        mSeekBar.setMinimumHeight(10);
        mSeekBar.setProgress(50);
        initBottomButtons();
        // When the panel is not editable, the first render waits for onFaceBeautyStart.
        if (editable) {
            setFaceBeauty();
        }
    }

    private void setFaceBeauty() {
        // The bitmap is fetched from the engine at this point rather than cached earlier, so it is
        // the engine's current edit state.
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
     * Acts only on a guide that is showing: it hides the guide and commits false under "vertGuide"
     * synchronously.
     */
    private void closeGuideHelpView() {
        //remove the guide view.
        if (null != vertGuide && vertGuide.getVisibility() == View.VISIBLE) {
            vertGuide.clearAnimation();
            vertGuide.setVisibility(View.GONE);
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putBoolean("vertGuide", false);
            editor.commit();
        }
    }

    @Override
    public boolean isModified() {
        // The intensity follows the slider, so resetting the slider to 0 also makes the panel
        // report itself as unmodified.
        return mFeatureInfo.GetIntensity() > 0;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        mCurrProgress = progress + "";
        mFeatureInfo.setIntensity(progress);

        mPercentTxt.setVisibility(View.VISIBLE);
        mPercentTxt.setText(progress + "%");

        // Stops any running animation on the label so that it stays visible with the new value.
        mPercentTxt.clearAnimation();

        closeGuideHelpView();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Face points are hidden while the slider is dragged.
        mDispView.showFacePoint(false);

        // Unlike closeGuideHelpView, this runs whenever a guide exists, whether or not it is
        // visible.
        if (null != vertGuide) {
            vertGuide.clearAnimation();
            vertGuide.setVisibility(View.GONE);
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putBoolean("vertGuide", false);
            editor.commit();
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Only at touch end is the recorded intensity applied, so one drag causes one render
        // instead of one per progress step.
        engine.getMaekupEngine().setFeature(mFeatureInfo);
        engine.getMaekupEngine().makeEffect(mCurrentBitmap);
        mDispView.invalidate();

        // After the render, an empty message is queued on the base view's handler with a 500 ms
        // delay.
        handler.sendEmptyMessageDelayed(28673, 500);
    }

    @Override
    public void onSave() {
        Map<String, String> values = new HashMap<>();
        values.put("strength", String.valueOf(mSeekBar.getProgress()));
    }

    @Override
    public boolean onBackPressed() {
        return super.onBackPressed();
    }

    @Override
    public void onFacePointChange(FaceInfo facePoint) {

        // A face-point edit over a non-zero effect first resets the engine and re-reads the
        // bitmap. It then sets the slider to 0, which through onProgressChanged sets the intensity
        // and mCurrProgress to 0. With strength 0 the bitmap is already unmodified, so no reset is
        // needed.
        if (mSeekBar.getProgress() != 0) {
            engine.reset();
            mCurrentBitmap = engine.getEditBitmap().getBitmap();
            mSeekBar.setProgress(0);
        }

        // The face info is reloaded against the unmodified bitmap, so the next render uses the
        // edited points.
        MakeupEngine.ReloadFaceInfo(mCurrentBitmap, facePoint);

    }

    @Override
    protected void confirmEdit() {
        super.confirmEdit();
        // The base confirmation runs first, then the last progress string is recorded on the
        // engine.
        engine.mSaveCleanTeethProgress = mCurrProgress;
    }

    @Override
    protected void onCancel() {
        super.onCancel();
    }
}
