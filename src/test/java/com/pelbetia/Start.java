package com.pelbetia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.pelbetia.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start, not a test (`mvn -q test -Dtest=Start`): Robolectric creates ClientApplication and launches
 * SplashActivity with the server stand-in running; the screens it starts are followed to the one it reaches,
 * whose texts are printed.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		AppRun.startServer();
		Activity screen = AppRun.launch(SplashActivity.class, new Intent());
		// Follows started screens until one starts none within five seconds.
		while (true) {
			final Activity current = screen;
			// peek leaves the intent in place for follow to take.
			AppRun.waitUntil(() -> shadowOf(current).peekNextStartedActivity() != null, 5);
			Activity next = AppRun.follow(current);
			if (next == null) {
				break;
			}
			screen = next;
		}
		// Waits two seconds with a condition that never holds, only so the last screen finishes
		// loading before its texts are printed.
		AppRun.waitUntil(() -> false, 2);
		System.out.println("== " + screen.getClass().getSimpleName());
		System.out.println(AppRun.texts(screen.getWindow().getDecorView()));
		AppRun.stopServer();
	}
}
