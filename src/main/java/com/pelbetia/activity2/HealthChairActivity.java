/*
 * Shows the health lecture screen. It fills a title and body from the first entry that
 * sqliteManager returns for the lecture table, then sizes a fixed image to the screen width minus
 * 10dp on each side, keeping the image's aspect ratio.
 */
package com.pelbetia.activity2;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelbetia.activity.BaseActivity;
import com.pelbetia.utils.TextContentUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import zjtr.client.android.R;

/***
 * 默认进入的是养生讲座列表的第一条数据
 * */
public class HealthChairActivity extends BaseActivity implements OnClickListener {
	private TextView tv_title;// 标题
	private ImageView iv_back;

	private TextView tv_titles;
	private TextView tv_body;
	private ImageView iv_image1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_health_chair);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setVisibility(View.VISIBLE);
		tv_title.setText("养生讲座");
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setVisibility(View.VISIBLE);
		iv_back.setOnClickListener(this);

		tv_titles = (TextView) findViewById(R.id.tv_titles);
		tv_body = (TextView) findViewById(R.id.tv_body);
		iv_image1 = (ImageView) findViewById(R.id.iv_image1);
		
		List<String> listTitle = new ArrayList<String>();
		List<String> listContent = new ArrayList<String>();
		LinkedHashMap<String,String> map = new LinkedHashMap<String,String>();
		String key;
		// The returned LinkedHashMap keeps its entries in insertion order, so index 0 of both
		// lists below comes from the same first entry.
		map = sqliteManager.getLastTableValue("yangshengjiangzuo");//从数据库获得所有的主题
		for (Iterator it = map.keySet().iterator(); it.hasNext();) {
			key = (String) it.next();
			listTitle.add(key);
			listContent.add(map.get(key));
		}
		// Only the first title and body are displayed, even when the table holds more entries.
		tv_titles.setText(listTitle.get(0));
		tv_body.setText(listContent.get(0));
		
		// The bitmap is decoded only to read its pixel size; the image is actually shown through
		// setBackgroundResource below.
		final Bitmap bmp = BitmapFactory.decodeResource(getResources(),R.drawable.ysjz_1);//获得图片的宽高
		// post queues the sizing work on the view's UI-thread message queue, so it runs after
		// onCreate returns.
		iv_image1.post(new Runnable() {
			@Override
			public void run() {
				// A transparent foreground drawable lets the background resource set at the end
				// show through.
				iv_image1.setImageDrawable(new ColorDrawable(Color.TRANSPARENT));
				// width is a float so that wid / width is floating division; with ints, the scale
				// would be cut to a whole number.
				float width = bmp.getWidth();
				int height = bmp.getHeight();
				DisplayMetrics outMetris = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(outMetris);
				int window_width = outMetris.widthPixels;
				
				int win_width = TextContentUtils.Dp2Px(mContext, 10)*2;
				int wid = window_width-win_width;
				float scale = wid / width;
				// For example, on a 1080px screen at density 3, the margin is 60px and wid is
				// 1020; a 600x400 bitmap then gives a scale of 1.7 and heig of 680.
				int heig = (int) (height * scale);//求出高度是按照宽度/原宽度*高度
				
				// Fixed pixel layout params replace whatever size the layout gave the view, so the
				// image fills the computed box.
				iv_image1.setLayoutParams(new LinearLayout.LayoutParams(wid, heig));
				
				iv_image1.setBackgroundResource(R.drawable.ysjz_1);
			}
		});
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			// Back closes the screen with finish directly rather than onBackPressed.
			finish();
			break;
		default:
			break;
		}
	}
}
