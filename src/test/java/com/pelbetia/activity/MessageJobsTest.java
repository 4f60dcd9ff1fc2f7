/*
 * Drives the message screens, the ChatService poll, the questionnaire upload broadcast and the
 * photo picker under Robolectric against the server AppRun starts, then checks what the screens
 * show and what the server's store holds. Each test starts from setUp's state: the server running,
 * the content database copied and u1001 signed in. Tests that create ChatService keep it in the
 * service field, and tearDown uses that field to stop the polling before the server goes down. A
 * screen reached by a click is built from the intent the previous screen started, and results are
 * handed back by hand with receiveResult.
 */
package com.pelbetia.activity;

import static com.pelbetia.AppRun.rows;
import static com.pelbetia.AppRun.stored;
import static com.pelbetia.AppRun.texts;
import static com.pelbetia.AppRun.toast;
import static com.pelbetia.AppRun.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelbetia.AppRun;
import com.pelbetia.info.PushBroadcastInfo;
import com.pelbetia.localphotos.PicsFolderActvity;
import com.pelbetia.localphotos.PictureActvity;
import com.pelbetia.manager.SPManager;
import com.pelbetia.manager.SqliteManager;
import com.pelbetia.service.ChatService;
import com.pelbetia.utils.Constants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Map;

import javax.imageio.ImageIO;

import zjtr.client.android.R;

/** J62-J64: my messages, the push poll and the questionnaire upload, the photo picker. */
@RunWith(RobolectricTestRunner.class)
public class MessageJobsTest {

	/**
	 * The Robolectric application, through which the shared preferences and the content resolver
	 * are read.
	 */
	private Application app;
	/**
	 * Set only by the tests that build ChatService; when it is non-null, tearDown waits for the
	 * poller to go idle.
	 */
	private ChatService service;

	@Before
	public void setUp() throws Exception {
		// Started before anything else and stopped last in tearDown, so every request the screens
		// and the service send during a test has a server to reach.
		AppRun.startServer();
		app = RuntimeEnvironment.getApplication();
		// SqliteManager.getInstance(app), used below for insertBroadcast and the reply counts,
		// relies on this init having run.
		SqliteManager.init(app);
		// Session key s-u1001 is the one the stale-session test overwrites.
		AppRun.signIn(app, "u1001", "s-u1001", "13800000001");
	}

	@After
	public void tearDown() throws Exception {
		if (service != null) {
			// ChatService polls until the process ends: without a user it stops asking and waits.
			service.getSharedPreferences(SPManager.sp_name, 0).edit().remove("login_uuid").commit();
			// Fails the test if a thread is still running inside accessNetWork when waitUntil's
			// limit of 5 runs out; only after this is the server stopped.
			assertTrue(waitUntil(MessageJobsTest::pollerWaits, 5));
		}
		AppRun.stopServer();
	}

	/**
	 * Scans the stack of every live thread and returns false on the first RUNNABLE thread with an
	 * accessNetWork frame, otherwise true; a thread that is waiting or sleeping inside that method
	 * counts as idle.
	 */
	private static boolean pollerWaits() {
		for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
			for (StackTraceElement frame : thread.getValue()) {
				if (frame.getMethodName().equals("accessNetWork") && thread.getKey().getState() == Thread.State.RUNNABLE) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Mode 0 is private mode; the login and questionnaire keys the tests read and write live under
	 * this name.
	 */
	private SharedPreferences prefs() {
		return app.getSharedPreferences(SPManager.sp_name, 0);
	}

	/** The titles of the message rows that show the unread dot. */
	private static String unread(ListView list) {
		StringBuilder titles = new StringBuilder();
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			// Rows without tv_message are skipped before iv_img is looked up. Each title ends with
			// a newline, so a single unread row gives "问诊支持发送图片\n" and no unread rows give an
			// empty string.
			if (row.findViewById(R.id.tv_message) != null && row.findViewById(R.id.iv_img).getVisibility() == View.VISIBLE) {
				titles.append(((TextView) row.findViewById(R.id.tv_message)).getText()).append('\n');
			}
		}
		return titles.toString();
	}

	@Test
	public void myMessagesListTheBroadcastsAndKeepWhatWasRead() throws Exception {
		// A message pushed earlier (ChatService stores it unread).
		PushBroadcastInfo pushed = new PushBroadcastInfo();
		pushed.bid = "b8003";
		// Only bid is set and the record goes straight into the local database, the way
		// ChatService keeps a pushed broadcast, so it starts unread and the menu count reads 1.
		SqliteManager.getInstance(app).insertBroadcast(pushed);
		// setup() runs create, start and resume, so the side menu count is filled in before it is
		// read.
		ActivityController<SlideMenuActivity> home = Robolectric.buildActivity(SlideMenuActivity.class).setup();
		View menu = home.get().findViewById(R.id.left_frame);
		assertEquals("1", ((TextView) menu.findViewById(R.id.tv_message_count)).getText().toString());

		// The click only records the start; the messages screen is then built from the intent the
		// home screen started.
		menu.findViewById(R.id.ll_my_message).performClick();
		ActivityController<MyMessageActivity> messages = Robolectric.buildActivity(MyMessageActivity.class,
				shadowOf(home.get()).getNextStartedActivity()).setup();
		final MyMessageActivity screen = messages.get();
		// The list loads from the server in the background, so the screen text is polled until a
		// known title appears.
		assertTrue(waitUntil(() -> texts(screen).contains("冬至养生讲座报名开始")));
		assertTrue(texts(screen).contains("体质自测全新上线") && texts(screen).contains("问诊支持发送图片"));
		assertFalse(texts(screen).contains("公众号粉丝专享活动"));
		final ListView list = rows(screen);
		// Exactly one listed row, titled 问诊支持发送图片, shows the unread dot.
		assertEquals("问诊支持发送图片\n", unread(list));

		// AppRun.follow on the next line builds the detail screen from the intent this click
		// started.
		list.performItemClick(null, 1, 0);
		final MyMessageDetailActivity detail = (MyMessageDetailActivity) AppRun.follow(screen);
		final WebView page = (WebView) detail.findViewById(R.id.tv_content);
		// The detail text goes into the WebView through loadData, so its HTML is read back from
		// getLastLoadData once it arrives.
		assertTrue(waitUntil(() -> shadowOf(page).getLastLoadData() != null));
		assertTrue(shadowOf(page).getLastLoadData().data.contains("可从相册选择图片一起提交"));

		// Each screen gets another pause and resume pass; once the detail has been opened, the
		// list loses its dot and the side menu hides its count.
		messages.pause().resume();
		assertTrue(waitUntil(() -> unread(list).isEmpty()));
		home.pause().resume();
		assertEquals(View.GONE, menu.findViewById(R.id.tv_message_count).getVisibility());
	}

	@Test
	public void pushedAnswerAndMessageShowNotificationsThatOpenTheirScreens() throws Exception {
		// create() starts the poll; the first round is expected to raise two notifications, one
		// answer and one broadcast, and mark both pushes sent on the server.
		service = Robolectric.buildService(ChatService.class).create().get();
		final NotificationManager notices = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertTrue(waitUntil(() -> shadowOf(notices).size() == 2));
		assertEquals(2, stored("pushes", "sent", "true").size());
		Intent toAnswer = null;
		Intent toMessage = null;
		// The two notifications are told apart by title, and each one's content intent is kept so
		// that later steps can launch it as a tap would.
		for (Notification notice : shadowOf(notices).getAllNotifications()) {
			String title = notice.extras.getCharSequence(Notification.EXTRA_TITLE).toString();
			String text = notice.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
			if (title.equals("天人中医专家已回复您的提问")) {
				assertTrue(text.contains("参苓白术散"));
				toAnswer = shadowOf(notice.contentIntent).getSavedIntent();
			} else {
				assertEquals("我的消息", title);
				assertEquals("问诊支持发送图片", text);
				toMessage = shadowOf(notice.contentIntent).getSavedIntent();
			}
		}
		// Both are kept unread until opened.
		assertEquals(1, SqliteManager.getInstance(app).getReplyCount("u1001"));
		// Both counts are 1 here; opening the broadcast's detail from its notification below takes
		// the broadcast count to 0.
		assertEquals(1, SqliteManager.getInstance(app).getBroadcastReplyCount());

		final MyMessageDetailActivity detail = AppRun.launch(MyMessageDetailActivity.class, toMessage);
		final WebView page = (WebView) detail.findViewById(R.id.tv_content);
		assertTrue(waitUntil(() -> shadowOf(page).getLastLoadData() != null));
		assertTrue(shadowOf(page).getLastLoadData().data.contains("可从相册选择图片一起提交"));
		assertEquals(0, SqliteManager.getInstance(app).getBroadcastReplyCount());

		// The chat binds the running service.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ChatService.class), service.onBind(toAnswer));
		// The answer notification's intent names question q4101, and the chat shows the answer
		// text once it loads.
		final ChatActivity chat = AppRun.launch(ChatActivity.class, toAnswer);
		assertEquals("q4101", chat.getIntent().getStringExtra("msgId"));
		assertTrue(waitUntil(() -> texts(chat).contains("可用参苓白术散加减")));
	}

	@Test
	public void aPollWithAStaleSessionLogsTheUserOut() throws Exception {
		// Replaces the session key from setUp; the first poll then clears the login, leaving
		// status false, an empty uuid and no push marked sent.
		prefs().edit().putString("login_sessionkey", "s-old").commit();
		service = Robolectric.buildService(ChatService.class).create().get();
		assertTrue(waitUntil(() -> !prefs().getBoolean("login_status", false)));
		assertEquals("", prefs().getString("login_uuid", ""));
		assertTrue(stored("pushes", "sent", "true").isEmpty());
	}

	@Test
	public void theQuestionnaireAnswersAreUploadedOnce() throws Exception {
		// Three answers kept locally before login; health_30_submit is the flag that turns true
		// once the server has them.
		prefs().edit().putString("health_30_sex", "male").putString("health_30_age", "35")
				.putString("health_30_interest", "养生,饮食").commit();
		// As LoginActivity sends it after a login, to the manifest's UploadDataBroadcast.
		app.sendBroadcast(new Intent(Constants.submit_30_action));
		// The upload runs in the background after the broadcast, so the test waits for the flag
		// before reading the healthinfo record.
		assertTrue(waitUntil(() -> prefs().getBoolean("health_30_submit", false)));
		assertEquals("养生,饮食", AppRun.server.store.find("healthinfo", "uuid", "u1001").get("interest").getAsString());

		// A second broadcast after the flag is set must not store a second record.
		app.sendBroadcast(new Intent(Constants.submit_30_action));
		// The condition is never true, so this only waits out a limit of 1, giving any second
		// upload time to land before the count is checked.
		waitUntil(() -> false, 1);
		assertEquals(1, stored("healthinfo", "uuid", "u1001").size());
	}

	@Test
	public void photosPickedInAFolderGoBackToTheQuestion() throws Exception {
		// Photos in the device's media store, as the camera and screenshots leave them; a GIF is not offered.
		File[] photos = { photo("DCIM/Camera/", "tongue.jpg", 8), photo("DCIM/Camera/", "face.jpg", 40),
				photo("DCIM/Camera/", "hand.jpg", 80), photo("Pictures/Screenshots/", "report.png", 12),
				photo("Pictures/Screenshots/", "smile.gif", 10) };
		// Launched with flag 1; the add-image click starts the folder picker for a result.
		final AskDoctorSubmitActivity ask = AppRun.launch(AskDoctorSubmitActivity.class, new Intent().putExtra("flag", 1));
		ask.findViewById(R.id.iv_add_img).performClick();
		ShadowActivity.IntentForResult toPicker = shadowOf(ask).getNextStartedActivityForResult();
		final PicsFolderActvity folders = AppRun.launch(PicsFolderActvity.class, toPicker.intent);
		final ListView folderList = (ListView) folders.findViewById(R.id.lv_folder);
		// Folders come from the media store rows: three JPEGs in Camera and one PNG in
		// Screenshots, with the GIF left out, so there are two rows.
		assertTrue(waitUntil(() -> folderList.getChildCount() == 2));
		assertTrue(texts(folders).contains("Camera(3)") && texts(folders).contains("Screenshots(1)"));
		// The row order is not fixed, so the Camera row is found from where its name appears in
		// the screen text: row 0 if Camera comes before Screenshots, otherwise row 1.
		int camRow = texts(folders).indexOf("Camera") < texts(folders).indexOf("Screenshots") ? 0 : 1;
		folderList.performItemClick(folderList.getChildAt(camRow), camRow, 0);

		ShadowActivity.IntentForResult toGrid = shadowOf(folders).getNextStartedActivityForResult();
		final PictureActvity pictures = AppRun.launch(PictureActvity.class, toGrid.intent);
		final GridView grid = (GridView) pictures.findViewById(R.id.gv_submit_choose);
		// The three Camera photos; the taps below check cells 0, 1, 0 again and 2, leaving cells 1
		// and 2 checked.
		assertTrue(waitUntil(() -> grid.getChildCount() == 3));
		// Check the first and the second, change the mind about the first, check the third.
		for (int cell : new int[] { 0, 1, 0, 2 }) {
			((ViewGroup) grid.getChildAt(cell)).findViewById(R.id.cb_choose_checked).performClick();
		}
		pictures.findViewById(R.id.bt_preview).performClick();
		// The preview button ends the grid screen with the checked photos as its result, which is
		// passed up to the folder screen and then to the ask screen, each finishing in turn.
		assertTrue(pictures.isFinishing());
		shadowOf(folders).receiveResult(toGrid.intent, shadowOf(pictures).getResultCode(), shadowOf(pictures).getResultIntent());
		assertTrue(folders.isFinishing());
		shadowOf(ask).receiveResult(toPicker.intent, shadowOf(folders).getResultCode(), shadowOf(folders).getResultIntent());
		// Two photos arrive but the ask screen keeps one, shows it in iv_img and says so in a
		// toast.
		assertEquals("只能添加一张图片", toast());
		assertEquals(View.VISIBLE, ask.findViewById(R.id.iv_img).getVisibility());
		// Drains the picker starts that were already followed by hand, so the peek after the
		// submit sees only what the submit starts.
		while (shadowOf(ask).getNextStartedActivity() != null) {
			// the picker's starts, already followed
		}

		// The question goes with the first photo checked that stayed checked.
		((TextView) ask.findViewById(R.id.et_content)).setText("舌苔白厚，边有齿痕，是脾虚吗？");
		ask.findViewById(R.id.bt_submit).performClick();
		assertTrue(waitUntil(() -> shadowOf(ask).peekNextStartedActivity() != null));
		assertEquals(ChatActivity.class.getName(), shadowOf(ask).peekNextStartedActivity().getComponent().getClassName());
		// The uploaded size equals the length of photos[1], face.jpg: cell 0 was unchecked again,
		// so cell 1 is the first checked photo that was kept.
		assertEquals(photos[1].length(), stored("files", "uid", "u1001").get(0).get("size").getAsLong());
		// The stored question is marked with ctype image.
		assertEquals("image", AppRun.server.store.find("messages", "question", "舌苔白厚，边有齿痕，是脾虚吗？").get("ctype").getAsString());
	}

	/** A small picture of the given size in pixels, added to the media store (its row names the file) as a camera app does. */
	private File photo(String folder, String name, int size) throws Exception {
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
		values.put(MediaStore.Images.Media.RELATIVE_PATH, folder);
		// The text after the first dot is the ImageIO format name and, with jpg mapped to jpeg,
		// the MIME subtype: tongue.jpg gives image/jpeg and report.png gives image/png.
		String type = name.substring(name.indexOf('.') + 1);
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/" + (type.equals("jpg") ? "jpeg" : type));
		Uri uri = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		// The DATA column holds the path the media store gave the row; no file exists there until
		// it is written below, so its folder is created first.
		try (Cursor row = app.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null)) {
			row.moveToFirst();
			File file = new File(row.getString(0));
			file.getParentFile().mkdirs();
			// TYPE_INT_RGB starts all zero, so this writes a black square of size by size pixels.
			ImageIO.write(new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB), type, file);
			return file;
		}
	}
}
