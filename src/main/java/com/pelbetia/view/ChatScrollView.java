/*
 * Binds one chat message to an inflated view that has a question TextView and a ViewPager. setData
 * writes the question text and installs a new adapter for that message. The adapter gives one page
 * only when the message's ctype is "image", and that page's image is fetched by Universal Image
 * Loader using the shared options. A progress bar shows while the image loads and is hidden when
 * loading finishes, fails or is cancelled; on failure or cancel the image is also cleared.
 */
package com.pelbetia.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.photoselector.R;
import com.pelbetia.info.AskDoctorMessageInfo;

public class ChatScrollView {
	private ViewPager pager;
	private Context context;
	/**
	 * Built once in the constructor and reused by every page the adapter creates, so a change here
	 * affects all images this view loads.
	 */
	DisplayImageOptions options;// DisplayImageOptions是用于设置图片显示的类
	private TextView tv_question;

	public ChatScrollView(View view) {
		context = view.getContext();
		options = new DisplayImageOptions.Builder()
				// 设置图片Uri为空或是错误的时候显示的图片
				.showImageForEmptyUri(R.drawable.ic_launcher)
				// 设置图片加载/解码过程中错误时候显示的图片
				.showImageOnFail(R.drawable.ic_launcher)
				// 设置图片在下载前是否重置，复位
				.resetViewBeforeLoading(true)
				// 设置下载的图片是否缓存在SD卡中
				.cacheOnDisc(true)
				// 设置图片以如何的编码方式显示
				.imageScaleType(ImageScaleType.EXACTLY)
				// 设置图片的解码类型
				.bitmapConfig(Bitmap.Config.RGB_565)
				// 设置图片可以通过Exif信息解码
				.considerExifParams(true)
				.build();// 构建完成
		tv_question = (TextView) view
				.findViewById(zjtr.client.android.R.id.tv_question);
		pager = (ViewPager) view.findViewById(zjtr.client.android.R.id.pager);
	}

	/**
	 * Each call replaces the whole adapter with one bound to info, so old pages are discarded.
	 * info and its ctype must be non-null, because getCount calls equals on ctype.
	 */
	public void setData(AskDoctorMessageInfo info) {
		tv_question.setText(info.question);
		pager.setAdapter(new ImagePagerAdapter(info));
	}

	/**
	 * 图片轮播的适配器
	 */
	private class ImagePagerAdapter extends PagerAdapter {
		private AskDoctorMessageInfo info;

		public ImagePagerAdapter(AskDoctorMessageInfo info) {
			this.info = info;

		}

		@Override
		public int getCount() {
			// The match is case-sensitive, so "Image" gives zero pages and the pager stays empty.
			if (info.ctype.equals("image")) {
				return 1;
			} else {
				return 0;
			}
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Pages are matched by identity with their root view, because instantiateItem returns
			// the inflated layout itself as the key.
			return view.equals(object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// With a null parent, the root's layout_ attributes from the XML are not applied.
			View imageLayout = LayoutInflater.from(context).inflate(
					zjtr.client.android.R.layout.activity_chat_item_img, null);
			assert imageLayout != null;
			final ImageView imageView = (ImageView) imageLayout
					.findViewById(zjtr.client.android.R.id.image);
			final ProgressBar bar = (ProgressBar) imageLayout
					.findViewById(zjtr.client.android.R.id.loading);
			// getCount only creates a page for image messages, so the branch below matches
			// whenever this runs.
			String imgUrl = "";

			if(info.ctype.equals("image")){
				imgUrl = info.content;
			}
			
			ImageLoader.getInstance().displayImage(imgUrl, imageView, options,
					new ImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
							bar.setVisibility(View.VISIBLE);
						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
							// On failure the content is replaced with a ColorDrawable of colour 0,
							// which is fully transparent.
							bar.setVisibility(View.GONE);
							((ImageView) view).setImageDrawable(new ColorDrawable(0));
						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							bar.setVisibility(View.GONE);
						}

						@Override
						public void onLoadingCancelled(String imageUri, View view) {
							bar.setVisibility(View.GONE);
							((ImageView) view).setImageDrawable(new ColorDrawable(0));
						}
					});
			// The page must be attached before it is returned; destroyItem later removes this same
			// view through the object key.
			container.addView(imageLayout);
			return imageLayout;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
