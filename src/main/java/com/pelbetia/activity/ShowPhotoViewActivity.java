/*
 * Shows one photo full screen with pinch zoom and, when the photo is deletable, a delete button
 * that returns the path to the caller. The "fenxi" extra picks the mode: when it is empty, "photo"
 * is read as a local file path, decoded at screen width and the delete button is shown; otherwise
 * the path is handed to the image loader and nothing here makes the button visible. Deleting goes
 * through a confirm dialog built in exitLogin, whose confirm handler sets result code 2 and
 * finishes.
 */
package com.pelbetia.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.pelbetia.utils.ImageCatchUtils;
import com.pelbetia.utils.ImageLoaderUtils;
import com.pelbetia.view.CurstomAlertDiaLog;

import java.io.File;

import uk.co.senab.photoview.PhotoView;

import zjtr.client.android.R;

public class ShowPhotoViewActivity extends BaseActivity implements
		View.OnClickListener {

	private PhotoView iv_photo;
	private ImageView iv_back;
	private Button bt_right;
	private String imgPath;
	private CurstomAlertDiaLog dialog;
	private String fenxi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ask_doctor_photo);
		fenxi = getIntent().getStringExtra("fenxi");
		ImageView iv_home = (ImageView) findViewById(R.id.iv_home);
		// The home shortcut is made visible only when activityCount is 3 or more or exactly -1;
		// otherwise its visibility stays as the layout sets it.
		if (activityCount >= 3 || activityCount == -1) {
			iv_home.setVisibility(View.VISIBLE);
		}
		iv_home.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				screenManager.backMainActivity();
			}
		});
		imgPath = getIntent().getStringExtra("photo");
		iv_photo = (PhotoView) findViewById(R.id.iv_photo);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setVisibility(View.VISIBLE);
		iv_back.setOnClickListener(this);
		bt_right = (Button) findViewById(R.id.bt_right);
		// 判断 传递过来的是否是只能看的
		if (TextUtils.isEmpty(fenxi)) {
			bt_right.setVisibility(View.VISIBLE);
		}
		bt_right.setBackgroundResource(R.drawable.delete);
		bt_right.setOnClickListener(this);
		if (TextUtils.isEmpty(fenxi)) {
			// Local files are decoded with the screen width in pixels as the target width, so the
			// bitmap is sized to the display rather than the source.
			iv_photo.setImageBitmap(ImageCatchUtils.getBitmapByWidth(new File(
					imgPath), getResources().getDisplayMetrics().widthPixels));
		} else {
			ImageLoaderUtils.displayImage(imgPath, iv_photo, 0);
		}
	}

	public void exitLogin() {
		// Despite its name, this method only asks whether to delete the photo; cancelling just
		// dismisses the dialog and keeps the activity open.
		dialog = new CurstomAlertDiaLog(mContext, R.style.MyDialog,"确定删除照片吗？",
				new CurstomAlertDiaLog.OnAlertBtnClickListener() {

					@Override
					public void onAlertBtnClick(Dialog dialog) {
						dialog.dismiss();
						// 点击确定按钮的时间处理
						Intent data = new Intent();
						// The caller gets "delete" and the path under "value", with a null path
						// sent as an empty string, so the caller can tell which photo to remove.
						data.putExtra("delete", "delete");
						data.putExtra("value",
								TextUtils.isEmpty(imgPath) ? "" : imgPath);
						setResult(2, data);

						finish();

					}
				}, new CurstomAlertDiaLog.OnAlertBtnClickListener() {

					@Override
					public void onAlertBtnClick(Dialog dialog) {
						// 点击取消退出的时间处理
						dialog.dismiss();
					}
				});
		dialog.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			onBackPressed();
			break;
		case R.id.bt_right:
			exitLogin();
			break;

		}
	}

}
