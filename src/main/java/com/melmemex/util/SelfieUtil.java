/*
 * Gathers static helpers for unlock state, in-app dialogs and purchase caching. Filter and collage
 * unlocks are kept in SharedPreferences files, and collage unlocks are replayed into
 * CollageFactory and FilterFactory through openResourceLock. The rating dialog stores the chosen
 * star count in the static rate field. The star handlers write that field and the rate button
 * reads it, sending low or offline ratings to a feedback page inside the dialog and high ones to
 * the store listing. Billing data is saved both as a whole Inventory object and as a
 * separator-joined SKU string. The beauty contest check combines a presenter result with a
 * process-wide challenge flag.
 */
package com.melmemex.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evvemex.facecam.AppConfig;
import com.melmemex.beautycontest.presenter.impl.SimpleGetCompageInfoPresenterImpl;
import com.melmemex.collage.CollageFactory;
import com.melmemex.filter.FilterFactory;
import com.melmemex.onevent.OnEvent_2_19;
import com.melmemex.stat.StatApi;
import com.cydelor.R;
import com.cydelor.billing.util.Inventory;
import com.cydelor.billing.util.Purchase;
import com.cydelor.service.update.CheckUpdateInfo;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelfieUtil {
    /**
     * Presenter queried by getBeautyContestPostOpened. Being private, it is assigned only in the
     * static initializer below, so one instance serves every call.
     */
    private static SimpleGetCompageInfoPresenterImpl mSimpleGetCompageInfoPresenterImpl;
    /**
     * Star count picked in the rating dialog: 0 means nothing picked yet, and the star handlers
     * set 1 to 5. It is static, so every rating dialog shares it, and showLikeAppDialog resets it
     * to 0 each time it runs.
     */
    private static int rate;
    /**
     * Process-wide switch read by getBeautyContestPostOpened. It starts true and changes only
     * through setChallengeOpen.
     */
    private static boolean isChallengeOpen = true;

    static {
        // Sets the presenter to null and then replaces it two lines down, so after class loading
        // it holds one fresh instance and rate is 0.
        mSimpleGetCompageInfoPresenterImpl = null;
        rate = 0;
        mSimpleGetCompageInfoPresenterImpl = new SimpleGetCompageInfoPresenterImpl();
    }

    /**
     * Receives a call when the easter egg dialog closes, however it was closed.
     */
    public interface easterEggOpenCallBack {
        void onEasterEggDialogDismiss();
    }

    /**
     * Callback for filter unlocks. Its argument is EASTER_EGG_UNLOCK (0) or LOVE_UNLOCK (1).
     */
    public interface unlockFilterCallBack {
        int EASTER_EGG_UNLOCK = 0;
        int LOVE_UNLOCK = 1;

        void onFilterUnlock(int i);
    }

    /**
     * Counts filter launches in the isFilterUnlocked preference file while filters stay locked.
     * The very first call, with no stored time, seeds the time, a total count of 1 and a false
     * unlocked flag. Later calls made while still locked raise the total count, update the per-day
     * streak and store the new time.
     */
    public static void initFilterLockVariable(Context context, unlockFilterCallBack callback) {
        SharedPreferences preference = context.getSharedPreferences("isFilterUnlocked", 0);
        long lastLaunchTime = preference.getLong("lastFilterLaunchTime", 0);
        Editor editor = preference.edit();
        // Clearing the name list is only staged on the editor. It reaches storage only when one of
        // the branches below calls apply().
        if (AppConfig.getInstance().isFirstLoadAfterUpdate("newFilterNameListNew")) {
            editor.putString("newFilterNameList", "");
        }
        if (lastLaunchTime == 0) {
            editor.putLong("lastFilterLaunchTime", System.currentTimeMillis());
            editor.putInt("launchFilterCount", 1);
            editor.putBoolean("isFilterUnlocked", false);
            editor.apply();
        } else if (!preference.getBoolean("isFilterUnlocked", false)) {
            long nowTime = System.currentTimeMillis();
            // Stored count plus one. A missing key reads as 1, so the first counted relaunch
            // yields 2.
            int launchCount = preference.getInt("launchFilterCount", 1) + 1;
            int dayLaunchCount = preference.getInt("launchFilterCountByDay", 1);
            // Day streak: a launch Util treats as the next day adds one, a same-day launch leaves
            // the streak as is, and any other gap resets it to 1. For example, a stored 3 becomes
            // 4 the next day, stays 3 the same day and drops to 1 after a skipped day.
            if (Util.isNextDayLaunch(lastLaunchTime, nowTime)) {
                dayLaunchCount++;
                editor.putInt("launchFilterCountByDay", dayLaunchCount);
            } else if (!Util.isTodayLaunch(lastLaunchTime, nowTime)) {
                editor.putInt("launchFilterCountByDay", 1);
            }
            editor.putInt("launchFilterCount", launchCount);
            editor.putLong("lastFilterLaunchTime", nowTime);
            editor.apply();
        }
    }

    /**
     * Replays each persisted unlock through openResourceLock: type 1 for the collage lock and type
     * 2 for the filter share lock. The same true flag is written again along the way.
     */
    public static void initCollageLock(Context context) {
        if (isCollageUnlock(context, 1)) {
            openResourceLock(context, 1);
        }
        if (isCollageUnlock(context, 2)) {
            openResourceLock(context, 2);
        }
    }

    /**
     * Reads the stored flag for unlockType 1 or 2 from the isCollageUnlocked file. Any other type,
     * or a flag never written, gives false.
     */
    public static boolean isCollageUnlock(Context context, int unlockType) {
        boolean result = false;
        SharedPreferences preference = context.getSharedPreferences("isCollageUnlocked", 0);
        switch (unlockType) {
            case 1:
                result = preference.getBoolean("isCollageFaceBookUnlocked", false);
                break;
            case 2:
                result = preference.getBoolean("filterShareToUnlock", false);
                break;
        }
        return result;
    }

    /**
     * Persists the unlock flag first and then opens the matching lock in the factory. Types other
     * than 1 and 2 do nothing. Type 2 is stored in the collage preference file, yet it opens the
     * filter share lock.
     */
    public static void openResourceLock(Context context, int unlockType) {
        SharedPreferences preference = context.getSharedPreferences("isCollageUnlocked", 0);
        switch (unlockType) {
            case 1:
                preference.edit().putBoolean("isCollageFaceBookUnlocked", true).apply();
                CollageFactory.getInstance(context).openFacebookLock();
                break;
            case 2:
                preference.edit().putBoolean("filterShareToUnlock", true).apply();
                FilterFactory.openShareLock();
                break;
            default:
        }
    }

    /**
     * Shows a one-button dialog and reports its closing through the callback. The callback must be
     * non-null, because the dismiss listener calls it unconditionally.
     */
    public static void showEasterEggOpenDialog(Context context, easterEggOpenCallBack callback) {
        final Dialog dialog = new Dialog(context, R.style.Theme_dialog);
        dialog.setContentView(com.evvemex.facecam.R.layout.dialog_easter_egg_open);
        // The button only dismisses the dialog. The callback runs from the dismiss listener, so it
        // also fires when the dialog closes another way, such as through the back key.
        dialog.findViewById(com.evvemex.facecam.R.id.btn_get_it).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        final easterEggOpenCallBack dismissCallback = callback;
        dialog.setOnDismissListener(new OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                dismissCallback.onEasterEggDialogDismiss();
            }
        });
        dialog.show();
    }

    /**
     * Builds and shows a two-page rating dialog. On the first page the user picks 1 to 5 stars,
     * which relabels the main button and sets rate. The rate button then either opens the store
     * listing or flips to a second page of five toggleable feedback rows, whose state is logged on
     * submit.
     */
    public static void showLikeAppDialog(Activity activity, boolean paid) {
        final Activity host = activity;
        // Holds the likeappOk flag, which is written true once the user confirms any star rating.
        final SharedPreferences preference = activity.getSharedPreferences("likeapp20151130", Context.MODE_PRIVATE);
        final Dialog dialog = new Dialog(activity, R.style.Theme_dialog);
        dialog.setContentView(com.evvemex.facecam.R.layout.dialog_like_app);
        // Reset so that a selection left from an earlier dialog cannot carry into this one.
        rate = 0;
        RelativeLayout titleLayout = (RelativeLayout) dialog.findViewById(com.evvemex.facecam.R.id.dialog_text_alert_title_ll);
        final TextView text_rate = (TextView) dialog.findViewById(com.evvemex.facecam.R.id.tv_rate);
        final TextView txt_title1 = (TextView) dialog.findViewById(com.evvemex.facecam.R.id.dialog_text_title1);
        final TextView txt_title2 = (TextView) dialog.findViewById(com.evvemex.facecam.R.id.dialog_text_title2);
        final TextView txt_face123 = (TextView) dialog.findViewById(com.evvemex.facecam.R.id.txt_face123);
        final TextView txt_face45 = (TextView) dialog.findViewById(com.evvemex.facecam.R.id.txt_face45);
        ImageView imageView = (ImageView) dialog.findViewById(com.evvemex.facecam.R.id.img_face);
        final ImageView star1 = (ImageView) dialog.findViewById(R.id.star1);
        final ImageView star2 = (ImageView) dialog.findViewById(R.id.star2);
        final ImageView star3 = (ImageView) dialog.findViewById(R.id.star3);
        final ImageView star4 = (ImageView) dialog.findViewById(R.id.star4);
        final ImageView star5 = (ImageView) dialog.findViewById(R.id.star5);
        text_rate.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Taps are ignored until a star is chosen, because rate is still 0 from the reset
                // above.
                if (SelfieUtil.rate != 0) {
                    Editor editor = preference.edit();
                    editor.putBoolean("likeappOk", true);
                    editor.apply();
                    // Short-circuit: the network check runs only for 4 or 5 stars. A rating of 1
                    // to 3, or 4 to 5 without network, swaps to the feedback page. For example,
                    // rate 2 never reaches the network check, while rate 5 with network goes to
                    // the store.
                    if (SelfieUtil.rate <= 3 || !Util.checkNetworkShowAlert(host)) {
                        dialog.findViewById(com.evvemex.facecam.R.id.rl_123_page).setVisibility(View.VISIBLE);
                        dialog.findViewById(com.evvemex.facecam.R.id.rl_rate_page).setVisibility(View.INVISIBLE);
                    } else {
                        try {
                            Uri uri = Uri.parse("market://details?id=" + host.getPackageName());
                            Intent intent = new Intent();
                            // When the Play Store is installed, the market URI goes straight to
                            // its launch handler activity. Otherwise any app that accepts
                            // ACTION_VIEW on the URI is asked to open it.
                            if (CommonUtil.isAppInstalled(host, "com.android.vending")) {
                                intent.setData(uri);
                                intent.setComponent(new ComponentName("com.android.vending", "com.google.android.finsky.activities.LaunchUrlHandlerActivity"));
                                host.startActivity(intent);
                            } else {
                                host.startActivity(new Intent(Intent.ACTION_VIEW, uri));
                            }
                            // Reached only if startActivity returned. On ActivityNotFoundException
                            // a toast shows instead and the dialog stays open on the rate page.
                            dialog.dismiss();
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(host, com.evvemex.facecam.R.string.text_not_installed_market_app, Toast.LENGTH_SHORT).show();
                        }
                    }
                    // Logged every time a star is set and the button is tapped, whichever page or
                    // store path was taken above.
                    Map<String, String> map = new HashMap();
                    map.put("click_button", "sure");
                    StatApi.onEvent(host, "page_event", map);
                    // Any exception from this second event is swallowed, so it cannot end the
                    // click handler early.
                    try {
                        Map<String, String> map2 = new HashMap();
                        map2.put("star_name", SelfieUtil.rate + "");
                        OnEvent_2_19.onEventWithArgs(host, "evaluate_dialog_rate_click", map2);
                    } catch (Exception e2) {
                    }
                }
            }
        });
        dialog.findViewById(com.evvemex.facecam.R.id.tv_cancel).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Stars 1 to 3 share one pattern. Each lights the stars up to its own, shows its own
        // low-rating text in txt_face123, labels the main button with the feedback string and
        // stores its count in rate.
        star1.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                txt_face123.setVisibility(View.VISIBLE);
                txt_face45.setVisibility(View.INVISIBLE);
                txt_title1.setVisibility(View.INVISIBLE);
                txt_title2.setVisibility(View.INVISIBLE);
                text_rate.setTextColor(host.getResources().getColor(com.evvemex.facecam.R.color.dialog_buttom_text));
                text_rate.setText(com.evvemex.facecam.R.string.setting_feed_back);
                txt_face123.setText(com.evvemex.facecam.R.string.dialog_rate_star1);
                txt_face123.setVisibility(View.VISIBLE);
                star1.setImageResource(com.evvemex.facecam.R.drawable.rate_star_press);
                star2.setImageResource(com.evvemex.facecam.R.drawable.rate_star_normal);
                star3.setImageResource(com.evvemex.facecam.R.drawable.rate_star_normal);
                star4.setImageResource(com.evvemex.facecam.R.drawable.rate_star_normal);
                star5.setImageResource(com.evvemex.facecam.R.drawable.rate_star_normal);
                SelfieUtil.rate = 1;
            }
        });
        star2.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                txt_face123.setVisibility(View.VISIBLE);
                txt_face45.setVisibility(View.INVISIBLE);
                txt_title1.setVisibility(View.INVISIBLE);
                txt_title2.setVisibility(View.INVISIBLE);
                text_rate.setTextColor(host.getResources().getColor(com.evvemex.facecam.R.color.dialog_buttom_text));
                text_rate.setText(com.evvemex.facecam.R.string.setting_feed_back);
                txt_face123.setText(com.evvemex.facecam.R.string.dialog_rate_star2);
                txt_face123.setVisibility(View.VISIBLE);
                star1.setImageResource(com.evvemex.facecam.R.drawable.rate_star_press);
                star2.setImageResource(com.evvemex.facecam.R.drawable.rate_star_press);
                star3.setImageResource(com.evvemex.facecam.R.drawable.rate_star_normal);
                star4.setImageResource(com.evvemex.facecam.R.drawable.rate_star_normal);
                star5.setImageResource(com.evvemex.facecam.R.drawable.rate_star_normal);
                SelfieUtil.rate = 2;
            }
        });
        star3.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                txt_face123.setVisibility(View.VISIBLE);
                txt_face45.setVisibility(View.INVISIBLE);
                txt_title1.setVisibility(View.INVISIBLE);
                txt_title2.setVisibility(View.INVISIBLE);
                text_rate.setTextColor(host.getResources().getColor(com.evvemex.facecam.R.color.dialog_buttom_text));
                text_rate.setText(com.evvemex.facecam.R.string.setting_feed_back);
                txt_face123.setText(com.evvemex.facecam.R.string.dialog_rate_star3);
                txt_face123.setVisibility(View.VISIBLE);
                star1.setImageResource(com.evvemex.facecam.R.drawable.rate_star_press);
                star2.setImageResource(com.evvemex.facecam.R.drawable.rate_star_press);
                star3.setImageResource(com.evvemex.facecam.R.drawable.rate_star_press);
                star4.setImageResource(com.evvemex.facecam.R.drawable.rate_star_normal);
                star5.setImageResource(com.evvemex.facecam.R.drawable.rate_star_normal);
                SelfieUtil.rate = 3;
            }
        });
        // Stars 4 and 5 show the high-rating text in txt_face45 instead. That text depends on
        // whether the Play Store is installed, and the main button gets the rate-us label.
        star4.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                txt_face123.setVisibility(View.INVISIBLE);
                txt_face45.setVisibility(View.VISIBLE);
                if (Util.isAppInstalled(host, "com.android.vending")) {
                    txt_face45.setText(com.evvemex.facecam.R.string.dialog_rate_star45_gp1);
                } else {
                    txt_face45.setText(com.evvemex.facecam.R.string.dialog_rate_star45_as1);
                }
                txt_title1.setVisibility(View.INVISIBLE);
                txt_title2.setVisibility(View.INVISIBLE);
                text_rate.setTextColor(host.getResources().getColor(com.evvemex.facecam.R.color.dialog_buttom_text));
                text_rate.setText(com.evvemex.facecam.R.string.dialog_rate_us);
                txt_face123.setVisibility(View.INVISIBLE);
                star1.setImageResource(com.evvemex.facecam.R.drawable.rate_star_press);
                star2.setImageResource(com.evvemex.facecam.R.drawable.rate_star_press);
                star3.setImageResource(com.evvemex.facecam.R.drawable.rate_star_press);
                star4.setImageResource(com.evvemex.facecam.R.drawable.rate_star_press);
                star5.setImageResource(com.evvemex.facecam.R.drawable.rate_star_normal);
                SelfieUtil.rate = 4;
            }
        });
        star5.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                txt_face123.setVisibility(View.INVISIBLE);
                txt_face45.setVisibility(View.VISIBLE);
                if (Util.isAppInstalled(host, "com.android.vending")) {
                    txt_face45.setText(com.evvemex.facecam.R.string.dialog_rate_star45_gp1);
                } else {
                    txt_face45.setText(com.evvemex.facecam.R.string.dialog_rate_star45_as1);
                }
                txt_title1.setVisibility(View.INVISIBLE);
                txt_title2.setVisibility(View.INVISIBLE);
                text_rate.setTextColor(host.getResources().getColor(com.evvemex.facecam.R.color.dialog_buttom_text));
                text_rate.setText(com.evvemex.facecam.R.string.dialog_rate_us);
                txt_face123.setVisibility(View.INVISIBLE);
                star1.setImageResource(com.evvemex.facecam.R.drawable.rate_star_press);
                star2.setImageResource(com.evvemex.facecam.R.drawable.rate_star_press);
                star3.setImageResource(com.evvemex.facecam.R.drawable.rate_star_press);
                star4.setImageResource(com.evvemex.facecam.R.drawable.rate_star_press);
                star5.setImageResource(com.evvemex.facecam.R.drawable.rate_star_press);
                SelfieUtil.rate = 5;
            }
        });
        // Each feedback row toggles its checkmark view between visible and invisible. The
        // submit handler reads the same views back.
        dialog.findViewById(com.evvemex.facecam.R.id.rl_line1).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (dialog.findViewById(com.evvemex.facecam.R.id.line1_up).getVisibility() == View.VISIBLE) {
                    dialog.findViewById(com.evvemex.facecam.R.id.line1_up).setVisibility(View.INVISIBLE);
                } else {
                    dialog.findViewById(com.evvemex.facecam.R.id.line1_up).setVisibility(View.VISIBLE);
                }
            }
        });
        dialog.findViewById(com.evvemex.facecam.R.id.rl_line2).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (dialog.findViewById(com.evvemex.facecam.R.id.line2_up).getVisibility() == View.VISIBLE) {
                    dialog.findViewById(com.evvemex.facecam.R.id.line2_up).setVisibility(View.INVISIBLE);
                } else {
                    dialog.findViewById(com.evvemex.facecam.R.id.line2_up).setVisibility(View.VISIBLE);
                }
            }
        });
        dialog.findViewById(com.evvemex.facecam.R.id.rl_line3).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (dialog.findViewById(com.evvemex.facecam.R.id.line3_up).getVisibility() == View.VISIBLE) {
                    dialog.findViewById(com.evvemex.facecam.R.id.line3_up).setVisibility(View.INVISIBLE);
                } else {
                    dialog.findViewById(com.evvemex.facecam.R.id.line3_up).setVisibility(View.VISIBLE);
                }
            }
        });
        dialog.findViewById(com.evvemex.facecam.R.id.rl_line4).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (dialog.findViewById(com.evvemex.facecam.R.id.line4_up).getVisibility() == View.VISIBLE) {
                    dialog.findViewById(com.evvemex.facecam.R.id.line4_up).setVisibility(View.INVISIBLE);
                } else {
                    dialog.findViewById(com.evvemex.facecam.R.id.line4_up).setVisibility(View.VISIBLE);
                }
            }
        });
        dialog.findViewById(com.evvemex.facecam.R.id.rl_line5).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (dialog.findViewById(com.evvemex.facecam.R.id.line5_up).getVisibility() == View.VISIBLE) {
                    dialog.findViewById(com.evvemex.facecam.R.id.line5_up).setVisibility(View.INVISIBLE);
                } else {
                    dialog.findViewById(com.evvemex.facecam.R.id.line5_up).setVisibility(View.VISIBLE);
                }
            }
        });
        // Second-page cancel closes the dialog without logging the feedback rows.
        dialog.findViewById(com.evvemex.facecam.R.id.tv_page2_cancel).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Turns each row's checkmark visibility into feedback_name1 to feedback_name5, "1" when
        // checked and "0" otherwise, so all five keys are always sent. For example, rows 2 and 5
        // checked give 0, 1, 0, 0, 1.
        dialog.findViewById(com.evvemex.facecam.R.id.tv_page2_submit).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                Map<String, String> map = new HashMap();
                if (dialog.findViewById(com.evvemex.facecam.R.id.line1_up).getVisibility() == View.VISIBLE) {
                    map.put("feedback_name1", "1");
                } else {
                    map.put("feedback_name1", "0");
                }
                if (dialog.findViewById(com.evvemex.facecam.R.id.line2_up).getVisibility() == View.VISIBLE) {
                    map.put("feedback_name2", "1");
                } else {
                    map.put("feedback_name2", "0");
                }
                if (dialog.findViewById(com.evvemex.facecam.R.id.line3_up).getVisibility() == View.VISIBLE) {
                    map.put("feedback_name3", "1");
                } else {
                    map.put("feedback_name3", "0");
                }
                if (dialog.findViewById(com.evvemex.facecam.R.id.line4_up).getVisibility() == View.VISIBLE) {
                    map.put("feedback_name4", "1");
                } else {
                    map.put("feedback_name4", "0");
                }
                if (dialog.findViewById(com.evvemex.facecam.R.id.line5_up).getVisibility() == View.VISIBLE) {
                    map.put("feedback_name5", "1");
                } else {
                    map.put("feedback_name5", "0");
                }
                OnEvent_2_19.onEventWithArgs(host, "evaluate_dialog_submit_click", map);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * True only when the presenter allows posting and the challenge flag is on. After
     * setChallengeOpen(false) the result is false whatever the presenter returns.
     */
    public static boolean getBeautyContestPostOpened(Context context) {
        return mSimpleGetCompageInfoPresenterImpl.isBeautyContestPostEnable(context) && getChallengeOpend();
    }

    /**
     * Changes the flag for the whole process. It lives only in this static field and is never
     * written to storage.
     */
    public static void setChallengeOpen(boolean open) {
        isChallengeOpen = open;
    }

    public static boolean getChallengeOpend() {
        return isChallengeOpen;
    }

    /**
     * Caches billing data by storing the whole inventory object and then rebuilding the purchased
     * SKU string. A null inventory changes nothing. A null purchase list still saves the object
     * but keeps the previous SKU string.
     */
    public static void saveInventory(Context context, Inventory inventory) {
        if (inventory != null) {
            SharedPreferencesUtil.putObject(context, "sp_key_google_inapp_obj", inventory);
            List<Purchase> purchasedList = inventory.getAllPurchases();
            if (purchasedList != null) {
                StringBuffer idlist = new StringBuffer();
                for (Purchase item : purchasedList) {
                    // Keeps only non-null, purchased items with a non-empty SKU. Each SKU is
                    // followed by File.separator, so SKUs a and b give "a/b/" on Android, with a
                    // trailing separator.
                    if (!(item == null || !item.hasPurchased() || TextUtils.isEmpty(item.getSku()))) {
                        idlist.append(item.getSku()).append(File.separator);
                    }
                }
                // Overwrites the previous string, so a purchase no longer reported drops out. If
                // no purchase qualifies, an empty string is written.
                AppConfig.getInstance().setPreferenceValue("sp_key_inapp_purchaselist", idlist.toString());
            }
        }
    }

    /**
     * Returns the string built by saveInventory, or an empty string if none was saved.
     */
    public static String getInAppPurchasedList() {
        return AppConfig.getInstance().getPreferenceValue("sp_key_inapp_purchaselist", "");
    }

    /**
     * Reads back the object that saveInventory stored under the same key.
     */
    public static Inventory getInventory(Context context) {
        return (Inventory) SharedPreferencesUtil.getObject(context, "sp_key_google_inapp_obj", Inventory.class);
    }

    /**
     * Builds the update dialog but does not show it, so the caller must call show(). Nothing here
     * dismisses it on a click either, so the given listeners must do that. The version line is a
     * format string made of the latest-version label plus " %s", a newline, and the local-version
     * label plus " %s". It is filled with getVersionName and then getCurrVersionName.
     */
    public static Dialog showCheckUpdateDialog(Context context, CheckUpdateInfo item, OnClickListener confirmListener, OnClickListener cancelListener) {
        Dialog exitLayerDialog = new Dialog(context, R.style.Theme_dialog);
        exitLayerDialog.setContentView(com.evvemex.facecam.R.layout.dialog_layout_update);
        // Ripple backgrounds need API 21 (Lollipop). Older devices get a selector drawable
        // instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            exitLayerDialog.findViewById(R.id.alter_dialog_confirm).setBackgroundResource(R.drawable.ripple_bg);
            exitLayerDialog.findViewById(R.id.alter_dialog_cancel).setBackgroundResource(R.drawable.ripple_bg);
        } else {
            exitLayerDialog.findViewById(R.id.alter_dialog_confirm).setBackgroundResource(R.drawable.dialog_text_black_selector);
            exitLayerDialog.findViewById(R.id.alter_dialog_cancel).setBackgroundResource(R.drawable.dialog_text_black_selector);
        }
        ((TextView) exitLayerDialog.findViewById(R.id.tv_update_desc)).setText(item.getText());
        ((TextView) exitLayerDialog.findViewById(R.id.tv_version_compare)).setText(String.format(new StringBuilder(String.valueOf(context.getResources().getString(R.string.dialog_update_lastestversion))).append(" %s\n").append(context.getResources().getString(R.string.dialog_update_localversion)).append(" %s").toString(), new Object[]{item.getVersionName(), item.getCurrVersionName()}));
        TextView confirmText = (TextView) exitLayerDialog.findViewById(R.id.alter_dialog_confirm);
        TextView cancelText = (TextView) exitLayerDialog.findViewById(R.id.alter_dialog_cancel);
        // Listeners are attached as given. A null listener leaves that button without a click
        // handler.
        confirmText.setOnClickListener(confirmListener);
        cancelText.setOnClickListener(cancelListener);
        return exitLayerDialog;
    }
}
