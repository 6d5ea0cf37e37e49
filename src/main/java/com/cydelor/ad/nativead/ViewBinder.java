/*
 * Describes an ad layout: a root view plus optional resource ids for the title, text, call to
 * action, icon, main image, privacy info and extra keyed views. Builder collects the ids, and the
 * constructor resolves them once against the root view into views. NativeAdUfoto attaches its
 * click listener to the root and to every entry in views.
 */
package com.cydelor.ad.nativead;

import android.app.Activity;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 广告容器视图
 */
public class ViewBinder {

    /**
     * All ids are looked up under this view, so it must be non-null whenever any id is set.
     * NativeAdUfoto also puts the click listener on it directly.
     */
    final View rootView;
    final int titleViewId;
    final int textViewId;
    final int callToActionViewId;
    final int mainImageLayoutId;
    final int iconImageViewId;
    /**
     * Stored but never added to views, so the privacy area does not get the click listener.
     */
    final int privacyInfoLayoutId;
    final Map<String, Integer> extras;

    /**
     * Passed through from Builder.setActivity and not read by this class.
     */
    Activity activity;

    /**
     * Filled once in the constructor, in the order title, text, call to action, icon, main image,
     * then extras. An id that is not found under rootView adds a null entry.
     */
    final List<View> views = new ArrayList<>();

    private ViewBinder(Builder builder) {
        rootView = builder.rootView;
        titleViewId = builder.titleId;
        textViewId = builder.textId;
        callToActionViewId = builder.callToActionId;
        mainImageLayoutId = builder.mainImageLayoutId;
        iconImageViewId = builder.iconImageId;
        privacyInfoLayoutId = builder.privacyInfoLayoutId;
        extras = builder.extras;
        activity = builder.activity;

        // Zero or negative ids mean unset and are skipped. Builder fields default to 0.
        if (titleViewId > 0) {
            views.add(rootView.findViewById(titleViewId));
        }
        if (textViewId > 0) {
            views.add(rootView.findViewById(textViewId));
        }
        if (callToActionViewId > 0) {
            views.add(rootView.findViewById(callToActionViewId));
        }
        if (iconImageViewId > 0) {
            views.add(rootView.findViewById(iconImageViewId));
        }
        if (mainImageLayoutId > 0) {
            views.add(rootView.findViewById(mainImageLayoutId));
        }
        // Extras are taken in HashMap iteration order, so their position in views is not fixed.
        if (extras != null) {
            for (Map.Entry<String, Integer> entry : extras.entrySet()) {
                if (entry.getValue() > 0) {
                    views.add(rootView.findViewById(entry.getValue()));
                }
            }
        }
    }

    public static final class Builder {
        private final View rootView;
        private int titleId;
        private int textId;
        private int callToActionId;
        private int mainImageLayoutId;
        private int iconImageId;
        private int privacyInfoLayoutId;
        private Map<String, Integer> extras = Collections.emptyMap();
        private Activity activity;

        public Builder(View rootView) {
            this.rootView = rootView;
            // Replaces the empty default with a HashMap, so addExtra always has a map it can
            // change.
            extras = new HashMap<>();
        }

        public final Builder setActivity(Activity activity) {
            this.activity = activity;
            return this;
        }

        public final Builder titleId(int titleId) {
            this.titleId = titleId;
            return this;
        }

        public final Builder textId(int textId) {
            this.textId = textId;
            return this;
        }

        public final Builder callToActionId(int callToActionId) {
            this.callToActionId = callToActionId;
            return this;
        }

        public final Builder mainLayoutId(int mainLayoutId) {
            this.mainImageLayoutId = mainLayoutId;
            return this;
        }

        public final Builder iconImageId(int iconImageId) {
            this.iconImageId = iconImageId;
            return this;
        }

        public final Builder privacyInfoLayoutId(int privacyInfoLayoutId) {
            this.privacyInfoLayoutId = privacyInfoLayoutId;
            return this;
        }

        public final Builder addExtras(Map<String, Integer> resourceIds) {
            // Replaces every extra added before with a copy of the given map, so later changes to
            // resourceIds do not reach the binder. Call it before addExtra to keep both.
            extras = new HashMap<>(resourceIds);
            return this;
        }

        public final Builder addExtra(String key, int resourceId) {
            extras.put(key, resourceId);
            return this;
        }

        /**
         * Each build resolves the ids again, so call it once rootView contains the target views.
         */
        public final ViewBinder build() {
            return new ViewBinder(this);
        }

    }
}
