/*
 * Drives the doctor screens end to end under Robolectric against the local server AppRun runs for
 * each test, and checks both what the screens show and what the server stored. Every test but the
 * link test signs in first. A test then launches a screen with a built Intent, clicks its views,
 * and moves on with AppRun.follow or by handing a result back through the shadow activity's
 * receiveResult. Server replies arrive asynchronously, so checks on toasts, stored records and
 * header titles poll through waitUntil. Some tests edit a stored JsonObject in place to change
 * what the server will answer next.
 */
package com.pelbetia.activity;

import static com.pelbetia.AppRun.assertShows;
import static com.pelbetia.AppRun.clickRow;
import static com.pelbetia.AppRun.dialog;
import static com.pelbetia.AppRun.rows;
import static com.pelbetia.AppRun.stored;
import static com.pelbetia.AppRun.texts;
import static com.pelbetia.AppRun.toast;
import static com.pelbetia.AppRun.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.JsonObject;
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
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import zjtr.client.android.R;

/** J22-J27: doctors, asking a doctor or a clinic, the chat on a question, my questions, free clinic, favourites. */
@RunWith(RobolectricTestRunner.class)
public class DoctorJobsTest {

	@Before
	public void setUp() throws Exception {
		// Started here and stopped in tearDown around every test; counts such as two favourites
		// for u1001 or three comments on q4101 are what each test expects to find at its start.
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
		// Signs in as u1001, the owner of the favourites, questions and orders the tests look up
		// by that id.
		AppRun.signIn(RuntimeEnvironment.getApplication(), "u1001", "s-u1001", "13800000001");
	}

	@Test
	public void famousDoctorProfileShowsReviewsAndTogglesTheFavourite() throws Exception {
		signIn();
		FamousDoctorActivity famous = AppRun.launch(FamousDoctorActivity.class, new Intent());
		assertShows(famous, "李淑芬");
		assertTrue(texts(famous).contains("王仲和"));
		// The famous list holds doctors d1002 and d1001 but not d1003, who shows up instead in the
		// free clinic list.
		assertFalse(texts(famous).contains("陈志远"));

		// clickRow finds the row by its visible text anywhere under the decor view.
		clickRow(famous.getWindow().getDecorView(), "王仲和");
		final Activity detail = AppRun.follow(famous);
		assertTrue(detail instanceof DoctorExpertDetailActivity);
		// Doctor d1001 starts with three stored comments, which the rating test later raises to
		// four.
		assertShows(detail, "评价(3)");
		assertShows(detail, "￥30");
		assertTrue(texts(detail).contains("医生很耐心，建议很实用。"));

		// Already a favourite: off, then on again.
		assertTrue(waitUntil(() -> detail.findViewById(R.id.bt_right2).getVisibility() == View.VISIBLE));
		// bt_right2 is the button shown while the doctor is a favourite; clicking it drops u1001's
		// stored favourites from two to one.
		detail.findViewById(R.id.bt_right2).performClick();
		assertTrue(waitUntil(() -> "取消收藏成功".equals(toast())));
		assertEquals(1, stored("favorites", "uuid", "u1001").size());
		// bt_right adds the favourite back, bringing the count back to two so later tests see the
		// same two.
		detail.findViewById(R.id.bt_right).performClick();
		assertTrue(waitUntil(() -> "收藏成功".equals(toast())));
		assertEquals(2, stored("favorites", "uuid", "u1001").size());

		detail.findViewById(R.id.ll_review).performClick();
		Activity reviews = AppRun.follow(detail);
		assertTrue(reviews instanceof AssessListActivity);
		assertShows(reviews, "回复及时，讲解清楚。");
		// The comment list shows the author's phone number masked to its first three and last
		// three digits.
		assertTrue(texts(reviews).contains("139******002"));

		detail.findViewById(R.id.ll).performClick();
		Activity info = AppRun.follow(detail);
		assertTrue(info instanceof DoctorExpertInfoActivity);
		assertTrue(texts(info).contains("从事中医内科临床三十年。"));
	}

	@Test
	public void favouriteNeedsALogin() throws Exception {
		// A link to the doctor's page.
		Activity detail = AppRun.openLink("zjtr://doctor?did=d1003");
		assertTrue(detail instanceof DoctorExpertDetailActivity);
		assertShows(detail, "陈志远");
		detail.findViewById(R.id.bt_right).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
		// Still two: the signed-out click added no favourite to u1001's list.
		assertEquals(2, stored("favorites", "uuid", "u1001").size());
	}

	@Test
	public void freeQuestionFromTheMainScreenIsStoredAndOpensItsChat() throws Exception {
		signIn();
		// As the main screen's "free question" tile starts it.
		AskDoctorSubmitActivity ask = AppRun.launch(AskDoctorSubmitActivity.class, new Intent().putExtra("flag", 1));
		assertTrue(texts(ask).contains("免费提问"));
		ask.findViewById(R.id.bt_submit).performClick();
		// An empty question is refused before any request, so the toast is read at once without
		// polling.
		assertEquals("问题内容不能为空", toast());

		// With a photo of the tongue, picked in the photo picker and uploaded first.
		ask.findViewById(R.id.iv_add_img).performClick();
		// The add-image button starts the photo picker for a result rather than picking directly.
		ShadowActivity.IntentForResult toPicker = shadowOf(ask).getNextStartedActivityForResult();
		assertEquals(PicsFolderActvity.class.getName(), toPicker.intent.getComponent().getClassName());
		File photo = File.createTempFile("tongue", ".jpg");
		// Four bytes, so the uploaded file's stored size below must be 4.
		Files.write(photo.toPath(), new byte[] { 1, 2, 3, 4 });
		// The picker's reply is faked with request code 1 and the photo path under the urls extra.
		shadowOf(ask).receiveResult(toPicker.intent, 1,
				new Intent().putExtra("urls", new ArrayList<String>(Arrays.asList(photo.getPath()))));
		// Cleared so the peek after submitting only sees the chat screen started on success.
		shadowOf(ask).clearNextStartedActivities();
		((TextView) ask.findViewById(R.id.et_content)).setText("晨起口苦口干，舌苔厚，是湿热吗？");
		ask.findViewById(R.id.bt_submit).performClick();
		// Upload and question are sent asynchronously; the chat start marks that both requests
		// finished.
		assertTrue(waitUntil(() -> shadowOf(ask).peekNextStartedActivity() != null));
		JsonObject question = stored("messages", "question", "晨起口苦口干，舌苔厚，是湿热吗？").get(0);
		assertEquals("u1001", question.get("uid").getAsString());
		assertEquals("image", question.get("ctype").getAsString());
		JsonObject file = stored("files", "uid", "u1001").get(0);
		assertEquals(4, file.get("size").getAsInt());
		// The question's content refers to the uploaded file by its stored id.
		assertTrue(question.get("content").getAsString().contains(file.get("_id").getAsString()));
		Activity chat = AppRun.follow(ask);
		assertTrue(chat instanceof ChatActivity);
		// The chat opens on the new question through its msgid.
		assertEquals(question.get("msgid").getAsString(), chat.getIntent().getStringExtra("msgId"));
		assertShows(chat, "晨起口苦口干");
	}

	@Test
	public void paidConsultAsksTheDoctorOnceThePaymentIsDone() throws Exception {
		signIn();
		// As the "more recommended doctors" list opens a doctor.
		DoctorExpertDetailActivity detail = AppRun.launch(DoctorExpertDetailActivity.class,
				new Intent().putExtra("uuid", "d1002").putExtra("doctorinfo_v2", true).putExtra("flag", 2));
		assertShows(detail, "￥20");
		// The consult's price arrives with its own request, after the doctor's.
		assertTrue(waitUntil(() -> {
			detail.findViewById(R.id.ll_pay).performClick();
			return shadowOf(detail).peekNextStartedActivityForResult() != null;
		}));
		ShadowActivity.IntentForResult toPay = shadowOf(detail).getNextStartedActivityForResult();
		// Robolectric does not run the started screen, so the payment list is launched by hand
		// with the captured intent.
		final PaymentListActivity pay = AppRun.launch(PaymentListActivity.class, toPay.intent);
		assertShows(pay, "￥20");

		// Sets what the payment screen returns, read back below from its result code and intent.
		PaymentActivity.setResultForTest("success");
		pay.findViewById(R.id.bt_sure).performClick();
		assertTrue(waitUntil(() -> shadowOf(pay).peekNextStartedActivityForResult() != null));
		ShadowActivity.IntentForResult toService = shadowOf(pay).getNextStartedActivityForResult();
		Activity service = Robolectric.buildActivity(PaymentActivity.class, toService.intent).setup().get();
		// The payment screen's result is handed to the payment list under the intent it started it
		// with.
		shadowOf(pay).receiveResult(toService.intent, shadowOf(service).getResultCode(), shadowOf(service).getResultIntent());
		assertEquals("付款成功", toast());
		JsonObject order = stored("orders", "pid", "p5002").get(0);
		// Order p5002 is still new: only the payment service's notice marks it complete, so the
		// next line sets that on the stored object.
		assertEquals("new", order.get("paystatus").getAsString());
		// The payment service's notice to the server, which the stand-in does not receive.
		order.addProperty("paystatus", "complete");

		// Cleared so the poll below only sees the question screen started after payment.
		shadowOf(detail).clearNextStartedActivities();
		shadowOf(detail).receiveResult(toPay.intent, shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
		assertTrue(waitUntil(() -> shadowOf(detail).peekNextStartedActivity() != null));
		final Activity ask = AppRun.follow(detail);
		assertTrue(ask instanceof AskDoctorSubmitActivity);
		assertTrue(texts(ask).contains("咨询医生：李淑芬"));
		((TextView) ask.findViewById(R.id.et_content)).setText("产后腰酸乏力，怎么调理？");
		ask.findViewById(R.id.bt_submit).performClick();
		assertTrue(waitUntil(() -> shadowOf(ask).peekNextStartedActivity() != null));
		// The question is linked to the order's id; order is the stored object itself, so the
		// server's updates to status and msgid show in it without a new lookup.
		JsonObject question = stored("messages", "pay", order.get("_id").getAsString()).get(0);
		assertEquals("d1002", question.get("did").getAsString());
		assertEquals("inprocess", order.get("status").getAsString());
		assertEquals(question.get("msgid").getAsString(), order.get("msgid").getAsString());

		// The paid order carries one question only.
		final AskDoctorSubmitActivity again = AppRun.launch(AskDoctorSubmitActivity.class, ask.getIntent());
		((TextView) again.findViewById(R.id.et_content)).setText("再问一个问题");
		again.findViewById(R.id.bt_submit).performClick();
		assertTrue(waitUntil(() -> "该问题已经提交过".equals(toast())));
		assertEquals(1, stored("messages", "pay", order.get("_id").getAsString()).size());
	}

	@Test
	public void chatSendsALineThatAReloadShowsAndOpensTheQuestion() throws Exception {
		signIn();
		// Question q4101 starts with three stored comments; the new line makes four.
		ChatActivity chat = AppRun.launch(ChatActivity.class, new Intent().putExtra("msgId", "q4101"));
		assertShows(chat, "两个月了，大便偏稀。");
		assertTrue(texts(chat).contains("属脾虚湿盛"));
		// The header title is filled from the doctor's name after a later reply, so it is polled.
		assertTrue(waitUntil(() -> "王仲和".equals(((TextView) header(chat).findViewById(R.id.tv_title1)).getText().toString())));

		((TextView) chat.findViewById(R.id.et_send)).setText("吃了三天药，胀满好些了。");
		chat.findViewById(R.id.bt_send).performClick();
		assertShows(chat, "吃了三天药，胀满好些了。");
		assertTrue(waitUntil(() -> stored("comments", "msgid", "q4101").size() == 4));

		// A second launch loads from the server, proving the line was stored and not only added on
		// screen.
		ChatActivity reloaded = AppRun.launch(ChatActivity.class, new Intent().putExtra("msgId", "q4101"));
		assertShows(reloaded, "吃了三天药，胀满好些了。");

		// The top part of the header opens the question's full text.
		header(reloaded).findViewById(R.id.tv_chat_header_top).performClick();
		Activity problem = AppRun.follow(reloaded);
		assertTrue(problem instanceof ChatProblemActivity);
		assertTrue(texts(problem).contains("胃胀反酸两个月，饭后明显，需要怎么调理？"));
	}

	@Test
	public void chatClosedByTheDoctorRefusesTheLine() throws Exception {
		signIn();
		ChatActivity chat = AppRun.launch(ChatActivity.class, new Intent().putExtra("msgId", "q4101"));
		assertShows(chat, "两个月了，大便偏稀。");
		// Closed on the server after the chat has loaded, so the send bar is still there but the
		// send is refused.
		stored("messages", "msgid", "q4101").get(0).addProperty("closed", "true");
		((TextView) chat.findViewById(R.id.et_send)).setText("还在吗？");
		chat.findViewById(R.id.bt_send).performClick();
		assertTrue(waitUntil(() -> "医生已经关闭该问题".equals(toast())));
		assertFalse(texts(chat).contains("还在吗？"));
		// Still three: the refused line was neither shown nor stored.
		assertEquals(3, stored("comments", "msgid", "q4101").size());
	}

	@Test
	public void closingAQuestionLetsTheUserRateTheDoctor() throws Exception {
		signIn();
		final ChatActivity chat = AppRun.launch(ChatActivity.class, new Intent().putExtra("msgId", "q4101"));
		final Button right = (Button) header(chat).findViewById(R.id.bt_right1);
		// The header's right button reads close until the question has loaded, then acts on it.
		assertTrue(waitUntil(() -> "关闭提问".equals(right.getText().toString())));
		right.performClick();
		// Closing needs the confirm dialog's OK.
		dialog().findViewById(R.id.alert_ok).performClick();
		// After closing, the same button turns into the rating button.
		assertTrue(waitUntil(() -> "评价".equals(right.getText().toString())));
		assertEquals("问题已关闭", toast());
		assertEquals("true", stored("messages", "msgid", "q4101").get(0).get("closed").getAsString());
		assertEquals(View.GONE, chat.findViewById(R.id.ll_chat).getVisibility());
		rows(chat).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 5, 5, 0));

		// The rating button starts the comment screen for a result.
		right.performClick();
		ShadowActivity.IntentForResult toComment = shadowOf(chat).getNextStartedActivityForResult();
		final CommentActivity comment = AppRun.launch(CommentActivity.class, toComment.intent);
		((TextView) comment.findViewById(R.id.et_comment)).setText("辨证清楚，用药后明显好转。");
		comment.findViewById(R.id.bt_comment).performClick();
		// A rating is required before any request, so this toast is synchronous.
		assertEquals("请选择评分", toast());
		((RatingBar) comment.findViewById(R.id.rg_bar)).setRating(5);
		comment.findViewById(R.id.bt_comment).performClick();
		// The screen finishes only after the server accepts the rating.
		assertTrue(waitUntil(() -> comment.isFinishing()));
		assertEquals("评价提交成功", toast());
		assertEquals("true", stored("messages", "msgid", "q4101").get(0).get("rated").getAsString());
		// Doctor d1001's comments go from three to four, and the question is marked rated.
		assertEquals(4, stored("reviews", "did", "d1001").size());
		assertEquals("4", stored("doctors", "uuid", "d1001").get(0).get("rated").getAsString());
		// Handing back the result with no data hides the rating button.
		shadowOf(chat).receiveResult(toComment.intent, shadowOf(comment).getResultCode(), null);
		assertEquals(View.GONE, right.getVisibility());
	}

	@Test
	public void aSecondRatingOfTheSameQuestionIsRefused() throws Exception {
		signIn();
		AskDoctorMessageInfo info = new AskDoctorMessageInfo();
		// Only msgid is set; q4103 is already rated, so the server refuses a second rating.
		info.msgid = "q4103";
		CommentActivity comment = AppRun.launch(CommentActivity.class, new Intent().putExtra("info", info));
		((RatingBar) comment.findViewById(R.id.rg_bar)).setRating(3);
		((TextView) comment.findViewById(R.id.et_comment)).setText("再评一次");
		comment.findViewById(R.id.bt_comment).performClick();
		assertTrue(waitUntil(() -> "您已经评价过该产品".equals(toast())));
		// Still three comments for d1001.
		assertEquals(3, stored("reviews", "did", "d1001").size());
	}

	@Test
	public void myQuestionsListBothTabsAndOpenTheirChats() throws Exception {
		signIn();
		MyQuestionActivity mine = AppRun.launch(MyQuestionActivity.class, new Intent());
		assertShows(mine, "胃胀反酸两个月，饭后明显，需要怎么调理？");
		assertTrue(texts(mine).contains("经期推后一周，手脚冰凉，需要吃药吗？"));
		assertTrue(texts(mine).contains("已关闭"));
		assertTrue(texts(mine).contains("已回复"));
		// A stored question that does not belong in this list must not appear.
		assertFalse(texts(mine).contains("长期入睡困难"));

		// The tabs' fragments are taken in order: the first holds questions to doctors, the second
		// questions to clinics.
		List<Fragment> tabs = mine.getSupportFragmentManager().getFragments();
		clickRow(tabs.get(0).getView(), "胃胀反酸两个月");
		// The started intent is checked directly for its class and msgId rather than followed.
		Intent chat = shadowOf(mine).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("q4101", chat.getStringExtra("msgId"));

		((ViewPager) mine.findViewById(R.id.pager)).setCurrentItem(1);
		assertShows(mine, "孩子反复咳嗽，诊所可以调理吗？");
		assertTrue(texts(mine).contains("想定制冬令膏方，需要先面诊吗？"));
		clickRow(tabs.get(1).getView(), "孩子反复咳嗽");
		Activity groupChat = AppRun.follow(mine);
		// Clinic questions open the chat with isGroup set.
		assertTrue(groupChat.getIntent().getBooleanExtra("isGroup", false));
		assertShows(groupChat, "我们有小儿推拿");
	}

	@Test
	public void freeClinicDoctorShowsReviewsAndTakesAFreeQuestion() throws Exception {
		signIn();
		FreeDoctorActivity free = AppRun.launch(FreeDoctorActivity.class, new Intent());
		assertShows(free, "陈志远");
		assertTrue(texts(free).contains("王仲和"));
		// Doctor d1002 is not in the free clinic list.
		assertFalse(texts(free).contains("李淑芬"));

		clickRow(free.getWindow().getDecorView(), "王仲和");
		final Activity detail = AppRun.follow(free);
		assertTrue(detail instanceof FreeDoctorDetailActivity);
		assertShows(detail, "医生很耐心，建议很实用。");
		assertTrue(texts(detail).contains("139******002"));

		// The comment row opens the full comment list.
		detail.findViewById(R.id.rl_comment).performClick();
		Activity reviews = AppRun.follow(detail);
		assertTrue(reviews instanceof UserCommentActivity);
		assertShows(reviews, "回复及时，讲解清楚。");
		assertTrue(texts(reviews).contains("医生很耐心，建议很实用。"));

		// The question button opens the ask screen with the free-clinic title.
		detail.findViewById(R.id.bt_question).performClick();
		final Activity ask = AppRun.follow(detail);
		assertTrue(texts(ask).contains("义诊提问"));
		((TextView) ask.findViewById(R.id.et_content)).setText("膝盖怕冷，阴雨天酸痛。");
		ask.findViewById(R.id.bt_submit).performClick();
		assertTrue(waitUntil(() -> shadowOf(ask).peekNextStartedActivity() != null));
		JsonObject question = stored("messages", "question", "膝盖怕冷，阴雨天酸痛。").get(0);
		assertEquals("d1001", question.get("did").getAsString());
		// The server stores the free-clinic mark as the string "true".
		assertEquals("true", question.get("free_clinic").getAsString());
	}

	@Test
	public void freeClinicKeyDepartmentTakesAQuestionToTheClinic() throws Exception {
		signIn();
		FreeDoctorActivity free = AppRun.launch(FreeDoctorActivity.class, new Intent());
		assertShows(free, "陈志远");
		// rb_2 switches the list from doctors to clinics.
		free.findViewById(R.id.rb_2).performClick();
		assertShows(free, "百草堂国医馆");
		// The second clinic is clicked, not the first shown.
		clickRow(free.getWindow().getDecorView(), "仁和中医诊所");
		final Activity detail = AppRun.follow(free);
		assertShows(detail, "环境好，医生专业。");

		detail.findViewById(R.id.bt_question).performClick();
		final Activity ask = AppRun.follow(detail);
		assertTrue(ask instanceof AskGroupSubmitActivity);
		((TextView) ask.findViewById(R.id.et_content)).setText("想做小儿推拿，需要预约吗？");
		ask.findViewById(R.id.bt_submit).performClick();
		assertTrue(waitUntil(() -> shadowOf(ask).peekNextStartedActivity() != null));
		JsonObject question = stored("groupmessages", "question", "想做小儿推拿，需要预约吗？").get(0);
		// Clinic questions go to groupmessages under the clinic's gid.
		assertEquals("g2001", question.get("gid").getAsString());
		assertEquals("true", question.get("free_clinic").getAsString());
		final ChatActivity chat = (ChatActivity) AppRun.follow(ask);
		// The chat header's title is the clinic's name, filled in later, so it is polled.
		assertTrue(waitUntil(() -> "仁和中医诊所".equals(((TextView) header(chat).findViewById(R.id.tv_title1)).getText().toString())));
		assertTrue(texts(chat).contains("想做小儿推拿"));
	}

	@Test
	public void myFavouriteDoctorsOpenTheirProfiles() throws Exception {
		signIn();
		MyCollectListActivity favourites = AppRun.launch(MyCollectListActivity.class, new Intent());
		assertShows(favourites, "李淑芬");
		assertTrue(texts(favourites).contains("王仲和"));
		// u1001's two favourites are d1002 and d1001; d1003 is not among them.
		assertFalse(texts(favourites).contains("陈志远"));
		clickRow(favourites.getWindow().getDecorView(), "李淑芬");
		final Activity detail = AppRun.follow(favourites);
		assertTrue(detail instanceof DoctorExpertDetailActivity);
		assertShows(detail, "浙江省中医院");
		// bt_right2 shows that the opened doctor is already a favourite.
		assertTrue(waitUntil(() -> detail.findViewById(R.id.bt_right2).getVisibility() == View.VISIBLE));
	}

	/** The chat screen's title bar, which it adds to the window manager. */
	private static View header(Activity chat) {
		// The chat adds its title bar to the window manager as its own view, so it is searched
		// among the window manager's views.
		ShadowWindowManagerImpl windows = Shadow.extract(chat.getSystemService(Context.WINDOW_SERVICE));
		View header = null;
		for (View view : windows.getViews()) {
			// The title bar is the view holding bt_right1; if several match, the last one is kept.
			if (view.findViewById(R.id.bt_right1) != null) {
				header = view;
			}
		}
		// Fails the test if the chat added no title bar.
		assertNotNull(header);
		return header;
	}
}
