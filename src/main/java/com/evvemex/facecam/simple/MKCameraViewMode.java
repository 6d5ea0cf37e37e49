/*
 * Drives the makeup camera screen on top of CameraViewNewMode. It hides the filter button and the
 * bottom menus, makes filter selection a no-op, and drops two progress labels without showing
 * them. initCollageList rebuilds the horizontal collage strip from CollageFactory and reselects
 * the activity's current collage by path. Restoring the last collage and destroy are left empty.
 * Gallery navigation goes through Router and passes on the makeup template name held by the
 * hosting activity, so that activity must be an MKCameraActivity.
 */
package com.evvemex.facecam.simple;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evvemex.facecam.R;
import com.evvemex.facecam.camera.CameraActivity;
import com.evvemex.facecam.camera.CameraViewNewMode;
import com.evvemex.facecam.route.Router;
import com.evvemex.facecam.viewmode.CollageRecyclerAdapter;
import com.facebook.FacebookSdk;
import com.melmemex.collage.Collage;
import com.melmemex.collage.CollageFactory;
import com.melmemex.collage.CollageListItemView;
import com.melmemex.filter.FilterView;
import com.melmemex.onevent.OnEvent_2_40;
import com.melmemex.stat.StatApi;
import com.melmemex.util.CommonUtil;

import java.util.HashMap;
import java.util.List;

public class MKCameraViewMode extends CameraViewNewMode
{

    public MKCameraViewMode(CameraActivity cameraActivity, FilterView filterView)
    {
        super(cameraActivity, filterView);
    }

    @Override
    public void resume()
    {
        super.resume();
        // Runs after super.resume, so the filter button ends up hidden even if the base resume
        // makes it visible.
        rootView.findViewById(R.id.tag_new_btn_filter).setVisibility(View.GONE);
    }

    @Override
    protected void initViews()
    {
        super.initViews();
    }

    @Override
    public void hideAllMenusExceptShuffle()
    {
        // Delegates to hideAllBottomViews rather than the base class's version of this call.
        this.hideAllBottomViews();
    }

    @Override
    public void showAboveBottomView(int section)
    {
        // Section 0 hides the bottom views instead of opening the base class's panel for it; every
        // other section falls through to the base behaviour.
        if (section == 0)
        {
            this.hideAllBottomViews();
        }
        else
        {
            super.showAboveBottomView(section);
        }
    }

    @Override
    public void gotoGallery()
    {
        OnEvent_2_40.onEventWithoutArgs(FacebookSdk.getApplicationContext(), "beautyCamera_gallery_click");
        Router.Builder builder = Router.getInstance().build("gallery")
              .putExtra("fromMKCamera", true);
        // The cast requires mActivity to be an MKCameraActivity; the template name extra is added
        // only when it is non-empty, so with no name the gallery gets no such key at all.
        if (!TextUtils.isEmpty(((MKCameraActivity)this.mActivity).mMakeupTemplateName)) {
            builder.putExtra("simple_resfolder_name", ((MKCameraActivity)this.mActivity).mMakeupTemplateName);
        }
        builder.exec(this.mActivity, 4610);
    }

    @Override
    public void initCameraViewModeControl()
    {
        super.initCameraViewModeControl();
        this.setFilter(0, 1);
    }

    // Filters are not applied in this mode
    @Override
    public int setFilter(int groupIndex, int childIndex)
    {
        return 0;
    }

    /**
     * Left empty without a super call, so the teardown in CameraViewNewMode.destroy does not run
     * for this mode.
     */
    @Override
    public void destroy()
    {
    }


    @Override
    public void showProgressText(String text, int which)
    {
        // text must be non-null here; the two labels compared are dropped without display, while
        // every other text goes on to the base class.
        if (text.equals("\u539f\u753b") || text.equals("Origin"))
        {
            return;
        }
        super.showProgressText(text, which);
    }

    @Override
    protected void initCollageList()
    {
        // Resets the collage cell index before the list is rebuilt.
        mActivity.mClgIndex = 0;
        mCollageRecyclerView = (RecyclerView) rootView.findViewById(R.id.collage_recyclerView_view);
        collageIndicator = (ImageView) rootView.findViewById(R.id.camera_collage_indicator);
        if (appConfig.isFeatureUsedAfterUpdate("collage_new"))
        {

        }
        List<Collage> collages = CollageFactory.getInstance(appConfig.appContext).getCollages();

        // With an empty list nothing else happens: mCollage keeps its old value and no adapter is
        // attached.
        if (collages.size() != 0)
        {
            int index = 0;
            // Reselects the current collage by path. For example, with paths A, B, C and current B
            // the index is 1; a path not in the list keeps index 0, so the first collage replaces
            // it.
            if (mActivity.mCollage != null)
            {
                for (int i = 0; i < collages.size(); i++)
                {
                    if (collages.get(i).getPath().equals(mActivity.mCollage.getPath()))
                    {
                        index = i;
                        break;
                    }
                }
            }
            mActivity.mCollage = collages.get(index);
            // selected is fixed when the adapter is built, so the unlock dialog below receives
            // this index and not the position of the clicked item.
            final int selected = index;
            collageAdapter = new CollageRecyclerAdapter(mActivity, collages, index, new CollageListItemView.OnCollageClickListener()
            {

                @Override
                public void onNormalClick(Collage clg)
                {

                    // A normal click starts the new collage at cell 0 and clears the replace flag
                    // before selecting it.
                    mActivity.mClgIndex = 0;
                    mActivity.mClgReplace = false;
                    selectCollage(clg, true);
                }

                @Override
                public void onLockClick(Collage clg)
                {

                    // The locked collage is kept in pendingCollage. Only lock type 1 reacts, with
                    // a share-to-unlock dialog and a stat event; other lock types do nothing
                    // further.
                    pendingCollage = clg;
                    switch (clg.getLockType())
                    {

                        case 1:
                            showUnlockDialog(mActivity, R.string.share_to_unlock_collage_hint, selected);
                            HashMap<String, String> map = new HashMap<>();
                            map.put("event_name", "click locked collage");
                            StatApi.onEvent(appConfig.appContext, "share_to_unlock_collage", map);
                            break;
                        default:
                            break;
                    }
                }
            });


            LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity);
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            // Reversing the layout makes the strip start from the right in right-to-left
            // languages.
            layoutManager.setReverseLayout(CommonUtil.isRtlLanguage());
            mCollageRecyclerView.setLayoutManager(layoutManager);
            mCollageRecyclerView.setAdapter(collageAdapter);
            // Scrolls so the reselected collage is on screen.
            mCollageRecyclerView.scrollToPosition(selected);
        }
    }

    /**
     * Empty, so the base class's restore step is skipped; initCollageList already picks the
     * collage.
     */
    @Override
    protected void restoreLastCollage()
    {
    }

    @Override
    public void lowDpiUi(boolean isLowSubFlag)
    {
        super.lowDpiUi(isLowSubFlag);


        // Only a true flag clears the face hint's top margin. The null checks cover layouts
        // without that view or its params, and the cast assumes the view's parent is a
        // RelativeLayout.
        if (isLowSubFlag)
        {
            View rlRootFacehint = mActivity.findViewById(R.id.rl_root_facehint);
            if (rlRootFacehint != null)
            {
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) rlRootFacehint.getLayoutParams();
                if (lp != null)
                {
                    lp.topMargin = 0;
                    rlRootFacehint.setLayoutParams(lp);
                }

            }
        }
    }


}
