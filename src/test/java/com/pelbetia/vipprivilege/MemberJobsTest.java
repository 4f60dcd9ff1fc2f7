/*
 * Runs the member features against a local server that is restarted for each test, with u1001
 * signed in by default: the free health card and its events, group zones opened by invite code,
 * service packages bought or activated by card code, prepaid cards, the therapy QR code, the
 * discount shop with coupons, and the mall. Screens are chained by clicking and then following the
 * activity each click starts. Results are checked in three places: toasts, the server's stored
 * records, and the app's shared preferences read through prefs. Payment screens hand off to
 * another activity, and answerPayment answers it.
 */
package com.pelbetia.vipprivilege;

import static com.pelbetia.AppRun.assertShows;
import static com.pelbetia.AppRun.dialog;
import static com.pelbetia.AppRun.dialogTexts;
import static com.pelbetia.AppRun.enterCode;
import static com.pelbetia.AppRun.rows;
import static com.pelbetia.AppRun.stored;
import static com.pelbetia.AppRun.tap;
import static com.pelbetia.AppRun.toast;
import static com.pelbetia.AppRun.user;
import static com.pelbetia.AppRun.waitUntil;
import static com.pelbetia.vipprivilege.MemberRun.answerPayment;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.pelbetia.AppRun;
import com.pelbetia.activity.FirstTiyanActivity;
import com.pelbetia.activity.GroupOrDepartmentListActivity;
import com.pelbetia.activity.MyOrderPayListActivity;
import com.pelbetia.activity.PaymentListActivity;
import com.pelbetia.activity.RecommendShopActivity;
import com.pelbetia.bloodsugar.BloodSugarBuyPlusActivity;
import com.pelbetia.info.NewcardsInfo;
import com.pelbetia.manager.SPManager;
import com.pelbetia.parse.ParserManager;
import com.pelbetia.scoreshop.DeclarationActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import zjtr.client.android.R;

/**
 * J46-J51: the free health card and member events, the group member zones, service packages, prepaid cards, the
 * member therapy experience, the discount shop and the mall.
 */
@RunWith(RobolectricTestRunner.class)
public class MemberJobsTest {

	/**
	 * Kept so that tests can sign in another user and read shared preferences.
	 */
	private Application app;

	@Before
	public void setUp() throws Exception {
		AppRun.startServer();
		app = RuntimeEnvironment.getApplication();
		// u1001 is the default user. Tests that need a prepaid card with spending sign in u1002
		// over it.
		AppRun.signIn(app, "u1001", "s-u1001", "13800000001");
	}

	@After
	public void tearDown() {
		AppRun.stopServer();
	}

	@Test
	public void applyForTheFreeHealthCardAndSignUpForAnEvent() throws Exception {
		// Opens the card detail with the parsed NewcardsInfo that healthCard builds from the
		// server's newcards records.
		Activity detail = AppRun.launch(HealthCardDetailActivity.class, healthCard());
		assertShows(detail, "健康卡详情", "会员中医理疗体验", "健康讲座和体验活动");

		detail.findViewById(R.id.tv_forfree).performClick();
		// Applying waits on a server reply, so the toast is polled. Afterwards the apply panel is
		// hidden and the server has marked the user vip.
		assertTrue(waitUntil(() -> "申请成功".equals(toast())));
		assertEquals(View.GONE, detail.findViewById(R.id.ll_needHide).getVisibility());
		assertEquals("true", user("u1001", "vip"));
		// login_vip is written only after the reply, so it is polled as well.
		assertTrue(waitUntil(() -> "true".equals(prefs("login_vip"))));

		tap(detail, "健康讲座和体验活动");
		final Activity events = AppRun.follow(detail);
		final ListView rows = rows(events);
		assertTrue(waitUntil(() -> rows.getAdapter().getCount() == 2 + 2));
		rows.performItemClick(null, 1, 0);
		Activity signUp = AppRun.follow(events);
		assertShows(signUp, "健康讲座和体验报名");
		signUp.findViewById(R.id.bt_right).performClick();
		// Submitting with empty fields is refused on the phone check without waiting, before any
		// details are entered.
		assertEquals("手机号码格式不正确", toast());
		((EditText) signUp.findViewById(R.id.et_person_name)).setText("王建国");
		((EditText) signUp.findViewById(R.id.et_age)).setText("35");
		((EditText) signUp.findViewById(R.id.et_phone_num)).setText("13800000001");
		signUp.findViewById(R.id.bt_right).performClick();
		assertTrue(waitUntil(() -> signUp.isFinishing()));
		assertEquals("报名成功", toast());
		// The stored entry ties the sign-up to event ac1, reached through the row at position 1.
		JsonObject entry = stored("actusers", "uid", "u1001").get(0);
		assertEquals("ac1", entry.get("aid").getAsString());
		assertEquals("王建国", entry.get("name").getAsString());
	}

	@Test
	public void anInviteCodeUnlocksTheHealthCard() throws Exception {
		Activity detail = AppRun.launch(HealthCardDetailActivity.class, healthCard());
		detail.findViewById(R.id.tv_vip_code).performClick();
		// An empty code is refused at once, so that toast is read directly. A wrong code needs a
		// server reply, so its failure toast is polled.
		enterCode("");
		assertEquals("邀请码不能为空", toast());
		detail.findViewById(R.id.tv_vip_code).performClick();
		enterCode("nocode");
		assertTrue(waitUntil(() -> "邀请码提交失败".equals(toast())));
		// A refused code leaves the user without vip.
		assertEquals("false", user("u1001", "vip"));

		detail.findViewById(R.id.tv_vip_code).performClick();
		enterCode("HC2025");
		assertTrue(waitUntil(() -> "邀请码提交成功".equals(toast())));
		// The accepted code sets the vip title on the server and hides the apply panel, just as
		// the free application does.
		assertEquals("健康卡会员", user("u1001", "vip_title"));
		assertEquals(View.GONE, detail.findViewById(R.id.ll_needHide).getVisibility());
	}

	@Test
	public void enterAGroupZoneWithItsInviteCode() throws Exception {
		final Activity groups = AppRun.launch(JiTuanActivity.class, new Intent());
		assertShows(groups, "天人集团", "仁和企业会员");
		final ExpandableListView zones = (ExpandableListView) groups.findViewById(R.id.el_list);
		// Children show only once their group is expanded, so group 0 is opened before the
		// branches are checked.
		zones.expandGroup(0);
		assertShows(groups, "杭州分部", "宁波分部");

		// With group 0 expanded, flat position 0 is the group and position 1 is its first child,
		// the Hangzhou branch. Clicking it opens a dialog asking for that zone's code.
		zones.performItemClick(null, 1, 0);
		assertTrue(dialogTexts().contains("此专区为杭州分部"));
		enterCode("nocode");
		assertTrue(waitUntil(() -> "邀请码提交失败".equals(toast())));
		zones.performItemClick(null, 1, 0);
		enterCode("HZ2025");
		// Only the right code starts the zone screen, so the test waits for a started activity
		// before following it.
		assertTrue(waitUntil(() -> shadowOf(groups).peekNextStartedActivity() != null));
		Activity zone = AppRun.follow(groups);
		assertShows(zone, "会员尊享", "健康卡", "铂金卡", "钻石卡", "翡翠卡", "至尊卡");
		// Entering the zone records its id a11 in two places: the user's areaids on the server and
		// the login_jituan preference.
		assertEquals("[\"a11\"]", AppRun.server.store.find("users", "uuid", "u1001").get("areaids").toString());
		assertEquals("a11", prefs("login_jituan"));
	}

	@Test
	public void buyAServicePackageThroughThePaymentScreen() throws Exception {
		Activity packages = packages();
		packages.findViewById(R.id.tv_buy).performClick();
		// Buying with no package chosen is refused at once.
		assertEquals("您未选择商品", toast());
		// Selects the package by clicking the second row's own view rather than through an item
		// click.
		rows(packages).getChildAt(1).performClick();
		packages.findViewById(R.id.tv_buy).performClick();
		Activity pay = AppRun.follow(packages);
		assertShows(pay, "付款", "￥998");
		pay.findViewById(R.id.bt_sure).performClick();
		// The confirm button starts the payment hand-off. The test waits for it, and answerPayment
		// then cancels it, which the cancel toast confirms.
		assertTrue(waitUntil(() -> shadowOf(pay).peekNextStartedActivity() != null));
		answerPayment(pay);
		assertEquals("取消付款", toast());
		// The order exists before payment completes. The ￥998 price is stored as amount 99800, in
		// hundredths. The order stays new, and no mealorders row appears because payment was
		// cancelled.
		JsonObject order = stored("orders", "pid", "cmp1").get(0);
		assertEquals("u1001", order.get("uid").getAsString());
		assertEquals("cardmeal", order.get("category").getAsString());
		assertEquals("99800", order.get("amount").getAsString());
		assertEquals("new", order.get("paystatus").getAsString());
		assertTrue(stored("mealorders", "pid", "cmp1").isEmpty());
	}

	@Test
	public void activateAServicePackageByCardCodeAndViewIt() throws Exception {
		final Activity packages = packages();
		rows(packages).getChildAt(1).performClick();
		packages.findViewById(R.id.tv_vip_code).performClick();
		enterCode("1234");
		// A code that is not 16 digits is refused at once and leaves the input dialog open, so the
		// dialog is dismissed before the next try.
		assertEquals("请输入16位卡密", toast());
		dialog().dismiss();
		packages.findViewById(R.id.tv_vip_code).performClick();
		enterCode("2222333344445555");
		// A code already used is refused by the server. The unused one closes the packages screen
		// and writes a mealorders row for cmp1 owned by u1001.
		assertTrue(waitUntil(() -> "卡密已经被使用".equals(toast())));
		packages.findViewById(R.id.tv_vip_code).performClick();
		enterCode("1111222233334444");
		assertTrue(waitUntil(() -> packages.isFinishing()));
		assertEquals("卡密激活成功", toast());
		assertEquals("u1001", stored("mealorders", "pid", "cmp1").get(0).get("uid").getAsString());
		assertTrue(waitUntil(() -> "true".equals(prefs("login_vip"))));

		// The clinic's member-card page leads to the package in use.
		final Activity clinicCards = AppRun.launch(FirstTiyanActivity.class, new Intent().putExtra("gid", "g2001").putExtra("tiyan", ""));
		// For clinic g2001, the member-card page now leads to the detail of the package just
		// activated.
		assertShows(clinicCards, "铂金卡");
		tap(clinicCards, "铂金卡");
		assertTrue(waitUntil(() -> shadowOf(clinicCards).peekNextStartedActivity() != null));
		Activity mine = AppRun.follow(clinicCards);
		assertTrue(mine instanceof VipPackageDetailActivity);
		// The activated package still shows four expert visits left and names its serving clinic.
		assertShows(mine, "铂金卡A套餐详情", "专家门诊/(还剩4次)", "服务医馆:仁和中医诊所");
	}

	@Test
	public void aPrepaidCardShowsItsBalanceAndSpending() throws Exception {
		// u1002 owns a prepaid card with a balance and spending records. Signing in again replaces
		// u1001 for this test only.
		AppRun.signIn(app, "u1002", "s-u1002", "13800000002");
		final Activity zone = AppRun.launch(VipPrivilegeActivity.class, new Intent().putExtra("areaid", "a2"));
		assertShows(zone, "健康卡", "至尊卡");
		tap(zone, "至尊卡");
		assertTrue(waitUntil(() -> shadowOf(zone).peekNextStartedActivity() != null));
		Activity card = AppRun.follow(zone);
		assertShows(card, "至尊卡详情", "￥4310");
		// The card is already held, so its activation button is hidden.
		assertEquals(View.GONE, card.findViewById(R.id.bt_vip_invite_code).getVisibility());
		card.findViewById(R.id.ll_consume_detail).performClick();
		Activity spending = AppRun.follow(card);
		// Spending lists each clinic entry with its amount: ￥240 and ￥450.
		assertShows(spending, "消费明细", "百草堂国医馆 冬令膏方", "￥240", "仁和中医诊所 专家门诊", "￥450");
	}

	@Test
	public void activateAPrepaidCardByItsCode() throws Exception {
		final Activity zone = AppRun.launch(VipPrivilegeActivity.class, new Intent().putExtra("areaid", "a11"));
		assertShows(zone, "翡翠卡");
		tap(zone, "翡翠卡");
		assertTrue(waitUntil(() -> shadowOf(zone).peekNextStartedActivity() != null));
		Activity card = AppRun.follow(zone);
		card.findViewById(R.id.bt_vip_invite_code).performClick();
		enterCode("5555666677779999");
		// Three codes get three server answers: an unknown code, a code for another card type, and
		// one that is accepted.
		assertTrue(waitUntil(() -> "卡密不存在".equals(toast())));
		card.findViewById(R.id.bt_vip_invite_code).performClick();
		enterCode("9999000011112222");
		assertTrue(waitUntil(() -> "卡密类型不对".equals(toast())));
		card.findViewById(R.id.bt_vip_invite_code).performClick();
		enterCode("5555666677778888");
		assertTrue(waitUntil(() -> "使用成功".equals(toast())));
		JsonObject paycard = stored("paycards", "uid", "u1001").get(0);
		assertEquals("jinzuan-card", paycard.get("type").getAsString());
		// The accepted card starts with balance 100000 in hundredths, and activating it makes
		// u1001 vip.
		assertEquals(100000, paycard.get("balance").getAsInt());
		assertEquals("true", user("u1001", "vip"));
	}

	@Test
	public void payForShopGoodsWithThePrepaidCard() throws Exception {
		AppRun.signIn(app, "u1002", "s-u1002", "13800000002");
		Intent order = new Intent().putExtra("productValue", "gp2").putExtra("f_type", 10).putExtra("price", "￥58")
				.putExtra("gid", "g2001").putExtra("tuijian", true).putExtra("flag", "clinicshop").putExtra("isBloodSugar", true)
				.putExtra("pnum", 1).putExtra("name", "张敏").putExtra("phone", "13800000002").putExtra("address", "浙江省-杭州市上城区");
		// Same order but with pnum 100. At ￥58 each that is 5800 × 100 = 580000 hundredths, above
		// the card's 431000 (￥4310), and payment is refused. A second try is refused the same way.
		final Activity refused = AppRun.launch(PaymentListActivity.class, new Intent(order).putExtra("pnum", 100));
		refused.findViewById(R.id.rb_trpay).performClick();
		refused.findViewById(R.id.bt_sure).performClick();
		assertTrue(waitUntil(() -> "付款失败".equals(toast())));
		// Clears the earlier toast so the next wait only passes on a fresh failure toast.
		ShadowToast.reset();
		refused.findViewById(R.id.bt_sure).performClick();
		assertTrue(waitUntil(() -> "付款失败".equals(toast())));

		final Activity pay = AppRun.launch(PaymentListActivity.class, order);
		pay.findViewById(R.id.rb_trpay).performClick();
		pay.findViewById(R.id.bt_sure).performClick();
		assertTrue(waitUntil(() -> pay.isFinishing()));
		assertEquals("付款成功", toast());
		// One item at ￥58 takes 5800 from 431000. paycard_orders grows to 3: the two earlier
		// spending entries plus this payment. The shop order is marked complete.
		assertEquals(431000 - 5800, stored("paycards", "_id", "pc1").get(0).get("balance").getAsInt());
		assertEquals(3, stored("paycard_orders", "pid", "pc1").size());
		assertEquals("complete", stored("orders", "pid", "gp2").get(0).get("paystatus").getAsString());
	}

	@Test
	public void theMemberTherapyQrCodeAndItsSafeCode() throws Exception {
		final Activity therapy = AppRun.launch(ChineseLiLiaoActivity.class, new Intent());
		assertNotNull(((ImageView) therapy.findViewById(R.id.iv_qr)).getDrawable());
		final TextView code = (TextView) therapy.findViewById(R.id.tv_safe_code);
		therapy.findViewById(R.id.bt_get_safe_code).performClick();
		// The code comes from the server, so the test polls until the view shows six digits. The
		// stored record then names u1001 and carries free_cure in its args.
		assertTrue(waitUntil(() -> code.getText().toString().matches("\\d{6}")));
		final String first = code.getText().toString();
		JsonObject stored = stored("safecodes", "scode", first).get(0);
		assertEquals("u1001", stored.get("uid").getAsString());
		assertTrue(stored.get("args").getAsString().contains("free_cure"));

		therapy.findViewById(R.id.bt_get_safe_code).performClick();
		// Asking again yields a different code, and the first one is removed from the store.
		assertTrue(waitUntil(() -> !code.getText().toString().equals(first)));
		assertTrue(stored("safecodes", "scode", first).isEmpty());
		therapy.findViewById(R.id.to_vip_group).performClick();
		Intent clinics = shadowOf(therapy).getNextStartedActivity();
		assertEquals(GroupOrDepartmentListActivity.class.getName(), clinics.getComponent().getClassName());
		// The clinics link opens the group list with the title 会员医馆.
		assertEquals("会员医馆", clinics.getStringExtra("title"));
	}

	@Test
	public void buyAMemberDiscountProductWithACoupon() throws Exception {
		// flag 5 together with this title opens the member discount list.
		final Activity shop = AppRun.launch(TehuiActivity.class, new Intent().putExtra("flag", 5).putExtra("title", "会员折扣商品"));
		assertShows(shop, "会员折扣商品", "阿胶固元膏", "会员折扣价￥142.8");
		rows(shop).performItemClick(null, 1, 0);
		final Activity detail = AppRun.follow(shop);
		assertShows(detail, "产品详情", "口感不错，坚持吃了一个月气色好多了");
		detail.findViewById(R.id.tv_shengming).performClick();
		assertEquals(DeclarationActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
		detail.findViewById(R.id.ll_review).performClick();
		// Clicking the review area passes the product's two reviews as a serializable list extra.
		assertEquals(2, ((List<?>) shadowOf(detail).getNextStartedActivity().getSerializableExtra("assessInfos")).size());
		detail.findViewById(R.id.bt_pay).performClick();
		final Activity buy = AppRun.follow(detail);
		assertTrue(buy instanceof BloodSugarBuyPlusActivity);
		assertShows(buy, "张三", "浙江省-杭州市西湖区文三路1号", "￥176");

		EditText coupon = (EditText) buy.findViewById(R.id.et_promo);
		coupon.setText("BAD1");
		// The coupon is checked as the text changes, and a bad code shows a toast once the reply
		// arrives.
		assertTrue(waitUntil(() -> "优惠码输入有误".equals(toast())));
		coupon.setText("AJ2025");
		// AJ2025 takes ￥20 off the ￥176 total, giving ￥156.
		assertShows(buy, "-￥20", "￥156");
		buy.findViewById(R.id.iv_buy_plus).performClick();
		assertShows(buy, "￥324");
		coupon.setText("");
		// After one more item is added, clearing the coupon raises the total from ￥324 to ￥344,
		// the ￥20 discount removed.
		assertShows(buy, "￥344");
		buy.findViewById(R.id.bt_pay).performClick();
		Activity pay = AppRun.follow(buy);
		assertShows(pay, "￥344");
		pay.findViewById(R.id.bt_sure).performClick();
		assertTrue(waitUntil(() -> shadowOf(pay).peekNextStartedActivity() != null));
		answerPayment(pay);
		assertEquals("取消付款", toast());
		JsonObject order = stored("orders", "pid", "gp1").get(0);
		assertEquals("clinicshop", order.get("category").getAsString());
		assertEquals("2", order.get("pnum").getAsString());
		// The ￥344 total is stored as 34400 with pnum 2 and the buyer name shown on the buy
		// screen.
		assertEquals("34400", order.get("amount").getAsString());
		assertEquals("张三", order.get("name").getAsString());
		assertEquals("new", order.get("paystatus").getAsString());
	}

	@Test
	public void theMallOpensAProductAndMyOrders() throws Exception {
		final Activity mall = AppRun.launch(RecommendShopActivity.class, new Intent());
		assertShows(mall, "天人商城", "阿胶固元膏", "艾灸养生贴", "￥58");
		((PullToRefreshGridView) mall.findViewById(R.id.pull_refresh_list)).getRefreshableView().performItemClick(null, 1, 0);
		// Item 1 of the grid opens the product detail for gp2, with the price passed as "58"
		// without the currency sign.
		Intent product = shadowOf(mall).getNextStartedActivity();
		assertEquals(TehuiDetailActivity.class.getName(), product.getComponent().getClassName());
		assertEquals("gp2", product.getStringExtra("pid"));
		assertEquals("58", product.getStringExtra("price"));
		mall.findViewById(R.id.bt_right).performClick();
		assertEquals(MyOrderPayListActivity.class.getName(), shadowOf(mall).getNextStartedActivity().getComponent().getClassName());
	}

	/** The health card as the main screen hands it over (from users/query_all_newcards). */
	private static Intent healthCard() throws Exception {
		// Wraps the store's newcards array under the newcards key that the parser reads, then
		// takes the first card.
		Object cards = ParserManager.getNewcardsInfo("{\"newcards\":" + AppRun.server.store.all("newcards") + "}");
		return new Intent().putExtra("info", (NewcardsInfo) ((List<?>) cards).get(0));
	}

	/** The platinum card's packages in the Hangzhou zone, as the zone's page opens them. */
	private Activity packages() throws Exception {
		// Opens zone a11 and taps the platinum card, so each package test starts from the same
		// screen.
		final Activity zone = AppRun.launch(VipPrivilegeActivity.class, new Intent().putExtra("areaid", "a11"));
		assertShows(zone, "铂金卡");
		tap(zone, "铂金卡");
		Activity packages = AppRun.follow(zone);
		assertShows(packages, "铂金卡详情", "铂金卡A套餐", "铂金卡B套餐", "服务医馆：仁和中医诊所");
		return packages;
	}

	private String prefs(String key) {
		// A missing key reads as an empty string, so comparing it with "true" fails until the app
		// writes it.
		return app.getSharedPreferences(SPManager.sp_name, 0).getString(key, "");
	}
}
