package com.melmemex.filter;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;

import com.melmemex.gles.Program;
import com.melmemex.gles.Texture;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Runs the shaders of one Filter. The filter's params.json entries (sampler2D, float, vec2, vec3,
 * vec4) are read once and pushed as uniforms by setFilterParams; the image goes to "texture".
 */
public class FilterProgram extends Program {

	private Filter mFilter;
	private float[] mMatTmp = new float[9];
	protected int mFilterRotate = 0;
	protected long mAnimationStart = -1;

	public FilterProgram(Filter filter) {
		super(filter.getVertextShader(), filter.getFragmentShader());
		mFilter = filter;
	}

	public Filter getFilter() {
		return mFilter;
	}

	private void loadParams() {
		if (mTexParams != null) {
			return;
		}
		mTexParams = new ArrayList<>();
		mFloatParams = new ArrayList<>();
		int count = mFilter.getParamsCount();
		for (int i = 0; i < count; i++) {
			JSONObject param = mFilter.getParam(i);
			try {
				String type = param.getString("type");
				String name = param.getString("name");
				if (type.equals("sampler2D")) {
					Bitmap bmp = mFilter.createBitmap(param.getString("value"));
					Texture tex = new Texture();
					tex.load(bmp);
					if (bmp != null) {
						bmp.recycle();
					}
					mTexParams.add(new TexParam(name, tex));
				} else if (type.equals("float")) {
					mFloatParams.add(new FloatParam(name, new float[] { (float) param.getDouble("value") }));
				} else if (type.startsWith("vec")) {
					JSONArray values = param.getJSONArray("value");
					float[] array = new float[values.length()];
					for (int j = 0; j < array.length; j++) {
						array[j] = (float) values.getDouble(j);
					}
					mFloatParams.add(new FloatParam(name, array));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/** Pushes the filter's parameters from params.json to the shader. */
	public void setFilterParams() {
		loadParams();
		for (TexParam t : mTexParams) {
			setUniformTexture(t.name, t.tex);
		}
		for (FloatParam p : mFloatParams) {
			setUniformNf(p.name, p.array);
		}
	}

	public void setImageTexture(Texture texture) {
		setUniformTexture("texture", texture);
	}

	/** Width over height of the image being filtered. */
	public void setImgRatio(float ratio) {
		setUniform1f("imgRatio", ratio);
	}

	/** How much of the filtered colour is mixed over the original, 0 to 1. */
	public void setStrength(float strength) {
		setUniform1f("strength", strength);
	}

	/** The face rectangle in texture coordinates (left, top, right, bottom), or none. */
	public void setFaceRect(RectF faceRect) {
		if (faceRect == null) {
			setUniformNf("faceRect", new float[] { 0, 0, 0, 0 });
		} else {
			setUniformNf("faceRect", new float[] { faceRect.left, faceRect.top, faceRect.right, faceRect.bottom });
		}
	}

	/** A 2D transform for the transform filter's uMVPMatrix. */
	public void setMatrix(Matrix matrix) {
		matrix.getValues(mMatTmp);
		setUniformMatrix3fv("uMVPMatrix", mMatTmp);
	}

	public void setFilterRotate(int rotate) {
		mFilterRotate = rotate;
	}

	/** Overlay rotation in degrees and the aspect of the image; used by overlay filters. */
	public void setOverlayParam(int rotate, float aspect) {
		setUniform1f("rotate", rotate);
		setUniform1f("aspect", aspect);
	}

	public void startAnimation() {
		mAnimationStart = System.currentTimeMillis();
	}

	public void stopAnimation() {
		mAnimationStart = -1;
	}

	/** Seconds since startAnimation, or 0 when the animation is stopped. */
	protected float getAnimationTime() {
		return mAnimationStart < 0 ? 0 : (System.currentTimeMillis() - mAnimationStart) / 1000.0f;
	}

	/** Particle state of a particle filter; a plain filter has none. */
	public void setParticles(float[] particles) {
	}

	public float[] getParticles() {
		return null;
	}

	@Override
	public void recycle() {
		if (mTexParams != null) {
			for (TexParam t : mTexParams) {
				t.tex.recycle();
			}
			mTexParams = null;
		}
		super.recycle();
	}
}
