/*
 * Base layout for one photo-editing screen: it inflates a shared layout and wires the controls
 * every editor uses, including the display view, top and bottom panels, an overlay, a strength
 * seek bar, a before/after compare button and cancel and confirm buttons. Image state lives in the
 * EditEngine, which the view calls to compare, confirm, check for edits and reset. Results go to
 * the host as Handler messages with the codes 4097, 12291 and 12294. setHandler must be called
 * before any animation, button tap or back press, because those post to or send through handler
 * directly. Subclasses fill in hooks such as onSave, onCancel, onScrollAnimation and
 * onFaceBeautyStart.
 */
package com.ixtanex.hz.selfportrait.editor;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.melmemex.base.ResourceInfo;
import com.melmemex.faceeditor.AppConfig;
import com.melmemex.faceeditor.R;
import com.melmemex.onevent.OnEvent_2_18;
import com.melmemex.stat.StatApi;
import com.ixtanex.hz.selfportrait.editor.engine.EditEngine;
import com.ixtanex.hz.selfportrait.editor.engine.EditorHistory;
import com.ixtanex.hz.selfportrait.makeup.FacePointActivity;

import java.util.List;

public class EditorViewBase extends RelativeLayout {
    /**
     * Found in initControls and given the engine there; it is moved by the enter and leave
     * animations and redrawn by setOriginal.
     */
    public FacePointDisplayView mDispView = null;
    public ImageView mFacePointImage;
    public RelativeLayout mFilterSeekLayout;
    public SeekBar mStrengthBar;
    public TextView mPercentTxt;

    protected Context context;
    protected FrameLayout topPanel = null;
    protected FrameLayout bottomPanel = null;
    protected RelativeLayout overlayPanel = null;
    protected EditEngine engine = null;
    protected boolean editable = true;
    protected AppConfig appConfig = null;
    protected  Handler handler = null;
    protected  ImageView previousImage;
    protected  ImageView nextImage;
    Animation pushOutAnimation;
    protected  View compareButton = null;
    protected  View compareLabel = null;
    protected  boolean originalShown = false;
    /**
     * The mode passed to the four-argument constructor; the XML constructor leaves it at 0.
     */
    public int mMode=0;
    public static final int DEPLAY_TIME=500;
    /**
     * While this is non-null, tapping mFacePointImage sends the host an intent that carries this
     * Uri as its data.
     */
    private Uri mUri;

    private View.OnClickListener mEmptyListener = new View.OnClickListener() {  // 空的监听器，用于拦截事件
        @Override
        public void onClick(View v) {
        }
    };
    /**
     * Shows both panels when the overlay fade-in starts, so they appear together with the fade.
     */
    private Animation.AnimationListener mEnterAnimationListener = new Animation.AnimationListener(){
        @Override
        public void onAnimationStart(Animation animation) {
            if (topPanel != null)
                topPanel.setVisibility(View.VISIBLE);
            if (bottomPanel != null)
                bottomPanel.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAnimationEnd(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    };
    /**
     * Set by setBackVisible and returned by onBackPressed after the engine has been reset.
     */
    private boolean isVisible = true;

    /**
     * Layout-inflation constructor: engine stays null, so setOriginal does nothing, isModified
     * returns false and confirmEdit only runs onSave.
     */
    public EditorViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initControls();
    }

    /**
     * The fields are assigned before initControls because initControls passes engine on to
     * mDispView.
     */
    public EditorViewBase(Context context, EditEngine engine, boolean editble,int mMode) {
        super(context);
        this.mMode=mMode;
        this.editable = editble;
        this.engine = engine;
        this.context = context;
        initControls();
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * Panel heights are read inside the runnable that runs 100 ms later, not at call time. Before
     * layout, getHeight returns 0, and the slides would then cover no distance.
     */
    public void startEnterAnimation() {
         handler.postDelayed(new Runnable(){
             @Override
             public void run() {
                 // Starts one panel height above its place. With a height of 120 the top panel
                 // moves from y=-120 to 0 over 300 ms; the bottom panel mirrors this from below.
                 Animation topPanelAnim = new TranslateAnimation(0, 0, -topPanel.getHeight(), 0);
                 topPanelAnim.setDuration(300L);
                 topPanel.startAnimation(topPanelAnim);
                 Animation bottomPanelAnim = new TranslateAnimation(0, 0, bottomPanel.getHeight(), 0);
                 bottomPanelAnim.setDuration(300L);
                 bottomPanel.startAnimation(bottomPanelAnim);
                 // Offsets the display by the difference between the panel heights. With a top
                 // panel of 120 and a bottom panel of 200, it moves by (0, -80).
                 mDispView.moveDisplay(0, topPanel.getHeight() - bottomPanel.getHeight());
                 Animation anim = new AlphaAnimation(0, 1);
                 anim.setDuration(300L);
                 overlayPanel.startAnimation(anim);
                 if (mEnterAnimationListener != null)
                     anim.setAnimationListener(mEnterAnimationListener);
                 // When the config flag is set, onScrollAnimation runs one second later and the
                 // preference key is then written false.
                 if(appConfig.getStartScrollAnimationVaule()){
                     handler.postDelayed(new Runnable(){
                         @Override
                         public void run() {
                             onScrollAnimation();
                             appConfig.setPreferenceBooleanValue("scroll_animation_value_220_", false);
                         }
                     }, 1000);
                 }
             }
         }, 100);
    }
    /**
     * Applies the same display offset and one-time scroll hint as startEnterAnimation, without the
     * panel slides, and posts them with no delay.
     */
    public void startDisplayViewAnim () {
        handler.post(new Runnable(){
            @Override
            public void run() {
                mDispView.moveDisplay( 0, topPanel.getHeight() - bottomPanel.getHeight());
                if (appConfig.getStartScrollAnimationVaule()) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            onScrollAnimation();
                            appConfig.setPreferenceBooleanValue("scroll_animation_value_220_", false);
                        }
                    }, 1000);
                }
            }
        });
    }
    /**
     * Hook for the scroll hint; it does nothing here.
     */
    protected void onScrollAnimation() {
    }

    /**
     * Loads push_out on the first call and reuses it afterwards. When the animation ends the label
     * is set to GONE, so a caller must make mPercentTxt visible again before showing it next time.
     */
    public void startPercentPushOnAnim(){
        if(pushOutAnimation == null){
            pushOutAnimation = AnimationUtils.loadAnimation(context,R.anim.push_out);
            pushOutAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }
                @Override
                public void onAnimationEnd(Animation animation) {
                    mPercentTxt.setVisibility(View.GONE);
                }
                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
        mPercentTxt.startAnimation(pushOutAnimation);
    }
    /**
     * Runs the enter animation in reverse: the panels slide out by their own heights, the display
     * returns through moveDisplayToIdentify and the overlay fades from 1 to 0. The caller's
     * listener is attached only to that 300 ms fade.
     */
    public void startLeaveAnimation(final Animation.AnimationListener listener) {
        handler.post( new Runnable(){
            @Override
            public void run() {
                Animation topPanelAnim = new TranslateAnimation(0, 0, 0, -topPanel.getHeight());
                topPanelAnim.setDuration(300L);
                topPanel.startAnimation(topPanelAnim);
                Animation bottomPanelAnim = new TranslateAnimation(0, 0, 0, bottomPanel.getHeight());
                bottomPanelAnim.setDuration(300L);
                bottomPanel.startAnimation(bottomPanelAnim);
                mDispView.moveDisplayToIdentify();
                Animation anim = new AlphaAnimation(1, 0);
                anim.setDuration(300L);
                overlayPanel.startAnimation(anim);
                if (listener != null)
                    anim.setAnimationListener(listener);
                return;
            }
        });
    }
    public void setTitle(int resid) {
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void enableHWAccelerated(boolean enabled){
        // setLayerType needs API 11, so older devices keep their default layer type.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            if (enabled) {
                this.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            } else {
                this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
        }
    }

    /**
     * Every id looked up here must exist in editor_view_base, or the cast or the following call
     * fails. The face-point click reads appConfig only when it runs, so assigning appConfig
     * further down is early enough.
     */
    private void initControls() {
        inflate(getContext(), R.layout.editor_view_base, this);
        setBackgroundColor(Color.parseColor("#f5f5f5"));
        mFacePointImage = (ImageView) findViewById(R.id.face_point_image);
        mFacePointImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (null != mUri) {
                    Intent intent = new Intent();
                    intent.setClass(appConfig.appContext, FacePointActivity.class);
                    intent.setData(mUri);
                    // Message what 4097, arg1 1, with the FacePointActivity intent as obj.
                    Message msg = Message.obtain(handler,
                            4097, 1, 0, intent);
                    handler.sendMessage(msg);
                }
            }
        });
        mDispView = (FacePointDisplayView) findViewById(R.id.editor_display_view);
        mDispView.setEngine(engine);
        topPanel = (FrameLayout) findViewById(R.id.editor_panel_top);
        // The no-op listener makes both panels clickable, so taps on them end there.
        topPanel.setOnClickListener(mEmptyListener);
        bottomPanel = (FrameLayout) findViewById(R.id.editor_panel_bottom);
        bottomPanel.setOnClickListener(mEmptyListener);
        overlayPanel = (RelativeLayout) findViewById(R.id.editor_panel_overlay);
        mFilterSeekLayout = (RelativeLayout) findViewById(R.id.editor_filter_seek_rl);
        mStrengthBar = (SeekBar) findViewById(R.id.editor_filter_seek);
        mPercentTxt = (TextView) findViewById(R.id.editor_bar_txt);
        // Shadow with radius 3 and a 1 px downward offset, in black at alpha 0x4D (77 of 255,
        // about 30%).
        mPercentTxt.setShadowLayer(3, 0, 1, Color.parseColor("#4D000000"));
        appConfig = AppConfig.getInstance();
        previousImage = (ImageView) findViewById(R.id.base_previous_iv);
        nextImage = (ImageView) findViewById(R.id.base_next_iv);
        compareButton = findViewById(R.id.editor_button_ba);
        compareLabel = findViewById(R.id.editor_label_ba);
        // Hold to compare: ACTION_DOWN shows the original and ACTION_UP restores the edit.
        // Returning true claims the gesture, so the same listener also receives the later UP or
        // CANCEL.
        compareButton.setOnTouchListener(new View.OnTouchListener() {
            private boolean lastState = false;
            private long downTime = 0;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch(event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        StatApi.onEvent(appConfig.appContext, "btnDuiBi");
                        setOriginal(true);
                        downTime = System.currentTimeMillis();
                        break;
                    // CANCEL is handled like UP, so the original view ends even when a parent
                    // takes over the gesture.
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        setOriginal(false);
                        lastState = false;
                        OnEvent_2_18.onEventMainAct(getContext(), "edit_compare_click");
                        break;
                }
                return true;
            }
        });
    }

    /**
     * Called by subclasses that use the shared bottom bar; it also hides the face-point shortcut.
     */
    protected void initBottomButtons()
    {
        mFacePointImage.setVisibility(View.GONE);
        findViewById(R.id.editor_button_cancel).setOnClickListener( new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Code 12294 tells the host about the cancel before the subclass hook runs.
                handler.sendEmptyMessage(12294);
                onCancel();
            }
        });
        // Ripple backgrounds are applied only on API 21 and above; older versions keep the
        // layout's background.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            findViewById(R.id.editor_button_cancel).setBackgroundResource(R.drawable.ripple_round_faceditor_bg);
        }
        findViewById(R.id.editor_button_confirm).setOnClickListener( new OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmEdit();
            }
        });
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            findViewById(R.id.editor_button_confirm).setBackgroundResource(R.drawable.ripple_round_faceditor_bg);
        }
    }
    /**
     * onSave runs first so that subclass changes reach the engine. The modified flag is read
     * before the engine reloads its own saved bitmap, so the reload cannot affect whether a
     * history entry is added.
     */
    protected void confirmEdit() {
        onSave();
        boolean modified = isModified();
        if (engine != null) {
            engine.loadImage(engine.saveToBitmap());
            if (modified)
                EditorHistory.getInstance().addHistory(engine.getEditBitmap().getBitmap());
            // Code 12291 with arg2 -1 marks a confirm; onBackPressed sends the same code with arg2
            // 0.
            Message msg = Message.obtain(handler, 12291, 0, -1);
            handler.sendMessage(msg);
        }
        return;
    }

    protected void onCancel() {
    }

    /**
     * Pressing hides the overlay and shows the compare label; releasing reverses both. The display
     * is then invalidated so it redraws in the new mode. With no engine, nothing changes.
     */
    protected void setOriginal(boolean original) {
        if(engine != null) {
            if (original) {
                engine.showStampCtrl(false);
                compareButton.setBackgroundResource(R.drawable.but_original_pressed);
                compareLabel.setVisibility(View.VISIBLE);
                overlayPanel.setVisibility(View.INVISIBLE);
            } else {
                compareButton.setBackgroundResource(R.drawable.but_original_normal);
                compareLabel.setVisibility(View.GONE);
                overlayPanel.setVisibility(View.VISIBLE);
            }
            engine.showOriginal(original);
            mDispView.invalidate();
        }
    }

    /**
     * With no engine there is nothing to compare against, so this reports unmodified.
     */
    public boolean isModified() {
        return engine != null ? engine.isModified() : false;
    }

    public void onPause() {
        mDispView.onPause();
    }

    public void onResume() {
        mDispView.onResume();
        return;
    }

    public void onDestory() {
    }

    public void onSave() {
    }

    public void startFaceBeauty() {
        onFaceBeautyStart();
    }

    protected void onFaceBeautyStart() {
    }

    public void setBackVisible(boolean b) {
        isVisible =  b;
    }

    /**
     * The display view may consume the back press first. Otherwise the engine's edits are reset,
     * code 12291 with arg2 0 is sent, and isVisible is returned. The message is sent even when
     * isVisible is false.
     */
    public boolean onBackPressed() {
        if (mDispView.onBackPressed()) {
            return true;
        }
        if (engine != null) {
            engine.reset();
        }
        Message msg = Message.obtain(handler, 12291, 0, 0);
        handler.sendMessage(msg);
        return isVisible;
    }

    public Uri getUri() {
        return mUri;
    }
    public void setUri(Uri mUri) {
        this.mUri = mUri;
    }

    /**
     * The base class returns null, so callers must handle null and not only an empty list.
     */
    public List<ResourceInfo> getUsedPurchaseResourceInfoList() {
        return null;
    }
}
