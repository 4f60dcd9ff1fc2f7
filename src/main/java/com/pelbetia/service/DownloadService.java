/*
 * Downloads an app update in a service and hands it to the installer. A bound client gets
 * DownloadBinder, and start() posts a progress notification, then a background thread streams the
 * APK from apkUrl into savePath/fileName. That thread reports through mHandler messages, so
 * notification updates and installation run on the handler's thread. When the stream ends,
 * installApk checks the file and opens the package installer. apkUrl comes from the "info" extra
 * of each start or bind intent.
 */
package com.pelbetia.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.pelbetia.activity.UpdateActivity;
import com.pelbetia.info.UpdateVersionInfo;
import com.pelbetia.utils.FileUtils;
import com.pelbetia.utils.LogUtils;
import com.pelbetia.utils.MD5FileUtil;
import com.pelbetia.utils.Notifications;
import com.pelbetia.utils.OthersUtils;
import com.pelbetia.utils.ToastUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

import zjtr.client.android.R;

public class DownloadService extends Service {
	/** 下载了的百分比 */
	private int progress;
	private String apkUrl = "";
	private boolean isDownload; // 是否下载中
	/**
	 * Static and shared; onCreate sets it to zjtr_client/download under
	 * FileUtils.getExDirectoryPath, and both the download thread and installApk build the APK path
	 * from it.
	 */
	private static String savePath = ""; // 保存路径
	private String fileName = "ask_doctor.apk"; // 下载所存文件名
	private static final int NOTIFY_ID = 0;
	private DownloadBinder binder;
	/**
	 * Set true when a progress message reports 100%, just before stopSelf; clients read it via
	 * DownloadBinder.serviceIsDestroy().
	 */
	private boolean serviceIsDestroy = false;
	private Context mContext = this;
	private UpdateVersionInfo info;
	private UpdateActivity.ICallbackResult callback;
	private Thread downLoadThread;
	private NotificationManager mNotificationManager;
	private Notification mNotification;

	private NotificationCompat.Builder mBuilder;

	/**
	 * Built without a Looper, so it runs on the thread that creates the service. Codes: 1 is
	 * progress with the percent in arg1, 0 is done, 2 is cancel.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:// 文件下载完成，自动安装apk
				isDownload = false;
				mNotificationManager.cancel(0);
				installApk();
				break;
			case 1:
				// Devices where version_14() is true use the NotificationCompat builder; others
				// update the RemoteViews layout from setUpNotification.
				if (version_14()) {

					int rate = msg.arg1;
					isDownload = true;
					if (rate < 100) {

						mBuilder.setContentTitle("下载进度..." + rate + "%");
						mBuilder.setProgress(100, rate, false);
					} else {
						mBuilder.setContentTitle("下载完成");
						mBuilder.setContentText("文件已下载完毕");
						// A 100% message is queued before message 0, so stopSelf runs here first
						// and message 0 then cancels the notification and installs.
						serviceIsDestroy = true;
						stopSelf();
					}
					mNotificationManager.notify(NOTIFY_ID, mBuilder.build());
				} else {
					int rate = msg.arg1;
					isDownload = true;
					if (rate < 100) {
						RemoteViews contentview = mNotification.contentView;
						contentview.setTextViewText(R.id.tv_progress, rate
								+ "%");
						contentview.setProgressBar(R.id.progressbar, 100, rate,
								false);
					} else {
						mNotification.flags = Notification.FLAG_AUTO_CANCEL;
						mNotification.contentView = null;
						PendingIntent contentIntent = PendingIntent
								.getActivity(mContext, 0, new Intent(),
										PendingIntent.FLAG_UPDATE_CURRENT);
						Notifications.build(mContext,
								com.photoselector.R.drawable.ic_launcher,
								contentIntent, "", "下载完成", "文件已下载完毕");
						serviceIsDestroy = true;
						stopSelf();
					}

					mNotificationManager.notify(0, mNotification);
				}
				break;
			case 2: // 取消下载
				isDownload = false;
				mNotificationManager.cancel(0);
				break;
			}
		}
	};
	/**
	 * Progress is forwarded only when it rises by at least one point, so at most about 100
	 * progress messages go out per download.
	 */
	private int lastRate = 0;

	/**
	 * The returned binder is the one made in onStartCommand, the only place it is assigned.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		if (intent != null) {
			info = (UpdateVersionInfo) intent.getSerializableExtra("info");
			apkUrl = info.url;
		}
		return binder;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		isDownload = false;
	};

	@Override
	public void onCreate() {

		super.onCreate();
		mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		savePath = new File(FileUtils.getExDirectoryPath(getApplicationContext()),"zjtr_client/download").getAbsolutePath();
		File file = new File(savePath);
		if (!file.exists()) {
			file.mkdirs();
		}
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		if (intent != null) {
			info = (UpdateVersionInfo) intent.getSerializableExtra("info");
			apkUrl = info.url;
		}

	};

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			info = (UpdateVersionInfo) intent.getSerializableExtra("info");
			apkUrl = info.url;
		}
		// A new binder is made only while no download runs, so a restart mid-download keeps the
		// binder the client holds.
		if (!isDownload) {
			binder = new DownloadBinder();
		}
		return super.onStartCommand(intent, flags, startId);
	};

	/*
	 * 开始下载
	 */
	private void startDownload() {
		downloadApk();
	}

	/**
	 * An empty SDK string counts as 0. True only for level 14 or above on a model whose lowercased
	 * name contains "mi"; e.g. "19" with "Mi 4" is true, with "Nexus 5" false.
	 */
	public boolean version_14() {
		String version = Build.VERSION.SDK;
		String mode = Build.MODEL;
		int sdk = 0;
		if (!TextUtils.isEmpty(version)) {
			sdk = Integer.parseInt(version);
		}
		return sdk >= 14 && mode.toLowerCase().contains("mi");
	}

	/**
	 * 设置通知提示
	 */
	private void setUpNotification() {
		// Posts a builder notification, then builds a second one from the same builder with the
		// ongoing flag and custom layout, replacing it under id 0.
		mBuilder = new NotificationCompat.Builder(this); // 实例化NotificationCompat.Builder并设置相关属性
		mBuilder.setWhen(System.currentTimeMillis())
				.setTicker("正在下载") // 设置在status bar上显示的提示文字
				.setSmallIcon(com.photoselector.R.drawable.ic_launcher)
				.setSmallIcon(com.photoselector.R.drawable.ic_launcher);

		// 发出状态栏通知
		mNotificationManager.notify(NOTIFY_ID, mBuilder.build());
		mNotification = mBuilder.build();
		mNotification.flags = Notification.FLAG_ONGOING_EVENT;
		RemoteViews contentView = new RemoteViews(getPackageName(),
				R.layout.download_notification_layout);
		contentView.setTextViewText(R.id.name, "正在下载...");
		mNotification.contentView = contentView;
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				new Intent(), PendingIntent.FLAG_UPDATE_CURRENT);
		mNotification.contentIntent = contentIntent;

		mNotificationManager.notify(0, mNotification);
	}

	private Runnable mdownApkRunnable = new Runnable() {

		public void run() {
			try {
				InputStream is = null;
				long length = 0;
				BasicHttpParams httpParameters = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(httpParameters, 10000);
				HttpConnectionParams.setSoTimeout(httpParameters, 10000);
				HttpClient httpClient = new DefaultHttpClient(httpParameters);
				String AgentID = OthersUtils.getNetConfigProperties()
						.getProperty("AgentID");
				// A non-empty AgentID from the network config replaces the intent's url with an
				// agent-specific one.
				if (!TextUtils.isEmpty(AgentID)) {
					apkUrl = String
							.format("%s%s/%s",
									"http://www.apps.example/download/agents/",
									AgentID,
									"TianRenZhongYi.apk");

				}
				LogUtils.log("apkUrl+++", apkUrl);
				HttpGet httpGet = new HttpGet(apkUrl);
				HttpResponse response = httpClient.execute(httpGet);
				// For any other status, is remains null, so the first read throws and the catch
				// block cancels the notification.
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					is = response.getEntity().getContent();
					length = response.getEntity().getContentLength();
				}
				File file = new File(savePath);
				if (!file.exists()) {
					file.mkdirs();
				}

				File ApkFile = new File(savePath, fileName);

				FileOutputStream fos = new FileOutputStream(ApkFile);

				int count = 0;
				byte buf[] = new byte[1024];
				do {
					int numread = is.read(buf);
					// At end of stream read returns -1 and count drops by one: for 2048 bytes,
					// 2047 gives 99, under lastRate + 1, so nothing extra is sent after 100%.
					count += numread;
					// E.g. 512 of 2048 bytes gives 25 percent.
					progress = (int) (((float) count / length) * 100);
					// 更新进度
					Message msg = mHandler.obtainMessage();
					msg.what = 1;
					msg.arg1 = progress;
					if (progress >= lastRate + 1) {
						mHandler.sendMessage(msg);
						lastRate = progress;
						if (callback != null) {
							callback.OnBackResult(progress);
						}
					}
					if (numread <= 0) {
						// 下载完成通知安装
						mHandler.sendEmptyMessage(0);
						break;
					}
					fos.write(buf, 0, numread);
				} while (true);
				fos.close();
				is.close();
				httpClient.getConnectionManager().shutdown();// 关闭连接
			} catch (Exception e) {
				e.printStackTrace();
				binder.cancelNotification();
				isDownload = false;
			}

		}
	};

	/**
	 * 下载apk
	 */
	private void downloadApk() {
		// 启动新线程下载软件
		downLoadThread = new Thread(mdownApkRunnable);
		downLoadThread.start();
	}

	// 下载到本地后执行安装
	private void installApk() {
		try {
			String md5="";
			File apkfile = new File(savePath, fileName);
			if (!apkfile.exists()) {
				return;
			}else {
				 md5 = MD5FileUtil.getFileMD5String(apkfile);
			}
			String AgentID = OthersUtils.getNetConfigProperties()
					.getProperty("AgentID");
			// The MD5 check against info.md5 runs only without an AgentID; a mismatch shows a
			// "下载失败" toast and skips installing.
			if (TextUtils.isEmpty(AgentID)&&(!md5.equalsIgnoreCase(info.md5))) {
				ToastUtil.show(mContext, "下载失败", true);
				return;
			}
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// FLAG_ACTIVITY_NEW_TASK is required to start an activity from a service context.
			i.setDataAndType(Uri.parse("file://" + apkfile.toString()),
					"application/vnd.android.package-archive");
			mContext.startActivity(i);
			callback.OnBackResult("finish");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public class DownloadBinder extends Binder {
		/**
		 * 开始下载
		 */
		public void start() {
			// isDownload turns true only after the first progress message, so the live-thread
			// check blocks a second start before then.
			if (isDownload || downLoadThread != null
					&& downLoadThread.isAlive()) {
				return;
			}
			progress = 0;
			setUpNotification();
			new Thread() {
				@Override
				public void run() {
					startDownload();
				}
			}.start();
		}

		public int getProgress() {
			return progress;
		}

		/**
		 * 下载是否已完成并停止服务
		 * 
		 * @return true 已下载完成 否则没有
		 */
		public boolean serviceIsDestroy() {
			return serviceIsDestroy;
		}

		/**
		 * 取消通知
		 */
		public void cancelNotification() {
			// Clears the notification and isDownload only; the download thread keeps running.
			mHandler.sendEmptyMessage(2);
		}

		/**
		 * 添加回调接口
		 * 
		 * @param callback2
		 */
		public void addCallback(UpdateActivity.ICallbackResult callback2) {
			// Replaces any earlier callback.
			callback = callback2;
		}

	}
}
