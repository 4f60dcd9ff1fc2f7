/*
 * Follows one first run through the splash, the welcome pager, the health questionnaire, the main
 * screen with its sliding menu and the login screen, then simulates a second start of the app. The
 * second start reruns ClientApplication.onCreate over the same application context, so the
 * SharedPreferences written by the questionnaire and the login carry over. The test relies on
 * AppRun.follow to start whatever Intent the previous screen queued.
 */
package com.pelbetia.activity;

import static com.pelbetia.AppRun.texts;
import static com.pelbetia.AppRun.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.pelbetia.AppRun;
import com.pelbetia.application.ClientApplication;
import com.pelbetia.manager.SPManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import zjtr.client.android.R;

/**
 * J01: first run, from the splash through the welcome pages and the health questionnaire to the main screen; the next
 * start goes straight to the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartJobTest {

	@Before
	public void setUp() throws Exception {
		// The server serves the home content and the login request used later in the test.
		AppRun.startServer();
	}

	@After
	public void tearDown() {
		AppRun.stopServer();
	}

	@Test
	public void firstRunReachesTheMainScreenWithHomeContent() throws Exception {
		final Activity splash = AppRun.launch(SplashActivity.class, new Intent());
		// The splash starts its next screen only after some work, so the test waits until an
		// Intent is queued.
		assertTrue(waitUntil(() -> shadowOf(splash).peekNextStartedActivity() != null));
		Activity welcome = AppRun.follow(splash);
		assertTrue(welcome instanceof WelcomeActivity);

		ViewPager pager = (ViewPager) welcome.findViewById(R.id.viewpager);
		// Jumps straight to page index 3 without animation; tv_tiyan is clicked on that page.
		pager.setCurrentItem(3, false);
		waitUntil(() -> false, 0);
		welcome.findViewById(R.id.tv_tiyan).performClick();
		Activity questions = AppRun.follow(welcome);
		assertTrue(questions instanceof HealthQuestionAndAnswerActivity);

		// Submitting without a sex is refused.
		questions.findViewById(R.id.bt_submit).performClick();
		// With no sex chosen, submitting queues no next activity.
		assertEquals(null, shadowOf(questions).peekNextStartedActivity());

		((RadioButton) questions.findViewById(R.id.rb_male)).setChecked(true);
		questions.findViewById(R.id.ll_age).performClick();
		Intent ageDialog = shadowOf(questions).getNextStartedActivity();
		assertEquals(SelectedAgeDialogActivity.class.getName(), ageDialog.getComponent().getClassName());
		// Feeds back the result the age dialog would return; the int extra 35 is stored as the
		// string "35" below.
		shadowOf(questions).receiveResult(ageDialog, Activity.RESULT_OK, new Intent().putExtra("number", 35));
		questions.findViewById(R.id.bt_submit).performClick();
		// health_30_key set to true records that the questionnaire was completed.
		assertTrue(questions.getSharedPreferences(SPManager.sp_name, 0).getBoolean("health_30_key", false));
		assertEquals("35", questions.getSharedPreferences(SPManager.sp_name, 0).getString("health_30_age", ""));

		final SlideMenuActivity main = (SlideMenuActivity) AppRun.follow(questions);
		final View window = main.getWindow().getDecorView();
		// Home content loads asynchronously, so the first check waits; the later ones then read
		// text already shown.
		assertTrue(waitUntil(() -> texts(window).contains("王仲和")));
		assertTrue(texts(window).contains("仁和中医诊所"));
		// Checks that the home screen does not list every doctor in the server data.
		assertFalse(texts(window).contains("陈志远"));

		main.findViewById(R.id.iv_back).performClick();
		// iv_back opens the sliding menu, and back then closes the menu rather than leaving the
		// screen.
		assertTrue(main.mSlidingMenu.isMenuShowing());
		assertEquals(View.VISIBLE, main.findViewById(R.id.left_frame).getVisibility());
		main.onBackPressed();
		assertFalse(main.mSlidingMenu.isMenuShowing());

		// The not-VIP health entry leads to the login screen here.
		main.findViewById(R.id.ll_my_health_noVipShow).performClick();
		final Activity login = AppRun.follow(main);
		((EditText) login.findViewById(R.id.et_phoneNumber)).setText("13800000001");
		((EditText) login.findViewById(R.id.et_password)).setText("123456");
		login.findViewById(R.id.bt_login).performClick();
		// A successful login finishes the login screen; the request is asynchronous, hence the
		// wait.
		assertTrue(waitUntil(() -> login.isFinishing()));

		// The next start of the app, over the same settings, goes straight to the main screen, still logged in.
		new ClientApplication() {
			{
				attachBaseContext(main.getApplicationContext());
			}
		}.onCreate();
		final Activity splashAgain = AppRun.launch(SplashActivity.class, new Intent());
		assertTrue(waitUntil(() -> shadowOf(splashAgain).peekNextStartedActivity() != null));
		SlideMenuActivity mainAgain = (SlideMenuActivity) AppRun.follow(splashAgain);
		View menu = mainAgain.findViewById(R.id.left_frame);
		// The menu of the second start shows the logged-in phone number as the name.
		assertEquals("13800000001", ((TextView) menu.findViewById(R.id.tv_name)).getText().toString());
	}
}
