/*
 * Base activity that stores the screen size and application context in the shared AppConfig
 * singleton, sets the window's layout direction on resume, adds slide transitions when activities
 * start and finish, and turns file URIs into FileProvider content URIs before launching an
 * activity. A weakly held BaseHandler passes messages to handleMessage, which switches on msg.what
 * to start an activity, finish, drop keep-screen-on, show a toast or run a Runnable. The
 * keep-screen-on helpers post the delayed clear message. A receiver registered in onCreate and
 * unregistered in onDestroy calls the clearAdView hook. Subclasses must let onCreate run before
 * using mHandler.
 */
package com.evvemex.facecam;

import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.FileProvider;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.melmemex.util.CommonUtil;
import com.melmemex.util.DebugUtil;
import com.melmemex.util.ToastUtil;
import com.melmemex.util.Util;

import java.io.File;
import java.lang.ref.WeakReference;

public class BaseActivity extends FragmentActivity {
    private static final String TAG = "BaseActivity";
    /**
     * When true, onResume always forces left-to-right layout. It only matters while
     * mBooleanSwitchRTLOrLTRLayout is true. Subclasses must set it before onResume runs.
     */
    protected boolean mBooleanAlwaysLTRLayout = false;
    /**
     * When false, onResume leaves the decor view's layout direction unchanged.
     */
    protected boolean mBooleanSwitchRTLOrLTRLayout = true;
    protected Typeface mFont = null;

    /**
     * Registered for the pay-for-ad success action in onCreate and removed in onDestroy, so it
     * only fires while the activity exists.
     */
    private BroadcastReceiver mBroadcastReceiverPayForAdSuccess = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            clearAdView();
        }
    };

    
    /**
     * Hook for subclasses. The base version ignores the pay-for-ad broadcast.
     */
    public void clearAdView() {
        // do nothing
    }
    
    /**
     * Process-wide singleton shared by every activity. Each onCreate overwrites its screen size
     * and context, so the values reflect the most recently created activity.
     */
    public AppConfig mConfig = AppConfig.getInstance();

    /**
     * Holds the activity only weakly, so delayed messages such as the two-minute screen-on timeout
     * do not keep a destroyed activity alive. Messages that arrive after it has been collected are
     * dropped.
     */
    public static class BaseHandler extends Handler {
        private WeakReference<BaseActivity> mRefActivity = null;

        public BaseHandler(BaseActivity activity) {
            super();
            mRefActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            BaseActivity activity = mRefActivity.get();
            if (activity != null) {
                activity.handleMessage(msg);
            }
        }
    }
    
    public BaseHandler mHandler = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getSize returns the usable display size in pixels. For example, x=1080 and y=1920 become
        // screenWidth and screenHeight.
        Display display = getWindowManager().getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        mConfig.screenWidth = point.x;
        mConfig.screenHeight = point.y;
        mConfig.appContext = getApplicationContext();
        
        // mHandler must exist before any keepScreenOn, keepScreenOnAwhile or resetScreenOn call,
        // because all of them dereference it.
        mHandler = new BaseHandler(this);
        registerReceiver(mBroadcastReceiverPayForAdSuccess, new IntentFilter("com.evvemex.facecam.pay.for.ad.success"));

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
     protected void onResume() {
        super.onResume();
        if (mBooleanSwitchRTLOrLTRLayout) {
            // View.setLayoutDirection exists only from API 17, so older devices keep the default
            // direction.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                if (mBooleanAlwaysLTRLayout) {
                    getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
                } else {
                    getWindow().getDecorView().
                            setLayoutDirection(CommonUtil.isRtlLayout() ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);
                }
            }
        }
    }
    
    @Override
    public void finish() {
        super.finish();
        // Plays the backward slide on every finish, including finishes triggered by message 4098.
        // finishWithoutAnim skips it.
        overridePendingTransition(com.melmemex.common.R.anim.slide_in_back, com.melmemex.common.R.anim.slide_out_back);
    }
    
    public void finishWithoutAnim() {
        super.finish();
    }
    
    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri uri = intent.getData();
            if (uri != null && uri.getScheme().equals(ContentResolver.SCHEME_FILE)) {
                File file = new File(uri.getPath());
                try {
                    uri = FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".provider", file);
                } catch (Exception e) {
                    // If the file cannot be mapped by the provider, the method returns without
                    // starting anything and without any error reaching the caller.
                    return;
                }
                intent.setData(uri);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            uri = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);
            if (uri != null && uri.getScheme().equals(ContentResolver.SCHEME_FILE)) {
                File file = new File(uri.getPath());
                try {
                    uri = FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".provider", file);
                } catch (Exception e) {
                    return;
                }
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
        }
        super.startActivityForResult(intent, requestCode);
        // Forward slide, matching the backward slide used in finish.
        overridePendingTransition(com.melmemex.common.R.anim.slide_in, com.melmemex.common.R.anim.slide_out);
    }

    /**
     * Uses request code 0. It skips the URI rewriting and the transition because it calls the
     * superclass directly.
     */
    public void startActivityWithoutAnim(Intent intent) {
        super.startActivityForResult(intent, 0);
    }
    
    /**
     * Handles the messages delivered through mHandler.
     * @param msg
     */

    protected void handleMessage(Message msg) {
        // Messages arrive on the thread whose looper mHandler was created with in onCreate.
        switch (msg.what) {
            case 4097:
                // Goes through the overridden startActivityForResult, so URI rewriting and the
                // slide animation apply. arg1 is the request code.
                startActivityForResult((Intent) msg.obj, msg.arg1);
                break;

            case 4098:
                finish();
                break;

            case 4099:
                // Sent with a delay by keepScreenOnAwhile, so the screen may sleep again once the
                // delay has passed.
                getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                break;
            case 4100:
                // arg1 must be nonzero. arg2 is the duration and is replaced by LENGTH_SHORT when
                // it is 0.
                DebugUtil.ASSERT(msg.arg1 != 0);
                if (msg.arg2 == 0) {
                    msg.arg2 = Toast.LENGTH_SHORT;
                }
                ToastUtil.showToast(mConfig.appContext, msg.arg2, msg.arg1);
                break;

            case 4101:
                Util.Assert(msg.obj instanceof Runnable);
                // The same handler is passed along with the Runnable.
                Util.startBackgroundJob(this, (Runnable) msg.obj, mHandler);
                break;

            case 4102: {
                Util.Assert(msg.obj instanceof Runnable);
                final Dialog dialog = new Dialog(this, com.melmemex.common.R.style.Theme_dialog);
                dialog.setContentView(com.melmemex.common.R.layout.camera_panel_progress);
                dialog.show();
                final Runnable task = (Runnable) msg.obj;

                // The task runs on the handler's thread 50 ms after show() is called, so the
                // progress dialog is displayed before the task takes over that thread. The dialog
                // is dismissed right after the task returns.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        task.run();
                        dialog.dismiss();
                    }
                }, 50);
            }
            break;

            default:
                DebugUtil.logE(TAG, "invalaid message %d", msg.what);
                DebugUtil.ASSERT(false);
                break;
        }
    }
    
    protected void resetScreenOn() {
        // Removing a pending 4099 first stops an earlier timeout from clearing the flag again
        // later.
        mHandler.removeMessages(4099);
        getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
    
    protected void keepScreenOn(){
        mHandler.removeMessages(4099);
        getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * 2 × 60 × 1000 = 120000 ms, which is two minutes.
     */
    private static final int SCREENON_DELAY = 2 * 60 * 1000;

    protected void keepScreenOnAwhile() {
        // Each call removes the pending timeout and posts a new one, so repeated calls push the
        // screen-off point two minutes past the latest call.
        mHandler.removeMessages(4099);
        getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mHandler.sendEmptyMessageDelayed(4099, SCREENON_DELAY);
    }
    
    /**
     * Loads the typeface from assets once and caches it in mFont. It then walks the tree
     * recursively and applies it to every TextView, which includes EditText and Button. Any
     * exception is printed and stops the rest of the walk.
     */
    protected void setFont(ViewGroup viewTree) {
    	if (mFont == null) {
    		mFont = Typeface.createFromAsset(getAssets(), "CenturyGothic.TTF");
    	}

    	try {
    		int childCount = viewTree.getChildCount();
    		for (int i = 0; i < childCount; i++) {
    			View v = viewTree.getChildAt(i);
    			if (v instanceof TextView || v instanceof EditText || v instanceof Button) {
    				((TextView) v).setTypeface(mFont);
    			} else if (v instanceof ViewGroup) {
    				setFont((ViewGroup) v);
    			}
    		}
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    }
    
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the single registration in onCreate.
        unregisterReceiver(mBroadcastReceiverPayForAdSuccess);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Forwards a result to the framework (android.app) fragment whose tag is
     * AppConfig.getResourcePurchaseLockSpkey(). It does nothing if that fragment is not attached.
     */
    public void onLifeFragmentOnActivityResult(int requestCode, int resultCode, Intent data) {
        FragmentManager fragmentManager = BaseActivity.this.getFragmentManager();
        if (fragmentManager != null) {
            Fragment fragment = fragmentManager.findFragmentByTag(AppConfig.getResourcePurchaseLockSpkey());
            if (fragment != null) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }
    
}
