/*
 * Holds the photo being edited, an immutable copy of it taken whenever a new image is set, the
 * stamp and text list, and a face engine made on first use. Loading decodes the photo at a
 * power-of-two sample size that keeps the longest side near 2048. setImage then swaps it in, takes
 * the copy, clears the stamps and refits the display matrix. Tools write through apply and undo
 * through reset. draw maps the photo into the view and lays the stamps over it, and saving maps
 * the stamps back through the inverse matrix onto a copy at full size.
 */
package com.ixtanex.hz.selfportrait.editor.engine;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.MotionEvent;

import com.cam001.util.BitmapUtil;
import com.ixtanex.hz.selfportrait.makeup.engine.MakeupEngine;
import com.ixtanex.hz.selfportrait.util.CameraUtil;
import com.ixtanex.hz.selfportrait.util.StorageUtil;
import com.ixtanex.hz.selfportrait.util.Util;
import com.melmemex.util.ExifUtil;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The editor's engine: holds the photo being edited (the edit bitmap the tools draw into), the
 * state it had when the current tool started (to reset to and to compare with), the stamps and
 * texts laid over it, and the makeup engine for the face tools. It draws all of it into the
 * display view and renders it for saving.
 */
public class EditEngine {

    /** The longest side a loaded photo keeps. */
    private static final int MAX_SIDE = 2048;

    private final Context mContext;
    private EditBitmap mEditBitmap = null;
    /**
     * The state the current tool started from: an immutable copy taken in setImage that reset
     * restores and showOriginal displays.
     */
    private Bitmap mBackup = null;
    private MakeupEngine mMakeupEngine = null;
    private final CtrlTransListWidget mStamps;
    /**
     * True once apply has written into the edit bitmap; only setImage and reset clear it.
     */
    private boolean mModified = false;
    private boolean mShowOriginal = false;
    /**
     * Mode 0 makes showOriginal show the first state in EditorHistory instead of the backup.
     */
    private int mEditMode = 0;
    private int mDispWidth = 0, mDispHeight = 0;
    private final Matrix mImageMatrix = new Matrix();
    private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

    /**
     * Set only after a successful saveToUri.
     */
    public String savePath = null;

    // what was applied, for the save event
    public String mSaveFilterName = "null";
    public String mSaveOneKeyBeautify = "null";
    public String mSaveStickerName = "null";
    public String mSaveSmoothProgress = "null";
    public String mSaveWhiteProgress = "null";
    public String mSaveTrimProgress = "null";
    public String mSaveBigEyeProgress = "null";
    public String mSaveEyeCircleProgress = "null";
    public String mSaveEyeLightEyesProgress = "null";
    public String mSaveCleanTeethProgress = "null";
    public String mSaveFrameName = "null";

    public EditEngine(Context context) {
        // Keeps the application context, so the engine never holds on to an Activity.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mStamps = new CtrlTransListWidget(mContext);
    }

    public boolean loadImage(String path) {
        if (path == null) {
            return false;
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // First pass reads only the size, to choose the sample size before decoding any pixels.
        opts.inJustDecodeBounds = true;
        decodeFile(path, opts);
        if (opts.outWidth <= 0 || opts.outHeight <= 0) {
            return false;
        }
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = sampleSize(opts.outWidth, opts.outHeight);
        opts.inMutable = true;
        Bitmap bmp = decodeFile(path, opts);
        if (bmp == null) {
            return false;
        }
        // Turns the decoded bitmap upright by the file's EXIF orientation before it is used.
        return setImage(BitmapUtil.rotate(bmp, ExifUtil.getOrientation(path)));
    }

    private static Bitmap decodeFile(String path, BitmapFactory.Options opts) {
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            return BitmapFactory.decodeStream(in, null, opts);
        } catch (IOException e) {
            return null;
        } finally {
            Util.closeSilently(in);
        }
    }

    public boolean loadImage(Uri uri) {
        if (uri == null) {
            return false;
        }
        ContentResolver resolver = mContext.getContentResolver();
        InputStream in = null;
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            in = resolver.openInputStream(uri);
            BitmapFactory.decodeStream(in, null, opts);
            // The bounds pass consumes the stream, so it is closed and the URI opened again for
            // the real decode; finally closes the second stream.
            Util.closeSilently(in);
            if (opts.outWidth <= 0 || opts.outHeight <= 0) {
                return false;
            }
            opts.inJustDecodeBounds = false;
            opts.inSampleSize = sampleSize(opts.outWidth, opts.outHeight);
            opts.inMutable = true;
            in = resolver.openInputStream(uri);
            Bitmap bmp = BitmapFactory.decodeStream(in, null, opts);
            return bmp != null && setImage(bmp);
        } catch (IOException | SecurityException e) {
            return false;
        } finally {
            Util.closeSilently(in);
        }
    }

    /** Makes bmp the photo being edited: the result of a tool, or a state of the history. */
    public boolean loadImage(Bitmap bmp) {
        if (bmp == null || bmp.isRecycled()) {
            return false;
        }
        return setImage(bmp);
    }

    private synchronized boolean setImage(Bitmap bmp) {
        EditBitmap old = mEditBitmap;
        mEditBitmap = new EditBitmap(bmp);
        // The old bitmap is recycled only when the new EditBitmap did not keep the same bitmap,
        // which happens when loadImage is given the current one.
        if (old != null && old.getBitmap() != mEditBitmap.getBitmap()) {
            old.recycle();
        }
        if (mBackup != null) {
            mBackup.recycle();
        }
        // A fresh copy each time, so reset and showOriginal go back to this image and not to the
        // first one loaded.
        mBackup = mEditBitmap.getBitmap().copy(Bitmap.Config.ARGB_8888, false);
        // Stamps belong to the image they were placed on, so a new image starts with none and
        // counts as unmodified.
        mStamps.clear();
        mModified = false;
        if (mMakeupEngine != null) {
            mMakeupEngine.updateImage(mEditBitmap.getBitmap());
        }
        updateImageMatrix();
        return true;
    }

    /**
     * Doubles until the longest side fits: 5000x3000 gives 5000 > 2048, then 2500 > 2048, then
     * 1250, so the sample is 4 and the decode is about 1250x750.
     */
    private static int sampleSize(int width, int height) {
        int sample = 1;
        while (Math.max(width, height) / sample > MAX_SIDE) {
            sample *= 2;
        }
        return sample;
    }

    public EditBitmap getEditBitmap() {
        return mEditBitmap;
    }

    /**
     * The face engine over the edit bitmap, made on first use; null when there is no photo or the
     * native engine is not there.
     */
    public synchronized MakeupEngine getMaekupEngine() {
        // Made only once a photo is loaded; when the native library fails to link, the error is
        // caught, null is returned, and the next call tries again.
        if (mMakeupEngine == null && mEditBitmap != null) {
            try {
                mMakeupEngine = new MakeupEngine(mEditBitmap.getBitmap());
            } catch (UnsatisfiedLinkError e) {
                mMakeupEngine = null;
            }
        }
        return mMakeupEngine;
    }

    /** Drops the face engine, whose faces no longer fit a photo of another shape. */
    public synchronized void resetMakeupEngine() {
        if (mMakeupEngine != null) {
            mMakeupEngine.destroy();
            mMakeupEngine = null;
        }
    }

    public void setEditMode(int mode) {
        mEditMode = mode;
    }

    /** Copies the result of an effect into the edit bitmap. */
    public void apply(Bitmap bmp) {
        if (mEditBitmap == null || bmp == null || bmp.isRecycled()) {
            return;
        }
        // Pixels are copied in rather than the bitmap being swapped, so the backup and the face
        // engine's bitmap stay as they were.
        mEditBitmap.setPixels(bmp);
        mModified = true;
    }

    /** Undoes what the current tool did: back to the state it started from. */
    public void reset() {
        if (mEditBitmap != null && mBackup != null) {
            // Also removes every stamp and text placed since the tool started.
            mEditBitmap.setPixels(mBackup);
        }
        mStamps.clear();
        mModified = false;
    }

    public boolean isModified() {
        // Stamps alone count as a change, even when no pixels were written.
        return mModified || mStamps.getCount() > 0;
    }

    /** While on, the display shows the photo before the current tool (the loaded photo on the main screen). */
    public void showOriginal(boolean original) {
        mShowOriginal = original;
    }

    public void setDispViewSize(int width, int height) {
        mDispWidth = width;
        mDispHeight = height;
        updateImageMatrix();
    }

    /** Fits the photo into the middle of the display view. */
    public Matrix getImageMatrix() {
        return mImageMatrix;
    }

    /**
     * Fits the photo centered without cropping: 1000x500 in a 500x500 view scales by 0.5 to the
     * rect (0,125)-(500,375). That rect goes to the stamps as the photo's display area.
     */
    private void updateImageMatrix() {
        mImageMatrix.reset();
        // With no photo or no view size the matrix stays identity, and the stamps get no new rect.
        if (mEditBitmap == null || mDispWidth <= 0 || mDispHeight <= 0) {
            return;
        }
        RectF src = new RectF(0, 0, mEditBitmap.getWidth(), mEditBitmap.getHeight());
        RectF dst = new RectF(0, 0, mDispWidth, mDispHeight);
        mImageMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
        mImageMatrix.mapRect(src);
        mStamps.setImageDispRect(src);
    }

    public void draw(Canvas canvas) {
        if (mEditBitmap == null || mEditBitmap.getBitmap().isRecycled()) {
            return;
        }
        Bitmap bmp = mEditBitmap.getBitmap();
        if (mShowOriginal) {
            Bitmap first = EditorHistory.getInstance().first();
            // In mode 0 the first state in EditorHistory is shown, in other modes the backup, and
            // either one only while it is not recycled.
            Bitmap original = mEditMode == 0 && first != null ? first : mBackup;
            if (original != null && !original.isRecycled()) {
                bmp = original;
            }
        }
        canvas.save();
        canvas.concat(mImageMatrix);
        canvas.drawBitmap(bmp, null, new RectF(0, 0, mEditBitmap.getWidth(), mEditBitmap.getHeight()), mPaint);
        canvas.restore();
        // Stamps are hidden while the original is shown, as they belong to the edited state.
        if (!mShowOriginal) {
            mStamps.draw(canvas);
        }
    }

    /** Touches on the display go to the stamps first; true when one of them took it. */
    public boolean dispatchTouchEvent(MotionEvent event) {
        return mStamps.dispatchTouchEvent(event);
    }

    public boolean addStamp(Bitmap stamp) {
        return mStamps.addWidget(stamp);
    }

    public boolean addStamp(String text) {
        return mStamps.addWidget(text);
    }

    public void showStampCtrl(boolean show) {
        mStamps.showCtrl(show);
    }

    public void setStampColor(int color) {
        mStamps.setColor(color);
    }

    public void setStampTypeface(Typeface tf) {
        mStamps.setTypeface(tf);
    }

    public void clearStamp() {
        mStamps.clear();
    }

    public int getStampCount() {
        return mStamps.getCount();
    }

    public void setmDelectAllDataListeren(CtrlTransListWidget.DelectAllDataListerner listener) {
        mStamps.setDelectAllDataListerner(listener);
    }

    public void setWidgetClickListener(CtrlTransListWidget.WidgetClickListener listener) {
        mStamps.setWidgetClickListener(listener);
    }

    /** The edited photo with its stamps and texts drawn in, at the photo's own size. */
    public Bitmap saveToBitmap() {
        if (mEditBitmap == null) {
            return null;
        }
        // A mutable copy, so the stamps drawn for saving never reach the edit bitmap.
        Bitmap out = mEditBitmap.getBitmap().copy(Bitmap.Config.ARGB_8888, true);
        if (mStamps.getCount() > 0) {
            Matrix inverse = new Matrix();
            // The stamps live in view coordinates, and the inverse matrix maps them onto the photo
            // at its own size; they are drawn without their handles, and left out if the matrix
            // cannot be inverted.
            if (mImageMatrix.invert(inverse)) {
                Canvas canvas = new Canvas(out);
                canvas.concat(inverse);
                mStamps.drawContent(canvas);
            }
        }
        return out;
    }

    /** Writes the edited photo as a JPEG into the camera folder and lists it in the media store. */
    public Uri saveToUri() {
        Bitmap bmp = saveToBitmap();
        if (bmp == null) {
            return null;
        }
        long time = System.currentTimeMillis();
        String path = CameraUtil.createJpegPath(time);
        StorageUtil.ensureOSXCompatible();
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(path);
            // JPEG at quality 95; the saved copy is recycled in finally whether or not writing
            // worked.
            bmp.compress(Bitmap.CompressFormat.JPEG, 95, out);
        } catch (IOException e) {
            return null;
        } finally {
            Util.closeSilently(out);
            bmp.recycle();
        }
        savePath = path;
        // The media store entry uses the capture time and the file's length on disk.
        return StorageUtil.insertImageToMediaStore(path, time, 0, new java.io.File(path).length(), null,
                mContext.getContentResolver());
    }

    public synchronized void destroy() {
        // Releases the face engine, stamps, edit bitmap and backup, so the engine holds no bitmaps
        // afterwards and needs a new image before use.
        resetMakeupEngine();
        mStamps.clear();
        if (mEditBitmap != null) {
            mEditBitmap.recycle();
            mEditBitmap = null;
        }
        if (mBackup != null) {
            mBackup.recycle();
            mBackup = null;
        }
    }
}
