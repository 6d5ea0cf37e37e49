/*
 * Saves a captured camera frame as a filtered JPEG without blocking the caller. savePicture starts
 * a worker thread that checks storage, builds a path from the capture time and passes the frame to
 * filterSurfaceSave. filterSurfaceSave queues the rendering on the GL thread of the
 * CameraActivity's filter view and waits until that event has written the file. The worker then
 * registers the file with MediaStore, asks the media scanner to index it, records the path in
 * OnPictureTokenInfo and calls the subclass hooks. Filter settings come from the constructor's
 * FilterView, but the event queue comes from the activity, so the activity must be a
 * CameraActivity.
 */
package com.evvemex.facecam.setting;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.evvemex.facecam.AppConfig;
import com.evvemex.facecam.R;
import com.evvemex.facecam.camera.CameraActivity;
import com.evvemex.facecam.setting.feedback.OnPictureTokenInfo;
import com.melmemex.filter.FilterEngine;
import com.melmemex.filter.FilterView;
import com.melmemex.util.CameraUtil;
import com.melmemex.util.ExifUtil;
import com.melmemex.util.StorageUtil;
import com.cydelor.watermark.Watermark;
import com.cydelor.watermark.WatermarkFactory;

import java.io.File;

public abstract class FastSelfieMode {

	final private String TAG = "FastSelfieMode";
	private FilterView mFilterView;
	private Activity mActivity;
	/**
	 * Receives a message with what 4100 and the failure text resource in arg1 when the saved image
	 * has no size.
	 */
	private Handler mHandler;

	public FastSelfieMode(Activity activity, Handler handler, FilterView mFilterView) {
		mActivity = activity;
		mHandler = handler;
		this.mFilterView = mFilterView;
	}

	/**
	 * 异步保存图片数据
	 * @param data
	 */
	public void savePicture(final byte[] data, final float aspectRatio) {

		// A separate thread is needed because filterSurfaceSave blocks until the GL thread has
		// finished writing.
		new Thread(new Runnable() {
			@Override
			public void run() {

				final long dateTaken = System.currentTimeMillis();
				if (!StorageUtil.checkStorage()) {
					// This failure callback runs on the worker thread, unlike
					// onPictureSaveSuccess, so a subclass that updates views must post to the UI
					// thread itself.
					onPictureSaveFailed();
					return;
				}
				final String path = CameraUtil.createJpegPath(dateTaken);

				// filter surface: write file
				Point size = filterSurfaceSave(data, path, aspectRatio);

				// The orientation is read back from the file that was just written and passed on
				// to MediaStore.
				int angle = ExifUtil.getOrientation(path);

				if (size == null || size.x <= 0 || size.y <= 0) {
					// failed
					Message msg = mHandler.obtainMessage();
					msg.arg1 = R.string.save_failed_tips;
					msg.arg2 = 0;
					msg.what = 4100;
					mHandler.sendMessage(msg);

					onPictureSaveFailed();
					return;
				}

				// The fourth argument is width times height, for example 1080 x 1440 gives
				// 1555200.
				StorageUtil.insertImageToMediaStore(path, dateTaken, angle, size.x * size.y, null,
						mActivity.getContentResolver());
				Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
				intent.setData(Uri.fromFile(new File(path)));
				mActivity.sendBroadcast(intent);

				OnPictureTokenInfo.getInstance(mActivity.getApplicationContext()).setPictureTokenPath(path);

				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						onPictureSaveSuccess();
					}
				});
			}
		}).start();

	}

	public Watermark getWaterMark() {
		// 水印
		final int watermarkIndex = AppConfig.getInstance().getWaterMarkIndex();
		Watermark watermark = null;
		// Index 0 means no watermark, so null is returned without building the list.
		if (watermarkIndex > 0) {
			watermark = WatermarkFactory.createWatermarkList().get(watermarkIndex);
		}
		return watermark;
	}

	/**
	 * send data to filterSurface to save,it is synchronized
	 * @param data
	 * @param path
	 * @param aspectRatio
	 * @return
	 */
	private Point filterSurfaceSave(final byte[] data, final String path, final float aspectRatio) {
		// The lock, the result point and the one-element done array are shared with the GL event;
		// the event writes its results into these final locals.
		final Object lock = new Object();
		final Point size = new Point();
		final boolean[] done = new boolean[1];

		((CameraActivity) mActivity).mFilterView.mFilterView.queueEvent(new Runnable() {
			@Override
			public void run() {
				// filter surface: write file
				FilterEngine filterEngine = new FilterEngine(mActivity.getApplicationContext());
				filterEngine.setBeauty(mFilterView.getBeauty());
				filterEngine.setImage(data);
				filterEngine.setRotaion(0, mFilterView.isSaveMirror());
				filterEngine.setFilter(mFilterView.getFilter(), ((CameraActivity) mActivity).getFilterRotateDegree());
				filterEngine.setPreviewRotate(0);
				filterEngine.setParticles(mFilterView.getParticles());
				filterEngine.setStrength(mFilterView.getStrength());
				filterEngine.setVignette(mFilterView.getVignette());
				filterEngine.setBlur(mFilterView.getBlur());
				filterEngine.setBrightness(mFilterView.getBrightness());
				filterEngine.setFaceRect(mFilterView.getFaceRect());
				// A ratio of 0.75 (a 3:4 frame) is left to the engine's default, while any other
				// value, such as 1.0 for a square frame, is applied explicitly.
				if (aspectRatio != 0.75) {
					filterEngine.setAspect(aspectRatio);
				}
				filterEngine.setWaterMark(AppConfig.getInstance().getWaterMarkIndex() > 0 ? getWaterMark() : null);
				filterEngine.process();
				Point savePoint = filterEngine.save(path, null);
				size.x = savePoint.x;
				size.y = savePoint.y;
				// The engine is recycled before the waiting thread is woken, so its resources are
				// released on the GL thread that created them.
				filterEngine.recycle();
				synchronized (lock) {
					done[0] = true;
					lock.notify();
				}
			}
		});

		// block until the GL thread has saved the image
		try {
			// The done flag lets this thread skip the wait when the GL event has already
			// finished. An interrupt ends the wait early and returns a
			// size that may still be 0 x 0, which the caller treats as a failure.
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

	protected abstract void onPictureSaveSuccess();

	protected abstract void onPictureSaveFailed();
}
