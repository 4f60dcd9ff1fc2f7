/*
 * Splash screen that waits for both a 1.5 second delay and the database setup before moving on,
 * then routes to the welcome, main or health questionnaire screen. A saved database version lower
 * than SqliteManager.version causes the database to be deleted and the copy to run again. Each
 * background task sets its own flag on the UI thread, and whichever finishes second calls
 * toActivity, so navigation waits for both.
 */
package com.pelbetia.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.umeng.analytics.MobclickAgent;
import com.pelbetia.manager.SPManager;
import com.pelbetia.manager.SqliteManager;

import zjtr.client.android.R;

public class SplashActivity extends BaseActivity {

	private boolean isCopyDataFinish;
	private boolean isAnimFinish;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		prefrences = getSharedPreferences(SPManager.sp_name,
				Context.MODE_PRIVATE);
		int version = prefrences.getInt("database_version", 1);
		// With no saved value the version counts as 1, so for example a SqliteManager.version of 2
		// deletes the database and clears "copy_database" to force a fresh copy.
		if (version < SqliteManager.version) {
			SPManager.putInt(prefrences, "database_version",
					SqliteManager.version);
			sqliteManager.deleteDatabase(mContext);
			SPManager.putBoolean(prefrences, "copy_database", false);
		}
		anim();
		copyDataBase();
		SqliteManager.clear();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(SplashActivity.class.getSimpleName());
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(SplashActivity.class.getSimpleName());
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * The sleep runs on a background thread so the UI stays responsive; an interrupt only cuts the
	 * wait short.
	 */
	private void anim() {
		new Thread() {
			public void run() {

				try {
					sleep(1500);
				} catch (Exception e) {
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Flags are set and checked only on the UI thread, so the two tasks cannot
						// both see the other unfinished, and navigation is not skipped.
						isAnimFinish = true;
						if (isCopyDataFinish) {
							toActivity();
						}
					}
				});
			}
		}.start();
	}

	private void copyDataBase() {
		// When the copy was already done, the flag is set at once and the delay thread alone
		// triggers navigation.
		if (prefrences.getBoolean("copy_database", false)) {
			isCopyDataFinish = true;
		} else {
			new Thread() {
				public void run() {
					SqliteManager.init(getApplicationContext());
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							isCopyDataFinish = true;
							if (isAnimFinish) {
								toActivity();
							}
						}
					});
				}
			}.start();
		}
	}

	private void toActivity() {
		// "welcome" defaults to true, so a fresh install goes to the welcome screen;
		// "health_30_key" defaults to false, so the questionnaire is shown until it is set.
		if (prefrences.getBoolean("welcome", true)) {
			startActivity(new Intent(mContext, WelcomeActivity.class));
		} else if (prefrences.getBoolean("health_30_key",
				false)) {
			startActivity(new Intent(mContext, SlideMenuActivity.class));
		} else {
			startActivity(new Intent(mContext,
					HealthQuestionAndAnswerActivity.class));
		}
		// The splash is finished after starting the next screen, so back does not return to it.
		if (!isFinishing()) {
			finish();
		}
	}

}
