/*
 * Wraps a native makeup library that keeps its working image state behind a long handle.
 * initEngine creates that handle from a bitmap and records its size, and every native-backed
 * method asserts the handle is non-zero, so it must be called first. detectFacePoint or setFace
 * then fill mOutline with up to 77 landmark points, while faceRectInfo holds a face box that
 * getCropRect uses to place a 3:4 crop. simpleEffect reads a material_pack.json and drives the
 * native steps in a fixed order: first LUT, face parts, last LUT, then the no-filter parts, with
 * the final result written into the caller's bitmap.
 */
package com.cydelor.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.melmemex.util.CommonUtil;
import com.ixtanex.hz.selfportrait.detect.FaceInfo;
import com.cydelor.util.ResReadHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import me.everything.webp.WebPDecoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MakeUpEngine {
    private static final String TAG = MakeUpEngine.class.getSimpleName();
    private static final String WEBP_SUFFIX = ".webp";

    static {
        // The native libraries load once, when the class is first used; if any is missing, an
        // UnsatisfiedLinkError is thrown at that point.
        System.loadLibrary("facebeautify_4");
        System.loadLibrary("FacialOutline");
        System.loadLibrary("makeup");
    }

    /**
     * Values passed as the openOutLine argument of detectFace; detectFacePoint forwards its
     * caller's choice, while setFace always passes 2.
     */
    public final int CHECK_FACIALOUTLINE_NULL_DATA_OPEN = 2;
    public final int CHECK_FACIALOUTLINE_OPEN = 1;
    public final int CHECK_FACIALOUTLINE_CLOSE = 0;

    /**
     * Minimum face-box width or height in pixels; setFace widens a smaller box by this amount on
     * each side.
     */
    private static final int FEAT_MIN_DIST = 10;

    private static final String MAKEUP_JSON_FILE_NAME = "material_pack.json";
    /**
     * Keys read from material_pack.json in simpleEffect.
     */
    private static final String MAKEUP_JSON_FIRST_LUT = "FirstLut";
    private static final String MAKEUP_JSON_FACE_PART = "FacePart";
    private static final String MAKEUP_JSON_LAST_LUT = "LastLut";
    private static final String MAKEUP_JSON_NO_FILTER_PART = "NoFilterPart";
    private static final String MAKEUP_JSON_ID = "ID";
    private ResReadHelper mReadHelper;
    /**
     * Landmark copy from the last detection, 77 slots, null until a detection succeeds; slots the
     * native side left null stay null.
     */
    private Point[] mOutline = null;
    /**
     * Decides, per resource id and makeup type, whether a face part is applied in simpleEffect.
     */
    public HistoryDataSource mHistorySource = new HistoryDataSource();
    public String mResourceId = "";
    private CropUtil cropUtil = new CropUtil();
    /**
     * Raw image bytes set by the caller; getCropBuffData returns null while this is null.
     */
    public byte[] mBuffData = null;
    /**
     * Face box in the order left, top, bottom, right, filled by detectFacePoint or
     * creatNoFaceCenterData and read by getCropRect.
     */
    public int[] faceRectInfo = new int[4];
    public Context mContext;

    /**
     * Native handle; 0 means no engine exists yet.
     */
    private long mHandle = 0;

    /**
     * Size of the bitmap given to initEngine, used for crop placement and clamping the face box;
     * mOriWidth/mOriHeight are set by callers as the target size for forceScale.
     */
    private int mWidth = 0;
    private int mHeight = 0;
    public int mOriWidth = 0;
    public int mOriHeight = 0;
    /**
     * Sized for 77 points stored as x,y pairs.
     */
    public int[] data = new int[77 * 2];

    public MakeUpEngine(Context context) {

        mReadHelper = new ResReadHelper(context);
        mContext = context.getApplicationContext();
    }

    /**
     * Returns the new handle and stores it, so isAvailable and the asserts in later calls depend
     * on this call.
     */
    public long initEngine(Bitmap bmp) {
        mHandle = init(bmp);
        Log.e("xuu", "src w:" + bmp.getWidth() + " h:" + bmp.getHeight());
        mWidth = bmp.getWidth();
        mHeight = bmp.getHeight();
        return mHandle;
    }

    /**
     * A positive result from detectFace copies the points into mOutline, but faceBeaty runs
     * whatever the result; the native result is returned unchanged.
     */
    public int detectFacePoint(int type) {
        CommonUtil.Assert(mHandle != 0);
        int result = 0;
        Point[] outline = new Point[77];
        result = detectFace(mContext, mHandle, outline, null, faceRectInfo, null, type);
        if (result > 0) {
            addOutlinePoint(outline);
        }
        faceBeaty(mHandle);
        return result;
    }

    public RectF getCropRect(boolean forceScale) {
        Log.e("xuu", "face L:" + faceRectInfo[0] + " T:" + faceRectInfo[1] + " B:" + faceRectInfo[2] + " R:" + faceRectInfo[3]);
        // Derives a 3:4 crop: for 1000x1000, tempHeight is 750 (< width), so the horizontal branch
        // crops 750 wide; for 600x1000, tempWidth is 800 (< height), so the vertical branch crops
        // 800 tall; for 750x1000 neither holds and null is returned.
        int tempHeight = (int) ((float) mHeight * 0.75f);
        int tempWidth = (int) ((float) mWidth / 0.75f);
        boolean isHeightCutScale = tempHeight < mWidth;
        boolean isWidthCutScale = tempWidth < mHeight;
        Log.e("xuu", "hor:" + isHeightCutScale + " ver:" + isWidthCutScale);
        RectF rect = null;
        // Full-width crop, tempWidth tall, centred on the face's vertical centre and slid to stay
        // in bounds: with height 1000, tempWidth 800 and centre 900, the bottom becomes 1000 and
        // the top 900-(800-100)=200.
        if (!isHeightCutScale && isWidthCutScale) {
            //垂直
            int Y = faceRectInfo[1] + (faceRectInfo[2] - faceRectInfo[1]) / 2;
            // An even size makes the two halves add up exactly, e.g. 801 becomes 802 with 401 on
            // each side.
            if (tempWidth % 2 != 0) {
                tempWidth = tempWidth + 1;
            }
            int marginB = Y + tempWidth / 2;
            int marginT = Y - tempWidth / 2;
            if (marginB > mHeight) {
                marginB = mHeight;
                marginT = Y - (tempWidth - (marginB - Y));
            }
            if (marginT < 0) {
                marginT = 0;
                marginB = tempWidth - Y + Y;
            }
            rect = new RectF(0, marginT, mWidth, marginB);
            Log.e("xuu", "marginB:" + marginB + " marginT:" + marginT + " W:" + rect.width() + " H:" + rect.height());
        } else if (isHeightCutScale && !isWidthCutScale) {
            //水平
            int X = faceRectInfo[0] + (faceRectInfo[3] - faceRectInfo[0]) / 2;
            if (tempHeight % 2 != 0) {
                tempHeight = tempHeight + 1;
            }
            int marginR = X + tempHeight / 2;
            int marginL = X - tempHeight / 2;
            if (marginR > mWidth) {
                marginR = mWidth;
                marginL = X - (tempHeight - (marginR - X));
            }
            if (marginL < 0) {
                marginL = 0;
                marginR = tempHeight - X + X;
            }
            rect = new RectF(marginL, 0, marginR, mHeight);
            Log.e("xuu", "marginR:" + marginR + " marginL:" + marginL + " W:" + rect.width() + " H:" + rect.height());
        }
        RectF Rectf = null;
        // Maps the crop from engine-size to original-size coordinates with a centred fit, e.g.
        // 500x667 to 1000x1334 doubles every edge; this happens only when both dimensions differ
        // and a crop exists.
        if (forceScale && mOriWidth != mWidth && mOriHeight != mHeight && rect != null) {
            Rectf = new RectF();
            Matrix mx = new Matrix();
            mx.setRectToRect(new RectF(0, 0, mWidth, mHeight), new RectF(0, 0, mOriWidth, mOriHeight), Matrix.ScaleToFit.CENTER);
            mx.mapRect(Rectf, rect);
        } else {
            Rectf = rect;
        }
        return Rectf;
    }

    /**
     * Cuts the stored raw bytes to the given rectangle through CropUtil.
     */
    public byte[] getCropBuffData(RectF mRectf) {
        if (mBuffData == null) {
            return null;
        }
        return cropUtil.tsCropusebytes(mBuffData, mRectf);
    }

    /**
     * Builds a 20x20 box at the image centre in the same index order, e.g. 1000x800 gives left
     * 490, top 390, bottom 410, right 510, so getCropRect can centre a crop when no face is found.
     */
    public void creatNoFaceCenterData() {
        faceRectInfo[0] = mWidth / 2 - 10;
        faceRectInfo[1] = mHeight / 2 - 10;
        faceRectInfo[2] = mHeight / 2 + 10;
        faceRectInfo[3] = mWidth / 2 + 10;
    }

    /**
     * Copies into a fresh array so later writes to the caller's array don't change mOutline; a
     * null or empty input leaves the previous mOutline in place.
     */
    private void addOutlinePoint(Point[] outline) {
        if (outline != null && outline.length > 0) {
            mOutline = new Point[77];
            for (int i = 0; i < outline.length; i++) {
                if (i >= outline.length) {
                    break;
                }

                if (outline[i] == null) {
                    continue;
                }

                mOutline[i] = new Point(outline[i].x, outline[i].y);
            }
        }
    }

    public boolean isAvailable() {
        return mHandle != 0;
    }

    /**
     * Releases the native state behind mHandle.
     */
    public void unInit() {
        unInit(mHandle);
    }

    /**
     * Returns the same bitmap object it receives; the native calls write the final result into it.
     * IO, JSON and null-pointer failures are logged, and the bitmap is returned with whatever
     * steps completed.
     */
    public Bitmap simpleEffect(String resId, int from, int to, float degree, Bitmap bmp) {
        InputStream is = null;
        ByteArrayOutputStream baos = null;
        try {
            baos = new ByteArrayOutputStream();

            byte[] buffer = new byte[1024];
            int len;
            is = mReadHelper.open(resId + File.separator + MAKEUP_JSON_FILE_NAME);
            while ((len = is.read(buffer)) != -1) {
                baos.write(buffer, 0, len);
            }

            String msg = new String(baos.toByteArray());
            JSONObject json = new JSONObject(msg);
            mResourceId = json.optString(MAKEUP_JSON_ID);
            //检查路径中是否包含资源id
            if (resId.trim().contains(mResourceId.trim())) {
                // Image names in the JSON are resolved against the parent of resId, e.g. "a/b"
                // gives "a".
                String basePath = resId.substring(0, resId.lastIndexOf("/"));
                BitmapFactory.Options options = new BitmapFactory.Options();
                // android 4.4及以上才提供inPremultiplied的api
                boolean low = false;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    try {
                        options.inPremultiplied = false;
                    } catch (NoSuchFieldError e) {
                        // 部分机型上inPremultiplied字段不存在
                        Log.e(TAG, "NoSuchFieldError " + e.getMessage());
                        low = true;
                    }
                } else {
                    low = true;
                }
                // Keeps decoded pixel dimensions independent of screen density and uses 32-bit
                // ARGB; WebP images go through WebPDecoder and do not use these options.
                options.inScaled = false;
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                String firstLut = json.optString(MAKEUP_JSON_FIRST_LUT);
                Bitmap bit = null;
                if (!TextUtils.isEmpty(firstLut.trim())) {
                    if (firstLut.endsWith(WEBP_SUFFIX)) {
                        bit = WebPDecoder.getInstance().decodeWebP(isToBytes(mReadHelper.open(basePath + File.separator + firstLut)));
                    } else {
                        bit = BitmapFactory.decodeStream(mReadHelper.open(basePath + File.separator + firstLut), null, options);
                    }
                }
                CommonUtil.Assert(mHandle != 0);
                // Called even when no FirstLut is named, in which case it receives null.
                makeupFirstLut(mHandle, bit);
                // Each decoded image is recycled right after its native call, so only one is held
                // at a time.
                if (bit != null && !bit.isRecycled()) {
                    bit.recycle();
                }
                bit = null;

                JSONArray facePart = json.optJSONArray(MAKEUP_JSON_FACE_PART);
                if (facePart != null) {
                    for (int i = 0; i < facePart.length(); ++i) {
                        // Each entry is parsed together with degree and applied only if the
                        // history source accepts this id and makeup type.
                        FaceEle ele = FaceEle.createByJson(facePart.optString(i), degree);
                        //判断当前的素材Id跟类型是否生效
                        if (mHistorySource.checkUpSource(mResourceId, "" + ele.makeUpType)) {
                            if (!TextUtils.isEmpty(ele.scImg)) {
                                if (ele.scImg.endsWith(WEBP_SUFFIX)) {
                                    bit = WebPDecoder.getInstance().decodeWebP(isToBytes(mReadHelper.open(basePath + File.separator + ele.scImg)));
                                } else {
                                    bit = BitmapFactory.decodeStream(mReadHelper.open(basePath + File.separator + ele.scImg), null, options);
                                }
                            }
                            CommonUtil.Assert(mHandle != 0);
                            makeupFacePart(mHandle, bit, ele);
                            if (bit != null && !bit.isRecycled()) {
                                bit.recycle();
                            }
                            bit = null;
                        }
                    }
                }

                // When NoFilterPart is absent or empty, makeupLastLut writes into bmp; otherwise
                // the last LUT runs without a destination and the final no-filter part writes into
                // bmp.
                JSONArray facePartNoFilter = json.optJSONArray(MAKEUP_JSON_NO_FILTER_PART);
                String lastLut = json.optString(MAKEUP_JSON_LAST_LUT);
                Bitmap lastBit = null;
                if (!TextUtils.isEmpty(lastLut.trim())) {
                    if (lastLut.endsWith(WEBP_SUFFIX)) {
                        lastBit = WebPDecoder.getInstance().decodeWebP(isToBytes(mReadHelper.open(basePath + File.separator + lastLut)));
                    } else {
                        lastBit = BitmapFactory.decodeStream(mReadHelper.open(basePath + File.separator + lastLut), null, options);
                    }
                }
                CommonUtil.Assert(mHandle != 0);
                if (facePartNoFilter == null || facePartNoFilter.length() == 0) {
                    makeupLastLut(mHandle, bmp, lastBit);
                } else {
                    makeupLastLutWithOutDst(mHandle, lastBit);
                }
                if (lastBit != null && !lastBit.isRecycled()) {
                    lastBit.recycle();
                    lastBit = null;
                }
                if (facePartNoFilter != null) {
                    for (int i = 0; i < facePartNoFilter.length(); ++i) {
                        FaceEle ele = FaceEle.createByJson(facePartNoFilter.optString(i), degree);
                        //判断当前的素材Id跟类型是否生效
                        if (!mHistorySource.checkUpSource(mResourceId, "" + ele.makeUpType)) {
                            bit = null;
                        } else if (!TextUtils.isEmpty(ele.scImg)) {
                            if (ele.scImg.endsWith(WEBP_SUFFIX)) {
                                bit = WebPDecoder.getInstance().decodeWebP(isToBytes(mReadHelper.open(basePath + File.separator + ele.scImg)));
                            } else {
                                bit = BitmapFactory.decodeStream(mReadHelper.open(basePath + File.separator + ele.scImg), null, options);
                            }
                        }
                        CommonUtil.Assert(mHandle != 0);
                        //最后一个动态上次dst图像
                        if (i == (facePartNoFilter.length() - 1)) {
                            makeupFacePartWithDst(mHandle, bit, ele, bmp);
                        } else {
                            makeupFacePart(mHandle, bit, ele);
                        }
                        if (bit != null && !bit.isRecycled()) {
                            bit.recycle();
                        }
                        bit = null;
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            Log.e(TAG, "IOException" + e.getMessage());
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, "JSONException" + e.getMessage());
        } catch (NullPointerException e) {
            e.printStackTrace();
            Log.e(TAG, "NullPointerException" + e.getMessage());
        } finally {
            try {
                if (baos != null) {
                    baos.close();
                }

                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bmp;
    }

    /**
     * Seeds native landmark detection from an externally found face and the centres of both eyes
     * and the mouth. The caller's info.face Rect is changed in place: widened if under 10 pixels
     * (width 4 at left 2 becomes -8..16) and then clamped to the image, so -8 becomes 0.
     */
    public void setFace(FaceInfo info) {
        CommonUtil.Assert(mHandle != 0);
        Rect face = info.face;
        int[] features = {info.eye1.centerX(), info.eye1.centerY(), info.eye2.centerX(), info.eye2.centerY(),
                info.mouth.centerX(), info.mouth.centerY()};
        Point[] featurePoints = {new Point(info.eye1.centerX(), info.eye1.centerY()),
                new Point(info.eye2.centerX(), info.eye2.centerY()),
                new Point(info.mouth.centerX(), info.mouth.centerY())};
        if (features[2] - features[0] >= FEAT_MIN_DIST && features[5] - features[1] >= FEAT_MIN_DIST
                && features[5] - features[3] < FEAT_MIN_DIST) {
        }
        // 人脸框过小时向外扩展
        if (face.width() < FEAT_MIN_DIST) {
            face.left -= FEAT_MIN_DIST;
            face.right += FEAT_MIN_DIST;
        }
        if (face.height() < FEAT_MIN_DIST) {
            face.top -= FEAT_MIN_DIST;
            face.bottom += FEAT_MIN_DIST;
        }
        // Clamps to 0..mWidth-1 and 0..mHeight-1.
        face.left = Math.max(face.left, 0);
        face.right = Math.min(face.right, mWidth - 1);
        face.top = Math.max(face.top, 0);
        face.bottom = Math.min(face.bottom, mHeight - 1);
        Point[] outline = new Point[77];
        // A throwaway int[4] is passed, so faceRectInfo is not changed here, and the detection
        // result is ignored.
        detectFace(mContext, mHandle, outline, face, new int[4], featurePoints, CHECK_FACIALOUTLINE_NULL_DATA_OPEN);
        addOutlinePoint(outline);
    }

    public native long init(Bitmap src);

    public native void makeupFacePart(long handle, Bitmap bmp, FaceEle ele);

    public native void makeupFacePartWithDst(long handle, Bitmap bmp, FaceEle ele, Bitmap dst);

    public native void makeupFirstLut(long handle, Bitmap bmp);

    public native void makeupLastLut(long handle, Bitmap bmp, Bitmap dst);

    public native void makeupLastLutWithOutDst(long handle, Bitmap bmp);

    /**
     * detectFacePoint passes no hint box, faceRectInfo and no features; setFace passes the clamped
     * box, a scratch array and three feature points.
     */
    public native int detectFace(Context context, long handle, Point[] outLineData, android.graphics.Rect fastFace, int[] arrayFace, Point[] features, int openOutLine);

    private static native void setFace(long handle, android.graphics.Rect face, int[] features);

    public native void faceBeaty(long handle);

    public native int unInit(long handle);

    public static native void restorepng(Bitmap bmp);

    /**
     * Reads the whole stream in 16 KB chunks and always closes it; on an IOException it returns
     * the bytes read so far.
     */
    private byte[] isToBytes(InputStream inputStream) {
        ByteArrayOutputStream swapStream = new ByteArrayOutputStream();
        byte[] buff = new byte[1024 * 16];
        int rc = 0;
        try {
            while ((rc = inputStream.read(buff, 0, buff.length)) != -1) {
                swapStream.write(buff, 0, rc);
            }
            swapStream.flush();
            return swapStream.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return swapStream.toByteArray();
    }

    private native static void getOri(long handle, Bitmap bitmap);

    public void getOriBmp(Bitmap bitmap) {
        CommonUtil.Assert(mHandle != 0);
        getOri(mHandle, bitmap);
    }

    private native static void getDst(long handle, Bitmap bitmap);

    /**
     * The result is delivered only through the passed bitmap; the return value is null.
     */
    public Bitmap getDstBmp(Bitmap bitmap) {
        CommonUtil.Assert(mHandle != 0);
        getDst(mHandle, bitmap);
        return null;
    }

    /**
     * Returns the stored array itself, not a copy; null before any successful detection.
     */
    public Point[] getOutline() {
        return mOutline;
    }

    /**
     * Uses the stored outline as the base and its length, 77, as the count, so a detection that
     * filled mOutline must come first.
     */
    public void adjustPoint(Point[] outline) {
        CommonUtil.Assert(mHandle != 0);
        refineFacialLandmark(mHandle, mOutline, outline, mOutline.length);
    }

    public native void refineFacialLandmark(long handle, Point[] base, Point[] target, int count);
}
