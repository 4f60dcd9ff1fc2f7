/*
 * Shows the health-travel screen: a titled header with a back arrow, one title and body text taken
 * from a stored table, and an image sized to fit the screen width. The text comes from the first
 * key and value of the map that sqliteManager returns for the table key. The image is sized inside
 * a posted Runnable, so it runs after the view is attached and the window metrics are available.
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

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import zjtr.client.android.R;

/**
 * 养生旅游
 */
public class HealthTravelActivity extends BaseActivity implements View.OnClickListener {

	private TextView tv_title; //标题
	private ImageView iv_back; //返回按钮
	
	private TextView tv_titles;
	private TextView tv_body;
	private ImageView iv_image1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_health_chair);
		
		// 标题
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setVisibility(View.VISIBLE);
		tv_title.setText("养生旅游");
		
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setVisibility(View.VISIBLE);
		iv_back.setOnClickListener(this);
		
		tv_titles = (TextView) findViewById(R.id.tv_titles);
		tv_body = (TextView) findViewById(R.id.tv_body);
		
		iv_image1 = (ImageView) findViewById(R.id.iv_image1);
		
		List<String> listTitle = new ArrayList<String>();
		List<String> listContent = new ArrayList<String>(); 
		Map<String,String> listMap = new LinkedHashMap<String,String>(); 
		
		// Replaces the empty LinkedHashMap made above, so titles and contents follow the returned
		// map's own iteration order and stay paired by index.
		listMap = sqliteManager.getLastTableValue("yangshenglvyou");
		for (String key : listMap.keySet()) {
			listTitle.add(key);
			listContent.add(listMap.get(key));
		}
		// Needs at least one entry: an empty map makes get(0) throw IndexOutOfBoundsException.
		tv_titles.setText(listTitle.get(0));
		tv_body.setText(listContent.get(0));
		
		
		// Decoded here to read its size; the image itself is shown by setting the same resource as
		// the background below.
		final Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.ysly_1);
		iv_image1.post(new Runnable() {

			@Override
			public void run() {
				// Clears the foreground drawable so only the background image is shown.
				iv_image1.setImageDrawable(new ColorDrawable(Color.TRANSPARENT)); 
				
				// 按屏幕宽度（减去两侧各10dp边距）等比缩放图片
				float width = bmp.getWidth();
				int height = bmp.getHeight();
				DisplayMetrics outMetris = new DisplayMetrics();
				getWindowManager().getDefaultDisplay()
						.getMetrics(outMetris);
				int window_width = outMetris.widthPixels;
				int win_width = TextContentUtils.Dp2Px(mContext, 10.0f) * 2;
				int wid = window_width - win_width;
				// width is a float, so this is a real division. Example: 1080 px screen at density
				// 3 gives 1080 − 60 = 1020; a 680×400 bitmap gives scale 1.5 and height 600.
				float scale = wid / width;
				int heig = (int) (height * scale);
				iv_image1.setLayoutParams(new LinearLayout.LayoutParams(wid, heig));
				iv_image1.setBackgroundResource(R.drawable.ysly_1);
			}
		});
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		default:
			break;
		}
	}
}
