/*
 * Shows a JPEG photo or a camera preview frame through a FilterEngine on a GL surface, and saves
 * the filtered result. Public setters run on the caller's thread and mostly store values in
 * fields. onDrawFrame pushes those values into the engine on the GL thread, and image and engine
 * changes are handed over with queueEvent. The engine exists only from onSurfaceCreated until
 * onPause queues its release, so settings made without an engine are kept in fields and applied
 * when a new engine is built. Each save method blocks its caller on a shared monitor until the GL
 * thread has written the output.
 */
package com.melmemex.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.cam001.util.BeautyUtil;
import com.cam001.util.BitmapUtil;
import com.melmemex.gles.Texture;
import com.melmemex.util.CommonUtil;
import com.melmemex.util.ExifUtil;
import com.melmemex.util.LogUtil;
import com.melmemex.util.ScreenSizeUtil;
import com.melmemex.util.TaskManager;
import com.cydelor.watermark.Watermark;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Acts as its own renderer, so onSurfaceCreated, onSurfaceChanged and onDrawFrame run on the GL
 * thread while the other public methods run on whichever thread calls them.
 */
public class FilterSurface extends GLSurfaceView implements GLSurfaceView.Renderer {

    /**
     * Created in onSurfaceCreated and set to null by the runnable onPause queues. Most engine
     * calls are queued to the GL thread. setFaceRect, getFaceRect, setParticles, getParticles, the
     * particle animation methods and the bling methods call it directly on the caller's thread.
     */
    private FilterEngine mEngine = null;
    /**
     * 初始图片数据
     */
    protected byte[] imageData = null;

    /**
     * 通过美化算是之后的图片
     */
    protected Bitmap beautyBitmap = null;

    /**
     * 美化之前的图片
     */
    protected Bitmap originalBitmap = null;
    private Filter mFilter = null;
    /**
     * Starts at -1 and keeps the last chosen type, so that onSurfaceCreated can give it to a newly
     * built engine.
     */
    private int mCurrBlingType = -1;
    /**
     * Reduced modulo 360 only in setFilter's queued call. onSurfaceCreated and the save paths pass
     * the stored value unchanged.
     */
    private int mFilterRotateDegree = 0;
    /**
     * On the JPEG path these hold the EXIF-oriented size from updateImageSize. On the NV21 path
     * they hold the raw frame size the caller passed in.
     */
    protected int imageWidth = 0;
    protected int imageHeight = 0;
    /**
     * Size of the last texture produced in onDrawFrame. The width/height ratio goes to
     * setPreviewRotate, and both values stay 0 until a frame has produced a texture.
     */
    private int mOutWidth = 0;
    private int mOutHeight = 0;
    /**
     * 预览是否镜像
     */
    private boolean mIsPreviewMirror = false;
    
    /**
     * 保存时是否镜像
     */
    private boolean mIsSaveMirror = false;
    
    private int mRotation = 0;
    private int mPreviewRotation = 0;
    private int mCorection = 0;
    /**
     * The initial strength. setFilter resets it to 1.0 each time a filter is accepted.
     */
    private float mStrength = 0.7f;
    private float mVignette = 0;
    private float mBrightness = 0.5f;
    private float mBlur = 0;
    private float mBeauty = 0;
    /**
     * When true, onDrawFrame stops pushing adjustment values to the engine, and setImage(byte[])
     * takes the plain branch.
     */
    private boolean mIsShowOriginal = false;
    /**
     * 0.75 is the starting value. The engine only receives setAspect when the value differs from
     * it, in both drawing and saving.
     */
    private float mAspect = 0.75f;
    private Watermark mWatermark = null;
    /**
     * A cached copy that lets particles outlive an engine: onPause reads them back from the
     * engine, and onSurfaceCreated restores them.
     */
    private float[] mParticles = null;
    /**
     * Face rectangle in 0..1 coordinates relative to the bitmap, as computed in setImage(byte[]).
     */
    private RectF mFaceRect = null;

    /**
     * Tracks unsaved edits. save(Bitmap) and save(Bitmap, Bitmap) clear it, and save(byte[],
     * String, Watermark) clears it only when it reports a positive size.
     */
    protected boolean modified = false;
    /**
     * The monitor shared by every blocking save. Each save keeps its own done flag and checks it
     * in a loop, so a wakeup for another save makes the waiter wait again.
     */
    protected Object lock = new Object();
    /**
     * Bound to the looper of the thread that builds the view. The GL thread uses it to post
     * callbacks back to that thread.
     */
    Handler handler = new Handler();
    private Matrix mMatFace = new Matrix();
    /**
     * The latest preview frame. onSurfaceCreated replays it into a new engine when no JPEG is set.
     */
    protected byte[] nv21Data = null;
    OnSurfaceCreatedListener surfaceCreatedListener;
    OnEffectedPreparedListener effectedPreparedListener;
    /**
     * Set by the runnable posted from onSurfaceCreated, and read and cleared once by the next
     * onDrawFrame.
     */
    private boolean isEffectedPreparing = false;

    public FilterSurface(Context context) {
        super(context);
        init();
    }

    public FilterSurface(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Requests an OpenGL ES 2.0 context with 8-bit RGBA, a 16-bit depth buffer and no stencil,
     * using a custom chooser before Froyo. Frames are drawn only on requestRender or on surface
     * events, so changed fields show up at the next such draw.
     */
    private void init() {
        setEGLContextClientVersion(2);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        } else {
            setEGLConfigChooser(new ConfigChooser(8, 8, 8, 8, 16, 0));
        }

        setRenderer(this);
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }

    /**
     * Marks the edit as modified only when the level changes, then queues the new level for the
     * engine. It re-runs setImage with the current JPEG so the beauty bitmap is rebuilt at that
     * level, where the value is multiplied by 100.
     */
    public void setBeauty(float brightness) {
        modified = modified || mBeauty != brightness;
        mBeauty = brightness;

        queueEvent(new Runnable() {
            @Override
            public void run() {
                if (mEngine != null) {
                    mEngine.setBeauty(mBeauty);
                }
            }
        });

        if (imageData != null) {
            setImage(imageData);
        }
    }

    public float getBeauty() {
        return mBeauty;
    }

    /**
     * 设置照片
     *
     * @param data 照片数据
     */
    synchronized public void setImage(byte[] data) {
        // Compares by array identity, not by content. Passing the same array again counts as old
        // data, so the plain branch keeps the cached originalBitmap.
        boolean isNewData = data != imageData;
        modified = modified || isNewData;
        imageData = data;
        // Requires non-null data, because updateImageSize reads imageData.length.
        updateImageSize();
        if (mEngine != null) {
            // Beauty values of 0.01 or less count as off. The beauty path decodes a fresh bitmap
            // on every call. The plain path reuses originalBitmap for the same photo.
            if (mBeauty > 0.01f && !mIsShowOriginal) {
                LogUtil.startLogTime("zhl beautifyJpeg");
                // A level of 0.7 reaches BeautyUtil as 70.
                beautyBitmap = decodeBitmap(true);
                BeautyUtil.beautifyBitmap(beautyBitmap, (int) (mBeauty * 100));
                // Only done while no face rect is set. The pixel rect is divided by the bitmap
                // size. For example, a left edge of 270 on a 1080-wide bitmap becomes 0.25.
                if (mFaceRect == null) {
                    Rect faceRect = BeautyUtil.beautifyGetFaceRect();
                    if (faceRect != null) {
                        int width = beautyBitmap.getWidth();
                        int height = beautyBitmap.getHeight();
                        RectF rect = new RectF(faceRect);
                        rect.left /= width;
                        rect.right /= width;
                        rect.top /= height;
                        rect.bottom /= height;
                        setFaceRect(rect);
                    }
                }
                LogUtil.stopLogTime("zhl beautifyJpeg");
                // The runnable reads the beautyBitmap field when it runs, not when it is queued,
                // so a later setImage can replace the bitmap first.
                queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        if (mEngine != null) {
                            mEngine.setImage(beautyBitmap);
                        }
                    }
                });
            } else {
                // Decodes again only for a new photo or when no cached bitmap exists.
                if (originalBitmap == null || isNewData) {
                    originalBitmap = decodeBitmap(true);
                }

                // Making beautyBitmap point at the same object as originalBitmap lets
                // showEffectImg and the preparation step in onDrawFrame use the unbeautified
                // photo.
                if (mBeauty < 0.01f) // 没有美化
                    beautyBitmap = originalBitmap;

                queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        if (mEngine != null) {
                            mEngine.setImage(originalBitmap);
                        }
                    }
                });
            }
        }
    }

    /**
     * 设置预览原图
     *
     * @param data
     * @param width
     * @param height
     */
    synchronized public void setImage(final byte[] data, final int width, final int height) {
        // Does not touch the modified flag. The frame runs through the beauty step before being
        // queued, and the same array object then goes to the engine.
        nv21Data = data;
        imageWidth = width;
        imageHeight = height;
        if (mBeauty > 0.01f) {
            LogUtil.startLogTime("zhl beautifyNv21");
            final int inDegree = mIsPreviewMirror ? (360 - mRotation) : (360 - mRotation);
            Rect rectFace = null;
            if (mFaceRect != null) {
                RectF rectF = new RectF(mFaceRect);
                // Maps the normalized face rect into frame pixels. It centres the rect on the
                // origin, mirrors X for a mirrored preview, rotates by 360 - mRotation (for
                // example 270 for mRotation 90), scales to the frame size and moves the origin
                // back to the frame centre.
                mMatFace.reset();
                mMatFace.postTranslate(-0.5f, -0.5f);
                if (mIsPreviewMirror) {
                    mMatFace.postScale(-1, 1);
                }
                mMatFace.postRotate(inDegree);
                mMatFace.postScale(width, height);
                mMatFace.postTranslate(width / 2.0f, height / 2.0f);
                mMatFace.mapRect(rectF);
                rectFace = CommonUtil.RectFtoRect(rectF);
            }
            BeautyUtil.beautifyNv21(data, width, height, (int) (mBeauty * 100), rectFace);
            LogUtil.stopLogTime("zhl beautifyNv21");
        }

        queueEvent(new Runnable() {
            @Override
            public void run() {
                if (mEngine != null) {
                    // An exception from the engine is swallowed, and that frame is dropped.
                    try {
                        mEngine.setImage(data, width, height);
                    } catch (Exception e) {
                    }
                }
            }
        });
    }

    /**
     * 设置叠加数据
     *
     * @param data
     * @param width
     * @param height
     */
    public void setOverlay(final byte[] data, final int width, final int height) {
        // Passes data straight through to the engine on the GL thread, without a null check here.
        queueEvent(new Runnable() {
            @Override
            public void run() {
                if (mEngine != null) {
                    mEngine.setOverlay(data, width, height);
                }
            }
        });
    }

    /**
     * 图片大小改变是需要重新设置图片大小
     */
    protected void updateImageSize() {
        // A bounds-only decode, which reads the size without allocating pixels.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(imageData, 0, imageData.length, options);
        // For an EXIF orientation of 90 or 270 the dimensions are swapped. For example, a
        // 4000x3000 JPEG with orientation 90 reports 3000x4000.
        if (ExifUtil.getOrientation(imageData) % 180 == 0) {
            imageWidth = options.outWidth;
            imageHeight = options.outHeight;
        } else {
            imageWidth = options.outHeight;
            imageHeight = options.outWidth;
        }

    }

    /**
     * 解析照片
     *
     * @param scaled 根据屏幕大小缩放
     * @return
     */
    protected Bitmap decodeBitmap(boolean scaled) {
        // Waits for pending TaskManager work first. The target width is the parent's width when
        // the view has a parent, otherwise this view's width, clamped to 480..1080.
        TaskManager.instance().waitDone();
        int desWidth = this.getWidth();
        View parentView = (View) this.getParent();
        if (parentView != null) {
            desWidth = parentView.getWidth();
        }
        desWidth = Math.max(480, Math.min(1080, desWidth));

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        if (scaled) {
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(imageData, 0, imageData.length, options);
            // Integer division on the width before EXIF rotation. BitmapFactory rounds the sample
            // size down to a power of two and treats values below 1 as 1. For example, 4000 / 1080
            // = 3 becomes 2, so the image decodes at 2000 wide.
            options.inSampleSize = options.outWidth / desWidth;
            options.inJustDecodeBounds = false;
        }
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inPreferQualityOverSpeed = true;
        Bitmap bitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length, options);
        // Rotation is applied after decoding, so the result is upright.
        int rotation = ExifUtil.getOrientation(imageData);
        if (bitmap != null && rotation != 0)
            bitmap = BitmapUtil.rotate(bitmap, rotation);

        // Caps the width at the target and forces it even. Height comes from the width before
        // rounding. For example, 2000x1500 with a target of 1080 becomes 1080x810, and an odd 1079
        // width keeps its height but draws into 1078.
        if (scaled && bitmap != null) {
            int width = Math.min(bitmap.getWidth(), desWidth);
            if (bitmap.getWidth() > width || bitmap.getWidth() % 2 != 0) {
                int height = width * bitmap.getHeight() / bitmap.getWidth();
                width = width / 2 * 2;
                Bitmap newBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(newBitmap);
                Rect srcRect = new Rect(0, 0, width, height);
                canvas.drawBitmap(bitmap, null, srcRect, null);
                bitmap.recycle();
                bitmap = newBitmap;
            }
        }

        return bitmap;
    }

    /**
     * 设置相机图片旋转角度
     *
     * @param rotation     旋转角度
     * @param mirror       是否镜像预览
     * @param isSaveMirror 保存时是否镜像
     */
    public void setRotation(int rotation, boolean mirror, boolean isSaveMirror) {
        // Only stores the values. onDrawFrame and the NV21 face mapping read the preview values,
        // and the save paths use rotation 0 with mIsSaveMirror.
        mRotation = rotation;
        mIsPreviewMirror = mirror;
        mIsSaveMirror = isSaveMirror;
    }

    public void setPreviewRotation(int previewRotation) {
        mPreviewRotation = previewRotation;
    }
    
    public boolean isPreviewMirror() {
    	return mIsPreviewMirror;
    }
    
    public boolean isSaveMirror() {
    	return mIsSaveMirror;
    }

    public int getImageRotation() {
        return mRotation;
    }

    public void setCorection(int corection) {
        mCorection = corection;
    }

    /**
     * 设置滤镜
     *
     * @param filter 滤镜
     */
    public void setFilter(final Filter filter, int rotateDegree) {
        // A null filter, or one without both shaders, is ignored and the previous filter stays in
        // place. Without an engine, only the fields change, and onSurfaceCreated applies mFilter
        // later.
        if (filter == null || filter.getFragmentShader() == null || filter.getVertextShader() == null) {
            return;
        }

        mFilterRotateDegree = rotateDegree;
        modified = modified || (filter != null && !filter.equals(mFilter));
        // Resetting the strength marks the edit as modified if the previous strength was not 1.0.
        setStrength(1.0f);
        mFilter = filter;
        if (mEngine != null) {
            Thread.currentThread().getStackTrace();
            queueEvent(new Runnable() {
                @Override
                public void run() {
                    // For example, 450 becomes 90. A negative degree keeps its sign, so -90 stays
                    // -90.
                    int finalRotate = mFilterRotateDegree % 360;
                    Log.d("luyizhou", "final rotate:" + finalRotate);
                    mEngine.setFilter(filter, finalRotate);
                }
            });
        }
    }

    public Filter getFilter() {
        return mFilter;
    }

    /**
     * 设置滤镜强度
     *
     * @param strength 强度 [0f,1f]
     */
    public void setStrength(float strength) {
        // No clamping here. The documented range is not enforced.
        modified = modified || strength != mStrength;
        mStrength = strength;
    }

    public float getStrength() {
        return mStrength;
    }

    /**
     * 设置暗角
     *
     * @param vignette 暗角强度 [0f~1f]
     */
    public void setVignette(float vignette) {
        // Vignette, blur and brightness mark the edit as modified on every call, even when the
        // value is the same.
        modified = true;
        mVignette = vignette;
    }

    public float getVignette() {
        return mVignette;
    }

    /**
     * 设置模糊
     *
     * @param blur 模糊程度 [0f~1f]
     */
    public void setBlur(float blur) {
        modified = true;
        mBlur = blur;
    }

    public float getBlur() {
        return mBlur;
    }

    /**
     * 设置亮度
     *
     * @param brightness 亮度
     */
    public void setBrightness(float brightness) {
        modified = true;
        mBrightness = brightness;
    }

    public float getBrightness() {
        return mBrightness;
    }

    /**
     * Sends the rect to the engine right away on the caller's thread. onDrawFrame also re-applies
     * it each frame unless the original is being shown.
     */
    synchronized public void setFaceRect(RectF rect) {
        if (mEngine != null) {
            mEngine.setFaceRect(rect);
        }
        mFaceRect = rect;
    }

    /**
     * Prefers the engine's rect, which can differ from the stored field.
     */
    public RectF getFaceRect() {
        if (mEngine != null) {
            return mEngine.getFaceRect();
        }
        return mFaceRect;
    }

    /**
     * 显示原图
     */
    public void showOriginalImg() {
        // With the flag now true, the setImage call takes the plain branch and queues
        // originalBitmap for display.
        mIsShowOriginal = true;
        queueEvent(new Runnable() {
            @Override
            public void run() {
                if (mEngine != null) {
                    mEngine.setIsShowOriginal(mIsShowOriginal);
                }
            }
        });

        if (imageData != null) {
            setImage(imageData);
        }
    }

    /**
     * 显示效果图
     */
    public void showEffectImg() {
        // Does not re-run setImage. It restores the last beautyBitmap on the GL thread, if there
        // is one.
        mIsShowOriginal = false;
        queueEvent(new Runnable() {
            @Override
            public void run() {
                if (mEngine != null) {
                    if (beautyBitmap != null) {
                        mEngine.setImage(beautyBitmap);
                    }
                    mEngine.setIsShowOriginal(mIsShowOriginal);
                }
            }
        });
    }

    /**
     * 获取保存图片
     *
     * @param outBitmap
     */
    public void save(final Bitmap outBitmap) {
        // Blocks until the GL thread has run the queued copy. Calling it from the GL thread itself
        // would wait forever, because the queued runnable could never run. done is set even when
        // there is no engine.
        final boolean[] done = new boolean[1];
        queueEvent(new Runnable() {
            @Override
            public void run() {
                if (mEngine != null) {
                    mEngine.save(outBitmap);
                }
                synchronized (lock) {
                    done[0] = true;
                    lock.notify();
                }
            }
        });
        try {
            synchronized (lock) {
                while (!done[0]) {
                    lock.wait();
                }
            }
        } catch (InterruptedException e) {
            // After an interrupt the method stops waiting and goes on, and modified is still
            // cleared.
            e.printStackTrace();
        }
        modified = false;
    }

    /**
     * 获取保存图片
     *
     * @param outBitmap
     */
    public void save(final Bitmap inputBitmap, final Bitmap outBitmap) {
        // 关闭美化
        BeautyUtil.beautifyUnInit();
        // The runnable builds a separate FilterEngine from the current fields, with rotation 0,
        // the save mirror flag and the live engine's bling type. It processes, writes into
        // outBitmap and recycles that engine. Of the live engine, only getBlingType is read.
        BeautyUtil.beautifySetIsEditor(true);
        final boolean[] done = new boolean[1];
        queueEvent(new Runnable() {
            @Override
            public void run() {
                if (mEngine != null) {
                    FilterEngine engine = new FilterEngine(getContext());
                    engine.setBeauty(mBeauty);
                    engine.setImage(inputBitmap);
                    engine.setRotaion(0, mIsSaveMirror);
                    engine.setFilter(mFilter, mFilterRotateDegree);
                    // The output aspect ratio comes from the last preview texture size stored by
                    // onDrawFrame.
                    engine.setPreviewRotate(0, (float) mOutWidth / mOutHeight);
                    engine.setParticles(getParticles());
                    engine.setStrength(mStrength);
                    engine.setVignette(mVignette);
                    engine.setBlur(mBlur);
                    engine.setBrightness(mBrightness);
                    engine.setFaceRect(mFaceRect);
                    if (mAspect != 0.75) {
                        engine.setAspect(mAspect);
                    }
                    engine.setBlingType(mEngine.getBlingType()); // 设置闪光灯效果
                    engine.process();
                    engine.save(outBitmap);
                    engine.recycle();
                }
                synchronized (lock) {
                    done[0] = true;
                    lock.notify();
                }
            }
        });
        try {
            synchronized (lock) {
                while (!done[0]) {
                    lock.wait();
                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        modified = false;
    }

    /**
     * 获取保存图片
     *
     * @param outBitmap
     */
    public void save(final Bitmap outBitmap, final Watermark watermark) {
        // Sets the watermark on the live engine, so it stays in effect for later preview frames.
        // This variant leaves modified unchanged.
        final boolean[] done = new boolean[1];
        queueEvent(new Runnable() {
            @Override
            public void run() {
                if (mEngine != null) {
                    mEngine.setWaterMark(watermark);
                    mEngine.process();
                    mEngine.save(outBitmap);
                }
                synchronized (lock) {
                    done[0] = true;
                    lock.notify();
                }
            }
        });
        try {
            synchronized (lock) {
                while (!done[0]) {
                    lock.wait();
                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存图片
     *
     * @param path
     */
    public Point save(final String path) {
        // Returns null with no engine. Otherwise it returns the size the engine reports after
        // writing to path.
        if (mEngine == null) {
            return null;
        }

        final Point size = new Point();
        final boolean[] done = new boolean[1];
        queueEvent(new Runnable() {
            @Override
            public void run() {
                Point tmp = mEngine.save(path, null);
                size.x = tmp.x;
                size.y = tmp.y;

                synchronized (lock) {
                    done[0] = true;
                    lock.notify();
                }
            }
        });
        try {
            synchronized (lock) {
                while (!done[0]) {
                    lock.wait();
                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return size;
    }

    /**
     * 保存图片
     *
     * @param path
     */
    public Point save(byte[] data, String path) {
        // Uses the stored mWatermark as the watermark.
        return save(data, path, mWatermark);
    }

    /**
     * 保存图片
     *
     * @param path
     */
    synchronized public Point save(final byte[] data, final String path, final Watermark watermark) {
        // 关闭美化
        BeautyUtil.beautifyUnInit();
        // Same build-and-discard engine approach as save(Bitmap, Bitmap). When data is null, the
        // runnable falls back to the current imageData.
        BeautyUtil.beautifySetIsEditor(true);

        final Point point = new Point();
        final boolean[] done = new boolean[1];
        queueEvent(new Runnable() {
            @Override
            public void run() {
                if (mEngine != null) {
                    byte[] imgData = data;
                    if (imgData == null)
                        imgData = imageData;
                    FilterEngine engine = new FilterEngine(getContext());
                    engine.setBeauty(mBeauty);
                    engine.setImage(imgData);

                    // 保存时没有旋转
                    engine.setRotaion(0, mIsSaveMirror);
                    
                    engine.setFilter(mFilter, mFilterRotateDegree);
                    engine.setPreviewRotate(0, (float) mOutWidth / mOutHeight);
                    engine.setParticles(getParticles());
                    engine.setStrength(mStrength);
                    engine.setVignette(mVignette);
                    engine.setBlur(mBlur);
                    engine.setBrightness(mBrightness);
                    engine.setFaceRect(mFaceRect);
                    if (mAspect != 0.75) {
                        engine.setAspect(mAspect);
                    }
                    engine.setWaterMark(watermark);
                    engine.setBlingType(mEngine.getBlingType()); // 设置闪光灯效果
                    engine.process();

                    Point tmp = engine.save(path, null);
                    point.x = tmp.x;
                    point.y = tmp.y;
                    engine.recycle();
                }
                synchronized (lock) {
                    done[0] = true;
                    lock.notify();
                }
            }
        });
        try {
            synchronized (lock) {
                while (!done[0]) {
                    lock.wait();
                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // A zero or negative dimension from the engine leaves modified set, so the edit still
        // counts as unsaved.
        if (point != null && point.x > 0 && point.y > 0) {
            modified = false;
        }
        return point;
    }

    /**
     * 获取图片宽度
     *
     * @return
     */
    public int getImageWidth() {
        return imageWidth;
    }

    /**
     * 获取图片高度
     *
     * @return
     */
    public int getImageHeight() {
        return imageHeight;
    }

    public int getOutWidth() {
        return mOutWidth;
    }

    public int getOutHeight() {
        return mOutHeight;
    }

    public boolean isModified() {
        return modified;
    }

    public void setModified(boolean modified) {
        this.modified = modified;
    }

    public void changeWatermark() {
        modified = true;
    }

    public float getAspect() {
        return mAspect;
    }

    public void setAspect(float aspect) {
        mAspect = aspect;
    }

    /**
     * Stores a copy of the reference for a future engine and pushes it to the current one directly
     * on the caller's thread.
     */
    public void setParticles(float[] particles) {
        mParticles = particles;
        if (mEngine != null) {
            mEngine.setParticles(mParticles);
        }
    }

    /**
     * Returns null until an engine exists. The save paths therefore take particles from the live
     * engine, not from mParticles.
     */
    public float[] getParticles() {
        return mEngine == null ? null : mEngine.getParticles();
    }

    public void startParticleAnimation() {
        if (mEngine != null) {
            mEngine.startPartileAnimation();
        }
    }

    public void stopParticleAnimation() {
        if (mEngine != null) {
            mEngine.stopParticleAnimation();
        }
    }

    /**
     * 界面暂停销毁
     */
    @Override
    public void onPause() {
        // Queued before super.onPause so the release is handed to the GL thread. Particles are
        // copied back into mParticles before recycling, and the null engine makes the next
        // onSurfaceCreated build a fresh one.
        queueEvent(new Runnable() {
            @Override
            public void run() {
                if (mEngine != null) {
                    mParticles = mEngine.getParticles();
                    mEngine.recycle();
                }
                mEngine = null;
            }
        });

        super.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * A one-shot callback. onDrawFrame clears the field on the handler's thread before invoking
     * it.
     */
    public interface OnEffectedPreparedListener {
        public void onEffectedPrepared(Bitmap effectBitmap, Bitmap plainBitmap);
    }

    @Override
    public void onDrawFrame(GL10 arg0) {
        // Pushes every stored setting into the engine on each frame, unless the original is shown.
        // This is how the setters take effect.
        if (mEngine != null) {
            LogUtil.startLogTime("zhl process");
            LogUtil.logV("gl505", "onDrawFrame is Preview:" + mEngine.isProcessingNv21Data());
            if (!mIsShowOriginal) {
                mEngine.setRotaion(mRotation, mIsPreviewMirror);
                mEngine.setPreviewRotate(mPreviewRotation, (float) mOutWidth / mOutHeight);
                mEngine.setStrength(mStrength);
                mEngine.setVignette(mVignette);
                mEngine.setBlur(mBlur);
                mEngine.setBrightness(mBrightness);
                mEngine.setBeauty(mBeauty);
                mEngine.setFaceRect(mFaceRect);
            }
            if (mAspect != 0.75) {
                mEngine.setAspect(mAspect);
            }
            // While a listener is waiting, the engine shows originalBitmap in show-original mode.
            if (effectedPreparedListener != null) {
                mEngine.setIsShowOriginal(true);
                mEngine.setImage(originalBitmap);
            } else {
                mEngine.setIsShowOriginal(mIsShowOriginal);
            }

            Texture texture = mEngine.process();
            if (texture != null) {
                mOutWidth = texture.getWidth();
                mOutHeight = texture.getHeight();
            }
            LogUtil.stopLogTime("zhl process");

            LogUtil.startLogTime("zhl draw");
            // The viewport covers the whole view on every frame, which is why onSurfaceChanged
            // does not set it.
            GLES20.glViewport(0, 0, getWidth(), getHeight());
            mEngine.draw();
            LogUtil.stopLogTime("zhl draw");

            // Runs once after surface creation. It renders a freshly decoded bitmap in
            // show-original mode, then beautyBitmap in effect mode, and reads each into a new
            // bitmap the size of its texture. It posts both to the handler thread, where the
            // listener is cleared and called only if imageData is still set.
            if (isEffectedPreparing) {
                isEffectedPreparing = false;
                if (effectedPreparedListener != null) {
                    try {
                        mEngine.setIsShowOriginal(true);
                        Bitmap bitmap = decodeBitmap(true);
                        mEngine.setImage(bitmap);
                        Texture texture1 = mEngine.process();
                        final Bitmap effectBitmap = Bitmap.createBitmap(texture1.getWidth(), texture1.getHeight(), Bitmap.Config.ARGB_8888);
                        mEngine.save(effectBitmap);
                        mEngine.setIsShowOriginal(false);
                        mEngine.setImage(beautyBitmap);
                        Texture texture2 = mEngine.process();
                        final Bitmap plainBitmap = Bitmap.createBitmap(texture2.getWidth(), texture2.getHeight(), Bitmap.Config.ARGB_8888);
                        mEngine.save(plainBitmap);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                OnEffectedPreparedListener listener = effectedPreparedListener;
                                effectedPreparedListener = null;
                                if (listener != null && imageData != null) {
                                    listener.onEffectedPrepared(effectBitmap, plainBitmap);
                                }
                            }
                        });
                    } catch (Exception e) {
                        // On any failure the listener is dropped and a redraw is requested on the
                        // handler thread.
                        effectedPreparedListener = null;
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                requestRender();
                            }
                        });
                    }
                }
            }
        }

    }

    @Override
    public void onSurfaceChanged(GL10 arg0, int arg1, int arg2) {
        // Only picks the BeautyUtil variant, based on whether the screen is wider than 720 pixels.
        BeautyUtil.beautifyUseBeauty4(ScreenSizeUtil.getScreenWidth() > 720);
    }

    @Override
    public void onSurfaceCreated(GL10 arg0, EGLConfig arg1) {
        // Builds an engine only when none exists. It prefers the JPEG over the NV21 frame and
        // replays the cached filter, bling type, particles and watermark. The posted runnable then
        // re-runs setImage through setBeauty and sets isEffectedPreparing before requesting a
        // frame.
        if (mEngine == null) {
            mEngine = new FilterEngine(getContext());
            if (imageData != null) {
                originalBitmap = decodeBitmap(true);
                mEngine.setImage(originalBitmap);
            } else if (nv21Data != null) {
                mEngine.setImage(nv21Data, imageWidth, imageHeight);
            }

            mEngine.setFilter(mFilter, mFilterRotateDegree);
            mEngine.setBlingType(mCurrBlingType);
            if (mParticles != null) {
                mEngine.setParticles(mParticles);
            }
            mEngine.setWaterMark(mWatermark);
            requestRender();

            if (surfaceCreatedListener != null) {
                surfaceCreatedListener.callback();
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    setBeauty(mBeauty);
                    isEffectedPreparing = true;
                    requestRender();
                }
            });
        }
    }

    /**
     * 切换闪光灯效果
     *
     * @param blingType 闪光灯效果类型
     */
    public void switchBlingEffect(int blingType) {
        // Stored so that a recreated engine gets the same type.
        mCurrBlingType = blingType;
        if (mEngine != null) {
            mEngine.setBlingType(mCurrBlingType);
        }
    }

    /**
     * 释放闪光灯效果资源
     */
    public void uninitBlingEffect() {
        if (mEngine != null) {
            mEngine.uninitBlingEffect();
        }
    }

    public void resetLastBlingType() {
        if (mEngine != null) {
            mEngine.resetLastBlingType();
        }
    }

    /**
     * Does not release the engine. The isRecycled check prevents recycling twice when beautyBitmap
     * and originalBitmap are the same object.
     */
    public void onDestroy() {
        if (beautyBitmap != null && !beautyBitmap.isRecycled()) {
            beautyBitmap.recycle();
            beautyBitmap = null;
        }
        if (originalBitmap != null && !originalBitmap.isRecycled()) {
            originalBitmap.recycle();
            originalBitmap = null;
        }
    }

    /**
     * True from surface creation until the release queued by onPause has run.
     */
    public boolean isReady() {
        return mEngine != null;
    }

    interface OnSurfaceCreatedListener {
        public void callback();
    }

    private onSizeChangedListener mOnSizeChangedListener = null;

    public interface onSizeChangedListener {
        public void onSizeChanged();
    }

    /**
     * Holds a single listener, and a new one replaces the previous one.
     */
    public void addonSizeChangeListener(onSizeChangedListener listener) {
        mOnSizeChangedListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The listener fires on the first size change only and is then cleared.
        if (mOnSizeChangedListener != null) {
            mOnSizeChangedListener.onSizeChanged();
            mOnSizeChangedListener = null;
        }
    }

}
