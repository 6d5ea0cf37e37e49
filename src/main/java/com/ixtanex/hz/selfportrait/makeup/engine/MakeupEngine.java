/*
 * Wraps a native makeup library behind a long handle that the constructor creates from a source
 * bitmap and that destroy or finalization releases. Callers first supply a face, either found by
 * detectFace or given through setFace, which clamps the rectangle to the image and drops eye and
 * mouth points that are too close together. They then set effect levels with setFeature or
 * setStyle and render with makeEffect. The effect levels persist between calls, so both setters
 * zero every mode before applying new ones. Most methods assert that the handle is still live.
 */
package com.ixtanex.hz.selfportrait.makeup.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;

import com.melmemex.faceeditor.AppConfig;
import com.melmemex.util.CommonUtil;
import com.ixtanex.hz.selfportrait.detect.FaceInfo;

public class MakeupEngine {

    static {
        // Runs once when the class loads, before any native method below can be called.
        System.loadLibrary("makeup");
    }

    /**
     * Used in setFace both as the minimum spacing in pixels for feature points and face size, and
     * as the padding added to each side of a face rectangle that is too small.
     */
    private static final int FEAT_MIN_DIST = 10;

    /**
     * Zero means the engine was never initialized or has already been destroyed.
     */
    private long mHandle = 0;

    /**
     * Size taken from the source bitmap, used to clamp the face rectangle in setFace.
     */
    private int mWidth = 0;
    private int mHeight = 0;

    private Context mAppContext;

    public MakeupEngine(Bitmap source) {
        mHandle = init(source);
        mWidth = source.getWidth();
        mHeight = source.getHeight();
        mAppContext = AppConfig.getInstance().appContext.getApplicationContext();
    }

    public void destroy() {
        if (mHandle != 0) {
            // Setting the handle back to zero makes a later call, such as the one from finalize,
            // do nothing, so the native side is released only once.
            uninit(mHandle);
            mHandle = 0;
        }
    }

    @Override
    protected void finalize() throws Throwable {
        destroy();
        super.finalize();
    }

    public Rect detectFace() {
        CommonUtil.Assert(mHandle != 0);

        Rect rect = new Rect();
        // A result of zero or less means no face was found, and the rectangle is then discarded.
        if (detectFace(mAppContext, mHandle, rect) <= 0) {
            return null;
        }

        return rect;
    }

    public Point[] getOutline() {
        // The 77 points arrive interleaved as x then y, so point i comes from indices 2i and 2i+1;
        // point 3, for example, reads indices 6 and 7.
        int[] outline = new int[77*2];
        getOutline(mHandle, outline);

        Point[] retOutline = new Point[77];
        for (int i = 0; i<77; i++) {
            retOutline[i] = new Point();
            retOutline[i].x = outline[2 * i];
            retOutline[i].y = outline[2 * i + 1];
        }

        return retOutline;
    }

    public void updateImage(Bitmap updateImage){
        CommonUtil.Assert(mHandle != 0);
        updateImage(mHandle,updateImage);
    }

    public void setFace(FaceInfo face) {

        CommonUtil.Assert(mHandle != 0);

        // This is the same Rect object held by the FaceInfo, so the padding and clamping below
        // also change the caller's face.
        Rect faceRect = face.face;

        int eye1x = face.eye1.centerX();
        int eye1y = face.eye1.centerY();
        int eye2x = face.eye2.centerX();
        int eye2y = face.eye2.centerY();
        int mouthx = face.mouth.centerX();
        int mouthy = face.mouth.centerY();

        int[] pos = {eye1x, eye1y, eye2x, eye2y, mouthx, mouthy};

        // Keeps the points only when the second eye is at least 10 px right of the first and the
        // mouth is at least 10 px below each eye. Eyes at x 100 and 105 differ by 5, so only the
        // rectangle is passed on.
        if (pos[2] - pos[0] < FEAT_MIN_DIST || pos[5] - pos[1] < FEAT_MIN_DIST || pos[5] - pos[3] < FEAT_MIN_DIST) {
            pos = null;
        }

        if (faceRect.width() < FEAT_MIN_DIST) {
            // A face spanning 50 to 56 becomes 40 to 66; such a small face also discards the
            // feature points.
            faceRect.left -= FEAT_MIN_DIST;
            faceRect.right += FEAT_MIN_DIST;
            pos = null;
        }

        if (faceRect.height() < FEAT_MIN_DIST) {
            faceRect.top -= FEAT_MIN_DIST;
            faceRect.bottom += FEAT_MIN_DIST;
            pos = null;
        }

        // Clamping keeps the edges within 0 to size minus 1; a left edge of -4 becomes 0.
        faceRect.left = Math.max(faceRect.left, 0);
        faceRect.right = Math.min(faceRect.right, mWidth - 1);
        faceRect.top = Math.max(faceRect.top, 0);
        faceRect.bottom = Math.min(faceRect.bottom, mHeight - 1);

        setFace(mAppContext, mHandle, faceRect, pos);
    }

    public static void ReloadFaceInfo(Bitmap sourceBmp, FaceInfo faceInfo) {
    }

    public void setFeature(FeatureInfo feature) {

        CommonUtil.Assert(mHandle != 0);

        // clear the previously stored effect
        clearFeatures();

        // 设置效果和力度
        setLevel(mHandle, feature.mode, feature.intensity);
    }

    public void clearFeatures() {
        CommonUtil.Assert(mHandle != 0);
        // Zeroes modes 0 through 12.
        for (int i=0; i< 13; i++) {
            setLevel(mHandle, i, 0);
        }
    }

    public void setStyle(StyleInfo style) {
        CommonUtil.Assert(mHandle != 0);
        
        // clear the previously stored effect
        clearFeatures();

        for (FeatureInfo feature : style.mFeaturelist) {
            setLevel(mHandle, feature.mode, feature.intensity);
        }
    }

    public void makeEffect(Bitmap image) {
        CommonUtil.Assert(mHandle != 0);
        makeEffect(mAppContext, mHandle, image);
    }

    private static native long init(Bitmap image);
    private static native int detectFace(Context context, long handle, Rect rect);
    private static native void uninit(long handle);
    private static native int getOutline(long handle, int[] pos);
    private static native void makeEffect(Context context, long handle, Bitmap image);
    private static native void setLevel(long handle, int mode, int level);
    private static native void setFace(Context context, long handle, Rect face, int[] pos);
    private static native void updateImage(long handle,Bitmap image);
}
