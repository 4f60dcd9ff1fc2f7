/*
 * Loads one article by the "aid" intent extra and shows its title, an optional cover image and its
 * body. onCreate binds the views and calls getData, which sends a GET request whose reply returns
 * to the handler as message code 100. The handler parses the reply into info and then calls
 * setData to fill the views. The "type" extra only picks the header text.
 */
package com.pelbetia.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.pelbetia.info.HerbalistArticleInfo;
import com.pelbetia.parse.ParserManager;
import com.pelbetia.utils.ImageLoaderUtils;

import java.net.URLEncoder;

import zjtr.client.android.R;

@SuppressLint("HandlerLeak")
public class HerbalistMsgDetailActivity extends BaseActivity
{
	private ImageView iv_back;
	private String aid;
	private HerbalistArticleInfo info;
	private TextView tv_top, tv_titles, tv_body;
	private ImageView iv_image;
	public DisplayImageOptions options;
	private int type = 0;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			// Replies that arrive after the activity began finishing are dropped. A null result
			// from onHandleErrorMessage leaves the screen unfilled, with no error view shown.
			if (!isFinishing())
			{
				dismissDialogFragment();
				String json = msg.obj.toString();
				Object object = null;

				switch (msg.what)
				{
					// 文章详情
					case 100:
						object = onHandleErrorMessage(ParserManager.getHerbalistHealthDetailParser(json));
						if (object != null)
						{
							info = (HerbalistArticleInfo) object;
							setData();
						}
						break;

					default:
						break;
				}

			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		aid = getIntent().getStringExtra("aid");
		type = getIntent().getIntExtra("type", 0);
		setContentView(R.layout.activity_herbalist_health_detail);

		ImageView iv_home = (ImageView) findViewById(R.id.iv_home);
		if (activityCount >= 3 || activityCount == -1)
		{
			iv_home.setVisibility(View.VISIBLE);
		}
		iv_home.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				screenManager.backMainActivity();
			}
		});

		iv_back = (ImageView) findViewById(R.id.iv_back);
		tv_top = (TextView) findViewById(R.id.tv_title);
		tv_titles = (TextView) findViewById(R.id.tv_titles);
		iv_image = (ImageView) findViewById(R.id.iv_image);
		tv_body = (TextView) findViewById(R.id.tv_body);
		iv_back.setVisibility(View.VISIBLE);
		iv_back.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				HerbalistMsgDetailActivity.this.finish();
			}
		});
		tv_top.setVisibility(View.VISIBLE);
		if (type == 0)
		{
			tv_top.setText("中医资讯");
		}
		else if (type == 1)
		{
			tv_top.setText("资讯");
		}
		getData();
	}

	public void setData()
	{
		tv_titles.setText(info.title);
		// An empty or null cover hides the image view. Otherwise the cover path is appended to the
		// server base and loaded, with a fallback drawable.
		if (TextUtils.isEmpty(info.cover))
		{
			iv_image.setVisibility(View.GONE);
		}
		else
		{
			iv_image.setVisibility(View.VISIBLE);
			ImageLoaderUtils.displayImage("http://203.0.113.1/"
							+ info.cover, iv_image, com.photoselector.R.drawable.ic_launcher);
		}
		tv_body.setText(info.body);
	}


	public void getData()
	{
		// The handler dismisses this progress dialog. The id is URL-encoded so characters such as
		// '/' or '&' stay inside one path segment.
		showDialogFragment("");
		Message msg = handler.obtainMessage();
		msg.what = 100;
		String url = "http://203.0.113.1/article/"
				+ URLEncoder.encode(aid);
		requestData(Method.GET, url, null, msg);
	}

}
