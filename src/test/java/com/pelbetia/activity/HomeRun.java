package com.pelbetia.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pelbetia.AppRun;
import com.pelbetia.manager.SqliteManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

import zjtr.client.android.R;

/** What the home and reading tests share: the first run's local data, waiting on screens, toasts, list rows. */
class HomeRun {

	/** Copies the content database as the splash does on the first run, and signs in when asked. */
	static void start(boolean signedIn) {
		Context app = RuntimeEnvironment.getApplication();
		SqliteManager.init(app);
		if (signedIn) {
			AppRun.signIn(app, "u1001", "s-u1001", "13800000001");
		}
	}

	static String texts(Activity screen) {
		return AppRun.texts(screen.getWindow().getDecorView());
	}

	/** Runs the main looper, its clock moving on (the screens' delayed refreshes), until the condition holds. */
	static boolean waitFor(Callable<Boolean> condition) throws Exception {
		return AppRun.waitUntil(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return condition.call();
		}, 10);
	}

	static boolean shows(final Activity screen, final String text) throws Exception {
		boolean shown = waitFor(() -> texts(screen).contains(text));
		if (!shown) {
			System.out.println("== " + screen.getClass().getSimpleName() + " lacks " + text + ":\n" + texts(screen));
		}
		return shown;
	}

	static String toast() {
		if (ShadowToast.getLatestToast() == null) {
			return "";
		}
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tvForToast)).getText().toString();
	}

	/** Clicks the row showing the text in the pull-to-refresh list under root. */
	static void clickRow(View root, String text) {
		ListView list = ((PullToRefreshListView) root.findViewById(R.id.pull_refresh_list)).getRefreshableView();
		clickListRow(list, text);
	}

	static void clickListRow(ListView list, String text) {
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (AppRun.texts(row).contains(text)) {
				if (!row.performClick()) {
					list.performItemClick(row, list.getFirstVisiblePosition() + i, 0);
				}
				return;
			}
		}
		throw new AssertionError("no row " + text + " in\n" + AppRun.texts(list));
	}
}
