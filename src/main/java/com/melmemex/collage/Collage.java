/*
 * Models one collage template stored under a root directory, whose layout is read lazily from a
 * config file of that directory the first time any layout-dependent getter runs. The parsed config
 * fills the cell rectangles, optional per-cell cover image names, an optional emoji factory and
 * the lock type. Bitmap helpers then build covers, thumbnails and emojis from those cached values.
 * Lock state is set from the config unless the class-wide unlock flag was raised first through
 * unlockFacebook.
 */
package com.melmemex.collage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Collage extends TemplateEncrypt {
	public static final int LOCK_TYPE_NONE = 0;
	/**
	 * Set when the config's fb_share_lock is true; cleared again by
	 * CollageFactory.openFacebookLock.
	 */
	public static final int LOCK_TYPE_FB = 1;

    private double mAspectRatio = 0;
    private RectF[] mCells = null;
    private String[] mCovers = null;
    private EmojiFactory mEmojiFactory = null;
    private String[] mEmojis = null;
    /**
     * Public so the factory can clear it after an unlock; stays NONE until loadConfig runs.
     */
    public int lockType = LOCK_TYPE_NONE;
	/**
	 * Static, so one unlock covers every Collage instance, including those whose config has not
	 * been read yet.
	 */
	private static boolean isFacebookUnlock = false;
    private static final String CONFIG_FILE = "config.json";

    public Collage(Context context, String root) {
        super(context, root);
    }
	static void unlockFacebook() {
		isFacebookUnlock = true;
	}

    public double getAspectRatio() {
        loadConfig();
        return mAspectRatio;
    }

    /**
     * Width over height of one cell, or -1 for a bad index or unread config; e.g. a 0.75 by 0.5
     * cell gives 1.5.
     */
    public double getAspectRatio(int cellIndex) {
        loadConfig();
        return (mCells != null
                && cellIndex >= 0 && cellIndex < mCells.length)
                ? mCells[cellIndex].width() / mCells[cellIndex].height()
                : -1;
    }

    public int getCellsCount() {
        loadConfig();
        return (mCells == null) ? -1 : mCells.length;
    }

    public RectF[] getCells() {
        loadConfig();
        return mCells;
    }

    public boolean hasMask() {
        return (mCovers != null);
    }

    /**
     * Cells sharing a cover name share one Bitmap: for names a.png, b.png, a.png the third slot
     * reuses the first, so each distinct image is decoded once.
     */
    public Bitmap[] createCovers() {
        if (mCovers == null)
            return null;

        Bitmap[] covers = new Bitmap[mCovers.length];
        for (int i = 0; i < mCovers.length; ++i) {
            for (int j = 0; j < i; ++j) {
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

    public Bitmap createCellCover(int cellIndex) {
        loadConfig();
        // An empty cover name means that cell has no cover.
        return (mCovers == null || mCovers[cellIndex].isEmpty()) ? null :
                createBitmap(mRoot + "/" + mCovers[cellIndex]);
    }

    public Bitmap createCellThumb(int cellIndex) {
        // Thumbnail name is derived from the index, e.g. cell 2 reads cell2.png.
        return createBitmapScaledByDPI("cell" + cellIndex + ".png");
    }

    public Bitmap createCellEmoji(int cellIndex) {
        loadConfig();
        if (mEmojiFactory == null)
            return null;
        if (mEmojis == null)
            resetEmojis();
        return mEmojis == null ? null : createBitmap(mEmojis[cellIndex]);
    }

    public String[] getEmojis() {
        loadConfig();
        return mEmojis;
    }

    public void resetEmojis() {
        loadConfig();
        if (mEmojiFactory != null) {
            mEmojis = mEmojiFactory.createRandomEmojis(getCellsCount());
        }
    }
    
    public boolean isLock() {
    	loadConfig();
    	return lockType != LOCK_TYPE_NONE;
    }
    
    /**
     * Does not read the config, so it reports NONE for a collage that has not been loaded yet,
     * unlike isLock.
     */
    public int getLockType() {
    	return lockType;
    }

    private synchronized void loadConfig() {
        // A non-null mCells marks the config as parsed; if reading or parsing fails it stays null
        // and the next call tries again.
        if (mRoot == null || mCells != null)
            return;

        String text = readText(CONFIG_FILE);
        if (text != null) {
            try {
                JSONObject jsonObject = new JSONObject(text);

                mAspectRatio = jsonObject.getDouble("aspect_ratio");
            
                JSONArray jsonArray = jsonObject.getJSONArray("cells"); 
                int size = jsonArray.length();
                mCells = new RectF[size];
                for (int i = 0; i < size; ++i) {
                    JSONArray subArray = jsonArray.getJSONArray(i);
                    mCells[i] = new RectF();
                    // Only x coordinates are scaled by the aspect ratio, so cells are in units
                    // where height is 1; e.g. ratio 0.75 turns [0,0,1,0.5] into left 0, right
                    // 0.75.
                    mCells[i].left = (float)(subArray.getDouble(0) * mAspectRatio);
                    mCells[i].top = (float) subArray.getDouble(1);
                    mCells[i].right = (float) (subArray.getDouble(2) * mAspectRatio);
                    mCells[i].bottom = (float) subArray.getDouble(3);
                }

                if (jsonObject.has("covers")) {
                    jsonArray = jsonObject.getJSONArray("covers");
                    // Sized by the cell count, so covers must list one name per cell; a shorter
                    // array throws JSONException.
                    mCovers = new String[size];
                    for (int i = 0; i < size; ++i) {
                        mCovers[i] = jsonArray.getString(i);
                    }
                }
                if (jsonObject.has("emoji") && jsonObject.getBoolean("emoji")) {
                    mEmojiFactory = new EmojiFactory(mContext);
                }

				if (jsonObject.has("fb_share_lock") && !isFacebookUnlock) {
					// fb_share_lock false leaves the current lock type unchanged rather than
					// resetting it.
					lockType = jsonObject.getBoolean("fb_share_lock") ? LOCK_TYPE_FB : lockType;
				}
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
