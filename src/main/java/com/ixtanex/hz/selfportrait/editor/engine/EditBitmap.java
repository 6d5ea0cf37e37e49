/*
 * Holds the photo being edited as a writable ARGB_8888 bitmap, either the given one when it
 * already fits or a copy. Tool results are copied into it with setPixels, and getFaces runs the
 * platform face detector on an RGB_565 copy. Eye and mouth boxes are then derived from each face's
 * eye midpoint and eye distance alone.
 */
package com.ixtanex.hz.selfportrait.editor.engine;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;
import android.media.FaceDetector;

import com.ixtanex.hz.selfportrait.detect.FaceInfo;

/**
 * The bitmap the editor works on: a mutable ARGB_8888 copy that the tools draw into, and the
 * faces found in it.
 */
public class EditBitmap {

    /**
     * Upper bound on the faces returned.
     */
    private static final int MAX_FACES = 4;

    private Bitmap mBitmap;

    public EditBitmap(Bitmap bmp) {
        // A bitmap that is already mutable ARGB_8888 is kept itself, so later writes change the
        // caller's bitmap too; any other is copied.
        if (bmp.isMutable() && bmp.getConfig() == Bitmap.Config.ARGB_8888) {
            mBitmap = bmp;
        } else {
            mBitmap = bmp.copy(Bitmap.Config.ARGB_8888, true);
        }
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    public int getWidth() {
        return mBitmap.getWidth();
    }

    public int getHeight() {
        return mBitmap.getHeight();
    }

    /** Copies the pixels of src into this bitmap, scaled when the sizes differ. */
    public void setPixels(Bitmap src) {
        if (src == mBitmap) {
            return;
        }
        // Same size: the pixels, alpha included, replace the old ones. Other sizes are drawn
        // stretched over the whole bitmap with the default paint, which blends translucent pixels
        // over the old ones.
        if (src.getWidth() == mBitmap.getWidth() && src.getHeight() == mBitmap.getHeight()) {
            int[] pixels = new int[src.getWidth() * src.getHeight()];
            src.getPixels(pixels, 0, src.getWidth(), 0, 0, src.getWidth(), src.getHeight());
            mBitmap.setPixels(pixels, 0, src.getWidth(), 0, 0, src.getWidth(), src.getHeight());
        } else {
            new android.graphics.Canvas(mBitmap).drawBitmap(src, null,
                    new Rect(0, 0, mBitmap.getWidth(), mBitmap.getHeight()), null);
        }
    }

    /**
     * Finds the faces with the platform's face detector (it needs an RGB_565 bitmap of even
     * width); the eyes and mouth are placed from the eye midpoint and the eye distance.
     */
    public FaceInfo[] getFaces() {
        // Clearing the lowest bit makes the width even: 501 becomes 500, and the last column is
        // left out of the detection.
        int width = mBitmap.getWidth() & ~1;
        int height = mBitmap.getHeight();
        if (width < 2 || height < 2) {
            return new FaceInfo[0];
        }
        Bitmap bmp565 = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        new android.graphics.Canvas(bmp565).drawBitmap(mBitmap, 0, 0, null);
        FaceDetector.Face[] faces = new FaceDetector.Face[MAX_FACES];
        int count;
        // A detector failure is treated as no faces found.
        try {
            count = new FaceDetector(width, height, MAX_FACES).findFaces(bmp565, faces);
        } catch (RuntimeException e) {
            count = 0;
        }
        bmp565.recycle();
        FaceInfo[] result = new FaceInfo[count];
        PointF mid = new PointF();
        for (int i = 0; i < count; i++) {
            faces[i].getMidPoint(mid);
            // With the midpoint at (100,120) and an eye distance of 40, the face box is
            // (60,80)-(140,200). The eyes are (70,115)-(90,125) and (110,115)-(130,125), and the
            // mouth is (80,154)-(120,166).
            int d = Math.max(2, (int) faces[i].eyesDistance());
            int cx = (int) mid.x, cy = (int) mid.y;
            FaceInfo info = new FaceInfo();
            info.face = new Rect(cx - d, cy - d, cx + d, cy + d * 2);
            info.eye1 = new Rect(cx - d / 2 - d / 4, cy - d / 8, cx - d / 2 + d / 4, cy + d / 8);
            info.eye2 = new Rect(cx + d / 2 - d / 4, cy - d / 8, cx + d / 2 + d / 4, cy + d / 8);
            info.mouth = new Rect(cx - d / 2, cy + d - d / 6, cx + d / 2, cy + d + d / 6);
            // Six numbers: the x and y of the first eye's center, then the second eye's, then the
            // mouth's, (80,120,120,120,100,160) in the example above.
            info.marks = new int[]{info.eye1.centerX(), info.eye1.centerY(), info.eye2.centerX(),
                    info.eye2.centerY(), info.mouth.centerX(), info.mouth.centerY()};
            result[i] = info;
        }
        return result;
    }

    public void recycle() {
        if (mBitmap != null && !mBitmap.isRecycled()) {
            mBitmap.recycle();
        }
    }
}
