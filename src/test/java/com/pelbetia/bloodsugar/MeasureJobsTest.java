/*
 * Exercises the diabetes overview, the six measure entry screens and the history pager for
 * signed-in user u1001 against the local AppRun server. Each entry test types values, checks the
 * validation toast for one bad input, then saves and reads the new record back from the server
 * store, mostly through save, which diffs the "diabetes" records of one type before and after.
 * Blood sugar readings are instead kept under "bloodsugars" as days holding items, read by lastDay
 * and lastItem. The history checks read the fragment view of one ViewPager tab through page and
 * find rows with row.
 */
package com.pelbetia.bloodsugar;

import static com.pelbetia.AppRun.dialog;
import static com.pelbetia.AppRun.dialogTexts;
import static com.pelbetia.AppRun.rows;
import static com.pelbetia.AppRun.stored;
import static com.pelbetia.AppRun.text;
import static com.pelbetia.AppRun.texts;
import static com.pelbetia.AppRun.toast;
import static com.pelbetia.AppRun.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.pelbetia.AppRun;
import com.pelbetia.activity.ImageDetailActivity;
import com.pelbetia.activity.SlideMenuActivity;
import com.pelbetia.manager.SPManager;
import com.pelbetia.manager.SqliteManager;
import com.pelbetia.utils.TimeUtils;
import com.pelbetia.view.wheel.WheelView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import zjtr.client.android.R;

/** J54-J61: the diabetes overview, the six measures and their history. */
@RunWith(RobolectricTestRunner.class)
public class MeasureJobsTest {

	/**
	 * Settings where tizhiflag selects the user's constitution type.
	 */
	private SharedPreferences prefs;

	@Before
	public void setUp() throws Exception {
		AppRun.startServer();
		Context app = RuntimeEnvironment.getApplication();
		// SqliteManager is initialized before any screen calls sqliteManager.getTizhiValueById.
		SqliteManager.init(app);
		AppRun.signIn(app, "u1001", "s-u1001", "13800000001");
		prefs = app.getSharedPreferences(SPManager.sp_name, Context.MODE_PRIVATE);
	}

	@After
	public void tearDown() {
		AppRun.stopServer();
	}

	@Test
	public void j54OverviewFromTheMenuShowsTheUsersBloodSugarFigures() throws Exception {
		SlideMenuActivity main = AppRun.launch(SlideMenuActivity.class, new Intent());
		main.findViewById(R.id.left_frame).findViewById(R.id.tv_blood_sugar).performClick();
		final Activity index = AppRun.follow(main);
		assertTrue(index instanceof BloodSugarIndexActivity);
		// Figures load asynchronously; once the low count is shown, the other figures are read
		// from the same snapshot.
		assertTrue(waitUntil(() -> texts(index).contains("偏低1次")));
		String texts = texts(index);
		assertTrue(texts.contains("正常2次"));
		assertTrue(texts.contains("偏高1次"));
		assertTrue(texts.contains("最低3.5mmol/L"));
		assertTrue(texts.contains("平均6.1mmol/L"));
		assertTrue(texts.contains("最高8.6mmol/L"));
	}

	@Test
	public void j55BloodSugarWithRemarksIsStoredCountedAndListed() throws Exception {
		prefs.edit().putInt("tizhiflag", 2).commit(); // the main screen keeps the type of the user's last test
		final BloodSugarIndexActivity index = AppRun.launch(BloodSugarIndexActivity.class, new Intent());
		assertTrue(waitUntil(() -> texts(index).contains("偏高1次")));
		index.findViewById(R.id.iv_add_blood_sugar).performClick();
		// Peeks instead of taking the Intent so AppRun.follow can still start it; toAdd is kept to
		// send the result back later.
		Intent toAdd = shadowOf(index).peekNextStartedActivity();
		AddBloodSugarActivity add = (AddBloodSugarActivity) AppRun.follow(index);

		add.findViewById(R.id.bt_right).performClick();
		assertEquals("未填写血糖", toast());

		add.findViewById(R.id.ll_what).performClick();
		Intent toRemarks = shadowOf(add).peekNextStartedActivity();
		Activity remarks = AppRun.follow(add);
		final ListView options = (ListView) remarks.findViewById(R.id.lv_listview);
		// Waits until at least six rows are laid out, so rows 1 and 5 exist.
		assertTrue(waitUntil(() -> options.getChildCount() > 5));
		options.getChildAt(1).findViewById(R.id.cb_box).performClick();
		options.getChildAt(5).findViewById(R.id.cb_box).performClick();
		remarks.findViewById(R.id.bt_right).performClick();
		// The remarks screen returns code 44, which is then forwarded with its result Intent to
		// the add screen.
		assertEquals(44, shadowOf(remarks).getResultCode());
		shadowOf(add).receiveResult(toRemarks, 44, shadowOf(remarks).getResultIntent());
		// Each selected remark is appended followed by a comma, including the last one.
		assertEquals("可能与饮食有关,视物不清,", text(add, R.id.et_remark));

		((EditText) add.findViewById(R.id.et_blood_value)).setText(".");
		add.findViewById(R.id.bt_right).performClick();
		assertEquals("血糖值格式不正确", toast());
		((EditText) add.findViewById(R.id.et_blood_value)).setText("9.5");
		add.findViewById(R.id.bt_right).performClick();
		assertTrue(waitUntil(() -> add.isFinishing()));
		JsonObject reading = lastItem(AppRun.server.store.all("bloodsugars"));
		// Values are stored times ten as an int: 9.5 mmol/L becomes 95.
		assertEquals(95, reading.get("value").getAsInt());
		// The stored time matches the period the screen shows in tv_shiduan.
		assertEquals(text(add, R.id.tv_shiduan), reading.get("time").getAsString());
		assertEquals("可能与饮食有关,视物不清,", reading.get("mark").getAsString());
		// The day record carries the constitution named by id 2, the tizhiflag set at the start of
		// the test.
		assertEquals(add.sqliteManager.getTizhiValueById(2), lastDay().get("tizhi").getAsString());
		assertEquals(TimeUtils.millisToDate5(System.currentTimeMillis() + ""), lastDay().get("date").getAsString());

		// Back on the overview the new reading is counted.
		shadowOf(index).receiveResult(toAdd, 22, null);
		assertTrue(waitUntil(() -> texts(index).contains("偏高2次")));
		assertTrue(texts(index).contains("最高9.5mmol/L"));

		index.findViewById(R.id.bt_right).performClick();
		final MyBloodSugarActivity history = (MyBloodSugarActivity) AppRun.follow(index);
		// Tab 0 lists readings, the new 9.5 next to the seeded 8.6.
		assertTrue(waitUntil(() -> texts(page(history, 0)).contains("9.5")));
		assertTrue(texts(page(history, 0)).contains("8.6"));
	}

	@Test
	public void j55WithoutAConstitutionItIsRefusedAndAfterTheTestMgPerDlIsConverted() throws Exception {
		// Built directly with no tizhiflag saved, so the screen shows no constitution and refuses
		// to save.
		ActivityController<AddBloodSugarActivity> screen = Robolectric.buildActivity(AddBloodSugarActivity.class).setup();
		AddBloodSugarActivity add = screen.get();
		((CheckBox) add.findViewById(R.id.cb_unit)).setChecked(true);
		((EditText) add.findViewById(R.id.et_blood_value2)).setText("126");
		add.findViewById(R.id.bt_right).performClick();
		assertEquals("未测试体质", toast());
		assertEquals("未测试", text(add, R.id.tv_tizhi));

		// The user takes the test from here (ll_tizhi) and comes back.
		add.findViewById(R.id.ll_tizhi).performClick();
		// Pausing and resuming stands for leaving to take the test; on resume the screen rereads
		// tizhiflag and shows constitution 3.
		screen.pause();
		prefs.edit().putInt("tizhiflag", 3).commit();
		screen.resume();
		assertEquals(add.sqliteManager.getTizhiValueById(3), text(add, R.id.tv_tizhi));
		// Counts the days before saving, then waits until a new one is added.
		int days = AppRun.server.store.all("bloodsugars").size();
		add.findViewById(R.id.bt_right).performClick();
		assertTrue(waitUntil(() -> AppRun.server.store.all("bloodsugars").size() > days));
		// With cb_unit checked, 126 mg/dL is converted: 126 / 18 = 7.0 mmol/L, stored times ten as
		// 70.
		assertEquals(70, lastItem(AppRun.server.store.all("bloodsugars")).get("value").getAsInt());
	}

	@Test
	public void j56HbA1cOutOfRangeIsRefusedAndAPickedDayIsStoredAndListed() throws Exception {
		final BloodSugarIndexActivity index = AppRun.launch(BloodSugarIndexActivity.class, new Intent());
		index.findViewById(R.id.tv_add_sugar).performClick();
		AddSugarActivity add = (AddSugarActivity) AppRun.follow(index);
		((EditText) add.findViewById(R.id.et_sugar_persent)).setText("25");
		add.findViewById(R.id.bt_confirm).performClick();
		assertEquals("糖化血红蛋白不在正常范围", toast());

		String picked = pickLastYear(add);
		((EditText) add.findViewById(R.id.et_sugar_persent)).setText("7.2");
		JsonObject record = save(add, "thxhdb");
		assertEquals("7.2", record.get("thxhdb").getAsString());
		// The stored rt timestamp formats back to the date the picker showed.
		assertEquals(picked, TimeUtils.millisToDate6(record.get("rt").getAsString()));

		add.findViewById(R.id.bt_right).performClick();
		MyBloodSugarActivity history = (MyBloodSugarActivity) AppRun.follow(add);
		// Tab 1 lists HbA1c values with a percent sign, the new 7.2 beside the seeded 6.5.
		assertTrue(waitUntil(() -> texts(page(history, 1)).contains("7.2%")));
		assertTrue(texts(page(history, 1)).contains("6.5%"));
		assertTrue(texts(page(history, 1)).contains(picked));
	}

	@Test
	public void j57BloodLipidsNeedAllFourValues() throws Exception {
		final BloodSugarIndexActivity index = AppRun.launch(BloodSugarIndexActivity.class, new Intent());
		index.findViewById(R.id.tv_add_blood_zhi).performClick();
		AddBloodZhiActivity add = (AddBloodZhiActivity) AppRun.follow(index);
		type(add, R.id.et_ganyou_sanzhi, "2.1");
		type(add, R.id.et_dangu_chunzhi, "6.2");
		type(add, R.id.et_gaomidu_dbz, "1.1");
		add.findViewById(R.id.bt_confirm).performClick();
		// Leaving the fourth value empty is refused with a toast.
		assertEquals("未填写低密度蛋白质", toast());

		type(add, R.id.et_dimidu_dbz, "3.9");
		JsonObject record = save(add, "xz");
		// The four values are stored in separate fields, in the order they were typed.
		assertEquals("2.1 6.2 1.1 3.9", record.get("gysz").getAsString() + " " + record.get("dgcz").getAsString() + " "
				+ record.get("gmddbz").getAsString() + " " + record.get("dmddbz").getAsString());

		add.findViewById(R.id.bt_right).performClick();
		MyBloodSugarActivity history = (MyBloodSugarActivity) AppRun.follow(add);
		assertTrue(waitUntil(() -> texts(page(history, 2)).contains("3.9mmol/L")));
		assertTrue(texts(page(history, 2)).contains("5.6mmol/L"));
	}

	@Test
	public void j58BloodPressureInTheFutureIsRefusedThenStoredAndListed() throws Exception {
		final BloodSugarIndexActivity index = AppRun.launch(BloodSugarIndexActivity.class, new Intent());
		index.findViewById(R.id.tv_add_blood_pressure).performClick();
		AddBloodPressureActivity add = (AddBloodPressureActivity) AppRun.follow(index);
		type(add, R.id.et_high_blood_pressure, "142");
		type(add, R.id.et_low_blood_pressure, "91");
		add.findViewById(R.id.ll_time).performClick();
		Dialog picker = dialog();
		((WheelView) picker.findViewById(R.id.hour)).setCurrentItem(23);
		((WheelView) picker.findViewById(R.id.min)).setCurrentItem(59);
		picker.findViewById(R.id.tv_sure).performClick();
		add.findViewById(R.id.bt_confirm).performClick();
		assertEquals("该时间还未到达", toast());

		// Moving the year back one makes the chosen time past, so the save succeeds.
		pickLastYear(add);
		JsonObject record = save(add, "xy");
		assertEquals("142/91", record.get("gy").getAsString() + "/" + record.get("dy").getAsString());

		add.findViewById(R.id.bt_right).performClick();
		MyBloodSugarActivity history = (MyBloodSugarActivity) AppRun.follow(add);
		// Tab 3 shows pressures in mmHg, the new 142 beside the seeded 135.
		assertTrue(waitUntil(() -> texts(page(history, 3)).contains("142mmHg")));
		assertTrue(texts(page(history, 3)).contains("135mmHg"));
	}

	@Test
	public void j59HeightAndWeightGiveTheBmi() throws Exception {
		final BloodSugarIndexActivity index = AppRun.launch(BloodSugarIndexActivity.class, new Intent());
		index.findViewById(R.id.tv_add_height_weight).performClick();
		AddHeightAndWeightActivity add = (AddHeightAndWeightActivity) AppRun.follow(index);
		type(add, R.id.et_height, "1.75");
		type(add, R.id.et_weight, "68.3");
		add.findViewById(R.id.bt_confirm).performClick();
		// Height is taken in centimetres, so 1.75 is refused as out of range.
		assertEquals("身高不在正常范围", toast());

		type(add, R.id.et_height, "175");
		JsonObject record = save(add, "sgtz");
		assertEquals("175 68.3", record.get("height").getAsString() + " " + record.get("weight").getAsString());

		add.findViewById(R.id.bt_right).performClick();
		MyBloodSugarActivity history = (MyBloodSugarActivity) AppRun.follow(add);
		// BMI is weight over height in metres squared: 68.3 / (1.75 × 1.75) = 68.3 / 3.0625 ≈
		// 22.30, shown as 22.3.
		assertTrue(waitUntil(() -> texts(page(history, 4)).contains("22.3")));
		assertTrue(texts(page(history, 4)).contains("68.3kg"));
		// 23.66 belongs to a record already in the server data.
		assertTrue(texts(page(history, 4)).contains("23.66"));
	}

	@Test
	public void j60MedicalHistoryWithTwoPhotosIsUploadedListedAndZoomed() throws Exception {
		final BloodSugarIndexActivity index = AppRun.launch(BloodSugarIndexActivity.class, new Intent());
		index.findViewById(R.id.tv_add_medical_history).performClick();
		final AddMedicalHistoryActivity add = (AddMedicalHistoryActivity) AppRun.follow(index);
		add.findViewById(R.id.bt_confirm).performClick();
		assertEquals("未填写病例", toast());

		// Each round picks one photo through the gallery option bt_2, which queues an ACTION_PICK
		// Intent answered with a local file URI.
		for (int i = 0; i < 2; i++) {
			add.findViewById(R.id.iv_add_img).performClick();
			dialog().findViewById(R.id.bt_2).performClick();
			Intent pick = shadowOf(add).getNextStartedActivity();
			assertEquals(Intent.ACTION_PICK, pick.getAction());
			// Different names bl0 and bl1 give two separate files.
			shadowOf(add).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo(add, "bl" + i))));
		}
		// Thumbnails are added asynchronously; two children mean both photos were taken in.
		assertTrue(waitUntil(() -> ((LinearLayout) add.findViewById(R.id.ll_img_content)).getChildCount() == 2));
		type(add, R.id.et_remark, "复诊：空腹血糖偏高，加服阿卡波糖");
		JsonObject record = save(add, "bl");
		assertEquals("复诊：空腹血糖偏高，加服阿卡波糖", record.get("detail").getAsString());
		JsonArray img = record.getAsJsonArray("img");
		assertEquals(2, img.size());
		// Both uploads are stored under different URLs, and the server holds two files for the
		// user.
		assertFalse(img.get(0).getAsString().equals(img.get(1).getAsString()));
		assertEquals(2, stored("files", "uid", "u1001").size());

		add.findViewById(R.id.bt_right).performClick();
		final MyBloodSugarActivity history = (MyBloodSugarActivity) AppRun.follow(add);
		assertTrue(waitUntil(() -> texts(page(history, 5)).contains("复诊：空腹血糖偏高，加服阿卡波糖")));
		assertTrue(texts(page(history, 5)).contains("2型糖尿病，二甲双胍每日两次"));
		View row = row(page(history, 5), "复诊：空腹血糖偏高，加服阿卡波糖");
		final ImageView first = (ImageView) row.findViewById(R.id.iv_img1);
		final ImageView second = (ImageView) row.findViewById(R.id.iv_img2);
		// With two images the third slot is hidden.
		assertEquals(View.GONE, row.findViewById(R.id.iv_img3).getVisibility());
		// The image loader fetches both uploaded photos from the stand-in and shows them.
		assertTrue(waitUntil(() -> first.getDrawable() != null && second.getDrawable() != null));
		first.performClick();
		final Activity zoom = AppRun.follow(history);
		assertTrue(zoom instanceof ImageDetailActivity);
		// The zoom screen receives the first image's URL as imgUrl.
		assertEquals(img.get(0).getAsString(), zoom.getIntent().getStringExtra("imgUrl"));
		assertTrue(waitUntil(() -> ((ImageView) zoom.findViewById(R.id.iv_photo)).getDrawable() != null));
	}

	@Test
	public void j61HistoryTabsLoadWhenShownAndALongPressDeletesARecord() throws Exception {
		// The "index" extra 3 opens the pager on the blood pressure tab.
		final MyBloodSugarActivity history = AppRun.launch(MyBloodSugarActivity.class, new Intent().putExtra("index", 3));
		assertTrue(waitUntil(() -> texts(page(history, 3)).contains("135mmHg")));
		assertTrue(texts(page(history, 3)).contains("122mmHg"));
		assertFalse(texts(page(history, 3)).contains("150mmHg"));
		// The height and weight tab has not loaded yet, so it shows no "cm" until it is selected.
		assertFalse(texts(page(history, 4)).contains("cm"));

		((ViewPager) history.findViewById(R.id.pager)).setCurrentItem(4);
		assertTrue(waitUntil(() -> texts(page(history, 4)).contains("172cm")));

		// A long press on the 135 mmHg row asks for confirmation before deleting.
		row(page(history, 3), "135mmHg").performLongClick();
		Dialog confirm = dialog();
		assertTrue(dialogTexts().contains("确定要删除该记录吗"));
		confirm.findViewById(R.id.alert_ok).performClick();
		assertTrue(waitUntil(() -> "删除成功".equals(toast())));
		// Only record dm5 is removed; dm11 stays, and the list drops just the deleted row.
		assertNull(AppRun.server.store.find("diabetes", "_id", "dm5"));
		assertNotNull(AppRun.server.store.find("diabetes", "_id", "dm11"));
		assertTrue(waitUntil(() -> !texts(page(history, 3)).contains("135mmHg")));
		assertTrue(texts(page(history, 3)).contains("122mmHg"));
	}

	/** Saves the measure screen and returns the record the stand-in stored for it. */
	private static JsonObject save(final Activity add, final String type) throws Exception {
		final List<JsonObject> before = new ArrayList<JsonObject>(stored("diabetes", "type", type));
		add.findViewById(R.id.bt_confirm).performClick();
		assertTrue(waitUntil(() -> add.isFinishing()));
		assertEquals("保存成功", toast());
		List<JsonObject> after = new ArrayList<JsonObject>(stored("diabetes", "type", type));
		after.removeAll(before);
		assertEquals(1, after.size());
		assertEquals("u1001", after.get(0).get("uid").getAsString());
		return after.get(0);
	}

	/** Picks the same day and time a year ago in the screen's date picker; returns what the screen shows. */
	private static String pickLastYear(Activity add) {
		add.findViewById(R.id.ll_time).performClick();
		Dialog picker = dialog();
		WheelView year = (WheelView) picker.findViewById(R.id.year);
		year.setCurrentItem(year.getCurrentItem() - 1);
		picker.findViewById(R.id.tv_sure).performClick();
		return text(add, R.id.tv_time);
	}

	private static View page(MyBloodSugarActivity history, int tab) {
		ViewPager pager = (ViewPager) history.findViewById(R.id.pager);
		// Returns the root view of the fragment the adapter gives for that tab.
		return ((FragmentPagerAdapter) pager.getAdapter()).getItem(tab).getView();
	}

	private static View row(View page, String text) {
		ListView list = rows(page);
		// Only rows currently laid out as children are searched.
		for (int i = 0; i < list.getChildCount(); i++) {
			if (texts(list.getChildAt(i)).contains(text)) {
				return list.getChildAt(i);
			}
		}
		// Fails the test when no laid-out row shows the text.
		throw new AssertionError("no row showing " + text);
	}

	private static JsonObject lastDay() throws Exception {
		JsonArray days = AppRun.server.store.all("bloodsugars");
		// The newest day is the last element of "bloodsugars".
		return days.get(days.size() - 1).getAsJsonObject();
	}

	private static JsonObject lastItem(JsonArray days) {
		// The newest reading is the last item of the last day.
		JsonArray items = days.get(days.size() - 1).getAsJsonObject().getAsJsonArray("items");
		return items.get(items.size() - 1).getAsJsonObject();
	}

	private static File photo(Context context, String name) throws Exception {
		File file = new File(context.getCacheDir(), name + ".png");
		// Writes a 40 by 30 blue PNG into the cache directory for the photo picker result.
		Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.BLUE);
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file;
	}

	private static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}
}
