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
 * drawn into the photo when the slider is let go.
 */
public class EditorViewFaceWhiten extends EditorViewBase implements SeekBar.OnSeekBarChangeListener {

    private SeekBar mSeekBar = null;
    private Bitmap mCurrentBitmap = null;
    private FeatureInfo mFeatureInfo = null;
    private String mCurrProgress = "50";

    public EditorViewFaceWhiten(Context context, AttributeSet attrs) {
        super(context, attrs);
        initControls();
    }

    public EditorViewFaceWhiten(Context context, EditEngine engine, boolean editable) {
        super(context, engine, editable, 6);
        initControls();
    }

    private void initControls() {
        setTitle(R.string.edt_lbl_whiten);
        inflate(getContext(), R.layout.editor_panel_trim_bottom, bottomPanel);
        mFeatureInfo = new FeatureInfo(2);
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

    private void setFaceBeauty() {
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
        engine.mSaveWhiteProgress = mCurrProgress;
    }
}
