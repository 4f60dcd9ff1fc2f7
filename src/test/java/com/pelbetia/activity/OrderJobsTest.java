/*
 * Walks the booking, payment, order and family doctor screens under Robolectric against the server
 * AppRun starts, then checks the records the server's store holds after each step. setUp starts
 * the server, keeps its store and signs in u1001, and tearDown stops it. Each screen is built from
 * the intent the previous one started, through AppRun.follow or through followCopy where the
 * extras must not be shared, and a finished screen hands its result back through back(), as the
 * system would. Payments go through pay(), which runs PaymentActivity on the started intent and
 * returns its answer, and confirm() taps through the app's alert dialogs.
 */
package com.pelbetia.activity;

import static com.pelbetia.AppRun.dialog;
import static com.pelbetia.AppRun.rows;
import static com.pelbetia.AppRun.tap;
import static com.pelbetia.AppRun.texts;
import static com.pelbetia.AppRun.toast;
import static com.pelbetia.AppRun.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Parcel;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.pelbetia.AppRun;
import com.pelbetia.activity2.PrivateDoctorSubscribeTimeActivity;
import com.pelbetia.bloodsugar.BloodSugarBuyPlusActivity;
import com.pelbetia.info.AskDoctorExpertInfo;
import com.pelbetia.parse.ParserManager;
import com.pingplusplus.android.PaymentActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import server.Store;
import zjtr.client.android.R;

/**
 * J32-J38: booking a visit, my appointments, phone consultations, my orders, paying and coupons, family doctors.
 * A tall screen, so that the lists show all their rows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class OrderJobsTest {

	private Application app;
	/**
	 * The running server's record store: tests read it to see what a screen sent, and
	 * madeAMinuteAgo edits a record in it before a screen loads that record.
	 */
	private Store store;

	@Before
	public void setUp() throws Exception {
		// startServer returns the running server; its store is kept for the whole test.
		store = AppRun.startServer().store;
		app = RuntimeEnvironment.getApplication();
		AppRun.signIn(app, "u1001", "s-u1001", "13800000001");
	}

	@After
	public void tearDown() {
		AppRun.stopServer();
	}

	@Test
	public void bookAVisitFromTheDoctorsPage() throws Exception {
		final Activity doctor = AppRun.launch(DoctorExpertDetailActivity.class,
				new Intent().putExtra("uuid", "d1002").putExtra("doctorinfo_v2", true).putExtra("flag", 2));
		// ll_yuyue turning visible is the sign that doctor d1002's page has loaded.
		assertTrue(waitUntil(() -> doctor.findViewById(R.id.ll_yuyue).getVisibility() == View.VISIBLE));
		doctor.findViewById(R.id.ll_subscribe_time).performClick();
		final Activity select = AppRun.follow(doctor);
		// The slot list loads from the server; one of its rows reports 6 numbers left.
		assertTrue(waitUntil(() -> texts(select).contains("预约号还剩6")));
		ListView slots = (ListView) select.findViewById(R.id.pull_refresh_list);
		// Row 1 has no numbers left and only shows a toast; row 2 starts the booking form for
		// 2030-01-11.
		slots.performItemClick(null, 1, 0);
		assertEquals("剩余预约号为空，不能预约", toast());
		slots.performItemClick(null, 2, 0);

		final Activity form = AppRun.follow(select);
		assertTrue(texts(form).contains("2030-01-11 星期五上午"));
		((EditText) form.findViewById(R.id.et_name)).setText("张明");
		form.findViewById(R.id.radioMale).performClick();
		form.findViewById(R.id.ll_age).performClick();
		// Age and pay way are each chosen on a screen of their own, whose result back() returns to
		// the form.
		Activity age = AppRun.follow(form);
		((net.simonvt.numberpicker.NumberPicker) age.findViewById(R.id.numberPicker)).setValue(35);
		age.findViewById(R.id.bt_sure).performClick();
		back(form, age);
		form.findViewById(R.id.ll_pay).performClick();
		Activity payWay = AppRun.follow(form);
		payWay.findViewById(R.id.bt_sure).performClick();
		back(form, payWay);
		assertTrue(texts(form).contains("35岁") && texts(form).contains("微信"));
		((EditText) form.findViewById(R.id.et_phone)).setText("13800000001");
		form.findViewById(R.id.tv_verify).performClick();
		assertTrue(waitUntil(() -> "验证码已发送".equals(toast())));
		// The code the server issued is read from the smscodes records, as a user would read it
		// from the text message.
		String sms = store.find("smscodes", "phone", "13800000001").get("code").getAsString();

		((EditText) form.findViewById(R.id.et_verify)).setText(sms + "1");
		form.findViewById(R.id.bt_submit).performClick();
		assertTrue(waitUntil(() -> "您的验证码已失效".equals(toast())));
		((EditText) form.findViewById(R.id.et_verify)).setText(sms);
		form.findViewById(R.id.bt_submit).performClick();
		// The correct code makes the form start the pay screen once the server has answered.
		assertTrue(waitUntil(() -> shadowOf(form).peekNextStartedActivity() != null));
		Activity booked = AppRun.follow(form);
		assertTrue(booked instanceof SubscribePayActivity);
		assertTrue(texts(booked).contains("未付款") && texts(booked).contains("李淑芬") && texts(booked).contains("￥30"));

		// The booking for 20300111 is stored as new with age 35 from the picker, its payid names
		// an unpaid order, and slot ys8003 then reads 1.
		JsonObject booking = store.find("yuyues", "date", "20300111");
		assertEquals("new", booking.get("status").getAsString());
		assertEquals("35", booking.get("age").getAsString());
		JsonObject order = store.find("orders", "_id", booking.get("payid").getAsString());
		assertEquals("new", order.get("paystatus").getAsString());
		assertEquals(1, store.find("yuyueslots", "_id", "ys8003").get("yuyuenumber").getAsInt());
	}

	@Test
	public void myAppointmentsReviewOneAndCancelAnUnpaidOne() throws Exception {
		// Moves y6002's creation time a minute back so that it is listed as 未付款.
		madeAMinuteAgo("yuyues", "y6002");
		final Activity mine = AppRun.launch(MySubscribeActivity.class, new Intent());
		assertTrue(waitUntil(() -> texts(mine).contains("已完成")));
		assertTrue(texts(mine).contains("未付款") && texts(mine).contains("进行中") && texts(mine).contains("中医脾胃病重点专科"));

		// Taps the row that shows 评价; the comment screen first refuses an empty text, then posts a
		// 4-star comment.
		tap(mine, "评价");
		final Activity comment = AppRun.follow(mine);
		((RatingBar) comment.findViewById(R.id.rg_bar)).setRating(4);
		comment.findViewById(R.id.bt_comment).performClick();
		assertEquals("评价内容不能为空", toast());
		((EditText) comment.findViewById(R.id.et_comment)).setText("医生很细心，挂号顺利。");
		comment.findViewById(R.id.bt_comment).performClick();
		assertTrue(waitUntil(() -> comment.isFinishing()));
		assertEquals("评价提交成功", toast());
		// The comment is stored under order o5101 and doctor d1002, and booking y6001 is marked as
		// rated.
		JsonObject review = store.find("reviews", "pid", "o5101");
		assertEquals("医生很细心，挂号顺利。", review.get("review").getAsString());
		assertEquals("d1002", review.get("did").getAsString());
		assertTrue(store.find("yuyues", "_id", "y6001").get("israte").getAsBoolean());

		// Row 1 is the unpaid booking; cancelling it sets order o5102 to cancel and leaves slot
		// ys8001 at 1.
		rows(mine).performItemClick(null, 1, 0);
		final Activity unpaid = AppRun.follow(mine);
		assertTrue(texts(unpaid).contains("未付款"));
		unpaid.findViewById(R.id.bt_cancel_sub).performClick();
		assertTrue(waitUntil(() -> unpaid.isFinishing()));
		assertEquals("已取消预约", toast());
		back(mine, unpaid);
		// Once the result has been returned, the list shows 已关闭 in place of 未付款.
		assertTrue(waitUntil(() -> texts(mine).contains("已关闭")));
		assertFalse(texts(mine).contains("未付款"));
		assertEquals("cancel", store.find("orders", "_id", "o5102").get("paystatus").getAsString());
		assertEquals(1, store.find("yuyueslots", "_id", "ys8001").get("yuyuenumber").getAsInt());
	}

	@Test
	public void bookAPhoneConsultationAndTryTheSameHalfHourAgain() throws Exception {
		final Activity doctor = AppRun.launch(DoctorExpertDetailActivity.class,
				new Intent().putExtra("uuid", "d1002").putExtra("doctorinfo_v2", true).putExtra("flag", 2));
		assertTrue(waitUntil(() -> doctor.findViewById(R.id.ll_yuyue).getVisibility() == View.VISIBLE));
		doctor.findViewById(R.id.ll_subscribe_phone).performClick();
		final Activity phone = AppRun.follow(doctor);
		phone.findViewById(R.id.ll_subscribe).performClick();
		final Activity times = AppRun.follow(phone);
		assertTrue(times instanceof PrivateDoctorSubscribeTimeActivity);
		assertTrue(waitUntil(() -> texts(times).contains("15:00")));
		// The grid lists 2030-01-07 with times including 10:30 and 15:00; item 2 is picked, and
		// the phone screen then shows 14:00 and ￥60.
		assertTrue(texts(times).contains("2030-01-07 星期一") && texts(times).contains("10:30"));
		((GridView) times.findViewById(R.id.gv)).performItemClick(null, 2, 0);
		back(phone, times);
		assertTrue(texts(phone).contains("14:00") && texts(phone).contains("￥60"));
		((EditText) phone.findViewById(R.id.tv_phone)).setText("13800000001");
		phone.findViewById(R.id.ll_pay).performClick();
		Activity payWay = AppRun.follow(phone);
		payWay.findViewById(R.id.bt_sure).performClick();
		back(phone, payWay);

		// Submitting asks for confirmation, then creates the order and starts the payment.
		phone.findViewById(R.id.bt_sure).performClick();
		confirm("是否确认继续购买该电话咨询服务?");
		assertTrue(waitUntil(() -> shadowOf(phone).peekNextStartedActivity() != null));
		Activity payment = AppRun.follow(phone);
		// The payment answers with a cancel: the toast reads 取消付款 and the page finishes, but the
		// call booking and its unpaid order stay stored.
		pay(payment);
		assertEquals("取消付款", toast());
		assertTrue(payment.isFinishing());
		back(phone, payment);
		// The booking stores its half hour as one bit, 1 << 10 = 1024, and that bit is cleared
		// from slot cs8101's mask: 5132 & ~1024 = 4108.
		JsonObject call = store.find("callyuyues", "time", String.valueOf(1 << 10));
		assertEquals("new", store.find("orders", "_id", call.get("payid").getAsString()).get("paystatus").getAsString());
		assertEquals(5132 & ~(1 << 10), store.find("callslots", "_id", "cs8101").get("time").getAsInt());

		// Buying the same half hour again goes through two dialogs, the second pointing to the
		// unpaid order, and then opens my orders instead of a payment.
		phone.findViewById(R.id.bt_sure).performClick();
		confirm("是否确认继续购买该电话咨询服务?");
		confirm("您的电话预约订单已提交，请到  我的订单-电话服务  里支付");
		assertEquals(MyOrderPayListActivity.class.getName(), shadowOf(phone).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void myOrdersCallAPaidConsultationAndShowACardItemsQrCode() throws Exception {
		final Activity orders = AppRun.launch(MyOrderPayListActivity.class, new Intent());
		// 会員尊享 appearing means the rows have loaded; the assert below puts the whole text in its
		// failure message.
		assertTrue(waitUntil(() -> texts(orders).contains("会员尊享")));
		String shown = texts(orders);
		assertTrue(shown, shown.contains("图文咨询") && shown.contains("电话咨询") && shown.contains("私人中医") && shown.contains("已过期"));

		// Row 3 is the paid phone consultation and row 1 is a card order.
		rows(orders).performItemClick(null, 3, 0);
		final Activity call = AppRun.follow(orders);
		assertTrue(call instanceof MyOrderPayPhoneDetailActivity);
		assertTrue(waitUntil(() -> texts(call).contains("2025年12月01日 10:00")));
		// Dialling ends in an ACTION_CALL start, and the server keeps a call record for order
		// o5002.
		call.findViewById(R.id.bt_dialphone).performClick();
		assertTrue(waitUntil(() -> shadowOf(call).peekNextStartedActivity() != null));
		Intent dial = shadowOf(call).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, dial.getAction());
		assertEquals("call", store.find("callnos", "orderid", "o5002").get("calltype").getAsString());

		rows(orders).performItemClick(null, 1, 0);
		final Activity card = AppRun.follow(orders);
		assertTrue(card instanceof MyOrderPayDetailActivity);
		assertTrue(waitUntil(() -> texts(card).contains("艾灸调理/还剩7次")));
		// An item with 0 uses left only shows a toast; the one with 7 left opens its QR code
		// screen, where a code can be fetched into tv_safe_code.
		tap(card, "推拿/还剩0次");
		assertEquals("此项无剩余次数", toast());
		tap(card, "艾灸调理/还剩7次");
		final Activity qr = AppRun.follow(card);
		assertTrue(qr instanceof OrderQrCodeActivity);
		qr.findViewById(R.id.bt_get_safe_code).performClick();
		assertTrue(waitUntil(() -> ((TextView) qr.findViewById(R.id.tv_safe_code)).getText().length() > 0));
	}

	@Test
	public void payABookingThePaymentAnswersUnpaidThenPaid() throws Exception {
		madeAMinuteAgo("yuyues", "y6002");
		final Activity mine = AppRun.launch(MySubscribeActivity.class, new Intent());
		assertTrue(waitUntil(() -> texts(mine).contains("未付款")));
		rows(mine).performItemClick(null, 1, 0);
		final Activity booking = AppRun.follow(mine);

		// First payment: it answers with a cancel, and the booking keeps 未付款 and its pay button
		// while order o5102 stays new.
		booking.findViewById(R.id.bt_pay).performClick();
		assertTrue(waitUntil(() -> shadowOf(booking).peekNextStartedActivity() != null));
		Activity payment = AppRun.follow(booking);
		pay(payment);
		assertEquals("取消付款", toast());
		back(booking, payment);
		assertTrue(texts(booking).contains("未付款"));
		assertEquals(View.VISIBLE, booking.findViewById(R.id.bt_pay).getVisibility());
		assertEquals("new", store.find("orders", "_id", "o5102").get("paystatus").getAsString());

		// From here on, the payment page answers with success.
		PaymentActivity.setResultForTest("success");
		booking.findViewById(R.id.bt_pay).performClick();
		assertTrue(waitUntil(() -> shadowOf(booking).peekNextStartedActivity() != null));
		payment = AppRun.follow(booking);
		pay(payment);
		assertEquals("付款成功", toast());
		// After a success the payment page stays open until its back button finishes it, which
		// back() asserts.
		payment.findViewById(R.id.iv_back).performClick();
		back(booking, payment);
		// Once paid, the booking reads 进行中, the pay button is gone, and a code can be fetched into
		// tv_safe_code.
		assertTrue(texts(booking).contains("进行中"));
		assertEquals(View.GONE, booking.findViewById(R.id.bt_pay).getVisibility());
		booking.findViewById(R.id.bt_get_safe_code).performClick();
		assertTrue(waitUntil(() -> ((TextView) booking.findViewById(R.id.tv_safe_code)).getText().length() > 0));
	}

	@Test
	public void aCouponCodeIsCheckedBeforePaying() throws Exception {
		final Activity buy = AppRun.launch(BloodSugarBuyPlusActivity.class, new Intent().putExtra("productValue", "gp1")
				.putExtra("f_type", 10).putExtra("price", "￥168").putExtra("gid", "g2002").putExtra("tuijian", true)
				.putExtra("flag", "clinicshop").putExtra("postage", "0").putExtra("ggid", "gg1")
				.putExtra("sketch", "补血养颜，滋阴润燥").putExtra("title", "阿胶固元膏"));
		// youhuimallout turning visible is the sign that the screen is ready for a code.
		assertTrue(waitUntil(() -> buy.findViewById(R.id.youhuimallout).getVisibility() == View.VISIBLE));
		((EditText) buy.findViewById(R.id.et_promo)).setText("YANGSHENG");
		assertTrue(waitUntil(() -> "优惠码输入有误".equals(toast())));
		((EditText) buy.findViewById(R.id.et_promo)).setText("TR2025");
		assertTrue(waitUntil(() -> texts(buy).contains("-￥12.5")));
		// 168 - 12.5 = 155.5.
		assertEquals("￥155.5", ((TextView) buy.findViewById(R.id.tv_all_price)).getText().toString());
	}

	@Test
	public void buyAFamilyDoctorPackageAndNotOneAlreadyHeld() throws Exception {
		// The doctor object the screen expects is built from d1002's stored record through the
		// app's own parser.
		AskDoctorExpertInfo doctor = (AskDoctorExpertInfo) ParserManager
				.getAskDoctorInfoExpertParser(store.find("doctors", "uuid", "d1002").toString());
		final Activity service = AppRun.launch(GroupPrivateServiceActivity.class, new Intent().putExtra("doctorInfo", doctor));
		assertTrue(waitUntil(() -> texts(service).contains("失眠专项包")));
		// Three weekly packages are listed, at 30, 50 and 40 a week.
		assertTrue(texts(service).contains("￥30/周") && texts(service).contains("￥50/周") && texts(service).contains("￥40/周"));

		// A package that is already held opens from a copied intent and is refused with a toast.
		tap(service, "调理服务包");
		final Activity held = followCopy(service);
		assertTrue(waitUntil(() -> loaded(held)));
		assertTrue(texts(held).contains("￥100/月") && texts(held).contains("服务期内不限次数图文问诊。"));
		held.findViewById(R.id.bt_sure).performClick();
		assertTrue(waitUntil(() -> "您已经购买过该服务包".equals(toast())));

		tap(service, "慢病管理包");
		final Activity pack = followCopy(service);
		assertTrue(waitUntil(() -> loaded(pack)));
		// A package not yet held goes on to the price choice, where the year price is ￥1500, and
		// then to checkout.
		pack.findViewById(R.id.bt_sure).performClick();
		assertTrue(waitUntil(() -> shadowOf(pack).peekNextStartedActivity() != null));
		Activity price = AppRun.follow(pack);
		assertTrue(texts(price).contains("包年：￥1500/年"));
		price.findViewById(R.id.rb_year).performClick();
		price.findViewById(R.id.bt_sure).performClick();
		final Activity checkout = AppRun.follow(price);
		assertTrue(texts(checkout).contains("￥1500"));
		checkout.findViewById(R.id.rb_wx).performClick();
		checkout.findViewById(R.id.bt_sure).performClick();
		assertTrue(waitUntil(() -> shadowOf(checkout).peekNextStartedActivity() != null));
		// WeChat is picked and the payment answers with a cancel; the order stays new, with
		// category familydoctor and totalfee 150000, a hundred times the ￥1500 shown.
		pay(checkout);
		assertEquals("取消付款", toast());
		assertTrue(checkout.isFinishing());
		JsonObject order = store.find("orders", "pid", "pk8102-year");
		assertEquals("new", order.get("paystatus").getAsString());
		assertEquals("familydoctor", order.get("category").getAsString());
		assertEquals("150000", order.get("totalfee").getAsString());
	}

	@Test
	public void myPrivateDoctorCallAskAndHealthServiceWhileInForce() throws Exception {
		final Activity mine = AppRun.launch(MyPrivateDoctorActivity.class, new Intent());
		assertTrue(waitUntil(() -> texts(mine).contains("李淑芬")));
		// D1002 is listed with one service ended and one running until 2100-01-01.
		assertTrue(texts(mine), texts(mine).contains("中医脾胃病重点专科") && texts(mine).contains("已结束") && texts(mine).contains("到期时间：2100-01-01"));
		// Every tv_phone in layout order: the third belongs to the ended service and only shows a
		// toast, and the first opens the phone service screen.
		List<View> phones = views(mine.getWindow().getDecorView(), R.id.tv_phone, new ArrayList<View>());
		phones.get(2).performClick();
		assertEquals("服务已经结束", toast());

		phones.get(0).performClick();
		final Activity tel = AppRun.follow(mine);
		assertTrue(tel instanceof TelephoneDetailActivity);
		assertTrue(waitUntil(() -> texts(tel).contains("08:00-22:00")));
		tel.findViewById(R.id.bt_dialphone).performClick();
		assertTrue(waitUntil(() -> shadowOf(tel).peekNextStartedActivity() != null));
		assertEquals(Intent.ACTION_CALL, shadowOf(tel).getNextStartedActivity().getAction());
		// The server keeps the dial as a familydoctor call for doctor d1002.
		assertEquals("familydoctor", store.find("callnos", "dgid", "d1002").get("calltype").getAsString());

		// The first row's ask button opens the question screen with flag 4; the second row's
		// health button opens the health service for g3001 and pk8104.
		views(mine.getWindow().getDecorView(), R.id.tv_tuwen, new ArrayList<View>()).get(0).performClick();
		Intent ask = shadowOf(mine).getNextStartedActivity();
		assertEquals(AskDoctorSubmitActivity.class.getName(), ask.getComponent().getClassName());
		assertEquals(4, ask.getIntExtra("flag", 0));
		views(mine.getWindow().getDecorView(), R.id.tv_health, new ArrayList<View>()).get(1).performClick();
		Intent health = shadowOf(mine).getNextStartedActivity();
		assertEquals(PrivateHealthServiceActivity.class.getName(), health.getComponent().getClassName());
		assertEquals("g3001", health.getStringExtra("gid"));
		assertEquals("pk8104", health.getStringExtra("sub_type"));
	}

	/** Runs the payment page the screen started (the stand-in behind <package>.wxapi.WXPayEntryActivity) and hands its answer back. */
	private static void pay(Activity from) {
		// Taking the start off the list means a later peek sees only newer starts.
		Intent started = shadowOf(from).getNextStartedActivity();
		assertEquals("zjtr.client.android.wxapi.WXPayEntryActivity", started.getComponent().getClassName());
		// setup() runs the page's create to resume pass, which sets its result; that result then
		// goes to the screen that started it.
		Activity payment = Robolectric.buildActivity(PaymentActivity.class, started).setup().get();
		shadowOf(from).receiveResult(started, shadowOf(payment).getResultCode(), shadowOf(payment).getResultIntent());
	}

	/**
	 * Builds the screen the given one started from a copy of its intent, as the system hands each screen its own
	 * extras (the package screens change the price list they are given).
	 */
	@SuppressWarnings("unchecked")
	private static Activity followCopy(Activity from) throws Exception {
		Intent next = shadowOf(from).getNextStartedActivity();
		Parcel parcel = Parcel.obtain();
		next.writeToParcel(parcel, 0);
		// Rewinds to the start before reading; the result is a separate Intent with its own extras
		// bundle.
		parcel.setDataPosition(0);
		Intent copy = Intent.CREATOR.createFromParcel(parcel);
		// Recycled only after the copy has been read out.
		parcel.recycle();
		// The target class comes from the copied component name.
		return AppRun.launch((Class<Activity>) Class.forName(copy.getComponent().getClassName()), copy);
	}

	/** Hands the result of a finished screen back to the one that started it, as the system does. */
	private static void back(Activity caller, Activity finished) {
		// A screen that has not finished has no result to hand back yet.
		assertTrue(finished.isFinishing());
		// The finished screen's own starting intent names the request the caller is waiting on.
		shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
	}

	/** A stored record made a minute ago (an unpaid one's hour to pay still running). */
	private void madeAMinuteAgo(String collection, String id) throws Exception {
		// 60000 ms before now, on the same millisecond clock as System.currentTimeMillis.
		store.find(collection, "_id", id).addProperty("createtime", System.currentTimeMillis() - 60000);
	}

	/** Whether the screen's loading dialog is gone. */
	private static boolean loaded(Activity screen) {
		// Any added fragment counts as the loading dialog still showing; null entries in the list
		// are skipped.
		for (Fragment fragment : ((FragmentActivity) screen).getSupportFragmentManager().getFragments()) {
			if (fragment != null && fragment.isAdded()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Waits for the app's alert dialog with the message and taps its OK button. The screen's loading dialog may be
	 * the one shown last meanwhile: it has no message.
	 */
	private static void confirm(final String message) throws Exception {
		assertTrue(message, waitUntil(() -> {
			// dialog() is read on each check; a dialog that is shown but has no alert_message
			// view, like the loading one, gives null and the wait goes on.
			TextView shown = dialog() == null || !dialog().isShowing() ? null : (TextView) dialog().findViewById(R.id.alert_message);
			return shown != null && message.equals(shown.getText().toString());
		}));
		// Taps OK on the dialog whose message matched just before.
		dialog().findViewById(R.id.alert_ok).performClick();
	}

	/** The views with the id under root, in order. */
	private static List<View> views(View root, int id, List<View> found) {
		// Depth-first with each parent before its children, so found keeps layout order; views are
		// appended to the list passed in, and that same list is returned.
		if (root.getId() == id) {
			found.add(root);
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				views(((ViewGroup) root).getChildAt(i), id, found);
			}
		}
		return found;
	}
}
