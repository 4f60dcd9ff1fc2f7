/*
 * A compound LinearLayout that inflates an image plus a title and keeps a checked flag.
 * setBackground picks which of two image resources to show from the flag's current value.
 * setChecked only stores the flag, so the image changes only when setBackground is called again
 * after it.
 */
package com.pelbetia.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import zjtr.client.android.R;

/**
 * Suppresses the API-level lint warning for the three-argument LinearLayout constructor, which
 * needs API 11.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class QuestionAndAnswerView extends LinearLayout {
	private ImageView iv_img;
	private TextView tv_img;
	private boolean isChecked = false;

	public QuestionAndAnswerView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		// Inflates straight into this layout, so the image and title become its children.
		LayoutInflater.from(context)
				.inflate(R.layout.view_question_and_anwer, this);
		iv_img = (ImageView) findViewById(R.id.iv_img);
		tv_img = (TextView) findViewById(R.id.tv_img);
	}

	public QuestionAndAnswerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context)
				.inflate(R.layout.view_question_and_anwer, this);
		iv_img = (ImageView) findViewById(R.id.iv_img);
		tv_img = (TextView) findViewById(R.id.tv_img);
	}

	public QuestionAndAnswerView(Context context) {
		super(context);
		LayoutInflater.from(context)
				.inflate(R.layout.view_question_and_anwer, this);
		iv_img = (ImageView) findViewById(R.id.iv_img);
		tv_img = (TextView) findViewById(R.id.tv_img);
	}

	/**
	 * Both resource ids must be passed on each call, because the view does not keep them for later
	 * toggling.
	 */
	public void setBackground(int normal, int selected) {
		if (isChecked) {
			iv_img.setImageResource(selected);
		} else {
			iv_img.setImageResource(normal);
		}
	}

	public void setTitle(String title0) {
		tv_img.setText(title0);
	}

	public void setChecked(boolean bool) {
		isChecked = bool;
	}

	public boolean getChecked() {
		return isChecked;
	}
}
