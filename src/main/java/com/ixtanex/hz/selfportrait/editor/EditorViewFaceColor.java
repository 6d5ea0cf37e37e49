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
 * Face tool (mode 15): the makeup engine's effect 6, its strength set with the slider and
 * drawn into the photo when the slider is let go.
 */
public class EditorViewFaceColor extends EditorViewBase implements SeekBar.OnSeekBarChangeListener {

    private SeekBar mSeekBar = null;
    private Bitmap mCurrentBitmap = null;
    private FeatureInfo mFeatureInfo = null;
    private String mCurrProgress = "50";

    public EditorViewFaceColor(Context context, AttributeSet attrs) {
        super(context, attrs);
        initControls();
    }

    public EditorViewFaceColor(Context context, EditEngine engine, boolean editable) {
        super(context, engine, editable, 15);
        initControls();
    }

    private void initControls() {
        setTitle(R.string.edt_lbl_facecolor);
        inflate(getContext(), R.layout.editor_panel_trim_bottom, bottomPanel);
        mFeatureInfo = new FeatureInfo(6);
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

    }
}
