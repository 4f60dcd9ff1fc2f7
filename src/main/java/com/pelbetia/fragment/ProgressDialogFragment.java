/*
 * Dialog fragment that shows an indeterminate progress dialog with a configurable message.
 */
package com.pelbetia.fragment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;

/**
 * 加载中的进度对话框
 */
public class ProgressDialogFragment extends DialogFragment {

	private String message;

	/**
	 * Has effect only if called before the dialog is created.
	 */
	public void setMessage(String message) {
		this.message = message;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		ProgressDialog dialog = new ProgressDialog(getActivity());
		dialog.setIndeterminate(true);
		// A null or empty message falls back to the default loading text.
		dialog.setMessage(TextUtils.isEmpty(message) ? "正在加载..." : message);
		// Touching outside does not dismiss it, so the caller must close it.
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}
}
