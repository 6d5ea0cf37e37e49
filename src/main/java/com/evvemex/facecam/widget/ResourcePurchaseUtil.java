/*
 * Checks the VIP flag and either reports true at once or shows a notice dialog whose confirm
 * button opens the subscription page. From the dialog, the listener is called once, on dismiss,
 * with the VIP flag as it stands at that moment. Confirming, cancelling and any other dismissal
 * all end there.
 */
package com.evvemex.facecam.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.View;

import com.evvemex.facecam.AppConfig;
import com.evvemex.facecam.R;
import com.evvemex.facecam.dialog.NoticeDialog;
import com.evvemex.facecam.route.Router;
import com.melmemex.base.OnBoolResultListener;
import com.melmemex.base.ResourceInfo;

import java.util.List;

/**
 * Asks for a subscription before paid resources (filters, stickers, makeup …) are used: a VIP user
 * may use them at once; anyone else gets a dialog whose button opens the subscribe page. The
 * listener hears whether the resources may be used now.
 */
public class ResourcePurchaseUtil {

    public void showPurchaseUnlockDialog(List<ResourceInfo> resourceInfos, boolean unlockFilter,
            final Activity activity, final OnBoolResultListener listener) {
        // VIP users skip the dialog and are told yes straight away.
        if (AppConfig.getInstance().isVipAds()) {
            if (listener != null) {
                listener.onResultAttached(true);
            }
            return;
        }
        Resources res = activity.getResources();
        // A null or empty list counts as one resource for the plural text, so the message never
        // reads as zero.
        String msg = unlockFilter ? res.getString(R.string.purchase_unlock_filter_msg)
                : res.getQuantityString(R.plurals.purchase_unlock_msg,
                        resourceInfos == null ? 1 : Math.max(1, resourceInfos.size()),
                        resourceInfos == null ? 1 : Math.max(1, resourceInfos.size()));
        // A one-slot array lets the click handlers, which are created before the dialog exists,
        // reach the dialog once it is returned.
        final Dialog[] dialog = new Dialog[1];
        dialog[0] = NoticeDialog.showNormalAlterDialog(activity,
                res.getString(R.string.purchase_unlock_title), msg,
                res.getString(R.string.purchase_unlock_btn), res.getString(R.string.dialog_cancel),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog[0].dismiss();
                        // The dialog is dismissed before the subscription page opens.
                        Router.getInstance().build("subsribeact").putExtra("from", "resource_purchase").exec(activity);
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog[0].dismiss();
                    }
                });
        dialog[0].setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (listener != null) {
                    // The flag is read again here, so a user who has not subscribed by this point
                    // gets false.
                    listener.onResultAttached(AppConfig.getInstance().isVipAds());
                }
            }
        });
    }
}
