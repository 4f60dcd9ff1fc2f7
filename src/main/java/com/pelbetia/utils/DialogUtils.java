/*
 * Builds a bottom-anchored, screen-wide dialog with a title, a content container, a cancel button
 * that dismisses it and a confirm button wired to the caller's listener. getDialog must run first
 * because it creates the view and Dialog the other methods use; each setter returns this for
 * chaining.
 */
package com.pelbetia.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import zjtr.client.android.R;

public class DialogUtils {
	private LinearLayout ll_content;
	private Dialog dialog;
	private View view;
	private TextView tv_title2;

	/**
	 * The context must be an Activity, since it is cast to read the display.
	 */
	public DialogUtils getDialog(Context context, View.OnClickListener sure) {
		Display display = ((Activity) context).getWindowManager()
				.getDefaultDisplay();
		view = LayoutInflater.from(context).inflate(
				R.layout.dialog_kuang_layout, null);
		ll_content = (LinearLayout) view.findViewById(R.id.ll_content);
		TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
		tv_title2 = (TextView) view.findViewById(R.id.tv_title2);
		tv_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		TextView tv_accomplish = (TextView) view.findViewById(R.id.tv_sure);
		tv_accomplish.setOnClickListener(sure);
		// 定义Dialog布局和参数
		dialog = new Dialog(context, R.style.ActionSheetDialogStyle);
		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(false);
		// 设置弹出框的宽度为手机屏幕宽度
		view.setMinimumWidth(display.getWidth());
		// 获取window、设置尺寸、重力等
		Window window = dialog.getWindow();
		// Bottom-left gravity with x and y of 0 puts the dialog flush against the bottom edge.
		window.setGravity(Gravity.BOTTOM | Gravity.LEFT);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.x = 0;
		lp.y = 0;
		window.setAttributes(lp);
		return this;
	}

	public DialogUtils setTitle(String string) {
		tv_title2.setText(string);
		return this;
	}

	/**
	 * Each call appends another view and nothing is removed; before getDialog the call does
	 * nothing.
	 */
	public DialogUtils setMyChildView(View childView) {
		if (ll_content != null) {
			ll_content.addView(childView);
		}
		return this;
	}

	public void dismiss() {
		dialog.dismiss();
	}

	public DialogUtils show() {
		dialog.show();
		return this;
	}
}
