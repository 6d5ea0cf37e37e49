/*
 * Runs once per process before any activity: each step hands the application to a singleton, with
 * AppConfig's context stored first and the lifecycle callbacks registered before the user and push
 * setup.
 */
package com.evvemex.facecam;

import android.app.Application;

import com.cydelor.challenge.manager.UserManager;
import com.cydelor.common.push.PushManager;
import com.cydelor.shop.extension.model.ResourceUtil;
import com.evvemex.facecam.config.HostProperty;
import com.melmemex.filter.FilterFactory;
import com.melmemex.stat.StatApi;
import com.melmemex.util.ScreenSizeUtil;

/**
 * Sets up the process-wide singletons that wait for a Context before any screen starts: AppConfig's
 * context, the screen size, the server hosts, analytics, the shop's download folders, the filters,
 * the activity lifecycle tracking, the signed-in user and the push click receiver. The ad SDK is
 * started by the home screen (AppConfig.initAdSdk).
 */
public class FaceCamApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AppConfig.getInstance().appContext = getApplicationContext();
        ScreenSizeUtil.initScreenSize(this);
        HostProperty.init(this);
        StatApi.init(this);
        ResourceUtil.init(this);
        FilterFactory.init(this);
        // From here on ActivityLifecycleCallbacksImpl hears every activity the app creates.
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacksImpl());
        UserManager.getInstance().init(this);
        // Push notifications are tied to PerfectActivity by class name and shown with the app
        // icon.
        PushManager.init(this, PerfectActivity.class.getName(), R.drawable.icon);
    }
}
