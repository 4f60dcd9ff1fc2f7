/*
 * Drives the reading screens under Robolectric against the server that AppRun provides. Each test
 * seeds the home state through HomeRun.start, launches a screen with AppRun.launch, waits for rows
 * or text from the server, then clicks and takes the screen that opens next with AppRun.follow.
 * Points checks read two things: the user's stored integral, and the newest shown dialog whose
 * text mentions 积分. A repeat visit resets the dialog history and must leave both unchanged. setUp
 * starts the server before each test and tearDown stops it afterwards.
 */
package com.pelbetia.activity;

import static com.pelbetia.AppRun.assertShows;
import static com.pelbetia.AppRun.clickListRow;
import static com.pelbetia.AppRun.clickRow;
import static com.pelbetia.AppRun.rows;
import static com.pelbetia.AppRun.stored;
import static com.pelbetia.AppRun.texts;
import static com.pelbetia.AppRun.toast;
import static com.pelbetia.AppRun.user;
import static com.pelbetia.AppRun.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.pelbetia.AppRun;
import com.pelbetia.activity2.ApplyActivity;
import com.pelbetia.activity2.HealthChairActivity;
import com.pelbetia.activity2.HealthTravelActivity;
import com.pelbetia.bloodsugar.XueWeiActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import zjtr.client.android.R;

/** J11 media, banner pages and event sign-up; J12 encyclopedia; J13 TCM news; J14 answered questions; J15 lectures and travel. */
@RunWith(RobolectricTestRunner.class)
public class ReadingJobTest {

	@Before
	public void setUp() throws Exception {
		AppRun.startServer();
	}

	@After
	public void tearDown() {
		AppRun.stopServer();
	}

	/**
	 * Counts only data rows by taking header and footer views out of the adapter count. For
	 * example, an adapter count of 3 with one header and no footer gives 2, the value the media
	 * test waits for.
	 */
	private static int rowCount(Activity screen) {
		ListView list = rows(screen);
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** The text of the points dialog shown last, or "" when none was shown. */
	private static String pointsDialog() {
		// Walks the shown dialogs from newest to oldest, so the most recent points dialog wins.
		// ShadowDialog.reset clears this history, which is why the repeat-visit checks reset
		// before relaunching.
		for (int i = ShadowDialog.getShownDialogs().size() - 1; i >= 0; i--) {
			String texts = texts(ShadowDialog.getShownDialogs().get(i).getWindow().getDecorView());
			if (texts.contains("积分")) {
				return texts;
			}
		}
		// Returns an empty string rather than null, so callers can call contains on it while
		// polling and can compare with "" to prove that no points dialog appeared.
		return "";
	}

	private static void clickEntry(Activity screen, String name) {
		// The entries sit in a StickyListHeadersListView, so the click has to go to the ListView
		// it wraps.
		ListView list = ((StickyListHeadersListView) screen.findViewById(R.id.list)).getWrappedList();
		clickListRow(list, name);
	}

	@Test
	public void mediaListOpensAMediaPage() throws Exception {
		HomeRun.start(false);
		final InstitutionListlActivity medias = AppRun.launch(InstitutionListlActivity.class, new Intent().putExtra("title", "媒体列表"));
		assertTrue(waitUntil(() -> rowCount(medias) == 2));
		ListView list = rows(medias);
		// Clicks the second child at list position 1 with item id 0.
		list.performItemClick(list.getChildAt(1), 1, 0);
		final Activity page = AppRun.follow(medias);
		assertTrue(page instanceof AdvertisesUserDetailActivity);
		assertTrue(texts(page).contains("中医养生之道"));
		final WebView web = (WebView) page.findViewById(R.id.webView);
		// The page fills its WebView asynchronously through loadData, so the test polls the shadow
		// until the last load data is set before reading it.
		assertTrue(waitUntil(() -> shadowOf(web).getLastLoadData() != null));
		assertTrue(shadowOf(web).getLastLoadData().data.contains("传播中医养生知识"));
	}

	@Test
	public void bannerPageGivesPointsOnceAndSignsUpForItsEvent() throws Exception {
		HomeRun.start(true);
		Intent banner = new Intent().putExtra("url", "http://203.0.113.1/advertises/html/ad2")
				.putExtra("title", "本周名医免费义诊").putExtra("isFromIndex", true);
		AdvertisesUserDetailActivity page = AppRun.launch(AdvertisesUserDetailActivity.class, banner);
		// The first viewing must both show the points dialog and raise u1001's stored integral to
		// 122.
		assertTrue(waitUntil(() -> pointsDialog().contains("首次查看＋2积分")));
		assertEquals("122", user("u1001", "integral"));

		// The page's link to its event opens the sign-up form.
		WebView web = (WebView) page.findViewById(R.id.webView);
		// Calls the page's WebViewClient directly with the custom-scheme link. This makes the page
		// start the sign-up screen and hand the event id on as the extra aid.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "myapp:act5001");
		final ApplyActivity apply = (ApplyActivity) AppRun.follow(page);
		assertEquals("act5001", apply.getIntent().getStringExtra("aid"));
		((EditText) apply.findViewById(R.id.et_person_relative)).setText("张明");
		((EditText) apply.findViewById(R.id.et_age)).setText("35");
		((EditText) apply.findViewById(R.id.et_phonenum)).setText("1380000");
		apply.findViewById(R.id.bt_apply).performClick();
		// The seven-digit number is rejected with a toast at once, without any wait.
		assertEquals("手机号码格式不正确", toast());
		((EditText) apply.findViewById(R.id.et_phonenum)).setText("13800000001");
		apply.findViewById(R.id.bt_apply).performClick();
		assertTrue(waitUntil(() -> "报名成功".equals(toast())));
		// The server's actusers collection must now hold the sign-up, with the signed-in user's
		// uid and the name that was entered.
		JsonObject entry = AppRun.server.store.find("actusers", "aid", "act5001");
		assertEquals("u1001", entry.get("uid").getAsString());
		assertEquals("张明", entry.get("name").getAsString());
		apply.findViewById(R.id.bt_apply).performClick();
		// A second submission is refused, and act5001 still has exactly one stored entry.
		assertTrue(waitUntil(() -> "您已参与过此活动".equals(toast())));
		assertEquals(1, stored("actusers", "aid", "act5001").size());

		// Opening a banner again the same day gives no more points.
		ShadowDialog.reset();
		AppRun.launch(AdvertisesUserDetailActivity.class, banner);
		// The condition never holds, so this only lets background work run for the given span. Its
		// result is ignored because the test then checks that no dialog appeared.
		waitUntil(() -> false, 2);
		assertEquals("", pointsDialog());
		assertEquals("122", user("u1001", "integral"));
	}

	@Test
	public void encyclopediaTileListsATableByPinyinAndShowsAnEntry() throws Exception {
		HomeRun.start(false);
		ChineseCyclopediaActivity cyclopedia = AppRun.launch(ChineseCyclopediaActivity.class, new Intent());
		cyclopedia.findViewById(R.id.herbalist_chinese_ll_zhongyao).performClick();
		final Activity list = AppRun.follow(cyclopedia);
		assertTrue(list instanceof HerbalistChineseListActivity);
		assertShows(list, "黄芪");
		String texts = texts(list);
		// The list is ordered by pinyin (bo, dang, huang), so 薄荷 must come before 当归, and 当归
		// before 黄芪. The H section header shows as a line of its own.
		assertTrue(texts.indexOf("薄荷") < texts.indexOf("当归") && texts.indexOf("当归") < texts.indexOf("黄芪"));
		assertTrue(texts.contains("H\n"));
		clickEntry(list, "黄芪");
		Activity detail = AppRun.follow(list);
		assertTrue(detail instanceof HerbalistChineseDetailActivity);
		// In the text dump, a field label and its value sit on consecutive lines.
		assertTrue(texts(detail).contains("性味归经\n甘，微温。归脾、肺经。"));
	}

	@Test
	public void acupointsAndNumberedRemediesShowTheirFields() throws Exception {
		HomeRun.start(false);
		final XueWeiActivity points = AppRun.launch(XueWeiActivity.class, new Intent());
		assertShows(points, "合谷");
		assertTrue(texts(points).contains("内关"));
		clickEntry(points, "合谷");
		Activity acupoint = AppRun.follow(points);
		assertTrue(texts(acupoint).contains("位置\n手背第一、二掌骨之间"));

		// 偏方 (flag 3): each numbered remedy is a field of its own.
		ChineseCyclopediaActivity cyclopedia = AppRun.launch(ChineseCyclopediaActivity.class, new Intent());
		cyclopedia.findViewById(R.id.herbalist_chinese_ll_zuliao).performClick();
		final Activity remedies = AppRun.follow(cyclopedia);
		assertShows(remedies, "失眠");
		clickEntry(remedies, "失眠");
		String remedy = texts(AppRun.follow(remedies));
		// Remedies 1 and 3 each appear as their own label and value pair.
		assertTrue(remedy.contains("偏方1\n酸枣仁15克捣碎"));
		assertTrue(remedy.contains("偏方3\n小米加红枣"));
	}

	@Test
	public void newsTabsListArticlesGivePointsOnceAndOpenAnArticle() throws Exception {
		HomeRun.start(true);
		final HerbalistMsgActivity news = AppRun.launch(HerbalistMsgActivity.class, new Intent());
		assertShows(news, "冬至进补，先辨体质");
		assertTrue(texts(news).contains("睡前泡脚的三个讲究"));
		assertTrue(texts(news).contains("节气"));
		// Opening the news screen gives the points dialog for news, and the stored integral
		// becomes 122.
		assertTrue(waitUntil(() -> pointsDialog().contains("查看中医资讯＋2积分")));
		assertEquals("122", user("u1001", "integral"));

		// The articles live inside the pager, so clickRow searches that view rather than the whole
		// window.
		clickRow(news.findViewById(R.id.pager), "冬至进补，先辨体质");
		Activity article = AppRun.follow(news);
		assertTrue(article instanceof HerbalistMsgDetailActivity);
		assertShows(article, "阳虚者宜温补");

		ShadowDialog.reset();
		AppRun.launch(HerbalistMsgActivity.class, new Intent());
		waitUntil(() -> false, 2);
		assertEquals("", pointsDialog());
		assertEquals("122", user("u1001", "integral"));
	}

	@Test
	public void questionLibraryListsAnsweredQuestionsOfACategoryAndTheirChat() throws Exception {
		HomeRun.start(false);
		final HerbalistQuestionActivity library = AppRun.launch(HerbalistQuestionActivity.class, new Intent().putExtra("title", "中医问答库"));
		assertShows(library, "妇科");
		clickListRow((ListView) library.findViewById(R.id.lv_baike), "内科");
		final Activity category = AppRun.follow(library);
		assertTrue(category instanceof AskDoctorReplyListActivity);
		// The chosen category is passed on as a serializable inside the bundle extra. Its string
		// form must list the category's symptoms.
		assertTrue(category.getIntent().getBundleExtra("bundle").getSerializable("classfication").toString().contains("失眠, 腰痛"));
		assertShows(category, "冬天腰膝冷痛、夜尿多，该怎么调理？");
		assertShows(category, "王仲和");
		String texts = texts(category);
		assertTrue(texts.contains("最近总是失眠多梦，怎么调理？"));
		// Questions that do not belong to this category's listing must not appear.
		assertFalse(texts.contains("胃胀反酸两个月"));
		assertFalse(texts.contains("手脚冰凉是什么体质？"));

		clickRow(category.getWindow().getDecorView(), "最近总是失眠多梦，怎么调理？");
		final Activity chat = AppRun.follow(category);
		assertTrue(chat instanceof ChatNoSendActivity);
		assertShows(chat, "半年了，夜里总醒，醒后难以再睡。");
		assertTrue(texts(chat).contains("多属心脾两虚"));
		// After a second of background work, the chat must not have shown a toast starting with
		// 获取数据.
		waitUntil(() -> false, 1);
		assertFalse(toast().startsWith("获取数据"));
		chat.findViewById(R.id.tv_top).performClick();
		Activity question = AppRun.follow(chat);
		assertTrue(question instanceof ChatProblemActivity);
		assertTrue(texts(question).contains("最近总是失眠多梦，怎么调理？"));
	}

	@Test
	public void wellnessLectureAndTravelShowTheirFirstEntry() throws Exception {
		HomeRun.start(false);
		Activity lecture = AppRun.launch(HealthChairActivity.class, new Intent());
		// The text dump joins each view's text with newlines, so the heading, the first title and
		// the start of its description must be adjacent.
		assertTrue(texts(lecture).contains("养生讲座\n四季养生与体质调理\n讲座介绍九种体质的特点"));
		Activity travel = AppRun.launch(HealthTravelActivity.class, new Intent());
		assertTrue(texts(travel).contains("养生旅游\n山林温泉养生之旅\n行程包括山林徒步"));
	}
}
