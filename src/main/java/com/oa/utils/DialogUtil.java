/*
 * Shows SweetAlertDialog prompts on a given Activity with fixed Chinese titles and button labels.
 * Each method builds, configures and shows its dialog in one chain. The exit dialog finishes the
 * activity on confirm, and the other helpers pass caller-supplied listeners straight to the
 * buttons.
 */
package com.oa.utils;

import android.app.Activity;

import cn.pedant.SweetAlert.SweetAlertDialog;

public class DialogUtil {
	public static void showExitDialog(final Activity activity) {
		new SweetAlertDialog(activity, SweetAlertDialog.WARNING_TYPE)
				.setTitleText("温馨提示").setContentText("您确定要退出OCar吗?")
				.setConfirmText("确定").setCancelText("取消")
				.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {

					@Override
					public void onClick(SweetAlertDialog sDialog) {
						// Confirm only finishes the activity; the dialog itself is not dismissed
						// here.
						activity.finish();
					}
				})
				.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {

					@Override
					public void onClick(SweetAlertDialog sDialog) {
						sDialog.dismiss();
					}
				}).show();
	}

	public static void showConfirmDialog(final Activity activity,
			String message, SweetAlertDialog.OnSweetClickListener listener) {

		// Only the confirm action is left to the caller; the cancel button always gets a listener
		// that dismisses the dialog.
		new SweetAlertDialog(activity, SweetAlertDialog.WARNING_TYPE)
				.setTitleText("温馨提示").setContentText(message)
				.setConfirmText("确定").setCancelText("取消")
				.setConfirmClickListener(listener)
				.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
					@Override
					public void onClick(SweetAlertDialog sDialog) {
						sDialog.dismiss();
					}
				}).show();

	}

	public static void showIKnowDialog(Activity activity, String message,
			SweetAlertDialog.OnSweetClickListener listener) {
		// No cancel text is set, so only one button label is configured, and the listener passed
		// in handles that button.
		new SweetAlertDialog(activity, SweetAlertDialog.WARNING_TYPE)
				.setTitleText("温馨提示").setContentText(message)
				.setConfirmText("我知道了").setConfirmClickListener(listener).show();
	}

	public static void showOKDialog(Activity activity, String message,
			SweetAlertDialog.OnSweetClickListener listener) {
		// This is the only helper using SUCCESS_TYPE; the others use WARNING_TYPE.
		new SweetAlertDialog(activity, SweetAlertDialog.SUCCESS_TYPE)
		.setTitleText("提示").setContentText(message)
		.setConfirmText("确定").setConfirmClickListener(listener)
		.show();
	}

	public static void showSelectDialog(final Activity activity,
			String message, String leftButton, SweetAlertDialog.OnSweetClickListener leftListener,
			String rightButton,SweetAlertDialog.OnSweetClickListener rightListner) {
		// leftButton labels the confirm button and rightButton the cancel button, and each has its
		// own caller listener.
		new SweetAlertDialog(activity, SweetAlertDialog.WARNING_TYPE)
				.setTitleText("温馨提示").setContentText(message)
				.setConfirmText(leftButton).setCancelText(rightButton)
				.setConfirmClickListener(leftListener)
				.setCancelClickListener(rightListner).show();
	}

}
