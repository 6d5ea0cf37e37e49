/*
 * Stand-in for the myTarget SDK (not the real SDK): it has no ad to give, so every load calls back
 * onNoAd("No ad") on the main thread, as the real SDK does when no ad fills.
 */
package com.my.target.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class MyTargetView extends FrameLayout {

    public interface MyTargetViewListener {
        void onLoad(MyTargetView view);

        void onNoAd(String reason, MyTargetView view);

        void onClick(MyTargetView view);
    }

    private int slotId;
    private MyTargetViewListener listener;

    public MyTargetView(Context context) {
        super(context);
    }

    /**
     * Only stores the slot id, which nothing here reads; myTarget's view loads that slot's banner.
     */
    public void init(int slotId) {
        this.slotId = slotId;
    }

    public void setListener(MyTargetViewListener listener) {
        this.listener = listener;
    }

    public void load() {
        final MyTargetViewListener target = listener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (target != null) {
                    target.onNoAd("No ad", MyTargetView.this);
                }
            }
        });
    }

    public void start() {
    }

    public void destroy() {
        listener = null;
        removeAllViews();
    }
}
