/*
 * Links a 0–100 slider to a FeatureInfo for one makeup effect. Moving the slider only updates the
 * intensity and the percent label; releasing it runs the effect on mCurrentBitmap and redraws.
 * mCurrentBitmap is fetched in setFaceBeauty, which runs at construction when the view is
 * editable, or later from onFaceBeautyStart. Subclasses choose the mode, title and effect through
 * the protected constructor, and choose in saveProgress where the confirmed value goes.
 */
package com.ixtanex.hz.selfportrait.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;

import com.melmemex.faceeditor.R;
import com.ixtanex.hz.selfportrait.editor.engine.EditEngine;
import com.ixtanex.hz.selfportrait.makeup.engine.FeatureInfo;

/**
 * Face tool (mode 6): the makeup engine's effect 2, its strength set with the slider and
 * drawn into the photo when the slider is let go. The face colour and enlarge-eyes tools are the
 * same tool with another mode, title and effect.
 */
public class EditorViewFaceWhiten extends EditorViewBase implements SeekBar.OnSeekBarChangeListener {

    private SeekBar mSeekBar = null;
    protected Bitmap mCurrentBitmap = null;
    protected FeatureInfo mFeatureInfo = null;
    /**
     * Starts at the slider's initial 50 and is handed to saveProgress on confirm.
     */
    private String mCurrProgress = "50";

    public EditorViewFaceWhiten(Context context, AttributeSet attrs) {
        super(context, attrs);
        initControls(R.string.edt_lbl_whiten, 2);
    }

    public EditorViewFaceWhiten(Context context, EditEngine engine, boolean editable) {
        this(context, engine, editable, 6, R.string.edt_lbl_whiten, 2);
    }

    protected EditorViewFaceWhiten(Context context, EditEngine engine, boolean editable, int mode, int title,
                                   int effect) {
        super(context, engine, editable, mode);
        initControls(title, effect);
    }

    private void initControls(int title, int effect) {
        setTitle(title);
        inflate(getContext(), R.layout.editor_panel_trim_bottom, bottomPanel);
        // mFeatureInfo must exist before setProgress(50), because the listener is already attached
        // and onProgressChanged writes into it.
        mFeatureInfo = new FeatureInfo(effect);
        mSeekBar = (SeekBar) findViewById(R.id.editor_trim_seek);
        mSeekBar.setOnSeekBarChangeListener(this);
        mSeekBar.setMax(100);
        mSeekBar.setProgress(50);
        initBottomButtons();
        if (editable) {
            setFaceBeauty();
        }
    }

    @Override
    protected void onFaceBeautyStart() {
        setFaceBeauty();
        bottomPanel.setVisibility(View.VISIBLE);
    }

    protected void setFaceBeauty() {
        // Must run before any slider release so that mCurrentBitmap is set. In a view that is not
        // editable it stays null until onFaceBeautyStart.
        mCurrentBitmap = engine.getEditBitmap().getBitmap();
        engine.getMaekupEngine().setFeature(mFeatureInfo);
        engine.getMaekupEngine().makeEffect(mCurrentBitmap);

        mDispView.invalidate();
    }

    @Override
    public boolean isModified() {
        return mFeatureInfo.GetIntensity() > 0;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Runs on every step of a drag, so it only records the value and the label. The effect
        // waits for the release.
        mCurrProgress = "" + progress;
        mFeatureInfo.setIntensity(progress);
        mPercentTxt.setVisibility(VISIBLE);
        mPercentTxt.setText(progress + "%");
        mPercentTxt.clearAnimation();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        engine.getMaekupEngine().setFeature(mFeatureInfo);
        engine.getMaekupEngine().makeEffect(mCurrentBitmap);
        mDispView.invalidate();
        handler.sendEmptyMessageDelayed(28673, 500L);
    }

    @Override
    protected void confirmEdit() {
        super.confirmEdit();
        // The base confirm runs first, then the value is stored.
        saveProgress(mCurrProgress);
    }

    protected void saveProgress(String progress) {
        engine.mSaveWhiteProgress = progress;
    }
}
