/*
 * Shows a list of events in a RecyclerView. The list comes from a JSON array cached in
 * EventListSharedPreferences, and GetEventListThread fetches it when no usable cache exists.
 * startLoading drives both paths: it shows the loading view and arms a 15-second mErrorRunnable
 * timeout, which a shown list cancels and a failed fetch fires at once. loadEventList parses on
 * the calling thread and posts only the adapter update, so it reports success before the list
 * appears. onActivityResult passes navigation requests from child screens back to this activity's
 * caller.
 */
package com.melmemex.event;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvemex.facecam.BaseActivity;
import com.evvemex.facecam.R;
import com.google.firebase.perf.metrics.AppStartTrace;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melmemex.config.ShareConstant;
import com.melmemex.event.eventlist.EventItem;
import com.melmemex.event.eventlist.EventListSharedPreferences;
import com.melmemex.event.eventlist.GetEventListThread;
import com.cydelor.shop.util.NetworkUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**活动列表*/
public class EventActivity extends BaseActivity {
    private static final String TAG = "EventActivity";

    /**
     * Request code that onActivityResult checks before acting on a "toback" extra.
     */
    public static final int REQUEST_CODE_GOTOCAMERA = 1;

    /**
     * Result-extra key equal to "EventActivity", distinct from ShareConstant.KEY_RETURN_TYPE.
     * onActivityResult reads both keys from the same result.
     */
    public static final String KEY_RETURN_TYPE = TAG;

    private List<EventItem> mEventItems = new ArrayList<EventItem>();
    private RecyclerView mRecyclerView;
    private EventRecyViewAdapter mEventRecyViewAdapter;

    private ImageView mBack;
    private LinearLayout mNetworkError;
    private TextView mRetry;
    private RelativeLayout mLoadingRelativeLayout;
    private ImageView mLoading;
    private GetEventListThread mGetEventListThread;

    private EventListSharedPreferences mSharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Records this activity's onCreate time with the Firebase Performance app-start trace
        // before super.onCreate runs.
        AppStartTrace.setLauncherActivityOnCreateTime("com.melmemex.event.EventActivity");
        // Set before super.onCreate, so the flag is already in place while the base class's
        // onCreate runs.
        mBooleanAlwaysLTRLayout = true;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event);

        // initControl must run before startLoading, which uses the views and the preferences that
        // initControl sets up.
        initControl();
        startLoading();
    }


    private void initControl() {
        mSharedPreferences = new EventListSharedPreferences(getApplicationContext());

        mBack = (ImageView) findViewById(R.id.top_back);

        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //防低版本崩溃
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            mBack.setBackgroundResource(R.drawable.ripple_round_preeditor_bg);

        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerview_event_activity);

        // The adapter is created here but attached to the RecyclerView only once a non-empty list
        // is posted from loadEventList.
        mEventRecyViewAdapter = new EventRecyViewAdapter(this);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));

        // 错误自定义视图
        mNetworkError = (LinearLayout) findViewById(R.id.event_network_error);
        mLoadingRelativeLayout = (RelativeLayout) findViewById(R.id.loading_rl);
        mLoading = (ImageView) findViewById(R.id.loading_image);
        // The loading image's drawable must be an AnimationDrawable or this cast throws. The
        // animation starts once and keeps running across retries.
        AnimationDrawable drawable = (AnimationDrawable) mLoading.getDrawable();
        drawable.start();
        mRetry = (TextView) findViewById(R.id.event_network_error_retry);
        mRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shows the pressed state of the retry button for 100 ms, then reloads.
                findViewById(R.id.event_network_error_retry_press).setVisibility(View.VISIBLE);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        findViewById(R.id.event_network_error_retry_press).setVisibility(View.INVISIBLE);
                    }
                }, 100);
                startLoading();
            }
        });
    }

    private void startLoading() {
        // Without a network the cache is not tried either, and the error view is shown at once.
        if (NetworkUtil.isNetworkAvailable(getApplicationContext()) == true) {
            mNetworkError.setVisibility(View.INVISIBLE);
            mLoadingRelativeLayout.setVisibility(View.VISIBLE);
            // Timeout: unless a list is shown or a fetch fails first, the error view appears after
            // 15000 ms.
            mHandler.postDelayed(mErrorRunnable, 15000L);
            if(!loadLocalData()) {
                initOnlineEvent();
            }
        } else {
            mNetworkError.setVisibility(View.VISIBLE);
            mLoadingRelativeLayout.setVisibility(View.INVISIBLE);
        }
    }

    private boolean loadLocalData() {
        // If the preferences are not ready, returns false so that startLoading falls back to the
        // online fetch.
        if(!mSharedPreferences.isReady()) return false;
        return loadEventList();
    }

    /**
     * Swaps the loading view for the network-error view. It serves both as the delayed timeout and
     * as the immediate failure signal.
     */
    private Runnable mErrorRunnable = new Runnable() {
        @Override
        public void run() {
            mNetworkError.setVisibility(View.VISIBLE);
            mLoadingRelativeLayout.setVisibility(View.INVISIBLE);
        }
    };

    private void initOnlineEvent() {
        // The thread reports back through these overrides. updateSucceed re-reads the list from
        // preferences rather than receiving it directly.
        mGetEventListThread = new GetEventListThread(getApplicationContext()) {
            @Override
            public void updateSucceed() {
                if(!loadEventList()) {
                    loadDataFailed();
                }
            }

            @Override
            public void updateFailed() {
                loadDataFailed();
            }

            private void loadDataFailed() {
                // Removes the pending 15 s timeout first, so the error view is posted once now and
                // not again later.
                mHandler.removeCallbacks(mErrorRunnable);
                mHandler.post(mErrorRunnable);
            }
        };
        mGetEventListThread.start();
    }

    private boolean loadEventList() {
        try {
            // The cached list is a JSON array string under "eventGson". Malformed text goes to the
            // JSONException catch and yields false.
            JSONArray jsonArray = new JSONArray(mSharedPreferences.getString("eventGson"));
            Log.v(TAG, jsonArray.toString());
            // An empty array counts as failure, so the caller falls back to the fetch or to the
            // error view.
            if (jsonArray.length() == 0) return false;
            Gson gson = new Gson();
            mEventItems = gson.fromJson(jsonArray.toString(), new TypeToken<List<EventItem>>() {
            }.getType());
            if (mEventItems.size() == 0) return false;
            // Only the UI update is posted; the method returns true before it runs.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Re-checked when the runnable runs, because onDestroy nulls the adapter and
                    // the activity may be finishing by then.
                    if (mEventRecyViewAdapter == null || mEventItems == null ||
                            mEventItems.size() == 0 || isFinishing()) return;
                    mEventRecyViewAdapter.updateEventList(mEventItems);
                    mRecyclerView.setAdapter(mEventRecyViewAdapter);
                    // Cancels the 15 s timeout so the error view does not replace the list that is
                    // now shown.
                    mHandler.removeCallbacks(mErrorRunnable);
                    mLoadingRelativeLayout.setVisibility(View.GONE);
                    mNetworkError.setVisibility(View.GONE);
                }
            });
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.v(TAG, "returnType" + requestCode + "#" + resultCode);

        // Results other than RESULT_OK go straight to the base class, with no return-type
        // handling.
        if (resultCode != RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        int returnType;
        if (requestCode == REQUEST_CODE_GOTOCAMERA) {
            if (data != null && data.hasExtra("toback")) {
                // "toback" names the activity that should handle the return. If it is not this
                // class, the extra is forwarded to this activity's caller and this activity
                // finishes.
                if (!getClass().getCanonicalName().equals(data.getStringExtra("toback"))) {
                    Intent intent = new Intent();
                    intent.putExtra("toback", data.getStringExtra("toback"));
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        }

        if (data == null) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        // Reads this activity's own key, "EventActivity"; RETURN_TYPE_HOME (1) closes this screen.
        returnType = data.getIntExtra(KEY_RETURN_TYPE, ShareConstant.RETURN_TYPE_NONE);
        Log.v(TAG, "returnType" + returnType);
        if (returnType == ShareConstant.RETURN_TYPE_HOME) {
            finish();
        }


        // Also reads ShareConstant's key. Only OPEN_COLLAGE (4) and NEW_FILTER_SHOP (5) are
        // forwarded, each by putting the same type on the result and finishing.
        returnType = data.getIntExtra(ShareConstant.KEY_RETURN_TYPE, ShareConstant.RETURN_TYPE_NONE);

        if(returnType == ShareConstant.RETURN_TYPE_OPEN_COLLAGE){
            Log.v(TAG, "RETURN_TYPE_OPEN_COLLAGE");
            Intent intent = new Intent();
            intent.putExtra(ShareConstant.KEY_RETURN_TYPE, ShareConstant.RETURN_TYPE_OPEN_COLLAGE);
            setResult(RESULT_OK, intent);
            finish();
        }
        else if(returnType == ShareConstant.RETURN_TYPE_NEW_FILTER_SHOP){
            Log.v(TAG, "RETURN_TYPE_NEW_FILTER_SHOP");
            Intent intent = new Intent();
            intent.putExtra(ShareConstant.KEY_RETURN_TYPE, ShareConstant.RETURN_TYPE_NEW_FILTER_SHOP);
            setResult(RESULT_OK, intent);
            finish();
        }
        // super.onActivityResult still runs after any of the finish calls above.
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.melmemex.event.EventActivity");
        super.onResume();
    }

    @Override
    protected void onDestroy() {

        mLoading.clearAnimation();
        // Nulling the adapter turns an update still queued on mHandler from loadEventList into a
        // no-op.
        mEventRecyViewAdapter.destory();
        mEventRecyViewAdapter = null;
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        // As in onCreate and onResume, reports this lifecycle time to the app-start trace before
        // calling super.
        AppStartTrace.setLauncherActivityOnStartTime("com.melmemex.event.EventActivity");
        super.onStart();
    }
}
