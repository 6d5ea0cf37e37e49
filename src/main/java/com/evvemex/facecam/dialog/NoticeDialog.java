/*
 * Static helpers that build alert-style dialogs from shared layouts and resources. The short
 * overloads fill in default confirm/cancel labels, a null title and a default style, then all pass
 * into the styled overload. That overload binds the title, the buttons, the listeners and the
 * message, and shows the dialog. Most helpers show the dialog before returning it and ignore any
 * exception from show(). The re-vote helper only builds its dialog, so the caller must show it.
 * The single-button helpers pass a null left label, which hides cancel, and then replace the
 * confirm listener with one that dismisses.
 */
package com.evvemex.facecam.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.support.annotation.StyleRes;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.melmemex.common.R;

public class NoticeDialog {

	/**
	 * Both button labels come from string resources and there is no title, so the title view is
	 * hidden.
	 */
	public static Dialog showNormalAlterDialog(final Context context, String msg, View.OnClickListener rightListener, View.OnClickListener leftListener) {
		Resources res = context.getResources();
		String rightTextStr = res.getString(R.string.dialog_confirm);
		String leftTextStr = res.getString(R.string.dialog_cancel);
		return showNormalAlterDialog(context, null, msg, rightTextStr, leftTextStr, rightListener, leftListener);
	}

	public static Dialog showNormalAlterDialog(final Context context, String msg, String rightTextStr, String leftTextStr, View.OnClickListener rightListener, View.OnClickListener leftListener) {
		return showNormalAlterDialog(context, null, msg, rightTextStr, leftTextStr, rightListener, leftListener);
	}

	/**
	 * Applies R.style.AlterDialog as the default style; callers that need another theme use the
	 * next overload.
	 */
	public static Dialog showNormalAlterDialog(final Context context, String title, String msg, String rightTextStr, String leftTextStr, View.OnClickListener rightListener,
			View.OnClickListener leftListener) {
		return showNormalAlterDialog(context, R.style.AlterDialog, title, msg, rightTextStr, leftTextStr, rightListener, leftListener);
	}

	/**
	 * An empty or null title or button label hides that view with GONE, so passing null for a
	 * label removes the button. Listeners are attached even to hidden buttons, and a null listener
	 * leaves a visible button with no action.
	 */
	public static Dialog showNormalAlterDialog(final Context context, @StyleRes int styleRes, String title, String msg, String rightTextStr, String leftTextStr,
			View.OnClickListener rightListener,
			View.OnClickListener leftListener) {
		Dialog alterDialog = new Dialog(context, styleRes);
		alterDialog.setContentView(R.layout.dialog_alter_base);
		// Touching outside the dialog does not dismiss it, but the back key can still cancel it
		// because this code does not change Dialog's default cancelable setting.
		alterDialog.setCanceledOnTouchOutside(false);
		TextView tvTitle = (TextView) alterDialog.findViewById(R.id.alter_dialog_title);
		TextView tvConfirm = (TextView) alterDialog.findViewById(R.id.alter_dialog_confirm);
		TextView tvCancel = (TextView) alterDialog.findViewById(R.id.alter_dialog_cancel);

		if (TextUtils.isEmpty(title)) {
			tvTitle.setVisibility(View.GONE);
		} else {
			tvTitle.setVisibility(View.VISIBLE);
			tvTitle.setText(title);
		}

		// Ripple drawables need Lollipop (API 21) or later, so older devices get a plain state
		// selector.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			tvConfirm.setBackgroundResource(R.drawable.ripple_bg);
			tvCancel.setBackgroundResource(R.drawable.ripple_bg);
		} else{
			tvConfirm.setBackgroundResource(R.drawable.dialog_text_black_selector);
			tvCancel.setBackgroundResource(R.drawable.dialog_text_black_selector);
		}

		if (TextUtils.isEmpty(rightTextStr)) {
			tvConfirm.setVisibility(View.GONE);
		} else {
			tvConfirm.setVisibility(View.VISIBLE);
			tvConfirm.setText(rightTextStr);
		}

		if (TextUtils.isEmpty(leftTextStr)) {
			tvCancel.setVisibility(View.GONE);
		} else {
			tvCancel.setVisibility(View.VISIBLE);
			tvCancel.setText(leftTextStr);
		}

		tvConfirm.setOnClickListener(rightListener);
		tvCancel.setOnClickListener(leftListener);

		TextView mainText = (TextView) alterDialog.findViewById(R.id.alter_dialog_main_text);
		mainText.setText(msg);
		// show() can fail, for example with a bad window token when the owning activity has gone.
		// Any exception is swallowed so the caller still gets the dialog object, which may then
		// not be on screen.
		try {
			alterDialog.show();
		} catch (Exception e) {
		}
		return alterDialog;
	}

	/**
	 * 系统风格的Dialog
	 */
	public static Dialog showNormalAlterDialogLikeSystemStyle(final Context context, String msg, String rightTextStr, String leftTextStr, View.OnClickListener rightListener,
			View.OnClickListener leftListener) {
		// Same path as the core overload, but with the system-like Theme_dialog style and no
		// title.
		return showNormalAlterDialog(context, R.style.Theme_dialog, null, msg, rightTextStr, leftTextStr, rightListener, leftListener);
	}

	public static Dialog showGallerAlterDialog(final Context context, String msg, View.OnClickListener rightListener, View.OnClickListener leftListener) {
		Resources res = context.getResources();
		String rightTextStr = res.getString(R.string.dialog_confirm);
		String leftTextStr = res.getString(R.string.dialog_cancel);
		// Uses the same default labels as the first overload but the Theme_dialog style.
		return showNormalAlterDialog(context, R.style.Theme_dialog, null, msg, rightTextStr, leftTextStr, rightListener, leftListener);
	}

	/**
	 * BCT重新投票提示的Dialog
	 */
	public static Dialog showBctReVoteAlterDialog(final Context context, final int resRightId, final int resLeftId, final int resMsgId, View.OnClickListener rightListener,
			View.OnClickListener leftListener) {
		// Unlike the other helpers this one never calls show(); the caller must show it. The
		// labels and message are resource ids resolved by setText(int).
		Dialog alterDialog = new Dialog(context, R.style.AlterDialog);
		alterDialog.setContentView(R.layout.dialog_revote_alter);
		alterDialog.setCanceledOnTouchOutside(false);
		TextView tvConfirm = (TextView) alterDialog.findViewById(R.id.alter_dialog_confirm);
		TextView tvCancel = (TextView) alterDialog.findViewById(R.id.alter_dialog_cancel);
		tvConfirm.setOnClickListener(rightListener);
		tvConfirm.setText(resRightId);
		tvCancel.setText(resLeftId);
		tvCancel.setOnClickListener(leftListener);

		TextView mainText = (TextView) alterDialog.findViewById(R.id.alter_dialog_main_text);
		mainText.setText(resMsgId);
		return alterDialog;
	}

	/**
	 * Shows only the progress layout, with no text or buttons. The caller keeps the returned
	 * dialog and dismisses it when loading ends.
	 */
	public static Dialog showLoadingDlg(final Context context) {
		Dialog alterDialog = new Dialog(context, R.style.Theme_dialog);
		alterDialog.setContentView(R.layout.camera_panel_progress);
		try {
			alterDialog.show();
		} catch (Exception e) {
		}
		return alterDialog;
	}

	/**
	 * 显示网络不好的提示
	 */
	public static Dialog showSickNetDialog(final Context context) {
		Resources res = context.getResources();
		String rightTextStr = res.getString(R.string.text_bct_ok);
		String msg = res.getString(R.string.text_bct_vote_fillimit);
		// The null left label hides cancel, and the null listeners are replaced just below. The
		// dialog is already showing at that point, which works because a click can only happen
		// later.
		final Dialog dialog = showNormalAlterDialog(context, null, msg, rightTextStr, null, null, null);
		TextView tvConfirm = (TextView) dialog.findViewById(R.id.alter_dialog_confirm);
		// Overrides the null listener set inside the core overload, so pressing OK closes the
		// dialog.
		tvConfirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		return dialog;
	}

	/**
	 * 显示带有确认按钮提示框
	 */
	public static Dialog showConfirmBtnDialog(final Context context, String confirmBtnMsg, String desc) {
		// Same single-button pattern as the weak-network dialog, with caller-supplied button text
		// and description.
		final Dialog dialog = showNormalAlterDialog(context, null, desc, confirmBtnMsg, null, null, null);
		TextView tvConfirm = (TextView) dialog.findViewById(R.id.alter_dialog_confirm);
		tvConfirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		return dialog;
	}

}
