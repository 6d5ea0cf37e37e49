/*
 * Builds and shows app-wide dialogs from a NoticeParams bundle. showDialog picks a builder by
 * dialog type. Each builder creates a themed Dialog, fills it through processDialogButton, sets
 * its cancel and dismiss behaviour, and then shows it. processDialogButton binds the header and
 * message text, the close icon, the optional phone icon and the two buttons, and skips text views
 * that a layout lacks. A static inflater is created lazily from the application context and
 * shared.
 */
package com.ixtanex.hz.selfportrait.dialog;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.melmemex.faceeditor.AppConfig;
import com.melmemex.faceeditor.R;

/**
 * 功能:
 * 全局弹出对话框
 */

public final class NoticeBox {
    private static LayoutInflater inflater;

    private NoticeBox() {

    }

    /**
     * Synchronized so that concurrent first calls create only one inflater, which is tied to the
     * application context rather than to an activity.
     */
    private synchronized static LayoutInflater getLayoutInflater() {
        if (inflater == null) {
            inflater = (LayoutInflater) AppConfig.getInstance().appContext.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
        }
        return inflater;
    }


    /**
     * 出示通知对话框
     */
    public static Dialog showDialog(NoticeParams params) {
        // Stays null when the context is missing, the type is unsupported or building throws, so
        // callers must check the result for null.
        Dialog dialog = null;
        try {
            if(params.getContext()==null){
                return dialog;
            }
            // Type 4 shows the common layout, which can be cancelled by an outside touch. Type 6
            // shows the title layout, which cannot be cancelled that way and has no dimming. Any
            // other type shows nothing.
            switch (params.getDialogType()) {
                case 4:
                    dialog = showCommonDialog(params);
                    break;
                case 6:
                    dialog = showPhoneDialog(params);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            // Any exception from building or showing is only logged, and the caller gets null.
            Log.e("dialog====", e.toString());
        }
        return dialog;
    }


    private static Dialog showCommonDialog(NoticeParams params) {
        final Dialog dialog = new Dialog(params.getContext(),
                R.style.Theme_dialog);
        dialog.setContentView(R.layout.dialog_common);
        processDialogButton(params, dialog);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnDismissListener(params.getDialogDismissListener());
        dialog.show();
        return dialog;
    }

    private static Dialog showPhoneDialog(NoticeParams params) {
        final Dialog dialog = new Dialog(params.getContext(),
                R.style.Theme_dialog);
        dialog.setContentView(R.layout.dialog_title_common);
        processDialogButton(params, dialog);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnDismissListener(params.getDialogDismissListener());
        // A dim amount of zero leaves the screen behind the dialog undimmed; it is set before show
        // so that it applies when the window appears.
        dialog.getWindow().getAttributes().dimAmount = 0.0f;
        dialog.show();
        return dialog;
    }
    /**
     * Toast
     *
     * @param params
     */
    private static void showToast(NoticeParams params) {
    }


    /**
     * 为对话框赋值
     *
     * @param params
     * @param dialog
     */
    public synchronized static void processDialogButton(NoticeParams params,
                                                        final Dialog dialog) {

        TextView header = (TextView) dialog
                .findViewById(R.id.dialog_header);
        TextView context = (TextView) dialog
                .findViewById(R.id.dialog_context);
        // A null text in params keeps the layout's own default text.
        if(header!=null) {
            if (params.getHeaderText() != null) {
                header.setText(params.getHeaderText());
            }
        }
        if(context!=null){
            if (params.getMessage() != null) {
                context.setText(params.getMessage());
            }
        }

        ImageView cancel_image = (ImageView) dialog
                .findViewById(R.id.cancel_image);
        // Without isImageClick the close icon simply dismisses the dialog. With it, the shared
        // common listener handles the click and has to dismiss the dialog itself if that is
        // wanted.
        if(!params.isImageClick()){
            cancel_image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }else{
            cancel_image.setOnClickListener(params.getCommonListener());
        }

        Button leftButton = (Button) dialog
                .findViewById(R.id.dialog_leftbutton);
        Button rightButton = (Button) dialog
                .findViewById(R.id.dialog_rightbutton);
        // Only layouts that contain the phone icon toggle it. For example, isPhoneVisible true
        // shows the icon and hides the right button, and false does the reverse.
        if(dialog.findViewById(R.id.check_phone_image)!=null){
            ImageView phone_image = (ImageView) dialog
                    .findViewById(R.id.check_phone_image);
            if(params.isPhoneVisible()){
                phone_image.setVisibility(View.VISIBLE);
                rightButton.setVisibility(View.GONE);
            }else{
                phone_image.setVisibility(View.GONE);
                rightButton.setVisibility(View.VISIBLE);
            }
        }

        if(leftButton!=null){
            if (params.getLeftButtonText() != null) {
                leftButton.setText(params.getLeftButtonText());
            }
            // A null listener leaves the button with no click action, because the button does not
            // dismiss the dialog on its own.
            leftButton.setOnClickListener(params.getLeftButtonListener());
        }
        if(rightButton!=null){
            if (params.getRightButtonText() != null) {
                rightButton.setText(params.getRightButtonText());
            }
            rightButton.setOnClickListener(params.getRightButtonListener());
        }
    }

}
