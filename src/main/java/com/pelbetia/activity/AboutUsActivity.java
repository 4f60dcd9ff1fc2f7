/*
 * Shows the about page with the installed version name and a marker that appears when the stored
 * server version is newer than versionCode. Tapping the update row shows a progress dialog and
 * sends a GET through RequestManager. The reply is parsed into an UpdateVersionInfo and, when an
 * update applies, passed to UpdateActivity as the "info" extra. The check compares versionCode
 * with both the version in the reply and the "server_version" value kept in the SPManager
 * preferences file.
 */
package com.pelbetia.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.umeng.analytics.MobclickAgent;
import com.pelbetia.application.RequestManager;
import com.pelbetia.info.UpdateVersionInfo;
import com.pelbetia.manager.SPManager;
import com.pelbetia.utils.ToastUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import zjtr.client.android.R;

public class AboutUsActivity extends BaseActivity implements OnClickListener {
	private ImageView iv_back;
	private TextView tv_title;
	private TextView tv_versionName;
	private TextView tv_update;
	
	private RelativeLayout personalcenter_rl_update;
	
	
	private ImageView iv_new;
	
	@Override
	protected void onCreate(Bundle arg0) {
		// Orientation is fixed to portrait before super.onCreate and the layout are set up.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		super.onCreate(arg0);
		setContentView(R.layout.activity_aboutus);
		
		
		ImageView iv_home = (ImageView)findViewById(R.id.iv_home);
		// The home shortcut is shown only when activityCount is 3 or more, or exactly -1;
		// otherwise it keeps the visibility set by the layout.
		if (activityCount >= 3 || activityCount == -1) {
			iv_home.setVisibility(View.VISIBLE);
		}
		iv_home.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				screenManager.backMainActivity();
			}
		});
		
		initView();
	}

	private void initView() {
		personalcenter_rl_update = (RelativeLayout)findViewById(R.id.personalcenter_rl_update);
		personalcenter_rl_update.setOnClickListener(this);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setVisibility(View.VISIBLE);
		
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("关于我们");
		tv_title.setVisibility(View.VISIBLE);
		iv_back.setOnClickListener(this);
		
		tv_versionName = (TextView)findViewById(R.id.tv_versionName);
		tv_versionName.setText("天人中医v"+getVersionName());
		
		tv_update = (TextView)findViewById(R.id.tv_update);
		
		iv_new = (ImageView)findViewById(R.id.iv_new);
		// The marker shows only while the installed code is below the stored server code. For
		// example, 5 < 7 shows it, and 7 < 7 hides it.
		if(versionCode < server_version){
			iv_new.setVisibility(View.VISIBLE);
		}else{
			iv_new.setVisibility(View.GONE);
		}
		
		tv_update.setText("当前版本v" + getVersionName());
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(AboutUsActivity.class.getSimpleName());
        MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(AboutUsActivity.class.getSimpleName());
        MobclickAgent.onPause(this);
	}

	/**
	 * 返回当前程序版本名
	 */
	@Override
	public String getVersionName() {
		// Falls back to "0" when the package lookup throws, so both labels still get text.
		String version = "0";
		try {
			PackageManager packageManager = getPackageManager();
			// getPackageName()是你当前类的包名，0代表是获取版本信息
			PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
			version = packInfo.versionName;
		} catch (Exception e) {
		}
		return version;
	}

	public void onClick(View view) {
		switch(view.getId()){
			case R.id.personalcenter_rl_update:
				// Both the success listener and the error listener of updateApk close this dialog.
				showDialogFragment("");
				updateApk(mContext,"http://203.0.113.1/version",versionCode,true);
				break;
			case R.id.iv_back:
				finish();
				break;
		}
	}
	
	
	
	/**
	 * This page passes isShow true, which opens UpdateActivity when versionCode is below the
	 * larger of the stored and remote codes, and shows the up-to-date toast otherwise. With isShow
	 * false, the method acts only when the remote code exceeds the stored one; it then saves the
	 * remote code and opens UpdateActivity.
	 */
	public void updateApk(final Context context,String url, final int versionCode, final boolean isShow) {
		StringRequest request = new StringRequest(Request.Method.GET, url, new Listener<String>() {
			public void onResponse(String response) {
				try {
					if(!isFinishing()){
						dismissDialogFragment();
						JSONObject jsonObject = new JSONObject(response);
						// A reply whose "type" is "Error", in any letter case, is ignored after
						// the dialog closes.
						if (!jsonObject.optString("type").equalsIgnoreCase("Error")) {
							UpdateVersionInfo info = new UpdateVersionInfo();
							info.version = jsonObject.optString("version");
							info.url = jsonObject.optString("url");
							info.updatetime = jsonObject.optString("updatetime");
							info.md5 = jsonObject.optString("md5");
							StringBuilder sb = new StringBuilder();
							// getJSONArray throws when "changelog" is missing, and parseInt below
							// throws on a non-numeric "version". Both land in the catch, so
							// neither the update screen nor the toast appears.
							JSONArray jsonArray = jsonObject.getJSONArray("changelog");
							// Entries are joined by newlines with none after the last one, so
							// ["a","b"] gives "a\nb".
							for (int i = 0; i < jsonArray.length(); i++) {
								if (i != jsonArray.length() - 1) {
									sb.append(jsonArray.optString(i) + "\n");
								} else {
									sb.append(jsonArray.optString(i));
								}
							}
							info.changelog = sb.toString();

							// 服务器版本
							SharedPreferences sp = context.getSharedPreferences(SPManager.sp_name, Context.MODE_PRIVATE);
							int server_version = sp.getInt("server_version", 0);
							// 远程版本
							int remote_version = Integer.parseInt(info.version);
							if (isShow) {
								// With versionCode 5, stored 7 and remote 5, the max is 7, so
								// UpdateActivity opens. With versionCode 5, stored 3 and remote 5,
								// the max is 5, so the toast shows.
								if (versionCode < Math.max(server_version, remote_version)) {
									Intent intent = new Intent(context, UpdateActivity.class);
									intent.putExtra("info", info);
									context.startActivity(intent);
								} else {
									if (versionCode >= remote_version) {
										ToastUtil.show(context, "当前已经是最新版本", true);
									}
								}
							} else {
								// With stored 3 and remote 4, the code saves 4 and opens
								// UpdateActivity. A later reply of 4 then matches the stored value
								// and does nothing.
								if (server_version != remote_version) {
									if (server_version < remote_version) {
										SPManager.putInt(context.getSharedPreferences(SPManager.sp_name, Context.MODE_PRIVATE), "server_version", remote_version);

										Intent intent = new Intent(context, UpdateActivity.class);
										intent.putExtra("info", info);
										context.startActivity(intent);
									}
								}

							}

						}
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, new ErrorListener() {
			public void onErrorResponse(VolleyError error) {
				dismissDialogFragment();
			}
		});
		RequestManager.addRequest(request);
	}

}
