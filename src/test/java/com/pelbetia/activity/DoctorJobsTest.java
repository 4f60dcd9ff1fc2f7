package com.pelbetia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pelbetia.AppRun;
import com.pelbetia.info.AskDoctorMessageInfo;
import com.pelbetia.localphotos.PicsFolderActvity;
import com.pelbetia.service.ChatService;
import com.pelbetia.vipprivilege.AssessListActivity;
import com.pingplusplus.android.PaymentActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import zjtr.client.android.R;

/** J22-J27: doctors, asking a doctor or a clinic, the chat on a question, my questions, free clinic, favourites. */
@RunWith(RobolectricTestRunner.class)
public class DoctorJobsTest {

	@Before
	public void setUp() throws Exception {
		AppRun.startServer();
		// The chat screens bind ChatService; here they get its binder without its push loop (J63's part).
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(RuntimeEnvironment.getApplication(), ChatService.class), new ChatService().new ChatBinder());
	}

	@After
	public void tearDown() {
		AppRun.stopServer();
	}

	private static void signIn() {
		AppRun.signIn(RuntimeEnvironment.getApplication(), "u1001", "s-u1001", "13800000001");
	}

	private static String texts(Activity screen) {
		return AppRun.texts(screen.getWindow().getDecorView());
	}

	/** Runs the main looper, its clock moving on (the screens' delayed starts), until the condition holds. */
	private static boolean waitFor(Callable<Boolean> condition) throws Exception {
		return AppRun.waitUntil(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			return condition.call();
		}, 10);
	}

	private static boolean shows(final Activity screen, final String text) throws Exception {
		boolean shown = waitFor(() -> texts(screen).contains(text));
		if (!shown) {
			System.out.println("== " + screen.getClass().getSimpleName() + " lacks " + text + ":\n" + texts(screen));
		}
		return shown;
	}

	private static String toast() {
		if (ShadowToast.getLatestToast() == null) {
			return "";
		}
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tvForToast)).getText().toString();
	}

	private static List<JsonObject> stored(String collection, String field, String value) throws Exception {
		return AppRun.server.store.where(collection, field, value);
	}

	/** Clicks the row showing the text in the pull-to-refresh list under root. */
	private static void clickRow(View root, String text) throws Exception {
		ListView list = ((PullToRefreshListView) root.findViewById(R.id.pull_refresh_list)).getRefreshableView();
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (AppRun.texts(row).contains(text)) {
				if (!row.performClick()) {
					list.performItemClick(row, list.getFirstVisiblePosition() + i, 0);
				}
				return;
			}
		}
		throw new AssertionError("no row " + text + " in\n" + AppRun.texts(list));
	}

	@Test
	public void famousDoctorProfileShowsReviewsAndTogglesTheFavourite() throws Exception {
		signIn();
		FamousDoctorActivity famous = AppRun.launch(FamousDoctorActivity.class, new Intent());
		assertTrue(shows(famous, "李淑芬"));
		assertTrue(texts(famous).contains("王仲和"));
		assertFalse(texts(famous).contains("陈志远"));

		clickRow(famous.getWindow().getDecorView(), "王仲和");
		final Activity detail = AppRun.follow(famous);
		assertTrue(detail instanceof DoctorExpertDetailActivity);
		assertTrue(shows(detail, "评价(3)"));
		assertTrue(shows(detail, "￥30"));
		assertTrue(texts(detail).contains("医生很耐心，建议很实用。"));

		// Already a favourite: off, then on again.
		assertTrue(waitFor(() -> detail.findViewById(R.id.bt_right2).getVisibility() == View.VISIBLE));
		detail.findViewById(R.id.bt_right2).performClick();
		assertTrue(waitFor(() -> "取消收藏成功".equals(toast())));
		assertEquals(1, stored("favorites", "uuid", "u1001").size());
		detail.findViewById(R.id.bt_right).performClick();
		assertTrue(waitFor(() -> "收藏成功".equals(toast())));
		assertEquals(2, stored("favorites", "uuid", "u1001").size());

		detail.findViewById(R.id.ll_review).performClick();
		Activity reviews = AppRun.follow(detail);
		assertTrue(reviews instanceof AssessListActivity);
		assertTrue(shows(reviews, "回复及时，讲解清楚。"));
		assertTrue(texts(reviews).contains("139******002"));

		detail.findViewById(R.id.ll).performClick();
		Activity info = AppRun.follow(detail);
		assertTrue(info instanceof DoctorExpertInfoActivity);
		assertTrue(texts(info).contains("从事中医内科临床三十年。"));
	}

	@Test
	public void favouriteNeedsALogin() throws Exception {
		DoctorExpertDetailActivity detail = AppRun.launch(DoctorExpertDetailActivity.class,
				new Intent().putExtra("uuid", "d1003").putExtra("flag", 2));
		assertTrue(shows(detail, "陈志远"));
		detail.findViewById(R.id.bt_right).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
		assertEquals(2, stored("favorites", "uuid", "u1001").size());
	}

	@Test
	public void freeQuestionFromTheMainScreenIsStoredAndOpensItsChat() throws Exception {
		signIn();
		// As the main screen's "free question" tile starts it.
		AskDoctorSubmitActivity ask = AppRun.launch(AskDoctorSubmitActivity.class, new Intent().putExtra("flag", 1));
		assertTrue(texts(ask).contains("免费提问"));
		ask.findViewById(R.id.bt_submit).performClick();
		assertEquals("问题内容不能为空", toast());

		// With a photo of the tongue, picked in the photo picker and uploaded first.
		ask.findViewById(R.id.iv_add_img).performClick();
		ShadowActivity.IntentForResult toPicker = shadowOf(ask).getNextStartedActivityForResult();
		assertEquals(PicsFolderActvity.class.getName(), toPicker.intent.getComponent().getClassName());
		File photo = File.createTempFile("tongue", ".jpg");
		Files.write(photo.toPath(), new byte[] { 1, 2, 3, 4 });
		shadowOf(ask).receiveResult(toPicker.intent, 1,
				new Intent().putExtra("urls", new ArrayList<String>(Arrays.asList(photo.getPath()))));
		shadowOf(ask).clearNextStartedActivities();
		((TextView) ask.findViewById(R.id.et_content)).setText("晨起口苦口干，舌苔厚，是湿热吗？");
		ask.findViewById(R.id.bt_submit).performClick();
		assertTrue(waitFor(() -> shadowOf(ask).peekNextStartedActivity() != null));
		JsonObject question = stored("messages", "question", "晨起口苦口干，舌苔厚，是湿热吗？").get(0);
		assertEquals("u1001", question.get("uid").getAsString());
		assertEquals("image", question.get("ctype").getAsString());
		JsonObject file = stored("files", "uid", "u1001").get(0);
		assertEquals(4, file.get("size").getAsInt());
		assertTrue(question.get("content").getAsString().contains(file.get("_id").getAsString()));
		Activity chat = AppRun.follow(ask);
		assertTrue(chat instanceof ChatActivity);
		assertEquals(question.get("msgid").getAsString(), chat.getIntent().getStringExtra("msgId"));
		assertTrue(shows(chat, "晨起口苦口干"));
	}

	@Test
	public void paidConsultAsksTheDoctorOnceThePaymentIsDone() throws Exception {
		signIn();
		// As the "more recommended doctors" list opens a doctor.
		DoctorExpertDetailActivity detail = AppRun.launch(DoctorExpertDetailActivity.class,
				new Intent().putExtra("uuid", "d1002").putExtra("doctorinfo_v2", true).putExtra("flag", 2));
		assertTrue(shows(detail, "￥20"));
		// The consult's price arrives with its own request, after the doctor's.
		assertTrue(waitFor(() -> {
			detail.findViewById(R.id.ll_pay).performClick();
			return shadowOf(detail).peekNextStartedActivityForResult() != null;
		}));
		ShadowActivity.IntentForResult toPay = shadowOf(detail).getNextStartedActivityForResult();
		final PaymentListActivity pay = AppRun.launch(PaymentListActivity.class, toPay.intent);
		assertTrue(shows(pay, "￥20"));

		PaymentActivity.setResultForTest("success");
		pay.findViewById(R.id.bt_sure).performClick();
		assertTrue(waitFor(() -> shadowOf(pay).peekNextStartedActivityForResult() != null));
		ShadowActivity.IntentForResult toService = shadowOf(pay).getNextStartedActivityForResult();
		Activity service = Robolectric.buildActivity(PaymentActivity.class, toService.intent).setup().get();
		shadowOf(pay).receiveResult(toService.intent, shadowOf(service).getResultCode(), shadowOf(service).getResultIntent());
		assertEquals("付款成功", toast());
		JsonObject order = stored("orders", "pid", "p5002").get(0);
		assertEquals("new", order.get("paystatus").getAsString());
		// The payment service's notice to the server, which the stand-in does not receive.
		order.addProperty("paystatus", "complete");

		shadowOf(detail).clearNextStartedActivities();
		shadowOf(detail).receiveResult(toPay.intent, shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
		assertTrue(waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null));
		final Activity ask = AppRun.follow(detail);
		assertTrue(ask instanceof AskDoctorSubmitActivity);
		assertTrue(texts(ask).contains("咨询医生：李淑芬"));
		((TextView) ask.findViewById(R.id.et_content)).setText("产后腰酸乏力，怎么调理？");
		ask.findViewById(R.id.bt_submit).performClick();
		assertTrue(waitFor(() -> shadowOf(ask).peekNextStartedActivity() != null));
		JsonObject question = stored("messages", "pay", order.get("_id").getAsString()).get(0);
		assertEquals("d1002", question.get("did").getAsString());
		assertEquals("inprocess", order.get("status").getAsString());
		assertEquals(question.get("msgid").getAsString(), order.get("msgid").getAsString());

		// The paid order carries one question only.
		final AskDoctorSubmitActivity again = AppRun.launch(AskDoctorSubmitActivity.class, ask.getIntent());
		((TextView) again.findViewById(R.id.et_content)).setText("再问一个问题");
		again.findViewById(R.id.bt_submit).performClick();
		assertTrue(waitFor(() -> "该问题已经提交过".equals(toast())));
		assertEquals(1, stored("messages", "pay", order.get("_id").getAsString()).size());
	}

	@Test
	public void chatSendsALineThatAReloadShowsAndOpensTheQuestion() throws Exception {
		signIn();
		ChatActivity chat = AppRun.launch(ChatActivity.class, new Intent().putExtra("msgId", "q4101"));
		assertTrue(shows(chat, "两个月了，大便偏稀。"));
		assertTrue(texts(chat).contains("属脾虚湿盛"));
		assertTrue(waitFor(() -> "王仲和".equals(((TextView) header(chat).findViewById(R.id.tv_title1)).getText().toString())));

		((TextView) chat.findViewById(R.id.et_send)).setText("吃了三天药，胀满好些了。");
		chat.findViewById(R.id.bt_send).performClick();
		assertTrue(shows(chat, "吃了三天药，胀满好些了。"));
		assertTrue(waitFor(() -> stored("comments", "msgid", "q4101").size() == 4));

		ChatActivity reloaded = AppRun.launch(ChatActivity.class, new Intent().putExtra("msgId", "q4101"));
		assertTrue(shows(reloaded, "吃了三天药，胀满好些了。"));

		header(reloaded).findViewById(R.id.tv_chat_header_top).performClick();
		Activity problem = AppRun.follow(reloaded);
		assertTrue(problem instanceof ChatProblemActivity);
		assertTrue(texts(problem).contains("胃胀反酸两个月，饭后明显，需要怎么调理？"));
	}

	@Test
	public void chatClosedByTheDoctorRefusesTheLine() throws Exception {
		signIn();
		ChatActivity chat = AppRun.launch(ChatActivity.class, new Intent().putExtra("msgId", "q4101"));
		assertTrue(shows(chat, "两个月了，大便偏稀。"));
		stored("messages", "msgid", "q4101").get(0).addProperty("closed", "true");
		((TextView) chat.findViewById(R.id.et_send)).setText("还在吗？");
		chat.findViewById(R.id.bt_send).performClick();
		assertTrue(waitFor(() -> "医生已经关闭该问题".equals(toast())));
		assertFalse(texts(chat).contains("还在吗？"));
		assertEquals(3, stored("comments", "msgid", "q4101").size());
	}

	@Test
	public void closingAQuestionLetsTheUserRateTheDoctor() throws Exception {
		signIn();
		final ChatActivity chat = AppRun.launch(ChatActivity.class, new Intent().putExtra("msgId", "q4101"));
		final Button right = (Button) header(chat).findViewById(R.id.bt_right1);
		assertTrue(waitFor(() -> "关闭提问".equals(right.getText().toString())));
		right.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.alert_ok).performClick();
		assertTrue(waitFor(() -> "评价".equals(right.getText().toString())));
		assertEquals("问题已关闭", toast());
		assertEquals("true", stored("messages", "msgid", "q4101").get(0).get("closed").getAsString());
		assertEquals(View.GONE, chat.findViewById(R.id.ll_chat).getVisibility());

		right.performClick();
		ShadowActivity.IntentForResult toComment = shadowOf(chat).getNextStartedActivityForResult();
		final CommentActivity comment = AppRun.launch(CommentActivity.class, toComment.intent);
		((TextView) comment.findViewById(R.id.et_comment)).setText("辨证清楚，用药后明显好转。");
		comment.findViewById(R.id.bt_comment).performClick();
		assertEquals("请选择评分", toast());
		((RatingBar) comment.findViewById(R.id.rg_bar)).setRating(5);
		comment.findViewById(R.id.bt_comment).performClick();
		assertTrue(waitFor(() -> comment.isFinishing()));
		assertEquals("评价提交成功", toast());
		assertEquals("true", stored("messages", "msgid", "q4101").get(0).get("rated").getAsString());
		assertEquals(4, stored("reviews", "did", "d1001").size());
		assertEquals("4", stored("doctors", "uuid", "d1001").get(0).get("rated").getAsString());
		shadowOf(chat).receiveResult(toComment.intent, shadowOf(comment).getResultCode(), null);
		assertEquals(View.GONE, right.getVisibility());
	}

	@Test
	public void aSecondRatingOfTheSameQuestionIsRefused() throws Exception {
		signIn();
		AskDoctorMessageInfo info = new AskDoctorMessageInfo();
		info.msgid = "q4103";
		CommentActivity comment = AppRun.launch(CommentActivity.class, new Intent().putExtra("info", info));
		((RatingBar) comment.findViewById(R.id.rg_bar)).setRating(3);
		((TextView) comment.findViewById(R.id.et_comment)).setText("再评一次");
		comment.findViewById(R.id.bt_comment).performClick();
		assertTrue(waitFor(() -> "您已经评价过该产品".equals(toast())));
		assertEquals(3, stored("reviews", "did", "d1001").size());
	}

	@Test
	public void myQuestionsListBothTabsAndOpenTheirChats() throws Exception {
		signIn();
		MyQuestionActivity mine = AppRun.launch(MyQuestionActivity.class, new Intent());
		assertTrue(shows(mine, "胃胀反酸两个月，饭后明显，需要怎么调理？"));
		assertTrue(texts(mine).contains("经期推后一周，手脚冰凉，需要吃药吗？"));
		assertTrue(texts(mine).contains("已关闭"));
		assertTrue(texts(mine).contains("已回复"));
		assertFalse(texts(mine).contains("长期入睡困难"));

		List<Fragment> tabs = mine.getSupportFragmentManager().getFragments();
		clickRow(tabs.get(0).getView(), "胃胀反酸两个月");
		Intent chat = shadowOf(mine).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("q4101", chat.getStringExtra("msgId"));

		((ViewPager) mine.findViewById(R.id.pager)).setCurrentItem(1);
		assertTrue(shows(mine, "孩子反复咳嗽，诊所可以调理吗？"));
		assertTrue(texts(mine).contains("想定制冬令膏方，需要先面诊吗？"));
		clickRow(tabs.get(1).getView(), "孩子反复咳嗽");
		Activity groupChat = AppRun.follow(mine);
		assertTrue(groupChat.getIntent().getBooleanExtra("isGroup", false));
		assertTrue(shows(groupChat, "我们有小儿推拿"));
	}

	@Test
	public void freeClinicDoctorShowsReviewsAndTakesAFreeQuestion() throws Exception {
		signIn();
		FreeDoctorActivity free = AppRun.launch(FreeDoctorActivity.class, new Intent());
		assertTrue(shows(free, "陈志远"));
		assertTrue(texts(free).contains("王仲和"));
		assertFalse(texts(free).contains("李淑芬"));

		clickRow(free.getWindow().getDecorView(), "王仲和");
		final Activity detail = AppRun.follow(free);
		assertTrue(detail instanceof FreeDoctorDetailActivity);
		assertTrue(shows(detail, "医生很耐心，建议很实用。"));
		assertTrue(texts(detail).contains("139******002"));

		detail.findViewById(R.id.rl_comment).performClick();
		Activity reviews = AppRun.follow(detail);
		assertTrue(reviews instanceof UserCommentActivity);
		assertTrue(shows(reviews, "回复及时，讲解清楚。"));
		assertTrue(texts(reviews).contains("医生很耐心，建议很实用。"));

		detail.findViewById(R.id.bt_question).performClick();
		final Activity ask = AppRun.follow(detail);
		assertTrue(texts(ask).contains("义诊提问"));
		((TextView) ask.findViewById(R.id.et_content)).setText("膝盖怕冷，阴雨天酸痛。");
		ask.findViewById(R.id.bt_submit).performClick();
		assertTrue(waitFor(() -> shadowOf(ask).peekNextStartedActivity() != null));
		JsonObject question = stored("messages", "question", "膝盖怕冷，阴雨天酸痛。").get(0);
		assertEquals("d1001", question.get("did").getAsString());
		assertEquals("true", question.get("free_clinic").getAsString());
	}

	@Test
	public void freeClinicKeyDepartmentTakesAQuestionToTheClinic() throws Exception {
		signIn();
		FreeDoctorActivity free = AppRun.launch(FreeDoctorActivity.class, new Intent());
		assertTrue(shows(free, "陈志远"));
		free.findViewById(R.id.rb_2).performClick();
		assertTrue(shows(free, "百草堂国医馆"));
		clickRow(free.getWindow().getDecorView(), "仁和中医诊所");
		final Activity detail = AppRun.follow(free);
		assertTrue(shows(detail, "环境好，医生专业。"));

		detail.findViewById(R.id.bt_question).performClick();
		final Activity ask = AppRun.follow(detail);
		assertTrue(ask instanceof AskGroupSubmitActivity);
		((TextView) ask.findViewById(R.id.et_content)).setText("想做小儿推拿，需要预约吗？");
		ask.findViewById(R.id.bt_submit).performClick();
		assertTrue(waitFor(() -> shadowOf(ask).peekNextStartedActivity() != null));
		JsonObject question = stored("groupmessages", "question", "想做小儿推拿，需要预约吗？").get(0);
		assertEquals("g2001", question.get("gid").getAsString());
		assertEquals("true", question.get("free_clinic").getAsString());
		final ChatActivity chat = (ChatActivity) AppRun.follow(ask);
		assertTrue(waitFor(() -> "仁和中医诊所".equals(((TextView) header(chat).findViewById(R.id.tv_title1)).getText().toString())));
		assertTrue(texts(chat).contains("想做小儿推拿"));
	}

	@Test
	public void myFavouriteDoctorsOpenTheirProfiles() throws Exception {
		signIn();
		MyCollectListActivity favourites = AppRun.launch(MyCollectListActivity.class, new Intent());
		assertTrue(shows(favourites, "李淑芬"));
		assertTrue(texts(favourites).contains("王仲和"));
		assertFalse(texts(favourites).contains("陈志远"));
		clickRow(favourites.getWindow().getDecorView(), "李淑芬");
		final Activity detail = AppRun.follow(favourites);
		assertTrue(detail instanceof DoctorExpertDetailActivity);
		assertTrue(shows(detail, "浙江省中医院"));
		assertTrue(waitFor(() -> detail.findViewById(R.id.bt_right2).getVisibility() == View.VISIBLE));
	}

	/** The chat screen's title bar, which it adds to the window manager. */
	private static View header(Activity chat) {
		ShadowWindowManagerImpl windows = Shadow.extract(chat.getSystemService(Context.WINDOW_SERVICE));
		View header = null;
		for (View view : windows.getViews()) {
			if (view.findViewById(R.id.bt_right1) != null) {
				header = view;
			}
		}
		assertNotNull(header);
		return header;
	}
}
