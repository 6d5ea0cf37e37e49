/*
 * Shows a grid of share targets for a web link and passes the chosen target to ShareWebUtil.
 * onCreate reads the link, title and thumbnail path from the launching Intent into a
 * WebShareItemInfo. It lets the "shareItem" extra replace the default target list, then gives that
 * same array to the grid adapter. A tap logs a statistics event for known targets and then shares.
 * Tapping the background view or pressing back closes the screen without an animation.
 */
package com.melmemex.share;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.evvemex.facecam.BaseActivity;
import com.evvemex.facecam.R;
import com.evvemex.facecam.route.Activity;
import com.google.firebase.perf.metrics.AppStartTrace;
import com.melmemex.event.EventShareItemAdapter;
import com.melmemex.event.ShareWebUtil;
import com.melmemex.event.WebShareItemInfo;
import com.melmemex.onevent.OnEvent_2_30;

import java.io.File;
import java.util.ArrayList;

@Activity(path = "web/share")
public class WebShareActivity extends BaseActivity {

    /**
     * Target names shown in the grid. The click handler looks up this array by grid position, so
     * it must stay the array the adapter was built from.
     */
    private String[] mSharePackName = {ShareWebUtil.FACEBOOK, ShareWebUtil.WHATSAPP, ShareWebUtil.MORE};
    private GridView        mGridView;
    private EventShareItemAdapter mItemAdapter;
    private WebShareItemInfo mWebShareInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Records this step's time for Firebase Performance's app start trace before the base
        // class runs; onStart and onResume do the same for their own steps.
        AppStartTrace.setLauncherActivityOnCreateTime("com.melmemex.share.WebShareActivity");
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_web_share);

        findViewById(R.id.view_onclick).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithoutAnim();
            }
        });

        mWebShareInfo = new WebShareItemInfo();
        mWebShareInfo.link = getIntent().getStringExtra("web_share_link");
        mWebShareInfo.title = getIntent().getStringExtra("web_share_title");
        mWebShareInfo.thumbUriPath = getIntent().getStringExtra("web_share_thumb");

        // A list from the caller fully replaces the three default targets, keeping the caller's
        // order, and an empty list leaves the grid empty.
        ArrayList<String> shareItemList = getIntent().getStringArrayListExtra("shareItem");

        if (shareItemList != null) {
            mSharePackName = shareItemList.toArray(new String[shareItemList.size()]);
        }

        // The Uri is built only for a non-empty path, so mThumbUri stays unset when no thumbnail
        // was passed.
        if (!TextUtils.isEmpty(mWebShareInfo.thumbUriPath)) {
            mWebShareInfo.mThumbUri = Uri.fromFile(new File(mWebShareInfo.thumbUriPath));
        }

        mGridView = (GridView) findViewById(R.id.share_grid_view);
        mItemAdapter = new EventShareItemAdapter(getApplicationContext(), mSharePackName);
        mGridView.setAdapter(mItemAdapter);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String packName = mSharePackName[position];
                String statType = null;
                // Known package names map to short statistics labels. Any other name leaves
                // statType null, so no event is sent, but the share below still runs.
                switch (packName) {
                    case "com.facebook.katana":
                        statType = "fb";
                        break;
                    case "com.whatsapp":
                        statType = "whatsapp";
                        break;
                    case "com.facebook.orca":
                        statType = "messenger";
                        break;
                    case "more":
                        statType = "more";
                        break;
                }
                if (!TextUtils.isEmpty(statType)) {
                    OnEvent_2_30.onEventWithArgs(WebShareActivity.this,
                            "challengeActivity_share_detail",
                            "share_name", statType);
                }
                ShareWebUtil.getInstance().shareItem(WebShareActivity.this,
                        mWebShareInfo, mSharePackName[position]);
            }
        });
    }

    @Override
    public void onBackPressed() {
        finishWithoutAnim();
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.melmemex.share.WebShareActivity");
        super.onResume();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.melmemex.share.WebShareActivity");
        super.onStart();
    }
}
