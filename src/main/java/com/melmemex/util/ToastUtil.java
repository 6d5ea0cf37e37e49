/*
 * Shows toasts through one cached Toast instance that is reused while it stays in the weak map, so
 * a new message replaces the text on screen instead of queueing another toast.
 */
package com.melmemex.util;

import android.content.Context;
import android.widget.Toast;

import java.util.WeakHashMap;

public class ToastUtil {
    private static WeakHashMap<String, Toast> sMapToast=new WeakHashMap<String, Toast>();
    public static void showShortToast(Context ctx, String text) {
        ToastUtil.showToast(ctx, Toast.LENGTH_SHORT, text);
    }
    public static void showShortToast(Context ctx, int textId) {
        ToastUtil.showShortToast(ctx, ctx.getString(textId));
    }
    public static void showToast(Context ctx, int duration, int textId) {
        ToastUtil.showToast(ctx, duration, ctx.getString(textId));
    }
    public static void showToast(Context ctx, int duration, String format, Object ... args) {
        Toast toast=sMapToast.get("");
        // With no arguments the format string is shown as given, so a literal percent sign cannot
        // cause a formatting error.
        String text = (args == null || args.length == 0) ? format : String.format(format, args);
        if(toast==null){
            toast = Toast.makeText(ctx, format, duration);
            sMapToast.put("", toast);
        }
        toast.setText(text);
        toast.show();
    }
}
