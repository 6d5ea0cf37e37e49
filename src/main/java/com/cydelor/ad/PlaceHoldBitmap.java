/*
 * Keeps the drawable ids used as placeholder image and icon, defaulting to bundled resources; the
 * int setters replace them for all callers and the ImageView overloads apply them.
 */
package com.cydelor.ad;

import android.widget.ImageView;

import com.cydelor.R;

public class PlaceHoldBitmap {
    private static int mIcon = R.drawable.icon;
    private static int mImage = R.drawable.image;

    public static void setPlaceHoldImage(int resId) {
        mImage = resId;
    }

    public static void setPlaceHoldIcon(int resId) {
        mIcon = resId;
    }

    public static void setPlaceHoldImage(ImageView view) {
        view.setImageResource(mImage);
    }

    public static void setPlaceHoldIcon(ImageView view) {
        view.setImageResource(mIcon);
    }
}
