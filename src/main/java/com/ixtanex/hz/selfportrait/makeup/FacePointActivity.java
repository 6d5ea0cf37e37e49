/*
 * loadBitmap supplies the photo, and FacePointUtil's default face for the photo's size supplies
 * the starting points; both go to the FacePointView, whose change callback keeps mPoints current.
 * On confirm, getMarkedFace turns mPoints into a FaceInfo, its face rectangle is clipped to the
 * photo, and the result goes back under getResultKey. Subclasses change only where the photo comes
 * from and which result key is used.
 */
package com.ixtanex.hz.selfportrait.makeup;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;

import com.cam001.util.BitmapUtil;
import com.cydelor.face.FacePointUtil;
import com.evvemex.facecam.R;
import com.evvemex.facecam.simple.widget.FacePointView;
import com.ixtanex.hz.selfportrait.detect.FaceInfo;
import com.melmemex.faceeditor.AppConfig;

/**
 * Where the engine found no face, the user marks it: three points on the photo, the eyes and the
 * mouth, start where a face in the middle would have them and are dragged into place; confirm
 * returns the face built from them as "face_info" (with the caller's "target_mode").
 */
public class FacePointActivity extends Activity {

    /**
     * Passed as both bounds to BitmapUtil.getBitmap on the Uri path only; a bitmap handed over
     * under the key is used at its own size.
     */
    private static final int MAX_SIZE = 1600;

    protected FacePointView mPointView;
    protected Bitmap mBitmap;
    /** Left eye, right eye and mouth: x,y pairs in the photo's pixels. */
    protected float[] mPoints;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_face_point);
        mBitmap = loadBitmap();
        // When neither source gives a photo, the screen closes cancelled, with no data.
        if (mBitmap == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        FaceInfo start = FacePointUtil.createDefaultFace(mBitmap.getWidth(), mBitmap.getHeight());
        mPoints = new float[]{start.eye1.centerX(), start.eye1.centerY(), start.eye2.centerX(),
                start.eye2.centerY(), start.mouth.centerX(), start.mouth.centerY()};
        mPointView = (FacePointView) findViewById(R.id.face_point_mark_view);
        mPointView.setImageBitmap(mBitmap);
        mPointView.setFacePoints(mPoints);
        mPointView.setOnFacePointChangeListener(new FacePointView.OnFacePointChangeListenter() {
            @Override
            public void onFacePointChange(float[] points) {
                // The view's array replaces mPoints as given, so confirm reads the latest drag;
                // the other callbacks need no action here.
                mPoints = points;
            }

            @Override
            public void onFacePointUp(int index) {
            }

            @Override
            public void onFacePointMove(float x, float y) {
            }

            @Override
            public void onFacePointDown(int index) {
            }
        });
        findViewById(R.id.face_point_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm();
            }
        });
        findViewById(R.id.face_point_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }

    /** The photo the editor handed over under its key, else the one at the intent's Uri. */
    protected Bitmap loadBitmap() {
        // Without the extra the key is 0, which is then looked up like any other key.
        int key = getIntent().getIntExtra("editoract_uniq_key", 0);
        Bitmap bitmap = AppConfig.getInstance().mSparseEditorBmp.get(key);
        if (bitmap != null) {
            // The bitmap is removed once taken, so the shared map stops holding it; a second call,
            // as after the activity is recreated, falls through to the intent's Uri.
            AppConfig.getInstance().mSparseEditorBmp.remove(key);
            return bitmap;
        }
        if (getIntent().getData() != null) {
            return BitmapUtil.getBitmap(getIntent().getData(), this, MAX_SIZE, MAX_SIZE);
        }
        return null;
    }

    /** The marked face, in the photo's pixels. */
    protected FaceInfo getMarkedFace() {
        int[] p = new int[6];
        for (int i = 0; i < 6; i++) {
            // Rounded to whole pixels; for example, 120.5 becomes 121 and 80.4 becomes 80.
            p[i] = Math.round(mPoints[i]);
        }
        // createFace takes the right eye first and swaps the eyes itself when they come reversed
        return FacePointUtil.createFace(p[2], p[3], p[0], p[1], p[4], p[5]);
    }

    protected String getResultKey() {
        return "face_info";
    }

    protected void confirm() {
        FaceInfo face = getMarkedFace();
        Rect bounds = new Rect(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
        // Rect.intersect leaves the rectangle unchanged when it does not overlap the photo at all.
        face.face.intersect(bounds);
        Intent data = new Intent();
        data.putExtra(getResultKey(), face);
        // Echoed from the request, or 0 when the request carried none.
        data.putExtra("target_mode", getIntent().getIntExtra("target_mode", 0));
        setResult(RESULT_OK, data);
        finish();
    }
}
