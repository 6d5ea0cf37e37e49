/*
 * Shows a still bitmap and lets the user paint particle effects on it by touch, on a
 * GLSurfaceView. Touch events arrive on the UI thread and are queued as runnables for the GL
 * thread. A press sets up the current particle template and switches to continuous rendering,
 * moves feed positions, and release or cancel finishes the path and returns to on-demand
 * rendering. Each frame draws a cached frame-buffer texture that holds the image plus finished
 * paths, rebuilt only when requestDrawCatch is set, then draws live particles while touching. GL
 * objects are created lazily in onDrawFrame and released in onPause.
 */
package com.ixtanex.hz.selfportrait.editor.particle;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.cydelor.particlelib.BZParticleUtil;
import com.cydelor.particlelib.bean.ParticleImageEditInfo;
import com.cydelor.particlelib.glutils.BZOpenGlUtils;
import com.cydelor.particlelib.glutils.BaseProgram;
import com.cydelor.particlelib.glutils.FrameBufferUtil;

import java.util.ArrayList;
import java.util.List;

public class ParticleOption implements IBaseOption {
    public interface ParticleCallback {
        void onPathListChange();
    }

    /**
     * Each action code is a distinct bit (1, 2, 4, 8); the codes are only matched in a switch,
     * never combined.
     */
    private static final int ACTION_PAUSE = 1;
    private static final int ACTION_TOUCH_DOWN = ACTION_PAUSE << 1;
    private static final int ACTION_TOUCH_UP_OR_CANCEL = ACTION_TOUCH_DOWN << 1;
    private static final int ACTION_TOUCH_MOVE = ACTION_TOUCH_UP_OR_CANCEL << 1;
    private GLSurfaceView mGlSurfaceView;
    private ParticleCallback mCallback;
    private ParticleImageEditInfo mCurrentParticleVideoEditInfo;

    private Bitmap bitmap;
    private int width;
    private int height;
    /**
     * A value of -1 means no texture is loaded; onDrawFrame loads one when the value is <= 0, and
     * onPause deletes it and resets it here.
     */
    private int texture = -1;
    private long drawCount = 0L;
    private BaseProgram drawScreenProgram;
    private BaseProgram drawCatchProgram;
    private FrameBufferUtil frameBufferUtil;
    private OnResultListener mOnSaveBoolResultListener = null;
    private boolean isTouch;
    private long frameStartTimeMs;
    private boolean mPause = false;
    /**
     * Starts true so the first frame fills the cache; resize, pause, undo and touch release set it
     * again to bake the current paths into the cache.
     */
    private boolean requestDrawCatch = true;

    /**
     * Holds each template name at most once; it is filled on the GL thread when a press starts and
     * emptied when a new bitmap is set.
     */
    private List<String> mListUsedTemplateName = new ArrayList<>();

    public ParticleOption(GLSurfaceView glSurfaceView) {
        mGlSurfaceView = glSurfaceView;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        mListUsedTemplateName.clear();
    }

    public void setParticleVideoEditInfo(ParticleImageEditInfo particleVideoEditInfo) {
        this.mCurrentParticleVideoEditInfo = particleVideoEditInfo;
    }

    /**
     * Returns the live list rather than a copy, so callers see names added later.
     */
    public List<String> getUsedTemplateNameList() {
        return mListUsedTemplateName;
    }

    public void setCallback(ParticleCallback callback) {
        mCallback = callback;
    }

    @Override
    public void onSurfaceCreated() {
        if (mCurrentParticleVideoEditInfo != null) {
            BZParticleUtil.particlesOnSurfaceCreated(mCurrentParticleVideoEditInfo
                    .getParticleBean());
        }
    }

    /**
     * The frame buffer's size is tied to the old dimensions, so it is dropped here and rebuilt
     * lazily at the new size, and the cache is marked for redraw.
     */
    @Override
    public void onSurfaceChanged(int width, int height) {
        this.width = width;
        this.height = height;
        if (frameBufferUtil != null) {
            frameBufferUtil.release();
            frameBufferUtil = null;
        }
        requestDrawCatch = true;
        BZParticleUtil.particlesOnSurfaceChanged(0, 0, width, height);
    }

    @Override
    public void onDrawFrame() {
        if (bitmap == null) {
            return;
        }

        // 1000 / 33 = 30 ms per frame, which caps drawing at about 33 frames per second.
        limitFrameRate(33);
        // After onPause released the GL state, particle state is rebuilt from the cached paths and
        // the viewport is reapplied before anything draws.
        if (mPause) {
            BZParticleUtil.particlesOnSurfaceCreated4CachePath();
            BZParticleUtil.particlesOnSurfaceChanged(0, 0, width, height);
            mPause = false;
        }

        if (drawScreenProgram == null) {
            drawScreenProgram = new BaseProgram(true);
        }

        if (drawCatchProgram == null) {
            drawCatchProgram = new BaseProgram(false);
        }

        if (frameBufferUtil == null) {
            frameBufferUtil = new FrameBufferUtil(width, height);
        }

        if (texture <= 0) {
            texture = BZOpenGlUtils.loadTexture(bitmap);
        }

        // Render the image together with the finished particle paths into the cache frame buffer
        if (requestDrawCatch) {
            // The cache pass draws the image first, then the finished paths from particlesSeek on
            // top of it, all into the offscreen buffer.
            frameBufferUtil.bindFrameBuffer();
            GLES20.glClearColor(1.0f, 1.0f, 1.0f, 1.0f);
            GLES20.glViewport(0, 0, width, height);
            drawCatchProgram.draw(texture);
            BZParticleUtil.particlesSeek(0, isTouch);
            frameBufferUtil.unbindFrameBuffer();
            requestDrawCatch = false;
        }

        GLES20.glClearColor(1.0f, 1.0f, 1.0f, 1.0f);
        GLES20.glViewport(0, 0, width, height);
        // The screen pass copies the cache texture to the surface on every frame, so finished
        // paths cost only one textured draw.
        drawScreenProgram.draw(frameBufferUtil.getFrameBufferTextureID());

        // Live particles are drawn over the cache only while a finger is down; on release they are
        // baked into the cache instead.
        if (isTouch) {
            BZParticleUtil.particlesOnDrawFrame(0);
        }
        // A pending save is served here, after drawing: the surface pixels are read back and
        // scaled from width × height to the bitmap's size. If allocation runs out of memory,
        // showBmp stays null and the listener receives null.
        if (mOnSaveBoolResultListener != null) {
            Bitmap surfaceBmp = BZParticleUtil.bzReadPixels(0, 0, width, height);
            Bitmap showBmp = null;
            try {
                showBmp = Bitmap.createBitmap(getBmpWidth(), getBmpHeight(), Bitmap
                        .Config
                        .ARGB_8888);
            } catch (OutOfMemoryError e) {
            }
            if (showBmp != null && !surfaceBmp.isRecycled()) {
                Canvas canvas = new Canvas(showBmp);
                canvas.drawBitmap(surfaceBmp, new Rect(0, 0, width, height), new RectF(0, 0,
                        getBmpWidth(), getBmpHeight()), null);
            }
            surfaceBmp.recycle();
            if (mOnSaveBoolResultListener != null) {
                mOnSaveBoolResultListener.onResultAttached(showBmp);
            }
            // Clearing the listener makes each save deliver exactly one result.
            mOnSaveBoolResultListener = null;
        }
    }

    /**
     * Runs on the GL thread so it cannot interleave with a frame; the cache is rebuilt without the
     * removed path.
     */
    public void undo() {
        mGlSurfaceView.queueEvent(new Runnable() {
            @Override
            public void run() {
                BZParticleUtil.particlesReleaseCurrent();
                requestDrawCatch = true;
                mGlSurfaceView.requestRender();
            }
        });
    }

    @Override
    public void onPause() {
        if (mGlSurfaceView != null) {
            // Releases run on the GL thread, which owns the GL context; mPause makes the next
            // frame restore the particle paths, and the programs, buffer and texture are rebuilt
            // lazily.
            mGlSurfaceView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    BZParticleUtil.particlesOnPause();
                    if (drawCatchProgram != null) {
                        drawCatchProgram.release();
                        drawCatchProgram = null;
                    }
                    if (drawScreenProgram != null) {
                        drawScreenProgram.release();
                        drawScreenProgram = null;
                    }
                    if (frameBufferUtil != null) {
                        frameBufferUtil.release();
                        frameBufferUtil = null;
                    }
                    if (texture > 0) {
                        GLES20.glDeleteTextures(1, new int[]{texture}, 0);
                        texture = -1;
                    }
                    requestDrawCatch = true;
                    mPause = true;
                }
            });
            mGlSurfaceView.onPause();
        }
    }

    public void onResume() {
        if (mGlSurfaceView != null) {
            mGlSurfaceView.onResume();
            // A render is requested because in when-dirty mode nothing would otherwise draw after
            // resuming.
            mGlSurfaceView.requestRender();
        }
    }

    /**
     * The result arrives asynchronously on the GL thread during the next frame; a second call
     * before then replaces the first listener.
     */
    public void save(OnResultListener listener) {
        mOnSaveBoolResultListener = listener;
        if (mGlSurfaceView != null) {
            mGlSurfaceView.requestRender();
        }
    }

    /**
     * 垂直翻转图片, 并回收原图
     *
     * @param bitmap
     * @return 翻转后的图片
     */
    private Bitmap convert(Bitmap bitmap) throws Exception {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();

        Bitmap newb = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);// 创建一个新的和SRC长度宽度一样的位图
        Canvas canvas = new Canvas(newb);

        Matrix m = new Matrix();
        // A vertical scale of -1 mirrors the image about the x-axis, and createBitmap applies it
        // at the same w × h size.
        m.postScale(1, -1);
        Bitmap vB = Bitmap.createBitmap(bitmap, 0, 0, w, h, m, true);

        canvas.drawBitmap(vB, new Rect(0, 0, vB.getWidth(), vB.getHeight()), new Rect(0, 0, w,
                h), null);
        vB.recycle();
        // Both the intermediate bitmap and the input are recycled, so the caller must use only the
        // returned bitmap.
        bitmap.recycle();

        return newb;
    }

    @Override
    public void onDestroy() {
        BZParticleUtil.releaseParticleFragment();
    }

    /**
     * Every event, press and release included, also queues a move with its coordinates. On press
     * the setup runs before the first point; on release the final point is queued after the finish
     * step.
     */
    public void onDispatchTouch(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                queueEvent(ACTION_TOUCH_DOWN);
                // Set on the UI thread right away, but cleared on the GL thread in the release
                // handler.
                isTouch = true;
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                queueEvent(ACTION_TOUCH_UP_OR_CANCEL);
                break;
            case MotionEvent.ACTION_MOVE:
            default:
                break;
        }
        queueEvent(ACTION_TOUCH_MOVE, event.getX(), event.getY());
    }

    /**
     * A move needs coordinates, so this overload ignores it.
     */
    private void queueEvent(int action) {
        if (action != ACTION_TOUCH_MOVE)
            queueEvent(action, 0, 0);
    }

    private void queueEvent(final int action, final float x, final float y) {
        if (mGlSurfaceView != null) {
            mGlSurfaceView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    switch (action) {
                        // Continuous rendering animates frames while the finger moves; the
                        // particle system is recreated from the current template each time a press
                        // starts.
                        case ACTION_TOUCH_DOWN:
                            if (mGlSurfaceView != null) {
                                mGlSurfaceView.setRenderMode(GLSurfaceView
                                        .RENDERMODE_CONTINUOUSLY);
                            }
                            if (mCurrentParticleVideoEditInfo != null) {
                                BZParticleUtil.particlesOnSurfaceCreated(
                                        mCurrentParticleVideoEditInfo.getParticleBean());
                                if (!mListUsedTemplateName.contains(mCurrentParticleVideoEditInfo
                                        .getName())) {
                                    mListUsedTemplateName.add(mCurrentParticleVideoEditInfo
                                            .getName());
                                }
                            }
                            BZParticleUtil.particlesOnSurfaceChanged(0, 0, width, height);
                            break;
                        case ACTION_TOUCH_MOVE:
                            BZParticleUtil.particlesTouchEvent(x, y);
                            break;
                        // Clearing isTouch stops the live pass, requestDrawCatch bakes the
                        // finished path into the cache, and one last render runs before returning
                        // to when-dirty mode.
                        case ACTION_TOUCH_UP_OR_CANCEL:
                            isTouch = false;
                            requestDrawCatch = true;
                            BZParticleUtil.particlesOnDrawFrame(-1);
                            if (mGlSurfaceView != null) {
                                mGlSurfaceView.requestRender();
                                mGlSurfaceView.setRenderMode(GLSurfaceView
                                        .RENDERMODE_WHEN_DIRTY);
                            }
                            if (mCallback != null) {
                                mCallback.onPathListChange();
                            }
                            break;
                        default:
                            break;
                    }
                }
            });
        }
    }

    /**
     * Sleeps for whatever remains of the frame period since the last frame started: with 33, the
     * period is 30 ms, so if 12 ms have passed it sleeps 18. On the first call frameStartTimeMs is
     * 0, so no sleep happens.
     */
    protected void limitFrameRate(int framesPerSecond) {
        long expectedFrameTime = 1000 / framesPerSecond;
        long timePassed = SystemClock.elapsedRealtime() - frameStartTimeMs;
        long timeToWait = expectedFrameTime - timePassed;
        if (timeToWait > 0) {
            SystemClock.sleep(timeToWait);
        }
        frameStartTimeMs = SystemClock.elapsedRealtime();
    }

    /**
     * Returns -1 when there is no bitmap or it has been recycled; getBmpWidth does the same.
     */
    public int getBmpHeight() {
        if (bitmap != null && !bitmap.isRecycled()) {
            return bitmap.getHeight();
        }
        return -1;
    }

    public int getBmpWidth() {
        if (bitmap != null && !bitmap.isRecycled()) {
            return bitmap.getWidth();
        }
        return -1;
    }

}
