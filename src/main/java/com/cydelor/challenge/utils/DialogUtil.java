/*
 * Builds the app's custom dialogs: a loading spinner, editors for name, description, gender and
 * head image, report flows, message dialogs, a themed date picker and a match-success card. Most
 * builders inflate a layout into a Dialog with R.style.Theme_dialog and wire click handlers that
 * forward to an OnEditCallback or a DialogInterface listener, then dismiss through close().
 * Methods that return the dialog leave it unshown, so the caller must call show(); the
 * show-prefixed methods show it themselves. Name input is checked by checkName and illegalSpecial
 * against the regEx pattern, and the report dialog hands free-text reports to
 * showDetailReportDialog.
 */
package com.cydelor.challenge.utils;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.cydelor.challenge.R;
import com.cydelor.challenge.base.ActivityManager;
import com.cydelor.challenge.chat.ChatActivity;
import com.cydelor.challenge.manager.ReportManager;
import com.cydelor.challenge.server.model.MatchUser;
import com.cydelor.common.utils.DebugUtils;
import com.cydelor.common.utils.StringUtils;
import com.cydelor.common.utils.UIUtils;

import java.lang.reflect.Field;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DialogUtil {
    /**
     * Matches one or more characters from a set of ASCII and full-width punctuation. A single
     * match anywhere in a trimmed name is enough for illegalSpecial to reject it.
     */
    private static final String regEx =
        "[`~!@#$%^&*()+=|{}':;',\\[\\]<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]+";

    /**
     * Null-tolerant dismiss used by the button handlers here. A dialog without a window is
     * skipped. An exception from dismiss is reported through DebugUtils.Assert and a stack trace
     * instead of reaching the click handler.
     */
    public static void close(Dialog dialog) {
        if (dialog == null || dialog.getWindow() == null) {
            return;
        }

        try {
            dialog.dismiss();
        } catch (Exception e) {
            DebugUtils.Assert(false);
            e.printStackTrace();
        }
    }

    /**
     * Non-cancelable, so Back does not remove it. The caller must show it and later dismiss it,
     * for example through close().
     */
    public static Dialog getLoadingDialog(Activity activity) {
        Dialog dialog = new Dialog(activity, R.style.Theme_dialog);
        dialog.setContentView(R.layout.dialog_loading);
        dialog.setCancelable(false);
        return dialog;
    }

    /**
     * Returned unshown. Cancel always closes. OK closes only when checkName accepts the text;
     * otherwise the error label is shown and the dialog stays open for correction.
     */
    public static Dialog getNameEditDialog(final Activity activity, String name,
                                           final OnEditCallback callback) {
        final Dialog dialog = new Dialog(activity, R.style.Theme_dialog);
        dialog.setContentView(R.layout.dialog_name_edit);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // callback may be null here, as on the OK path.
                if (callback != null) {
                    callback.onEditCancel();
                }
                DialogUtil.close(dialog);
            }
        });
        dialog.findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the live field, not the name parameter, which only seeds the initial text.
                String name = ((EditText) dialog.findViewById(R.id.ev_edit_name)).getText()
                    .toString();
                // Example: "  " fails because it is blank after trimming and "a#b" fails on regEx,
                // while "Anna" passes.
                if (!checkName(name)) {
                    dialog.findViewById(R.id.tv_error_msg).setVisibility(View.VISIBLE);
                    return;
                }

                if (callback != null) {
                    callback.onNameEdited(name);
                }
                DialogUtil.close(dialog);
            }
        });

        final EditText nameEdit = (EditText) dialog.findViewById(R.id.ev_edit_name);
        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // The error label is re-checked only while it is visible. Typing therefore hides it as
            // soon as the text becomes valid but never shows it; only the OK button does that.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // check the error msg
                View errorMsgView = dialog.findViewById(R.id.tv_error_msg);
                if (errorMsgView.getVisibility() == View.VISIBLE) {
                    String name =
                        ((EditText) (dialog.findViewById(R.id.ev_edit_name))).getText().toString();
                    if (checkName(name)) {
                        errorMsgView.setVisibility(View.INVISIBLE);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Prefill puts the cursor at the end, so typing appends to the existing name.
        if (!TextUtils.isEmpty(name)) {
            nameEdit.setText(name);
            nameEdit.setSelection(nameEdit.getText().length());
        }

        // The keyboard request waits for onShow, when the edit field is inside a window on screen.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                InputMethodManager imm =
                    (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(nameEdit, InputMethodManager.SHOW_IMPLICIT);
            }
        });

        return dialog;
    }

    /**
     * Same as the full overload, using the default date picker theme.
     */
    public static void showDatePickerDialog(@NonNull Activity activity,
                                            @Nullable DatePickerDialog.OnDateSetListener listener, int year,
                                            int month, int dayOfMonth, long maxDate) {
        showDatePickerDialog(activity, R.style.Dialog_Date_Picker_Theme, listener, year, month,
            dayOfMonth, maxDate);
    }

    /**
     * Uses the current time as the maximum, so dates after now cannot be picked.
     */
    public static void showDatePickerDialog(@NonNull Activity activity,
                                            @Nullable DatePickerDialog.OnDateSetListener listener, int year,
                                            int month, int dayOfMonth) {
        showDatePickerDialog(activity, R.style.Dialog_Date_Picker_Theme, listener, year, month,
            dayOfMonth, System.currentTimeMillis());
    }

    /**
     * Shows the picker, then restyles it. Below Lollipop, the title divider and each
     * NumberPicker's selection divider are recolored and thinned. From Lollipop on, the first
     * touchable view gets a larger text size and is clicked once on first use. On both paths,
     * button text and color are set last.
     */
    public static void showDatePickerDialog(@NonNull Activity activity, @StyleRes int style,
                                            @Nullable DatePickerDialog.OnDateSetListener listener,
                                            int year, int month, int dayOfMonth, long maxDate) {
        final DatePickerDialog dialog =
            new DatePickerDialog(activity, style, listener, year, month, dayOfMonth);
        // Set before show, so the picker opens already bounded by maxDate.
        dialog.getDatePicker().setMaxDate(maxDate);
        dialog.show();

        // The divider is looked up by the framework's "titleDivider" id; a null result leaves the
        // title as it is.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            //设置标题上的横线
            int divierId = activity.getResources().getIdentifier("titleDivider", "id", "android");
            View divider = dialog.findViewById(divierId);
            if (divider != null) {
                divider.setBackgroundColor(activity.getResources().getColor(R.color.dialog_theme_bg));
                divider.getLayoutParams().height = 1;
            }

            //获取Datepicker下第二级的父布局
            LinearLayout fatherLayout1 =
                (LinearLayout) ((dialog.getDatePicker()).getChildAt(0));
            //获取Datepicker下第三级的父布局
            LinearLayout fatherLayout2 = (LinearLayout) (fatherLayout1.getChildAt(0));

            //遍历相关布局得到我们自定义的分割线
            for (int i = 0; i < fatherLayout2.getChildCount(); i++) {
                // Requires every child of the inner layout to be a NumberPicker, since the cast is
                // not guarded.
                NumberPicker mSpinner = (NumberPicker) fatherLayout2.getChildAt(i);
                //拿到numberPicker对应的成员变量

                Field[] pickerFields = NumberPicker.class.getDeclaredFields();
                for (Field field : pickerFields) {
                    if (field.getName().equals("mSelectionDivider")) {
                        field.setAccessible(true);
                        try {
                            field.set(mSpinner, new ColorDrawable(
                                activity.getResources().getColor(R.color.dialog_theme_line)));
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        } catch (Resources.NotFoundException e) {
                            e.printStackTrace();
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        }
                    }

                    if (field.getName().equals("mSelectionDividerHeight")) {
                        field.setAccessible(true);
                        try {
                            field.set(mSpinner, 1);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } else {
            // Any failure here, such as no touchables or a first touchable that is not a TextView,
            // is caught and printed, and the picker is left as it is.
            try {
                TextView view = (TextView) dialog.getDatePicker().getTouchables().get(0);
                view.setTextSize(25);
                // The "first_profile_edit_date" flag is stored through ChallengeConfig. The
                // automatic performClick runs only while the flag is unset, and the flag is set
                // right after that click.
                boolean featureUsed =
                    ChallengeConfig.isFeatureUsed(activity, "first_profile_edit_date");
                if (!featureUsed) {
                    view.performClick();
                    ChallengeConfig.setFeatureUsed(activity, "first_profile_edit_date");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        // Buttons are looked up after show(), by which time the dialog has created them; a null
        // button is skipped.
        Button bt = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        if (bt != null) {
            bt.setTextColor(activity.getResources().getColor(R.color.dialog_text_action));
            bt.setText(activity.getResources().getString(R.string.text_ok));
        }

        bt = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        if (bt != null) {
            bt.setTextColor(activity.getResources().getColor(R.color.dialog_text_action));
            bt.setText(activity.getResources().getString(R.string.text_cancel));
        }
    }

    /**
     * Returned unshown. OK always closes and passes the text to onDescriptionEdited only when a
     * callback is given.
     */
    public static Dialog getDescriptionEditDialog(final Activity activity, String description,
                                                  final OnEditCallback callback) {
        final Dialog dialog = new Dialog(activity, R.style.Theme_dialog);
        dialog.setContentView(R.layout.dialog_description_edit);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // callback may be null here, as on the OK path.
                if (callback != null) {
                    callback.onEditCancel();
                }
                DialogUtil.close(dialog);
            }
        });
        dialog.findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String description =
                    ((EditText) dialog.findViewById(R.id.ev_edit_description)).getText().toString();

                if (callback != null) {
                    // Whitespace-only text is reported as null, while an empty field stays "": "
                    // " gives null and "" gives "".
                    if (!TextUtils.isEmpty(description) && TextUtils.isEmpty(description.trim())) {
                        description = null;
                    }

                    callback.onDescriptionEdited(description);
                }
                DialogUtil.close(dialog);
            }
        });

        final EditText descEdit = (EditText) dialog.findViewById(R.id.ev_edit_description);
        // Prefilled only when the given description has non-whitespace content, so a blank stored
        // value shows an empty field.
        if (!TextUtils.isEmpty(description) && !TextUtils.isEmpty(description.trim())) {
            descEdit.setText(description);
            descEdit.setSelection(descEdit.getText().length());
        }

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                InputMethodManager imm =
                    (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(descEdit, InputMethodManager.SHOW_IMPLICIT);
            }
        });

        return dialog;
    }

    /**
     * Returned unshown. Each gender row uses a raw touch listener instead of a click listener, so
     * it can swap the row's cover image on press and release. A quick tap reports the gender
     * through onGenderEdited and closes the dialog.
     */
    public static Dialog getGenderEditDialog(final Activity activity, final OnEditCallback callback) {
        final Dialog dialog = new Dialog(activity, R.style.Theme_dialog);
        dialog.setContentView(R.layout.dialog_gender_edit);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        final ImageView maleImage = (ImageView) dialog.findViewById(R.id.iv_male);
        final ImageView femaleImage = (ImageView) dialog.findViewById(R.id.iv_female);
        dialog.findViewById(R.id.ll_female).setOnTouchListener(new View.OnTouchListener() {
            // Press start time for this row, reset to 0 after each release.
            long pressTime = 0;

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    pressTime = System.currentTimeMillis();
                    femaleImage.setImageResource(R.color.button_cover_press);
                } else if (MotionEvent.ACTION_UP == motionEvent.getAction()) {
                    // Tap test: a down at 1000 ms and an up at 1200 ms gives 200 ≤ 250, so the
                    // gender is chosen. An up at 1300 ms gives 300, and only the cover is
                    // restored.
                    if (System.currentTimeMillis() - pressTime <= 250) {
                        onClick();
                    }

                    pressTime = 0;
                    femaleImage.setImageResource(R.color.button_cover_normal);
                }
                // Consumes every event, so this listener also receives the up event that follows a
                // down.
                return true;
            }

            private void onClick() {
                if (callback != null) {
                    // 2 = female
                    callback.onGenderEdited(2);
                }
                DialogUtil.close(dialog);
            }

        });

        // Same timing and cover logic as the female row, applied to the male image.
        dialog.findViewById(R.id.ll_male).setOnTouchListener(new View.OnTouchListener() {
            long pressTime = 0;

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    pressTime = System.currentTimeMillis();
                    maleImage.setImageResource(R.color.button_cover_press);
                } else if (MotionEvent.ACTION_UP == motionEvent.getAction()) {
                    if (System.currentTimeMillis() - pressTime <= 250) {
                        onClick();
                    }

                    pressTime = 0;
                    maleImage.setImageResource(R.color.button_cover_normal);
                }
                return true;
            }

            private void onClick() {
                if (callback != null) {
                    // 1 = male
                    callback.onGenderEdited(1);
                }
                DialogUtil.close(dialog);
            }
        });



        return dialog;
    }

    /**
     * Shows immediately. The first two rows send a report for targetId with a fixed code and no
     * detail. The third row opens the free-text dialog and then closes this one.
     */
    public static void showReportDialog(final Activity activity, final String targetId) {
        final Dialog dialog = new Dialog(activity, R.style.Theme_dialog);
        dialog.setContentView(R.layout.dialog_report);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.findViewById(R.id.tv_report_illegal_picture).setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ReportManager.report(activity.getApplicationContext(), targetId,
                        1, null);
                    DialogUtil.close(dialog);
                }
            });
        dialog.findViewById(R.id.tv_report_bad_picture).setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ReportManager.report(activity.getApplicationContext(), targetId,
                        2, null);
                    DialogUtil.close(dialog);
                }
            });
        dialog.findViewById(R.id.tv_report_other)
            .setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The detail dialog is created and shown before this one closes; the two are
                    // separate Dialog instances on the same activity.
                    showDetailReportDialog(activity, targetId);
                    DialogUtil.close(dialog);
                }
            });

        dialog.show();
    }

    /**
     * Free-text report sent with code 3. OK keeps the dialog open when the text is blank or when
     * CacheUtil.isNetworkDisconnect returns true, and closes only after report is called.
     */
    private static void showDetailReportDialog(final Activity activity, final String targetId) {
        final Dialog dialog = new Dialog(activity, R.style.Theme_dialog);
        dialog.setContentView(R.layout.dialog_detail_report);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtil.close(dialog);
            }
        });
        dialog.findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String detail =
                    ((EditText) dialog.findViewById(R.id.ev_detail)).getText().toString();
                if (TextUtils.isEmpty(detail) || TextUtils.isEmpty(detail.trim())) {
                    return;
                }
                if (CacheUtil.isNetworkDisconnect(activity)) {
                    return;
                }
                ReportManager.report(activity.getApplicationContext(), targetId,
                    3, detail);
                DialogUtil.close(dialog);
            }
        });

        dialog.show();
    }

    /**
     * Shows a dialog with up to two buttons. Each text view is hidden when its text is empty. A
     * click handler is set only when both text and listener are present; it calls the listener
     * with BUTTON_POSITIVE or BUTTON_NEGATIVE and then dismisses.
     */
    public static void showDialog(Context context, String mainText, String cancelText,
                                  String confirmText,
                                  final DialogInterface.OnClickListener cancelClickListener,
                                  final DialogInterface.OnClickListener confirmClickListener) {
        final Dialog dialog = new Dialog(context, R.style.Theme_dialog);
        dialog.setContentView(R.layout.dialog_conform_msg);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        TextView mainTextView = (TextView) dialog.findViewById(R.id.alter_dialog_main_text);
        TextView confirmTextView = (TextView) dialog.findViewById(R.id.alter_dialog_confirm);
        TextView cancelTextView = (TextView) dialog.findViewById(R.id.alter_dialog_cancel);

        if (StringUtils.isEmpty(mainText)) {
            mainTextView.setVisibility(View.GONE);
        } else {
            mainTextView.setVisibility(View.VISIBLE);
            mainTextView.setText(mainText);
        }

        if (StringUtils.isEmpty(confirmText)) {
            confirmTextView.setVisibility(View.GONE);
        } else {
            confirmTextView.setVisibility(View.VISIBLE);
            confirmTextView.setText(confirmText);
            // With text but no listener, the visible button gets no handler from this method, so
            // tapping it neither calls back nor dismisses.
            if (confirmClickListener != null) {
                confirmTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                        dialog.dismiss();
                    }
                });
            }
        }

        if (StringUtils.isEmpty(cancelText)) {
            cancelTextView.setVisibility(View.GONE);
        } else {
            cancelTextView.setVisibility(View.VISIBLE);
            cancelTextView.setText(cancelText);
            if (cancelClickListener != null) {
                cancelTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cancelClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                        dialog.dismiss();
                    }
                });
            }
        }

        // Backgrounds are resolved by resource name at runtime: "ripple_bg" on Lollipop and later,
        // "dialog_text_black_selector" before it.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            cancelTextView.setBackgroundResource(
                context.getResources().getIdentifier("ripple_bg", "drawable", context.getPackageName()));
            confirmTextView.setBackgroundResource(context.getResources()
                .getIdentifier("ripple_bg", "drawable", context.getPackageName()));
        } else {
            cancelTextView.setBackgroundResource(context.getResources().getIdentifier(
                "dialog_text_black_selector", "drawable", context.getPackageName()));
            confirmTextView.setBackgroundResource(context.getResources().getIdentifier(
                "dialog_text_black_selector", "drawable", context.getPackageName()));
        }
        dialog.show();
    }

    /**
     * Larger variant of showDialog with a title, an icon and detail text. The window is widened to
     * full width after setContentView. The right button maps to BUTTON_POSITIVE and the left to
     * BUTTON_NEGATIVE, with the same empty-text and null-listener rules as the shorter overload.
     */
    public static void showDialog(Context context, String title, String detail, int drawable, String leftButtonText,
                                  String rightButtonText, final DialogInterface.OnClickListener leftButtonClickListener,
                                  final DialogInterface.OnClickListener rightButtonClickListener) {
        final Dialog dialog = new Dialog(context, R.style.Theme_dialog);
        dialog.setContentView(R.layout.dialog_normal_big);
        Window window = dialog.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        TextView titleTextView = (TextView) dialog.findViewById(R.id.tv_title);
        ImageView iconImage = (ImageView) dialog.findViewById(R.id.iv_image);
        TextView detailTextView = (TextView) dialog.findViewById(R.id.tv_detail);
        TextView rightButton = (TextView) dialog.findViewById(R.id.tv_right_button);
        TextView leftButton = (TextView) dialog.findViewById(R.id.tv_left_button);

        if (StringUtils.isEmpty(title)) {
            titleTextView.setVisibility(View.GONE);
        } else {
            titleTextView.setVisibility(View.VISIBLE);
            titleTextView.setText(title);
        }

        // Only values below -1 hide the icon; every other value is passed to setImageResource as a
        // resource id.
        if (drawable < -1) {
            iconImage.setVisibility(View.GONE);
        } else {
            iconImage.setVisibility(View.VISIBLE);
            iconImage.setImageResource(drawable);
        }

        if (StringUtils.isEmpty(detail)) {
            detailTextView.setVisibility(View.GONE);
        } else {
            detailTextView.setVisibility(View.VISIBLE);
            detailTextView.setText(detail);
        }

        if (StringUtils.isEmpty(rightButtonText)) {
            rightButton.setVisibility(View.GONE);
        } else {
            rightButton.setVisibility(View.VISIBLE);
            rightButton.setText(rightButtonText);
            if (rightButtonClickListener != null) {
                rightButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        rightButtonClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                        dialog.dismiss();
                    }
                });
            }
        }

        if (StringUtils.isEmpty(leftButtonText)) {
            leftButton.setVisibility(View.GONE);
        } else {
            leftButton.setVisibility(View.VISIBLE);
            leftButton.setText(leftButtonText);
            if (leftButtonClickListener != null) {
                leftButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        leftButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                        dialog.dismiss();
                    }
                });
            }
        }
        dialog.show();
    }

    /**
     * Accepts a name that is non-null, not blank after trimming, and free of the regEx characters.
     */
    private static boolean checkName(String name) {
        return !TextUtils.isEmpty(name) && !TextUtils.isEmpty(name.trim()) && !illegalSpecial(name);
    }

    // true if the trimmed name contains a disallowed special character
    private static boolean illegalSpecial(String name) {
        // The pattern is compiled on each call. find() succeeds on a single match anywhere, so
        // "Li!" is rejected because of '!'.
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(name.trim());
        if (m.find()) {
            return true;
        }

        return false;
    }

    /**
     * Returned unshown and not closed by an outside touch. The share, send-message and
     * keep-swiping buttons each log an event through SelfieRouterInterface.onEvent. Send-message
     * opens ChatActivity for matchUser, keep-swiping just closes, and share leaves the dialog
     * open.
     */
    public static Dialog getMatchSuccessDialog(final Activity activity, final MatchUser matchUser,
                                               final Bitmap couplePhoto) {
        final Dialog dialog = new Dialog(activity, R.style.Theme_dialog);
        dialog.setContentView(R.layout.dialog_match_success);
        Window window = dialog.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.findViewById(R.id.iv_share).setOnClickListener(new View.OnClickListener() {
            // Cache path for couplePhoto, kept in this listener so the bitmap is written once per
            // dialog and later taps reuse it. An empty result makes the next tap cache it again.
            String cachedPath;

            @Override
            public void onClick(View v) {
                SelfieRouterInterface.onEvent("social_homepage_pair_share_click");
                if (TextUtils.isEmpty(cachedPath)) {
                    cachedPath = BitmapStorageUtil.cacheBitmap(couplePhoto);
                }
                SelfieRouterInterface.shareCouplePhoto(activity, cachedPath);
            }
        });

        TextView sendMsgView = (TextView) dialog.findViewById(R.id.tv_send_message);
        sendMsgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SelfieRouterInterface.onEvent("social_homepage_pair_send_click");
                // The bundle marks the chat as new and carries the matched user's name, head image
                // and uid to ChatActivity.
                ChatActivity.ActivityBundleInfo activityBundleInfo = new ChatActivity.ActivityBundleInfo();
                activityBundleInfo.isNew = true;
                activityBundleInfo.userName = matchUser.userName;
                activityBundleInfo.headImage = matchUser.headImg;
                activityBundleInfo.uid = matchUser.uid;
                ActivityManager.startActivity(activity, ChatActivity.class, activityBundleInfo);
                close(dialog);
            }
        });
        // Widths scale from a 720-wide design: on a 1080 px screen, 1080 * 392 / 720 = 588.
        // Multiplying first keeps the integer division from losing precision.
        sendMsgView.getLayoutParams().width = UIUtils.getScreenWidth(activity) * 392 / 720;

        TextView continueView = (TextView) dialog.findViewById(R.id.tv_keep_swiping);
        continueView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SelfieRouterInterface.onEvent("social_homepage_pair_swip_click");
                close(dialog);
            }
        });
        continueView.getLayoutParams().width = UIUtils.getScreenWidth(activity) * 392 / 720;

        ImageView imageView = (ImageView) dialog.findViewById(R.id.iv_image);
        // Same scaling for the photo: on a 1080 px screen it is 990 wide and 930 high.
        imageView.getLayoutParams().width = UIUtils.getScreenWidth(activity) * 660 / 720;
        imageView.getLayoutParams().height = UIUtils.getScreenWidth(activity) * 620 / 720;
        imageView.setImageBitmap(couplePhoto);
        return dialog;
    }

    /**
     * Shows immediately. The edit, delete and report rows each call their callback method and
     * close. The delete and report rows are hidden together with their divider lines when the
     * matching flag is false.
     */
    public static void showHeadImageEditDialog(final Activity activity, boolean deleteEnable, boolean reportEnable,
                                               final OnEditCallback callback) {
        final Dialog dialog = new Dialog(activity, R.style.Theme_dialog);
        dialog.setContentView(R.layout.dialog_headimage_edit);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.findViewById(R.id.tv_edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onHeadImageEdit();
                }
                DialogUtil.close(dialog);
            }
        });

        if (!deleteEnable) {
            dialog.findViewById(R.id.v_delete_line).setVisibility(View.GONE);
            dialog.findViewById(R.id.tv_delete).setVisibility(View.GONE);
        }

        // The delete handler is attached even when the row is hidden; a GONE view receives no
        // taps.
        dialog.findViewById(R.id.tv_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onHeadImageDelete();
                }
                DialogUtil.close(dialog);
            }
        });

        if (!reportEnable) {
            dialog.findViewById(R.id.v_report_line).setVisibility(View.GONE);
            dialog.findViewById(R.id.tv_report).setVisibility(View.GONE);
        }

        dialog.findViewById(R.id.tv_report).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onIllegalPicReport();
                }
                DialogUtil.close(dialog);
            }
        });
        dialog.show();
    }

    /**
     * Returned unshown. Unlike showDialog, both buttons stay visible and always close after
     * calling the listener. Empty button texts keep whatever text the layout already holds, while
     * mainText is set as given.
     */
    public static Dialog getMsgDialog(Activity activity, String mainText, String confirmText,
                                      String cancelText, final OnDialogListener listener) {
        final Dialog dialog = new Dialog(activity, R.style.Theme_dialog);
        dialog.setContentView(R.layout.dialog_conform_msg);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        TextView textCancel = (TextView) dialog.findViewById(R.id.alter_dialog_cancel);
        if (!TextUtils.isEmpty(cancelText)) {
            textCancel.setText(cancelText);
        }
        textCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCancelClick();
                }
                close(dialog);
            }
        });
        TextView textOk = (TextView) dialog.findViewById(R.id.alter_dialog_confirm);
        if (!TextUtils.isEmpty(confirmText)) {
            textOk.setText(confirmText);
        }
        textOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onConfirmClick();
                }
                close(dialog);
            }
        });
        TextView textView = (TextView) dialog.findViewById(R.id.alter_dialog_main_text);
        textView.setText(mainText);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            textCancel.setBackgroundResource(activity.getResources().getIdentifier("ripple_bg", "drawable", activity.getPackageName()));
            textOk.setBackgroundResource(activity.getResources().getIdentifier("ripple_bg", "drawable", activity.getPackageName()));
        } else {
            textCancel.setBackgroundResource(activity.getResources().getIdentifier("dialog_text_black_selector", "drawable", activity.getPackageName()));
            textOk.setBackgroundResource(activity.getResources().getIdentifier("dialog_text_black_selector", "drawable", activity.getPackageName()));
        }
        return dialog;
    }

    /**
     * Shared by the name, description, gender and head-image dialogs. Each dialog calls only its
     * own methods, but an implementer must supply all seven.
     */
    public interface OnEditCallback {
        public void onEditCancel();

        public void onNameEdited(String name);

        public void onDescriptionEdited(String description);

        public void onGenderEdited(int gender);

        public void onHeadImageEdit();

        public void onHeadImageDelete();

        public void onIllegalPicReport();
    }

    /**
     * Callback pair for getMsgDialog's two buttons.
     */
    public interface OnDialogListener {
        public void onCancelClick();

        public void onConfirmClick();
    }
}
