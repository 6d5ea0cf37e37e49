/*
 * Adds nothing to the camera's class; with only the Context constructor it can be built from code
 * but not inflated from layout XML.
 */
package com.ixtanex.hz.selfportrait.editor.rotate;

import android.content.Context;

/**
 * Shows a photo turned by quarter turns and mirrored, as the rotate tool will save it: the camera's
 * RotateImageView.
 */
public class RotateImageView extends com.evvemex.facecam.camera.RotateImageView {

    public RotateImageView(Context context) {
        super(context);
    }
}
