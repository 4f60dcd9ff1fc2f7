/*
 * Covers the VIP invitation code, choosing a private clinic, and the family doctor service with
 * its questionnaires, against the local AppRun server. setUp signs in user u1001 on the shared
 * application context before each test, so every screen runs as a logged-in user. Checks combine
 * shown text and toasts with records read back from the server store; each step's queued Intent is
 * started with AppRun.follow or AppRun.launch.
 */
package com.pelbetia.activity;

import static com.pelbetia.AppRun.assertShows;
import static com.pelbetia.AppRun.dialog;
import static com.pelbetia.AppRun.dialogTexts;
import static com.pelbetia.AppRun.enterCode;
import static com.pelbetia.AppRun.find;
import static com.pelbetia.AppRun.rows;
import static com.pelbetia.AppRun.stored;
import static com.pelbetia.AppRun.tap;
import static com.pelbetia.AppRun.texts;
import static com.pelbetia.AppRun.toast;
import static com.pelbetia.AppRun.user;
import static com.pelbetia.AppRun.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.pelbetia.AppRun;
import com.pelbetia.activity2.AllQuestionReplyActivity;
import com.pelbetia.activity2.EveryPackageQuestionActivity;
import com.pelbetia.manager.SPManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import zjtr.client.android.R;

/** J39 the VIP private clinic, J40 the private health service and its questionnaires. */
@RunWith(RobolectricTestRunner.class)
public class VipHealthServiceJobsTest {

	/**
	 * Application context used both to sign in and to read the saved VIP flag.
	 */
	private Application app;

	@Before
	public void setUp() throws Exception {
		AppRun.startServer();
		app = RuntimeEnvironment.getApplication();
		// Signs in u1001 before each test, so the screens send requests as that user.
		AppRun.signIn(app, "u1001", "s-u1001", "13800000001");
	}

	@After
	public void tearDown() {
		AppRun.stopServer();
	}

	@Test
	public void becomeVipByCodeChooseAPrivateClinicAndOpenItsHealthService() throws Exception {
		final VipPrivateClinicActivity vip = AppRun.launch(VipPrivateClinicActivity.class, new Intent());
		// An unknown code fails with a toast, and the server's vip field for the user stays
		// "false".
		enterCode("nosuchcode");
		assertTrue(waitUntil(() -> "邀请码提交失败".equals(toast())));
		assertEquals("false", user("u1001", "vip"));
		// In the shown steps bt_right is followed by a code entry while the user is not VIP, and
		// by the clinic list once the user is.
		vip.findViewById(R.id.bt_right).performClick();
		enterCode("VIP2025");
		assertTrue(waitUntil(() -> "邀请码提交成功".equals(toast())));
		// A valid code updates both the local login_vip preference and the user's record on the
		// server.
		assertEquals("true", app.getSharedPreferences(SPManager.sp_name, 0).getString("login_vip", ""));
		assertEquals("true", user("u1001", "vip"));

		vip.findViewById(R.id.bt_right).performClick();
		Activity clinics = AppRun.follow(vip);
		assertTrue(clinics instanceof GroupOrDepartmentListActivity);
		assertShows(clinics, "仁和中医诊所");
		tapRow(clinics, "仁和中医诊所");
		Activity clinic = AppRun.follow(clinics);
		clinic.findViewById(R.id.tv_private).performClick();
		Activity privateClinic = AppRun.follow(clinic);
		assertTrue(privateClinic instanceof GroupDetailPrivateServiceActivity);
		waitUntil(() -> false, 1);
		privateClinic.findViewById(R.id.tv_health_service).performClick();
		// The dialog appears because the user has no private clinic yet; confirming it sets g2001
		// as the clinic on the server.
		assertTrue(dialogTexts().contains("您还没有设置私人诊所"));
		dialog().findViewById(R.id.alert_ok).performClick();
		assertTrue(waitUntil(() -> "指定诊所成功".equals(toast())));
		assertEquals("g2001", AppRun.server.store.find("privateclinics", "uuid", "u1001").get("gid").getAsString());

		final Activity mine = AppRun.launch(VipPrivateClinicActivity.class, new Intent());
		assertShows(mine, "仁和中医诊所");
		// Position 1 is the row that opens the clinic detail here; the null view is accepted by
		// performItemClick.
		rows(mine).performItemClick(null, 1, 0);
		assertTrue(AppRun.follow(mine) instanceof GroupDetailActivity);
		tap(mine, "健康服务");
		// The "健康服务" entry of the user's own clinic opens the private health service screen.
		assertTrue(AppRun.follow(mine) instanceof PrivateHealthServiceActivity);
	}

	@Test
	public void fillInAQuestionnaireOfTheFamilyDoctorService() throws Exception {
		// The type, did and sub_type extras select which service and package the screen loads.
		final PrivateHealthServiceActivity service = AppRun.launch(PrivateHealthServiceActivity.class, new Intent()
				.putExtra("type", "family").putExtra("did", "d1001").putExtra("sub_type", "pk02"));
		assertShows(service, "饮食清淡很好，请坚持每天吃早餐。");
		assertTrue(texts(service).contains("姓名：张明"));
		assertTrue(texts(service).contains("白细胞轻度偏低，注意休息，两周后复查。"));
		assertTrue(texts(service).contains("体质：阳虚体质"));

		service.findViewById(R.id.bt_question).performClick();
		// The message argument prints the dialog text if the wait fails; each row shows a
		// questionnaire name and its state on two lines.
		assertTrue(dialogTexts(), waitUntil(() -> dialogTexts().contains("生活习惯问卷\n未完成")));
		assertTrue(dialogTexts().contains("饮食情况问卷\n已完成"));
		((ListView) dialog().findViewById(R.id.listView)).performItemClick(null, 0, 0);
		Intent fill = shadowOf(service).getNextStartedActivity();
		// getNextStartedActivity only captures the Intent, so the fill-in screen is launched
		// explicitly with it.
		final Activity questions = AppRun.launch(PrivateHealthServiceQuestionActivity.class, fill);
		assertShows(questions, "您是否吸烟？[单选]");
		questions.findViewById(R.id.bt_right).performClick();
		// Submitting before every question is answered is refused with a toast.
		assertEquals("问卷需要全部做完", toast());

		tap(questions, "一般");
		tap(questions, "乏力");
		tap(questions, "怕冷");
		tap(questions, "有");
		((EditText) questions.findViewById(R.id.et_input)).setText("5");
		questions.findViewById(R.id.bt_right).performClick();
		assertTrue(waitUntil(() -> questions.isFinishing()));
		assertEquals("保存成功", toast());
		List<JsonObject> answers = stored("answerpagers", "pkid", "pk01");
		// Answers are stored as a JSON array string: multiple choices joined by commas, and the
		// typed 5 saved inside the text "每天5支".
		assertEquals("[\"一般\",\"乏力,怕冷\",\"每天5支\"]", answers.get(0).get("answers").getAsString());
		assertEquals("d1001", answers.get(0).get("did").getAsString());

		// Delivers result code 100 for the fill Intent so the service screen refreshes its
		// questionnaire states.
		shadowOf(service).receiveResult(fill, 100, null);
		waitUntil(() -> false, 1);
		service.findViewById(R.id.bt_question).performClick();
		assertTrue(waitUntil(() -> dialogTexts().contains("生活习惯问卷\n已完成")));
		((ListView) dialog().findViewById(R.id.listView)).performItemClick(null, 0, 0);
		// A completed questionnaire opens the read-only answer screen instead of the fill-in
		// screen.
		final Activity filled = AppRun.follow(service);
		assertTrue(filled instanceof EveryPackageQuestionActivity);
		assertShows(filled, "乏力,怕冷");

		service.findViewById(R.id.rl_question_reply).performClick();
		final Activity replies = AppRun.follow(service);
		assertTrue(replies instanceof AllQuestionReplyActivity);
		assertShows(replies, "等待回复");
		assertTrue(texts(replies).contains("饮食清淡很好，请坚持每天吃早餐。"));
	}

	// ---- helpers ----

	/** Taps the list row that shows the text. */
	private static void tapRow(Activity screen, String text) {
		// Finds the row view showing the text and turns it into its adapter position, since
		// performItemClick needs a position rather than a view.
		ListView list = rows(screen);
		list.performItemClick(null, list.getPositionForView(find(list, text)), 0);
	}
}
