/*
 * Serves per-map thumbnail URL lists from an in-memory cache and fetches missing lists from
 * ShopResourceServer on a worker thread. On a cache hit the listener is called at once on the
 * caller's thread. On a miss the network call runs in the background and the result is posted back
 * through mHandler, so those callbacks arrive on the thread the singleton was created on.
 * Successful lists are stored by shopMapId and reused by every later call.
 */
package com.cydelor.shop.core;

import android.content.Context;
import android.os.Handler;

import com.cydelor.shop.server.ShopResourceServer;
import com.cydelor.shop.server.response.ThumbMapResponse;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 缩略图地址列表的加载与缓存管理
 */
public class ThumbMapManager {

    /**
     * Built eagerly when the class is first used, and that first use also decides which thread
     * mHandler is tied to.
     */
    private static ThumbMapManager ourInstance = new ThumbMapManager();

    /**
     * Keyed by shopMapId. Only successful responses are stored, so a failed lookup is fetched
     * again on the next call.
     */
    private Map<Integer, List<String>> mThumbUrlMap;
    private Handler mHandler;
    private ShopResourceServer mServer;

    public static ThumbMapManager getInstance() {
        return ourInstance;
    }

    private ThumbMapManager() {
        mThumbUrlMap = new HashMap<>();
        // The no-argument Handler binds to the current thread's Looper, so the first access to
        // this class must happen on a thread that has one.
        mHandler = new Handler();
    }

    public interface OnLoadThumbMapListener {
        void onLoadThumbMapSucceed(List<String> thumbMapList);

        void onLoadThumbMapFailed();
    }

    public void loadThumbMap(Context context, final int shopMapId, final OnLoadThumbMapListener listener) {
        if (mThumbUrlMap != null && mThumbUrlMap.get(shopMapId) != null) {
            listener.onLoadThumbMapSucceed(mThumbUrlMap.get(shopMapId));
        } else {
            // Created lazily from the first caller's context and kept for all later loads.
            if (mServer == null) {
                mServer = new ShopResourceServer(context);
            }
            Thread loadThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    final ThumbMapResponse response = mServer.getThumbMap(shopMapId);
                    // The cache write and the listener calls happen inside the posted runnable, so
                    // the map is only written on the handler's thread.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (response.isSuccess()) {
                                    mThumbUrlMap.put(shopMapId, response.getUrlList());
                                    listener.onLoadThumbMapSucceed(response.getUrlList());
                                } else {
                                    listener.onLoadThumbMapFailed();
                                }
                            } catch (Exception e) {
                            }
                        }
                    });
                }
            });
            loadThread.setName("loadThumbMapThread");
            loadThread.start();
        }
    }
}
