/*
 * Runs a background loop that repeatedly asks a message endpoint for updates for the logged-in
 * user, stores incoming pushes in SQLite, posts system notifications and, when a client has
 * registered a callback, forwards matching results to it. onCreate registers a connectivity
 * receiver and starts one pull thread, which calls accessNetWork over and over while pulling is
 * true. All waiting and waking goes through the shared monitor `object`: the pull thread waits on
 * it while offline or after failures, and the network receiver and onDestroy notify it. The msgid
 * and flag extras passed by clients decide whether a response goes to the callback, is parsed and
 * stored, or both.
 */
package com.pelbetia.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.photoselector.R;
import com.pelbetia.activity.ChatActivity;
import com.pelbetia.activity.ConstitutionPlanActivity;
import com.pelbetia.activity.HerbalistMsgDetailActivity;
import com.pelbetia.activity.MyMessageDetailActivity;
import com.pelbetia.info.HerbalistArticleInfo;
import com.pelbetia.info.PushBroadcastInfo;
import com.pelbetia.info.PushInfo;
import com.pelbetia.info.PushScanClinicShop;
import com.pelbetia.info.PushScanMealOrder;
import com.pelbetia.info.ScanMoxbust;
import com.pelbetia.info.Second_pushinfo;
import com.pelbetia.info.ServiceExpireInfo;
import com.pelbetia.info.TizhiYangShengInfo;
import com.pelbetia.manager.SPManager;
import com.pelbetia.manager.SqliteManager;
import com.pelbetia.parse.ParserManager;
import com.pelbetia.utils.DateUtils;
import com.pelbetia.utils.LogUtils;
import com.pelbetia.utils.NetworkUtils;
import com.pelbetia.utils.Notifications;
import com.pelbetia.utils.SolarTermsUtils;
import com.pelbetia.utils.TextContentUtils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class ChatService extends Service{
	private SharedPreferences prefrences;
	private ChatBinder binder;
	private NetworkReceiver receiver;
	/**
	 * Routing mode taken from the flag extra: 3 sends a matching comment reply to the callback as
	 * raw text, 1 or 2 sends parsed results, and any other value sends nothing to the callback;
	 * removeCallback resets it to 0.
	 */
	private int flag=0;
	/**
	 * In flag-3 mode this is compared, ignoring case, with the message id in the response; an
	 * empty or null value never matches.
	 */
	private String msgId="";
	/**
	 * Monitor shared by the pull thread, the network receiver and onDestroy; accessNetWork holds
	 * it for a whole pass, HTTP call included, and lets go of it only inside wait.
	 */
	private Object object= new Object();
	private boolean network_connect=false;
	public static final int mNotificationId = 1;
	private SqliteManager sqliteManager;
	private NotificationCompat.Builder mBuilder;
	private int notifyCount = 0;
	/**
	 * Time in ms at which the last failure handling ended; 0 until the first failure.
	 */
	private long excption_time = 0;
	/**
	 * Used in ms (120 s) for both HTTP timeouts and for the length of the failure back-off wait.
	 */
	private int timeout=120000;
	private HttpURLConnection urlConnection=null;
	/**
	 * The same list instance is handed to SolarTermsUtils.getJieqi on every pass.
	 */
	private List<long[]> list=new ArrayList<long[]>();
	/**
	 * Volatile because onDestroy clears it on the main thread while the pull thread reads it.
	 */
	private volatile boolean pulling=true;
	@Override
	public void onCreate() {
		super.onCreate();
		prefrences = getSharedPreferences(SPManager.sp_name, 0);
		binder = new ChatBinder();
		// 注册网络改变监听
		receiver = new NetworkReceiver();
		IntentFilter filter =new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(receiver, filter);
		network_connect = NetworkUtils.isNetworkConnected(this);
		this.sqliteManager = SqliteManager.getInstance(this);
		// Started last, after the receiver and sqliteManager exist, since the pull thread relies
		// on both.
		startPull();
	}   
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if(intent!=null){
			// A missing msgid extra leaves msgId null, which fails the flag-3 match because
			// equalsIgnoreCase(null) is false.
			msgId=intent.getStringExtra("msgid");
			flag=intent.getIntExtra("flag", 0);
		}
		
		return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		if(intent!=null){
			// Same routing setup as onStartCommand, so a binding client fixes msgId and flag
			// before it adds its callback.
			this.msgId=intent.getStringExtra("msgid");
			this.flag=intent.getIntExtra("flag", 0);
		}
		return binder;
	}
	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
		// Cleared before the wake-up so that a pull thread woken from wait sees false and returns.
		pulling=false;
		// notifyAll needs the monitor, which the pull thread may hold for up to 120 s during an
		// HTTP call; taking it on a separate thread keeps the main thread from blocking.
		new Thread(){
			public void run() {
				synchronized (object) {
					object.notifyAll();
				}
			}
		}.start();
	}
	
	/**
	 * Lets a bound client attach a callback; removeCallback also clears msgId and flag so no
	 * further results are routed.
	 */
	public class ChatBinder extends Binder{
		public void addCallback(ICallbackResult callback){
			ChatService.this.callback=callback;
		}
		public void removeCallback(){
			ChatService.this.callback=null;
			ChatService.this.msgId="";
			ChatService.this.flag=0;
		}
	}
	
	public void startPull(){
		new Thread(){
			public void run() {
				// The flag is read only between passes, so a pass already in progress finishes its
				// request before the thread stops.
				while(pulling){
					LogUtils.log("startPullThread", "startPullThread+++++");
					accessNetWork();
				}
			}
		}.start();
	}
	public void accessNetWork(){
		synchronized(object){
			try{
				Log.i(ChatService.class.getSimpleName(), "network_connect="+network_connect);
				// Connectivity is checked again here instead of trusting the value last written by
				// the receiver.
				network_connect=NetworkUtils.isNetworkConnected(this);
				if(!network_connect){
					// Waits once and gives up the monitor meanwhile; the receiver wakes it on
					// reconnect and onDestroy wakes it on shutdown.
					object.wait();
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			try {
				// Stops a pass that onDestroy woke, before any request is made.
				if(!pulling){
					return;
				}
				String ids=prefrences.getString("login_uuid", "");
				if(TextUtils.isEmpty(ids)){
					// With no logged-in user the throw leads to the back-off in the catch instead
					// of a request.
					throw new Exception();
				}
				// The solar-term check runs each pass before the request, so it is skipped while
				// logged out.
				TizhiYangShengInfo jieqi = SolarTermsUtils.getJieqi(list,this);
				if (null != jieqi) {
					setNotification(jieqi);
					this.sqliteManager.updateJieQi(jieqi.jieqiPinYin);
				}	
				// The user id is the last path segment; the session key goes in the header set
				// below.
				URL url =new URL("http://203.0.113.10/chk_message/"+ids);
				Log.i(ChatService.class.getSimpleName(), "url:" + url.getPath());
				urlConnection=(HttpURLConnection) url.openConnection();
				urlConnection.setRequestProperty("x-etcm-sid", prefrences.getString("login_sessionkey", ""));
				urlConnection.setConnectTimeout(timeout);
				urlConnection.setReadTimeout(timeout);
				urlConnection.connect();
				InputStream is=urlConnection.getInputStream();
				String resData=TextContentUtils.retrieveContent(is);
				LogUtils.log("dddd", resData);
				// On an error response the login info is cleared, so later passes take the
				// empty-uuid path and back off until the user logs in again.
				if(ParserManager.checkError(resData)){
					SPManager.clearLoginInfo(getSharedPreferences(SPManager.sp_name, Context.MODE_PRIVATE));
					throw new Exception();
				}else{
					// A reply is routed raw only if all hold: flag 3, a callback present, a
					// comment-type response, and a non-empty msgId equal to its message id. Such a
					// reply is not stored or notified.
					if ((this.flag == 3)&&(this.callback != null)&&ParserManager.getCommentType(resData)
							&& ParserManager.getCommentMsgId(resData).equalsIgnoreCase(this.msgId) && (!TextUtils.isEmpty(this.msgId))) {
						this.callback.OnBackResult(resData);
					}else{
						// This local shadows the monitor field only inside this block; the catch
						// below still waits on the field.
						Object object=ParserManager.getChatServiceParser(resData);
						if(object==null){
							throw new Exception();
						}else{
							if (object instanceof PushInfo) {
								this.sqliteManager.insertMsgPush((PushInfo) object,ids);
							}else if(object instanceof PushBroadcastInfo){
								this.sqliteManager.insertBroadcast((PushBroadcastInfo) object);
							}
							// A parsed result goes to the callback and still gets a notification
							// afterwards.
							if (((this.flag == 1)||(this.flag == 2)) && this.callback != null) {
								this.callback.OnBackResult(object);	
							}
							setNotification(object);
						}
					}
				}
				// Closed only when the pass succeeds; a throw above skips this line.
				is.close();
			}catch(Exception e){
				// back off when failures follow each other quickly
				long time=System.currentTimeMillis();
				// Example: a first failure at t sets the stamp to t, the gap is 0 so it waits 120
				// s, and the stamp becomes about t+120 s. A failure at t+125 s (gap 5 s) waits
				// again; one at t+200 s (gap 80 s) returns at once and retries.
				if(excption_time==0){excption_time=time;}
				if(time-excption_time<10*1000){
					try {
						synchronized(object){
							// The lock is already held, so this re-entry is immediate; wait gives
							// it up, and notifyAll from the receiver or onDestroy ends the wait
							// early.
							object.wait(timeout);
						}
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				}
				// Stamped after the wait, so the 10 s window counts from the end of the previous
				// back-off.
				excption_time=System.currentTimeMillis();
			}
		}
	}
	
	/**
	 * Picks a branch by runtime type, and an unknown type posts nothing. Each branch uses
	 * notifyCount++ as the PendingIntent request code and the raised value as the notification id,
	 * e.g. 0 gives request 0 and id 1, so every notification is shown separately with its own
	 * intent.
	 */
	public void setNotification(Object object){
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		if (object instanceof PushInfo) {
		    Intent resultIntent = null;
		    PushInfo pushinfo=(PushInfo) object;
		    resultIntent = new Intent(this, ChatActivity.class);
		    resultIntent.putExtra("msgId", pushinfo.msgid);
		    resultIntent.putExtra("jumpFlag",1); 
		    // Group comments are flagged so ChatActivity opens the group view.
		    if ("GroupComment".equalsIgnoreCase(pushinfo.type)) {
		    	resultIntent.putExtra("isGroup", true);
			}else{
				resultIntent.putExtra("isGroup", false);
			}
		    resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    PendingIntent resultPendingIntent = PendingIntent.getActivity(this,
		    		notifyCount++, resultIntent,PendingIntent.FLAG_CANCEL_CURRENT);
		    
			Notification notification = Notifications.build(this,R.drawable.ic_launcher,resultPendingIntent, pushinfo.content, "天人中医专家已回复您的提问", pushinfo.content);
			mNotificationManager.notify(notifyCount, notification);
		}else if(object instanceof HerbalistArticleInfo){
			Intent resultIntent = null;
		    HerbalistArticleInfo articleInfo=(HerbalistArticleInfo) object;
		    resultIntent = new Intent(this, HerbalistMsgDetailActivity.class);
		    resultIntent.putExtra("aid", articleInfo.aid); 
		    resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    PendingIntent resultPendingIntent = PendingIntent.getActivity(this,
		    		notifyCount++, resultIntent,PendingIntent.FLAG_CANCEL_CURRENT);
			Notification notification =Notifications.build(this,R.drawable.ic_launcher,resultPendingIntent,articleInfo.title,"新闻资讯","");
			mNotificationManager.notify(notifyCount, notification);
	    }else if (object instanceof TizhiYangShengInfo) {
	    	 Intent resultIntent = null;
	 	    TizhiYangShengInfo tz=(TizhiYangShengInfo) object;
	 	    resultIntent = new Intent(this, ConstitutionPlanActivity.class);
	 	    resultIntent.putExtra("jieqi",tz.jieqi);
	 	    resultIntent.putExtra("tizhi",tz.tizhi);
	 	    resultIntent.putExtra("time", DateUtils.getSplashImgTime());
	 	    resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	 	    PendingIntent resultPendingIntent = PendingIntent.getActivity(this,
	 	    		notifyCount++, resultIntent,PendingIntent.FLAG_CANCEL_CURRENT);
	 		Notification notification =Notifications.build(this,R.drawable.ic_launcher,resultPendingIntent,tz.jieqi+"节气到了，请查看新的养生方案","天人中医专家已回复您的提问",tz.jieqi+"节气到了，请查看新的养生方案");
	 		mNotificationManager.notify(notifyCount, notification);
		}else if (object instanceof ScanMoxbust) {
			ScanMoxbust info = (ScanMoxbust) object;
			Intent regain = new Intent();
	 	    Intent resultIntent = new Intent();
	 	    resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	 	    PendingIntent resultPendingIntent = PendingIntent.getActivity(this,
	 	    		notifyCount++, resultIntent,PendingIntent.FLAG_CANCEL_CURRENT);
	 		Notification notification =Notifications.build(this,R.drawable.ic_launcher,resultPendingIntent,"","灸服务","您的灸服务已使用一次");
	 		mNotificationManager.notify(notifyCount, notification);
	 		regain.putExtra("oid", info.oid);
	 		regain.putExtra("whitchOrderType", "ScanMoxbust");
	 		regain.setAction("com.pull.chatService");
	 		sendBroadcast(regain);
		} else if (object instanceof PushScanClinicShop) {
			 Intent regain = new Intent();
			 Intent resultIntent = new Intent();
	 	    resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	 	    PendingIntent resultPendingIntent = PendingIntent.getActivity(this,
	 	    		notifyCount++, resultIntent,PendingIntent.FLAG_CANCEL_CURRENT);
	 		Notification notification =Notifications.build(this,R.drawable.ic_launcher,resultPendingIntent,"","商城","您的商品已使用");
	 		mNotificationManager.notify(notifyCount, notification);
	 		regain.putExtra("whitchOrderType", "ScanClinicShop");
	 		regain.putExtra("oid", ((PushScanClinicShop)object).oid);
	 		regain.setAction("com.pull.chatService");
	 		sendBroadcast(regain);
		} else if ((object instanceof String) && ((String)object).equalsIgnoreCase("ScanScard")) {
			Intent resultIntent = new Intent();
	 	    resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	 	    PendingIntent resultPendingIntent = PendingIntent.getActivity(this,
	 	    		notifyCount++, resultIntent,PendingIntent.FLAG_CANCEL_CURRENT);
	 		Notification notification =Notifications.build(this,R.drawable.ic_launcher,resultPendingIntent,"","服务卡","您的服务已使用一次");
	 		mNotificationManager.notify(notifyCount, notification);
		} else if ((object instanceof String)) {
			Intent resultIntent = new Intent();
	 	    resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	 	    PendingIntent resultPendingIntent = PendingIntent.getActivity(this,
	 	    		notifyCount++, resultIntent,PendingIntent.FLAG_CANCEL_CURRENT);
	 		Notification notification =Notifications.build(this,R.drawable.ic_launcher,resultPendingIntent,"","付款提示",object.toString());
	 		mNotificationManager.notify(notifyCount, notification);
		} else if (object instanceof PushScanMealOrder) {
			 Intent regain = new Intent();
			 Intent resultIntent = new Intent();
	 	    resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	 	    PendingIntent resultPendingIntent = PendingIntent.getActivity(this,
	 	    		notifyCount++, resultIntent,PendingIntent.FLAG_CANCEL_CURRENT);
	 		Notification notification =Notifications.build(this,R.drawable.ic_launcher,resultPendingIntent,"","会员尊享","您的服务已使用一次");
	 		mNotificationManager.notify(notifyCount, notification);
	 		regain.putExtra("whitchOrderType", "ScanMealOrder");
	 		regain.putExtra("mid", ((PushScanMealOrder)object).mid);
	 		regain.putExtra("oid", ((PushScanMealOrder)object).oid);
	 		regain.setAction("com.pull.chatService");
	 		sendBroadcast(regain);
		} else if (object instanceof ServiceExpireInfo) {
			ServiceExpireInfo serviceExpireInfo = (ServiceExpireInfo) object;
			Intent resultIntent = new Intent();
	 	    resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	 	    PendingIntent resultPendingIntent = PendingIntent.getActivity(this,
	 	    		notifyCount++, resultIntent,PendingIntent.FLAG_CANCEL_CURRENT);
	 		Notification notification =Notifications.build(this,R.drawable.ic_launcher,resultPendingIntent,"","付款提示",serviceExpireInfo.Msg);
	 		mNotificationManager.notify(notifyCount, notification);
		} else if (object instanceof Second_pushinfo) {
			Second_pushinfo second_pushinfo = (Second_pushinfo) object;
			Intent resultIntent = new Intent();
	 	    resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	 	    PendingIntent resultPendingIntent = PendingIntent.getActivity(this,
	 	    		notifyCount++, resultIntent,PendingIntent.FLAG_CANCEL_CURRENT);
	 	    String content = "";
	 	    // A servicetype that matches none of these leaves content empty.
	 	    if (second_pushinfo.servicetype.equalsIgnoreCase("health_family")) {
	 	    	content = "收到新的健康评估";
			}else if (second_pushinfo.servicetype.equalsIgnoreCase("health_vip")) {
				content = "收到新的健康评估";
			}else if (second_pushinfo.servicetype.equalsIgnoreCase("health_scard")) {
				content = "收到新的健康评估";
			}else if (second_pushinfo.servicetype.equalsIgnoreCase("baogao_family")) {
				content = "收到新的报告解读";
			}else if (second_pushinfo.servicetype.equalsIgnoreCase("baogao_vip")) {
				content = "收到新的报告解读";
			}else if (second_pushinfo.servicetype.equalsIgnoreCase("baogao_scard")) {
				content = "收到新的报告解读";
			}
	 		Notification notification =Notifications.build(this,R.drawable.ic_launcher,resultPendingIntent,"","提示信息",content);
	 		mNotificationManager.notify(notifyCount, notification);
		}else if (object instanceof PushBroadcastInfo) {
			PushBroadcastInfo broadcastInfo = (PushBroadcastInfo) object;
			Intent broadcast = null;
		    broadcast = new Intent(this, MyMessageDetailActivity.class);
		    broadcast.putExtra("content", broadcastInfo.title);
		    broadcast.putExtra("bid", broadcastInfo.bid);
		    broadcast.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    PendingIntent resultPendingIntent = PendingIntent.getActivity(this,
		    		notifyCount++, broadcast,PendingIntent.FLAG_CANCEL_CURRENT);
			Notification notification =Notifications.build(this,R.drawable.ic_launcher,resultPendingIntent,"","我的消息",broadcastInfo.title);
			mNotificationManager.notify(notifyCount, notification);
		}
	}
	
	
	/**
	 * Receives the raw response String in flag-3 mode or the parsed object in flag 1 or 2, always
	 * called on the pull thread, not the main thread.
	 */
	public  interface ICallbackResult{
		   public void OnBackResult(Object object);
		}
    /**
     * Set and cleared through ChatBinder on the client's thread and read by the pull thread.
     */
    private ICallbackResult callback;
	private class NetworkReceiver extends BroadcastReceiver {
	
			@Override
			public void onReceive(final Context context, Intent intent) {
			     if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
			    	 // Only feeds the log line and the check below; accessNetWork rechecks
			    	 // connectivity itself.
			    	 network_connect=NetworkUtils.isNetworkConnected(context);
			    	 Log.i(ChatService.class.getSimpleName(), "onReceive: network_connect="+network_connect);
			    	 // Wakes the pull thread only when connected, on a new thread for the same
			    	 // monitor reason as onDestroy; this also cuts a back-off wait short.
			    	 new Thread(){
						public void run() {
							 if (network_connect) {
								 synchronized (object) {
									 object.notifyAll();
								}
							 }
						}
					}.start();
			     }else if(intent.getAction().equalsIgnoreCase("")){
				}
		}
	}
}
