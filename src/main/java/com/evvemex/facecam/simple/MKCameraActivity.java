/*
 * Reuses the camera screen with a makeup-specific mode view. On capture it routes to the "simple"
 * screen with the picture's uri and path, the mirror setting and, if the camera was opened with
 * one, the template name.
 */
package com.evvemex.facecam.simple;

import android.net.Uri;
import android.os.Bundle;

import com.evvemex.facecam.camera.CameraActivity;
import com.evvemex.facecam.route.Router;

/**
 * The makeup camera: the camera screen in makeup mode (no filters, MKCameraViewMode), whose
 * picture goes to the makeup screen (MakeupActivity) with the template it was opened with.
 */
public class MKCameraActivity extends CameraActivity {

    /** The makeup template (resource folder) the shop or home screen opened the camera with. */
    public String mMakeupTemplateName = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate, so the field is already set for any code that runs there.
        if (getIntent().hasExtra("simple_resfolder_name")) {
            mMakeupTemplateName = getIntent().getStringExtra("simple_resfolder_name");
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void ensureModeView() {
        // Built only once; later calls keep the same mode view.
        if (this.mModeView == null) {
            this.mModeView = new MKCameraViewMode(this, this.mFilterView);
        }
    }

    @Override
    protected void gotoPreEditor(Uri uri, String path) {
        Router.Builder builder = Router.getInstance().build("simple").setData(uri)
                .putExtra("path", path)
                .putExtra(MakeupActivity.KEY_FROM_ACTIVITY, MakeupActivity.FROM_CAMERA_ACTIVITY)
                .putExtra(MakeupActivity.INTENT_EXTRA_MIRROR, this.mFilterView.isSaveMirror());
        // Without a template the extra is left out altogether, so the makeup screen receives no
        // value rather than a null one.
        if (mMakeupTemplateName != null) {
            builder.putExtra("simple_resfolder_name", mMakeupTemplateName);
        }
        builder.exec(this);
    }
}
