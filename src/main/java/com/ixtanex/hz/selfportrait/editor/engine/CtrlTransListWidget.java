/*
 * Keeps the stamps and texts laid over the photo in draw order, the last in the list on top, and
 * keeps them at their place on the photo when its display area moves or scales. A press is offered
 * to the widgets from the top down, and the widget that takes it moves to the end of the list with
 * its handles shown. The rest of that gesture then goes to the top widget. Delete clicks from a
 * widget come back here, leave the list and are reported to the listener; color and typeface
 * changes reach only the top widget.
 */
package com.ixtanex.hz.selfportrait.editor.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.MotionEvent;

import com.cydelor.common.ui.editor.TransformDisplay;

import java.util.ArrayList;
import java.util.List;

/**
 * The stamps and texts on the photo, the last one on top. Touches go to the widgets from the top
 * down; the one that takes a press comes to the top and shows its handles.
 */
public class CtrlTransListWidget implements Widget, CtrlTransWidget.OnButtonClickListener {

    /**
     * Called when a widget is deleted. delectStamp gets the widget's position before it leaves the
     * list, and delectAllData follows only when that removal emptied the list; this class never
     * calls copyStamp.
     */
    public interface DelectAllDataListerner {
        void delectAllData();

        void delectStamp(int ctrlPosition);

        void copyStamp(int ctrlPosition);
    }

    public interface WidgetClickListener {
        void onWidgetClick(CtrlTransWidget widget);
    }

    /**
     * Once the list holds this many widgets, addWidget returns false until one is deleted or the
     * list is cleared.
     */
    private static final int MAX_WIDGET = 10;

    private final Context mContext;
    private final List<CtrlTransWidget> mWidgets = new ArrayList<CtrlTransWidget>();
    /**
     * Stays null until the engine first lays out the photo, and nothing can be added while it is
     * null or empty.
     */
    private RectF mImageRect = null;
    private DelectAllDataListerner mDelectAllDataListerner;
    private WidgetClickListener mWidgetClickListener;

    public CtrlTransListWidget(Context context) {
        mContext = context;
    }

    /**
     * The area the photo takes on the canvas; nothing can be added before it is known. The
     * widgets keep their place on the photo when the area changes.
     */
    public void setImageDispRect(RectF rect) {
        if (mImageRect != null && !mImageRect.isEmpty() && rect != null) {
            // Both widths are on screen: an old width of 400 and a new one of 800 give a scale of
            // 2, and each widget grows by that factor about its own center.
            float scale = rect.width() / mImageRect.width();
            for (CtrlTransWidget w : mWidgets) {
                TransformDisplay d = w.getDisplay();
                d.scale(scale, scale);
                // Moves each center to the same spot on the new rect: a center 100 past the old
                // left edge ends up 200 past the new left edge when the scale is 2.
                d.move(rect.left + (d.getCenterX() - mImageRect.left) * scale - d.getCenterX(),
                        rect.top + (d.getCenterY() - mImageRect.top) * scale - d.getCenterY());
            }
        }
        mImageRect = rect;
    }

    public void setDelectAllDataListerner(DelectAllDataListerner listener) {
        mDelectAllDataListerner = listener;
    }

    public void setWidgetClickListener(WidgetClickListener listener) {
        mWidgetClickListener = listener;
    }

    /**
     * Returns false for a null bitmap, while the photo area is unknown or empty, or when the list
     * is full.
     */
    public boolean addWidget(Bitmap bmp) {
        if (bmp == null || !canAdd()) {
            return false;
        }
        return add(new CtrlTransWidget(mContext, bmp));
    }

    public boolean addWidget(String text) {
        if (text == null || !canAdd()) {
            return false;
        }
        return add(new CtrlTransWidget(mContext, text));
    }

    private boolean canAdd() {
        return mImageRect != null && !mImageRect.isEmpty() && mWidgets.size() < MAX_WIDGET;
    }

    /**
     * The new widget is centered on the photo and ends up on top; only the older widgets have
     * their handles hidden here.
     */
    private boolean add(CtrlTransWidget widget) {
        widget.setImageDispRect(mImageRect);
        widget.setOnButtonClickListener(this);
        for (CtrlTransWidget w : mWidgets) {
            w.showCtrl(false);
        }
        mWidgets.add(widget);
        return true;
    }

    public CtrlTransWidget getTopWidget() {
        return mWidgets.isEmpty() ? null : mWidgets.get(mWidgets.size() - 1);
    }

    public void showCtrl(boolean show) {
        CtrlTransWidget top = getTopWidget();
        if (top != null) {
            top.showCtrl(show);
        }
    }

    public void setColor(int color) {
        CtrlTransWidget top = getTopWidget();
        if (top != null) {
            top.setColor(color);
        }
    }

    public void setTypeface(Typeface tf) {
        CtrlTransWidget top = getTopWidget();
        if (top != null) {
            top.setTypeface(tf);
        }
    }

    public int getCount() {
        return mWidgets.size();
    }

    public void clear() {
        mWidgets.clear();
    }

    /** Draws the widgets without their handles, as they are saved. */
    public void drawContent(Canvas canvas) {
        for (CtrlTransWidget w : mWidgets) {
            w.getDisplay().draw(canvas);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        for (CtrlTransWidget w : mWidgets) {
            w.draw(canvas);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (mWidgets.isEmpty()) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Walks from the end of the list, so where widgets overlap the topmost one gets the
            // press first.
            for (int i = mWidgets.size() - 1; i >= 0; i--) {
                CtrlTransWidget w = mWidgets.get(i);
                if (w.dispatchTouchEvent(event)) {
                    // The widget may have removed itself while handling the press (its delete
                    // button calls onDeleteClick), so it is raised only if it is still in the
                    // list.
                    if (mWidgets.contains(w)) {
                        mWidgets.remove(w);
                        for (CtrlTransWidget other : mWidgets) {
                            other.showCtrl(false);
                        }
                        mWidgets.add(w);
                        w.showCtrl(true);
                    }
                    return true;
                }
            }
            // A press that no widget takes hides the top widget's handles and is not consumed, so
            // the view can handle it.
            showCtrl(false);
            return false;
        }
        // Moves and releases go only to the top widget, which after a taken press is the widget
        // that took it.
        CtrlTransWidget top = getTopWidget();
        return top != null && top.dispatchTouchEvent(event);
    }

    @Override
    public void onDeleteClick(CtrlTransWidget widget) {
        // The index is read before the removal, so the listener gets the position the widget had;
        // it is -1 when the widget is not in the list.
        int index = mWidgets.indexOf(widget);
        if (mDelectAllDataListerner != null) {
            mDelectAllDataListerner.delectStamp(index);
        }
        mWidgets.remove(widget);
        if (mDelectAllDataListerner != null && mWidgets.isEmpty()) {
            mDelectAllDataListerner.delectAllData();
        }
    }

    @Override
    public void onWidgetClick(CtrlTransWidget widget) {
        if (mWidgetClickListener != null) {
            mWidgetClickListener.onWidgetClick(widget);
        }
    }
}
