/*
 * Lays out its children by hand: every child is measured to the layout's full size, and child 0
 * fills the layout. Child 1, the panel, is always full height but shifted down so that only its
 * first child peeks out, or moved fully off the bottom when HIDDEN. The state field alone decides
 * that offset, so setPanelState changes it, requests a new layout and tells listeners, with no
 * animated drag. Touch handling only records a vertical swipe and acts on release: a swipe up
 * expands the panel, and a swipe down from EXPANDED collapses it.
 */
package com.elvivia.tva.sliding_up_panel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Two children: the main content, and a panel that rests at the bottom showing only its first
 * child (COLLAPSED) and covers the layout when swiped up (EXPANDED). While the flag for the
 * external browser is set, a swipe up does not expand the panel: it tells the web view dismiss
 * listener instead, so the screen can open the browser.
 */
public class SlidingUpPanelLayout extends ViewGroup {

    /**
     * DRAGGING is refused by setPanelState, and ANCHORED is laid out like COLLAPSED.
     */
    public enum PanelState {
        EXPANDED,
        COLLAPSED,
        ANCHORED,
        HIDDEN,
        DRAGGING
    }

    public interface PanelSlideListener {
        void onPanelSlide(View panel, float slideOffset);

        void onPanelStateChanged(View panel, PanelState previousState, PanelState newState);
    }

    public interface WebViewDismissListener {
        void onDismissInternalWebView();
    }

    /**
     * Called in the order added; a listener that is added twice is called twice.
     */
    private final List<PanelSlideListener> listeners = new ArrayList<>();
    private final int touchSlop;
    /**
     * Starts collapsed, so the panel peeks out before any state is set.
     */
    private PanelState state = PanelState.COLLAPSED;
    private WebViewDismissListener webViewDismissListener;
    /**
     * When true, an upward swipe goes to webViewDismissListener and the panel stays where it is.
     */
    private boolean flagForExternalBrowser;
    private float downY;
    private boolean dragging;

    public SlidingUpPanelLayout(Context context) {
        this(context, null);
    }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void addPanelSlideListener(PanelSlideListener listener) {
        listeners.add(listener);
    }

    public void setOnWebViewDismissListener(WebViewDismissListener listener) {
        webViewDismissListener = listener;
    }

    public void setFlagForExternalBrowser(boolean flag) {
        flagForExternalBrowser = flag;
    }

    public PanelState getPanelState() {
        return state;
    }

    public void setPanelState(PanelState newState) {
        // Null, DRAGGING and the current state are ignored, so listeners only hear real changes.
        if (newState == null || newState == PanelState.DRAGGING || newState == state) {
            return;
        }
        PanelState previous = state;
        state = newState;
        requestLayout();
        View panel = getPanel();
        // Iterates over a copy, so a listener may add another listener during its callback without
        // breaking the loop.
        for (PanelSlideListener listener : new ArrayList<>(listeners)) {
            // The offset jumps straight to 1 for EXPANDED and 0 for every other state, with no
            // values in between.
            listener.onPanelSlide(panel, newState == PanelState.EXPANDED ? 1f : 0f);
            listener.onPanelStateChanged(panel, previous, newState);
        }
    }

    private View getPanel() {
        // Child 0 is the content; without a second child there is no panel, and layout places only
        // the content.
        return getChildCount() > 1 ? getChildAt(1) : null;
    }

    /** What the collapsed panel shows: its first child, or nothing. */
    private int collapsedHeight(View panel) {
        if (panel instanceof ViewGroup && ((ViewGroup) panel).getChildCount() > 0) {
            View first = ((ViewGroup) panel).getChildAt(0);
            // A GONE first child gives a height of 0, so the collapsed panel sits entirely below
            // the bottom edge.
            return first.getVisibility() == GONE ? 0 : first.getMeasuredHeight();
        }
        return 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The spec modes are ignored, so the layout always takes the full size offered, even under
        // wrap_content.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int exactWidth = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int exactHeight = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            // The panel is measured full size as well; its first child's height comes from the
            // panel's own measuring.
            getChildAt(i).measure(exactWidth, exactHeight);
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        if (getChildCount() > 0) {
            getChildAt(0).layout(0, 0, width, height);
        }
        View panel = getPanel();
        if (panel != null) {
            int top = state == PanelState.EXPANDED ? 0
                    : state == PanelState.HIDDEN ? height : height - collapsedHeight(panel);
            // The panel keeps its full height in every state; only its top moves.
            panel.layout(0, top, width, top + height);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                dragging = false;
                return false;
            case MotionEvent.ACTION_MOVE:
                // A move past the slop in either direction claims the touch from the children.
                return Math.abs(event.getY() - downY) > touchSlop;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                // Once past the slop, dragging stays true for the rest of the gesture, even if the
                // finger comes back.
                dragging = dragging || Math.abs(event.getY() - downY) > touchSlop;
                return true;
            case MotionEvent.ACTION_UP:
                // A negative dy means the finger moved up; for example, a touch down at 900 and up
                // at 600 gives −300.
                float dy = event.getY() - downY;
                // Only the direction at release matters, not how far the swipe went beyond the
                // slop.
                if (dragging && dy < 0 && state != PanelState.EXPANDED) {
                    if (flagForExternalBrowser) {
                        if (webViewDismissListener != null) {
                            webViewDismissListener.onDismissInternalWebView();
                        }
                    } else {
                        setPanelState(PanelState.EXPANDED);
                    }
                } else if (dragging && dy > 0 && state == PanelState.EXPANDED) {
                    setPanelState(PanelState.COLLAPSED);
                }
                // Reset here as well as on down, so a finished swipe never carries over to the
                // next one.
                dragging = false;
                return true;
            default:
                // Consumes every other action, so touches the children did not take stop here.
                return true;
        }
    }
}
