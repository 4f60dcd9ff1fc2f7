/*
 * Checks the home screen of signed-in user u1001 against the local server. Opening it loads the
 * home content, stores the user's points and today's sign-in mark in shared preferences, shows the
 * sign-in dialog and adds a points record on the server. setUp initialises the SQLite manager and
 * signs in before any screen opens, and keeps the preferences that both tests read. The second
 * test clears the local mark to show that the server alone refuses a second sign-in on the same
 * day.
 */
package com.pelbetia.activity;

import static com.pelbetia.AppRun.dialog;
import static com.pelbetia.AppRun.dialogTexts;
import static com.pelbetia.AppRun.texts;
import static com.pelbetia.AppRun.user;
import static com.pelbetia.AppRun.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.pelbetia.AppRun;
import com.pelbetia.manager.SPManager;
import com.pelbetia.manager.SqliteManager;
import com.pelbetia.utils.TimeUtils;
import com.pelbetia.vipprivilege.HealthCardDetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import zjtr.client.android.R;

/** J08: the home screen of a signed-in user, with the daily sign-in points. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobTest {

	/**
	 * The app's shared preferences, read by both tests for points and the sign-in mark.
	 */
	private SharedPreferences prefs;

	@Before
	public void setUp() throws Exception {
		AppRun.startServer();
		Context app = RuntimeEnvironment.getApplication();
		// Initialised before any screen opens, since the home screen is launched right after
		// setUp.
		SqliteManager.init(app);
		AppRun.signIn(app, "u1001", "s-u1001", "13800000001");
		prefs = app.getSharedPreferences(SPManager.sp_name, Context.MODE_PRIVATE);
	}

	@After
	public void tearDown() {
		AppRun.stopServer();
	}

	@Test
	public void signedInHomeShowsItsContentAndSignsInForTodaysPoints() throws Exception {
		final SlideMenuActivity main = AppRun.launch(SlideMenuActivity.class, new Intent());
		final View window = main.getWindow().getDecorView();
		// 125 is the user's points after the sign-in's five are added.
		assertTrue(waitUntil(() -> "125".equals(prefs.getString("sp_key_integral", ""))));
		// The home content arrives later than the points, so it gets a longer wait of 5.
		assertTrue(waitUntil(() -> texts(window).contains("百草堂国医馆"), 5));
		String texts = texts(window);
		assertTrue(texts.contains("王仲和"));
		assertTrue(texts.contains("健康档案"));
		assertFalse(texts.contains("推荐媒体机构"));
		assertEquals("1", prefs.getString("geremxinxi", ""));

		// The sign-in dialog announces the five points.
		assertTrue(dialogTexts().contains("签到成功＋5积分"));
		assertEquals(TimeUtils.getDate(), prefs.getString("sp_key_sign_flag", ""));
		JsonArray points = AppRun.server.store.all("integral");
		// The last points record is the one this sign-in added.
		JsonObject signed = points.get(points.size() - 1).getAsJsonObject();
		assertEquals("u1001", signed.get("uid").getAsString());
		assertEquals("sign", signed.get("type").getAsString());
		assertEquals("125", user("u1001", "integral"));

		// The health card of the card list is offered to the signed-in non-member.
		main.findViewById(R.id.ll_my_health_noVipShow).performClick();
		assertEquals(HealthCardDetailActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theServerGivesTheSignInPointsOnlyOnceADay() throws Exception {
		SlideMenuActivity first = AppRun.launch(SlideMenuActivity.class, new Intent());
		assertTrue(waitUntil(() -> "125".equals(prefs.getString("sp_key_integral", ""))));
		first.finish();
		// Record count after the day's first sign-in, compared after the second launch.
		int records = AppRun.server.store.all("integral").size();

		// Another device (no local sign-in mark) signs in again the same day: refused, no points.
		prefs.edit().remove("sp_key_sign_flag").commit();
		// Resets the shown dialogs so that dialog() can only return one from the second launch.
		ShadowDialog.reset();
		AppRun.launch(SlideMenuActivity.class, new Intent());
		// Never true, so this only waits the full 3 for the second launch's requests to finish.
		waitUntil(() -> false, 3);
		assertEquals(records, AppRun.server.store.all("integral").size());
		assertEquals("125", user("u1001", "integral"));
		assertNull(dialog());
		// A refused sign-in leaves no local mark.
		assertEquals("", prefs.getString("sp_key_sign_flag", ""));
	}
}
