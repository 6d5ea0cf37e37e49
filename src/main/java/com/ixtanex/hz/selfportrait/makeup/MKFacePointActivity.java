/*
 * Takes the photo from the static CommonUtil.mCropBmp and clears the field, so the photo is read
 * only once; a null there makes the parent close cancelled.
 */
package com.ixtanex.hz.selfportrait.makeup;

import android.graphics.Bitmap;

import com.melmemex.util.CommonUtil;

/**
 * The makeup screen's face marking: the photo comes in CommonUtil.mCropBmp and the face goes back
 * as "mk_face_info".
 */
public class MKFacePointActivity extends FacePointActivity {

    @Override
    protected Bitmap loadBitmap() {
        Bitmap bitmap = CommonUtil.mCropBmp;
        CommonUtil.mCropBmp = null;
        return bitmap;
    }

    @Override
    protected String getResultKey() {
        return "mk_face_info";
    }
}
