/*
 * Drives the clinic and department screens against a local test server that each test starts on a
 * fresh copy of its store, so records a test adds or edits never reach the next one. Tests sign in
 * by writing preferences or stay logged out, launch a screen or follow the one just started, pick
 * filters from popup lists, click rows by position or by their text, and run the main looper until
 * texts loaded from the server appear. They then check toasts, started intents and the records the
 * server stored. Helpers at the end wait for a clinic's detail or for a started screen, type card
 * passwords into the code dialog, and tap popup rows.
 */
package com.pelbetia.activity;

import static com.pelbetia.AppRun.dialog;
import static com.pelbetia.AppRun.enterCode;
import static com.pelbetia.AppRun.rows;
import static com.pelbetia.AppRun.stored;
import static com.pelbetia.AppRun.tap;
import static com.pelbetia.AppRun.texts;
import static com.pelbetia.AppRun.toast;
import static com.pelbetia.AppRun.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.pelbetia.AppRun;
import com.pelbetia.vipprivilege.VipPackageActivity;
import com.pelbetia.vipprivilege.VipPackageDetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import zjtr.client.android.R;

/** J28-J31: finding a clinic and its pages, the key departments, a clinic's free trial and cards, my private clinic. */
@RunWith(RobolectricTestRunner.class)
public class ClinicJobsTest {

	/**
	 * The Robolectric application; its shadow gives the latest popup window, and its preferences
	 * carry the sign-in.
	 */
	private Application app;

	@Before
	public void setUp() throws Exception {
		AppRun.startServer();
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		AppRun.stopServer();
	}

	/** J28: the clinic list filtered by grade and area, then the clinic's info, news, doctors and shop. */
	@Test
	public void findAClinicAndOpenItsPages() throws Exception {
		signIn();
		final Activity list = AppRun.launch(GroupOrDepartmentListActivity.class, new Intent().putExtra("title", "寻医馆"));
		// The list is loaded only when both clinics are shown, and the department does not belong
		// in this list.
		assertTrue(waitUntil(() -> texts(list).contains("天一堂中医门诊") && texts(list).contains("百草堂国医馆")));
		assertFalse(texts(list).contains("中医脾胃病重点专科"));
		list.findViewById(R.id.ll_grade).performClick();
		// Each pick runs the looper once, so the list reloads with the chosen filter before the
		// next pick.
		pick(R.id.lv_popup, 2); // 诊所
		assertTrue(waitUntil(() -> !texts(list).contains("百草堂国医馆")));
		list.findViewById(R.id.ll_areas).performClick();
		pick(R.id.lv_left, 1); // 浙江
		pick(R.id.lv_right, 1); // 杭州
		assertTrue(waitUntil(() -> !texts(list).contains("天一堂中医门诊") && texts(list).contains("仁和中医诊所")));

		// The item click carries a null view and only a position.
		rows(list).performItemClick(null, 1, 0);
		final Activity clinic = AppRun.follow(list);
		assertTrue(waitUntil(() -> texts(clinic).contains("冬至艾灸养生月开始预约")));
		assertTrue(texts(clinic).contains("杭州市西湖区文三路100号"));

		clinic.findViewById(R.id.tv_zhensuo).performClick();
		Activity info = AppRun.follow(clinic);
		// The info page loads a web URL that ends with the clinic's gid.
		assertTrue(shadowOf((WebView) info.findViewById(R.id.wv)).getLastLoadedUrl().endsWith("/group/baseinfo/brief/g2001"));

		clinic.findViewById(R.id.tv_news).performClick();
		final Activity news = AppRun.follow(clinic);
		assertTrue(waitUntil(() -> texts(news).contains("仁和中医诊所新增周末门诊")));
		rows(news).performItemClick(null, 2, 0);
		assertTrue(texts(AppRun.follow(news)).contains("自本月起，每周六上午增设内科、妇科门诊。"));

		clinic.findViewById(R.id.tv_zhuanjia).performClick();
		final Activity doctors = AppRun.follow(clinic);
		assertTrue(waitUntil(() -> texts(doctors).contains("李淑芬") && texts(doctors).contains("王仲和")));
		// tap clicks the doctor's name text, or the nearest parent above it that listens for
		// clicks.
		tap(doctors, "王仲和");
		final Activity doctor = AppRun.follow(doctors);
		assertTrue(waitUntil(() -> texts(doctor).contains("坐诊时间：2027-01-05 星期二上午")));
		assertTrue(texts(doctor).contains("个数：0个"));

		clinic.findViewById(R.id.tv_tese).performClick();
		final Activity shop = AppRun.follow(clinic);
		assertTrue(waitUntil(() -> texts(shop).contains("艾灸调理套餐") && texts(shop).contains("四君子汤加味茶包")));
		rows(shop).performItemClick(null, 1, 0);
		final Activity product = AppRun.follow(shop);
		assertTrue(waitUntil(() -> texts(product).contains("艾灸做完手脚暖和多了。")));
		// The comment's author is shown with a masked phone number.
		assertTrue(texts(product).contains("139******002"));
	}

	/** J28: booking a clinic's doctors needs a login. */
	@Test
	public void bookingAtAClinicAsksToLogIn() throws Exception {
		// Nobody is signed in here, so the doctors entry must ask for a login.
		final Activity clinic = openClinic("g2001");
		clinic.findViewById(R.id.tv_zhuanjia).performClick();
		assertEquals("请先登录您的账号", toast());
		// The login screen is started at once, without a looper wait.
		assertEquals(LoginActivity.class.getName(), shadowOf(clinic).getNextStartedActivity().getComponent().getClassName());
	}

	/** J28: a clinic's news that the server refuses shows the retry panel. */
	@Test
	public void refusedNewsShowsTheRetryPanel() throws Exception {
		// No group g9999 exists in the store, so the server refuses the news request.
		final Activity news = AppRun.launch(GroupDetailNewsActivity.class, new Intent().putExtra("gid", "g9999").putExtra("tag", 0));
		assertTrue(waitUntil(() -> news.findViewById(R.id.ll_public_error_data).getVisibility() == View.VISIBLE));
		// The error panel replaces the list rather than sitting beside it.
		assertEquals(View.GONE, news.findViewById(R.id.pull_refresh_list).getVisibility());
	}

	/** J29: the key departments (a "重点科室" link), a department's page, its doctors and one doctor. */
	@Test
	public void keyDepartmentAndItsDoctors() throws Exception {
		signIn();
		// The link is resolved through the package manager to the screen whose intent filter
		// accepts it.
		final Activity list = AppRun.openLink("zjtr://group?title=重点科室");
		assertTrue(list instanceof GroupOrDepartmentListActivity);
		assertTrue(waitUntil(() -> texts(list).contains("中医脾胃病重点专科") && texts(list).contains("陈志远名医工作室")));
		assertFalse(texts(list).contains("仁和中医诊所"));

		rows(list).performItemClick(null, 1, 0);
		final Activity department = AppRun.follow(list);
		assertTrue(department instanceof DepartmentDetailActivity);
		// The department's consult price is shown with the ￥ sign.
		assertTrue(waitUntil(() -> texts(department).contains("￥15") && texts(department).contains("脾胃病专科开设夜间门诊")));

		department.findViewById(R.id.bt_right).performClick();
		final Activity doctors = AppRun.follow(department);
		assertTrue(waitUntil(() -> texts(doctors).contains("王仲和") && texts(doctors).contains("陈志远")));
		rows(doctors).performItemClick(null, 2, 0);
		Activity doctor = AppRun.follow(doctors);
		assertTrue(doctor instanceof DoctorExpertInfoActivity);
		// The doctor's page shows the name and speciality as soon as it has been followed.
		assertTrue(texts(doctor).contains("陈志远") && texts(doctor).contains("颈肩腰腿痛、针灸"));
	}

	/** J29: a department opened from a chat (its id alone) loads itself; it has no consult price yet. */
	@Test
	public void departmentOpenedByIdLoadsItsDoctorsAndHasNoPrice() throws Exception {
		signIn();
		// Only the gid is passed, so the page must load the department itself.
		final Activity department = AppRun.launch(DepartmentDetailActivity.class, new Intent().putExtra("gid", "g3002"));
		assertTrue(waitUntil(() -> texts(department).contains("陈志远名医工作室")));
		department.findViewById(R.id.ll_zixun).performClick();
		// A department without a consult price is refused on the device.
		assertEquals("未设置价格", toast());
		department.findViewById(R.id.bt_right).performClick();
		final Activity doctors = AppRun.follow(department);
		assertTrue(waitUntil(() -> texts(doctors).contains("陈志远")));
	}

	/** J29: without a login a department's page still opens its doctor list, whose loading then ends. */
	@Test
	public void departmentDoctorListOpensWithoutALogin() throws Exception {
		final Activity department = AppRun.launch(DepartmentDetailActivity.class, new Intent().putExtra("gid", "g3002"));
		department.findViewById(R.id.bt_right).performClick();
		final FragmentActivity doctors = (FragmentActivity) AppRun.follow(department);
		// The doctor list receives the department's gid under the "id" extra.
		assertEquals("g3002", doctors.getIntent().getStringExtra("id"));
		// The wait holds once no fragment with the empty tag is left.
		assertTrue(waitUntil(() -> doctors.getSupportFragmentManager().findFragmentByTag("") == null));
	}

	/** J29: each arrow of a department's page opens and closes its own text and leaves the other one as it was. */
	@Test
	public void eachArrowOfADepartmentOpensOnlyItsOwnText() throws Exception {
		signIn();
		// The store records are edited before launch, so the brief has three lines and both texts
		// can start collapsed.
		AppRun.server.store.find("groups", "uuid", "g3002").addProperty("brief", "名老中医传承工作室。\n三代师承。\n设夜间门诊。");
		AppRun.server.store.find("groups", "uuid", "g3002").addProperty("skill", "颈肩腰腿痛\n失眠\n中风后遗症");
		final Activity department = AppRun.launch(DepartmentDetailActivity.class, new Intent().putExtra("gid", "g3002"));
		final TextView brief = (TextView) department.findViewById(R.id.tv_brief);
		final TextView skill = (TextView) department.findViewById(R.id.tv_skill);
		// Both texts start at two lines, even though the brief has three.
		assertTrue(waitUntil(() -> brief.getLineCount() == 3 && brief.getMaxLines() == 2 && skill.getMaxLines() == 2));
		department.findViewById(R.id.iv_jiantou1).performClick();
		assertTrue(waitUntil(() -> brief.getMaxLines() > 2));
		department.findViewById(R.id.iv_jiantou1).performClick();
		assertTrue(waitUntil(() -> brief.getMaxLines() == 2));
		// Runs the looper for a full second and requires that skill never leaves two lines while
		// the brief is toggled.
		assertFalse(waitUntil(() -> skill.getMaxLines() != 2, 1));
	}

	/** J30: the free trial's one-time code, a card already held, and a card bought with its password. */
	@Test
	public void freeTrialCodeAndMemberCards() throws Exception {
		signIn();
		final Activity clinic = openClinic("g2001");
		clinic.findViewById(R.id.tv_first_tiyan).performClick();
		final Activity trial = followWhenStarted(clinic);
		assertTrue(waitUntil(() -> texts(trial).contains("铂金卡") && texts(trial).contains("钻石卡")));
		trial.findViewById(R.id.bt_get_safe_code).performClick();
		// The code exists only as a safecodes record made for the user.
		assertTrue(waitUntil(() -> !stored("safecodes", "uid", "u1001").isEmpty()));
		String code = stored("safecodes", "uid", "u1001").get(0).get("scode").getAsString();
		assertTrue(waitUntil(() -> code.equals(((TextView) trial.findViewById(R.id.tv_safe_code)).getText().toString())));

		// tap looks up the card by its shown text.
		tap(trial, "钻石卡"); // held at this clinic (and at another one, listed first)
		Activity held = followWhenStarted(trial);
		assertTrue(held instanceof VipPackageDetailActivity);
		assertTrue(texts(held).contains("服务医馆:仁和中医诊所") && texts(held).contains("艾灸调理/(还剩18次)"));

		tap(trial, "铂金卡"); // none held: the cards to buy
		final Activity cards = followWhenStarted(trial);
		assertTrue(cards instanceof VipPackageActivity);
		assertTrue(waitUntil(() -> texts(cards).contains("铂金卡A套餐") && texts(cards).contains("铂金卡·推拿十次")));
		tap(cards, "铂金卡A套餐");
		// Fifteen digits are refused on the device before any request.
		enterCardPassword(cards, "880012345678901");
		assertEquals("请输入16位卡密", toast());
		// Sixteen digits that are not in the store are refused by the server.
		enterCardPassword(cards, "8800123456780000");
		assertTrue(waitUntil(() -> "卡密不存在".equals(toast())));
		enterCardPassword(cards, "1111222233334444");
		assertTrue(waitUntil(() -> "卡密激活成功".equals(toast())));
		// A successful activation closes the card list and creates a meal order for the user.
		assertTrue(cards.isFinishing());
		assertEquals("u1001", AppRun.server.store.find("mealorders", "cardno", "1111222233334444").get("uid").getAsString());
		// The card password is marked used, so it cannot be activated twice.
		assertEquals("used", AppRun.server.store.find("cardpasses", "cardno", "1111222233334444").get("status").getAsString());

		tap(trial, "铂金卡");
		Activity bought = followWhenStarted(trial);
		// The card bought above now opens its own detail.
		assertTrue(texts(bought).contains("铂金卡A套餐详情") && texts(bought).contains("专家门诊/(还剩4次)"));
	}

	/** J30: a trial already had at the clinic shows no code. */
	@Test
	public void usedFreeTrialShowsNoCode() throws Exception {
		signIn();
		final Activity clinic = openClinic("g2002");
		clinic.findViewById(R.id.tv_first_tiyan).performClick();
		// The store already records a trial by u1001 at g2002.
		Activity trial = followWhenStarted(clinic);
		assertEquals(View.VISIBLE, trial.findViewById(R.id.tv_yitiyan).getVisibility());
		assertEquals(View.GONE, trial.findViewById(R.id.bt_get_safe_code).getVisibility());
	}

	/** J31: making a clinic my private clinic, then its text consult, phone and health service. */
	@Test
	public void setMyPrivateClinicAndUseIt() throws Exception {
		signIn();
		final Activity clinic = openClinic("g2001");
		clinic.findViewById(R.id.tv_private).performClick();
		final Activity privateClinic = AppRun.follow(clinic);
		privateClinic.findViewById(R.id.tv_tuwen).performClick();
		// Before a private clinic is set, the text consult starts nothing and asks in a dialog
		// instead.
		assertNull(shadowOf(privateClinic).getNextStartedActivity());
		dialog().findViewById(R.id.alert_ok).performClick(); // 设置为私人诊所
		assertTrue(waitUntil(() -> "指定诊所成功".equals(toast())));
		// The server keeps one privateclinics record for the user, holding the clinic's gid.
		assertEquals("g2001", AppRun.server.store.find("privateclinics", "uuid", "u1001").get("gid").getAsString());

		privateClinic.findViewById(R.id.tv_tuwen).performClick();
		Intent ask = shadowOf(privateClinic).getNextStartedActivity();
		assertEquals(AskGroupSubmitActivity.class.getName(), ask.getComponent().getClassName());
		assertEquals("g2001", ask.getStringExtra("groupid"));
		privateClinic.findViewById(R.id.tv_phone).performClick();
		// Picking the first number and confirming dials it.
		dialog().findViewById(R.id.tv_phone1).performClick();
		dialog().findViewById(R.id.alert_ok).performClick();
		assertEquals(Uri.parse("tel:0571-88880001"), shadowOf(privateClinic).getNextStartedActivity().getData());
		privateClinic.findViewById(R.id.tv_health_service).performClick();
		assertEquals(PrivateHealthServiceActivity.class.getName(),
				shadowOf(privateClinic).getNextStartedActivity().getComponent().getClassName());
	}

	/** J31: a member whose private clinic is another one gets none of this clinic's services. */
	@Test
	public void anotherPrivateClinicIsRefused() throws Exception {
		signIn();
		// VIP status is set in preferences only.
		app.getSharedPreferences(com.pelbetia.manager.SPManager.sp_name, 0).edit().putString("login_vip", "true").commit();
		JsonObject mine = new JsonObject();
		mine.addProperty("uuid", "u1001");
		mine.addProperty("gid", "g2002");
		mine.addProperty("createtime", "1765000000000");
		// The user's private clinic is g2002, not the clinic opened below.
		AppRun.server.store.add("privateclinics", mine);
		final Activity clinic = openClinic("g2001");
		clinic.findViewById(R.id.tv_private).performClick();
		final Activity privateClinic = AppRun.follow(clinic);
		assertTrue(waitUntil(() -> ((FragmentActivity) privateClinic).getSupportFragmentManager().findFragmentByTag("") == null));
		privateClinic.findViewById(R.id.tv_tuwen).performClick();
		// The toast is read at once, and no screen is started.
		assertEquals("当前诊所不是您的私人诊所", toast());
		assertNull(shadowOf(privateClinic).getNextStartedActivity());
	}

	// ---- helpers ----

	private void signIn() {
		AppRun.signIn(app, "u1001", "s-u1001", "13800000001");
	}

	/** A clinic's page as the home screen's recommended clinics open it, once its detail is there. */
	private static Activity openClinic(String gid) throws Exception {
		// group_v2 and the gid open the page as the recommended clinics do.
		final Activity clinic = AppRun.launch(GroupDetailActivity.class, new Intent().putExtra("group_v2", true).putExtra("gid", gid));
		// The organisation name stays empty until the clinic's detail has loaded.
		assertTrue(waitUntil(() -> !((TextView) clinic.findViewById(R.id.tv_orgnization)).getText().toString().isEmpty()));
		return clinic;
	}

	private static Activity followWhenStarted(final Activity from) throws Exception {
		// Some screens are started only after a server answer, so follow has to wait for the
		// start.
		assertTrue(waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null));
		return AppRun.follow(from);
	}

	private static void enterCardPassword(Activity cards, String password) throws Exception {
		// tv_vip_code opens the code dialog that enterCode fills in and confirms.
		cards.findViewById(R.id.tv_vip_code).performClick();
		enterCode(password);
	}

	/** Taps a row of a list in the popup window shown last. */
	private void pick(int listId, int position) throws Exception {
		// The popup shown last is the one the grade or area click opened.
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		((ListView) popup.getContentView().findViewById(listId)).performItemClick(null, position, 0);
		// A condition that holds at once still runs the looper for one 100 ms step, so the pick's
		// handlers run.
		waitUntil(() -> true);
	}
}
