/*
 * A rotate-and-mirror tool: the current edit bitmap is shown in a RotateImageView, and the four
 * transform buttons build up rotation and mirror state in that view, logging one event per tap.
 * Nothing touches the bitmap until confirm. Confirm then applies the built-up rotation and mirror
 * flags with ImageUtil.rotate to EditorHistory.original(false), not to the displayed view. The
 * result is pushed to history, the makeup engine is reset, the engine is reloaded, and the handler
 * is messaged. The enter and leave methods slide the top and bottom panels in and out around this
 * work.
 */
package com.ixtanex.hz.selfportrait.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import com.melmemex.faceeditor.R;
import com.melmemex.onevent.OnEventKeys;
import com.ixtanex.hz.selfportrait.editor.engine.EditEngine;
import com.ixtanex.hz.selfportrait.editor.engine.EditorHistory;
import com.ixtanex.hz.selfportrait.editor.rotate.RotateImageView;
import com.cydelor.editor.util.ImageUtil;

public class EditorViewRotate extends EditorViewBase implements View.OnClickListener {
    /**
     * Holds the rotation and mirror state until confirm reads it back through getRotate,
     * getMirrorX and getMirrorY.
     */
    private RotateImageView mRotateImageView;

    public EditorViewRotate(Context context, EditEngine engine, boolean editable) {
        super(context, engine, editable, 20);
        initControl();
    }

    public EditorViewRotate(Context context, AttributeSet attrs) {
        super(context, attrs);
        initControl();
    }

    /**
     * This view is set as click listener for all six buttons, but initBottomButtons runs
     * afterwards and replaces the cancel and confirm listeners. So onClick only ever handles the
     * four transform buttons.
     */
    private void initControl() {
        // Inflate bottom panel.
        inflate(getContext(), R.layout.editor_panel_rotate_bottom, bottomPanel);
        compareButton.setVisibility(View.GONE);
        this.findViewById(R.id.editor_button_cancel).setOnClickListener(this);
        this.findViewById(R.id.btn_rotate_left).setOnClickListener(this);
        this.findViewById(R.id.btn_rotate_right).setOnClickListener(this);
        this.findViewById(R.id.btn_rotate_mirrorx).setOnClickListener(this);
        this.findViewById(R.id.btn_rotate_mirrory).setOnClickListener(this);
        this.findViewById(R.id.editor_button_confirm).setOnClickListener(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.findViewById(R.id.editor_button_cancel).setBackgroundResource(R.drawable.ripple_round_faceditor_bg);
            this.findViewById(R.id.btn_rotate_left).setBackgroundResource(R.drawable.ripple_round_faceditor_bg);
            this.findViewById(R.id.btn_rotate_right).setBackgroundResource(R.drawable.ripple_round_faceditor_bg);
            this.findViewById(R.id.btn_rotate_mirrorx).setBackgroundResource(R.drawable.ripple_round_faceditor_bg);
            this.findViewById(R.id.btn_rotate_mirrory).setBackgroundResource(R.drawable.ripple_round_faceditor_bg);
            this.findViewById(R.id.editor_button_confirm).setBackgroundResource(R.drawable.ripple_round_faceditor_bg);
        }

        // Hidden so the RotateImageView, added at index 0 above the bottom panel, is what the user
        // sees.
        mDispView.setVisibility(View.GONE);
        mRotateImageView = new RotateImageView(context);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.ABOVE, R.id.editor_panel_bottom);
        addView(mRotateImageView, 0, params);
        initBottomButtons();
        // A view that is not editable gets its bitmap later, in onFaceBeautyStart.
        if (editable) {
            setImage();
        }
    }

    private void setImage() {
        mRotateImageView.setImageBitmap(engine.getEditBitmap().getBitmap());
    }

    @Override
    protected void onFaceBeautyStart() {
        setImage();
        bottomPanel.setVisibility(View.VISIBLE);
        mDispView.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View view) {
        String eventKeys = null;
        if (view.getId() == R.id.btn_rotate_left) {
            mRotateImageView.rotate(-90);
            eventKeys = "noneclockwise";
        }

        if (view.getId() == R.id.btn_rotate_right) {
            mRotateImageView.rotate(90);
            eventKeys = "clockwise";
        }

        if (view.getId() == R.id.btn_rotate_mirrorx) {
            mRotateImageView.mirrorX();
            eventKeys = "horizonalflip";
        }

        if (view.getId() == R.id.btn_rotate_mirrory) {
            mRotateImageView.mirrorY();
            eventKeys = "verticalflip";
        }

        if (!TextUtils.isEmpty(eventKeys)) {
            OnEventKeys.onEventWithArgs(getContext(), "editpage_item_action_click", "rotate", eventKeys);
        }
    }

    @Override
    protected void initBottomButtons() {
        this.findViewById(R.id.editor_button_cancel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Message 12294 goes to the shared handler; nothing in this view changes.
                handler.sendEmptyMessage(12294);
            }
        });
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.findViewById(R.id.editor_button_cancel).setBackgroundResource(R.drawable.ripple_round_faceditor_bg);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.findViewById(R.id.editor_button_confirm).setBackgroundResource(R.drawable.ripple_round_faceditor_bg);
        }
        this.findViewById(R.id.editor_button_confirm).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rebuilds the result from EditorHistory's original(false) using the built-up
                // rotation and mirror flags. Transforms are therefore applied once, at confirm,
                // not per tap.
                final Bitmap result = ImageUtil.rotate(EditorHistory.getInstance().original(false),
                        mRotateImageView.getRotate(), mRotateImageView.getMirrorX(), mRotateImageView.getMirrorY());
                // A null result adds nothing to history and sends no message, so the tool stays
                // open.
                if (null != result) {
                    EditorHistory.getInstance().addHistory(result);
                    // The makeup engine is reset before the rotated bitmap is loaded into it.
                    engine.resetMakeupEngine();
                    engine.loadImage(result);
                    final Message msg = Message.obtain(handler, 12291, 0, -1);
                    handler.sendMessage(msg);
                }
            }
        });
    }

    @Override
    public void startEnterAnimation() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Animation topAnim = new TranslateAnimation(
                        Animation.ABSOLUTE, 0,
                        Animation.ABSOLUTE, 0,
                        Animation.ABSOLUTE, -topPanel.getHeight(),
                        Animation.ABSOLUTE, 0);
                topAnim.setDuration(300L);
                topPanel.startAnimation(topAnim);

                Animation bottomAnim = new TranslateAnimation(
                        Animation.ABSOLUTE, 0,
                        Animation.ABSOLUTE, 0,
                        Animation.ABSOLUTE, bottomPanel.getHeight(),
                        Animation.ABSOLUTE, 0);
                bottomAnim.setDuration(300L);
                bottomPanel.startAnimation(bottomAnim);

                bottomAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                bottomPanel.setVisibility(View.VISIBLE);
                                mDispView.setVisibility(View.GONE);
                            }
                        });
                    }
                });
            }
        });
    }

    @Override
    public void startLeaveAnimation(final Animation.AnimationListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                mRotateImageView.setVisibility(View.GONE);
                mDispView.setVisibility(View.VISIBLE);

                Animation topAnim = new TranslateAnimation(
                        Animation.ABSOLUTE, 0,
                        Animation.ABSOLUTE, 0,
                        Animation.ABSOLUTE, 0,
                        Animation.ABSOLUTE, -topPanel.getHeight());
                topAnim.setDuration(300L);
                topPanel.startAnimation(topAnim);

                Animation bottomAnim = new TranslateAnimation(
                        Animation.ABSOLUTE, 0,
                        Animation.ABSOLUTE, 0,
                        Animation.ABSOLUTE, 0,
                        Animation.ABSOLUTE, bottomPanel.getHeight());
                bottomAnim.setDuration(300L);
                bottomAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                    }
                });
                bottomPanel.startAnimation(bottomAnim);

                if (listener != null) {
                    // Set in the same posted run, before the animation's first frame, so a
                    // non-null caller listener replaces the empty one and receives the end
                    // callback.
                    bottomAnim.setAnimationListener(listener);
                }
            }
        });
    }
}
