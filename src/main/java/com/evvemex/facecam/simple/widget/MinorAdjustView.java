/*
 * Runs a point-adjustment editor for the makeup screen. It keeps a 77-entry array of outline
 * points copied from the engine, shows a 26-point subset on a FacePointView, and sends each drag
 * back to the engine before asking the listener to re-render. Each drag also stores a full
 * snapshot of the points in the engine's history, so the return button can step back through
 * edits. Confirm copies the working points into a saved copy; cancel restores that copy along with
 * the makeup status map captured when the view opened. initPoints must run before
 * showMinorAdjustView, because the history snapshot reads every entry of the point array.
 */
package com.evvemex.facecam.simple.widget;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Build;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evvemex.facecam.AppConfig;
import com.evvemex.facecam.R;
import com.evvemex.facecam.simple.MakeupActivity;
import com.evvemex.facecam.simple.widget.FacePointView.OnFacePointChangeListenter;
import com.cydelor.engine.MakeUpEngine;
import com.cydelor.engine.MakeUpSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Handles only the cancel and confirm buttons through its own onClick; every other view gets an
 * anonymous listener. Most fields are declared further down the class.
 */
public class MinorAdjustView implements OnClickListener {
    public ImageView mCloseImage;
    public ImageView mSureImage;
    public MakeupActivity mAcivity;
    private MakeUpEngine mEngine;
    private MakeUpListeren mListeren;

    /**
     * initControl runs at once and dereferences each findViewById result, so the activity's layout
     * must already contain all of these ids.
     */
    public MinorAdjustView(MakeupActivity mAcivity, MakeUpEngine engine, MakeUpListeren mListeren) {
        super();
        this.mAcivity = mAcivity;
        this.mEngine = engine;
        this.mListeren = mListeren;
        initControl();
    }

    private void initControl() {
        mCloseImage = (ImageView) mAcivity.findViewById(R.id.iv_cancel_btn);
        mCloseImage.setOnClickListener(this);

        mSureImage = (ImageView) mAcivity.findViewById(R.id.iv_sure_btn);
        mSureImage.setOnClickListener(this);

        // Ripple backgrounds are applied only on API 21 and above; older devices keep the layout's
        // own background.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mCloseImage.setBackgroundResource(R.drawable.ripple_round_preeditor_bg);
            mSureImage.setBackgroundResource(R.drawable.ripple_round_preeditor_bg);
        }

        mHelpView = mAcivity.findViewById(R.id.tip_help_view);
        mHelpContentView = (RelativeLayout) mAcivity.findViewById(R.id.guide_help_content_rl);
        mGuideView = mAcivity.findViewById(R.id.tip_guide_view);
        mTitleTipsLayout = (RelativeLayout) mAcivity.findViewById(R.id.title_tips_rl);

        mFactPointView = (FacePointView) mAcivity.findViewById(R.id.face_point_view);
        // The view reports displayed points as one interleaved x,y float array, so displayed slot
        // k sits at points[2k] and points[2k+1] and maps to outline index mDisplay_point[k]. For
        // example, slot 12 maps through DISPLAY_POINTS26[12] to mPoints[30].
        mFactPointView.setOnFacePointChangeListener(new OnFacePointChangeListenter() {

            @Override
            public void onFacePointChange(float[] points) {

                // mMoveIndex starts at -1 and is set only by onFacePointUp, so change events
                // before the first up event are ignored.
                if (mMoveIndex > -1) {
                    isModify = true;
                    isMovePoint = true;
                    mPoints[mDisplay_point[mMoveIndex]].x = (int) points[mMoveIndex * 2];
                    mPoints[mDisplay_point[mMoveIndex]].y = (int) points[mMoveIndex * 2 + 1];

                    // The engine always gets the whole array; a history entry is stored only when
                    // a listener exists, alongside the re-render.
                    mEngine.adjustPoint(mPoints);
                    if (null != mListeren) {
                        mListeren.doMakeUp();
                        addHistoreyList();
                    }
                }
            }

            @Override
            public void onFacePointUp(int index) {
                Log.e("devlog", "Up:" + index);
                // Records the displayed-slot index that later change events apply to.
                mMoveIndex = index;
            }

            @Override
            public void onFacePointMove(float x, float y) {
            }

            @Override
            public void onFacePointDown(int index) {
                // Hides the title tips as soon as any point is touched.
                mTitleTipsLayout.setVisibility(View.GONE);
            }
        });

        initSoureceBtns();
        initHistoryBtn();
        initHelpAnim();
        // The no-op listener makes the overlay clickable, so taps on it are consumed instead of
        // reaching the views beneath.
        mHelpView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        // The help overlay opens on start while this flag is true; both dismiss paths in
        // initHelpAnim set it to false.
        if (AppConfig.getInstance().getPreferenceBooleanValue("key_simple_help_view")) {
            mHelpView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The in-animation starts while the overlay becomes visible. The out-animation hides the
     * overlay only in onAnimationEnd, so the panel stays on screen while it slides away.
     */
    public void initHelpAnim() {
        mTranslateInAnim = AnimationUtils.loadAnimation(mAcivity, R.anim.push_in);
        mTranslateOutAnim = AnimationUtils.loadAnimation(mAcivity, R.anim.push_out);
        mTranslateOutAnim.setAnimationListener(new AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mHelpView.setVisibility(View.GONE);
            }
        });

        mAcivity.findViewById(R.id.title_help_icon_rl).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mHelpContentView.startAnimation(mTranslateInAnim);
                mHelpView.setVisibility(View.VISIBLE);
            }
        });

        // A tap on the background and the close button have the same effect: they clear the
        // preference and slide the panel out.
        mHelpView.findViewById(R.id.help_bg_rl).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AppConfig.getInstance().setPreferenceBooleanValue("key_simple_help_view", false);
                mHelpContentView.startAnimation(mTranslateOutAnim);
            }
        });

        // The content panel gets its own no-op handler, so tapping the panel itself does nothing.
        mHelpView.findViewById(R.id.guide_help_content_rl).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        mHelpView.findViewById(R.id.tip_dialog_close).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AppConfig.getInstance().setPreferenceBooleanValue("key_simple_help_view", false);
                mHelpContentView.startAnimation(mTranslateOutAnim);
            }
        });
    }

    /**
     * Three parallel arrays share index i: key, main button id and help button id. The loop bound
     * comes from mSourceBtns, which is sized from mSourceBtnKey, so all three arrays must stay the
     * same length.
     */
    private void initSoureceBtns() {
        mSoureScrollView = (HorizontalScrollView) mAcivity.findViewById(R.id.simple_btn_scroll_view);

        for (int i = 0; i < mSourceBtns.length; i++) {
            mSourceHelpBtns[i] = (MakeUpItemBtn) mAcivity.findViewById(mHelpSourceBtnId[i]);
            mSourceBtns[i] = (MakeUpItemBtn) mAcivity.findViewById(mSourceBtnId[i]);
            mSourceBtns[i].setmKey(mSourceBtnKey[i]);
            mSourceHelpBtns[i].setmKey(mSourceBtnKey[i]);
            final int index = i;
            mSourceBtns[i].setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    int status = 0;
                    isClickMakeUpBtn = true;
                    isModify = true;
                    AppConfig.getInstance().setPreferenceBooleanValue("key_simple_guide_view", false);
                    // Status 1 becomes 0 and any other value becomes 1. The engine is updated
                    // first, then the button, then the render. A toggle adds no history entry;
                    // cancel restores statuses from mLastMakeUpMap instead.
                    status = mEngine.mHistorySource.getMakeUpCurrentStatus(mEngine.mResourceId, mSourceBtnKey[index]);
                    status = (status == 1) ? 0 : 1;
                    mEngine.mHistorySource.setMakeUpMapStatus(mEngine.mResourceId, mSourceBtnKey[index], status);
                    Log.e("devlog", "status:" + status + " id:" + mEngine.mResourceId + " key:" + mSourceBtnKey[index]);
                    mSourceBtns[index]
                            .setItemStatus((status == 1) ? MakeUpItemBtn.ITEM_STATUS_OPEN : MakeUpItemBtn.ITEM_STATUS_CLOSE);
                    if (null != mListeren) {
                        mListeren.doMakeUp();
                    }
                }
            });
        }
    }

    /**
     * The last history entry is the current state. Removing it makes the new last entry the state
     * before it, and that entry's points are copied into mPoints.
     */
    public void initHistoryBtn() {
        mReturnBtn = (ImageView) mAcivity.findViewById(R.id.returen_btn_image);
        mReturnBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mEngine.mHistorySource.mHistoreList.getLast() != null)
                    mEngine.mHistorySource.mHistoreList.removeLast();

                // The copy loop uses the stored entry's length, and each entry was built from
                // mPoints, so the two lengths match.
                Point[] points = mEngine.mHistorySource.mHistoreList.getLast().outlines;
                for (int i = 0; i < points.length; i++) {
                    mPoints[i].x = points[i].x;
                    mPoints[i].y = points[i].y;
                }

                mEngine.adjustPoint(mPoints);
                if (null != mListeren) {
                    mListeren.doMakeUp();
                    // Redrawing the points is tied to the same listener check as the re-render.
                    setFacePoints(mPoints);
                }

                // Once only the opening entry remains there is nothing to step back to, so the
                // button is disabled.
                if (mEngine.mHistorySource.mHistoreList.size() == 1) {
                    mReturnBtn.setEnabled(false);
                    mReturnBtn.setImageResource(R.drawable.simple_btn_return_disable);
                }
            }
        });
    }

    /**
     * Stores a deep copy, so later drags change mPoints without changing any stored entry.
     */
    private void addHistoreyList() {
        Point[] outlines = new Point[mPoints.length];

        for (int i = 0; i < outlines.length; i++) {
            outlines[i] = new Point(mPoints[i].x, mPoints[i].y);
        }

        mEngine.mHistorySource.setHistoreList(outlines);
        int size = mEngine.mHistorySource.mHistoreList.size();

        // drop the oldest entry once the history grows past 11
        if (size > 11) {
            mEngine.mHistorySource.mHistoreList.removeFirst();
        }

        // The first entry is the state when the view opened, so undo becomes possible only when at
        // least two entries exist.
        if (size > 1) {
            mReturnBtn.setImageResource(R.drawable.simple_btn_return_selector);
        } else {
            mReturnBtn.setImageResource(R.drawable.simple_btn_return_disable);
        }
        mReturnBtn.setEnabled(size > 1);
    }

    /**
     * Copies the first 77 engine points into two separate sets of Point objects, so edits to
     * mPoints never touch mLastPoints or the engine's array. A null outline leaves both arrays
     * unchanged.
     */
    public void initPoints() {

        Point[] points = mEngine.getOutline();
        if (null != points) {
            for (int i = 0; i < 77; i++) {
                mPoints[i] = new Point(points[i].x, points[i].y);
                mLastPoints[i] = new Point(points[i].x, points[i].y);
            }
            if (mPoints != null && mPoints.length > 0) {
                setFacePoints(mPoints);
            }
        }
    }

    /**
     * Index into the displayed 26-point subset, not into the 77-point array.
     */
    public int mMoveIndex = -1;
    public FacePointView mFactPointView = null;
    /**
     * mPoints is the working set that drags change; mLastPoints is the last confirmed set, which
     * cancel restores.
     */
    private Point[] mPoints = new Point[77];
    private Point[] mLastPoints = new Point[77];
    /**
     * Indices into the 77-point array for the points that are shown and can be dragged.
     */
    private static final int[] DISPLAY_POINTS26 = { 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 30, 32, 34, 36,
            40, 42, 44, 46, 59, 62, 65, 67, 70, 74 };
    private int[] mDisplay_point = null;
    /**
     * Outline indices whose average position transformToFace centres the view on.
     */
    private static final int[] DISPLAY_MOVE = { 30, 40, 59, 65 };
    private HorizontalScrollView mSoureScrollView;
    public boolean isMovePoint = false;
    public boolean isClickMakeUpBtn = false;

    /**
     * Each key is compared as a whole string with makeUpIdTagList entries and button keys, and is
     * passed to the engine status calls. The order must match the two id arrays.
     */
    private String[] mSourceBtnKey = { "2,7,8,107,108", "9,10", "101", "5", "3,28,103,78,104,105",
            "75,106,109,110,111" };
    private int[] mSourceBtnId = { R.id.simple_button_eye, R.id.simple_button_eyebrow, R.id.simple_button_blush,
            R.id.simple_button_mouth, R.id.simple_button_face_chartlet, R.id.simple_button_total_chartlet };
    private int[] mHelpSourceBtnId = { R.id.tip_simple_button_eye, R.id.tip_simple_button_eyebrow,
            R.id.tip_simple_button_blush, R.id.tip_simple_button_mouth, R.id.tip_simple_button_face_chartlet,
            R.id.tip_simple_button_total_chartlet };
    /**
     * Copy of the current resource's status map taken in showMinorAdjustView. Confirm replaces it
     * with an empty map, so a later cancel restores no statuses from it.
     */
    private Map<String, Integer> mLastMakeUpMap;

    private boolean isModify = false;
    /**
     * The help buttons mirror the main buttons' status, but only while the guide is being shown.
     */
    private MakeUpItemBtn mSourceHelpBtns[] = new MakeUpItemBtn[mSourceBtnKey.length];
    private MakeUpItemBtn mSourceBtns[] = new MakeUpItemBtn[mSourceBtnKey.length];
    private boolean isShowGuideView = false;

    private RelativeLayout mTitleTipsLayout = null;
    private ImageView mReturnBtn;

    public View mHelpView = null;
    public View mGuideView = null;
    public RelativeLayout mHelpContentView = null;
    public Animation mTranslateInAnim = null;
    public Animation mTranslateOutAnim = null;

    /**
     * Flattens the displayed subset into interleaved x,y values: 26 points give 52 floats, and
     * slot 0 writes point 16 to tmp[0] and tmp[1].
     */
    private void setFacePoints(Point[] points) {
        addPoint26();
        int pointSize = mDisplay_point.length;
        float tmpFacePoints[] = new float[pointSize * 2];
        for (int i = 0; i < pointSize; i++) {
            Point point = points[mDisplay_point[i]];
            tmpFacePoints[i * 2] = point.x;
            tmpFacePoints[i * 2 + 1] = point.y;
        }
        mFactPointView.setFacePoints(tmpFacePoints);
    }

    /**
     * Rebuilds mDisplay_point from DISPLAY_POINTS26 on every call. The field stays null until the
     * first call, and the drag callback's lookup depends on it.
     */
    private void addPoint26() {
        mDisplay_point = new int[DISPLAY_POINTS26.length];
        for (int i = 0; i < DISPLAY_POINTS26.length; i++) {
            if (i < DISPLAY_POINTS26.length)

                mDisplay_point[i] = DISPLAY_POINTS26[i];
        }
    }

    /**
     * Averages the given points in float. For example, x values 100, 120, 140 and 160 give 130. An
     * empty array would give NaN.
     */
    private void moveTo(int[] ids) {
        float x = 0;
        float y = 0;
        for (int id : ids) {
            Point p = mPoints[id];
            x += p.x;
            y += p.y;
        }
        x /= ids.length;
        y /= ids.length;
        mFactPointView.transformTo(x, y);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.iv_cancel_btn:
            doCancelBtnClick();
            break;
        case R.id.iv_sure_btn:
            doSureBtnClick();
            break;
        default:
            break;
        }
    }

    /**
     * Copies values into the existing mLastPoints objects, so initPoints must have created them
     * first.
     */
    private void doSureBtnClick() {
        for (int i = 0; i < mPoints.length; i++) {
            mLastPoints[i].x = mPoints[i].x;
            mLastPoints[i].y = mPoints[i].y;
        }
        mLastMakeUpMap = Collections.emptyMap();
        closeMinorAdjustView();
    }

    /**
     * Restores only when something changed. The points revert to the last confirmed set, the
     * captured statuses are written back into the engine's source map for the current resource,
     * and the engine is readjusted. Keys added after the view opened are left as they are.
     */
    public void doCancelBtnClick() {
        if (isModify) {
            for (int i = 0; i < mPoints.length; i++) {
                mPoints[i].x = mLastPoints[i].x;
                mPoints[i].y = mLastPoints[i].y;
            }
            setFacePoints(mPoints);

            for (Object key : mLastMakeUpMap.keySet()) {
                String kString = key.toString();
                mEngine.mHistorySource.mSourceMap.get(mEngine.mResourceId).makeUpIdMap.put(kString,
                        mLastMakeUpMap.get(kString));
            }
            mEngine.adjustPoint(mPoints);
            if (null != mListeren) {
                mListeren.doMakeUp();
            }
        }
        closeMinorAdjustView();
    }

    /**
     * Resets the view transform and clears the history, so the next session starts from a single
     * entry. Clearing isModify means a cancel with no edits skips the restore.
     */
    private void closeMinorAdjustView() {
        mFactPointView.transformToIdentify();
        mEngine.mHistorySource.clearHistoreList();
        mAcivity.closeMinorAdjust();
        isModify = false;
    }

    /**
     * Does nothing when the current resource has no source. Otherwise it captures the statuses for
     * cancel, records the opening history entry, then sets buttons for keys in the tag list to
     * open or closed and the remaining buttons to disabled.
     */
    public void showMinorAdjustView() {
        MakeUpSource makeUpSource = mEngine.mHistorySource.mSourceMap.get(mEngine.mResourceId);
        if (makeUpSource != null) {
            mLastMakeUpMap = new HashMap<String, Integer>();
            for (Object key : makeUpSource.makeUpIdMap.keySet()) {
                String kString = key.toString();
                mLastMakeUpMap.put(kString, makeUpSource.makeUpIdMap.get(kString));
                Log.e("devlog",
                        "key before:" + kString + " value:"
                                + String.valueOf(makeUpSource.makeUpIdMap.get(kString)));
            }

            // With a fresh history this is the only entry, so the return button starts disabled.
            addHistoreyList();

            // Must be set before setMainItemBtnStatus, which reads it to decide whether to mirror
            // status onto the help buttons. The guide shows only when the help overlay is not
            // pending and the guide flag is still set.
            isShowGuideView = !AppConfig.getInstance().getPreferenceBooleanValue("key_simple_help_view")
                    && AppConfig.getInstance().getPreferenceBooleanValue("key_simple_guide_view");
            List<String> list = makeUpSource.makeUpIdTagList;
            setMainItemBtnStatus(list, true);
            mTitleTipsLayout.setVisibility(View.VISIBLE);
            List<String> list2 = getNoMakeUpList(list);
            if (list2 != null && list2.size() > 0) {
                setMainItemBtnStatus(list2, false);
            }
            initGuideView();
        }
    }

    /**
     * The preference is cleared as soon as the guide appears, so the guide shows at most once. The
     * touch handler returns false, so the touch still reaches the scroll view after the guide
     * hides.
     */
    private void initGuideView() {
        if (isShowGuideView) {
            mGuideView.setVisibility(View.VISIBLE);
            AppConfig.getInstance().setPreferenceBooleanValue("key_simple_guide_view", false);
            mGuideView.setFocusableInTouchMode(true);
            mGuideView.findViewById(R.id.help_simple_btn_scroll_view).setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    mGuideView.setVisibility(View.GONE);
                    return false;
                }
            });
            mGuideView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    mGuideView.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Returns the button keys that have no equal entry in the list. For example, a list of "9,10"
     * and "101" yields the other four keys. A null or empty list yields an empty list, which
     * leaves those buttons untouched.
     */
    private List<String> getNoMakeUpList(List<String> list) {
        List<String> list2 = new ArrayList<String>();
        if (list != null && list.size() > 0) {
            for (int i = 0; i < mSourceBtnKey.length; i++) {
                boolean isExit = false;
                for (int j = 0; j < list.size(); j++) {
                    if (mSourceBtnKey[i].equals(list.get(j))) {
                        isExit = true;
                        break;
                    }
                }
                if (!isExit) {
                    list2.add(mSourceBtnKey[i]);
                }
            }
        }
        return list2;
    }

    /**
     * Each listed key updates the first button with an equal key; keys that match no button are
     * skipped. Open or closed comes from the engine's status when makeup exists; otherwise the
     * button is disabled, and setEnabled follows the same flag.
     */
    private void setMainItemBtnStatus(List<String> list, boolean isHasMakeUp) {
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                for (int j = 0; j < mSourceBtns.length; j++) {
                    if (list.get(i).equals(mSourceBtns[j].getmKey())) {
                        int status = 0;
                        if (isHasMakeUp) {
                            status = mEngine.mHistorySource.getMakeUpCurrentStatus(mEngine.mResourceId, list.get(i));
                            status = (status == 1) ? MakeUpItemBtn.ITEM_STATUS_OPEN : MakeUpItemBtn.ITEM_STATUS_CLOSE;
                        } else {
                            status = MakeUpItemBtn.ITEM_STATUS_DISABLE;
                        }
                        mSourceBtns[j].setItemStatus(status);
                        mSourceBtns[j].setEnabled(isHasMakeUp);
                        if (isShowGuideView) {
                            mSourceHelpBtns[j].setItemStatus(status);
                        }
                        break;
                    }
                }
            }
        }
    }

    /**
     * A null bitmap is ignored and the current image stays.
     */
    public void setImage(Bitmap mBitmap) {
        if (null != mBitmap) {
            mFactPointView.setImageBitmap(mBitmap);
        }
    }

    /**
     * Centres the point view on the mean of the four DISPLAY_MOVE outline points.
     */
    public void transformToFace() {
        moveTo(DISPLAY_MOVE);
    }

    /**
     * Called after every change to points or statuses so the host can render again.
     */
    public interface MakeUpListeren {
        public void doMakeUp();
    }

    /**
     * Releases only the two animation fields; nothing else is reset.
     */
    public void destory() {
        if (mTranslateInAnim != null) {
            mTranslateInAnim = null;
        }
        if (mTranslateOutAnim != null) {
            mTranslateOutAnim = null;
        }
    }
}
