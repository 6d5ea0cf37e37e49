/*
 * Represents one collage layout folder described by config.json: its aspect ratio, cell
 * rectangles, optional cover image names and cover rectangles, a map of full-size covers and an
 * emoji flag. Most getters call loadConfig first, which parses the file lazily under a lock and
 * caches the arrays. createCovers and IsCellsEqualsCovers read the fields without loading. Bitmaps
 * are decoded through the inherited decrypting stream, and emoji paths come from an EmojiFactory
 * created only when the config enables it. getDesc and getTitle derive names from where the root
 * lives: the download folder under the app's files dir, or collage/ in assets.
 */
package com.cydelor.assets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.text.TextUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TemplateCollage extends TemplateEncrypt {
	private static final String CONFIG_FILE = "config.json";
	private double mAspectRatio = 0.;
	private RectF[] mCells = null;// 每个独立的包含资源的格子
	private RectF[] mCoversRect = null;// 每个Contents的actual bounds
	private String[] mCovers = null;// 每个格子的Cover图像文件名
	private EmojiFactory mEmojiFactory = null;
	private String[] mEmojis = null;
	private Map<String, RectF> mMapCoversFull = null; // key:path,
														// value:RectF所占位置

	private boolean mCellsEqualsCovers = true;

	public TemplateCollage(Context context, String root) {
		super(context, root);
	}

	public double getAspectRatio() {
		loadConfig();
		return mAspectRatio;
	}

	public double getAspectRatio(int cellIndex) {
		loadConfig();
		// Width over height of one cell in layout units; for example, a cell from 0 to 0.5 wide
		// and 0 to 1 tall gives 0.5. Returns -1 when the config could not be read.
		return mCells == null ? -1 : mCells[cellIndex].width()
				/ mCells[cellIndex].height();
	}

	public int getCellsCount() {
		loadConfig();
		// -1 means loading failed, since mCells stays null in that case.
		return mCells == null ? -1 : mCells.length;
	}

	public RectF[] getCells() {
		loadConfig();
		return mCells;
	}

	public RectF[] getCoversRect() {
		loadConfig();
		return mCoversRect;
	}

	public Map<String, RectF> getCoversFulls() {
		loadConfig();
		return mMapCoversFull;
	}

	public boolean hasMask() {
		loadConfig();
		return mCovers != null;
	}

	public boolean IsCellsEqualsCovers() {
		return mCellsEqualsCovers;
	}

	public Bitmap[] createCovers() {
		// Reads mCovers directly, so it returns null until some loading call has run.
		if (mCovers == null) {
			return null;
		}

		Bitmap[] covers = new Bitmap[mCovers.length];

		for (int i = 0; i < mCovers.length; i++) {
			// Cells that share a cover file name reuse one Bitmap instead of decoding it again.
			// For covers [a,b,a], a is decoded once and index 2 reuses index 0.
			for (int j = 0; j < i; j++) {
				if (mCovers[i].equals(mCovers[j])) {
					covers[i] = covers[j];
				}
			}

			if (covers[i] == null) {
				covers[i] = createCellCover(i);
			}
		}

		return covers;
	}

	public Bitmap createCellCover(int position) {
		loadConfig();
		// An empty name means that cell has no cover.
		if (mCovers == null || mCovers[position].isEmpty())
			return null;
		return createBitmap(mRoot + "/" + mCovers[position]);
	}

	public Bitmap createCoverFull(String key) {
		loadConfig();
		// The key itself is resolved under the root; the map only decides whether full covers
		// exist at all.
		if ((mMapCoversFull == null || TextUtils.isEmpty(key))) {
			return null;
		}
		return createBitmap(mRoot + "/" + key);
	}

	public Bitmap createCellThumb(int position) {
		// Per-cell thumbnails are named cell0.png, cell1.png and so on, inside the root.
		return createBitmapScaledByDPI("cell" + position + ".png");
	}

	public Bitmap createCellEmoji(int position) {
		loadConfig();

		if (mEmojiFactory == null) {
			return null;
		}

		// Emojis are drawn on first request and then kept until resetEmojis draws a new set.
		// position must be below the cell count.
		if (mEmojis == null) {
			resetEmojis();
		}

		return createBitmap(mEmojis[position]);
	}

	public String[] getEmojis() {
		loadConfig();
		return mEmojis;
	}

	public void resetEmojis() {
		loadConfig();
		if (mEmojiFactory != null) {
			// Requests one distinct emoji per cell.
			mEmojis = mEmojiFactory.createRandomEmojis(this.getCellsCount());
		}
	}

	private synchronized void loadConfig() {
		// mCells serves as the loaded flag, so a failed read leaves it null and the next call
		// tries again.
		if (this.mRoot == null || mCells != null) {
			return;
		}

		String content = readText(CONFIG_FILE);
		if (content == null) {
			return;
		}

		try {
			JSONObject result = new JSONObject(content);

			// 解析aspect
			mAspectRatio = result.getDouble("aspect_ratio");

			// 解析Cells
			JSONArray cells = result.getJSONArray("cells");
			int size = cells.length();
			mCells = new RectF[size];
			mCoversRect = new RectF[size];
			// Reset here because a coversrect section below sets it false.
			mCellsEqualsCovers = true;

			for (int i = 0; i < size; i++) {
				JSONArray rc = cells.getJSONArray(i);
				mCells[i] = new RectF();
				mCells[i].left = (float) rc.getDouble(0);
				mCells[i].top = (float) rc.getDouble(1);
				mCells[i].right = (float) rc.getDouble(2);
				mCells[i].bottom = (float) rc.getDouble(3);

				// Cover rects start as copies of the cells, so without coversrect they match the
				// cells exactly.
				mCoversRect[i] = new RectF();
				mCoversRect[i].set(mCells[i].left, mCells[i].top,
						mCells[i].right, mCells[i].bottom);
			}

			// 解析Covers
			if (result.has("covers")) {
				JSONArray covers = result.getJSONArray("covers");
				// Sized by the cell count, so covers must list a name for every cell. A shorter
				// array makes getString throw, and the catch below stops parsing there.
				mCovers = new String[size];

				for (int i = 0; i < size; i++) {
					mCovers[i] = covers.getString(i);
				}
			}

			// 解析Coverrects
			if (result.has("coversrect")) {
				JSONArray coverects = result.getJSONArray("coversrect");
				for (int i = 0; i < size; i++) {
					JSONArray rc = coverects.getJSONArray(i);
					mCoversRect[i].left = (float) rc.getDouble(0);
					mCoversRect[i].top = (float) rc.getDouble(1);
					mCoversRect[i].right = (float) rc.getDouble(2);
					mCoversRect[i].bottom = (float) rc.getDouble(3);
				}
				mCellsEqualsCovers = false;
			}

			// 解析Covers_full
			if (result.has("covers_full")){
				JSONObject coversFulls = result.getJSONObject("covers_full");
				// An empty object leaves the map null, which createCoverFull treats as having no
				// full covers.
				if (coversFulls.length()>0) {
					mMapCoversFull = new HashMap<String, RectF>();
					Iterator<String> iterator = coversFulls.keys();
					String key = null;
					if (iterator!=null) {
						while (iterator.hasNext()) {
							key = iterator.next();
							JSONObject coversFull = coversFulls.getJSONObject(key);
							final float l = (float)coversFull.getDouble("left");
							final float t = (float)coversFull.getDouble("top");
							final float r = (float)coversFull.getDouble("right");
							final float b = (float)coversFull.getDouble("bottom");
							mMapCoversFull.put(key, new RectF(l, t, r, b));
						}
					}
				}
			}

			// 解析emoji
			if (result.has("emoji") && result.getBoolean("emoji")) {
				mEmojiFactory = new EmojiFactory(context);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public boolean isLock() {
		return false;
	}

	public boolean isResourceFileDeleted() {
		// Only filesystem roots can count as deleted, so asset roots without a leading slash
		// always count as present. A filesystem root counts as deleted only when neither the
		// folder nor its thumb.png exists.
		return mRoot == null
				|| (mRoot.startsWith("/") && !new File(mRoot).exists() && !new File(
						mRoot + "/thumb.png").exists());
	}

	/**
	 * 获取模板相对于下载目录的路径
	 * 
	 * @return 下载目录中的模板返回相对路径，否则返回模板根路径
	 */
	public String getDesc() {
		// With files dir /files, the prefix is /files/new_collage_list/, so a root
		// /files/new_collage_list/f_4_2 yields f_4_2.
		final String sdFilePath = (context.getFilesDir()
				.getAbsolutePath()
				+ TemplateCollageCategory.NEW_COLLAGE_LIST_FILE);
		if (mRoot.startsWith(sdFilePath)) {
			return mRoot.substring(sdFilePath.length());
		}
		return mRoot;
	}

	/**
	 * 获取模板的唯一标题
	 * 
	 * @return 模板的唯一标题
	 */
	public String getTitle() {
		// Stays null when the root lies neither in the download folder nor under collage/.
		String str = null;
		if (mRoot != null) {
			final String sdFilePath = (context.getFilesDir()
					.getAbsolutePath()
					+ TemplateCollageCategory.NEW_COLLAGE_LIST_FILE);
			if (mRoot.startsWith(sdFilePath)) {
				try {
					str = mRoot.substring(sdFilePath.length(), mRoot.length());
				} catch (Exception e) {
				}
			} else if (mRoot.startsWith("collage/")) {
				try {
					// assets目录就检测模板的文件夹名称
					str = mRoot.substring("collage/".length(), mRoot.length());
				} catch (Exception e) {
				}
			}
		}
		return str;
	}
}
