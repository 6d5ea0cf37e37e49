/*
 * Runs an image through a chain of GPU render passes and keeps the result for display or
 * read-back. The source is either a still texture loaded by the Bitmap or byte setImage overloads,
 * or an NV21 frame handed to YUVFilterProgram; whether imageTexture is null decides which one is
 * used. Setters only store parameters or lazily create and free the program objects. process()
 * reads that state in a fixed order: YUV conversion, rotation, then either the original path
 * (mirror, crop) or the filtered path (filter, bling, mirror, adjust, overlay, crop, watermark).
 * Each pass renders into one of two framebuffers taken in turn. process() stores its result in
 * outputTexture, which draw(), the save methods and saveToNV21 render or read back, so it must
 * have run first.
 */
package com.melmemex.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;

import com.cam001.filter.BlingEffect;
import com.cam001.gles.ShaderUtil;
import com.melmemex.gles.FBO;
import com.melmemex.gles.Texture;
import com.melmemex.util.CommonUtil;
import com.melmemex.util.LogUtil;
import com.cydelor.watermark.Watermark;
import com.cydelor.watermark.WatermarkUtil;

public class FilterEngine {

	/**
	 * Defaults for the adjustable parameters; 0.5 brightness counts as neutral, because the adjust
	 * pass in process is skipped while brightness stays between 0.49 and 0.51 and blur and
	 * vignette stay at or below 0.01.
	 */
	public static final float DEF_STRENGTH = 0.7f;
	public static final float DEF_VIGNETTE = 0.0f;
	public static final float DEF_BLUR = 0.0f;
	public static final float DEF_BEAUTY = 0.0f;
	public static final float DEF_BRIGHTNESS = 0.50f;

	protected Context context = null;
	protected Texture imageTexture = null;
	private FilterProgram mFilters = null;
	private float mStrength = DEF_STRENGTH;
	private float mVignette = DEF_VIGNETTE;
	private float mBlur = DEF_BLUR;
	private float mBeauty = DEF_BEAUTY;
	private float mBrightness = DEF_BRIGHTNESS;
	/**
	 * Width-to-height factor applied by the crop passes to the kept side; setWaterMark treats the
	 * 3:4 default and 0 as needing no resize.
	 */
	private float mAspect = 3.0f / 4.0f;
	private boolean isShowOriginal = false;
	/**
	 * Pass n writes into pingPongFbos[n % 2] and reads the texture written by pass n-1, so a pass
	 * never samples the framebuffer it is drawing into.
	 */
	protected FBO[] pingPongFbos = null;
	protected YUVFilterProgram yuvProgram = null;
	private FilterProgram mTransProgram = null;
	private AdjustFilterProgram mAdjustProgram = null;
	private RenderProgram mRenderProgram = null;
	private OverlayProgram mOverlayProgram = null;
	private CropAspectProgram mCropAspectProgram = null;
	private WaterMarkProgram mWaterMarkProgram = null;

	private Matrix mMatRotate = null;
	private boolean mIsMirror = false;
	private Matrix mMatMirror = null;

	/**
	 * Degrees; when rotation % 180 is 90, process swaps the output width and height.
	 */
	protected int rotation = 0;
	/**
	 * Result of the last process(); it is a ping-pong framebuffer texture, or imageTexture itself
	 * when no pass ran, so the next process() overwrites it.
	 */
	protected Texture outputTexture = null;
	protected int imageWidth = 0;
	protected int imageHeight = 0;

	private RectF mFaceRect = null;
	private BlingEffect mBlingEffect;
	/**
	 * -1 means no bling; effectBling rebuilds the effect whenever mLastBlingType differs from
	 * mCurrBlingType.
	 */
	private int mLastBlingType = -1;
	private int mCurrBlingType = -1;

	/**
	 * Only the framebuffers and the screen render program are created here; every other program is
	 * created on first use.
	 */
	public FilterEngine(Context c) {
		mStrength = DEF_STRENGTH;

		// create two FBOs for ping-pong drawing
		pingPongFbos = new FBO[2];
		for (int i = 0; i < pingPongFbos.length; i++) {
			pingPongFbos[i] = new FBO();
			pingPongFbos[i].initFBO();
		}

		mRenderProgram = new RenderProgram();

		context = c;
	}

	/**
	 * A null bitmap is ignored. The existing texture object is reused and the image size is taken
	 * from the bitmap.
	 */
	public void setImage(Bitmap bmp) {
		if (bmp != null) {
			if (imageTexture == null) {
				imageTexture = new Texture();
			}
			imageTexture.load(bmp);

			imageWidth = bmp.getWidth();
			imageHeight = bmp.getHeight();
		}
	}

	/**
	 * A beauty value above 0.01 selects the load overload that takes it, so setBeauty must be
	 * called before this to affect the image. The size is read back from the texture after
	 * loading.
	 */
	public void setImage(byte[] bytes) {
		if (imageTexture == null) {
			imageTexture = new Texture();
		}
		if (mBeauty > 0.01f) {
			imageTexture.load(bytes, mBeauty);
		} else {
			imageTexture.load(bytes);
		}

		imageWidth = imageTexture.getWidth();
		imageHeight = imageTexture.getHeight();
	}

	/**
	 * Freeing imageTexture switches process to the NV21 path, which isProcessingNv21Data reports.
	 * The two timers measure the gap between frames and the time spent uploading each frame.
	 */
	public void setImage(byte[] data, final int width, final int height) {

		LogUtil.stopLogTime("dev frameInterval");

		if (imageTexture != null) {
			imageTexture.recycle();
			imageTexture = null;
		}

		if (yuvProgram == null) {
			yuvProgram = new YUVFilterProgram();
		}

		LogUtil.startLogTime("dev setFrame");

		yuvProgram.setFrame(data, width, height);

		imageWidth = width;
		imageHeight = height;

		LogUtil.stopLogTime("dev setFrame");
		LogUtil.startLogTime("dev frameInterval");
	}

	/**
	 * A null overlay frees the overlay program, which removes the overlay pass from process;
	 * otherwise the program is created if needed and given the new data.
	 */
	public void setOverlay(byte[] overlay, final int width, final int height) {
		if (overlay == null) {
			if (mOverlayProgram != null) {
				mOverlayProgram.recycle();
				mOverlayProgram = null;
			}
		} else {
			if (mOverlayProgram == null) {
				mOverlayProgram = new OverlayProgram();
			}
			mOverlayProgram.setOvlery(overlay, width, height);
		}
	}

	/**
	 * The watermark matrix is computed for a target rectangle: the still texture size adjusted by
	 * mAspect, or the size of the last output when there is one.
	 */
	public void setWaterMark(Watermark wWatermark) {
		if (wWatermark == null) {
			if (mWaterMarkProgram != null) {
				mWaterMarkProgram.recycle();
				mWaterMarkProgram = null;
			}
		} else {
			Bitmap wfilterbmp = wWatermark
					.getImage(context.getResources());
			if (mWaterMarkProgram == null) {
				mWaterMarkProgram = new WaterMarkProgram();
			}
			mWaterMarkProgram
					.setWarterMark(wfilterbmp);

			int imgWidth = imageTexture.getWidth();
			int imgHeight = imageTexture.getHeight();
			// Worked example: a 1000x2000 texture with mAspect 1.0 is portrait, so imgHeight
			// becomes 1000/1.0 = 1000; landscape images change the width instead.
			if (mAspect != 3.0f / 4.0f && mAspect != 0.0f) {
				if (imgWidth < imgHeight) {
					imgHeight = (int) (imgWidth / mAspect);
				} else {
					imgWidth = (int) (imgHeight / mAspect);
				}
			}
			
			// A previous process() result already includes rotation and cropping, so its size
			// takes precedence.
			if(outputTexture != null){
				imgWidth = outputTexture.getWidth();
				imgHeight = outputTexture.getHeight();
			}

			mWaterMarkProgram
					.setWaterMarkMatrix(WatermarkUtil.getFilterWatermarkMatrix(
							context.getResources(), wWatermark, new Rect(0, 0,
									imgWidth, imgHeight)));
		}
	}

	/**
	 * The old filter program is freed before it is replaced. With no still image (camera mode) the
	 * new filter's animation starts at once; a null filter removes the filter pass.
	 */
	public void setFilter(Filter filter, int videoRotate) {

		if (mFilters != null) {
			mFilters.recycle();
		}

		if (filter != null) {
			mFilters = FilterProgramFactory.createFilterProgram(filter);
			mFilters.setFilterRotate(videoRotate);
			if(imageTexture == null){
				mFilters.startAnimation();
			}
		} else {
			mFilters = null;
		}
	}

	public Filter getFilter() {
		return mFilters == null ? null : mFilters.getFilter();
	}

	/**
	 * Identity matrices make process skip the rotate and mirror passes; mirroring is a horizontal
	 * flip (x scaled by -1).
	 */
	public void setRotaion(int rotation, boolean isMirror) {
		LogUtil.logV("multExpo", "setRotaion:" + rotation);
		if (mMatRotate == null) {
			mMatRotate = new Matrix();
		}
		mMatRotate.setRotate(rotation);
		this.rotation = rotation;

		if (mMatMirror == null) {
			mMatMirror = new Matrix();
		}
		if (isMirror) {
			mMatMirror.setScale(-1, 1);
		} else {
			mMatMirror.reset();
		}
		mIsMirror = isMirror;
	}

	/**
	 * Only affects FilterMultExpoProgram. In camera mode the ratio is 3:4, inverted to 4:3 at 90
	 * or 270 degrees, and a mirrored preview turns rotation r into 360 - r (90 becomes 270). For a
	 * still image the rotation is 0 and the ratio comes from the texture.
	 */
	public void setPreviewRotate(int rotation) {
		if (mFilters != null) {
			if (imageTexture == null) {
				if (mFilters instanceof FilterMultExpoProgram) {
					float imgWHRatio;
					if (rotation == 270 || rotation == 90) {
						imgWHRatio = 3.0f / 4.0f;
						imgWHRatio = (1.0f / imgWHRatio);
					} else {
						imgWHRatio = 3.0f / 4.0f;
					}
					int nRot = rotation;
					if (mIsMirror) {
						nRot = 360 - nRot;
					}
					((FilterMultExpoProgram) mFilters).setOverlayParam(nRot,
							imgWHRatio);
				}
			} else {
				if (mFilters instanceof FilterMultExpoProgram) {
					float imgWHRatio = imageTexture.getWidth() * 1.f
							/ imageTexture.getHeight();
					((FilterMultExpoProgram) mFilters).setOverlayParam(0,
							imgWHRatio);
				}
			}
		}
	}

	/**
	 * Same as the overload above, except that the caller supplies the ratio; for example 0.75 at
	 * 90 degrees becomes 1/0.75, about 1.333.
	 */
	public void setPreviewRotate(int rotation, float previewScale) {
		if (mFilters != null) {
			if (imageTexture == null) {
				if (mFilters instanceof FilterMultExpoProgram) {
					if (rotation == 270 || rotation == 90) {
						previewScale = (1.0f / previewScale);
					}
					int nRot = rotation;
					if (mIsMirror) {
						nRot = 360 - nRot;
					}
					((FilterMultExpoProgram) mFilters).setOverlayParam(nRot,
							previewScale);
				}
			} else {
				if (mFilters instanceof FilterMultExpoProgram) {
					float imgWHRatio = imageTexture.getWidth() * 1.f
							/ imageTexture.getHeight();
					((FilterMultExpoProgram) mFilters).setOverlayParam(0,
							imgWHRatio);
				}
			}
		}
	}

	public void setStrength(float strength) {
		mStrength = strength;
	}

	public float getStrength() {
		return mStrength;
	}

	public void setVignette(float value) {
		mVignette = value;
	}

	public float getVignette() {
		return mVignette;
	}

	public void setBlur(float value) {
		mBlur = value;
	}

	public float getBlur() {
		return mBlur;
	}

	public void setBrightness(float value) {
		mBrightness = value;
	}

	public float getBrightness() {
		return mBrightness;
	}

	public void setBeauty(float value) {
		mBeauty = value;
	}

	public float getBeauty() {
		return mBeauty;
	}

	public void setParticles(float[] xyrgba) {
		if (mFilters != null) {
			mFilters.setParticles(xyrgba);
		}
	}

	public float[] getParticles() {
		return mFilters == null ? null : mFilters.getParticles();
	}

	/**
	 * Stores a copy. When mirrored, the rectangle is flipped in normalized 0..1 x coordinates,
	 * e.g. left 0.2, right 0.5 becomes left 0.5, right 0.8; the mirror flag in effect at call time
	 * is used, so setRotaion should come first.
	 */
	public synchronized void setFaceRect(RectF faceRect) {
		if (faceRect == null) {
			mFaceRect = null;
		} else {
			mFaceRect = new RectF(faceRect);
			if (mIsMirror) {
				float left = 1.0f - mFaceRect.right;
				mFaceRect.right = 1.0f - mFaceRect.left;
				mFaceRect.left = left;
			}
		}
	}

	public RectF getFaceRect() {
		return mFaceRect;
	}

	public void startPartileAnimation() {
		if (mFilters != null) {
			mFilters.startAnimation();
		}
	}

	public void stopParticleAnimation() {
		if (mFilters != null) {
			mFilters.stopAnimation();
		}
	}

	public void setIsShowOriginal(boolean isShowOriginal) {
		this.isShowOriginal = isShowOriginal;
	}

	/**
	 * Creating the crop program is what enables the crop pass in both paths of process, from this
	 * call onward.
	 */
	public void setAspect(float aspect) {
		if (mCropAspectProgram == null) {
			mCropAspectProgram = new CropAspectProgram();
		}
		mAspect = aspect;
	}

	/**
	 * Each pass below follows the same steps: pick the framebuffer by pass count, size it, bind
	 * it, draw the previous texture, unbind it, then take its texture as the new input.
	 */
	public Texture process() {
		// With neither a still texture nor a YUV program there is nothing to draw, so null is
		// returned.
		if (imageTexture == null) {
			if (yuvProgram == null) {
				return null;
			}
		}

		int processPassId = 0;
		Texture outTexture = imageTexture;
		int outWidth = imageWidth;
		int outHeight = imageHeight;

		// Example: a 640x480 frame with rotation 90 gives a 480x640 output.
		if (rotation % 180 == 90) {
			outWidth = imageHeight;
			outHeight = imageWidth;
		} else {
			outWidth = imageWidth;
			outHeight = imageHeight;
		}

		// pass 0, only for nv21 data
		if (imageTexture == null) {
			int outputId = processPassId % pingPongFbos.length;
			pingPongFbos[outputId].setTexSize(outWidth, outHeight);
			pingPongFbos[outputId].bindFrameBuffer();
			yuvProgram.draw();
			pingPongFbos[outputId].unbindFrameBuffer();

			outTexture = pingPongFbos[outputId].getTexture();
			processPassId++;
		}

		// pass 1, rotate
		if (mMatRotate != null && !mMatRotate.isIdentity()) {
			if (mTransProgram == null) {
				mTransProgram = new FilterProgram(
						FilterFactory.getTransformFilter());
			}
			int outputId = processPassId % pingPongFbos.length;

			pingPongFbos[outputId].setTexSize(outWidth, outHeight);
			pingPongFbos[outputId].bindFrameBuffer();
			mTransProgram.setImageTexture(outTexture);
			mTransProgram.setMatrix(mMatRotate);
			mTransProgram.draw();
			pingPongFbos[outputId].unbindFrameBuffer();
			outTexture = pingPongFbos[outputId].getTexture();
			processPassId++;
		}

		// Showing the original skips the filter, bling, adjust, overlay and watermark passes, but
		// keeps mirror and crop so the framing matches the filtered view.
		if (isShowOriginal) {

			// mirror
			if (mMatMirror != null && !mMatMirror.isIdentity()) {
				if (mTransProgram == null) {
					mTransProgram = new FilterProgram(
							FilterFactory.getTransformFilter());
				}
				int outputId = processPassId % pingPongFbos.length;

				pingPongFbos[outputId].setTexSize(outWidth, outHeight);
				pingPongFbos[outputId].bindFrameBuffer();
				mTransProgram.setImageTexture(outTexture);
				mTransProgram.setMatrix(mMatMirror);
				mTransProgram.draw();
				pingPongFbos[outputId].unbindFrameBuffer();
				outTexture = pingPongFbos[outputId].getTexture();
				processPassId++;
			}

			// Crop Aspect
			if (mCropAspectProgram != null) {
				int outputId = processPassId % pingPongFbos.length;

				int dstWidth, dstHeight;
				// The shorter side is kept and the other side is derived: 1280x720 with mAspect
				// 0.75 gives 540x720, and 720x1280 gives 720x540.
				if (outHeight < outWidth) {
					dstHeight = outHeight;
					dstWidth = (int) (dstHeight * mAspect);
				} else {
					dstWidth = outWidth;
					dstHeight = (int) (dstWidth * mAspect);
				}

				pingPongFbos[outputId].setTexSize(dstWidth, dstHeight);
				pingPongFbos[outputId].bindFrameBuffer();
				mCropAspectProgram.setImageTexture(outTexture);
				mCropAspectProgram.setAspect(mAspect);
				mCropAspectProgram.draw();
				pingPongFbos[outputId].unbindFrameBuffer();
				outTexture = pingPongFbos[outputId].getTexture();
				processPassId++;
			}

			outputTexture = outTexture;
		} else {
			// filter
			if (mFilters != null) {
				// Strength, aspect ratio and face rectangle are pushed to the filter on every
				// frame, so setter changes take effect on the next process().
				FilterProgram filterActor = mFilters;
				float currStrength = mStrength;

				int outputId = processPassId % pingPongFbos.length;

				pingPongFbos[outputId].setTexSize(outWidth, outHeight);
				pingPongFbos[outputId].bindFrameBuffer();
				filterActor.setFilterParams();
				filterActor.setImageTexture(outTexture);
				filterActor.setImgRatio(outWidth * 1.f / outHeight);
				filterActor.setStrength(currStrength);
				filterActor.setFaceRect(mFaceRect);
				filterActor.draw();
				pingPongFbos[outputId].unbindFrameBuffer();
				outTexture = pingPongFbos[outputId].getTexture();
				processPassId++;
			}

			// bling effect
			if (mCurrBlingType >= 0) {
				outTexture = effectBling(processPassId, outWidth, outHeight, outTexture);
				processPassId++;
			}

			// mirror
			if (mMatMirror != null && !mMatMirror.isIdentity()) {
				if (mTransProgram == null) {
					mTransProgram = new FilterProgram(
							FilterFactory.getTransformFilter());
				}
				int outputId = processPassId % pingPongFbos.length;

				pingPongFbos[outputId].setTexSize(outWidth, outHeight);
				pingPongFbos[outputId].bindFrameBuffer();
				mTransProgram.setImageTexture(outTexture);
				mTransProgram.setMatrix(mMatMirror);
				mTransProgram.draw();
				pingPongFbos[outputId].unbindFrameBuffer();
				outTexture = pingPongFbos[outputId].getTexture();
				processPassId++;
			}

			// adjust
			if (mBlur > 0.01f || mVignette > 0.01f || mBrightness > 0.51
					|| mBrightness < 0.49) {
				if (mAdjustProgram == null) {
					mAdjustProgram = new AdjustFilterProgram();
				}
				int outputId = processPassId % pingPongFbos.length;

				pingPongFbos[outputId].setTexSize(outWidth, outHeight);
				pingPongFbos[outputId].bindFrameBuffer();
				mAdjustProgram.setFilterParams();
				mAdjustProgram.setImageTexture(outTexture);
				mAdjustProgram.setBlur(mBlur);
				mAdjustProgram.setBrightness(mBrightness);
				mAdjustProgram.setVignette(mVignette);
				mAdjustProgram.draw();

				pingPongFbos[outputId].unbindFrameBuffer();
				outTexture = pingPongFbos[outputId].getTexture();
				processPassId++;
			}

			// overlay
			if (mOverlayProgram != null) {
				int outputId = processPassId % pingPongFbos.length;

				pingPongFbos[outputId].setTexSize(outWidth, outHeight);
				pingPongFbos[outputId].bindFrameBuffer();
				mOverlayProgram.setImageTexture(outTexture);
				mOverlayProgram.draw();
				pingPongFbos[outputId].unbindFrameBuffer();
				outTexture = pingPongFbos[outputId].getTexture();
				processPassId++;
			}

			// Crop Aspect
			if (mCropAspectProgram != null) {
				int outputId = processPassId % pingPongFbos.length;

				int dstWidth, dstHeight;
				// For 16:9 the factor comes from CommonUtil.getScreenRatio rather than mAspect;
				// landscape keeps the width and derives the height, and portrait keeps the height,
				// which is the reverse of the other branch.
				if (CommonUtil.is169Ratio(mAspect)) {// 16:9
					if (outHeight < outWidth) {
						dstWidth = outWidth;
						dstHeight = (int) (dstWidth * CommonUtil
								.getScreenRatio(context));
					} else {
						dstHeight = outHeight;
						dstWidth = (int) (dstHeight * CommonUtil
								.getScreenRatio(context));
					}
				} else {
					if (outHeight < outWidth) {
						dstHeight = outHeight;
						dstWidth = (int) (dstHeight * mAspect);
					} else {
						dstWidth = outWidth;
						dstHeight = (int) (dstWidth * mAspect);
					}
				}

				pingPongFbos[outputId].setTexSize(dstWidth, dstHeight);
				pingPongFbos[outputId].bindFrameBuffer();
				mCropAspectProgram.setImageTexture(outTexture);
				mCropAspectProgram.setAspect(mAspect);
				mCropAspectProgram.draw();
				pingPongFbos[outputId].unbindFrameBuffer();
				outTexture = pingPongFbos[outputId].getTexture();
				processPassId++;
			}
			// Sized from the current texture, so the watermark is drawn on the cropped image.
			if (mWaterMarkProgram != null) {
				int outputId = processPassId % pingPongFbos.length;

				pingPongFbos[outputId].setTexSize(outTexture.getWidth(),
						outTexture.getHeight());
				pingPongFbos[outputId].bindFrameBuffer();
				mWaterMarkProgram.setImageTexture(outTexture);
				mWaterMarkProgram.draw();
				pingPongFbos[outputId].unbindFrameBuffer();
				outTexture = pingPongFbos[outputId].getTexture();
				processPassId++;
			}
			// Kept for draw(), the save methods and saveToNV21.
			outputTexture = outTexture;
		}
		return outTexture;
	}

	/**
	 * A change of type first tears down the old effect. The effect is initialized with the current
	 * size only when it is created, so a later size change applies only after uninitBlingEffect or
	 * a change of type. It renders from the input texture name into the target framebuffer's
	 * texture.
	 */
	private synchronized Texture effectBling(int id, int width, int height,
			Texture inTexture) {
		if (mLastBlingType != mCurrBlingType) {
			uninitBlingEffect();
			mLastBlingType = mCurrBlingType;
		}
		if (mBlingEffect == null) {
			mBlingEffect = new BlingEffect();
			mBlingEffect.initialize_bling(width, height, mLastBlingType);
		}
		int outputId = id % pingPongFbos.length;

		pingPongFbos[outputId].setTexSize(width, height);
		pingPongFbos[outputId].bindFrameBuffer();
		
		if(mBlingEffect != null){
			mBlingEffect.process_bling(inTexture.getTexName(),
					pingPongFbos[outputId].getTexture().getTexName());
			mBlingEffect.save_mask();	
		}

		pingPongFbos[outputId].unbindFrameBuffer();
		return pingPongFbos[outputId].getTexture();
	}

	/**
	 * A negative type turns the bling pass off.
	 */
	public void setBlingType(int type) {
		mCurrBlingType = type;
	}

	/**
	 * Setting -1 makes the next effectBling see a difference from any non-negative current type
	 * and rebuild the effect.
	 */
	public void resetLastBlingType() {
		mLastBlingType = -1;
	}

	public int getBlingType() {
		return mCurrBlingType;
	}

	public synchronized void uninitBlingEffect() {
		if (mBlingEffect != null) {
			mBlingEffect.uninitialize_bling();
			mBlingEffect = null;
		}
	}

	/**
	 * Does nothing until process() has produced an output.
	 */
	public void draw() {
		if (outputTexture != null) {
			mRenderProgram.setImageTexture(outputTexture);
			mRenderProgram.draw();
		}
	}

	/**
	 * Renders outputTexture into a temporary framebuffer at the bitmap's size and reads the pixels
	 * into that bitmap; the temporary framebuffer and program are created and freed on every call.
	 */
	public Point save(Bitmap bmp) {
		int outWidth = bmp.getWidth();
		int outHeight = bmp.getHeight();

		FilterProgram mRenderProgramForSave = new FilterProgram(
		        FilterFactory.getEmptyFilter());
		FBO fboForSave = new FBO();
		fboForSave.initFBO();
		fboForSave.setTexSize(outWidth, outHeight);
		fboForSave.bindFrameBuffer();

		mRenderProgramForSave.setImageTexture(outputTexture);
		mRenderProgramForSave.draw();

		ShaderUtil.glReadPixelsToBitmap(bmp);
		ShaderUtil.checkGlError("glReadPixelsToBitmap");

		fboForSave.unbindFrameBuffer();
		fboForSave.uninitFBO();
		mRenderProgramForSave.recycle();
		return new Point(outWidth, outHeight);
	}

	/**
	 * Returns (0,0) when there is no output yet or when writing the file reports a negative error;
	 * both exits free the temporary framebuffer and program.
	 */
	public Point save(String fileName, Bitmap sameBmp) {
		if (outputTexture == null) {
			return new Point(0, 0);
		}

		int outWidth = outputTexture.getWidth();
		int outHeight = outputTexture.getHeight();

		FilterProgram mRenderProgramForSave = new FilterProgram(
				FilterFactory.getEmptyFilter());
		FBO fboForSave = new FBO();
		fboForSave.initFBO();
		fboForSave.setTexSize(outWidth, outHeight);
		fboForSave.bindFrameBuffer();

		mRenderProgramForSave.setImageTexture(outputTexture);
		mRenderProgramForSave.draw();

		int error = ShaderUtil.glReadPixelsToFile(sameBmp, outWidth, outHeight,
				fileName);
		if (error < 0) {
			fboForSave.unbindFrameBuffer();
			fboForSave.uninitFBO();
			mRenderProgramForSave.recycle();
			return new Point(0, 0);
		}

		ShaderUtil.checkGlError("glReadPixelsToFile");

		fboForSave.unbindFrameBuffer();
		fboForSave.uninitFBO();
		mRenderProgramForSave.recycle();
		return new Point(outWidth, outHeight);
	}

	/**
	 * Renders outputTexture at the size the caller gives and converts the read-back pixels into
	 * the caller's NV21 buffer.
	 */
	public void saveToNV21(byte[] nv21, int outWidth, int outHeight) {
		FilterProgram mRenderProgramForSave = new FilterProgram(
				FilterFactory.getEmptyFilter());
		FBO fboForSave = new FBO();
		fboForSave.initFBO();
		fboForSave.setTexSize(outWidth, outHeight);
		fboForSave.bindFrameBuffer();

		mRenderProgramForSave.setImageTexture(outputTexture);
		mRenderProgramForSave.draw();

		ShaderUtil.glReadPixelsToNV21(outWidth, outHeight, nv21);

		ShaderUtil.checkGlError("glReadPixelsToFile");

		fboForSave.unbindFrameBuffer();
		fboForSave.uninitFBO();
		mRenderProgramForSave.recycle();
	}

	/**
	 * Frees every GL resource. pingPongFbos is set to null, so process has no framebuffers for its
	 * passes afterward.
	 */
	public void recycle() {
		if (imageTexture != null) {
			imageTexture.recycle();
			imageTexture = null;
		}
		if (mFilters != null) {
			mFilters.recycle();
			mFilters = null;
		}

		for (FBO fbo : pingPongFbos) {
			fbo.uninitFBO();
		}
		pingPongFbos = null;

		if (yuvProgram != null) {
			yuvProgram.recycle();
			yuvProgram = null;
		}

		if (mRenderProgram != null) {
			mRenderProgram.recycle();
			mRenderProgram = null;
		}

		if (mTransProgram != null) {
			mTransProgram.recycle();
			mTransProgram = null;
		}

		if (mAdjustProgram != null) {
			mAdjustProgram.recycle();
			mAdjustProgram = null;
		}

		if (mOverlayProgram != null) {
			mOverlayProgram.recycle();
			mOverlayProgram = null;
		}
		if (mWaterMarkProgram != null) {
			mWaterMarkProgram.recycle();
			mWaterMarkProgram = null;
		}

		if (mCropAspectProgram != null) {
			mCropAspectProgram.recycle();
			mCropAspectProgram = null;
		}

		if (mBlingEffect != null) {
			uninitBlingEffect();
		}
	}

	/**
	 * True whenever no still texture is held, including before any setImage call.
	 */
	public boolean isProcessingNv21Data() {
		return imageTexture == null;
	}

}
