/*
 * Reads textColor from the platform's Material notification title text appearance through a
 * styled-attributes lookup.
 */
package com.cydelor.common.utils.notification;

import android.content.Context;
import android.content.res.TypedArray;

/** The text colour of the system's notification titles, so custom notifications match it. */
public class NotificationHelper {
    /** The colour, or -1 when the theme gives none. */
    public static int getNotificationColor(Context context) {
        TypedArray a = null;
        try {
            a = context.obtainStyledAttributes(android.R.style.TextAppearance_Material_Notification_Title,
                    new int[]{android.R.attr.textColor});
            return a.getColor(0, -1);
        } catch (Exception e) {
            return -1;
        } finally {
            if (a != null) {
                // TypedArrays come from a shared pool and must be recycled after use; finally does
                // this on every path, including the failure path.
                a.recycle();
            }
        }
    }
}
