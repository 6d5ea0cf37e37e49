/*
 * Holds the image and frame settings on the UI side and passes them to a FrameEngine that lives on
 * the GL thread. Each setter stores its value in a field and then queues a runnable through
 * queueEvent. onSurfaceCreated builds a new engine from those fields and restores the orientation
 * and scale type that onPause captured before it recycled the old engine. Both save methods queue
 * their work and block the caller on lock until the GL thread reports it is done. onDrawFrame
 * reapplies mFrame, processes and draws on every frame.
 */
package com.melmemex.frame.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.opengl.GLES20;
import android.util.AttributeSet;

import com.melmemex.filter.FilterSurface;
import com.melmemex.frame.EditFrame;
import com.melmemex.frame.Frame;
import com.melmemex.frame.FrameEngine;
import com.cydelor.watermark.Watermark;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The surface which shows the frame result
 * 
 */
public class FrameSurface extends FilterSurface {

	/** FrameEngine instance, responsible for actually applying the frame */
	private FrameEngine mFrameEngine;
	/** Configured frame for editing (e.g. crop) */
	private EditFrame mEditFrame;
	/** Currently set frame */
	private Frame mFrame;
	/** Configured frame for applying frame effect */
	private Frame mEffectFrame;

	/**
	 * Orientation for current image, kept so that it can be restored to the
	 * FrameEngine that is recreated when the surface is created again
	 */
	private int mEngineOrientation = -1;
	/**
	 * Scale type for current image, kept so that it can be restored to the
	 * FrameEngine that is recreated when the surface is created again
	 */
	private String mScaleType = "fit_center";

	public FrameSurface(Context context) {
		super(context);
	}

	public FrameSurface(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public Frame getFrame() {
		return mFrame;
	}

	public Frame getEffectFrame() {
		// Returns null only while the engine is in crop mode; with no engine, isCrop is false and
		// the stored effect frame is returned.
		return isCrop() ? null : mEffectFrame;
	}

	public void setFrame(Frame frame) {
		mFrame = frame;
		// EditFrames and crop-only frames leave mEffectFrame untouched, so the last effect frame
		// survives a switch into crop editing and can be reapplied when the surface is recreated.
		if (!(mFrame instanceof EditFrame) && !mFrame.isOnlyForCrop()) {
			mEffectFrame = mFrame;
		}
		if (mFrame instanceof EditFrame) {
			mEditFrame = (EditFrame) mFrame;
		}
		if (mFrameEngine != null) {
			queueEvent(new Runnable() {

				@Override
				public void run() {
					// Checked again on the GL thread because a runnable queued by onPause may
					// already have recycled and nulled the engine.
					if (mFrameEngine != null) {
						mFrameEngine.setFrame(mFrame);
					}
				}
			});
		}
	}

	public boolean isCrop() {
		return mFrameEngine != null ? mFrameEngine.isCrop() : false;
	}

	@Override
	public void save(final Bitmap saveBitmap) {
		// A one-element array lets the runnable set a flag that the caller can see. Reading it
		// under lock inside a loop covers the case where notify fires before the caller starts
		// waiting.
		final boolean[] done = new boolean[1];
		queueEvent(new Runnable() {

			@Override
			public void run() {
				if (mFrameEngine != null) {
					mFrameEngine.save(saveBitmap);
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
			// An interrupt ends the wait early, and modified is still cleared below.
			e.printStackTrace();
		}

		modified = false;
	}

	@Override
	public synchronized Point save(final byte[] data, final String destPath, final Watermark watermark) {
		final Point point = new Point();

		final boolean[] done = new boolean[1];
		queueEvent(new Runnable() {

			@Override
			public void run() {

				if (mFrameEngine != null) {
					// Null data means the image already stored in imageData is used.
					byte[] realData = data;
					if (realData == null) {
						realData = imageData;
					}
					// A separate engine renders the saved output, so the on-screen engine's image
					// and state stay unchanged; it is recycled once the save finishes.
					FrameEngine frameEngine = new FrameEngine(getContext());
					frameEngine.setImage(realData);
					frameEngine.setFrame(mFrame);
					frameEngine.process();
					Point p = frameEngine.save(destPath, null);
					// If there is no engine, the returned point stays at 0,0.
					point.x = p.x;
					point.y = p.y;
					frameEngine.recycle();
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

		return point;
	}

	@Override
	public synchronized void setImage(final byte[] data) {
		// Only a different array reference marks the surface as modified; passing the same array
		// again keeps the flag as it was.
		if(data != this.imageData) {
			modified = true;			
		}
		
		this.imageData = data;
		updateImageSize();

		if (mFrameEngine != null) {
			queueEvent(new Runnable() {
				
				@Override
				public void run() {
					// Null data is still stored in imageData but is not pushed to the engine.
					if (mFrameEngine != null && data != null) {
						mFrameEngine.setImage(data);
					}
				}
			});
		}
	}

	@Override
	public synchronized void setImage(final byte[] data, final int width, final int height) {
		this.nv21Data = data;
		this.imageWidth = width;
		this.imageHeight = height;

		queueEvent(new Runnable() {

			@Override
			public void run() {
				if (mFrameEngine != null) {
					mFrameEngine.setImage(data, width, height);
				}
			}
		});
	}

	/**
	 * Set image bitmap
	 * 
	 * @param bitmap
	 *            the image to show
	 * 
	 */
	public void setImage(final Bitmap bitmap) {
		this.originalBitmap = bitmap;
		this.imageWidth = bitmap.getWidth();
		this.imageHeight = bitmap.getHeight();
		queueEvent(new Runnable() {

			@Override
			public void run() {
				if (mFrameEngine != null) {
					mFrameEngine.setImage(bitmap);
				}
			}
		});
	}

	@Override
	public void onPause() {
		queueEvent(new Runnable() {

			@Override
			public void run() {
				if (mFrameEngine != null) {
					// Captured before recycle so that onSurfaceCreated can restore them; crop mode
					// is remembered as "center_crop".
					mEngineOrientation = mFrameEngine.getOrientation();
					mScaleType = mFrameEngine.isCrop() ? "center_crop" : "fit_center";
					mFrameEngine.recycle();
				}
				mFrameEngine = null;
			}
		});

		super.onPause();
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		if (mFrameEngine != null) {
			com.melmemex.util.LogUtil.startLogTime("zhl process");
			// Reapplying on every draw keeps the engine in step with the latest setFrame even when
			// its queued runnable was skipped.
			mFrameEngine.setFrame(mFrame);
			mFrameEngine.process();
			com.melmemex.util.LogUtil.stopLogTime("zhl process");

			com.melmemex.util.LogUtil.startLogTime("zhl draw");
			GLES20.glViewport(0, 0, getWidth(), getHeight());
			mFrameEngine.draw();
			com.melmemex.util.LogUtil.stopLogTime("zhl draw");
		}
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		if (mFrameEngine == null) {
			mFrameEngine = new FrameEngine(getContext());

			// Image sources are tried in order: byte data, then NV21 with its size, then the
			// bitmap.
			if (imageData != null) {
				mFrameEngine.setImage(imageData);
			} else if(nv21Data != null){
				mFrameEngine.setImage(nv21Data, imageWidth,imageHeight);
			} else if (originalBitmap != null) {
				mFrameEngine.setImage(originalBitmap);	
			} 
			// Stays -1 if onPause has not yet captured an orientation.
			mFrameEngine.setOrientation(mEngineOrientation);

			if (mEditFrame != null) {
				mEditFrame.clearOnlyForCrop();
				mFrameEngine.setEditProgram(mEditFrame);
			}
			if (mEffectFrame != null) {
				mEffectFrame.clearOnlyForCrop();
				mFrameEngine.setFrame(mEffectFrame);
			}

			// A frame that is not crop-only is replaced by the effect frame. When the surface was
			// paused in crop mode, that frame is marked crop-only again with the saved scale type.
			if (!mFrame.isOnlyForCrop()) {
				mFrame = mEffectFrame;
				if (mScaleType.equals("center_crop")) {
					mFrame.setAsOnlyForCrop();
					mFrame.setScaleType(mScaleType);
				}
			} else {
				mFrameEngine.setFrame(mFrame);
			}
			mFrameEngine.setScaleType(mScaleType);

			requestRender();
		}
	}

}
