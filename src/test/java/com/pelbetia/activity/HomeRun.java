package com.pelbetia.activity;

import android.content.Context;

import com.pelbetia.AppRun;
import com.pelbetia.manager.SqliteManager;

import org.robolectric.RuntimeEnvironment;

/** What the home and reading tests share: the first run's local data. */
class HomeRun {

	/** Copies the content database as the splash does on the first run, and signs in when asked. */
	static void start(boolean signedIn) {
		Context app = RuntimeEnvironment.getApplication();
		// This is the first-run database copy, done before any sign-in.
		SqliteManager.init(app);
		if (signedIn) {
			AppRun.signIn(app, "u1001", "s-u1001", "13800000001");
		}
	}
}
