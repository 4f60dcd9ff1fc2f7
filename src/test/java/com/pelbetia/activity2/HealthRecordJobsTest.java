/*
 * Exercises the health-record screens against the server that AppRun provides. Before each test,
 * setUp signs in u1001, marks external storage mounted, registers MediaProvider under the media
 * store authority and initialises SqliteManager. Tests fill fields or tick options by child index,
 * submit, and then check the toast or dialog together with what the server stored. Where a stored
 * record's content is a JSON string, they parse it. takePhoto drives a screen's camera flow by
 * writing a real PNG to the output Uri the screen asked for, and last reads the newest stored
 * request of one type.
 */
package com.pelbetia.activity2;

import static com.pelbetia.AppRun.assertShows;
import static com.pelbetia.AppRun.dialog;
import static com.pelbetia.AppRun.dialogTexts;
import static com.pelbetia.AppRun.rows;
import static com.pelbetia.AppRun.stored;
import static com.pelbetia.AppRun.text;
import static com.pelbetia.AppRun.texts;
import static com.pelbetia.AppRun.toast;
import static com.pelbetia.AppRun.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelbetia.AppRun;
import com.pelbetia.activity.ShowPhotoViewActivity;
import com.pelbetia.activity.SlideMenuActivity;
import com.pelbetia.info.UserInfo;
import com.pelbetia.manager.SPManager;
import com.pelbetia.manager.SqliteManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.imageio.ImageIO;

import zjtr.client.android.R;

/** J41 report interpretation and upload, J42 health profile, J43 assessments and check-ups, J45 tea and paste. */
@RunWith(RobolectricTestRunner.class)
public class HealthRecordJobsTest {

	/**
	 * This is the Robolectric application, used for sign-in, the shared preferences and the local
	 * database.
	 */
	private Application app;

	@Before
	public void setUp() throws Exception {
		AppRun.startServer();
		app = RuntimeEnvironment.getApplication();
		AppRun.signIn(app, "u1001", "s-u1001", "13800000001");
		// External storage is reported as mounted so that screens saving photos find it available.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Media store calls made under MediaStore.AUTHORITY reach MediaProvider.
		Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
		// This initialises the local database that the ordering tests insert UserInfo into.
		SqliteManager.init(app);
	}

	@After
	public void tearDown() {
		AppRun.stopServer();
	}

	@Test
	public void readAnInterpretedReportAndUploadANewOneWithAPhoto() throws Exception {
		final Activity reports = AppRun.launch(ReportAnalyzeActivity.class, new Intent());
		assertShows(reports, "可配合山楂荷叶茶。");
		assertTrue(texts(reports).contains("近期胃镜报告，提示浅表性胃炎。"));
		assertTrue(texts(reports).contains("2张"));

		// A null view at position 1 opens the entry at that list position.
		rows(reports).performItemClick(null, 1, 0);
		Activity details = AppRun.follow(reports);
		assertTrue(texts(details).contains("1. 血脂略高，建议清淡饮食，三个月后复查。\n2. 可配合山楂荷叶茶。"));
		details.findViewById(R.id.iv_image2).performClick();
		Activity photo = AppRun.follow(details);
		assertTrue(photo instanceof ShowPhotoViewActivity);
		assertEquals("http://portal.oss.example/files/r8101b.jpg", photo.getIntent().getStringExtra("photo"));
		// The photo screen gets the address of the report's second image and hides its right
		// button.
		assertEquals(View.GONE, photo.findViewById(R.id.bt_right).getVisibility());
		assertPhotoShown(photo);

		reports.findViewById(R.id.bt_right).performClick();
		// The list's upload intent is taken and launched by hand. The same intent is kept so that
		// the result can be delivered back to the list later.
		Intent upload = shadowOf(reports).getNextStartedActivity();
		final PathographyActivity pathography = (PathographyActivity) AppRun.launch(PathographyActivity.class, upload);
		pathography.findViewById(R.id.bt_right).performClick();
		// Submitting with empty content is rejected with a toast at once.
		assertEquals("内容不能为空", toast());

		((EditText) pathography.findViewById(R.id.et_content)).setText("舌苔照片，请帮忙看看。");
		takePhoto(pathography);
		pathography.findViewById(R.id.bt_right).performClick();
		// Success shows as the screen finishing. Afterwards the newest customs record of u1001
		// must have type baogao, and its content must be a JSON string holding the text and a
		// photo1 address.
		assertTrue(waitUntil(() -> pathography.isFinishing()));
		assertEquals("上传成功", toast());
		List<JsonObject> mine = stored("customs", "uuid", "u1001");
		JsonObject report = mine.get(mine.size() - 1);
		assertEquals("baogao", report.get("type").getAsString());
		JsonObject content = JsonParser.parseString(report.get("content").getAsString()).getAsJsonObject();
		assertEquals("舌苔照片，请帮忙看看。", content.get("content").getAsString());
		assertTrue(content.get("photo1").getAsString().startsWith("http://portal.oss.example/files/"));

		// Delivering result code 100 for the kept intent must make the list show the new report
		// with one photo.
		shadowOf(reports).receiveResult(upload, 100, null);
		assertShows(reports, "舌苔照片，请帮忙看看。");
		assertTrue(texts(reports).contains("1张"));
		AppRun.clickRow(reports.getWindow().getDecorView(), "舌苔照片，请帮忙看看。");
		Activity uploaded = AppRun.follow(reports);
		uploaded.findViewById(R.id.iv_image1).performClick();
		assertPhotoShown(AppRun.follow(uploaded));
	}

	/** The photo view shows the photo once the image loader has fetched it from the stand-in. */
	private static void assertPhotoShown(final Activity photo) throws Exception {
		// The image loader fills the ImageView asynchronously, so the test polls for a drawable.
		assertTrue(waitUntil(() -> ((ImageView) photo.findViewById(R.id.iv_photo)).getDrawable() != null));
	}

	@Test
	public void aReportWhosePhotoFailsToUploadIsNotSent() throws Exception {
		final PathographyActivity pathography = AppRun.launch(PathographyActivity.class, new Intent());
		((EditText) pathography.findViewById(R.id.et_content)).setText("化验单");
		File photo = takePhoto(pathography);
		// The photo file is deleted after being taken, so its upload fails. The report must then
		// not be posted: the customs count stays the same and the screen stays open.
		photo.delete();
		int before = AppRun.server.store.all("customs").size();
		pathography.findViewById(R.id.bt_right).performClick();
		assertTrue(waitUntil(() -> "上传文件失败".equals(toast())));
		// Waits one more second so that any late request would have reached the store before the
		// count is compared.
		waitUntil(() -> false, 1);
		assertEquals(before, AppRun.server.store.all("customs").size());
		assertTrue(!pathography.isFinishing());
	}

	@Test
	public void editTheHealthProfileAndReadItBack() throws Exception {
		final Activity profile = AppRun.launch(HealthRecordPersonaldataActivity.class, new Intent());
		// Both the name and the constitution must be loaded before the profile is edited.
		assertTrue(waitUntil(() -> text(profile, R.id.et_name).equals("张明") && text(profile, R.id.tv_tizhi).equals("阳虚体质")));
		assertEquals("68", text(profile, R.id.et_weight));
		// bt_right is pressed before editing, and bt_right2 then submits. An empty name is refused
		// with a toast.
		profile.findViewById(R.id.bt_right).performClick();
		((EditText) profile.findViewById(R.id.et_name)).setText("");
		profile.findViewById(R.id.bt_right2).performClick();
		assertEquals("姓名不能为空", toast());

		((EditText) profile.findViewById(R.id.et_name)).setText("张明");
		((EditText) profile.findViewById(R.id.et_weight)).setText("66");
		((ViewGroup) profile.findViewById(R.id.hll_yinshi)).getChildAt(8).performClick(); // 喜欢咖啡
		profile.findViewById(R.id.bt_right2).performClick();
		assertTrue(waitUntil(() -> profile.isFinishing()));
		assertEquals("保存成功", toast());
		// A successful save finishes the screen with result code 100.
		assertEquals(100, shadowOf(profile).getResultCode());
		JsonObject saved = AppRun.server.store.find("healthprofiles", "uuid", "u1001");
		assertEquals("66", saved.get("weight").getAsString());
		// The diet choices are saved as a JSON array. Clicking child 8 adds 喜欢咖啡 after the two
		// earlier entries, giving three in order.
		assertEquals("[\"偏嗜辛辣\",\"喜欢茶\",\"喜欢咖啡\"]", saved.get("yinshi").toString());
		// After the save, u1001 has four health records.
		assertEquals(4, stored("healthrecords", "uuid", "u1001").size());

		final Activity again = AppRun.launch(HealthRecordPersonaldataActivity.class, new Intent());
		assertTrue(waitUntil(() -> text(again, R.id.et_weight).equals("66")));

		// The constitution screen shows the main constitution, the tendency, and each score as a
		// name line followed by its number.
		final Activity soma = AppRun.launch(HealthRecordSomaActivity.class, new Intent());
		assertTrue(waitUntil(() -> text(soma, R.id.et_tizhi).equals("阳虚体质")));
		assertEquals("平和体质", text(soma, R.id.et_tendency));
		assertTrue(texts(soma).contains("阳虚质\n42"));
	}

	@Test
	public void readAnAssessmentAndACheckReportWithItsProducts() throws Exception {
		// The assessment list comes from the HealthEvaluationFragment, looked up by its tag.
		final HealthEvaluationActivity evaluation = AppRun.launch(HealthEvaluationActivity.class, new Intent().putExtra("formWhere", 1));
		assertShows(evaluation, "注意休息，适当运动，体重宜控制。");
		assertTrue(texts(evaluation).contains("少食生冷，注意保暖，睡前泡脚。"));
		View assessments = evaluation.getSupportFragmentManager().findFragmentByTag("HealthEvaluationFragment").getView();
		rows(assessments).performItemClick(null, 1, 0);
		Activity assessment = AppRun.follow(evaluation);
		assertTrue(texts(assessment).contains("1. 少食生冷，注意保暖，睡前泡脚。"));
		assertTrue(texts(assessment).contains("张明"));

		// rb_2 switches to the physical-report tab. That fragment is added asynchronously, so the
		// test waits for its tag before using its view.
		evaluation.findViewById(R.id.rb_2).performClick();
		assertTrue(waitUntil(() -> evaluation.getSupportFragmentManager().findFragmentByTag("ReportOFPhysicalFragment") != null));
		final View reports = evaluation.getSupportFragmentManager().findFragmentByTag("ReportOFPhysicalFragment").getView();
		assertTrue(waitUntil(() -> texts(reports).contains("天人中医亚健康检测报告")));
		rows(reports).performItemClick(null, 1, 0);
		final Activity report = AppRun.follow(evaluation);
		final WebView page = (WebView) report.findViewById(R.id.wv_webView);
		assertTrue(waitUntil(() -> shadowOf(page).getLastLoadedUrl() != null));
		// The report page loads a local file. The test reads that file as UTF-8 and checks that it
		// holds the expected character references.
		File html = new File(Uri.parse(shadowOf(page).getLastLoadedUrl()).getPath());
		assertTrue(new String(Files.readAllBytes(html.toPath()), "UTF-8").contains("&#37327;&#23376;&#26816;&#27979;"));
		assertTrue(texts(report).contains("脾虚\n湿气重"));

		// bt_right2 opens the products that match the report: tea items are listed and the moxa
		// patch is not.
		report.findViewById(R.id.bt_right2).performClick();
		final Activity products = AppRun.follow(report);
		assertShows(products, "黄芪红枣茶");
		assertTrue(texts(products).contains("茶饮保健") && texts(products).contains("山药薏米茶"));
		assertTrue(!texts(products).contains("艾灸暖宫贴"));
	}

	@Test
	public void orderACustomTeaAndAPasteAndFindThemInTheHealthLog() throws Exception {
		// The tea and paste screens show the constitution held under last_tizhi_id. The age and
		// sex come from the UserInfo stored next.
		app.getSharedPreferences(SPManager.sp_name, 0).edit().putInt("last_tizhi_id", 6).commit(); // 血瘀体质
		UserInfo user = new UserInfo();
		user.uuid = "u1001";
		user.sex = "male";
		user.age = "35";
		SqliteManager.getInstance(app).insertUserInfo(user);
		Activity service = AppRun.launch(HealthrecordServiceActivity.class, new Intent());

		service.findViewById(R.id.rl_chayin).performClick();
		final Activity tea = AppRun.follow(service);
		assertShows(tea, "晚睡晚起");
		assertTrue(texts(tea).contains("您的体质是：血瘀体质"));
		tea.findViewById(R.id.bt_submit).performClick();
		// Submitting with no condition picked is refused with a toast.
		assertEquals("请选择情况", toast());
		((ViewGroup) tea.findViewById(R.id.hll_changwei)).getChildAt(1).performClick(); // 胃病
		((ViewGroup) tea.findViewById(R.id.hll_jijie)).getChildAt(3).performClick(); // 冬
		tea.findViewById(R.id.bt_submit).performClick();
		assertTrue(waitUntil(() -> dialogTexts().contains("提交成功")));
		// The stored tea request records each pick under its own field.
		JsonObject ordered = last("chayin");
		assertEquals("胃病", ordered.get("changwei").getAsString());
		assertEquals("冬", ordered.get("jijie").getAsString());

		service.findViewById(R.id.rl_gaofang).performClick();
		final Activity paste = AppRun.follow(service);
		assertShows(paste, "有外伤病史，伤处隐痛。");
		((ViewGroup) paste.findViewById(R.id.hll_sangao)).getChildAt(1).performClick(); // 高血压
		paste.findViewById(R.id.bt_submit).performClick();
		// A paste for this constitution needs a symptom from rg_group before it can be submitted.
		assertEquals("请选择相对应的症状", toast());
		((ViewGroup) paste.findViewById(R.id.rg_group)).getChildAt(0).performClick(); // 心血瘀
		paste.findViewById(R.id.bt_submit).performClick();
		assertTrue(waitUntil(() -> dialogTexts().contains("提交成功")));
		assertEquals("心血瘀", last("gaofang").get("zhengzhuang").getAsString());

		final Activity log = AppRun.launch(PersonHealthRecordActivity.class, new Intent());
		assertShows(log, "膏方定制（血瘀体质）");
		// The log lists the two new requests next to an earlier tea request for another
		// constitution. Row 1 opens the paste request.
		assertTrue(texts(log).contains("茶饮定制（血瘀体质）") && texts(log).contains("茶饮定制（阳虚体质）"));
		rows(log).performItemClick(null, 1, 0);
		Activity detail = AppRun.follow(log);
		assertTrue(texts(detail).contains("体质症状：\n心血瘀"));
	}

	@Test
	public void aSpecialConstitutionNeedsNoSymptomForAPaste() throws Exception {
		app.getSharedPreferences(SPManager.sp_name, 0).edit().putInt("last_tizhi_id", 7).commit(); // 特禀体质
		UserInfo user = new UserInfo();
		user.uuid = "u1001";
		user.sex = "female";
		user.age = "30";
		SqliteManager.getInstance(app).insertUserInfo(user);
		final Activity paste = AppRun.launch(HealthrecordServiceGaofangActivity.class, new Intent());
		assertShows(paste, "晚睡晚起");
		// For constitution 7 the symptom group has no options, so a paste can be submitted with
		// only a gynaecological condition picked.
		assertEquals(0, ((ViewGroup) paste.findViewById(R.id.rg_group)).getChildCount());
		((ViewGroup) paste.findViewById(R.id.hll_fuke)).getChildAt(1).performClick(); // 痛经
		paste.findViewById(R.id.bt_submit).performClick();
		assertTrue(waitUntil(() -> dialogTexts().contains("提交成功")));
		assertEquals("痛经", last("gaofang").get("fuke").getAsString());
	}

	@Test
	public void tickingNoneDropsTheConditionsPickedBefore() throws Exception {
		app.getSharedPreferences(SPManager.sp_name, 0).edit().putInt("last_tizhi_id", 1).commit();
		UserInfo user = new UserInfo();
		user.uuid = "u1001";
		user.sex = "male";
		SqliteManager.getInstance(app).insertUserInfo(user);
		final Activity tea = AppRun.launch(HealthrecordServiceTeaActivity.class, new Intent());
		assertShows(tea, "晚睡晚起");
		((ViewGroup) tea.findViewById(R.id.hll_changwei)).getChildAt(1).performClick(); // 胃病
		((CheckBox) tea.findViewById(R.id.cb_none)).setChecked(true);
		tea.findViewById(R.id.bt_submit).performClick();
		assertTrue(waitUntil(() -> dialogTexts().contains("提交成功")));
		JsonObject ordered = last("chayin");
		// changwei is sent empty, and none carries the checkbox's own label.
		assertEquals("", ordered.get("changwei").getAsString());
		assertEquals(text(tea, R.id.cb_none), ordered.get("none").getAsString());
	}

	@Test
	public void homeButtonOfARecordDetailLeadsBackToTheMainScreen() throws Exception {
		Activity main = AppRun.launch(SlideMenuActivity.class, new Intent());
		Activity records = AppRun.launch(PersonHealthRecordActivity.class, new Intent());
		Activity detail = AppRun.launch(HealthRecordDetailActivity.class, new Intent());
		assertEquals(View.VISIBLE, detail.findViewById(R.id.iv_home).getVisibility());
		detail.findViewById(R.id.iv_home).performClick();
		// The home button finishes both the detail and the record list, and leaves the main screen
		// running.
		assertTrue(detail.isFinishing() && records.isFinishing());
		assertTrue(!main.isFinishing());
	}

	// ---- helpers ----

	/** The phone's media store, as far as the camera needs it: a photo file to be written keeps its own Uri. */
	public static class MediaProvider extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			// Any call is answered with a bundle whose EXTRA_STREAM is a file Uri for the path
			// passed as arg. The method and extras are ignored.
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		@Override
		public boolean onCreate() {
			// No other operation is supported: queries and type lookups give null, and changes
			// affect 0 rows.
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** Takes a photo with the camera the screen asks for (the picture dialog's first button). */
	private static File takePhoto(Activity screen) throws Exception {
		screen.findViewById(R.id.iv_add_pic).performClick();
		// The picture dialog's first button asks for the camera. The started intent must be an
		// image capture.
		dialog().findViewById(R.id.bt_1).performClick();
		Intent camera = shadowOf(screen).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The screen chose where the photo goes through EXTRA_OUTPUT, so the test writes there.
		File file = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		assertTrue(ImageIO.write(new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB), "png", file));
		// A 16 by 16 PNG is written so the file has real content. The size check must see more
		// than 50 bytes, and its failure message names the path and the length.
		assertTrue(file.getPath() + " " + file.length(), file.length() > 50);
		// RESULT_OK with an empty intent is delivered, then a second passes so the screen can take
		// up the photo.
		shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, new Intent());
		waitUntil(() -> false, 1);
		return file;
	}

	/** The content of the newest request of the kind the stand-in stored. */
	private static JsonObject last(String type) throws Exception {
		List<JsonObject> found = stored("customs", "type", type);
		// The last matching customs record is taken as the newest, and its content string is
		// parsed as JSON. If no record of that type exists, the get call throws.
		return JsonParser.parseString(found.get(found.size() - 1).get("content").getAsString()).getAsJsonObject();
	}
}
