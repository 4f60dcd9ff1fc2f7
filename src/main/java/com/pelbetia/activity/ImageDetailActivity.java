/*
 * Shows one image full screen, starting as a zoom from the thumbnail's screen rectangle given in
 * the extras. Any tap on the photo or the view closes it. finish turns off the window exit
 * transition, so the close is immediate.
 */
package com.pelbetia.activity;

import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import com.pelbetia.utils.ImageLoaderUtils;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

import zjtr.client.android.R;

/**
 * 查看大图：从缩略图所在的位置（locationX、locationY、width、height）放大到全屏，点击关闭
 */
public class ImageDetailActivity extends BaseActivity {

	private PhotoView iv_photo;
	private String imgUrl;
	private int locationX;
	private int locationY;
	private int width;
	private int height;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_detail);
		imgUrl = getIntent().getStringExtra("imgUrl");
		// All four geometry extras default to 0. A width or height of 0 skips the enter animation.
		locationX = getIntent().getIntExtra("locationX", 0);
		locationY = getIntent().getIntExtra("locationY", 0);
		width = getIntent().getIntExtra("width", 0);
		height = getIntent().getIntExtra("height", 0);

		iv_photo = (PhotoView) findViewById(R.id.iv_photo);
		ImageLoaderUtils.displayImage(imgUrl, iv_photo, 0);
		iv_photo.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {

			@Override
			public void onPhotoTap(View view, float x, float y) {
				finish();
			}
		});
		iv_photo.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {

			@Override
			public void onViewTap(View view, float x, float y) {
				finish();
			}
		});
		// Posting to the view delays the animation until after layout, so getWidth and getHeight
		// are real sizes.
		iv_photo.post(new Runnable() {

			@Override
			public void run() {
				startEnterAnimation();
			}
		});
	}

	/**
	 * 从缩略图的位置和大小放大到全屏
	 */
	private void startEnterAnimation() {
		// Without a thumbnail size or a laid-out view there is nothing to scale from, and this
		// also avoids dividing by zero.
		if (width <= 0 || height <= 0 || iv_photo.getWidth() == 0 || iv_photo.getHeight() == 0) {
			return;
		}
		int[] location = new int[2];
		iv_photo.getLocationOnScreen(location);
		AnimationSet set = new AnimationSet(true);
		// Scales from the top-left corner (pivot 0,0). For example, a 200-pixel thumbnail in a
		// 1000-pixel view starts at 0.2 and grows to 1.
		set.addAnimation(new ScaleAnimation((float) width / iv_photo.getWidth(), 1f,
				(float) height / iv_photo.getHeight(), 1f, 0f, 0f));
		// The start offset is the thumbnail position minus the view's own screen position, so the
		// scaled corner begins on the thumbnail and moves to the view's place.
		set.addAnimation(new TranslateAnimation(locationX - location[0], 0f, locationY - location[1], 0f));
		set.setDuration(300);
		iv_photo.startAnimation(set);
	}

	@Override
	public void finish() {
		super.finish();
		// Passing 0, 0 removes the window exit transition.
		overridePendingTransition(0, 0);
	}
}
