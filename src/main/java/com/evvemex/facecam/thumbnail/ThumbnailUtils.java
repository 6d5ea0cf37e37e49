/*
 * Decodes image files into downscaled bitmaps and center-crops bitmaps to a fixed square or
 * rectangle. createImageThumbnail reads an image's bounds first, gets a sample size from
 * computeSampleSize and computeInitialSampleSize against a side length and a pixel budget, decodes
 * at that size, and for MICRO_KIND passes the result to extractThumbnail. extractThumbnail hands
 * off to transform, which scales the bitmap to cover the target, crops the center and recycles
 * intermediate bitmaps, plus the input when OPTIONS_RECYCLE_INPUT is set. Video thumbnails are
 * delegated to the platform ThumbnailUtils.
 */
package com.evvemex.facecam.thumbnail;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.provider.MediaStore.Images.Thumbnails;
import android.util.Log;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class ThumbnailUtils {

    private static final String TAG = "ThumbnailUtils";
    /**
     * Flag bit telling transform to scale a small source up instead of centering it unscaled on a
     * blank canvas.
     */
    private static final int OPTIONS_SCALE_UP = 0x1;
    /**
     * Sentinel meaning "no limit" for either bound in computeInitialSampleSize.
     */
    private static final int UNCONSTRAINED = -1;
    /**
     * Minimum side length used when choosing the mini sample size.
     */
    public static final int TARGET_SIZE_MINI_THUMBNAIL = 320;

    /**
     * Used both as the micro sampling side length and as the final square crop size.
     */
    public static final int TARGET_SIZE_MICRO_THUMBNAIL = 128;
    /**
     * Pixel budget for a mini decode, 512 * 384 = 196,608 pixels.
     */
    private static final int MAX_NUM_PIXELS_THUMBNAIL = 512 * 384;
    private static final int MAX_NUM_PIXELS_MICRO_THUMBNAIL = 36864;
    /**
     * Flag bit letting transform recycle the bitmap it was given once a new one has replaced it.
     */
    public static final int OPTIONS_RECYCLE_INPUT = 0x2;

    /**
     * Constructs an image thumbnail using the given file path.  You can choose either the
     * MINI_KIND or the MICRO_KIND.
     * <p/>
     * <p>Yoy should call it in asynchronous way (e.g. runnable or async task). And below is a template
     * for that: <code><pre>
     * Runnable r = new Runnable() {
     * public void run() {
     * final Bitmap b = ThumbnailUtils.createImageThumbnail(
     * "/sdcard/DCIM/100MEDIA/IMAG0030.JPG",
     * Thumbnails.MICRO_KIND);
     * handler.post(new Runnable() {
     * public void run() {
     * // do whatever you want with the bitmap.
     * // if you want to show the bitmap in ImageView:
     * iv.setImageBitmap(b);
     * }
     * });
     * }
     * };
     * new Thread(r).start();
     * </pre></code>
     * </p>
     *
     * @param filePath the file path to the input file
     * @param kind     could be either MINI_KIND or MICRO_KIND
     * @return the decoded bitmap is returned. If failed to create a thumbnail
     * image, it returns null.
     */
    public static Bitmap createImageThumbnail(String filePath, int kind) {
        // Create the bitmap from file
        Bitmap bitmap = null;
        try {
            // Any kind other than MINI_KIND gets the micro side length and pixel budget, but only
            // MICRO_KIND is cropped below.
            boolean wantMini = (kind == Thumbnails.MINI_KIND);
            int targetSize = wantMini
                    ? TARGET_SIZE_MINI_THUMBNAIL
                    : TARGET_SIZE_MICRO_THUMBNAIL;
            int maxPixels = wantMini
                    ? MAX_NUM_PIXELS_THUMBNAIL
                    : MAX_NUM_PIXELS_MICRO_THUMBNAIL;
            SizedThumbnailBitmap sizedThumbnailBitmap = new SizedThumbnailBitmap();

            if (null == sizedThumbnailBitmap.mBitmap) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = 1;
                // Bounds-only pass: fills outWidth and outHeight without allocating pixel memory.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(filePath, options);
                // A failed decode leaves -1 in outWidth or outHeight, so there is no size to
                // derive a sample factor from.
                if (options.mCancel || options.outWidth == -1
                        || options.outHeight == -1) {
                    return null;
                }
                // Example: a 4000x3000 JPEG as MINI_KIND gets 16 and decodes to about 250x187, and
                // as MICRO_KIND gets 24 and decodes to about 166x125.
                options.inSampleSize =
                        computeSampleSize(options, targetSize, maxPixels);
                options.inJustDecodeBounds = false;
                options.inDither = false;
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                bitmap = BitmapFactory.decodeFile(filePath, options);
            }
        } catch (Exception ex) {
            // Any exception is logged and leaves bitmap null, which also skips the micro crop.
            Log.e(TAG, "", ex);
        }
        // Crops the decoded image to 128x128 and recycles the larger decoded bitmap; the result is
        // null if transform fails.
        if (kind == Thumbnails.MICRO_KIND && bitmap != null) {
            bitmap = extractThumbnail(bitmap,
                    TARGET_SIZE_MICRO_THUMBNAIL,
                    TARGET_SIZE_MICRO_THUMBNAIL,
                    OPTIONS_RECYCLE_INPUT);
        }
        return bitmap;
    }

    public static Bitmap createVideoThumbnail(String filepath) {
        // Always requests the platform's MINI_KIND size, with no micro variant.
        return android.media.ThumbnailUtils.createVideoThumbnail(filepath, Thumbnails.MINI_KIND);
    }

    /**
     * Holder for a decoded thumbnail; createImageThumbnail only reads mBitmap.
     */
    private static class SizedThumbnailBitmap {
        public byte[] mThumbnailData;
        public Bitmap mBitmap;
        public int mThumbnailWidth;
        public int mThumbnailHeight;
    }

    private static String getFileType(String fileName) {
        int pos = fileName.lastIndexOf(".");
        String fileType;
        if (pos < 0)
            fileType = null;
        else {
            fileType = fileName.substring(pos + 1).toUpperCase();
        }
        return fileType;
    }

    private static void createThumbnailFromEXIF(String filePath, int targetSize,
                                                int maxPixels, SizedThumbnailBitmap sizedThumbnailBitmap) {
        System.currentTimeMillis();
        if (filePath == null)
            return;
        byte[] array = null;
        try {
            ExifInterface exif = new ExifInterface(filePath);
            if (exif != null) {
                array = exif.getThumbnail();
            }
        } catch (IOException ex) {
            Log.w(TAG, ex);
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        BitmapFactory.Options fileOptions = new BitmapFactory.Options();
        int width = 0;
        if (array != null) {
            fileOptions.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(array, 0, array.length, fileOptions);
            fileOptions.inSampleSize = computeSampleSize(
                    fileOptions, targetSize, maxPixels);
            width = fileOptions.outWidth / fileOptions.inSampleSize;
        }

        if (array != null && width >= 0) {
            // Use the thumbnail embedded in the EXIF data.
            int thumbnailWidth = fileOptions.outWidth;
            int thumbnailHeight = fileOptions.outHeight;
            fileOptions.inJustDecodeBounds = false;
            sizedThumbnailBitmap.mBitmap =
                    BitmapFactory.decodeByteArray(
                            array, 0, array.length, fileOptions);
            if (sizedThumbnailBitmap.mBitmap != null) {
                sizedThumbnailBitmap.mThumbnailData = array;
                sizedThumbnailBitmap.mThumbnailWidth = thumbnailWidth;
                sizedThumbnailBitmap.mThumbnailHeight = thumbnailHeight;
            }
        } else {
            // No embedded thumbnail: decode the file itself.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filePath, options);
            options.inSampleSize = computeSampleSize(options, targetSize, maxPixels);
            int newWidth = options.outWidth / options.inSampleSize;

            options.inJustDecodeBounds = false;
            try {
                sizedThumbnailBitmap.mBitmap = BitmapFactory.decodeStream(new FileInputStream(filePath),
                        null, options);
            } catch (FileNotFoundException e) {
                Log.w(TAG, "createThumbnailFromEXIF(): the filePath: "
                        + filePath + " is not found!", e);
            }
        }
    }

    /**
     * Rounds the initial factor up: at most 8 becomes the next power of two (3 to 4, 5 to 8),
     * above 8 becomes the next multiple of 8 (9 to 16, 17 to 24). BitmapFactory applies
     * inSampleSize as a power of two, so the small values are kept as exact powers.
     */
    private static int computeSampleSize(BitmapFactory.Options options,
                                         int minSideLength, int maxNumOfPixels) {
        int initialSize = computeInitialSampleSize(
                options, minSideLength, maxNumOfPixels);

        int roundedSize;
        if (initialSize <= 8) {
            roundedSize = 1;
            while (roundedSize < initialSize) {
                roundedSize <<= 1;
            }
        } else {
            roundedSize = (initialSize + 7) / 8 * 8;
        }

        return roundedSize;
    }

    /**
     * lowerBound is the smallest factor that keeps the decoded pixel count within the budget, and
     * upperBound is the largest that keeps both sides at or above minSideLength. For 4000x3000
     * with 320 and 196,608, lowerBound is ceil(sqrt(61.04)) = 8 and upperBound is min(12, 9) = 9,
     * so 9 is returned.
     */
    private static int computeInitialSampleSize(
            BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
        double w = options.outWidth;
        double h = options.outHeight;
        int lowerBound = (maxNumOfPixels == UNCONSTRAINED) ? 1 :
                (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
        int upperBound = (minSideLength == UNCONSTRAINED) ? 128 :
                (int) Math.min(Math.floor(w / minSideLength),
                        Math.floor(h / minSideLength));

        // Example: a 1000x200 image for mini gives lowerBound 2 and upperBound 0, so the pixel
        // budget wins with 2.
        if (upperBound < lowerBound) {
            // return the larger one when there is no overlapping zone.
            return lowerBound;
        }

        // Both unconstrained gives 1, only the side unconstrained gives the pixel bound, and
        // otherwise the side bound is used.
        if ((maxNumOfPixels == UNCONSTRAINED) &&
                (minSideLength == UNCONSTRAINED)) {
            return 1;
        } else if (minSideLength == UNCONSTRAINED) {
            return lowerBound;
        } else {
            return upperBound;
        }
    }

    /**
     * Creates a centered bitmap of the desired size.
     *
     * @param source original bitmap source
     * @param width  targeted width
     * @param height targeted height
     */
    public static Bitmap extractThumbnail(
            Bitmap source, int width, int height, int options) {
        if (source == null) {
            return null;
        }
        float scale;
        if (source.getWidth() < source.getHeight()) {
            scale = width / (float) source.getWidth();
        } else {
            scale = height / (float) source.getHeight();
        }
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        // The forced scale-up flag makes transform take its scale-and-crop path, so small sources
        // are enlarged to fill the target.
        options |= OPTIONS_SCALE_UP;
        Bitmap thumbnail = null;
        try {
            thumbnail = transform(matrix, source, width, height, options);
        } catch (NullPointerException ex) {
            Log.e(TAG, "Error while transform", ex);
        }
        return thumbnail;
    }

    /**
     * Does nothing for null or an already recycled bitmap.
     */
    public static void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }

    private static Bitmap transform(Matrix scaler,
                                    Bitmap source,
                                    int targetWidth,
                                    int targetHeight,
                                    int options) {
        boolean scaleUp = (options & ThumbnailUtils.OPTIONS_SCALE_UP) != 0;
        boolean recycle = (options & ThumbnailUtils.OPTIONS_RECYCLE_INPUT) != 0;

        int deltaX = source.getWidth() - targetWidth;
        int deltaY = source.getHeight() - targetHeight;
        // Example without scale-up: a 100x60 source into 128x128 gives src (0,0,100,60) and dst
        // offsets (128-100)/2 = 14 and (128-60)/2 = 34, so it is drawn unscaled in the middle.
        if (!scaleUp && (deltaX < 0 || deltaY < 0)) {
            /**
             * In this case the bitmap is smaller, at least in one dimension,
             * than the target.  Transform it by placing as much of the image
             * as possible into the target and leaving the top/bottom or
             * left/right (or both) black.
             */
            Bitmap b2 = Bitmap.createBitmap(targetWidth, targetHeight,
                    Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(b2);

            int deltaXHalf = Math.max(0, deltaX / 2);
            int deltaYHalf = Math.max(0, deltaY / 2);
            Rect src = new Rect(
                    deltaXHalf,
                    deltaYHalf,
                    deltaXHalf + Math.min(targetWidth, source.getWidth()),
                    deltaYHalf + Math.min(targetHeight, source.getHeight()));
            int dstX = (targetWidth - src.width()) / 2;
            int dstY = (targetHeight - src.height()) / 2;
            Rect dst = new Rect(
                    dstX,
                    dstY,
                    targetWidth - dstX,
                    targetHeight - dstY);
            c.drawBitmap(source, src, dst, null);
            if (recycle) {
                source.recycle();
            }
            return b2;
        }

        Matrix scaleTemp = null;
        float bitmapWidthF = source.getWidth();
        float bitmapHeightF = source.getHeight();

        // A source wider than the target is scaled to match the target height so its width
        // overflows and is cropped, otherwise it is matched on width.
        float bitmapAspect = bitmapWidthF / bitmapHeightF;
        float viewAspect = (float) targetWidth / targetHeight;

        if (bitmapAspect > viewAspect) {
            float scale = targetHeight / bitmapHeightF;
            // A scale between 0.9 and 1 is skipped and the center crop trims the excess instead;
            // for example, 140x140 into 128x128 (scale 0.914) is cropped from (6,6) without
            // scaling.
            if (scale < .9F || scale > 1F) {
                scaleTemp = scaler;
                scaleTemp.setScale(scale, scale);
            }
        } else {
            float scale = targetWidth / bitmapWidthF;
            if (scale < .9F || scale > 1F) {
                scaleTemp = scaler;
                scaleTemp.setScale(scale, scale);
            }
        }

        Bitmap b1;
        if (scaleTemp != null) {
            try {
                // Filtered scaling; on OutOfMemoryError the source is recycled whatever the flags,
                // and null is returned.
                b1 = Bitmap.createBitmap(source, 0, 0,
                        source.getWidth(), source.getHeight(), scaleTemp, true);
            } catch (OutOfMemoryError oomEx) {
                recycleBitmap(source);
                return null;
            }
        } else {
            b1 = source;
        }

        // The input is recycled only once a distinct scaled copy exists, so b1 never points at a
        // recycled bitmap.
        if (recycle && b1 != source) {
            source.recycle();
        }

        // Example: 1000x800 into 128x128 scales by 0.16 to 160x128, so deltaX is 32 and the crop
        // starts at (16,0).
        deltaX = Math.max(0, b1.getWidth() - targetWidth);
        deltaY = Math.max(0, b1.getHeight() - targetHeight);
        Bitmap b2 = Bitmap.createBitmap(
                b1,
                deltaX / 2,
                deltaY / 2,
                targetWidth,
                targetHeight);

        // createBitmap may hand back b1 itself when the crop covers it exactly, and then b1 must
        // stay alive as the result.
        if (b2 != b1) {
            if (recycle || b1 != source) {
                b1.recycle();
            }
        }
        return b2;
    }
}
