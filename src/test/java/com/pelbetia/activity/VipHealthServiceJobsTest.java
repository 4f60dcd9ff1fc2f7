package com.pelbetia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import zjtr.client.android.R;

/** J39 the VIP private clinic, J40 the private health service and its questionnaires. */
@RunWith(RobolectricTestRunner.class)
public class VipHealthServiceJobsTest {

	private Application app;

	@Before
	public void setUp() throws Exception {
		AppRun.startServer();
		app = RuntimeEnvironment.getApplication();
		AppRun.signIn(app, "u1001", "s-u1001", "13800000001");
	}

	@After
	public void tearDown() {
		AppRun.stopServer();
	}

	@Test
	public void becomeVipByCodeChooseAPrivateClinicAndOpenItsHealthService() throws Exception {
		final VipPrivateClinicActivity vip = AppRun.launch(VipPrivateClinicActivity.class, new Intent());
		enterCode("nosuchcode");
		assertTrue(waitFor(() -> "邀请码提交失败".equals(lastToast())));
		assertEquals("false", AppRun.server.store.find("users", "uuid", "u1001").get("vip").getAsString());
		vip.findViewById(R.id.bt_right).performClick();
		enterCode("VIP2025");
		assertTrue(waitFor(() -> "邀请码提交成功".equals(lastToast())));
		assertEquals("true", app.getSharedPreferences(SPManager.sp_name, 0).getString("login_vip", ""));
		assertEquals("true", AppRun.server.store.find("users", "uuid", "u1001").get("vip").getAsString());

		vip.findViewById(R.id.bt_right).performClick();
		Activity clinics = AppRun.follow(vip);
		assertTrue(clinics instanceof GroupOrDepartmentListActivity);
		see(clinics, "仁和中医诊所");
		tapRow(clinics, "仁和中医诊所");
		Activity clinic = AppRun.follow(clinics);
		clinic.findViewById(R.id.tv_private).performClick();
		Activity privateClinic = AppRun.follow(clinic);
		assertTrue(privateClinic instanceof GroupDetailPrivateServiceActivity);
		waitFor(() -> false, 1);
		privateClinic.findViewById(R.id.tv_health_service).performClick();
		assertTrue(dialogTexts().contains("您还没有设置私人诊所"));
		ShadowDialog.getLatestDialog().findViewById(R.id.alert_ok).performClick();
		assertTrue(waitFor(() -> "指定诊所成功".equals(lastToast())));
		assertEquals("g2001", AppRun.server.store.find("privateclinics", "uuid", "u1001").get("gid").getAsString());

		final Activity mine = AppRun.launch(VipPrivateClinicActivity.class, new Intent());
		see(mine, "仁和中医诊所");
		rows(mine).performItemClick(null, 1, 0);
		assertTrue(AppRun.follow(mine) instanceof GroupDetailActivity);
		tap(mine, "健康服务");
		assertTrue(AppRun.follow(mine) instanceof PrivateHealthServiceActivity);
	}

	@Test
	public void fillInAQuestionnaireOfTheFamilyDoctorService() throws Exception {
		final PrivateHealthServiceActivity service = AppRun.launch(PrivateHealthServiceActivity.class, new Intent()
				.putExtra("type", "family").putExtra("did", "d1001").putExtra("sub_type", "pk02"));
		see(service, "饮食清淡很好，请坚持每天吃早餐。");
		assertTrue(texts(service).contains("姓名：张明"));
		assertTrue(texts(service).contains("白细胞轻度偏低，注意休息，两周后复查。"));
		assertTrue(texts(service).contains("体质：阳虚体质"));

		service.findViewById(R.id.bt_question).performClick();
		assertTrue(dialogTexts(), waitFor(() -> dialogTexts().contains("生活习惯问卷\n未完成")));
		assertTrue(dialogTexts().contains("饮食情况问卷\n已完成"));
		((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView)).performItemClick(null, 0, 0);
		Intent fill = shadowOf(service).getNextStartedActivity();
		final Activity questions = AppRun.launch(PrivateHealthServiceQuestionActivity.class, fill);
		see(questions, "您是否吸烟？[单选]");
		questions.findViewById(R.id.bt_right).performClick();
		assertEquals("问卷需要全部做完", lastToast());

		tap(questions, "一般");
		tap(questions, "乏力");
		tap(questions, "怕冷");
		((EditText) questions.findViewById(R.id.et_input)).setText("5");
		tap(questions, "有");
		questions.findViewById(R.id.bt_right).performClick();
		assertTrue(waitFor(() -> questions.isFinishing()));
		assertEquals("保存成功", lastToast());
		List<JsonObject> answers = AppRun.server.store.where("answerpagers", "pkid", "pk01");
		assertEquals("[\"一般\",\"乏力,怕冷\",\"每天5支\"]", answers.get(0).get("answers").getAsString());
		assertEquals("d1001", answers.get(0).get("did").getAsString());

		shadowOf(service).receiveResult(fill, 100, null);
		waitFor(() -> false, 1);
		service.findViewById(R.id.bt_question).performClick();
		assertTrue(waitFor(() -> dialogTexts().contains("生活习惯问卷\n已完成")));
		((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView)).performItemClick(null, 0, 0);
		final Activity filled = AppRun.follow(service);
		assertTrue(filled instanceof EveryPackageQuestionActivity);
		see(filled, "乏力,怕冷");

		service.findViewById(R.id.rl_question_reply).performClick();
		final Activity replies = AppRun.follow(service);
		assertTrue(replies instanceof AllQuestionReplyActivity);
		see(replies, "等待回复");
		assertTrue(texts(replies).contains("饮食清淡很好，请坚持每天吃早餐。"));
	}

	// ---- helpers ----

	private static void enterCode(String code) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.et_visit)).setText(code);
		dialog.findViewById(R.id.bt_sure).performClick();
	}

	private static ListView rows(Activity screen) {
		return ((PullToRefreshListView) screen.findViewById(R.id.pull_refresh_list)).getRefreshableView();
	}

	/** Taps the list row that shows the text. */
	private static void tapRow(Activity screen, String text) {
		ListView list = rows(screen);
		list.performItemClick(null, list.getPositionForView(find(list, text)), 0);
	}

	/** Clicks the view showing the text, or the nearest of its parents that listens for clicks. */
	private static void tap(Activity screen, String text) {
		View view = find(screen.getWindow().getDecorView(), text);
		while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
			view = (View) view.getParent();
		}
		view.performClick();
	}

	private static View find(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Waits until the screen shows the text; fails with what it shows. */
	private static void see(final Activity screen, final String text) throws Exception {
		boolean seen = waitFor(() -> texts(screen).contains(text));
		assertTrue(texts(screen), seen);
	}

	private static boolean waitFor(Callable<Boolean> condition) throws Exception {
		return waitFor(condition, 10);
	}

	/** Runs the main looper, its clock moving on, until the condition holds or the seconds pass. */
	private static boolean waitFor(Callable<Boolean> condition, int seconds) throws Exception {
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (condition.call()) {
				return true;
			}
			Thread.sleep(30);
		}
		return condition.call();
	}

	private static String texts(Activity screen) {
		return AppRun.texts(screen.getWindow().getDecorView());
	}

	private static String dialogTexts() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog == null ? "" : AppRun.texts(dialog.getWindow().getDecorView());
	}

	private static String lastToast() {
		View view = ShadowToast.getLatestToast() == null ? null : ShadowToast.getLatestToast().getView();
		return view == null ? "" : ((TextView) view.findViewById(R.id.tvForToast)).getText().toString();
	}
}
