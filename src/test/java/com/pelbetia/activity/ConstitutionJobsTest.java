/*
 * Drives the constitution screens under Robolectric against the local server that AppRun starts.
 * Each test signs in user u1001, launches or follows screens, answers questionnaires page by page,
 * and checks what the screens show and what the server's store holds afterwards. answer taps a
 * radio button on the current page fragment, then advances the clock so the delayed page turn
 * runs; settle does that clock step alone. latest reads saved results back from the store's
 * testrecords, and rowText and click read and tap list rows through the adapter.
 */
package com.pelbetia.activity;

import static com.pelbetia.AppRun.rows;
import static com.pelbetia.AppRun.stored;
import static com.pelbetia.AppRun.text;
import static com.pelbetia.AppRun.toast;
import static com.pelbetia.AppRun.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.pelbetia.AppRun;
import com.pelbetia.manager.SPManager;
import com.pelbetia.manager.SqliteManager;
import com.pelbetia.vipprivilege.TehuiDetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import zjtr.client.android.R;

/** J16-J21: constitution tests, the regimen plan, constitution products and tea shop, my constitution history. */
@RunWith(RobolectricTestRunner.class)
public class ConstitutionJobsTest {

	/**
	 * Order matters: startServer clears SqliteManager before the database directory is made and
	 * init copies the content tables in. Signing in last writes the login preferences for u1001.
	 */
	@Before
	public void setUp() throws Exception {
		AppRun.startServer();
		Application app = RuntimeEnvironment.getApplication();
		// The content tables come from the asset copy SplashActivity makes (SqliteManager.init) before any screen.
		app.getDatabasePath("zhongyi.db").getParentFile().mkdirs();
		SqliteManager.init(app);
		// Every stored-record check below looks up uid u1001, the user signed in here.
		AppRun.signIn(app, "u1001", "s-u1001", "13800000001");
	}

	@After
	public void tearDown() {
		// Cancels pending requests, stops the server, removes its working copy of the store and
		// closes the database, so no test sees another's records.
		AppRun.stopServer();
	}

	@Test
	public void fullQuestionnaireFromTheMainScreenIsSavedAndOpensThePlan() throws Exception {
		SlideMenuActivity main = AppRun.launch(SlideMenuActivity.class, new Intent());
		// Reaches the questionnaire from the main screen through the self-test screen by following
		// each started activity, as taps would.
		main.findViewById(R.id.tv_tizhi_self).performClick();
		Activity self = AppRun.follow(main);
		self.findViewById(R.id.tv_ceshi).performClick();
		ConstitutionMeasureActivity2 measure = (ConstitutionMeasureActivity2) AppRun.follow(self);
		assertEquals(60, measure.list.size()); // male: the women-only question is left out

		// Submitting before any answer only shows a toast counting all 60 unanswered questions.
		measure.findViewById(R.id.bt_right).performClick();
		assertEquals("您有60道题没有做完", toast());
		// 湿热 questions "总是" (5), all others "没有" (1; the 平和 questions score that in reverse).
		for (int i = 0; i < measure.list.size(); i++) {
			// currentPageIndex is read again on each pass, so each answer goes to the page the
			// activity shows after the previous turn.
			answer(measure.listFragment, measure.currentPageIndex, measure.list.get(i).flag == 5 ? R.id.rb_5 : R.id.rb_1);
		}
		measure.findViewById(R.id.bt_right).performClick();
		// Runs the looper until the screen has started its next activity, before the store is
		// read.
		assertTrue(waitUntil(() -> shadowOf(measure).peekNextStartedActivity() != null));

		// 湿热 counts its 6 answered questions, not the other sex's: (26 - 6) / 24 = 83; the type is the
		// highest biased one although 平和 scores 100.
		JsonObject saved = latest("biaozhun");
		assertEquals("符合湿热体质", saved.get("tizhi").getAsString());
		// One score per type in a fixed order: 湿热 holds the fifth slot and 平和 the last.
		assertEquals("0:0:0:0:83:0:0:0:100", saved.get("score").getAsString());
		Activity plan = AppRun.follow(measure);
		assertTrue(plan instanceof ConstitutionPlanActivity);
		assertEquals("湿热体质", text(plan, R.id.tv_title));
		assertTrue(text(plan, R.id.tv_yuanze).contains("湿热体质宜清热祛湿"));
		// The first test earns its points.
		assertTrue(waitUntil(() -> stored("integral", "uid", "u1001").toString().contains("\"test\"")));
	}

	@Test
	public void fullQuestionnaireWithNoClearTypeSavesNothing() throws Exception {
		ConstitutionMeasureActivity2 measure = AppRun.launch(ConstitutionMeasureActivity2.class, new Intent().putExtra("flag", 0));
		// "很少" everywhere, the 平和 questions "总是": every biased type scores 25, 平和 46.
		for (int i = 0; i < measure.list.size(); i++) {
			// flag 9 picks the 平和 questions, answered in reverse of the rest.
			answer(measure.listFragment, measure.currentPageIndex, measure.list.get(i).flag == 9 ? R.id.rb_5 : R.id.rb_2);
		}
		measure.findViewById(R.id.bt_right).performClick();
		// Read with ShadowToast's text rather than AppRun.toast(), which looks inside the app's
		// own toast view.
		assertEquals("没有检测到你的体质", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(measure).peekNextStartedActivity());
		// Counts the records of every user; u1001 has 4 of these 5 seeds.
		assertEquals(5, AppRun.server.store.all("testrecords").size()); // the seeds alone
	}

	@Test
	public void threeMinuteTestShowsTheHotTypeAndItsFoods() throws Exception {
		ConstitutionSelfActivity self = AppRun.launch(ConstitutionSelfActivity.class, new Intent());
		self.findViewById(R.id.tv_ceshi2).performClick();
		ConstitutionMeasureActivity2 measure = (ConstitutionMeasureActivity2) AppRun.follow(self);
		// The title shows page and page count: 11 questions in the three-minute test.
		assertEquals("1/11", text(measure, R.id.tv_title));
		for (int i = 0; i < measure.list.size(); i++) {
			answer(measure.listFragment, measure.currentPageIndex, i < 7 ? R.id.rb_1 : R.id.rb_2); // 7 of 11 "是"
		}
		measure.findViewById(R.id.bt_right).performClick();
		assertTrue(waitUntil(() -> shadowOf(measure).peekNextStartedActivity() != null));

		JsonObject saved = latest("hanre");
		assertEquals("符合热性体质", saved.get("tizhi").getAsString());
		// One flag per question in order: 1 for the seven rb_1 answers, 0 for the other four.
		assertEquals("1:1:1:1:1:1:1:0:0:0:0", saved.get("score").getAsString());
		Activity result = AppRun.follow(measure);
		assertTrue(result instanceof ThreeminutesResultActivity);
		assertEquals(63, result.getIntent().getIntExtra("max", 0));
		assertEquals("符合热性体质", text(result, R.id.tv_result));
		assertEquals("寒性食物", text(result, R.id.tv_type)); // the foods listed for a hot type are cooling ones
		assertTrue(text(result, R.id.tv_text6).contains("西瓜"));
	}

	@Test
	public void quickCheckOfOneTypeMatchesAndOpensThePlan() throws Exception {
		ConstitutionSelfActivity self = AppRun.launch(ConstitutionSelfActivity.class, new Intent());
		self.findViewById(R.id.health_rl_shire).performClick();
		final Activity detail = AppRun.follow(self);
		// The detail texts arrive later, so the title is polled for up to five seconds before the
		// other fields are read.
		assertTrue(waitUntil(() -> text(detail, R.id.tv_3).equals("湿热体质"), 5));
		assertEquals("9.88%", text(detail, R.id.tv_1));
		assertTrue(text(detail, R.id.physicalself_test_tv_changjianbiaoxian).contains("面垢油光"));

		detail.findViewById(R.id.physicalself_test_rl_jiandanceshi).performClick();
		ConstitutionMeasureActivity measure = (ConstitutionMeasureActivity) AppRun.follow(detail);
		assertEquals("1/6", text(measure, R.id.tv_title));
		// This screen keeps its pages in listFragment rather than list, so the loop counts
		// fragments.
		for (int i = 0; i < measure.listFragment.size(); i++) {
			answer(measure.listFragment, measure.currentPageIndex, R.id.rb_4); // "经常": (24 - 6) / 24 = 75
		}
		measure.findViewById(R.id.bt_right).performClick();
		assertTrue(waitUntil(() -> shadowOf(measure).peekNextStartedActivity() != null));

		JsonObject saved = latest("biaozhun");
		assertEquals("符合湿热体质", saved.get("tizhi").getAsString());
		// Only 湿热's slot is filled because the quick check asks about one type.
		assertEquals("0:0:0:0:75:0:0:0:0", saved.get("score").getAsString());
		Activity plan = AppRun.follow(measure);
		assertTrue(plan instanceof ConstitutionPlanActivity);
		assertEquals("湿热体质", text(plan, R.id.tv_title));
	}

	@Test
	public void quickCheckThatDoesNotMatchShowsTheResultAndSavesNothing() throws Exception {
		ConstitutionMeasureActivity measure = AppRun.launch(ConstitutionMeasureActivity.class,
				new Intent().putExtra("flag", 9));
		for (int i = 0; i < measure.listFragment.size(); i++) {
			answer(measure.listFragment, measure.currentPageIndex, R.id.rb_5); // "总是" tired...: 平和 scores 0
		}
		// Two backward taps, then settle runs the delayed page changes before the page at index 4
		// is checked.
		measure.findViewById(R.id.tv_previous).performClick();
		measure.findViewById(R.id.tv_previous).performClick();
		settle(300);
		// Back on an earlier page, the button chosen there is shown again (平和 stores its scores reversed).
		assertTrue(((RadioButton) measure.listFragment.get(4).getView().findViewById(R.id.rb_5)).isChecked());
		// A non-matching result opens the result screen rather than the plan, and offers
		// bt_standard.
		measure.findViewById(R.id.bt_right).performClick();
		Activity result = AppRun.follow(measure);
		assertTrue(result instanceof ConstitutionMeasureResultActivity);
		assertEquals("不符合平和体质", text(result, R.id.tv_result));
		assertEquals(View.VISIBLE, result.findViewById(R.id.bt_standard).getVisibility());
		assertEquals(4, stored("testrecords", "uid", "u1001").size()); // the seeds alone
	}

	@Test
	public void aTestIsSavedOnlyAfterALogin() throws Exception {
		// Overrides the sign-in from setUp for this test only.
		RuntimeEnvironment.getApplication().getSharedPreferences(SPManager.sp_name, 0).edit()
				.putBoolean("login_status", false).putString("login_uuid", "").commit();
		ConstitutionMeasureActivity2 measure = AppRun.launch(ConstitutionMeasureActivity2.class,
				new Intent().putExtra("threeminutes", "threeminutes"));
		for (int i = 0; i < measure.list.size(); i++) {
			answer(measure.listFragment, measure.currentPageIndex, R.id.rb_2);
		}
		// Submitting while logged out starts LoginActivity tagged with its caller, leaves the
		// questionnaire open, and saves nothing.
		measure.findViewById(R.id.bt_right).performClick();
		Intent login = shadowOf(measure).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals("ConstitutionMeasureActivity2", login.getStringExtra("fromWhere"));
		assertFalse(measure.isFinishing());
		assertEquals(5, AppRun.server.store.all("testrecords").size()); // the seeds alone
	}

	@Test
	public void regimenPlanShowsTheTypeForThisSolarTermAndRelatedAnswers() throws Exception {
		ConstitutionDetailActivity detail = AppRun.launch(ConstitutionDetailActivity.class,
				new Intent().putExtra("flag", "1").putExtra("value", 7.9f));
		detail.findViewById(R.id.physicalself_test_rl_wuxuceshi).performClick();
		ConstitutionPlanActivity plan = (ConstitutionPlanActivity) AppRun.follow(detail);
		assertEquals("阳虚体质", text(plan, R.id.tv_title));
		// The solar term follows the current date, so it is compared with the screen's own
		// getJieqi rather than a fixed text.
		String jieqi = text(plan, R.id.tv_jieqi);
		assertEquals(plan.getJieqi(), jieqi);
		assertTrue(text(plan, R.id.tv_yuanze).startsWith(jieqi));
		assertTrue(text(plan, R.id.tv_yuanze).contains("阳虚体质宜温补阳气"));
		assertTrue(text(plan, R.id.tv_aijiufangan).contains("关元"));

		plan.findViewById(R.id.rb_doctor).performClick();
		// The doctor tab's list is in the second fragment the manager holds. Its header takes
		// position 0, so the answers sit at 1 and 2.
		final ListView answers = rows(plan.getSupportFragmentManager().getFragments().get(1).getView());
		assertTrue(waitUntil(() -> answers.getAdapter().getCount() == 4)); // 2 answers, header, footer
		assertEquals("手脚冰凉是什么体质？", rowText(answers, 1, R.id.tv_question));
		assertEquals("冬天腰膝冷痛、夜尿多，该怎么调理？", rowText(answers, 2, R.id.tv_question));
		click(answers, 1);
		Intent chat = shadowOf(plan).getNextStartedActivity();
		assertEquals(ChatNoSendActivity.class.getName(), chat.getComponent().getClassName());
		// The chat screen receives the plan's type as its tizhi extra.
		assertEquals("阳虚体质", chat.getStringExtra("tizhi"));
	}

	@Test
	public void productsForTheTypeOpenFromThePlan() throws Exception {
		ConstitutionPlanActivity plan = AppRun.launch(ConstitutionPlanActivity.class, new Intent().putExtra("flag", 1));
		plan.findViewById(R.id.tv_cysc).performClick();
		ConstitutionProductActivity products = (ConstitutionProductActivity) AppRun.follow(plan);
		assertEquals("茶饮商城", text(products, R.id.tv_title));
		final ListView list = rows(products);
		// Advances the clock 400 ms, then polls until the adapter holds the two products plus
		// header and footer.
		settle(400);
		assertTrue(waitUntil(() -> list.getAdapter().getCount() == 4));
		assertEquals("生姜红枣茶", rowText(list, 1, R.id.tv_title));
		assertEquals("桂圆红茶", rowText(list, 2, R.id.tv_title));

		click(list, 1);
		Intent next = shadowOf(products).getNextStartedActivity();
		assertEquals(TehuiDetailActivity.class.getName(), next.getComponent().getClassName());
		// Price goes as a plain number here, unlike the "￥38" the tea shop passes on.
		assertEquals("gp5001", next.getStringExtra("pid"));
		assertEquals("38", next.getStringExtra("price"));
	}

	@Test
	public void teaShopFromTheLeftMenuListsTeasForMyLatestType() throws Exception {
		SlideMenuActivity main = AppRun.launch(SlideMenuActivity.class, new Intent());
		main.findViewById(R.id.tv_tea_shop).performClick();
		Activity shop = AppRun.follow(main);
		assertTrue(shop instanceof ConstitustionTeaShopActivity);
		final ListView list = rows(shop);
		settle(400);
		// My latest result is 阳虚 (seeded): the two teas for it, not the others.
		assertTrue(waitUntil(() -> list.getAdapter().getCount() == 4));
		assertEquals("生姜红枣茶", rowText(list, 1, R.id.tv_name));
		assertEquals("桂圆红茶", rowText(list, 2, R.id.tv_name));

		click(list, 1);
		final Activity detail = AppRun.follow(shop);
		assertTrue(detail instanceof GroupTeseDetailActivity);
		assertEquals("￥38", detail.getIntent().getStringExtra("price"));
		// The review arrives after the detail screen opens, so it is polled.
		assertTrue(waitUntil(() -> text(detail, R.id.tv_review).equals("喝了一个冬天，手脚没那么凉了。")));
	}

	@Test
	public void historyListsBothSystemsAndOpensTheirResults() throws Exception {
		SlideMenuActivity main = AppRun.launch(SlideMenuActivity.class, new Intent());
		main.findViewById(R.id.tv_physical_changes).performClick();
		MyPhysicalChangesActivity history = (MyPhysicalChangesActivity) AppRun.follow(main);
		final ListView list = rows(history);
		settle(400);
		// Two records plus header and footer.
		assertTrue(waitUntil(() -> list.getAdapter().getCount() == 4));
		assertEquals("符合阳虚体质", rowText(list, 1, R.id.tv_tizhi));
		assertEquals("基本符合气虚体质", rowText(list, 2, R.id.tv_tizhi));
		click(list, 2);
		Intent plan = shadowOf(history).getNextStartedActivity();
		assertEquals(ConstitutionPlanActivity.class.getName(), plan.getComponent().getClassName());
		assertEquals(3, plan.getIntExtra("flag", 0)); // 气虚

		// rb_2 switches to the three-minute records, whose rows show 11-part scores and open
		// ThreeminutesResultActivity instead of the plan.
		history.findViewById(R.id.rb_2).performClick();
		settle(400);
		// The list reloads after the switch, so its first row is polled until the new records
		// show.
		assertTrue(waitUntil(() -> rowText(list, 1, R.id.tv_tizhi).equals("符合寒性体质")));
		assertEquals("符合热性体质", rowText(list, 2, R.id.tv_tizhi));
		assertEquals("得分：0:0:1:0:0:1:0:0:0:0:0", rowText(list, 1, R.id.tv_score));
		click(list, 1);
		Intent result = shadowOf(history).getNextStartedActivity();
		assertEquals(ThreeminutesResultActivity.class.getName(), result.getComponent().getClassName());
		assertEquals("符合寒性体质", result.getStringExtra("type"));
	}

	/** Taps an answer on the shown question page and lets its delayed page turn run. */
	private static void answer(List<Fragment> pages, int current, int button) {
		// The caller reads current at each call, so after a page turn the next tap goes to the new
		// page.
		pages.get(current).getView().findViewById(button).performClick();
		settle(300);
	}

	/** Moves the clock on and runs what the main looper then has due (delayed posts). */
	private static void settle(int millis) {
		// Moving the clock first makes posts delayed by up to millis due; idle alone would run
		// only those already due.
		ShadowSystemClock.advanceBy(Duration.ofMillis(millis));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Returns the record of that type with the largest createtime among u1001's. A tie keeps the
	 * first one seen, and null comes back when none match.
	 */
	private static JsonObject latest(String type) throws Exception {
		JsonObject newest = null;
		for (JsonObject o : stored("testrecords", "uid", "u1001")) {
			if (o.get("type").getAsString().equals(type)
					&& (newest == null || o.get("createtime").getAsLong() > newest.get("createtime").getAsLong())) {
				newest = o;
			}
		}
		return newest;
	}

	/** Taps a row (position counts the list's header, as the screens' listeners do). */
	private static void click(ListView list, int position) {
		// The row view is built fresh from the adapter rather than taken from the ListView's
		// children, so a row can be clicked whether or not it is laid out on screen.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
	}

	private static String rowText(ListView list, int position, int id) {
		// Builds the row fresh from the adapter, so the text reflects its current data whether or
		// not the row is shown.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}
}
