package com.cydelor.share.utils;

import android.content.Context;
import android.widget.Toast;

import java.util.WeakHashMap;

public class ToastUtil {
    /**
     * The map only ever holds one entry, under a single constant key.
     */
    private static WeakHashMap<String, Toast> sMapToast = new WeakHashMap<String, Toast>();

    /**
     * The String is shown as given, since no format arguments are passed.
     */
    public static void showShortToast(Context context, String sResId) {
        showToast(context, Toast.LENGTH_SHORT, sResId);
    }

    public static void showShortToast(Context context, int resId) {
        showShortToast(context, context.getString(resId));
    }

    public static void showToast(Context context, int duration, int sResId) {
        showToast(context, duration, context.getString(sResId));
    }

    /**
     * Reuses one cached toast so repeated calls don't stack several toasts on top of each other.
     */
    public static void showToast(Context context, int duration, String content, Object... values) {
        final String key = "";
        Toast tmpToast = sMapToast.get(key);
        String strText = (values == null || values.length == 0) ? content : String.format(content, values);

        if (tmpToast == null) {
            // The toast is built from the first caller's context and kept. Later calls reuse it
            // with new text, so a shown toast is replaced rather than stacked.
            tmpToast = Toast.makeText(context, content, duration);
            sMapToast.put(key, tmpToast);
        }

        tmpToast.setText(strText);
        tmpToast.show();
    }

}
