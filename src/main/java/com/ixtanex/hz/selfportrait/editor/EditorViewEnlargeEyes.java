/*
 * Uses the whitening tool's slider with effect 5, and also shows the two eye points on the display
 * (the mouth point stays off), listening for them to be dragged. When a point is dropped, the
 * effect is rebuilt on the reset photo with the new face. The confirmed slider value goes to
 * engine.mSaveBigEyeProgress.
 */
package com.ixtanex.hz.selfportrait.editor;

import android.content.Context;

import com.melmemex.faceeditor.R;
import com.ixtanex.hz.selfportrait.detect.FaceInfo;
import com.ixtanex.hz.selfportrait.editor.engine.EditEngine;

/**
 * Face tool (mode 8): the makeup engine's effect 5, its strength set with the slider and
 * drawn into the photo when the slider is let go; the eye points can be moved.
 */
public class EditorViewEnlargeEyes extends EditorViewFaceWhiten implements FacePointDisplayView.OnFacePointChangeListenter {

    public EditorViewEnlargeEyes(Context context, EditEngine engine, boolean editable) {
        super(context, engine, editable, 8, R.string.edt_lbl_enlargeeyes, 5);
    }

    @Override
    protected void setFaceBeauty() {
        super.setFaceBeauty();
        mDispView.enableFacePoint(true, false);
        mDispView.setOnFacePointChangeListener(this);
        mDispView.invalidate();
    }

    @Override
    protected void saveProgress(String progress) {
        engine.mSaveBigEyeProgress = progress;
    }

    /** Moved eye points: the effect starts again from the photo with the new face. */
    @Override
    public void onFacePointChange(FaceInfo faceInfo) {
        // Resetting first makes the effect start from the unedited photo instead of stacking on
        // the last result. mCurrentBitmap has to be read again afterwards because a later slider
        // release draws into it.
        engine.reset();
        mCurrentBitmap = engine.getEditBitmap().getBitmap();
        engine.getMaekupEngine().setFace(faceInfo);
        engine.getMaekupEngine().setFeature(mFeatureInfo);
        engine.getMaekupEngine().makeEffect(mCurrentBitmap);
        mDispView.invalidate();
    }
}
