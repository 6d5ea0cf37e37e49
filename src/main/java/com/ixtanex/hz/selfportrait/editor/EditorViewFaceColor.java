/*
 * The whitening tool with mode 15 and effect 6. Its saveProgress is empty, so confirming stores no
 * slider value in the engine.
 */
package com.ixtanex.hz.selfportrait.editor;

import android.content.Context;

import com.melmemex.faceeditor.R;
import com.ixtanex.hz.selfportrait.editor.engine.EditEngine;

/**
 * Face tool (mode 15): the makeup engine's effect 6, its strength set with the slider and
 * drawn into the photo when the slider is let go.
 */
public class EditorViewFaceColor extends EditorViewFaceWhiten {

    public EditorViewFaceColor(Context context, EditEngine engine, boolean editable) {
        super(context, engine, editable, 15, R.string.edt_lbl_facecolor, 6);
    }

    /**
     * Left empty so this tool's value is never written to engine.mSaveWhiteProgress.
     */
    @Override
    protected void saveProgress(String progress) {
    }
}
