/*
 * Adapts the editor widget of the library to one stamp or text on the photo: the constructor picks
 * a bitmap or a text display and gives the library its rotate and delete icons. The widget is
 * placed at the center of the photo's display rect. The library's button callbacks are turned into
 * this class's own listener, with copy clicks dropped, and color and typeface changes are passed
 * on only for texts.
 */
package com.ixtanex.hz.selfportrait.editor.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.graphics.Typeface;

import com.cydelor.common.ui.editor.TransformDisplay;
import com.ixtanex.hz.selfportrait.editor.font.TextDisplay;
import com.melmemex.faceeditor.R;

/**
 * One stamp or text on the photo: the editor's widget of com.cydelor.common.ui.editor with only its
 * delete (upper left) and turn and size (lower right) buttons, placed in the middle of the photo.
 */
public class CtrlTransWidget extends com.cydelor.common.ui.editor.CtrlTransWidget implements Widget {

    public interface OnButtonClickListener {
        void onDeleteClick(CtrlTransWidget widget);

        void onWidgetClick(CtrlTransWidget widget);
    }

    /**
     * Set once in the constructor; only text widgets pass color and typeface changes to the
     * library.
     */
    private final boolean mIsText;

    public CtrlTransWidget(Context context, Bitmap bmp) {
        this(context, new BitmapDisplay(context, bmp), false);
    }

    public CtrlTransWidget(Context context, String text) {
        this(context, new TextDisplay(context, text), true);
    }

    /**
     * The rotate and delete icons are decoded from resources for each widget; stamps turn on the
     * library's auto size and texts leave it off.
     */
    private CtrlTransWidget(Context context, TransformDisplay display, boolean isText) {
        super(context, display, BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_rotate),
                BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_delete), null, null, false);
        mIsText = isText;
        setAutoSize(!isText);
    }

    /** Places the display in the middle of the image area, a stamp at a third of its width. */
    @Override
    public void setImageDispRect(RectF imageRect) {
        // The library is given the rect first, then the display's center is moved onto the rect's
        // center; the list calls this once, when the widget is added.
        super.setImageDispRect(imageRect);
        getDisplay().move(imageRect.centerX() - getDisplay().getCenterX(),
                imageRect.centerY() - getDisplay().getCenterY());
    }

    public void setOnButtonClickListener(final OnButtonClickListener listener) {
        // Wraps the listener so callbacks carry this subclass rather than the library type; copy
        // clicks do nothing.
        setOnDeleteClickListener(new com.cydelor.common.ui.editor.CtrlTransWidget.OnButtonClickListener() {
            @Override
            public void onDeleteClick(com.cydelor.common.ui.editor.CtrlTransWidget widget) {
                listener.onDeleteClick(CtrlTransWidget.this);
            }

            @Override
            public void onCopyClick(com.cydelor.common.ui.editor.CtrlTransWidget widget) {
            }

            @Override
            public void onWidgetClick(com.cydelor.common.ui.editor.CtrlTransWidget widget) {
                listener.onWidgetClick(CtrlTransWidget.this);
            }
        });
    }

    /**
     * One flag for both of the library's show arguments, so they are shown or hidden together.
     */
    public void showCtrl(boolean show) {
        showCtrl(show, show);
    }

    @Override
    public void setColor(int color) {
        // Stamps ignore color; only text widgets forward it.
        if (mIsText) {
            super.setColor(color);
        }
    }

    @Override
    public void setTypeface(Typeface tf) {
        if (mIsText) {
            super.setTypeface(tf);
        }
    }
}
