/*
 * Drives makeup feature code 7 on the engine's edit bitmap from a 0–100 seek bar. Progress is
 * written into the feature's intensity and shown as a percentage. When a drag ends, the feature
 * goes to the makeup engine, the effect runs on the current bitmap and the display is redrawn.
 * Moving a face point resets the engine and the slider to zero before the new face data is loaded.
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

import com.melmemex.faceeditor.R;
import com.melmemex.util.CommonUtil;
import com.ixtanex.hz.selfportrait.detect.FaceInfo;
import com.ixtanex.hz.selfportrait.editor.engine.EditEngine;
import com.ixtanex.hz.selfportrait.makeup.engine.FeatureInfo;
import com.ixtanex.hz.selfportrait.makeup.engine.MakeupEngine;
import com.ixtanex.hz.selfportrait.widget.CommonHelpView;

import java.util.HashMap;

public class EditorViewEyeBag extends EditorViewBase implements
        SeekBar.OnSeekBarChangeListener, FacePointDisplayView.OnFacePointChangeListenter {
    private SeekBar mSeekBar = null;

    private Bitmap mCurrentBitmap = null;
    private FeatureInfo mFeatureInfo = null;
    private CommonHelpView mHelpView = null;
    private ImageView vertGuide = null;
    private SharedPreferences mSharedPreferences = null;
    // Applies the current effect when a vertical seek bar stops being dragged.
    private VerticalSeekBar.onStopTouch mTouch = new VerticalSeekBar.onStopTouch() {
        @Override
        public void onStopListeren() {
            engine.getMaekupEngine().setFeature(mFeatureInfo);
            engine.getMaekupEngine().makeEffect(mCurrentBitmap);
            mDispView.invalidate();
            // Repeats the steps of onStopTrackingTouch and ends by queuing message 28673 on the
            // inherited handler, to be delivered 500 ms later.
            handler.sendEmptyMessageDelayed(28673, 500);
        }
    };

    public EditorViewEyeBag(Context context, AttributeSet set) {
        super(context, set);
        initControls();
    }

    public EditorViewEyeBag(Context context, EditEngine engine, boolean editable) {
        super(context, engine, editable, 11);
        initControls();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void initControls() {
        inflate(getContext(), R.layout.editor_panel_trim_bottom, bottomPanel);
        // The feature object is created once and shared by reference: the slider changes its
        // intensity, and every apply step passes this same object to the engine.
        mFeatureInfo = new FeatureInfo(7);
        mSeekBar = (SeekBar) findViewById(R.id.editor_trim_seek);
        if (CommonUtil.isRtlLayout()) {
            mSeekBar.setLayoutDirection(SeekBar.LAYOUT_DIRECTION_RTL);
        }
        // The listener is registered before setProgress(50), so that call goes through
        // onProgressChanged. The feature starts at intensity 50 and the label reads 50%, so
        // isModified is already true before any user input.
        mSeekBar.setOnSeekBarChangeListener(this);
        mSeekBar.setMax(100);
        mSeekBar.setMinimumHeight(10);
        mSeekBar.setProgress(50);
        initBottomButtons();
        if (editable) {
            setFaceBeauty();
        }
    }

    @Override
    protected void onFaceBeautyStart() {
        setFaceBeauty();
    }

    /**
     * Captures the bitmap that the drag and face-point handlers apply the effect to, so
     * onStopTrackingTouch depends on this having run first.
     */
    private void setFaceBeauty() {
        mCurrentBitmap = engine.getEditBitmap().getBitmap();
        engine.getMaekupEngine().setFeature(mFeatureInfo);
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
        // Intensity only comes from the slider, so a panel left at its initial 50 counts as
        // modified, and one dragged to 0 does not.
        return mFeatureInfo.GetIntensity() > 0;
    }

    public void onProgressChanged(SeekBar seekBar, int progress,
                                  boolean fromUser) {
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
        // During a drag, intensity changes only update the feature object. The image is recomputed
        // here, once per drag, when the finger lifts.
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
        // Example: with the slider at 50, a moved point resets the engine and re-reads its edit
        // bitmap, so later effects use the bitmap the engine now holds. Then setProgress(0) fires
        // onProgressChanged, which drops the intensity to 0 and the label to 0%.
        if (mSeekBar.getProgress() != 0) {
            engine.reset();
            mCurrentBitmap = engine.getEditBitmap().getBitmap();
            mSeekBar.setProgress(0);
            handler.sendEmptyMessageDelayed(28673, 500);
        }
        // The new face data is loaded for the current bitmap in every case, including when the
        // slider was already at 0 and nothing was reset.
        MakeupEngine.ReloadFaceInfo(mCurrentBitmap, faceInfo);
    }
}
