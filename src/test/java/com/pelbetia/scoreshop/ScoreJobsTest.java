/*
 * Drives the points screens against a local server that is started for each test: the balance
 * screen with its records, the shop, an item detail, the redeem screen and the redemption records,
 * then the earn and rules screens. Each screen is reached by clicking in the one before it and
 * following the activity that click starts, so the steps must run in this order. Whether a
 * redemption was charged is checked in two places: the user's integral and the inteorders records
 * kept by the server.
 */
package com.pelbetia.scoreshop;

import static com.pelbetia.AppRun.assertShows;
import static com.pelbetia.AppRun.dialog;
import static com.pelbetia.AppRun.dialogTexts;
import static com.pelbetia.AppRun.stored;
import static com.pelbetia.AppRun.texts;
import static com.pelbetia.AppRun.toast;
import static com.pelbetia.AppRun.user;
import static com.pelbetia.AppRun.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.pelbetia.AppRun;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import zjtr.client.android.R;

/** J53: the points balance and its records, the points shop, redeeming, the redemption records, earning, the rules. */
@RunWith(RobolectricTestRunner.class)
public class ScoreJobsTest {

	@Before
	public void setUp() throws Exception {
		// Each test gets a fresh server and a signed-in user u1001, who starts with 120 points and
		// one earlier redemption.
		AppRun.startServer();
		AppRun.signIn(RuntimeEnvironment.getApplication(), "u1001", "s-u1001", "13800000001");
	}

	@After
	public void tearDown() {
		AppRun.stopServer();
	}

	@Test
	public void redeemPointsForAShopItemUntilTheyRunShort() throws Exception {
		final Activity score = AppRun.launch(MyScoreActivity.class, new Intent());
		assertShows(score, "积分:\n120", "兑换 中医养生手册\n", "-50\n", "签到积分\n", "+20\n");

		score.findViewById(R.id.tv_score_shop).performClick();
		final Activity shop = AppRun.follow(score);
		assertShows(shop, "艾灸贴", "80积分");
		grid(shop).performItemClick(null, 1, 0);
		Activity detail = AppRun.follow(shop);
		assertEquals("80", ((android.widget.TextView) detail.findViewById(R.id.tv_score_point)).getText().toString());
		detail.findViewById(R.id.bt_pay).performClick();
		final Activity redeem = AppRun.follow(detail);
		assertShows(redeem, "浙江省-杭州市西湖区文三路1号");

		redeem.findViewById(R.id.bt_pay).performClick();
		dialog().findViewById(R.id.alert_ok).performClick(); // 确认兑换
		assertTrue(waitUntil(() -> dialogTexts().contains("兑换成功")));
		// 120 points minus the 80-point item leaves 40. The count of 2 orders is the earlier
		// handbook redemption plus this one.
		assertEquals("40", user("u1001", "integral"));
		assertEquals(2, stored("inteorders", "uid", "u1001").size());

		dialog().findViewById(R.id.alert_ok).performClick(); // 查看详情
		final Activity records = AppRun.follow(redeem);
		assertTrue(records instanceof ScoreJiluActivity);
		assertShows(records, "艾灸贴", "待发货", "中医养生手册", "已发货");

		// 40 points left: a second one is refused.
		redeem.findViewById(R.id.bt_pay).performClick();
		dialog().findViewById(R.id.alert_ok).performClick();
		// With 40 points left, the 80-point item is refused. Neither the balance nor the order
		// count changes.
		assertTrue(waitUntil(() -> toast().equals("您的积分不足")));
		assertEquals("40", user("u1001", "integral"));
		assertEquals(2, stored("inteorders", "uid", "u1001").size());
	}

	@Test
	public void waysToEarnAndTheRules() throws Exception {
		Activity score = AppRun.launch(MyScoreActivity.class, new Intent());
		score.findViewById(R.id.tv_score_make).performClick();
		final Activity earn = AppRun.follow(score);
		// The earn grid fills only after a server reply, so its count is polled rather than read
		// at once.
		assertTrue(waitUntil(() -> grid(earn).getAdapter().getCount() == 3));
		score.findViewById(R.id.tv_score_regulation).performClick();
		Activity rules = AppRun.follow(score);
		assertTrue(texts(rules).contains("签到\n每次\n5积分"));
	}

	/**
	 * Unwraps the pull-to-refresh container to reach the inner GridView, which is what takes item
	 * clicks.
	 */
	private static GridView grid(Activity screen) {
		return ((PullToRefreshGridView) screen.findViewById(R.id.pull_refresh_list)).getRefreshableView();
	}
}
