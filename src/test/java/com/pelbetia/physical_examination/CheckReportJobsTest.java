package com.pelbetia.physical_examination;

import static com.pelbetia.AppRun.assertShows;
import static com.pelbetia.AppRun.rows;
import static com.pelbetia.AppRun.tap;
import static com.pelbetia.AppRun.texts;
import static com.pelbetia.AppRun.toast;
import static com.pelbetia.AppRun.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.webkit.WebView;
import android.widget.EditText;

import android.support.v4.app.FragmentActivity;

import com.pelbetia.AppRun;
import com.pelbetia.activity.ConstitutionPlanActivity;
import com.pelbetia.activity.ReportOFPhysicalActivity;
import com.pelbetia.info.ReportOFPhysicalInfo;
import com.pelbetia.manager.SPManager;
import com.pelbetia.manager.SqliteManager;
import com.pelbetia.parse.ParserManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import zjtr.client.android.R;

/** J44 the sub-health check reports, their interpretation, the check items and the check-up booking. */
@RunWith(RobolectricTestRunner.class)
public class CheckReportJobsTest {

	private Application app;

	@Before
	public void setUp() throws Exception {
		AppRun.startServer();
		app = RuntimeEnvironment.getApplication();
		AppRun.signIn(app, "u1001", "s-u1001", "13800000001");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		SqliteManager.init(app);
	}

	@After
	public void tearDown() {
		AppRun.stopServer();
	}

	@Test
	public void readAnInterpretedReportAndAskToInterpretIt() throws Exception {
		final Activity reports = AppRun.launch(HealthReportActivity.class, new Intent());
		assertShows(reports, "气虚夹湿，宜健脾益气、化湿，少食生冷。");
		assertTrue(texts(reports).contains("正在等待解读"));
		rows(reports).performItemClick(null, 1, 0);
		Activity analysis = AppRun.follow(reports);
		assertTrue(texts(analysis).contains("体质结果：气虚体质"));

		analysis.findViewById(R.id.ll_layout).performClick();
		final Activity report = AppRun.follow(analysis);
		final WebView page = (WebView) report.findViewById(R.id.wv_webView);
		assertTrue(waitUntil(() -> shadowOf(page).getLastLoadedUrl() != null));
		assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("/report.html"));
		report.findViewById(R.id.bt_right).performClick();
		final Activity apply = AppRun.follow(report);
		assertTrue(apply instanceof ApplyForAnalyzeActivity);
		((EditText) apply.findViewById(R.id.et_content)).setText("最近容易疲劳，请医生看看。");
		apply.findViewById(R.id.bt_submit).performClick();
		assertTrue(waitUntil(() -> apply.isFinishing()));
		assertEquals("申请成功，请等待医生解读", toast());
		assertEquals("最近容易疲劳，请医生看看。", AppRun.server.store.find("jiedu_applies", "tijian", "tj7001").get("content").getAsString());
		assertEquals("undo", AppRun.server.store.find("tijians", "_id", "tj7001").get("status").getAsString());
	}

	/** J44: a report file left half-written by an earlier download is fetched again; a failed fetch ends the loading and says so. */
	@Test
	public void aHalfWrittenReportFileIsFetchedAgainAndAFailedFetchSaysSo() throws Exception {
		File half = new File(Environment.getExternalStorageDirectory(), "zjtr_client/zip/tj7001.zip");
		half.getParentFile().mkdirs();
		Files.write(half.toPath(), "PK\u0003\u0004report.html".getBytes(StandardCharsets.US_ASCII));
		final WebView page = (WebView) openReport("http://203.0.113.10/tijian/zip/tj7001").findViewById(R.id.wv_webView);
		assertTrue(waitUntil(() -> String.valueOf(shadowOf(page).getLastLoadedUrl()).endsWith("/report.html")));

		final Activity gone = openReport("http://203.0.113.10/tijian/zip/tj7001/gone");
		assertTrue(waitUntil(() -> "下载失败".equals(toast())));
		assertNull(((FragmentActivity) gone).getSupportFragmentManager().findFragmentByTag(""));

		AppRun.server.stop();
		final Activity offline = openReport("http://203.0.113.10/tijian/zip/tj7002");
		assertTrue(waitUntil(() -> ((FragmentActivity) offline).getSupportFragmentManager().findFragmentByTag("") == null));
	}

	private static Activity openReport(String zipUrl) {
		ShadowToast.reset();
		return AppRun.launch(PhysicalExaminationDetail1Activity.class, new Intent().putExtra("zipUrl", zipUrl).putExtra("title", "检测报告"));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void theCheckScreensOfTheMenuShowTheirItems() throws Exception {
		app.getSharedPreferences(SPManager.sp_name, 0).edit().putInt("tizhiflag", 1).commit();
		List<ReportOFPhysicalInfo> tijians = (List<ReportOFPhysicalInfo>) ParserManager.getReportOFPhysicalInfos(
				"{\"tijians\":[" + AppRun.server.store.find("tijians", "_id", "tj7001") + "]}");
		Activity items = AppRun.launch(PhysicalExaminationActivity.class, new Intent().putExtra("info", tijians.get(0)));
		assertTrue(texts(items).contains("养生方案指导\n经络仪检测报告\n量子检测报告"));
		tap(items, "养生方案指导");
		assertTrue(shadowOf(items).getNextStartedActivity().getComponent().getClassName().equals(ConstitutionPlanActivity.class.getName()));

		Activity tabs = AppRun.launch(TJReportAnalyzeActivity.class, new Intent());
		assertShows(tabs, "符合阳虚体质");
		assertTrue(texts(tabs).contains("基本符合气虚体质"));

		Activity checks = AppRun.launch(TjxmActivity.class, new Intent());
		assertShows(checks, "红外热成像");
		assertTrue(texts(checks).contains("经络检测") && texts(checks).contains("量子检测"));

		Activity detail = AppRun.launch(ReportOFPhysicalActivity.class, new Intent().putExtra("_id", "tj7001"));
		assertShows(detail, "山药薏米茶");
		assertTrue(texts(detail).contains("红外热成像：腹部温度偏低。"));
		assertTrue(texts(detail).contains("饮食：\n少食生冷油腻，多食山药、薏米。"));
	}

	@Test
	public void bookACheckUpOnlyWithAValidPhone() throws Exception {
		final Activity booking = AppRun.launch(ExaminationSubscribeActivity.class, new Intent());
		((EditText) booking.findViewById(R.id.et_name)).setText("张明");
		((EditText) booking.findViewById(R.id.et_phone)).setText("1380000");
		((EditText) booking.findViewById(R.id.et_area)).setText("杭州西湖区");
		booking.findViewById(R.id.bt_submit).performClick();
		assertEquals("手机号码格式不正确", toast());
		assertEquals(0, AppRun.server.store.all("tjqy").size());

		((EditText) booking.findViewById(R.id.et_phone)).setText("13800000001");
		booking.findViewById(R.id.bt_submit).performClick();
		assertTrue(waitUntil(() -> booking.isFinishing()));
		assertEquals("预约成功", toast());
		assertEquals("杭州西湖区", AppRun.server.store.find("tjqy", "mobile", "13800000001").get("area").getAsString());
	}
}
