/*
 * Shows a dialog that offers to unlock a downloadable resource by sharing an app link, and records
 * lock state in app preferences. showShareUnlockDialog attaches a headless LifeCycleFragment under
 * the resource's lock key, builds and shows the dialog with a preview image and four share
 * buttons, and logs a show event. A share click goes through shareAppLink, which starts a send
 * chooser, sets mUnlocked and dismisses the dialog. The dismiss listener copies mUnlocked into the
 * fragment, and the fragment's onResume then reports true to the caller's listener once. The
 * static helpers build the preference key from category and id and write false (openLocalLock) or
 * true (clearResourceLockStatus) under it.
 */
package com.evvemex.facecam.widget;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evvemex.facecam.AppConfig;
import com.evvemex.facecam.R;
import com.melmemex.base.OnBoolResultListener;
import com.melmemex.base.ResourceInfo;
import com.melmemex.onevent.OnEvent_2_61;
import com.melmemex.onevent.OnEvent_2_62;
import com.melmemex.util.CommonUtil;
import com.melmemex.util.DensityUtil;
import com.melmemex.util.Downloader;
import com.melmemex.util.ToastUtil;
import com.cydelor.share.module.ShareItem;
import com.cydelor.share.utils.CommonUtils;

import java.util.HashMap;
import java.util.Map;

public class ResourceUnlockUtil {
    /**
     * Secondary dialog; the unlock dialog's dismiss listener closes it if it is showing and clears
     * the field.
     */
    private Dialog mFacebookConnectDialog;
    private Dialog mUnlockDialog = null;
    /**
     * Set true only by shareAppLink once a share intent has been started, and read by the dismiss
     * listener, which passes it to the fragment. Nothing in this class sets it back to false, so
     * an instance that has shared once reports true on every later dismiss.
     */
    private boolean mUnlocked = false;
    /**
     * Source label added as the "from" argument of both analytics events when it is non-empty.
     */
    private String mFrom = null;
    /**
     * Static, so a single Downloader is created lazily on first use and shared by all instances.
     */
    private static Downloader mDownloader = null;

    public ResourceUnlockUtil() {
        // Default source label sent in the events when no source is given.
        this.mFrom = "recommond";
    }

    public ResourceUnlockUtil(String from) {
        this.mFrom = from;
    }

    public void showShareUnlockDialog(Activity context, ResourceInfo resourceInfo, OnBoolResultListener listener) {
        showShareUnlockDialog(false, context, resourceInfo, listener);
    }

    /**
     * With isKeepLock true, a successful share does not call openLocalLock, so the preference
     * stays as it was; the listener still receives true through the fragment. The Activity's
     * FragmentManager must accept the commit, since the fragment is what delivers the result after
     * the share app returns.
     */
    public void showShareUnlockDialog(final boolean isKeepLock, final Activity context, final ResourceInfo resourceInfo, OnBoolResultListener listener) {
        String tag = getResourceLockSpkey(resourceInfo);
        FragmentManager fragmentManager = context.getFragmentManager();
        // The lock key doubles as the fragment tag, so reopening the dialog for the same resource
        // reuses the fragment instead of adding a second one. reset clears the old listener and
        // any pending result before the new listener is set.
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        LifeCycleFragment dismissFragment = null;
        if (fragment != null) {
            if (fragment instanceof LifeCycleFragment) {
                dismissFragment = (LifeCycleFragment) fragment;
                dismissFragment.reset().setListener(listener);
            }
        } else {
            dismissFragment = new LifeCycleFragment().setListener(listener);
            // commitAllowingStateLoss lets the add go through even after the Activity state was
            // saved; the fragment has no view and exists only for its onResume callback.
            fragmentManager.beginTransaction().add(dismissFragment, tag).commitAllowingStateLoss();
        }


        mUnlockDialog = new Dialog(context, R.style.Theme_dialog);
        mUnlockDialog.setContentView(R.layout.dialog_resourceunlock);
        mUnlockDialog.setCanceledOnTouchOutside(false);

        // setLayoutDirection needs API 17, so older devices keep the layout's own direction.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            mUnlockDialog.findViewById(R.id.dialog_unlock_main_rl).setLayoutDirection(CommonUtil.isRtlLayout() ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);
        }

        mUnlockDialog.findViewById(R.id.dialog_unlock_close).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mUnlockDialog.dismiss();
            }
        });

        View viewRoot = mUnlockDialog.findViewById(R.id.rl_rootlayout);
        ViewGroup.LayoutParams paramRoot = viewRoot.getLayoutParams();

        final ImageView ivMainImage = (ImageView) mUnlockDialog.findViewById(R.id.share_unlock_main_image);
        ViewGroup.LayoutParams paramImage = ivMainImage.getLayoutParams();

        // Worked example at density 2: the square case gives a 500 px image and a 560 px root; the
        // category 16 case gives an image 500 px tall and 375 px wide (500 * 3 / 4), scaled with
        // FIT_CENTER.
        if (resourceInfo.getCategory() != 16) {//正方形预览图
            paramRoot.width = paramImage.width = paramImage.height = DensityUtil.dip2px(context, 250f);
            paramRoot.width += DensityUtil.dip2px(context, 30f);
        } else {//3:4 竖向预览图
            paramImage.height = DensityUtil.dip2px(context, 250f);
            paramImage.width = paramImage.height * 3 / 4;
            paramRoot.width = paramImage.height + DensityUtil.dip2px(context, 30f);
            ivMainImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
        viewRoot.setLayoutParams(paramRoot);
        ivMainImage.setLayoutParams(paramImage);

        // Categories 14, 12 and 17 always use the bundled share_unlock_common drawable. Otherwise
        // the index image is downloaded from its URL, and with no URL the view is made visible
        // with whatever the layout sets.
        if (resourceInfo.getCategory() == 14 || resourceInfo.getCategory() == 12 || resourceInfo.getCategory() == 17) {
            ivMainImage.setImageResource(R.drawable.share_unlock_common);
            ivMainImage.setVisibility(View.VISIBLE);
        } else if (TextUtils.isEmpty(resourceInfo.getIndexImgUrl())) {
            ivMainImage.setVisibility(View.VISIBLE);
        } else {
            if (null == mDownloader) {
                mDownloader = new Downloader();
            }
            // The callback sets the bitmap and shows the view whenever the download reports back.
            mDownloader.loadBitmap(context.getApplicationContext(), resourceInfo.getIndexImgUrl(), new Downloader.CallBack() {
                @Override
                public void onCallback(Bitmap bitmap,String url) {
                    ivMainImage.setImageBitmap(bitmap);
                    ivMainImage.setVisibility(View.VISIBLE);
                }
            });
        }

        // One listener serves all four share buttons and picks the target from the clicked view's
        // id.
        View.OnClickListener listeners = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                boolean appInstall = false;
                ShareItem shareItem = null;
                Map<String, String> map = new HashMap<String, String>();
                if (!TextUtils.isEmpty(mFrom)) {
                    map.put("from", mFrom);
                }
                // The "more" button and any unknown id leave shareItem null, which makes
                // shareAppLink open an unrestricted chooser.
                switch (v.getId()) {
                    case R.id.iv_share_facebook:
                        shareItem = ShareItem.FACEBOOK;
                        map.put("share", "facebook");
                        break;
                    case R.id.iv_share_whatsapp:
                        shareItem = ShareItem.WHATSAPP;
                        map.put("share", "whatsapp");
                        break;
                    case R.id.iv_share_instagram:
                        shareItem = ShareItem.INSTAGRAM;
                        map.put("share", "instagram");
                        break;
                    case R.id.iv_share_more:
                        map.put("share", "more");
                        break;
                    default:
                        break;
                }

                // With no network nothing is shared and the error toast shows. Any normal return
                // from shareAppLink counts as success; an ActivityNotFoundException or
                // IllegalArgumentException leaves appInstall false, so the same network-error
                // toast is shown.
                if (CommonUtils.isNetworkAvailable(context)) {
                    try {
                        ResourceUnlockUtil.this.shareAppLink(context, shareItem);
                        if (!isKeepLock) {
                            ResourceUnlockUtil.openLocalLock(resourceInfo);
                        }
                        appInstall = true;
                    } catch (ActivityNotFoundException e) {

                    } catch (IllegalArgumentException e) {

                    }
                }
                if (!appInstall)
                    ToastUtil.showShortToast(context, R.string.common_network_error);
                // The click event is logged whatever the outcome of the share.
                OnEvent_2_62.onEventWithArgs(context.getApplicationContext(), "resource_unlockdialog_share_itemclick", map);
            }
        };

        mUnlockDialog.findViewById(R.id.iv_share_facebook).setOnClickListener(listeners);
        mUnlockDialog.findViewById(R.id.iv_share_whatsapp).setOnClickListener(listeners);
        mUnlockDialog.findViewById(R.id.iv_share_instagram).setOnClickListener(listeners);
        mUnlockDialog.findViewById(R.id.iv_share_more).setOnClickListener(listeners);

        mUnlockDialog.show();
        final LifeCycleFragment finalDismissFragment = dismissFragment;
        // Runs on every dismissal, whether from the close button or from shareAppLink. It closes
        // any open connecting dialog and hands mUnlocked to the fragment so that the fragment's
        // next onResume can report it.
        mUnlockDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if(null != mFacebookConnectDialog){
                    if(mFacebookConnectDialog.isShowing()){
                        mFacebookConnectDialog.dismiss();
                    }
                    mFacebookConnectDialog = null;
                }
                finalDismissFragment.setClickShare(mUnlocked);
            }
        });

        Map<String, String> map = new HashMap<String, String>();
        if (!TextUtils.isEmpty(mFrom)) {
            map.put("from", mFrom);
        }

        // Example: for a resource with id 42, the map gets "category" mapped to the category's
        // event string, and that string mapped to "42".
        String category = OnEvent_2_61.getCategoryStringById(resourceInfo.getCategory());
        map.put("category", category);
        map.put(category, String.valueOf(resourceInfo.getId()));
        OnEvent_2_62.onEventWithArgs(context.getApplicationContext(), "resource_unlockdialog_share_show", map);
    }

    /**
     * Lets startActivity exceptions propagate to the click handler, which catches
     * ActivityNotFoundException and IllegalArgumentException. context must be an Activity because
     * of the cast used to start the chooser.
     */
    private void shareAppLink(Context context, ShareItem shareItem) throws ActivityNotFoundException, IllegalArgumentException {

        // A null item is the generic path: the chooser lists every app that accepts ACTION_SEND
        // with text/plain.
        if(null == shareItem){
            Intent mIntent = new Intent();
            mIntent.setAction(Intent.ACTION_SEND);
            mIntent.setType("text/plain");
            String appLink = "https://play.google.com/store/apps/details?id=com.melmemex.simple&referrer=utm_source%3Dresource_share";
            String mText = context.getString(R.string.setting_share_app_text);
            mText += "\n";
            mIntent.putExtra(Intent.EXTRA_TEXT, mText + appLink);
            ((Activity) context).startActivity(Intent.createChooser(mIntent, context.getResources().getText(R.string.share_send_to)));

            // mUnlocked must be set before dismiss, because dismissing runs the dismiss listener
            // that reads it.
            mUnlocked = true;
            mUnlockDialog.dismiss();
            return;
        }

        // When the package is installed, setPackage limits the chooser to that one app.
        boolean b = CommonUtils.isAppInstalled(context, shareItem.getPackageName());
        if (b) {
            Intent mIntent = new Intent();
            mIntent.setAction(Intent.ACTION_SEND);
            mIntent.setType("text/plain");
            mIntent.setPackage(shareItem.getPackageName());
            String appLink = "https://play.google.com/store/apps/details?id=com.melmemex.simple&referrer=utm_source%3Dresource_share";
            String mText = context.getString(R.string.setting_share_app_text);
            mText += "\n";
            mIntent.putExtra(Intent.EXTRA_TEXT, mText + appLink);
            ((Activity) context).startActivity(Intent.createChooser(mIntent, context.getResources().getText(R.string.share_send_to)));

            mUnlocked = true;
            mUnlockDialog.dismiss();
        } else {
            // The target app is missing, so a per-app hint is chosen by the item's id; other ids
            // show nothing. No share starts, mUnlocked is unchanged and the dialog stays open.
            int tipId = 0;
            switch (shareItem.getId()) {
                case 65557:
                    tipId = R.string.whatsapp_notinstall_alert;
                    break;
                case 65554:
                    tipId = R.string.instagram_notinstall_alert;
                    break;
                case 65544:
                    tipId = R.string.facebook_notinstall_alert;
                    break;
                default:
                    break;
            }
            if (tipId != 0) {
                ToastUtil.showShortToast(context, tipId);
            }
        }
    }

    private void showFacebookConnectDialog(Context context) {
        if (null != mFacebookConnectDialog) {
            if (mFacebookConnectDialog.isShowing()) {
                mFacebookConnectDialog.dismiss();
            }
            mFacebookConnectDialog = null;
        }
        mFacebookConnectDialog = new Dialog(context, R.style.Theme_dialog);
        mFacebookConnectDialog.setContentView(R.layout.dialog_facebook_connecting);
        mFacebookConnectDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
        mFacebookConnectDialog.show();
    }

    /**
     * Writes false under the lock key, but only when the resource reports itself locked; a null
     * resource is ignored.
     */
    public static void openLocalLock(ResourceInfo resourceInfo) {
        if (resourceInfo != null) {
            String tag = getResourceLockSpkey(resourceInfo);

            if (resourceInfo.isResourceLocked()) {
                AppConfig.getInstance().setPreferenceBooleanValue(tag, false);
            }
        }
    }


    public static String getResourceLockSpkey(int category, int id) {
        // Category and id are formatted as decimal numbers with nothing between them; for example,
        // category 16 and id 5 give sp_key_shopres_isfree_165.
        return String.format("sp_key_shopres_isfree_%d%d", category, id);
    }

    /**
     * resourceInfo must not be null here; it is dereferenced without a check.
     */
    public static String getResourceLockSpkey(ResourceInfo resourceInfo) {
        return getResourceLockSpkey(resourceInfo.getCategory(), resourceInfo.getId());
    }

    /**
     * Writes true under the lock key, the opposite value to openLocalLock; a null info is ignored.
     */
    public static void clearResourceLockStatus(ResourceInfo info) {
        if (info != null) {
            AppConfig.getInstance().setPreferenceBooleanValue(getResourceLockSpkey(info), true);
        }
    }


    /**
     * Headless fragment that holds the share result while the Activity is paused behind the share
     * app, then delivers it on the next onResume.
     */
    public static class LifeCycleFragment extends Fragment {
        private OnBoolResultListener listener = null;
        /**
         * Pending result, set from the dialog's dismiss listener and cleared after delivery or by
         * reset.
         */
        boolean clickShare = false;

        public LifeCycleFragment setListener(OnBoolResultListener listener) {
            this.listener = listener;
            return this;
        }

        @Override
        public void onPause() {
            super.onPause();
        }

        public void setClickShare(boolean clickShare) {
            this.clickShare = clickShare;
        }

        @Override
        public void onResume() {
            super.onResume();

            // The result is delivered only when a listener is set; without one, a pending true
            // stays for a later resume.
            if (clickShare) {
                if (listener != null) {
                    listener.onResultAttached(clickShare);
                    clickShare = false;
                }
            }
        }

        /**
         * Called when the fragment is reused, so a previous caller's listener or pending result
         * cannot fire for the new dialog.
         */
        public LifeCycleFragment reset() {
            listener = null;
            clickShare = false;
            return this;
        }
    }
}
