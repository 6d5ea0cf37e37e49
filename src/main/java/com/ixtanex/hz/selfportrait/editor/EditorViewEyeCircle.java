/*
 * Drives makeup feature code 8 from a 0–100 seek bar and reports the chosen strength through
 * analytics events. Progress is kept in two places. The feature's intensity is what the engine
 * uses when a drag ends. The mCurrProgress text is what confirmEdit stores on the engine and what
 * the yes and no events carry. Face-point moves reset the engine and the slider before the new
 * face data is loaded.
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
import com.melmemex.onevent.OnEvent_2_18;
import com.melmemex.util.CommonUtil;
import com.ixtanex.hz.selfportrait.detect.FaceInfo;
import com.ixtanex.hz.selfportrait.editor.engine.EditEngine;
import com.ixtanex.hz.selfportrait.makeup.engine.FeatureInfo;
import com.ixtanex.hz.selfportrait.makeup.engine.MakeupEngine;
import com.ixtanex.hz.selfportrait.widget.CommonHelpView;

import java.util.HashMap;

public class EditorViewEyeCircle extends EditorViewBase implements SeekBar.OnSeekBarChangeListener, FacePointDisplayView.OnFacePointChangeListenter {
    private SeekBar mSeekBar = null;
    private Bitmap mCurrentBitmap = null;
    private FeatureInfo mFeatureInfo = null;
    private CommonHelpView mHelpView = null;
    private ImageView vertGuide = null;
    private SharedPreferences mSharedPreferences = null;
    /**
     * Starts as "50" to match the slider's initial position and is rewritten on every progress
     * change, so it holds the last value as text.
     */
    private String mCurrProgress = "50";

    public EditorViewEyeCircle(Context context, AttributeSet set) {
        super(context, set);
        initControls();
    }

    public EditorViewEyeCircle(Context context, EditEngine engine, boolean editable) {
        super(context, engine, editable, 10);
        initControls();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void initControls() {
        inflate(this.getContext(), R.layout.editor_panel_trim_bottom, this.bottomPanel);
        // The shared trim layout's caption is replaced with this panel's own string.
        TextView textView = (TextView) bottomPanel.findViewById(R.id.tx_content);
        textView.setText(R.string.eye_bag1);
        this.mFeatureInfo = new FeatureInfo(8);
        this.mSeekBar = (SeekBar) findViewById(R.id.editor_trim_seek);
        if (CommonUtil.isRtlLayout()) {
            mSeekBar.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
        this.mSeekBar.setOnSeekBarChangeListener(this);
        this.mSeekBar.setMax(100);
        this.mSeekBar.setMinimumHeight(10);
        // The listener is already set, so this initial 50 passes through onProgressChanged and
        // sets the intensity, the label and mCurrProgress.
        this.mSeekBar.setProgress(50);
        initBottomButtons();
        if (this.editable) {
            this.effectFaceInfo();
        }
        // A usage event is sent each time the controls are built, from either constructor.
        OnEvent_2_18.onEventMainAct(this.getContext(), "edit_RemoveDarkCircles_use");
    }

    @Override
    protected void onFaceBeautyStart() {
        this.effectFaceInfo();
        // Starting the panel also makes the bottom panel that holds the seek bar visible.
        this.bottomPanel.setVisibility(VISIBLE);
    }

    private void effectFaceInfo() {
        this.mCurrentBitmap = this.engine.getEditBitmap().getBitmap();
        this.engine.getMaekupEngine().setFeature(this.mFeatureInfo);
        this.engine.getMaekupEngine().makeEffect(this.mCurrentBitmap);
        // Face points are enabled with both flags false, unlike EyeBag's true/false. This panel
        // still registers as listener, so point moves reach onFacePointChange.
        this.mDispView.enableFacePoint(false, false);
        this.mDispView.setOnFacePointChangeListener(this);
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

    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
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

    /**
     * The image is recomputed once per drag, when the finger lifts. It uses the bitmap captured by
     * effectFaceInfo or onFacePointChange.
     */
    public void onStopTrackingTouch(SeekBar seekBar) {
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
        // Back sends the "no" event with the progress at that moment, then lets the base class
        // handle navigation.
        HashMap<String, String> map = new HashMap<>();
        map.put("RemoveDarkCircles_no", mCurrProgress);
        OnEvent_2_18.onEvent(this.getContext(), "edit_RemoveDarkCircles_no", map);
        return super.onBackPressed();
    }

    @Override
    public void onFacePointChange(FaceInfo faceInfo) {
        // Example: with the slider at 70, a point moves. The engine is reset and its edit bitmap
        // re-read, then setProgress(0) drives intensity and mCurrProgress to 0 through
        // onProgressChanged. Unlike EyeBag, no delayed message is queued.
        if (mSeekBar.getProgress() != 0) {
            engine.reset();
            mCurrentBitmap = engine.getEditBitmap().getBitmap();
            mSeekBar.setProgress(0);
        }
        MakeupEngine.ReloadFaceInfo(mCurrentBitmap, faceInfo);
    }

    @Override
    protected void confirmEdit() {
        // The base confirmation runs first. Then the last progress text is stored on the engine
        // field and sent with the "yes" event.
        super.confirmEdit();
        engine.mSaveEyeCircleProgress = mCurrProgress;
        HashMap<String, String> map = new HashMap<>();
        map.put("RemoveDarkCircles_yes", mCurrProgress);
        OnEvent_2_18.onEvent(this.getContext(), "edit_RemoveDarkCircles_yes", map);
    }

    @Override
    protected void onCancel() {
        // Cancel only sends the "no" event carrying the last progress text.
        HashMap<String, String> map = new HashMap<>();
        map.put("RemoveDarkCircles_no", mCurrProgress);
        OnEvent_2_18.onEvent(this.getContext(), "edit_RemoveDarkCircles_no", map);
    }
}
