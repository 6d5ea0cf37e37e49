/*
 * Owns the two dialogs of the feedback screen: a message dialog with one confirm button, and a
 * delete confirmation with cancel and sure. Both report back only through the activity's Handler.
 * Confirming deletion sends MSG_DELETE, and dismissing the message dialog while it holds the
 * success text sends MSG_INIT. The activity routes back presses through onBackClick, so an open
 * dialog closes before the screen does.
 */
package com.evvemex.facecam.setting.feedback;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.evvemex.facecam.R;

public class FeedbackDialog{
    private Dialog mConformDialog,mDeleteConformDialog;
    private TextView mConformDescription;
    private TextView mConformButton;
    private TextView mDeleteDialogCancel,mDeleteDialogSure;
    private Handler mHandler;

    /**
     * Both dialogs are built once here and reused; the show methods only set text and visibility.
     */
    public FeedbackDialog(Activity activity, Handler handler) {
        mHandler = handler;
        initConformDialog(activity);
        initDeleteConformDialog(activity);
    }

    private void initConformDialog(final Activity activity) {
        mConformDialog = new Dialog(activity, R.style.Theme_dialog);
        mConformDialog.setContentView(R.layout.dialog_feedback_conform);
        // Runs on any dismissal, whether from the button or from onBackClick. The shown text is
        // compared with the success string, so only closing that message resets the form.
        mConformDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (mConformDescription.getText().toString().equals(activity.getResources().getString(R.string.setting_feedback_dialog_successfully_submitted))) {
                    mHandler.sendEmptyMessage(FeedbackActivity.MSG_INIT);
                }
            }
        });

        // The dialog panel takes 78% of the display width, truncated to int; for example, 1080 px
        // gives 842.
        int width = (int) (activity.getWindowManager().getDefaultDisplay().getWidth() * 0.78);
        View layout = mConformDialog.findViewById(R.id.dialog_feedback_conform_rl);
        layout.getLayoutParams().width = width;

        // Assigned after the dismiss listener that reads it. That works because the listener only
        // runs on a later dismissal.
        mConformDescription = (TextView) mConformDialog.findViewById(R.id.description);

        mConformButton = (TextView) mConformDialog.findViewById(R.id.conform);
        mConformButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mConformDialog.dismiss();
            }
        });
    }

    private void initDeleteConformDialog(Activity activity) {
        mDeleteConformDialog = new Dialog(activity,R.style.Theme_dialog);
        mDeleteConformDialog.setContentView(R.layout.dialog_feedback_delete_conform);
        mDeleteDialogCancel = (TextView) mDeleteConformDialog.findViewById(R.id.cancel);
        mDeleteDialogCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDeleteConformDialog.dismiss();
            }
        });
        mDeleteDialogSure = (TextView) mDeleteConformDialog.findViewById(R.id.sure);
        mDeleteDialogSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The deletion itself runs on the activity's handler; this dialog then closes.
                mHandler.sendEmptyMessage(FeedbackActivity.MSG_DELETE);
                mDeleteConformDialog.dismiss();
            }
        });
    }

    public void showConformDialog(String msg) {
        // While the message dialog is already up, a new message is dropped and the shown text
        // stays.
        if (!mConformDialog.isShowing()) {
            mConformDescription.setText(msg);
            mConformDialog.show();
        }
    }

    public void showDeleteDialog() {
        if (!mDeleteConformDialog.isShowing()) {
            mDeleteConformDialog.show();
        }
    }

    /**
     * Returns true when back closed a dialog. The message dialog is checked before the delete
     * dialog, so at most one closes per press.
     */
    public boolean onBackClick() {
        boolean isShowingDialog = true;
        if (mConformDialog.isShowing()) {
            mConformDialog.dismiss();
        } else if (mDeleteConformDialog.isShowing()) {
            mDeleteConformDialog.dismiss();
        } else {
            isShowingDialog = false;
        }
        return isShowingDialog;
    }
}
