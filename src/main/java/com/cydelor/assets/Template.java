/*
 * Base for asset packages rooted at mRoot: it joins file names to the root and opens them either
 * from an absolute filesystem path or from the app's assets. openStream is the single point of
 * input, and subclasses override it (TemplateEncrypt decrypts there). createBitmapScaledByDPI,
 * createBitmap and readText all read through it and close the stream afterwards. getThumbnail
 * builds a state drawable from the thumbnail and a copy of it with a border. Equality and hash go
 * by root path, so two instances for the same folder compare equal.
 */
package com.cydelor.assets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;

import com.melmemex.util.CommonUtil;
import com.melmemex.util.DensityUtil;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;

public abstract class Template {
	public String mRoot = null;

	protected Context context = null;

	public Template(Context context, String root) {
		this.context = context;
		mRoot = root;
	}

	protected WeakReference<Bitmap> weakBitmap = null;

	/**
	 * 获取模板的缩略图，返回StateListDrawable
	 * 
	 * @return 缩略图
	 */
	public StateListDrawable getThumbnail() {
		// Tries the PNG thumbnail first and falls back to JPG. If both fail, bmp stays null and
		// createBitmapPressedByBmp hands it back unchanged.
		Bitmap bmp = createBitmapScaledByDPI("thumb.png");
		if (bmp == null) {
			bmp = createBitmapScaledByDPI("thumb.jpg");
		}
		Bitmap bmpPressed = createBitmapPressedByBmp(bmp);

		StateListDrawable drawable = new StateListDrawable();
		drawable.addState(new int[] { android.R.attr.state_pressed },
				new BitmapDrawable(context.getResources(), bmpPressed));
		drawable.addState(new int[] { android.R.attr.state_selected },
				new BitmapDrawable(context.getResources(), bmpPressed));
		// StateListDrawable uses the first state set that matches, so the empty set must come last
		// to act as the default.
		drawable.addState(new int[] { },
				new BitmapDrawable(context.getResources(), bmp));

		return drawable;
	}

	public Bitmap createBitmapPressedByBmp(Bitmap bmp) {
		if (bmp == null || bmp.isRecycled()) {
			return bmp;
		}

		final int cx = bmp.getWidth();
		final int cy = bmp.getHeight();
		// Draws onto a new bitmap of the same size so the source thumbnail is left unmarked.
		final Bitmap bmpPressed = Bitmap.createBitmap(cx, cy, Bitmap.Config.ARGB_4444);
		final Canvas canvas = new Canvas(bmpPressed);

		canvas.drawBitmap(bmp, 0, 0, null);

		final Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.parseColor("#ff3c5e"));
		int m = DensityUtil.dip2px(context, 3.0f);
		paint.setStrokeWidth(m);
		// A stroke is centred on the rectangle edge, so insetting by half its width keeps the
		// whole border inside the bitmap. With m=6, the rectangle runs from 3 to cx-3.
		canvas.drawRect(m / 2, m / 2, cx - m / 2, cy - m / 2, paint);

		return bmpPressed;
	}

	/**
	 * Used only by createBitmap as inSampleSize; 1 decodes at full size, and subclasses may return
	 * more to downsample.
	 */
	public int getSampleSize() {
		return 1;
	}

	protected InputStream openStream(String path) {
		// 绝对路径先从文件读取
		if (path.startsWith("/")) {
			try {
				return new FileInputStream(path);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}

		// 从assets里面读取
		InputStream is = null;
		try {
			is = context.getAssets().open(path);
		} catch (IOException e) {
			e.printStackTrace();
		}

		return is;
	}

	/**
	 * Decoding with inDensity 320 and the screen's densityDpi as target makes BitmapFactory scale
	 * by target/320. For example, a 200px-wide image on a 480 dpi screen decodes 300px wide. Any
	 * exception yields null.
	 */
	public Bitmap createBitmapScaledByDPI(String fileName) {
		Bitmap bitmap = null;
		String path = mRoot + "/" + fileName;
		InputStream is = null;

		try {
			is = openStream(path);
			if (is != null) {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inScaled = true;
				options.inDensity = 320;
				options.inTargetDensity = context.getResources()
						.getDisplayMetrics().densityDpi;
				bitmap = BitmapFactory.decodeStream(is, null, options);
			}
		} catch (Exception e) {
			;
		} finally {
			CommonUtil.closeSilently(is);
		}

		return bitmap;
	}

	public Bitmap createBitmap(String fileName) {
		Bitmap bitmap = null;
		// Unlike the other readers, fileName is used as the full path and is not joined to mRoot.
		String path = fileName;
		InputStream is = null;

		try {
			is = openStream(path);
			if (is != null) {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inSampleSize = this.getSampleSize();
				bitmap = BitmapFactory.decodeStream(is, null, options);
			}
		} catch (Exception e) {
			;
		} finally {
			CommonUtil.closeSilently(is);
		}

		return bitmap;
	}

	// 从文件里面读取全部文本
	protected String readText(String fileName) {
		String content = null;
		String path = mRoot + "/" + fileName;
		InputStream is = null;
		InputStreamReader ir = null;

		try {
			is = openStream(path);
			// If openStream returned null, this constructor throws. The catch then leaves content
			// null, which callers test for.
			ir = new InputStreamReader(is);
			StringBuilder sb = new StringBuilder();
			char[] buf = new char[512];
			int size = 0;

			while ((size = ir.read(buf)) > 0) {
				sb.append(buf, 0, size);
			}

			content = sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			CommonUtil.closeSilently(ir);
			CommonUtil.closeSilently(is);
		}

		return content;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (null == o)
			return false;
		if (!(o instanceof Template))
			return false;
		// Two distinct templates with null roots are unequal here, while hashCode gives both 0.
		if (null != mRoot && mRoot.equals(((Template) o).mRoot)) {
			return true;
		}

		return false;
	}

	@Override
	public String toString() {
		// The result keeps the leading slash, so collage/c_2_1 gives /c_2_1.
		return mRoot.substring(mRoot.lastIndexOf('/'));
	}

	public String getPath() {
		return mRoot;
	}

	@Override
	public int hashCode() {
		return mRoot == null ? 0 : mRoot.hashCode();
	}

	public Context getContext() {
		return context;
	}
}
