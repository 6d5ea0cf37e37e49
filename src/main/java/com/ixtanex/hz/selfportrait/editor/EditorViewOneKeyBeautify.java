/*
 * Shows five one-key beautify strength buttons and applies the chosen makeup style through the
 * engine's makeup engine. A tap calls doMakeupAsync, which marks the button as pressed. It then
 * either applies a bitmap found in a disk cache or sends doMakeup to the handler as message 4101.
 * doMakeupAsync does nothing while mIsWorking is set; doMakeup clears the flag on the handler
 * after applying a style. The last applied level is kept in mSaveOneKeyName, which confirmEdit
 * passes to the engine.
 */
package com.ixtanex.hz.selfportrait.editor;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.melmemex.faceeditor.R;
import com.melmemex.onevent.OnEvent_2_18;
import com.melmemex.util.CommonUtil;
import com.ixtanex.hz.selfportrait.editor.engine.EditEngine;
import com.ixtanex.hz.selfportrait.makeup.engine.StyleInfo;
import com.ixtanex.hz.selfportrait.util.BitmapDiskCache;

import java.util.HashMap;

public class EditorViewOneKeyBeautify extends EditorViewBase implements View.OnClickListener {
    private static final String TAG = "EditorViewOneKeyBeautify";

    private Activity mActivity;
    /**
     * Five level buttons indexed 0 to 4; levelRes holds each button's normal icon and
     * levelPressRes its pressed icon, in the same order.
     */
    private ImageView[] levelView = new ImageView[5];
    private int[] levelRes = {R.drawable.onkey_level_1_select, R.drawable.onkey_level_2_select,
            R.drawable.onkey_level_3_select, R.drawable.onkey_level_4_select, R.drawable.onkey_level_5_select};
    private int[] levelPressRes = {R.drawable.beautify_level_1_pressed, R.drawable.beautify_level_2_pressed,
            R.drawable.beautify_level_3_pressed, R.drawable.beautify_level_4_pressed, R.drawable.beautify_level_5_pressed};
    /**
     * Index of the highlighted level, or -1 before any level has been shown.
     */
    private int mLastLevel = -1;
    /**
     * Emptied in initControls; doMakeupAsync looks up a bitmap by level index.
     */
    private BitmapDiskCache mBmpCache = null;
    private boolean mIsModified = true;
    private boolean mIsWorking = false;
    /**
     * Last applied level as a string, "2" by default; confirmEdit copies it to the engine.
     */
    private String mSaveOneKeyName = "2";

    /**
     * Passes 24 to the base constructor; the handler is set before initControls because
     * doMakeupAsync sends messages to it.
     */
    public EditorViewOneKeyBeautify(Activity activity, Handler handler, EditEngine editEngine, boolean editable) {
        super(activity, editEngine, editable, 24);
        setHandler(handler);
        initControls();
    }

    public EditorViewOneKeyBeautify(Context context, AttributeSet attrs) {
        super(context, attrs);
        initControls();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void initControls() {
        inflate(getContext(), R.layout.editor_one_key_beautify, bottomPanel);

        // In right-to-left layouts the row of level buttons is mirrored.
        if(CommonUtil.isRtlLayout()){
            findViewById(R.id.level_item_ll).setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }

        initBottomButtons();
        levelView[0] = (ImageView) findViewById(R.id.editor_onekey_level_1);
        levelView[0].setOnClickListener(this);
        levelView[1] = (ImageView) findViewById(R.id.editor_onekey_level_2);
        levelView[1].setOnClickListener(this);
        levelView[2] = (ImageView) findViewById(R.id.editor_onekey_level_3);
        levelView[2].setOnClickListener(this);
        levelView[3] = (ImageView) findViewById(R.id.editor_onekey_level_4);
        levelView[3].setOnClickListener(this);
        levelView[4] = (ImageView) findViewById(R.id.editor_onekey_level_5);
        levelView[4].setOnClickListener(this);
        mBmpCache = new BitmapDiskCache(appConfig.appContext, "EditorViewOneKeyBeautify");
        mBmpCache.clear();
        // Editable views apply level 2 at once; otherwise onFaceBeautyStart does it.
        if (editable) {
            doMakeupAsync(2);
        }
    }

    @Override
    protected void onFaceBeautyStart() {
        doMakeupAsync(2);
        bottomPanel.setVisibility(View.VISIBLE);
    }

    /**
     * Maps button ids to levels 0 to 4; any other id gives -1 and is ignored. Tapping the current
     * level starts no work but still marks the view modified.
     */
    @Override
    public void onClick(View v) {
        final int id = v.getId();
        int level;
        if (id == R.id.editor_onekey_level_1) {
            level = 0;
        } else if (id == R.id.editor_onekey_level_2) {
            level = 1;
        } else if (id == R.id.editor_onekey_level_3) {
            level = 2;
        } else if (id == R.id.editor_onekey_level_4) {
            level = 3;
        } else if (id == R.id.editor_onekey_level_5) {
            level = 4;
        } else {
            level = -1;
        }
        if (level > -1) {
            if (level != mLastLevel) {
                doMakeupAsync(level);
            }
            mIsModified = true;
        }
    }

    /**
     * Returns early while mIsWorking is set or when level equals mLastLevel. Otherwise it swaps
     * the pressed icon and either sends doMakeup through message 4101 or applies and recycles the
     * cached bitmap, clearing mIsWorking itself.
     */
    public void doMakeupAsync(final int level) {
        if (mIsWorking) {
            return;
        }
        mIsWorking = true;
        if (mLastLevel == level) {
            return;
        }
        if (mLastLevel != -1) {
            levelView[mLastLevel].setImageResource(levelRes[mLastLevel]);
        }
        levelView[level].setImageResource(levelPressRes[level]);
        mLastLevel = level;
        Bitmap bitmap = mBmpCache.get(level);
        if (bitmap == null) {
            Message.obtain(handler, 4101, new Runnable() {
                @Override
                public void run() {
                    doMakeup(level, false);
                }
            }).sendToTarget();
        } else {
            engine.apply(bitmap);
            bitmap.recycle();
            mDispView.invalidate();
            mIsWorking = false;
        }
    }

    /**
     * Levels 0 to 4 map to style ids 1 to 5, and any other value gives -1. The style is rendered
     * onto the current edit bitmap, which is then applied; the follow-up steps run only if that
     * bitmap was not recycled.
     */
    public void doMakeup(final int level, boolean bEraseOldStyle) {
        mIsWorking = true;
        switch (level){
            case 0: {
                engine.getMaekupEngine().setStyle(new StyleInfo(1, bEraseOldStyle));
                break;
            }
            case 1: {
                engine.getMaekupEngine().setStyle(new StyleInfo(2, bEraseOldStyle));
                break;
            }
            case 2: {
                engine.getMaekupEngine().setStyle(new StyleInfo(3, bEraseOldStyle));
                break;
            }
            case 3: {
                engine.getMaekupEngine().setStyle(new StyleInfo(4, bEraseOldStyle));
                break;
            }
            case 4: {
                engine.getMaekupEngine().setStyle(new StyleInfo(5, bEraseOldStyle));
                break;
            }
            default: {
                engine.getMaekupEngine().setStyle(new StyleInfo(-1, bEraseOldStyle));
                break;
            }
        }
        Bitmap srcBitmap = engine.getEditBitmap().getBitmap();
        engine.getMaekupEngine().makeEffect(srcBitmap);
        engine.apply(srcBitmap);
        if (!srcBitmap.isRecycled()) {
            mDispView.postInvalidate();
            // On the handler's thread this sets the pressed icon, stores the level as the saved
            // name and analytics value, and clears mIsWorking.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    levelView[level].setImageResource(levelPressRes[level]);
                    HashMap<String, String> map = new HashMap<>();
                    mSaveOneKeyName = level + "";
                    map.put("BeautyStrength",mSaveOneKeyName);
                    OnEvent_2_18.onEvent(getContext(), "edit_Makeup_click", map);
                    mIsWorking = false;
                }
            });
            mLastLevel = level;
        }
    }
    
    /**
     * Starts true and is only ever set to true in this class, so this reports modified in every
     * case.
     */
    @Override
    public boolean isModified() {
        return mIsModified;
    }

    /**
     * Hands the last applied level string to the engine after the base confirm.
     */
    @Override
    protected void confirmEdit() {
        super.confirmEdit();
        engine.mSaveOneKeyBeautify = mSaveOneKeyName;
    }

}
