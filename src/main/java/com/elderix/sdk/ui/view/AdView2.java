/*
 * Marker view that tracks whether it is attached, whether its window is visible and whether it
 * lies within the visible rows of an enclosing ListView. Attach, detach and window-visibility
 * callbacks update these flags and forward each event to a ViewStateListener, while a separate
 * callback fires on the first attach only. isReady and isOnScreen combine the flags, and the
 * parent layout is exposed as the player view.
 */
package com.elderix.sdk.ui.view;

import android.content.Context;
import android.view.View;
import android.view.ViewParent;
import android.widget.ListView;

import com.elderix.sdk.config.SdkConfig;
import com.elderix.sdk.util.Logger;

/**
 * View that tracks its attach state, window visibility and visibility inside a list
 */
public class AdView2 extends View {

    /**
     * Set on the first attach even when no listener is registered, so onFirstAttach runs at most
     * once per instance and a listener set after that attach is never called.
     */
    private boolean attachNotified      = false;
    private boolean windowVisible       = false;
    private boolean attached            = false; // on attached from window

    /**
     * Only ever turns from false to true, once a ListView ancestor has been found.
     */
    private boolean inListView          = false; // whether this view is in list view or not

    private ViewStateListener   stateListener       = null;
    private AdViewCallback      firstAttachListener = null;

    private boolean             visibilityChecked   = false;

    /**
     * Looked up on the first in-list check and reused by every later check.
     */
    private int                 listPosition        = -1;
    private long                lastLogTime         = 0;

    public AdView2(Context context) {
        super(context);
    }

    public void setStateListener(final ViewStateListener stateListener) {
        this.stateListener = stateListener;
    }

    public void setFirstAttachListener(final AdViewCallback firstAttachListener) {
        this.firstAttachListener = firstAttachListener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Set before notifying so that a listener calling isReady from onAttached sees the new
        // state.
        this.attached = true;
        if (this.stateListener != null) {
            this.stateListener.onAttached();
        }

        if (!this.inListView) {
            this.inListView = this.findParentListView() != null;
        }

        // on first attached to window
        if (!this.attachNotified) {
            if (this.firstAttachListener != null) {
                this.firstAttachListener.onFirstAttach();
            }
            this.attachNotified = true;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        this.attached = false;
        if (this.stateListener != null) {
            this.stateListener.onDetached();
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);

        this.windowVisible = (visibility == VISIBLE);
        if (this.stateListener != null) {
            this.stateListener.onVisibilityChanged(visibility);
        }

        if (!this.inListView) {
            this.inListView = this.findParentListView() != null;
        }
    }

    /** Attached and shown in a visible window. */
    public boolean isReady() {
        return isAttached() && isWindowVisible();
    }

    public boolean isOnScreen() {
        return isReady() && isVisibleInList();
    }

    /** The layout that holds the ad's player: this marker view's parent. */
    public android.view.ViewParent getPlayerView() {
        return getParent();
    }

    public boolean isWindowVisible() {
        return this.windowVisible;
    }

    public boolean isAttached() {
        return this.attached;
    }

    /**
     *
     * @return true if view is in list and visible, or if an earlier check found no parent list
     */
    public boolean isVisibleInList() {
        // The check runs on the first call and afterwards only while inListView is set. With no
        // list, the first call returns false and later calls return true.
        if (this.inListView || !this.visibilityChecked) {

            this.visibilityChecked = true;

            final ListView listView = this.findParentListView();
            if (listView == null) {
                return false;
            }

            this.inListView = true;

            if (this.listPosition == -1) {
                this.listPosition = listView.getPositionForView(AdView2.this);
            }

            // The range is inclusive: with rows 4 to 9 shown, position 9 counts as visible and
            // position 10 does not.
            final boolean visible =
                listView.getFirstVisiblePosition() <= this.listPosition &&
                this.listPosition <= listView.getLastVisiblePosition();

            if (SdkConfig.sandboxMode) {
                boolean shouldLogMsg = false;
                // Logs at most once per 1.5 seconds; abs also counts a clock that moved back by
                // more than that.
                if (Math.abs(System.currentTimeMillis() - this.lastLogTime) > 1500) {
                    shouldLogMsg = true;
                }
                if (shouldLogMsg) {
                    this.lastLogTime = System.currentTimeMillis();
                    Logger.warn("isAttach = " + this.attached + " isWindowVisible = " + windowVisible + " first = " + this.listPosition + " result " + visible);
                }
            }

            return visible;

        } else {
            return true;
        }
    }

    /**
     * Returns the nearest ListView ancestor, or null when the chain ends at a null parent or at a
     * parent that is not a View, such as the window's root.
     */
    private ListView findParentListView() {
        View child  = this;
        ViewParent parent;

        while (true) {
            parent = child.getParent();
            if (parent == null) {
                return null;
            }

            if (parent instanceof ListView) {
                return (ListView) child.getParent();
            }

            if (!(parent instanceof View)) {
                return null;
            }

            child = (View) parent;
        }
    }

    /**
     * View state listener
     */
    public interface ViewStateListener {
        void onAttached();
        void onVisibilityChanged(int visibility);
        void onDetached();
    }

    public interface AdViewCallback {
        void onFirstAttach();
    }
}
