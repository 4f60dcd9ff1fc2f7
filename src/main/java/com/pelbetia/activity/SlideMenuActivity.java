/*
 * Main screen of the app: a sliding menu wraps the content fragment, with a left menu fragment and
 * a right secondary menu fragment. On creation it can record a sign date, checks for an app update
 * and may open the left menu at once from the "left" extra. Each resume reloads the login state
 * from preferences and starts the chat service when logged in. Back closes an open menu first, and
 * otherwise exits only on a second press within two seconds.
 */
package com.pelbetia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.umeng.analytics.MobclickAgent;
import com.pelbetia.fragment.SlidingContentFragment2;
import com.pelbetia.fragment.SlidingLeftFragment;
import com.pelbetia.fragment.SlidingRightFragment;
import com.pelbetia.manager.SPManager;
import com.pelbetia.parse.ParserManager;
import com.pelbetia.service.ChatService;
import com.pelbetia.utils.TimeUtils;

import java.util.Timer;
import java.util.TimerTask;

import zjtr.client.android.R;

public class SlideMenuActivity extends BaseActivity {

	public SlidingMenu mSlidingMenu;

	/**
	 * Comes from the content fragment and is passed into the left fragment, so the two fragments
	 * can send updates to each other.
	 */
	private SlidingLeftFragment.OnChangeUpdateListener updateListener = null;

	/**
	 * Static, so the two-second exit window is shared by every instance of this activity.
	 */
	private static boolean isExit = false;

	private boolean first_login;

	private String left;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.slide_content_menu);

		first_login = getIntent().getBooleanExtra("first_login", false);
		// On a first login the current date from TimeUtils is saved under "sp_key_sign_flag".
		if (first_login) {
			SPManager.putString(prefrences, "sp_key_sign_flag",
					TimeUtils.getDate());
		}
		// 配置Sliding
		mSlidingMenu = new SlidingMenu(mContext);
		mSlidingMenu.setMode(SlidingMenu.LEFT);
		mSlidingMenu.setShadowDrawable(R.drawable.shape_shadow);
		mSlidingMenu.setShadowWidthRes(R.dimen.shadow_width);
		mSlidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		mSlidingMenu.setFadeDegree(0.35f);

		mSlidingMenu.setBehindCanvasTransformer(null);
		// 设置将哪进行滑动
		mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		mSlidingMenu.setBehindScrollScale(0f);
		mSlidingMenu.setBehindCanvasTransformer(null);
		mSlidingMenu.setSlidingEnabled(true);
		// 依附在当前Activity上
		mSlidingMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);

		mSlidingMenu.setMenu(R.layout.slide_left_menu);
		mSlidingMenu.setSecondaryMenu(R.layout.slide_right_menu);

		// 设置第二个菜单的阴影
		mSlidingMenu.setSecondaryShadowDrawable(R.drawable.shape_shadow_right);

		// 替换内容
		SlidingContentFragment2 contentFragment = new SlidingContentFragment2();
		// The listener must be taken from the content fragment before the left fragment is built,
		// because the left fragment receives it in its constructor.
		updateListener = contentFragment.getListener(); // 获取右边向左边传值的接口Listener
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.content_frame, contentFragment).commit();
		getSupportFragmentManager()
				.beginTransaction()
				.replace(R.id.left_frame,
						new SlidingLeftFragment(updateListener)).commit();
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.right_frame, new SlidingRightFragment()).commit();

		// Passes the current versionCode and false to the update check.
		ParserManager.updateApk(SlideMenuActivity.this,
				"http://203.0.113.1/version", versionCode, false);
		left = getIntent().getStringExtra("left");
		// Compared ignoring case, so an extra of "LEFT" also opens the left menu as soon as the
		// screen appears.
		if ("left".equalsIgnoreCase(left)) {
			mSlidingMenu.showMenu();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(SlideMenuActivity.class.getSimpleName());
		MobclickAgent.onResume(this);
		// 开启聊天服务
		uuid = prefrences.getString("login_uuid", "");
		isLogin = prefrences.getBoolean("login_status", false);
		vip = prefrences.getString("login_vip", "false");
		if (isLogin) {
			Intent intent = new Intent(SlideMenuActivity.this, ChatService.class);
			startService(intent);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(SlideMenuActivity.class.getSimpleName());
		MobclickAgent.onPause(this);
	}

	public boolean isFirst_login() {
		return first_login;
	}

	/**
	 * First call sets the flag, shows a hint and schedules a timer to clear it after 2000 ms; a
	 * second call inside that window finishes the activity. For example, presses at 0 s and 1.5 s
	 * exit, while presses at 0 s and 2.5 s only show the hint twice.
	 */
	public void exit() {
		if (!isExit) {
			isExit = true;
			Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
			Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					isExit = false;
				}
			}, 2000);
		} else {
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		if (!mSlidingMenu.isMenuShowing()) {
			exit();
		} else {
			mSlidingMenu.showContent();
		}
	}
}
