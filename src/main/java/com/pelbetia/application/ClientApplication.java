/*
 * Sets up process-wide state when the app process starts. Analytics and crash reporting are
 * configured first. Then init migrates stored preferences by version, initializes the request and
 * image-loading libraries and builds an in-memory bitmap cache. Finally upload sends any saved
 * crash log on a background thread. The public prefrences and lruCache fields are the shared state
 * other code reaches through the application object, and both stay null until init has run inside
 * onCreate.
 */
package com.pelbetia.application;

import android.annotation.TargetApi;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.util.LruCache;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.umeng.analytics.MobclickAgent;
import com.pelbetia.manager.SPManager;
import com.pelbetia.manager.SqliteManager;
import com.pelbetia.utils.CrashHandler;
import com.pelbetia.utils.FileUtils;
import com.pelbetia.utils.TextContentUtils;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * 核心应用
 *
 */
public class ClientApplication extends Application {

	public SharedPreferences prefrences;
	/**
	 * Holds decoded bitmaps keyed by string. Capacity and entry sizes are both counted in
	 * kilobytes, so the limit is a memory budget rather than an item count.
	 */
	public LruCache<String, Bitmap> lruCache = null;

	@Override
	public void onCreate() {
		super.onCreate();
		MobclickAgent.setDebugMode(false);
		MobclickAgent.openActivityDurationTrack(false);
		// 在线参数
		MobclickAgent.updateOnlineConfig(this);
		// Lets the analytics library capture uncaught exceptions. The app's own CrashHandler is
		// registered right after.
		MobclickAgent.setCatchUncaughtExceptions(true);
		
		CrashHandler crashHandler = CrashHandler.getInstance();  
		// 注册crashHandler  
		crashHandler.init(getApplicationContext());  
		
		// init must finish before upload so that preferences and request setup exist. upload only
		// starts a thread, so onCreate does not wait on the network.
		init();
		
		upload();

	}

	/**
	 * 配置一些变量参数，在这里将进程全局共享的变量进行进程间初始化工作
	 */
	private void init() {
		
		prefrences = getSharedPreferences(SPManager.sp_name, MODE_PRIVATE);
		// getVersionCode yields 0 if the package lookup fails.
		int version = this.getVersionCode();
		int client_version = prefrences.getInt("client_version", 0);
		// A missing key reads as 0, so a fresh install also passes through both migration checks
		// below.
		if(client_version < 28){
			// version28以前的配置全部清空
			prefrences.edit().clear().commit();
		}
		// Example: a stored client_version of 30 skips the clear but still sets welcome. Clearing
		// runs first so that the welcome flag written here is not wiped.
		if(client_version < 67){
			SPManager.putBoolean(prefrences, "welcome", true);//欢迎页
		}
		// Written only after the checks, so the comparisons above always see the value left by the
		// previous launch.
		SPManager.putInt(prefrences, "client_version", version);
		
		int server_version = prefrences.getInt("server_version", 0);
		// server_version is only ever raised to the current version, never lowered.
		if(server_version == 0 || server_version < version){
			SPManager.putInt(prefrences, "server_version", version);
		}

		RequestManager.init(this);
		
		initImageLoader(getApplicationContext());

		// 创建缓存
		lruCache = new LruCache<String, Bitmap>(getImageCacheSize()) {

			// getByteCount exists only from API 12, which is what this annotation declares.
			@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
			@Override
			protected int sizeOf(String key, Bitmap value) {
				// Integer division in kilobytes: a 100x100 ARGB_8888 bitmap is 40000 bytes, so it
				// counts as 39.
				return value.getByteCount() / 1024;
			}
		};

	}
	
	public void upload(){
		new Thread() {
			public void run() {
				try {
					// Looks for a crash log in a fixed subfolder of the external directory
					// returned by FileUtils.
					String path = FileUtils.getExDirectoryPath(getApplicationContext()) + "/zjtr_client/crash" + File.separator + "crash.txt";
					File file = new File(path); 
					if (file.exists()) {
						HttpClient client = new DefaultHttpClient();
						HttpPost post = new HttpPost("http://203.0.113.10/crash");
						List<NameValuePair> nvps = new ArrayList<NameValuePair>();
						FileInputStream fis = new FileInputStream(file);
						String str = TextContentUtils.retrieveContent(fis);
						// The whole log text is sent as one form field named crash.
						nvps.add(new BasicNameValuePair("crash", str));
						// 设置参数给Post请求对象
						HttpEntity entity = new UrlEncodedFormEntity(nvps);
						post.setEntity(entity);
						HttpResponse response = client.execute(post);
						// The file is deleted only on HTTP 200, so a failed upload is retried on
						// the next launch.
						if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
							file.delete();
						}
					}
				} catch (Exception e) {
					// Any failure, such as a missing network or an unreadable file, is only
					// printed and leaves the file in place.
					e.printStackTrace();
				}
			}
		}.start();
	}
	
	public int getVersionCode() {
		int version = 0;
		// 获取packagemanager的实例
		try {
			PackageManager packageManager = getPackageManager();
			PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
			version = packInfo.versionCode;
		} catch (Exception e) {
		}
		return version;
	}

	/**
	 * 图片缓存
	 * 
	 * @return 图片缓存数
	 */
	public int getImageCacheSize() {
		// 获取应用程序最大可用内存
		int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
		// 设置图片缓存大小为程序最大可用内存的1/8
		int cacheSize = maxMemory / 8;
		// Example: a 64 MB heap gives 65536 KB / 8 = 8192 KB of cache.
		return cacheSize;
	}

	private void onTerminal() {
		SqliteManager.closeDatabase();
	}

	/**
	 * @Description 初始化图片缓存
	 * @param context
	 */
	public void initImageLoader(Context context) {
		// The disk cache lives in the app's own cache directory, under a fixed relative folder.
		File cacheDir = StorageUtils.getOwnCacheDirectory(context,
				"zjtr_client/Cache1");
		// Keeps one size per image in memory, names disk files by MD5, does not limit disk cache
		// size, and loads the most recently requested images first (LIFO).
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.defaultDisplayImageOptions(DisplayImageOptions.createSimple())
				.discCache(new UnlimitedDiscCache(cacheDir)) // 自定义缓存路径
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.writeDebugLogs().build();
		// ImageLoader.getInstance() must receive this configuration before any screen uses it to
		// display images.
		ImageLoader.getInstance().init(config);
	}
}
