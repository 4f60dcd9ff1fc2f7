/*
 * Shows one physical examination detail page: it reads the title, tags, ids and a zip URL from the
 * launching Intent, sets up tag chips and two header buttons, and shows HTML unpacked from a zip
 * in a WebView. initData looks for the zip on external storage and, if it is missing or cannot be
 * unpacked, doDownload starts a downloadTask thread. That thread polls its FileDownloadThread
 * workers once a second and posts Bundle messages to mHandler, which unpacks and loads the page on
 * "done" or shows a toast on "failed". The filepath field is shared between these steps, and the
 * handler reads whatever doDownload last stored there.
 */
package com.pelbetia.physical_examination;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.pelbetia.activity.BaseActivity;
import com.pelbetia.activity.HotspotActivity;
import com.pelbetia.activity.MixSearchActivity;
import com.pelbetia.service.FileDownloadThread;
import com.pelbetia.utils.ToastUtil;
import com.pelbetia.utils.Zip;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import zjtr.client.android.R;

public class PhysicalExaminationDetail1Activity extends BaseActivity implements View.OnClickListener{
	private static final String TAG = PhysicalExaminationDetail1Activity.class.getSimpleName();
	
	private TextView tv_title;
	private ImageView iv_back;
	private Button bt_right;
	private Button bt_right2;
	private LinearLayout ll_layout;
	private TextView tv_tag1;
	private TextView tv_tag2;
	private TextView tv_tag3;
	
	private ArrayList<String> tagList;
	private String title;
	private String zipUrl;
	private String status,_id,tz;
	
	private WebView wv_webView;
	private String filepath = "";
	
	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.getData().getBoolean("done")) {
				dismissDialogFragment();
				try {
					Zip.unZipFile(filepath, filepath.substring(0, filepath.indexOf(".")));
					String pa = Zip.getFileName(filepath.substring(0, filepath.indexOf(".")));
					wv_webView.loadUrl("file://"+pa);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (msg.getData().getBoolean("failed")) {
				dismissDialogFragment();
				ToastUtil.show(mContext, "下载失败", true);
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_physical_examination_detail1);
		// A null tagList is allowed and only leaves the tag row hidden.
		tagList = getIntent().getStringArrayListExtra("tagList");
		title = getIntent().getStringExtra("title");
		zipUrl = getIntent().getStringExtra("zipUrl");
		_id = getIntent().getStringExtra("_id");
		tz = getIntent().getStringExtra("tz");
		status = getIntent().getStringExtra("status");
		initView();
		initData();
	}

	private void initView() {
		ImageView iv_home = (ImageView) findViewById(R.id.iv_home);
		if(activityCount>=3 || activityCount == -1){
			iv_home.setVisibility(View.VISIBLE);
		}
		iv_home.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 返回到首页
				screenManager.backMainActivity();
			}
		});
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setVisibility(View.VISIBLE);
		tv_title.setText(title);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setVisibility(View.VISIBLE);
		iv_back.setOnClickListener(this);
		
		bt_right = (Button) findViewById(R.id.bt_right);
		bt_right.setText("申请解读");
		bt_right.setOnClickListener(this);
		
		bt_right2 = (Button) findViewById(R.id.bt_right2);
		bt_right2.setText("茶饮保健");
		bt_right2.setOnClickListener(this);
		
		bt_right.setVisibility(View.VISIBLE);
		bt_right2.setVisibility(View.VISIBLE);
		
		ll_layout = (LinearLayout) findViewById(R.id.ll_layout);
		tv_tag1 = (TextView) findViewById(R.id.tv_tag1);
		tv_tag2 = (TextView) findViewById(R.id.tv_tag2);
		tv_tag3 = (TextView) findViewById(R.id.tv_tag3);
		// Only the first three tags get a view; any further entries are skipped, and the row
		// becomes visible only when the list is non-empty.
		if (tagList != null) {
			if(tagList.size()>0)
				ll_layout.setVisibility(View.VISIBLE);
			for(int i=0;i<tagList.size();i++){
				if(i == 0){
					tv_tag1.setVisibility(View.VISIBLE);
					tv_tag1.setText(tagList.get(i));
					tv_tag1.setOnClickListener(this);
				}else if(i == 1){
					tv_tag2.setVisibility(View.VISIBLE);
					tv_tag2.setText(tagList.get(i));
					tv_tag2.setOnClickListener(this);
				}else if(i == 2){
					tv_tag3.setVisibility(View.VISIBLE);
					tv_tag3.setText(tagList.get(i));
					tv_tag3.setOnClickListener(this);
				}
			}
		}
		
		wv_webView = (WebView) findViewById(R.id.wv_webView);
		
		wv_webView.getSettings().setJavaScriptEnabled(true);    //设置WebView属性,能够执行Javascript脚本  
		wv_webView.getSettings().setBuiltInZoomControls(true);  //是否支持变焦
		wv_webView.getSettings().setUseWideViewPort(true);
		wv_webView.getSettings().setLoadWithOverviewMode(true);
	}
	
	private void initData() {
		//判断是否下载过该 Zip 文件
		filepath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "zjtr_client/zip/" + zipUrl.substring(zipUrl.lastIndexOf("/") +1)+".zip";
		File file = new File(filepath);
		if(file.exists()){
			try {
				Zip.unZipFile(filepath, filepath.substring(0, filepath.indexOf(".")));
				String pa = Zip.getFileName(filepath.substring(0, filepath.indexOf(".")));
				wv_webView.loadUrl("file://"+pa);
			} catch (Exception e) {
				e.printStackTrace();
				// 上次下载中断留下的不完整文件解压不了：删掉重新下载
				file.delete();
				doDownload(zipUrl);
			}
		}else{
			doDownload(zipUrl);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The page start here is paired with the page end in onPause under the same class-name
		// key.
		MobclickAgent.onPageStart(PhysicalExaminationDetail1Activity.class.getSimpleName());
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(PhysicalExaminationDetail1Activity.class.getSimpleName());
	}

	@Override
	public void onClick(View v) {
		Intent intent1;
		Intent intent2;
		Intent intent3;
		switch (v.getId()) {
		case R.id.bt_right:
			intent1 = new Intent(mContext, ApplyForAnalyzeActivity.class);
			intent1.putExtra("_id", _id);
			intent1.putExtra("tz", tz);
			startActivity(intent1);
			break;
		case R.id.bt_right2:
			// 右边按钮
			intent2 = new Intent(mContext, HotspotActivity.class);
			intent2.putExtra("tlfx", "茶饮保健");
			startActivity(intent2);
			break;
		case R.id.tv_tag1:
		case R.id.tv_tag2:
		case R.id.tv_tag3:
			intent3 = new Intent(mContext, MixSearchActivity.class);
			// The three tag views share one branch and pass their displayed text as the search
			// key.
			intent3.putExtra("healthKey", ((TextView)v).getText().toString());
			startActivity(intent3);
			break;
		case R.id.iv_back:
			onBackPressed();
			break;

		default:
			break;
		}
	}

	private void doDownload(String downloadUrl) {
		
		// The directory is created before the workers write into it.
		String path = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "zjtr_client/zip/";
		File file = new File(path);
		if (!file.exists()) {
			file.mkdirs();
		}
		int threadNum = 1;
		// This overwrites the field that the handler later reads, so it has to be set before the
		// task starts.
		filepath = path +downloadUrl.substring(downloadUrl.lastIndexOf("/") +1)+".zip";
		Log.d(TAG, "download file  path:" + filepath);
		// The dialog shown here is dismissed only by the handler on a "done" or "failed" message.
		showDialogFragment("");
		downloadTask task = new downloadTask(downloadUrl, threadNum, filepath);
		task.start();
	}

	/**
	 * Non-static inner thread, so it can post to the enclosing activity's mHandler.
	 */
	class downloadTask extends Thread {
		private String downloadUrl;// 下载链接地址
		private int threadNum;// 开启的线程数
		private String filePath;// 保存文件路径地址

		private int blockSize;// 每一个线程下载的大小

		/**
		 * @param downloadUrl
		 *            下载链接地址
		 * @param threadNum
		 *            开启的线程数
		 * @param fileptah
		 *            保存文件路径地址
		 */
		public downloadTask(String downloadUrl, int threadNum, String fileptah) {
			this.downloadUrl = downloadUrl;
			this.threadNum = threadNum;
			this.filePath = fileptah;
		}

		@Override
		public void run() {
			FileDownloadThread[] threads = new FileDownloadThread[threadNum];
			try {
				URL url = new URL(downloadUrl);
				Log.d(TAG, "download file http path:" + this.downloadUrl);
				URLConnection conn = url.openConnection();
				// 读取下载文件总大小
				int fileSize = conn.getContentLength();
				if (fileSize <= 0) {
					System.out.println("读取文件失败");
					failed();
					return;
				}

				// 计算每条线程下载的数据长度
				blockSize = (fileSize % threadNum) == 0 ? fileSize / threadNum
						: fileSize / threadNum + 1;

				Log.d(TAG, "fileSize:" + fileSize + "  blockSize:"
						+ blockSize);

				File file = new File(this.filePath);
				for (int i = 0; i < threads.length; i++) {
					// 启动线程，分别下载每个线程需要下载的部分
					threads[i] = new FileDownloadThread(url, file, blockSize,
							(i + 1));
					threads[i].setName("Thread:" + i);
					threads[i].start();
				}
				boolean isfinished = false;
				int downloadedAllSize = 0;
				// The loop ends once every worker is either completed or no longer alive. It sums
				// their downloaded lengths on each pass and posts a progress message about once
				// per second.
				while (!isfinished) {
					// 当所有为完成时候
					isfinished = true;
					// 当前所有线程完成下载的大小
					downloadedAllSize = 0;
					for (int i = 0; i < threads.length; i++) {
						downloadedAllSize += threads[i].getDownloadLength();
						// 下载出错的线程已结束但未完成，不再等它
						if (!threads[i].isCompleted() && threads[i].isAlive()) {
							isfinished = false;// 如果下载没有完成
						}
					}

					Message msg = new Message();

					// "done" is set only when the sum exactly equals the reported content length.
					if (downloadedAllSize == fileSize) {
						msg.getData().putBoolean("done", true);
					}

					msg.getData().putInt("size", downloadedAllSize);
					msg.getData().putInt("fileSize", fileSize);
					mHandler.sendMessage(msg);
					Thread.sleep(1000);
				}//end while()
				
				Log.d(TAG, " all of downloadSize:" + downloadedAllSize);
				
				// When the workers stopped short of the full length, the handler is told to fail
				// so the dialog is dismissed.
				if (downloadedAllSize != fileSize) {
					failed();
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
				failed();
			} catch (IOException e) {
				e.printStackTrace();
				failed();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		/**
		 * Posts a message with only the "failed" flag, which makes the handler dismiss the dialog
		 * and show a toast.
		 */
		private void failed() {
			Message msg = new Message();
			msg.getData().putBoolean("failed", true);
			mHandler.sendMessage(msg);
		}
	}

}
