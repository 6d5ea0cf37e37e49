/*
 * Keeps two parallel lists: the picked Uris and the paths of their copies in the app's cache,
 * where entry i of both is the same picture. addImage copies a picture, rejects it if too big,
 * appends it and rebuilds the thumbnails. Deleting is split in two steps: a tap on a thumbnail
 * stores its index and posts a message to FeedbackActivity's handler, and after the user confirms,
 * deleteImage removes that entry and its file. clear deletes every copy.
 */
package com.evvemex.facecam.setting.feedback;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evvemex.facecam.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The feedback form's attached pictures (three at most, each under 3 MB): a copy of each picked
 * picture in the app's cache, shown as a thumbnail in R.id.feedback_image_layout. Tapping a
 * thumbnail asks FeedbackActivity (through its handler) to confirm deleting it.
 */
public class ImageUploadView {
    private static final String TAG = "ImageUploadView";
    private static final int MAX_IMAGES = 3;
    /**
     * 3 * 1024 * 1024 = 3,145,728 bytes; a copy of exactly that size is already rejected.
     */
    private static final long MAX_IMAGE_BYTES = 3 * 1024 * 1024;

    private final Activity mActivity;
    private final Handler mHandler;
    private final LinearLayout mImageLayout;
    private final List<Uri> mImageUriList = new ArrayList<Uri>();
    private final List<String> mImagePathList = new ArrayList<String>();
    /**
     * The index of the last tapped thumbnail, or -1 when none is pending.
     */
    private int mDeleteIndex = -1;

    public ImageUploadView(Activity activity, Handler handler) {
        mActivity = activity;
        mHandler = handler;
        mImageLayout = (LinearLayout) activity.findViewById(R.id.feedback_image_layout);
    }

    /** True while another picture may be attached. */
    public boolean checkThreeImages() {
        // addImage doesn't check the count itself, so callers ask this first; the answer is false
        // once three pictures are held.
        return mImageUriList.size() < MAX_IMAGES;
    }

    public void addImage(Uri uri) {
        File copy = new File(mActivity.getCacheDir(), "feedback_" + System.currentTimeMillis() + ".jpg");
        long size = copyImage(uri, copy);
        // A picture that can't be read is dropped without any message.
        if (size < 0) {
            return;
        }
        // The size is only known after the whole copy is written, so an oversized copy is deleted
        // and the handler asked to show the 3 MB dialog.
        if (size >= MAX_IMAGE_BYTES) {
            copy.delete();
            mHandler.sendEmptyMessage(FeedbackActivity.MSG_SHOW_LESS_THAN_3MB_DIALOG);
            return;
        }
        // Both lists grow together, keeping their indexes in step.
        mImageUriList.add(uri);
        mImagePathList.add(copy.getAbsolutePath());
        showImages();
    }

    /** Removes the picture whose thumbnail was tapped last. */
    public void deleteImage() {
        // The range check makes a second call, or a call after clear, remove nothing.
        if (mDeleteIndex >= 0 && mDeleteIndex < mImageUriList.size()) {
            mImageUriList.remove(mDeleteIndex);
            // remove returns the copy's path, so the file is deleted along with its entry.
            new File(mImagePathList.remove(mDeleteIndex)).delete();
            showImages();
        }
        mDeleteIndex = -1;
    }

    public void clear() {
        for (String path : mImagePathList) {
            new File(path).delete();
        }
        mImageUriList.clear();
        mImagePathList.clear();
        showImages();
    }

    public List<Uri> getImageUriList() {
        // The live list, so callers see later additions and deletions; the path list below is
        // returned as a copy.
        return mImageUriList;
    }

    public List<String> getImagePathList() {
        return new ArrayList<String>(mImagePathList);
    }

    private long copyImage(Uri uri, File target) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = mActivity.getContentResolver().openInputStream(uri);
            // openInputStream can return null for some providers; that counts as unreadable.
            if (in == null) {
                return -1;
            }
            out = new FileOutputStream(target);
            byte[] buffer = new byte[8192];
            long total = 0;
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                // The total of bytes written is the copy's size, which addImage checks against the
                // limit.
                total += n;
            }
            return total;
        } catch (IOException e) {
            Log.e(TAG, "cannot read " + uri, e);
            // A partial copy is deleted so no truncated file stays in the cache.
            target.delete();
            return -1;
        } finally {
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void showImages() {
        // Rebuilt from scratch on every change, so each thumbnail's captured index matches its
        // current place in the lists.
        mImageLayout.removeAllViews();
        // 72 dp in pixels: at density 2.0 that is a 144 px square with an 18 px right margin.
        int size = (int) (72 * mActivity.getResources().getDisplayMetrics().density);
        for (int i = 0; i < mImagePathList.size(); i++) {
            ImageView thumb = new ImageView(mActivity);
            thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
            BitmapFactory.Options options = new BitmapFactory.Options();
            // A sample of 4 decodes a quarter of each side, one sixteenth of the pixels, which is
            // enough for a small thumbnail.
            options.inSampleSize = 4;
            Bitmap bitmap = null;
            try {
                InputStream in = new FileInputStream(mImagePathList.get(i));
                bitmap = BitmapFactory.decodeStream(in, null, options);
                in.close();
            } catch (IOException e) {
                Log.e(TAG, "cannot show " + mImagePathList.get(i), e);
            }
            // A null bitmap from a failed decode leaves the thumbnail blank but still tappable for
            // deletion.
            thumb.setImageBitmap(bitmap);
            // A final copy of i, because the click listener must capture a fixed value.
            final int index = i;
            thumb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDeleteIndex = index;
                    mHandler.sendEmptyMessage(FeedbackActivity.MSG_SHOW_DELETE_DIALOG);
                }
            });
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.rightMargin = size / 8;
            mImageLayout.addView(thumb, params);
        }
    }
}
