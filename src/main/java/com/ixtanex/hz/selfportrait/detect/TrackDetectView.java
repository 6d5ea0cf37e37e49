/*
 * Custom view that keeps an array of face rectangles and a nine-patch image used as a face frame.
 * setFaces stores the supplied array and requests a redraw. setFaceRectResource replaces the frame
 * bitmap and rebuilds its NinePatch from that bitmap's chunk.
 */
package com.ixtanex.hz.selfportrait.detect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.os.Handler;
import android.view.View;

import com.melmemex.faceeditor.R;

/**
 *
 *  类描述：跟踪layoutview
 */
public class TrackDetectView extends View {

    private Handler mHandler = null;					//消息句柄

    private Rect[] mRectFaces = null;					// 人脸跟踪区域数据

    private Bitmap mDrawFace = null;
    private NinePatch mNpFace = null;

    public TrackDetectView(Context context) {
        super(context);
    }


    /**
     * 设置事件处理句柄
     *
     * @param mHandler
     */
    public void setHandler(Handler mHandler) {
        this.mHandler = mHandler;
    }

    /**
     * 初始化人脸跟踪区域资源文件，资源存放在mDrawFace中
     */
    private void initialize() {

        mDrawFace = BitmapFactory.decodeResource(getResources(),
                R.drawable.camera_face_rect_normal);
        // The chunk is read from the decoded bitmap itself, and getNinePatchChunk returns null
        // when the resource is not a nine-patch image.
        mNpFace = new NinePatch(mDrawFace, mDrawFace.getNinePatchChunk(), "");
    }

    /**
     * 设置人脸框使用的图片
     * @param id 资源文件ID
     */
    public void setFaceRectResource(final int id){
        mDrawFace = BitmapFactory.decodeResource(getResources(), id);
        mNpFace = new NinePatch(mDrawFace, mDrawFace.getNinePatchChunk(), "");
    }

    /**
     * 设置人脸区域数据
     *
     * @param faces
     */
    public void setFaces(final Rect[] faces) {
        //刷新绘制区域
        mRectFaces = faces;
        // Unlike invalidate, postInvalidate may be called from a thread other than the UI thread,
        // and the redraw happens later on the UI thread.
        postInvalidate();
    }


    /**
     * 重载onDraw函数
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }
}
