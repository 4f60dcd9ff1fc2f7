/*
 * Drives the app's account screens through Robolectric against a local test server that each test
 * starts on a fresh copy of its store. Each test launches a screen or follows one another screen
 * started, types into EditTexts and clicks views, then runs the main looper until the expected
 * toast, started screen, preference or server record appears. The app's shared preferences link
 * the steps: login and logout write them, and later screens read them. Downloads need a
 * DownloadService that the test builds itself, because Robolectric runs no service; its binder is
 * registered before the click that binds it.
 */
package com.pelbetia.activity;

import static com.pelbetia.AppRun.dialog;
import static com.pelbetia.AppRun.stored;
import static com.pelbetia.AppRun.texts;
import static com.pelbetia.AppRun.toast;
import static com.pelbetia.AppRun.user;
import static com.pelbetia.AppRun.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.pelbetia.AppRun;
import com.pelbetia.bloodsugar.SetAddressActivity;
import com.pelbetia.info.UpdateVersionInfo;
import com.pelbetia.manager.SPManager;
import com.pelbetia.manager.SqliteManager;
import com.pelbetia.service.DownloadService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import zjtr.client.android.R;

/** J02-J07: register, log in and out, forgotten and changed password, the settings pages, the update. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

	/**
	 * The Robolectric application, set in setUp; the tests read its shared preferences and its
	 * shadow's started activities and bound services.
	 */
	private Application app;

	@Before
	public void setUp() throws Exception {
		// The server has to be started before SqliteManager.init, because startServer clears
		// SqliteManager and routes the app's requests to the server through the proxy settings.
		AppRun.startServer();
		app = RuntimeEnvironment.getApplication();
		// The content tables come from the asset copy SplashActivity makes before any screen.
		SqliteManager.init(app);
	}

	/**
	 * stopServer cancels the requests still queued, so a late answer cannot reach the next test's
	 * application, and it deletes the store copy and closes the database.
	 */
	@After
	public void tearDown() {
		AppRun.stopServer();
	}

	/**
	 * This is the same preferences file that AppRun.signIn and the app write; mode 0 is
	 * Context.MODE_PRIVATE.
	 */
	private SharedPreferences prefs() {
		return app.getSharedPreferences(SPManager.sp_name, 0);
	}

	/**
	 * Returns false after ten seconds rather than failing, so callers wrap it in assertTrue;
	 * toast() yields "" while no toast has been shown, which never equals a wanted text.
	 */
	private static boolean toasts(final String text) throws Exception {
		return waitUntil(() -> text.equals(toast()));
	}

	/**
	 * The id must be an EditText on this screen; an id the screen lacks gives null and setText
	 * then throws.
	 */
	private static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	/** Waits for the SMS code the stand-in keeps for the phone, and lets its answer reach the screen. */
	private static String smsCode(final String phone) throws Exception {
		// The SMS record exists only once the screen's request has reached the server, so the test
		// polls the store first.
		assertTrue(waitUntil(() -> !stored("smscodes", "phone", phone).isEmpty()));
		// A condition that never holds runs the looper for the whole second, so the screen handles
		// the server's answer before the test types the code.
		waitUntil(() -> false, 1);
		// When the phone has several SMS records, the first one in store order is used.
		return stored("smscodes", "phone", phone).get(0).get("code").getAsString();
	}

	/**
	 * This peeks instead of getting, so the started intent stays queued for a later follow or
	 * getNextStartedActivity; an intent without a component would throw here.
	 */
	private static boolean starts(final Activity from, final Class<?> screen) throws Exception {
		return waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null
				&& screen.getName().equals(shadowOf(from).peekNextStartedActivity().getComponent().getClassName()));
	}

	/**
	 * Builds a versions record for the server: the number, a download url ending in that number,
	 * changelog lines as a JSON array, and "file", whose string the downloaded apk later holds
	 * byte for byte.
	 */
	private static JsonObject version(String number, String file, String... changelog) {
		JsonObject version = new JsonObject();
		version.addProperty("version", number);
		version.addProperty("url", "http://203.0.113.10/download/client-" + number + ".apk");
		version.addProperty("updatetime", "1766000000000");
		JsonArray log = new JsonArray();
		for (String line : changelog) {
			log.add(line);
		}
		version.add("changelog", log);
		version.addProperty("file", file);
		return version;
	}

	/** Robolectric runs no service: the test builds DownloadService and hands its binder to the bind. */
	private void serveDownload(UpdateVersionInfo info) {
		// The same "info" extra that UpdateActivity passes is given here, so the service downloads
		// the version under test.
		Intent intent = new Intent(app, DownloadService.class).putExtra("info", info);
		DownloadService service = Robolectric.buildService(DownloadService.class, intent).create().startCommand(0, 1).get();
		// Registering the service's binder under its component name makes the app's later
		// bindService connect to this instance.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloadService.class), service.onBind(intent));
	}

	@Test
	public void registerWithTheSmsCodeOpensTheMainScreenAsTheNewUser() throws Exception {
		// The tests start LoginActivity with the extra flag "1" each time they open it directly.
		LoginActivity login = AppRun.launch(LoginActivity.class, new Intent().putExtra("flag", "1"));
		login.findViewById(R.id.bt_right).performClick();
		final Activity register = AppRun.follow(login);
		assertTrue(register instanceof RegisterActivity);
		register.findViewById(R.id.tv_protocol).performClick();
		// ProtocolActivity is built from the intent the register screen started, and it is then
		// driven through pause, stop and destroy so that it is closed before the registration goes
		// on.
		ActivityController<ProtocolActivity> protocol = Robolectric.buildActivity(ProtocolActivity.class,
				shadowOf(register).getNextStartedActivity()).setup();
		assertTrue(texts(protocol.get()).contains("天人中医用户协议"));
		protocol.get().findViewById(R.id.iv_back).performClick();
		protocol.pause().stop().destroy();

		type(register, R.id.et_phoneNumber, "13900000002");
		register.findViewById(R.id.bt_downTimer).performClick();
		String code = smsCode("13900000002");
		// Appending "1" makes the code one digit longer, so it can never match; for example "4821"
		// becomes "48211".
		type(register, R.id.et_verify, code + "1");
		type(register, R.id.et_password, "tcm2024");
		type(register, R.id.et_visit, "TR1001");
		register.findViewById(R.id.bt_register).performClick();
		assertTrue(toasts("验证码错误"));
		// A refused code leaves no user record for the phone.
		assertNull(AppRun.server.store.find("users", "name", "13900000002"));

		type(register, R.id.et_verify, code);
		register.findViewById(R.id.bt_register).performClick();
		assertTrue(starts(register, SlideMenuActivity.class));
		// getNextStartedActivity consumes the intent that starts peeked at, and its first_login
		// extra marks a new user.
		assertTrue(shadowOf(register).getNextStartedActivity().getBooleanExtra("first_login", false));
		assertEquals("登录成功", toast());
		assertTrue(register.isFinishing() && login.isFinishing());
		JsonObject user = AppRun.server.store.find("users", "name", "13900000002");
		// The invite code typed as "TR1001" is stored as "tr1001".
		assertEquals("tr1001", user.get("promoby").getAsString());
		String uuid = user.get("uuid").getAsString();
		assertTrue(prefs().getBoolean("login_status", false));
		assertEquals(uuid, prefs().getString("login_uuid", ""));
		assertEquals(user.get("sessionkey").getAsString(), prefs().getString("login_sessionkey", ""));
		// The device keeps the password's token, not the password.
		assertEquals(user.get("token").getAsString(), prefs().getString("login_pwd", ""));
		// Registration also leaves a healthinfo record for the new uuid.
		assertFalse(stored("healthinfo", "uuid", uuid).isEmpty());
	}

	@Test
	public void logInFromTheHomeScreenAndLogOutInTheSettings() throws Exception {
		// Questionnaire answers are seeded before login, so the upload that follows the login has
		// something to send.
		prefs().edit().putString("health_30_sex", "female").putString("health_30_age", "42").commit();
		ActivityController<SlideMenuActivity> home = Robolectric.buildActivity(SlideMenuActivity.class).setup();
		SlideMenuActivity main = home.get();
		// With nobody logged in, clicking the home screen's health panel for non-VIP users opens
		// LoginActivity.
		main.findViewById(R.id.ll_my_health_noVipShow).performClick();
		final Activity login = AppRun.follow(main);
		assertTrue(login instanceof LoginActivity);

		type(login, R.id.et_phoneNumber, "13800000001");
		type(login, R.id.et_password, "12345");
		login.findViewById(R.id.bt_login).performClick();
		assertTrue(toasts("密码错误"));
		// A wrong password leaves the login status unset.
		assertFalse(prefs().getBoolean("login_status", false));

		type(login, R.id.et_password, "123456");
		login.findViewById(R.id.bt_login).performClick();
		assertTrue(waitUntil(() -> login.isFinishing()));
		assertEquals("登录成功", toast());
		assertEquals("u1001", prefs().getString("login_uuid", ""));
		assertEquals("s-u1001", prefs().getString("login_sessionkey", ""));
		// The points come from the login answer and are stored as a string.
		assertEquals("120", prefs().getString("sp_key_integral", ""));
		// The login's broadcast uploads the questionnaire's answers for the user.
		assertTrue(waitUntil(() -> !stored("healthinfo", "uuid", "u1001").isEmpty()));
		assertEquals("female", stored("healthinfo", "uuid", "u1001").get(0).get("sex").getAsString());
		assertEquals("female", user("u1001", "sex"));

		// Pausing and resuming the home screen makes its side menu show the new login.
		home.pause().resume();
		View menu = main.findViewById(R.id.left_frame);
		assertEquals("13800000001", ((TextView) menu.findViewById(R.id.tv_name)).getText().toString());
		assertEquals(View.GONE, menu.findViewById(R.id.bt_login).getVisibility());

		menu.findViewById(R.id.tv_setting).performClick();
		Activity setting = AppRun.follow(main);
		assertTrue(setting instanceof SettingActivity);
		setting.findViewById(R.id.tv_exit).performClick();
		// The dialog is the one tv_exit showed; its alert_ok confirms the logout.
		dialog().findViewById(R.id.alert_ok).performClick();
		assertFalse(prefs().getBoolean("login_status", false));
		assertEquals("", prefs().getString("login_uuid", ""));
		Activity again = AppRun.follow(setting);
		assertTrue(again instanceof LoginActivity);
		// Going back from the login screen that followed the logout starts SlideMenuActivity with
		// "left" in its "left" extra.
		again.onBackPressed();
		Intent back = shadowOf(again).getNextStartedActivity();
		assertEquals(SlideMenuActivity.class.getName(), back.getComponent().getClassName());
		assertEquals("left", back.getStringExtra("left"));
	}

	@Test
	public void forgottenPasswordIsResetWithTheSmsCodeAndTheNewOneLogsIn() throws Exception {
		final LoginActivity login = AppRun.launch(LoginActivity.class, new Intent().putExtra("flag", "1"));
		login.findViewById(R.id.tv_psd).performClick();
		final Activity forget = AppRun.follow(login);
		assertTrue(forget instanceof ForgetPasswordActivity);

		type(forget, R.id.et_phone, "13800000001");
		forget.findViewById(R.id.tv_yanzhengma).performClick();
		String code = smsCode("13800000001");
		// The "1" suffix makes the code wrong, so the page must stay open.
		type(forget, R.id.et_yanzhengma, code + "1");
		type(forget, R.id.et_newmima, "tcm8888");
		type(forget, R.id.et_affirm, "tcm8888");
		forget.findViewById(R.id.bt_sure).performClick();
		assertTrue(toasts("验证码错误"));
		assertFalse(forget.isFinishing());

		type(forget, R.id.et_yanzhengma, code);
		forget.findViewById(R.id.bt_sure).performClick();
		assertTrue(toasts("重置成功"));
		assertTrue(forget.isFinishing());

		// The login screen opened at the start of the test is still running under the reset page,
		// so it is reused for the new password.
		type(login, R.id.et_phoneNumber, "13800000001");
		type(login, R.id.et_password, "tcm8888");
		login.findViewById(R.id.bt_login).performClick();
		assertTrue(waitUntil(() -> login.isFinishing()));
		assertEquals("u1001", prefs().getString("login_uuid", ""));
	}

	@Test
	public void changedPasswordLogsOutAndTheNewOneLogsIn() throws Exception {
		AppRun.signIn(app, "u1001", "s-u1001", "13800000001");
		// login_pwd is seeded with the plain password, and the change screen checks the old
		// password against it.
		prefs().edit().putString("login_pwd", "123456").commit();
		SettingActivity setting = AppRun.launch(SettingActivity.class, new Intent());
		setting.findViewById(R.id.setting_rl_changepsd).performClick();
		final Activity change = AppRun.follow(setting);
		assertTrue(change instanceof ChangePassWrodActivity);

		type(change, R.id.changepasswrod_old, "654321");
		type(change, R.id.changepasswrod_new, "tcm6666");
		type(change, R.id.changepasswrod_suerpassword, "tcm6666");
		change.findViewById(R.id.bt_submit).performClick();
		// The toast is read right after the click, with no looper wait.
		assertEquals("当前密码不正确", toast());

		type(change, R.id.changepasswrod_old, "123456");
		change.findViewById(R.id.bt_submit).performClick();
		// A successful change clears the login and sends the user to LoginActivity.
		assertTrue(starts(change, LoginActivity.class));
		assertEquals("密码修改成功", toast());
		assertFalse(prefs().getBoolean("login_status", false));
		assertTrue(change.isFinishing());

		final Activity login = AppRun.follow(change);
		type(login, R.id.et_phoneNumber, "13800000001");
		type(login, R.id.et_password, "tcm6666");
		login.findViewById(R.id.bt_login).performClick();
		assertTrue(starts(login, SlideMenuActivity.class));
		assertEquals("u1001", prefs().getString("login_uuid", ""));

		// The login stored the new password's token, and the next change checks the old one against it.
		assertFalse(prefs().getString("login_pwd", "").contains("tcm6666"));
		// A fresh ChangePassWrodActivity now checks "tcm6666" against the token that the login
		// stored.
		final ChangePassWrodActivity again = AppRun.launch(ChangePassWrodActivity.class, new Intent());
		type(again, R.id.changepasswrod_old, "tcm6666");
		type(again, R.id.changepasswrod_new, "tcm7777");
		type(again, R.id.changepasswrod_suerpassword, "tcm7777");
		again.findViewById(R.id.bt_submit).performClick();
		assertTrue(starts(again, LoginActivity.class));
	}

	@Test
	public void settingsPagesFeedbackHealthNewsAndAddresses() throws Exception {
		AppRun.signIn(app, "u1001", "s-u1001", "13800000001");
		SlideMenuActivity main = AppRun.launch(SlideMenuActivity.class, new Intent());
		main.findViewById(R.id.left_frame).findViewById(R.id.tv_setting).performClick();
		final Activity setting = AppRun.follow(main);
		assertTrue(setting instanceof SettingActivity);

		setting.findViewById(R.id.setting_rl_about).performClick();
		// The about, contact and help pages are each followed from settings and checked by one
		// text they show.
		assertTrue(texts(AppRun.follow(setting)).contains("天人中医v1.0"));
		setting.findViewById(R.id.setting_rl_lianxiwomen).performClick();
		assertTrue(texts(AppRun.follow(setting)).contains("联系我们"));
		setting.findViewById(R.id.setting_rl_help).performClick();
		assertTrue(texts(AppRun.follow(setting)).contains("如何获得积分？"));

		// Each pass opens a new feedback page, so both the refusal of empty content and a full
		// submission are run twice.
		for (String content : new String[] { "希望增加用药提醒", "问诊记录能否导出" }) {
			setting.findViewById(R.id.setting_rl_feedback).performClick();
			Activity feedback = AppRun.follow(setting);
			feedback.findViewById(R.id.bt_submit).performClick();
			// Empty content is refused, and the toast is read at once.
			assertEquals("反馈内容不能为空", toast());
			type(feedback, R.id.et_content, content);
			feedback.findViewById(R.id.bt_submit).performClick();
			assertTrue(toasts("提交成功，感谢您的反馈"));
			assertTrue(feedback.isFinishing());
		}
		List<JsonObject> feedbacks = stored("feedbacks", "uuid", "u1001");
		// One record per submission; store order follows submission, so the second record holds
		// the second content.
		assertEquals(2, feedbacks.size());
		assertEquals("问诊记录能否导出", feedbacks.get(1).get("content").getAsString());

		// Health news is on until switched off; the server keeps the choice.
		CheckBox push = (CheckBox) setting.findViewById(R.id.setting_checkbox_push);
		// Health news is checked before anything has been switched, and one click switches it off.
		assertTrue(push.isChecked());
		push.performClick();
		assertTrue(toasts("设置成功"));
		assertEquals("false", prefs().getString("sp_setting_health_counseling", ""));
		// The server keeps the choice as "0" in the user's flag_health.
		assertEquals("0", user("u1001", "flag_health"));

		setting.findViewById(R.id.setting_rl_address).performClick();
		final Activity addresses = AppRun.follow(setting);
		assertTrue(addresses instanceof SetAddressActivity);
		// The list loads after a delay and lays its rows out on the next frames: the clock moves on.
		assertTrue(waitUntil(() -> texts(addresses).contains("浦东新区世纪大道2号")));
		assertTrue(texts(addresses).contains("西湖区文三路1号"));
		// define_address holds JSON text that contains the record id "ad1".
		assertTrue(prefs().getString("define_address", "").contains("\"_id\":\"ad1\""));
	}

	@Test
	public void newVersionIsOfferedAtTheMainScreenAndItsDownloadPassesTheMd5() throws Exception {
		// The version is added before the home screen starts, so the update check the home screen
		// runs finds it.
		AppRun.server.store.add("versions", version("68", "天人中医 2.0 安装包", "新增体质变化曲线", "修复已知问题"));
		SlideMenuActivity main = AppRun.launch(SlideMenuActivity.class, new Intent());
		assertTrue(starts(main, UpdateActivity.class));
		ActivityController<UpdateActivity> shown = Robolectric.buildActivity(UpdateActivity.class, shadowOf(main).getNextStartedActivity()).setup();
		Activity update = shown.get();
		assertTrue(texts(update).contains("新增体质变化曲线\n修复已知问题"));
		// The offered version number is saved as an int under server_version.
		assertEquals(68, prefs().getInt("server_version", 0));

		UpdateVersionInfo info = (UpdateVersionInfo) update.getIntent().getSerializableExtra("info");
		// The binder must be registered before alert_ok, because the click starts and binds
		// DownloadService.
		serveDownload(info);
		update.findViewById(R.id.alert_ok).performClick();
		assertEquals(DownloadService.class.getName(), shadowOf(update).getNextStartedService().getComponent().getClassName());
		// The install intent is started on the application, not on the update screen.
		assertTrue(waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null));
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(Uri.parse(install.getDataString()).getPath());
		// The apk the service saved holds exactly the "file" string of the version record.
		assertEquals("天人中医 2.0 安装包", new String(Files.readAllBytes(apk.toPath()), StandardCharsets.UTF_8));
		shown.destroy();
		// Destroying the update screen unbinds it from the service.
		assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
	}

	@Test
	public void aboutUsSaysCurrentThenOffersAVersionPublishedSinceTheStart() throws Exception {
		AboutUsActivity about = AppRun.launch(AboutUsActivity.class, new Intent());
		about.findViewById(R.id.personalcenter_rl_update).performClick();
		// Before a newer version exists, the check says the app is current and starts nothing.
		assertTrue(toasts("当前已经是最新版本"));
		assertNull(shadowOf(about).peekNextStartedActivity());

		// Version 69 is added after AboutUsActivity started, so only the second click can see it.
		AppRun.server.store.add("versions", version("69", "天人中医 3.0 安装包", "新增血压记录"));
		about.findViewById(R.id.personalcenter_rl_update).performClick();
		assertTrue(starts(about, UpdateActivity.class));
		UpdateVersionInfo info = (UpdateVersionInfo) shadowOf(about).getNextStartedActivity().getSerializableExtra("info");
		assertEquals("69", info.version);
		// The md5 of the file comes from the server as a 32-character hex string.
		assertEquals(32, info.md5.length());
	}

	@Test
	public void downloadThatDoesNotMatchItsMd5IsNotInstalled() throws Exception {
		AppRun.server.store.add("versions", version("68", "天人中医 2.0 安装包", "新增体质变化曲线"));
		UpdateVersionInfo info = new UpdateVersionInfo();
		info.version = "68";
		info.url = "http://203.0.113.10/download/client-68.apk";
		// This md5 differs from the one the server gives for the version's file, so the check
		// after the download fails.
		info.md5 = "0123456789abcdef0123456789abcdef";
		info.changelog = "新增体质变化曲线";
		UpdateActivity update = AppRun.launch(UpdateActivity.class, new Intent().putExtra("info", info));
		serveDownload(info);
		update.findViewById(R.id.alert_ok).performClick();
		assertTrue(toasts("下载失败"));
		// A download that fails its check starts no install intent.
		assertNull(shadowOf(app).peekNextStartedActivity());
	}

	@Test
	public void registerRefusesATakenPhoneAndAMissingAgreement() throws Exception {
		// RegisterActivity can also be launched directly, with "tag" set to 1.
		RegisterActivity register = AppRun.launch(RegisterActivity.class, new Intent().putExtra("tag", 1));
		type(register, R.id.et_phoneNumber, "13800000001");
		type(register, R.id.et_verify, "1234");
		type(register, R.id.et_password, "tcm2024");
		register.findViewById(R.id.bt_register).performClick();
		// 13800000001 already belongs to user u1001 in the store, so the server refuses it.
		assertTrue(toasts("账号已经存在"));

		type(register, R.id.et_phoneNumber, "13900000003");
		((CheckBox) register.findViewById(R.id.cb_agree)).setChecked(false);
		register.findViewById(R.id.bt_register).performClick();
		assertEquals("未勾选同意天人中医用户协议", toast());
		assertNull(AppRun.server.store.find("users", "name", "13900000003"));
	}

	@Test
	public void loginWithAnUnknownAccountAsksToRegister() throws Exception {
		LoginActivity login = AppRun.launch(LoginActivity.class, new Intent().putExtra("flag", "1"));
		type(login, R.id.et_phoneNumber, "13900000009");
		login.findViewById(R.id.bt_login).performClick();
		// An empty password is refused before any request, so the toast is read right after the
		// click.
		assertEquals("密码不能为空", toast());
		type(login, R.id.et_password, "123456");
		login.findViewById(R.id.bt_login).performClick();
		// The server's unknown-account answer keeps the login screen open.
		assertTrue(toasts("账号不存在，请先注册"));
		assertFalse(login.isFinishing());
	}
}
