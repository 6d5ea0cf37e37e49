/*
 * Plain data holder for one share target: activity, package, class, icon and label.
 */
package com.melmemex.util;

import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;

public class ShareInfoItem {
    public ActivityInfo activityInfo;
    public String className;
    public Drawable iconId;
    public String packageName;
    public String textId;
}
