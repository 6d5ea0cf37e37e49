/*
 * Holds an ordered stack of CtrlTransWidget stamps, bitmap or text, draws them in list order so
 * the last one sits on top, and routes touches to them. Widgets are created through addWidget,
 * which only succeeds after onSizeChanged or setImageDispRect has supplied a canvas rectangle and
 * while the count is below the configured maximum. A single-pointer touch is offered to widgets
 * from top to bottom; the widget that takes an ACTION_DOWN is moved to the end of the list with
 * its controls shown, while multi-touch goes only to the top widget. Style setters store a value
 * for widgets created later, and the color, stroke color, text size and typeface setters also push
 * it to existing widgets. Delete, copy and click callbacks from widgets come back through the
 * listener methods and are forwarded to the two listener interfaces.
 */
package com.cydelor.common.ui.editor;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.cydelor.common.ui.R;
import com.cydelor.common.ui.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Each widget added gets this view as its button listener through setOnDeleteClickListener, so its
 * delete, copy and click buttons call back into the methods at the end of this class.
 */
public class CtrlTransEditorView extends View implements CtrlTransWidget.OnButtonClickListener {

    private Context mContext = null;

    /**
     * Draw and hit order: index 0 is drawn first and so sits at the bottom, and the last element
     * is the top widget that getTopWidget returns.
     */
    private List<CtrlTransWidget> mListWidget = null;

    private Bitmap mBmpCtrl = null;

    private Bitmap mBmpDel = null;

    private Bitmap mBmpCpy = null;

    private Bitmap mBmpMir = null;

    /**
     * Stays null until onSizeChanged sees a non-zero size or setImageDispRect is called; addWidget
     * returns false while it is null.
     */
    private RectF mRectImagCanv = null;

    private RectF mRectCtrlCanv = null;

    /**
     * The four button flags are read only when addWidget builds a widget, so changing them later
     * affects only widgets added afterwards.
     */
    private boolean stampCtrlEnable = false;

    private boolean stampDelEnable = false;

    private boolean stampCpyEnable = false;

    private boolean stampMirEnable = false;

    private boolean borderEnable = true;

    /**
     * Applied only to widgets whose display is a StrokeTextDisplay.
     */
    private int mStrokeColor = Color.BLACK;

    private int mColor = Color.WHITE;

    private boolean strokeEnable = false;

    private boolean autoSize = false;

    private int borderColor;

    private int ctrlGravity;

    private CharSequence mHint;

    private float textSize;

    /**
     * Receives the list index of a deleted or copied widget, and a separate call when the last
     * widget has been deleted.
     */
    private DelectAllDataListerner mDelectAllDataListerner;

    public interface DelectAllDataListerner {
        void delectAllData();

        void delectStamp(int ctrlPosition);

        void copyStamp(int ctrlPosition);
    }

    public void setDelectAllDataListener(DelectAllDataListerner delectAllDataListerner) {
        mDelectAllDataListerner = delectAllDataListerner;
    }

    private WidgetClickListener mWidgetClickListener;

    public interface WidgetClickListener {
        void onWidgetClick(CtrlTransWidget widget);
    }

    public void setWidgetClickListener(WidgetClickListener mListener) {
        mWidgetClickListener = mListener;
    }

    /**
     * Values ctrlGravity can hold; it is handed to each widget's setDisplayRect, and CENTER is the
     * default when the attribute is absent.
     */
    public static final int TOP = 0;
    public static final int LEFT = 1;
    public static final int RIGHT = 2;
    public static final int BOTTOM = 3;
    public static final int CENTER = 4;

    private static final int DEFAULT_BORDER_COLOR = Color.WHITE;

    /**
     * Also the upper bound: a maxWidget attribute outside 0..10 is replaced by this value.
     */
    private static final int DEFAULT_MAX_STAMP_SIZE = 10;

    private int max_stamp_size;

    private final static int RES_STAMP_CTRL = R.drawable.icon_rotate;
    private final static int RES_STAMP_DEL = R.drawable.icon_delete;
    private final static int RES_STAMP_CPY = R.drawable.icon_copy;
    private final static int RES_STAMP_MIR = R.drawable.icon_mirror;

    /**
     * Button icons decoded on first use and cached per view instance, so every widget of this view
     * shares the same four bitmaps.
     */
    private Bitmap DEFAULT_CTRL;

    private Bitmap DEFAULT_DEL;

    private Bitmap DEFAULT_COPY;

    private Bitmap DEFAULT_MIR;

    /**
     * Decodes only when the cache is empty; it reads mContext, so it must not run before init has
     * assigned that field.
     */
    private Bitmap defaultCtrl() {
        if (DEFAULT_CTRL == null) {
            DEFAULT_CTRL = BitmapFactory.decodeResource(mContext.getResources(), RES_STAMP_CTRL);
        }
        return DEFAULT_CTRL;
    }

    private Bitmap defaultDel() {
        if (DEFAULT_DEL == null) {
            DEFAULT_DEL = BitmapFactory.decodeResource(mContext.getResources(), RES_STAMP_DEL);
        }
        return DEFAULT_DEL;
    }

    private Bitmap defaultCopy() {
        if (DEFAULT_COPY == null) {
            DEFAULT_COPY = BitmapFactory.decodeResource(mContext.getResources(), RES_STAMP_CPY);
        }
        return DEFAULT_COPY;
    }

    private Bitmap defaultMir() {
        if (DEFAULT_MIR == null) {
            DEFAULT_MIR = BitmapFactory.decodeResource(mContext.getResources(), RES_STAMP_MIR);
        }
        return DEFAULT_MIR;
    }

    public CtrlTransEditorView(Context context) {
        this(context, null);

    }

    public CtrlTransEditorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);

    }

    /**
     * When the strokeEnable attribute is absent it resolves to true, overriding the field
     * initializer of false; textSize falls back to 0.
     */
    public CtrlTransEditorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CtrlTransEditorView);
        stampCtrlEnable = a.getBoolean(R.styleable.CtrlTransEditorView_ctrlEnable, false);
        stampDelEnable = a.getBoolean(R.styleable.CtrlTransEditorView_delEnable, false);
        stampMirEnable = a.getBoolean(R.styleable.CtrlTransEditorView_mirEnable, false);
        stampCpyEnable = a.getBoolean(R.styleable.CtrlTransEditorView_cpyEnable, false);
        borderEnable = a.getBoolean(R.styleable.CtrlTransEditorView_borderEnable, true);
        strokeEnable = a.getBoolean(R.styleable.CtrlTransEditorView_strokeEnable, true);
        autoSize = a.getBoolean(R.styleable.CtrlTransEditorView_autoSize, false);
        borderColor = a.getColor(R.styleable.CtrlTransEditorView_borderColor,
                DEFAULT_BORDER_COLOR);
        ctrlGravity = a.getInt(R.styleable.CtrlTransEditorView_ctrl_gravity, CENTER);
        mHint = a.getText(R.styleable.CtrlTransEditorView_hint);
        textSize = a.getDimension(R.styleable.CtrlTransEditorView_ctrl_textSize, 0);
        max_stamp_size = a.getInteger(R.styleable.CtrlTransEditorView_maxWidget,
                DEFAULT_MAX_STAMP_SIZE);
        // Examples: maxWidget 25 or -1 becomes 10, while 0 is kept and then makes every addWidget
        // call return false.
        if (max_stamp_size < 0 || max_stamp_size > DEFAULT_MAX_STAMP_SIZE) {
            max_stamp_size = DEFAULT_MAX_STAMP_SIZE;
        }
        a.recycle();

        init(context);
    }

    private void init(Context context) {
        // Assigned before the icon loaders run, because each of them decodes through mContext.
        mContext = context;
        mBmpCtrl = defaultCtrl();
        mBmpDel = defaultDel();
        mBmpCpy = defaultCopy();
        mBmpMir = defaultMir();
        mListWidget = new ArrayList<CtrlTransWidget>();
    }

    /**
     * Stores the rectangle and pushes it to every existing widget, so they all share the same
     * bounds object.
     */
    public void setImageDispRect(RectF rect) {
        mRectImagCanv = rect;
        for (CtrlTransWidget widget : mListWidget) {
            widget.setImageDispRect(mRectImagCanv);
        }
        invalidate();
    }

    public void setCtrlDispRect(RectF rect) {
        mRectCtrlCanv = rect;
        for (CtrlTransWidget widget : mListWidget) {
            widget.setDisplayRect(mRectCtrlCanv, ctrlGravity);
        }
        invalidate();
    }

    /**
     * Replaces the top widget's display with a clone of the given widget's display so the two do
     * not share one object; a cloned BitmapDisplay has its own pixel copy, so mirroring one leaves
     * the other intact.
     */
    public void setDisplayInfo(CtrlTransWidget info) {
        CtrlTransWidget topInfo = getTopWidget();
        if (topInfo != null && info != null) {
            topInfo.setDisplay(info.getDisplay().clone());
        }
        invalidate();
    }

    /**
     * Adds a bitmap widget scaled by the given factor.
     * 
     * @param bmpDisp
     *            Original bitmap to display.
     * @param scale
     *            scale factor for both axes
     */
    public boolean addWidget(Bitmap bmpDisp, float scale) {
        return addWidget(bmpDisp, null, scale, false);
    }

    public boolean addWidget(String text, float scale) {
        return addWidget(null, text, scale, false);
    }

    public boolean addWidget(Bitmap bmpDisp, float scale, boolean toCenter) {
        return addWidget(bmpDisp, null, scale, toCenter);
    }

    public boolean addWidget(String text, float scale, boolean toCenter) {
        return addWidget(null, text, scale, toCenter);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        Log.e("onSizeChanged", "width = " + w + ",height=" + h);
        // Zero-size callbacks are ignored, so the rectangles keep their earlier values; only the
        // image rectangle is pushed to existing widgets here, and the control rectangle reaches
        // them at creation or through setCtrlDispRect.
        if (w != 0 && h != 0) {
            mRectImagCanv = new RectF(0, 0, w, h);
            mRectCtrlCanv = new RectF(0, 0, w, h);
            setImageDispRect(mRectImagCanv);
        }
    }

    /**
     * The limit is checked first: with max 10 and 10 widgets, the call returns false before the
     * rectangle is looked at.
     */
    private boolean addWidget(Bitmap bmpDisp, String text, float scale, boolean toCenter) {
        if (getCount() >= max_stamp_size) {
            return false;
        }
        // create a new widget
        if (mRectImagCanv == null) {
            // not initialized
            return false;
        }
        CtrlTransWidget widget = null;
        // A non-null bitmap wins even if text is also given; each button whose flag is off is
        // passed as null.
        if (bmpDisp != null) {
            widget = new CtrlTransWidget(mContext, bmpDisp, stampCtrlEnable ? mBmpCtrl : null,
                    stampDelEnable ? mBmpDel : null, stampCpyEnable ? mBmpCpy : null,
                    stampMirEnable ? mBmpMir : null);
        } else {
            widget = new CtrlTransWidget(mContext, text, stampCtrlEnable ? mBmpCtrl : null,
                    stampDelEnable ? mBmpDel : null, stampCpyEnable ? mBmpCpy : null,
                    stampMirEnable ? mBmpMir : null, strokeEnable);
            widget.setHint(mHint);
            widget.getDisplay().setTextSize(textSize);
            TransformDisplay display = widget.getDisplay();
            // Stroke color is set only when the text display turned out to be a StrokeTextDisplay.
            if (display instanceof StrokeTextDisplay) {
                ((StrokeTextDisplay)display).setStrokeColor(mStrokeColor);
            }
        }
        widget.setAutoSize(autoSize);
        widget.setImageDispRect(mRectImagCanv);
        widget.scale(scale, scale);
        widget.setColor(mColor);
        widget.setShowBorderEnable(borderEnable);
        widget.setBorderColor(borderColor);

        // Placement uses the control rectangle and gravity; toCenter is passed through to the
        // widget.
        widget.setDisplayRect(mRectCtrlCanv, ctrlGravity, toCenter);
        // Registers this view so the widget's delete, copy and click buttons reach onDeleteClick,
        // onCopyClick and onWidgetClick.
        widget.setOnDeleteClickListener(this);
        // add to our list
        mListWidget.add(widget);
        // refresh our view
        invalidate();
        return true;
    }

    /**
     * Affects the top widget only, passing the same flag for both of its arguments.
     */
    public void showCtrl(boolean sel) {
        CtrlTransWidget topWgt = getTopWidget();
        if (topWgt != null) {
            topWgt.showCtrl(sel, sel);
        }
    }

    public void setStampCtrlEnable(boolean stampCtrlEnable) {
        this.stampCtrlEnable = stampCtrlEnable;
    }

    public void setStampDelEnable(boolean stampDelEnable) {
        this.stampDelEnable = stampDelEnable;
    }

    public void setStampCpyEnable(boolean stampCpyEnable) {
        this.stampCpyEnable = stampCpyEnable;
    }

    public void setStampMirEnable(boolean stampMirEnable) {
        this.stampMirEnable = stampMirEnable;
    }

    /**
     * Stored only; existing widgets keep their border settings and only widgets added later use
     * the new value.
     */
    public void setBorderEnable(boolean borderEnable) {
        this.borderEnable = borderEnable;
    }

    public void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
    }

    public void setCtrlGravity(int ctrlGravity) {
        this.ctrlGravity = ctrlGravity;
    }

    /**
     * The early return on an empty list also skips invalidate, which is fine since nothing is
     * drawn; the stored color is still used by later widgets.
     */
    public void setColor(int color) {
        mColor = color;
        if (mListWidget == null || mListWidget.isEmpty()) {
            return;
        }
        synchronized (mListWidget) {
            for (CtrlTransWidget widget : mListWidget) {
                if (widget != null) {
                    widget.setColor(color);
                }
            }
            invalidate();
        }
    }

    public void setStrokeColor(int color) {
        mStrokeColor = color;
        if (mListWidget == null || mListWidget.isEmpty()) {
            return;
        }
        synchronized (mListWidget) {
            for (CtrlTransWidget widget : mListWidget) {
                if (widget != null && widget.getDisplay() != null) {
                    TransformDisplay display = widget.getDisplay();
                    if (display instanceof StrokeTextDisplay) {
                        ((StrokeTextDisplay)display).setStrokeColor(color);
                    }
                }
            }
            invalidate();
        }
    }

    /**
     * Unlike setColor there is no empty check; the loop just does nothing then. Bitmap displays
     * receive the size too, and BitmapDisplay ignores it.
     */
    public void setTextSize(float size) {
        textSize = size;
        synchronized (mListWidget) {
            for (CtrlTransWidget widget : mListWidget) {
                if (widget != null && widget.getDisplay() != null) {
                    widget.getDisplay().setTextSize(size);
                }
            }
            invalidate();
        }
    }

    /**
     * The typeface is not stored, so widgets added later do not get it.
     */
    public void setTypeface(Typeface tf) {
        synchronized (mListWidget) {
            for (CtrlTransWidget widget : mListWidget) {
                if (widget != null) {
                    widget.setTypeface(tf);
                }
            }
            invalidate();
        }
    }

    public void setText(String text) {
        CtrlTransWidget widget = getTopWidget();
        if (widget != null) {
            setInnerText(widget, text);
        }
    }

    private void setInnerText(CtrlTransWidget widget, String text) {
        if (widget != null) {
            widget.setText(text);
            invalidate();
        }
    }

    public CtrlTransWidget getTopWidget() {
        if (mListWidget.size() < 1) {
            return null;
        }
        return mListWidget.get(mListWidget.size() - 1);
    }

    /**
     * Removes the top widget without calling destroy and without notifying the delete listener.
     */
    public void removeTopWidget() {
        if (mListWidget.size() < 1) {
            return;
        }
        mListWidget.remove(mListWidget.size() - 1);
        invalidate();
    }

    public boolean isBorderEnable() {
        return borderEnable;
    }

    public int getBorderColor() {
        return borderColor;
    }

    public void setTextHint(CharSequence hint) {
        mHint = hint;
    }

    public CharSequence getTextHint() {
        return mHint;

    }

    public int getTextColor() {
        return mColor;

    }

    public boolean isStrokeEnable() {
        return strokeEnable;
    }

    public boolean isAutoSize() {
        return autoSize;
    }

    public float getTextSize() {
        return textSize;
    }

    public int getCtrlGravity() {
        return ctrlGravity;
    }

    public int getMaxStamp() {
        return max_stamp_size;
    }

    public int getCount() {
        if (mListWidget == null) {
            return 0;
        }
        return mListWidget.size();
    }

    /**
     * Each widget is destroyed before the list is cleared; no listener is notified.
     */
    public void reset() {
        for (CtrlTransWidget widget : mListWidget) {
            widget.destroy();
        }
        mListWidget.clear();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // draw everything
        for (CtrlTransWidget widget : mListWidget) {
            widget.draw(canvas);
        }

    }

    /**
     * With no widgets the event goes to the default View handling; a touch that no widget consumes
     * hides the top widget's controls.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mListWidget.size() < 1) {
            return super.onTouchEvent(event);
        }

        long start = System.currentTimeMillis();
        boolean ret = onTouchEventImpl(event);
        long end = System.currentTimeMillis();
        System.out.println("dispatchTouchEvent cost: " + (end - start));
        if (ret) {
            invalidate();
        } else {
            // not consumed by any widget
            showCtrl(false);
            invalidate();
        }
        return ret;
    }

    /**
     * With one pointer, widgets are asked from the top down and the first one that consumes the
     * event stops the loop, so widgets under it never see it.
     */
    public boolean onTouchEventImpl(MotionEvent event) {
        int size = mListWidget.size();
        if (size < 1) {
            return false;
        }

        if (event.getPointerCount() == 1) {
            // Traversal from up to down
            for (int i = size - 1; i >= 0; i--) {
                CtrlTransWidget info = mListWidget.get(i);
                if (info.dispatchTouchEvent(event)) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN: {
                            // adjust widget sequence
                            showCtrl(info, true);
                            break;
                        }
                        default:
                            break;
                    }
                    return true;
                }
            }
        } else {
            // multi-touch goes to the top widget only
            CtrlTransWidget info = mListWidget.get(size - 1);
            if (info.dispatchTouchEvent(event)) {
                info.showCtrl(false, true);
                return true;
            }
        }
        return false;
    }

    /**
     * Example: with [A, B, C] and a down on A, A is removed, B and C get their controls hidden,
     * and the list becomes [B, C, A] with A shown on top.
     */
    private void showCtrl(CtrlTransWidget info, boolean show) {
        if (show) {
            // move to top
            mListWidget.remove(info);
            for (CtrlTransWidget ii : mListWidget) {
                ii.showCtrl(false, false);
            }
            mListWidget.add(info);
            info.showCtrl(true, true);
        } else {
            info.showCtrl(false, false);
        }
    }

    /**
     * Renders this view through ViewUtils, so only the widgets drawn by onDraw appear.
     */
    public Bitmap toBitmap() {
        return ViewUtils.loadBitmapFromViewCanvas(this);

    }

    @Override
    public void onDeleteClick(CtrlTransWidget widget) {
        // The index is taken before removal, so the listener gets the position the widget held; a
        // widget not in the list gives -1. No invalidate happens here.
        int number = mListWidget.indexOf(widget);
        if (mDelectAllDataListerner != null) {
            mDelectAllDataListerner.delectStamp(number);
        }
        // direct delete
        mListWidget.remove(widget);

        // Fires only after the last widget has been removed, following its own delectStamp call.
        if (mDelectAllDataListerner != null && mListWidget.size() == 0) {
            mDelectAllDataListerner.delectAllData();
        }
    }

    @Override
    public void onCopyClick(CtrlTransWidget widget) {
        // At the limit no copy is made and the source widget's controls are shown again.
        if (getCount() >= max_stamp_size) {
            widget.showCtrl(true, true);
            return;
        }
        showCtrl(false);
        // The copy is offset by 50 on each axis and appended, so it becomes the top widget with
        // controls shown.
        CtrlTransWidget copy = widget.copy();
        copy.getDisplay().move(50, 50);
        mListWidget.add(copy);
        copy.showCtrl(true, true);

        // The index is of the source widget, read after appending; since the copy goes at the end,
        // [A, B] copying A gives [A, B, A'] and reports 0.
        int number = mListWidget.indexOf(widget);
        if (mDelectAllDataListerner != null) {
            mDelectAllDataListerner.copyStamp(number);
        }
    }

    @Override
    public void onWidgetClick(CtrlTransWidget widget) {

        if (mWidgetClickListener != null) {
            mWidgetClickListener.onWidgetClick(widget);
        }
    }

}
