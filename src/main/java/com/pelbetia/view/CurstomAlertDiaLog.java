/*
 * A custom Dialog that shows a fixed "提示" title, a message, an optional second message, an
 * optional icon above the message, and up to two buttons. The constructors only store values in
 * fields. onCreate, which runs when the dialog is first shown, builds the views from those fields.
 * Button labels fall back to "确定" and "取消" when empty. Each tap hands the dialog to its listener,
 * so closing the dialog is left to that listener. A shared touch listener turns button text red
 * while a button is pressed.
 */
package com.pelbetia.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelbetia.utils.OthersUtils;

import zjtr.client.android.R;

/**
 * 自定义alertdialog对话框
 */
public class CurstomAlertDiaLog extends Dialog {

	/**
	 * They start empty so the default button labels are used by constructors that don't take
	 * labels.
	 */
	private String msg1 = "";
	private String msg2 = "";
	private Context context;
	private String message;
	private OnAlertBtnClickListener listener1;
	private OnAlertBtnClickListener listener2;
	private LinearLayout lly_view;
	private int screenWidth;
	/**
	 * 0 means no icon. Only the eight-argument constructor sets it.
	 */
	private int drawableId;
	private String message2;

	/**
	 * Leaves message and both listeners null. A tap on the confirm button calls listener1 without
	 * a null check.
	 */
	public CurstomAlertDiaLog(Context context) {
		super(context);
		this.context = context;
	}

	public CurstomAlertDiaLog(Context context, int theme, String mMessage,
			OnAlertBtnClickListener mlistener1) {
		super(context, theme);
		this.context = context;
		message = mMessage;
		listener1 = mlistener1;
	}

	public CurstomAlertDiaLog(Context context, int theme, String mMessage,
							  int resourceId, String msg1, String msg2, OnAlertBtnClickListener mlistener1,
							  OnAlertBtnClickListener mlistener2) {
		super(context, theme);
		this.context = context;
		this.drawableId = resourceId;
		this.msg1 = msg1;
		this.msg2 = msg2;
		this.message = mMessage;
		listener1 = mlistener1;
		listener2 = mlistener2;
	}

	public CurstomAlertDiaLog(Context context, int theme, String mMessage,
			OnAlertBtnClickListener mlistener1,
			OnAlertBtnClickListener mlistener2) {
		super(context, theme);
		this.context = context;
		message = mMessage;
		listener1 = mlistener1;
		listener2 = mlistener2;
	}

	/**
	 * This is the only constructor that sets message2.
	 */
	@Deprecated
	public CurstomAlertDiaLog(Context context, int theme, String mMessage,
			String mMessage2,
			OnAlertBtnClickListener mlistener1,
			OnAlertBtnClickListener mlistener2) {
		super(context, theme);
		this.context = context;
		message = mMessage;
		this.message2 = mMessage2;
		listener1 = mlistener1;
		listener2 = mlistener2;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Every findViewById below depends on this layout having been set first.
		setContentView(R.layout.all_alert_dialog);
		lly_view = (LinearLayout) findViewById(R.id.lly_view);
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		ViewGroup.LayoutParams lps = lly_view.getLayoutParams();
		// Subtracts raw pixels, not dp; for example, a 1080 px wide screen gives a 1030 px wide
		// dialog.
		lps.width = screenWidth - 50;
		lly_view.setLayoutParams(lps);
		// Only touches outside the dialog are ignored; setCancelable is not changed here, so the
		// back key can still cancel.
		setCanceledOnTouchOutside(false);

		TextView alert_message = (TextView) findViewById(R.id.alert_message);
		TextView alert_message2 = (TextView) findViewById(R.id.alert_message2);
		TextView alert_title = (TextView) findViewById(R.id.alert_title);
		alert_title.setText("提示");
		// When message2 is empty the second text view keeps the visibility set in the layout.
		if (!TextUtils.isEmpty(message2)) {
			alert_message2.setVisibility(View.VISIBLE);
			alert_message2.setText(message2);
		}
		alert_message.setText(message);

		if (drawableId != 0) {
			Drawable drawable = context.getResources().getDrawable(
					drawableId);
			/// 这一步必须要做,否则不会显示.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			// Places the icon above the message text, separated by padding from
			// OthersUtils.Dp2Px(context, 10).
			alert_message.setCompoundDrawables(null, drawable, null, null);
			alert_message.setCompoundDrawablePadding(OthersUtils.Dp2Px
					(context, 10));
		}
		TextView alert_ok = (TextView) findViewById(R.id.alert_ok);
		if (!TextUtils.isEmpty(msg1)) {
			alert_ok.setText(msg1);
		} else {
			alert_ok.setText("确定");
		}
		alert_ok.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping does not close the dialog by itself; the listener receives the dialog
				// and must dismiss it if that is wanted.
				listener1.onAlertBtnClick(CurstomAlertDiaLog.this);
			}
		});
		TextView alert_back = (TextView) findViewById(R.id.alert_back);
		if (!TextUtils.isEmpty(msg2)) {
			alert_back.setText(msg2);
		} else {
			alert_back.setText("取消");
		}
		// The cancel button is hidden when there is no listener2, so the click handler below,
		// which calls listener2 unchecked, cannot be reached by a tap.
		if (listener2 == null) {
			alert_back.setVisibility(android.view.View.GONE);
		}
		alert_back.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				listener2.onAlertBtnClick(CurstomAlertDiaLog.this);
			}
		});

		alert_ok.setOnTouchListener(ot_textColor);
		alert_back.setOnTouchListener(ot_textColor);
	}

	/**
	 * Shared by both buttons. Returning false lets the event carry on to the click listeners.
	 * ACTION_MOVE leaves the colour as it is, and both UP and CANCEL restore #333333.
	 */
	private View.OnTouchListener ot_textColor = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			TextView v1 = (TextView) v;
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				v1.setTextColor(Color.parseColor("#ff0000"));
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				v1.setTextColor(Color.parseColor("#333333"));
			} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
				v1.setTextColor(Color.parseColor("#333333"));
			}
			return false;
		}
	};

	public interface OnAlertBtnClickListener {
		public void onAlertBtnClick(Dialog dialog);
	}

}
