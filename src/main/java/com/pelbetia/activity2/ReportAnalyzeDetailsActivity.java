/*
 * Shows one report-analysis record passed in the launching Intent under "info": its creation time,
 * condition text, suggestions and up to three photos. onCreate binds the views, fills them once
 * from that record, and registers this activity as the click listener for the back button and the
 * three images. onClick then opens the photo viewer for the tapped image or goes back. The record
 * is read only in onCreate, so every later click uses the same object held in the info field.
 */
package com.pelbetia.activity2;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelbetia.activity.BaseActivity;
import com.pelbetia.activity.ShowPhotoViewActivity;
import com.pelbetia.info.ReportAnalyzeInfo;
import com.pelbetia.utils.ImageLoaderUtils;
import com.pelbetia.utils.TimeUtils;

import zjtr.client.android.R;

public class ReportAnalyzeDetailsActivity extends BaseActivity implements View.OnClickListener{
	private ImageView iv_back;
	private TextView tv_title;
	private ReportAnalyzeInfo info;
	private TextView tv_time,tv_illness,tv_jianyi;
	private ImageView iv_image1,iv_image2,iv_image3;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_report_analyze_item);
		 // The extra must be present, because every use of info below dereferences it without a
		 // null check.
		 info=(ReportAnalyzeInfo) this.getIntent().getSerializableExtra("info");
		
		ImageView iv_home = ((ImageView) findViewById(R.id.iv_home));
		// The home shortcut is made visible only when the inherited activityCount is at least 3 or
		// equals -1. Otherwise it keeps the visibility set in the layout, though its click
		// listener is attached either way.
		if(activityCount>=3||activityCount==-1){
			iv_home.setVisibility(View.VISIBLE);
			
		}
		iv_home.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				screenManager.backMainActivity();
			}
		});
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setVisibility(View.VISIBLE);
		tv_title.setText("报告分析");
		
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setVisibility(View.VISIBLE);
		iv_back.setOnClickListener(this);
		
		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_illness = (TextView) findViewById(R.id.tv_illness);
		tv_jianyi = (TextView) findViewById(R.id.tv_jianyi);
		iv_image1 = (ImageView) findViewById(R.id.iv_image1);
		iv_image2 = (ImageView) findViewById(R.id.iv_image2);
		iv_image3 = (ImageView) findViewById(R.id.iv_image3);
		
		iv_image1.setOnClickListener(this);
		iv_image2.setOnClickListener(this);
		iv_image3.setOnClickListener(this);

		// createtime goes through TimeUtils.millisToDate, so it is treated as milliseconds.
		String value = TimeUtils.millisToDate(info.createtime);
		tv_time.setText(value);
		tv_illness.setText(info.content);
		
		// Structured suggestions take precedence over the plain suggestion text. Two entries "a"
		// and "b" become "1. a\n2. b\n". With no entries the suggestion string is used, and if
		// that is empty too the field is cleared.
		if(info.infos.size()!=0){
			StringBuilder sb = new StringBuilder();		
			for(int i=0;i<info.infos.size();i++)
				sb.append((i+1)+". " + info.infos.get(i).content + "\n");
			tv_jianyi.setText(sb.toString());
		}else if (!TextUtils.isEmpty(info.suggestion)) {
			tv_jianyi.setText(info.suggestion);
		}else {
			tv_jianyi.setText("");
		}
		
		//---只显示有图片地址的ImageView---//
		if(!TextUtils.isEmpty(info.photo1) 
				&& !TextUtils.isEmpty(info.photo2)
					&& !TextUtils.isEmpty(info.photo3)){
			// Reached when all three URLs are non-empty. The later branches cover every other mix
			// except all three empty, in which case no image is made visible here.
			iv_image1.setVisibility(View.VISIBLE);
			iv_image2.setVisibility(View.VISIBLE);
			iv_image3.setVisibility(View.VISIBLE);
		}else if( TextUtils.isEmpty(info.photo1) 
				&& !TextUtils.isEmpty(info.photo2)
					&& !TextUtils.isEmpty(info.photo3)){
			iv_image2.setVisibility(View.VISIBLE);
			iv_image3.setVisibility(View.VISIBLE);
		}else if( !TextUtils.isEmpty(info.photo1)
				&& TextUtils.isEmpty(info.photo2)
					&& !TextUtils.isEmpty(info.photo3)){
			iv_image1.setVisibility(View.VISIBLE);
			iv_image3.setVisibility(View.VISIBLE);
		}else if( !TextUtils.isEmpty(info.photo1) 
				&& !TextUtils.isEmpty(info.photo2)
					&& TextUtils.isEmpty(info.photo3)){
			iv_image1.setVisibility(View.VISIBLE);
			iv_image2.setVisibility(View.VISIBLE);
		}else if( !TextUtils.isEmpty(info.photo1)
				&& TextUtils.isEmpty(info.photo2) 
					&& TextUtils.isEmpty(info.photo3)){
			iv_image1.setVisibility(View.VISIBLE);
		}else if( TextUtils.isEmpty(info.photo1)
				&& !TextUtils.isEmpty(info.photo2) 
					&& TextUtils.isEmpty(info.photo3)){
			iv_image2.setVisibility(View.VISIBLE);
		}else if( TextUtils.isEmpty(info.photo1)
				&& TextUtils.isEmpty(info.photo2) 
					&& !TextUtils.isEmpty(info.photo3)){
			iv_image3.setVisibility(View.VISIBLE);
		}
		// Loading runs for all three slots whether or not they were made visible, with the same
		// default drawable for each.
		ImageLoaderUtils.displayImage(info.photo1, iv_image1, R.drawable.ic_yangsheng_default);
		ImageLoaderUtils.displayImage(info.photo2, iv_image2, R.drawable.ic_yangsheng_default);
		ImageLoaderUtils.displayImage(info.photo3, iv_image3, R.drawable.ic_yangsheng_default);
			
	}
	@Override
	public void onClick(View v) {
		Intent intent;
		// Each image opens ShowPhotoViewActivity with that slot's URL plus a fixed "fenxi" extra.
		// Back defers to onBackPressed and then falls through to default, which only breaks.
		switch (v.getId()) {
		case R.id.iv_image1:
			 intent = new Intent(mContext, ShowPhotoViewActivity.class);
			 intent.putExtra("photo", info.photo1);
			 intent.putExtra("fenxi", "fenxi");
			 startActivity(intent);
			break;
		case R.id.iv_image2:
			 intent = new Intent(mContext, ShowPhotoViewActivity.class);
			 intent.putExtra("photo", info.photo2);
			 intent.putExtra("fenxi", "fenxi");
			 
			 startActivity(intent);
			break;
		case R.id.iv_image3:
			 intent = new Intent(mContext, ShowPhotoViewActivity.class);
			 intent.putExtra("photo", info.photo3);
			 intent.putExtra("fenxi", "fenxi");
			 startActivity(intent);
			break;
		case R.id.iv_back:
			onBackPressed();
		default:
			break;
		}
	}
}
