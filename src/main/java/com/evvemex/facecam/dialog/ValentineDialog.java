/*
 * A dialog that loads a fixed layout and sizes its window, main panel and top image in proportion
 * to the current screen width, using measurements from a 720-pixel-wide design. The close icon
 * dismisses the dialog. The join area's action comes from setOnClickListener. While the dialog is
 * attached to a window, a hand image moves up and down in a loop. mRunning links the attach and
 * detach callbacks so the animation starts only once and stops only if it is running.
 */
package com.evvemex.facecam.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.melmemex.common.R;
import com.melmemex.util.DensityUtil;

public class ValentineDialog extends Dialog {
    /**
     * Pixel sizes on the 720-wide reference design. Only their ratios are used, so the layout
     * scales on any screen width.
     */
    private final static int WIDTH_SCREEN = 720;
    private final static int WIDTH_DLG = 653;
    private final static int WIDTH_MAINCONTENT = 602;
    private final static int HEIGHT_MAINCONTENT = 698;

    /**
     * Width-to-height ratio of the top background image.
     */
    private final static float RATIO_TOP_BG = 1.6957747f;

    private ImageView mIvHandPress = null;
    private View mViewJoin = null;

    private boolean mRunning = false;

    public ValentineDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        this.initControls();
    }

    public ValentineDialog(@NonNull Context context) {
        this(context, R.style.AlterDialog);
    }

    /**
     * 初始化控件
     */
    private void initControls() {
        setContentView(R.layout.layout_valentinedialog);
        mViewJoin = findViewById(R.id.rl_joinbtn);
        mIvHandPress = (ImageView) findViewById(R.id.iv_handpress);

        Resources res = this.getContext().getResources();

        int width = res.getDisplayMetrics().widthPixels;
        // Multiplying before dividing keeps integer precision. On a 1080-pixel screen,
        // 1080*653/720 gives 979.
        int widthDlg = width * WIDTH_DLG/WIDTH_SCREEN;

        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();

        params.width = widthDlg;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;

        window.setAttributes(params);

        RelativeLayout rlMain = (RelativeLayout) findViewById(R.id.rl_maincontent);
        ViewGroup.LayoutParams rlLayoutParams = rlMain.getLayoutParams();
        // Continuing the 1080 example: 979*602/653 gives a width of 902, and 902*698/602 gives a
        // height of 1045. Integer division truncates at each step.
        int widthMain = widthDlg * WIDTH_MAINCONTENT/WIDTH_DLG;

        rlLayoutParams.width = widthMain;
        rlLayoutParams.height = rlLayoutParams.width * HEIGHT_MAINCONTENT / WIDTH_MAINCONTENT;

        rlMain.setLayoutParams(rlLayoutParams);

        View ivTopBg = findViewById(R.id.iv_topbg);
        ViewGroup.LayoutParams params1 = ivTopBg.getLayoutParams();
        params1.width = rlLayoutParams.width;
        // With a width of 902, 902/1.6957747 is about 531.9, which the cast truncates to 531.
        params1.height = (int) (params1.width / RATIO_TOP_BG);
        ivTopBg.setLayoutParams(params1);

        // 关闭按钮的监听
        View view = findViewById(R.id.iv_close);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ValentineDialog.this.dismiss();
            }
        });
    }

    /**
     * Sets only the join area's listener and replaces any earlier one; the close icon keeps its
     * own dismiss listener.
     */
    public void setOnClickListener(View.OnClickListener onClickListener){
        if(mViewJoin != null){
            mViewJoin.setOnClickListener(onClickListener);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        startAnimator();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopAnimator();
    }

    private void startAnimator() {
        // Stops a second attach from restarting the animation while it is already running.
        if(mRunning) return;
        if(mIvHandPress != null){
            mIvHandPress.clearAnimation();
            // Moves the hand 10 dp down and back, 500 ms each way. REVERSE with INFINITE repeat
            // makes it bob until the animation is cleared.
            TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, DensityUtil.dip2px(getContext(), 10));
            translateAnimation.setDuration(500);
            translateAnimation.setRepeatMode(Animation.REVERSE);
            translateAnimation.setRepeatCount(Animation.INFINITE);
            mIvHandPress.startAnimation(translateAnimation);
            mRunning = true;
        }
    }

    private void stopAnimator() {
        if(!mRunning) return;
        // The flag is reset before the animation is cleared, so a later attach can start it again.
        mRunning = false;
        if(mIvHandPress != null){
            mIvHandPress.clearAnimation();
        }
    }
}
