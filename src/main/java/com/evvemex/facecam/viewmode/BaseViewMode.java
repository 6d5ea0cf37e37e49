/*
 * Inflates the shared view_mode_base layout in the constructor and keeps its child views in
 * protected fields for subclasses, along with the AppConfig and CameraConfig singletons. The
 * gift-box ad is created and the ad views are hidden through a Handler, so that work runs later on
 * the constructing thread's looper. destroy releases the gift box if one was created.
 */
package com.evvemex.facecam.viewmode;

import android.app.Activity;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evvemex.facecam.AppConfig;
import com.evvemex.facecam.R;
import com.melmemex.util.CameraConfig;
import com.evvemex.facecam.camera.RotateImageView;
import com.evvemex.facecam.giftbox.InterstitialGiftBox;
import com.cydelor.watermark.WatermarkListView;

public class BaseViewMode {
    protected WatermarkListView watermarkListView;
    protected AppConfig appConfig;
    protected Activity activity;
    protected View rootView;
    protected ImageView takePicView;
    protected RotateImageView captureOverlay;

    protected RelativeLayout topCameraLayout;
    protected RelativeLayout topButtonLayout;

    protected RelativeLayout topListLayout;
    protected RelativeLayout bottomLeftButtonLayout;

    protected RelativeLayout bottomRightButtonLayout;

    protected RelativeLayout bottomListLayout;

    protected ImageView watermarkView;

    protected View brightTipView;
    protected CameraConfig cameraConfig;

    /**
     * Created without a Looper argument, so it is bound to the constructing thread's Looper and
     * the posted runnables run there.
     */
    private Handler mHandler = new Handler();

    /*giftbox*/
    InterstitialGiftBox giftBox;

    public BaseViewMode(Activity activity) {
        this.activity = activity;
        appConfig = AppConfig.getInstance();
        // CameraConfig gets the application context.
        cameraConfig = CameraConfig.getInstance(activity.getApplicationContext());
        // Must run before loadGiftBox or hideAdViews, which look up views under rootView.
        initBaseControl();
    }

    private void initBaseControl() {
        // Inflated with a null parent; callers attach it through getRootView.
        rootView = LayoutInflater.from(activity).inflate(R.layout.view_mode_base, null);
        takePicView = (ImageView) rootView.findViewById(R.id.takePic);
        captureOverlay = (RotateImageView) rootView.findViewById(R.id.capture_overlay);
        topCameraLayout = (RelativeLayout) rootView.findViewById(R.id.top_camera_rl);
        topButtonLayout = (RelativeLayout) rootView.findViewById(R.id.top_btn_rl);
        topListLayout = (RelativeLayout) rootView.findViewById(R.id.top_list_rl);
        bottomLeftButtonLayout = (RelativeLayout) rootView.findViewById(R.id.bottom_left_btn_rl);
        bottomRightButtonLayout = (RelativeLayout) rootView.findViewById(R.id.bottom_right_btn_rl);
        bottomListLayout = (RelativeLayout) rootView.findViewById(R.id.bottom_list_rl);
        brightTipView = rootView.findViewById(R.id.view_bg_bright_tip);
        watermarkView = (ImageView) rootView.findViewById(R.id.iv_watermark);
    }

    public boolean onBackClick() {
        return false;
    }

    public View getRootView() {
        return rootView;
    }


    public void destroy() {
        if (giftBox != null) {
            // Clearing the field makes a second destroy call do nothing.
            giftBox.onDestory();
            giftBox = null;
        }
    }

    protected void loadGiftBox(final boolean loadWhiteFrame) {
        // VIP users get box_ad hidden immediately on the calling thread; otherwise the gift box is
        // built in a posted runnable, so giftBox stays null until the Handler runs it.
        if (AppConfig.getInstance().isVipAds()) {
            rootView.findViewById(R.id.box_ad).setVisibility(View.INVISIBLE);
        } else {
            if (mHandler != null) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        giftBox = new InterstitialGiftBox(activity, (ImageView) rootView.findViewById(R.id.box_ad));
                        // The white frame is removed after construction only when the caller
                        // passes false.
                        if (!loadWhiteFrame) {
                            giftBox.removeWhiteFrame();
                        }
                    }
                });
            }
        }
    }

    protected void hideAdViews() {
        // Hides both the ad image and its background; clearAdView reaches it as well.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                rootView.findViewById(R.id.box_ad).setVisibility(View.INVISIBLE);
                rootView.findViewById(R.id.box_ad_background).setVisibility(View.INVISIBLE);
            }
        });
    }

    public void clearAdView() {
        hideAdViews();
    }
}
