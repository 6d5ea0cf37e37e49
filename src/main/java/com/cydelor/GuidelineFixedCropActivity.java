/*
 * Shows a photo in a CropImageView locked to the ratio given in the intent. The photo comes from
 * the intent's data or, when there is none, from the in-app gallery through
 * startActivityForResult. showPhoto loads mBitmap once, and it is the source for the crop. The
 * confirm button cuts the view's rectangle out of mBitmap, scales it down, writes it to the cache
 * directory and returns the file path. A photo that fails to load closes the screen.
 */
package com.cydelor;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.cam001.util.BitmapUtil;
import com.evvemex.facecam.BaseActivity;
import com.evvemex.facecam.route.Activity;
import com.evvemex.facecam.route.Router;
import com.ixtanex.hz.selfportrait.editor.crop.CropImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The fixed-ratio crop screen (action "com_cydelor_action_guideline_fixed_crop"): it crops the
 * intent's photo, or one picked in the app's gallery, to aspectRatioX:aspectRatioY, scales the part
 * to at most maxWidth x maxHeight and returns the path of its JPEG (at "quality") as
 * "crop_bitmap_key". Back ends with RESULT_CANCELED.
 */
@Activity(path = "guideline_fixed_crop_blur")
public class GuidelineFixedCropActivity extends BaseActivity implements View.OnClickListener {

    private static final int REQUEST_PICK_PHOTO = 1;
    /**
     * Bound handed to BitmapUtil.getBitmap for both width and height when the photo is loaded.
     */
    private static final int MAX_PHOTO_SIZE = 2048;

    private CropImageView mCropImageView;
    private Bitmap mBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guideline_fixed_crop);
        mCropImageView = (CropImageView) findViewById(R.id.crop_image_view);
        // Both ratio extras default to 1, which gives a square crop.
        mCropImageView.setFixedAspectRatio(true);
        mCropImageView.setAspectRatio(getIntent().getIntExtra("aspectRatioX", 1), getIntent().getIntExtra("aspectRatioY", 1));
        findViewById(R.id.btn_crop_cancel).setOnClickListener(this);
        findViewById(R.id.btn_crop_sure).setOnClickListener(this);
        if (getIntent().getData() != null) {
            showPhoto(getIntent().getData());
        } else {
            Intent pick = Router.getInstance().build("gallery").getIntent(this);
            pick.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(pick, REQUEST_PICK_PHOTO);
        }
    }

    private void showPhoto(Uri uri) {
        mBitmap = BitmapUtil.getBitmap(uri, this, MAX_PHOTO_SIZE, MAX_PHOTO_SIZE);
        // Without a bitmap there is nothing to crop, so the screen closes with the default
        // RESULT_CANCELED.
        if (mBitmap == null) {
            finish();
            return;
        }
        mCropImageView.setImageBitmap(mBitmap);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // the gallery's back also ends with RESULT_OK, but without a photo: the screen closes
        if (requestCode == REQUEST_PICK_PHOTO) {
            // The result code isn't checked here; showPhoto settles whether a photo arrived.
            showPhoto(data == null ? null : data.getData());
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_crop_sure && mBitmap != null) {
            Rect rect = new Rect();
            // The rect is rounded to whole pixels, and createBitmap then uses it as bounds inside
            // mBitmap.
            mCropImageView.getTransformRectF().round(rect);
            // The crop only ever shrinks. A 2000x1000 crop with the 1024 defaults gives min(1,
            // min(0.512, 1.024)) = 0.512, so the result is 1024x512. A 500x500 crop keeps a scale
            // of 1.
            float scale = Math.min(1f, Math.min(getIntent().getIntExtra("maxWidth", 1024) / (float) rect.width(),
                    getIntent().getIntExtra("maxHeight", 1024) / (float) rect.height()));
            Matrix matrix = new Matrix();
            matrix.setScale(scale, scale);
            Bitmap crop = Bitmap.createBitmap(mBitmap, rect.left, rect.top, rect.width(), rect.height(), matrix, true);
            // A millisecond timestamp keeps successive crop files apart.
            File file = new File(getCacheDir(), "crop_" + System.currentTimeMillis() + ".jpg");
            try (FileOutputStream out = new FileOutputStream(file)) {
                crop.compress(Bitmap.CompressFormat.JPEG, getIntent().getIntExtra("quality", 100), out);
                // The result is set only after compress returns; on IOException no result is set,
                // but finish still runs.
                setResult(RESULT_OK, new Intent().putExtra("crop_bitmap_key", file.getAbsolutePath()));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Cancel and a confirm without a bitmap also reach this line and end with the default
        // RESULT_CANCELED.
        finish();
    }
}
