/*
 * Shows a tea-drink customization screen whose layout and image depend on the integer Intent extra
 * "chayin". A value of 1, which is also the default when the extra is absent, picks one layout and
 * drawable, and any other value picks the other pair. The drawable is decoded into bmp only to
 * learn its size. After that, a posted task resizes iv_image1 to the screen width less 10 dp on
 * each side, keeps the image's aspect ratio, and sets the same drawable as its background.
 */
package com.pelbetia.activity2;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelbetia.activity.BaseActivity;
import com.pelbetia.utils.TextContentUtils;

import zjtr.client.android.R;

/**
 * 茶饮定制界面<br>
 * 根据chayin显示不同的布局和图片，图片按屏幕宽度等比缩放<br>
 */

public class TeaCustomActivity2 extends BaseActivity implements View.OnClickListener {
	private ImageView iv_back;
	private TextView tv_title;
	private TextView tv_titles;
	private TextView tv_body;
	private ImageView iv_image1;

	private Bitmap bmp;
	private int chayin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		chayin = getIntent().getIntExtra("chayin", 1);
		if (chayin == 1) {
			setContentView(R.layout.activity_health_chair2);
			bmp = BitmapFactory.decodeResource(getResources(), R.drawable.cy_1);
		} else {
			setContentView(R.layout.activity_health_chair3);
			bmp = BitmapFactory.decodeResource(getResources(), R.drawable.gf_1);
		}
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setVisibility(View.VISIBLE);
		tv_title.setText("茶饮定制");
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setVisibility(View.VISIBLE);
		iv_back.setOnClickListener(this);

		tv_titles = (TextView) findViewById(R.id.tv_titles);
		tv_body = (TextView) findViewById(R.id.tv_body);
		iv_image1 = (ImageView) this.findViewById(R.id.iv_image1);

		// Posted so it runs on the UI thread after onCreate returns. It reads chayin and bmp
		// there, so both must be set before this call.
		iv_image1.post(new Runnable() {
			@Override
			public void run() {
				// The transparent foreground lets the background drawable set at the end show
				// through the resized view.
				iv_image1.setImageDrawable(new ColorDrawable(Color.TRANSPARENT));// 显示一个透明色
				float width = bmp.getWidth();// 图片原始宽度
				int height = bmp.getHeight();
				DisplayMetrics outMetris = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(outMetris);
				int window_width = outMetris.widthPixels;
				// If Dp2Px(10) yields 30 px, a 1080 px wide screen leaves 1080 - 60 = 1020 px. A
				// 510 x 300 bitmap then scales by 2.0 to 1020 x 600.
				int win_width = TextContentUtils.Dp2Px(mContext, 10) * 2;
				int wid = window_width - win_width;
				float scale = wid / width;// 可用宽度/图片原始宽度=图片放大倍数
				int heig = (int) (height * scale);
				// LinearLayout params assume iv_image1's parent is a LinearLayout.
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(wid, heig);
				iv_image1.setLayoutParams(params);
				if (chayin == 1) {
					iv_image1.setBackgroundResource(R.drawable.cy_1);
				} else {
					iv_image1.setBackgroundResource(R.drawable.gf_1);
				}

			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			// Only the back button is handled, and it finishes the activity.
			finish();
			break;

		}

	}
}
