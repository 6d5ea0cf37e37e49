/*
 * Holds the app-wide ordered list of collages, taken from a saved list in private app storage when
 * one exists, otherwise from the bundled collage config. getCollages makes sure a 16:9 entry is
 * present and drops entries whose resources were deleted, and save writes the current order back
 * one path per line. openFacebookLock raises the class-wide unlock flag, clears the lock on the
 * collages already loaded and notifies the registered refresh listeners.
 */
package com.melmemex.collage;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.melmemex.util.CommonUtil;
import com.melmemex.util.LogUtil;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CollageFactory extends TemplateEncrypt {
    private static CollageFactory sInstance = null;
    private List<Collage> mCollageList = null;
    private List<WeakReference<CollageFactoryRefreshListener>> listenerList = new LinkedList<>();

    public static CollageFactory getInstance(Context context) {
        // The context of the first call is kept for the singleton's lifetime; later contexts are
        // ignored.
        if (sInstance == null) {
            sInstance = new CollageFactory(context);
        }

        return sInstance;
    }

    private CollageFactory(Context context) {
        super(context, PATH_FILE_ROOT);
    }

    private static final String PATH_FILE_ROOT = "collage";
    private static final String LIST_FILE = "config.json";
    private static final String COLLAGE_LIST_FILE = "collage_list";

    private synchronized void loadConfig() {
		// An empty list counts as not loaded, so an earlier failed parse is retried.
		if (mCollageList != null && mCollageList.size() !=0)
			return;
        LogUtil.startLogTime("loadConfig");

        String text = readText(LIST_FILE);

        mCollageList = new ArrayList<Collage>();

		{
			try {
				// Missing text becomes an empty string, which JSONObject rejects with
				// JSONException, leaving an empty list.
				JSONObject JSONObject = new JSONObject(text == null ? "" : text);

				JSONArray JSONArray = JSONObject.getJSONArray("list");
				int size = JSONArray.length();
				for (int i = 0; i < size; ++i) {
					String collageDir = JSONArray.getString(i);
					Collage collage = new Collage(mContext, mRoot + "/" + collageDir);
					mCollageList.add(collage);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			LogUtil.stopLogTime("loadConfig");
		}
    }

    public List<Collage> getCollages() {
		// The saved order takes priority; a null result, such as when no list has been saved yet,
		// falls through to the bundled config.
		if (mCollageList == null || mCollageList.size() == 0) {
			mCollageList = loadCollagesFromFile(mContext, COLLAGE_LIST_FILE);
		}
        if (mCollageList == null || mCollageList.size() < 1) {
            loadConfig();
        }

        // Make sure the 16:9 collage is in the list, at position 2
        try {
            if (mCollageList != null && mCollageList.size() > 2) {
                // Inserted only when contains, judged by Collage.equals, finds no match and the
                // list has more than two entries.
                Collage collage_16_9 = new Collage(mContext, "collage/16_9_1_1");
                if (!mCollageList.contains(collage_16_9))
                    mCollageList.add(2, collage_16_9);
            }
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }

        List<Collage> removedCollages = new LinkedList<>();
        for (Collage collage : mCollageList) {
            if (collage.isResourceFileDeleted()) {
                removedCollages.add(collage);
            }
        }
        // Removal is done after the loop because removing while iterating would throw
        // ConcurrentModificationException.
        mCollageList.removeAll(removedCollages);

        // The internal list itself is returned, so changes made by callers are what save later
        // writes.
        return mCollageList;
    }

    public int getCollageIndex(Collage collage) {
        // A collage not in the list gives indexOf -1, which is clamped to the first position.
        return Math.max(mCollageList.indexOf(collage), 0);
    }

    public void save() {
        saveCollagesToFile(mContext, mCollageList, COLLAGE_LIST_FILE);
    }

    private static List<Collage> loadCollagesFromFile(Context context, String fileName) {
        FileInputStream fileInputStream = null;
        InputStreamReader inputStreamReader = null;
        BufferedReader bufferedReader = null;
        try {
            fileInputStream = context.openFileInput(fileName);
            inputStreamReader = new InputStreamReader(fileInputStream);
            bufferedReader = new BufferedReader(inputStreamReader);
            List<Collage> list = new ArrayList<>();

            String line = "";
            while (true) {
                line = bufferedReader.readLine();
                // Reading stops at end of file or at the first blank line, so entries after a
                // blank line are ignored.
                if (line == null || line.isEmpty())
                    break;

                // Map saved external storage paths to the hidden folder inside the app files dir
                line = line
                        .replace("/CandySelfie/", "/.CandySelfie/")
                        .replace(Environment.getExternalStorageDirectory().getAbsolutePath(), context.getFilesDir().getAbsolutePath());
                Log.d("initCollageResourceList", "loadCollagesFromFile"+line);
                list.add(new Collage(context, line));
            }
            return list;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            CommonUtil.closeSilently(bufferedReader);
            CommonUtil.closeSilently(inputStreamReader);
            CommonUtil.closeSilently(fileInputStream);
        }

        // Any failure, including a missing file, yields null instead of a partial list.
        return null;
    }

    private static void saveCollagesToFile(Context context, List<Collage> list,
                                           String fileName) {
        FileOutputStream outputStream = null;
        OutputStreamWriter outputStreamWriter = null;
        try {
            // MODE_PRIVATE replaces any previous file, so the saved order always matches the list
            // given.
            outputStream = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            outputStreamWriter = new OutputStreamWriter(outputStream);

            for (Collage collage : list) {
                outputStreamWriter.write(collage.getPath());
                outputStreamWriter.write('\n');
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The writer is closed before the stream so its buffered text reaches the file.
            CommonUtil.closeSilently(outputStreamWriter);
            CommonUtil.closeSilently(outputStream);
        }
    }
    public interface CollageFactoryRefreshListener {
        void onCollageFactoryRefresh();
    }

    public void addRefreshListener(CollageFactoryRefreshListener listener) {
        // Held weakly, so registering does not keep a listener alive; cleared references stay in
        // the list and are skipped when notifying.
        listenerList.add(new WeakReference<>(listener));
    }

	public void openFacebookLock() {
		// Set before the loop so collages whose config is read later also stay unlocked.
		Collage.unlockFacebook();
		if (mCollageList == null)
			return;

		for (Collage collage : mCollageList) {
			if (collage != null && collage.getLockType() == Collage.LOCK_TYPE_FB) {
				collage.lockType = Collage.LOCK_TYPE_NONE;
			}
		}
		for (WeakReference<CollageFactoryRefreshListener> listener : listenerList) {
			if (listener != null && listener.get() != null) {
				listener.get().onCollageFactoryRefresh();
			}
		}
	}
}
