package com.cydelor.share.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import com.facebook.FacebookSdk;
import com.melmemex.onevent.OnEvent_2_17;
import com.melmemex.onevent.OnEvent_2_62;
import com.melmemex.stat.StatApi;
import com.melmemex.util.CommonUtil;
import com.cydelor.share.R;
import com.cydelor.share.module.tools.FacebookTool;
import com.cydelor.share.module.tools.WeChatTool;
import com.cydelor.share.ui.widget.ShareOverlayView;

import java.io.File;
import java.util.HashMap;

/**
 * Each instance is bound to one image, given both as a file path and as a URI, and holds no other
 * state besides the origin code.
 */
public class ShareUtil {

    /**
     * Read by the existence check in OnShareItemClick and passed to the WeChatTool uploads. It is
     * never turned into a URI here.
     */
    private String mPath;
    /**
     * Used as EXTRA_STREAM by every intent-based target and by the Messenger path. When it is
     * null, OnShareItemClick does nothing after the file check.
     */
    private Uri mUri;
    /**
     * Stays -1 until setFromActivity is called. It only selects which statistics call
     * OnShareItemClick makes, by comparison with ShareOverlayView.FROM_COLLAGE_ACTIVITY.
     */
    private int mFromActivity = -1;

    public ShareUtil(String imgPath, Uri uri) {
        mPath = imgPath;
        mUri = uri;
    }

    public void setFromActivity(int from) {
        mFromActivity = from;
    }

    /**
     * A null activity returns at once. A missing or empty file shows the load-failed toast and
     * stops. When the network is unavailable or mUri is null, it returns with no toast and no
     * event.
     */
    public void OnShareItemClick(Activity activity, int shareItem) {
        if (activity == null) {
            return;
        }
        File imageFile = null;
        if (mPath != null) {
            imageFile = new File(mPath);
        }
        // Covers three cases with one toast. For example, a null mPath leaves imageFile null, and
        // a file of length 0 also fails, so a zero-byte image is never shared.
        if (imageFile == null || !imageFile.exists() || imageFile.length() <= 0) {
            com.melmemex.util.ToastUtil.showShortToast(activity, R.string.edt_tst_load_failed);
            return;
        }
        // Both conditions must hold before anything is counted or logged.
        if (CommonUtils.isNetworkAvailable(activity) && mUri != null) {
            // Runs before the switch, so the click counter rises even for a code that matches no
            // case.
            addSharePrefrence();
            HashMap<String, String> map = new HashMap<String, String>();
            // Each case calls its target first and then puts the label. For example, 65538 runs
            // WeChat and leaves the map as {Shareitem=WECHAT}, which every event below receives.
            switch (shareItem) {
                case 65536: {
                    QQAvatar(activity);
                    map.put("Shareitem", "QQAvatar");
                    break;
                }
                case 65537: {
                    QQ(activity);
                    map.put("Shareitem", "QQ");
                    break;
                }
                case 65538: {
                    WeChat(activity);
                    map.put("Shareitem", "WECHAT");
                    break;
                }
                case 65539: {
                    WeChatFG(activity);
                    map.put("Shareitem", "WECHATGP");
                    break;
                }
                case 65540: {
                    Sina(activity);
                    map.put("Shareitem", "SINA");
                    break;
                }
                case 65542: {
                    QZone(activity);
                    map.put("Shareitem", "QZONE");
                    break;
                }
                case 65544: {
                    Facebook(activity);
                    map.put("Shareitem", "FACEBOOK");
                    break;
                }
                case 65556: {
                    FbMessenger(activity);
                    map.put("Shareitem", "FBMESSENGER");
                    break;
                }
                case 65554: {
                    Instagram(activity);
                    map.put("Shareitem", "INSTAGRAM");
                    break;
                }
                case 65555: {
                    Pinterest(activity);
                    map.put("Shareitem", "PINTEREST");
                    break;
                }
                case 65545: {
                    Twitter(activity);
                    map.put("Shareitem", "TWITTER");
                    break;
                }
                case 65557: {
                    Whatsapp(activity);
                    map.put("Shareitem", "WHATSAPP");
                    break;
                }
                case 65552: {
                    More(activity);
                    map.put("Shareitem", "OTHER");
                    break;
                }
                case 65558: {
                    Snapchat(activity);
                    map.put("Shareitem", "SNAPCHAT");
                    break;
                }
                case 65559: {
                    Line(activity);
                    map.put("Shareitem", "LINE");
                    break;
                }
                case 65560: {
                    RU_OK(activity);
                    map.put("Shareitem", "OK");
                    break;
                }
                case 65561: {
                    RU_VK(activity);
                    map.put("Shareitem", "VK");
                    break;
                }
                // An unmatched code still reaches the event calls below, with an empty map.
                default:
                    break;
            }
            // Only one of these two calls runs, depending on mFromActivity.
            if (mFromActivity == ShareOverlayView.FROM_COLLAGE_ACTIVITY) {
                OnEvent_2_17.onEvent(activity, "collage_sharepage_shareitem", map);
            } else {
                StatApi.onEvent(activity, "share_activity", map);
            }
            // Fires for every click that passed the guards, whichever branch ran above.
            OnEvent_2_62.onEventWithArgs(activity, "sharepage_shareitem_click", map);

        }
    }

    private void addSharePrefrence() {
        CommonUtil.addShareClickItemCount();
    }

    /**
     * Only checks that the package is present and shows the not-installed toast when it is
     * missing.
     */
    private void QQ(Activity activity) {
        boolean mIsQQInstalled = CommonUtils.isAppInstalled(activity, "com.tencent.mobileqq");
        if (!mIsQQInstalled) {
            ToastUtil.showShortToast(activity, activity.getString(R.string.qq_notinstall_alert));
        }
    }

    /**
     * Same package check and same toast as QQ.
     */
    private void QZone(Activity activity) {
        boolean mIsQQInstalled = CommonUtils.isAppInstalled(activity, "com.tencent.mobileqq");
        if (!mIsQQInstalled) {
            ToastUtil.showShortToast(activity, activity.getString(R.string.qq_notinstall_alert));
        }
    }

    /**
     * Same package check and same toast as QQ.
     */
    private void QQAvatar(Activity activity) {
        boolean mIsQQInstalled = CommonUtils.isAppInstalled(activity, "com.tencent.mobileqq");
        if (!mIsQQInstalled) {
            ToastUtil.showShortToast(activity, activity.getString(R.string.qq_notinstall_alert));
        }

    }

    /**
     * Shows the same toast in two cases: the package is missing, or it is present but no activity
     * in it accepts an image ACTION_SEND.
     */
    private void Facebook(Activity activity) {
        boolean mIsFacebookInstalled = CommonUtils.isAppInstalled(activity, "com.facebook.katana");
        if (mIsFacebookInstalled) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/*");
            shareIntent.putExtra(Intent.EXTRA_STREAM, mUri);
            shareIntent.putExtra(Intent.EXTRA_TEXT, "" + "#SweetSelfie");
            shareIntent.setPackage("com.facebook.katana");
            // Checks resolution before launching, so the toast appears instead of the launch
            // failing silently in startActivity's catch.
            if (shareIntent.resolveActivity(activity.getPackageManager()) != null) {
                startActivity(activity, shareIntent);
            } else {
                ToastUtil.showShortToast(activity,
                        activity.getString(R.string.facebook_notinstall_alert));
            }
        } else {
            ToastUtil.showShortToast(activity,
                    activity.getString(R.string.facebook_notinstall_alert));
        }
    }

    /**
     * Same install check and resolution check as Facebook, with the Instagram alert.
     */
    private void Instagram(Activity activity) {
        boolean isInstalled = CommonUtils.isAppInstalled(activity, "com.instagram.android");
        if (isInstalled) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/*");
            shareIntent.putExtra(Intent.EXTRA_STREAM, mUri);
            shareIntent.putExtra(Intent.EXTRA_TEXT, "" + "#SweetSelfie");
            shareIntent.setPackage("com.instagram.android");
            if (shareIntent.resolveActivity(activity.getPackageManager()) != null) {
                startActivity(activity, shareIntent);
            } else {
                ToastUtil.showShortToast(activity,
                        activity.getString(R.string.instagram_notinstall_alert));

            }
        } else {
            ToastUtil.showShortToast(activity,
                    activity.getString(R.string.instagram_notinstall_alert));
        }
    }

    /**
     * Same pattern as Facebook, aimed at ru.ok.android with its own alert string.
     */
    private void RU_OK(Activity activity) {
        boolean isInstalled = CommonUtils.isAppInstalled(activity, "ru.ok.android");
        if (isInstalled) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/*");
            shareIntent.putExtra(Intent.EXTRA_STREAM, mUri);
            shareIntent.putExtra(Intent.EXTRA_TEXT, "" + "#SweetSelfie");
            shareIntent.setPackage("ru.ok.android");
            if (shareIntent.resolveActivity(activity.getPackageManager()) != null) {
                startActivity(activity, shareIntent);
            } else {
                ToastUtil.showShortToast(activity,
                        activity.getString(R.string.facebook_ru_ok_notinstall_alert));
            }
        } else {
            ToastUtil.showShortToast(activity,
                    activity.getString(R.string.facebook_ru_ok_notinstall_alert));
        }
    }

    /**
     * Same pattern as Facebook, aimed at com.vkontakte.android with its own alert string.
     */
    private void RU_VK(Activity activity) {
        boolean isInstalled = CommonUtils.isAppInstalled(activity, "com.vkontakte.android");
        if (isInstalled) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/*");
            shareIntent.putExtra(Intent.EXTRA_STREAM, mUri);
            shareIntent.putExtra(Intent.EXTRA_TEXT, "" + "#SweetSelfie");
            shareIntent.setPackage("com.vkontakte.android");
            if (shareIntent.resolveActivity(activity.getPackageManager()) != null) {
                startActivity(activity, shareIntent);
            } else {
                ToastUtil.showShortToast(activity,
                        activity.getString(R.string.facebook_ru_vk_notinstall_alert));
            }
        } else {
            ToastUtil.showShortToast(activity,
                    activity.getString(R.string.facebook_ru_vk_notinstall_alert));
        }
    }

    /**
     * Sets no package and makes no install check, so the system chooser lists every app that
     * accepts an image send.
     */
    private void More(Activity activity) {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        shareIntent.putExtra(Intent.EXTRA_STREAM, mUri);
        Intent chooseIntent = Intent.createChooser(shareIntent,
                activity.getResources().getText(R.string.share_send_to));
        startActivity(activity, chooseIntent);
    }

    /**
     * Makes no resolveActivity check. If the package is installed but has no matching activity,
     * the launch fails inside startActivity and is only logged, with no toast.
     */
    private void Twitter(Activity activity) {
        boolean isInstalled = CommonUtils.isAppInstalled(activity, "com.twitter.android");
        if (isInstalled) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/*");
            shareIntent.putExtra(Intent.EXTRA_STREAM, mUri);
            shareIntent.putExtra(Intent.EXTRA_TEXT, "" + "#SweetSelfie");
            shareIntent.setPackage("com.twitter.android");
            startActivity(activity, shareIntent);
        } else {
            ToastUtil.showShortToast(activity,
                    activity.getString(R.string.twitter_notinstall_alert));
        }
    }

    /**
     * Passes the file path rather than mUri and does not go through startActivity, so no
     * FileProvider conversion applies.
     */
    private void WeChat(Activity activity) {
        final WeChatTool sharWeixin = WeChatTool.getInstance(activity.getApplicationContext());
        sharWeixin.Upload(mPath);
    }

    /**
     * Same as WeChat, but calls UploadFG. It is the only target method declared public.
     */
    public void WeChatFG(Activity activity) {
        final WeChatTool sharWeixin = WeChatTool.getInstance(activity.getApplicationContext());
        sharWeixin.UploadFG(mPath);
    }

    private void Sina(Activity activity) {
    }

    /**
     * Hands mUri straight to FacebookTool, which bypasses this class's startActivity and its URI
     * conversion.
     */
    private void FbMessenger(Activity activity) {
        boolean isInstalled = CommonUtils.isAppInstalled(activity, "com.facebook.orca");
        if (isInstalled) {
            FacebookTool.sharePhotoToMessenger(activity, mUri);
        } else {
            ToastUtil.showShortToast(activity, activity.getString(R.string.messenger_notinstall_alert));
        }

    }

    /**
     * Adds the hashtag text like the Facebook path, but makes no resolution check before
     * launching.
     */
    private void Whatsapp(Activity activity) {
        boolean isInstalled = CommonUtils.isAppInstalled(activity, "com.whatsapp");
        if (isInstalled) {
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.setType("image/*");
            shareIntent.putExtra(Intent.EXTRA_STREAM, mUri);
            shareIntent.putExtra(Intent.EXTRA_TEXT, "#SweetSelfie");
            shareIntent.setPackage("com.whatsapp");
            startActivity(activity, shareIntent);
        } else {
            ToastUtil.showShortToast(activity,
                    activity.getString(R.string.whatsapp_notinstall_alert));
        }
    }

    /**
     * Sends only the image stream with no text extra. A missing handler ends in startActivity's
     * catch.
     */
    private void Pinterest(Activity activity) {
        boolean isInstalled = CommonUtils.isAppInstalled(activity, "com.pinterest");
        if (isInstalled) {
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.setType("image/*");
            shareIntent.putExtra(Intent.EXTRA_STREAM, mUri);
            shareIntent.setPackage("com.pinterest");
            startActivity(activity, shareIntent);
        } else {
            ToastUtil.showShortToast(activity,
                    activity.getString(R.string.pinterest_notinstall_alert));
        }
    }

    /**
     * Same stream-only intent as Pinterest, aimed at com.snapchat.android.
     */
    private void Snapchat(Activity activity) {
        boolean isInstalled = CommonUtils.isAppInstalled(activity, "com.snapchat.android");
        if (isInstalled) {
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.setType("image/*");
            shareIntent.putExtra(Intent.EXTRA_STREAM, mUri);
            shareIntent.setPackage("com.snapchat.android");
            startActivity(activity, shareIntent);
        } else {
            ToastUtil.showShortToast(activity,
                    activity.getString(R.string.snapchat_notinstall_alert));
        }
    }

    /**
     * Same stream-only intent as Pinterest, aimed at jp.naver.line.android.
     */
    private void Line(Activity activity) {
        boolean isInstalled = CommonUtils.isAppInstalled(activity, "jp.naver.line.android");
        if (isInstalled) {
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.setType("image/*");
            shareIntent.putExtra(Intent.EXTRA_STREAM, mUri);
            shareIntent.setPackage("jp.naver.line.android");
            startActivity(activity, shareIntent);
        } else {
            ToastUtil.showShortToast(activity,
                    activity.getString(R.string.line_notinstall_alert));
        }
    }


    /**
     * Below Android N the intent is launched unchanged. From N on, a file-scheme data URI and a
     * file-scheme EXTRA_STREAM are each replaced by a content URI from the fixed provider
     * authority, with read permission granted.
     */
    public void startActivity(Activity activity, Intent shareIntent) {
        // From Android N on, file:// uris must be exposed through the FileProvider
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // None of the intents built in this class set data, so for them only the EXTRA_STREAM
            // branch below can apply.
            Uri data = shareIntent.getData();
            if (data != null && "file".equals(data.getScheme())) {
                File shareFile = new File(data.getPath());
                Uri contentUri;
                try {
                    // getUriForFile throws when the file's path is outside the provider's
                    // configured paths. The catch then returns without a toast, so the share
                    // silently does not start.
                    contentUri = FileProvider.getUriForFile(FacebookSdk
                            .getApplicationContext(), "com.evvemex.facecam.provider", shareFile);
                } catch (Exception e) {
                    return;
                }
                shareIntent.setData(contentUri);
                // The receiving app can only open the content URI with this grant.
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            // As above, a failed conversion drops the share. More wraps its intent in a chooser, so
            // the stream extra is not on the outer intent and that one is not converted here.
            Uri streamUri = shareIntent.getParcelableExtra(Intent.EXTRA_STREAM);
            if (streamUri != null && "file".equals(streamUri.getScheme())) {
                File shareFile = new File(streamUri.getPath());
                Uri contentUri;
                try {
                    contentUri = FileProvider.getUriForFile(
                            FacebookSdk.getApplicationContext(), "com.evvemex.facecam.provider", shareFile);
                } catch (Exception e) {
                    return;
                }
                shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
        }
        // Only ActivityNotFoundException is caught, and it is printed without any user feedback.
        // Other runtime exceptions propagate to the caller.
        try {
            activity.startActivity(shareIntent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }

    }
}
