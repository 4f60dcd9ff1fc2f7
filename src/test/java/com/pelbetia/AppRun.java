package com.pelbetia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pelbetia.application.RequestManager;
import com.pelbetia.manager.SPManager;
import com.pelbetia.manager.SqliteManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.stream.Stream;

import server.StandInServer;
import zjtr.client.android.R;

/**
 * Runs the app as its host does: the server stand-in on this machine (the app's fixed addresses reach it through
 * http.proxyHost/http.proxyPort), screens built and resumed by Robolectric, the main looper run while requests and
 * threads finish, and the started screens followed.
 */
public class AppRun {

	public static StandInServer server;
	private static File work;

	/** Starts the server stand-in on a fresh copy of its store and points the app at it. */
	public static StandInServer startServer() throws Exception {
		SqliteManager.clear();
		work = Files.createTempDirectory("stand-in-store").toFile();
		server = new StandInServer(new File("stubs/server/data"), work);
		server.start();
		server.useAsProxy();
		return server;
	}

	public static void stopServer() {
		cancelRequests();
		if (server != null) {
			server.stop();
			try (Stream<Path> files = Files.walk(work.toPath())) {
				files.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
		SqliteManager.closeDatabase();
		SqliteManager.clear();
	}

	/** Cancels the requests still under way, so that no late answer reaches the next test's application. */
	private static void cancelRequests() {
		try {
			Field queue = RequestManager.class.getDeclaredField("mRequestQueue");
			queue.setAccessible(true);
			RequestQueue requests = (RequestQueue) queue.get(null);
			if (requests != null) {
				requests.cancelAll(request -> true);
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Leaves the app logged in as a user of the stand-in's store, as LoginActivity does after a login. */
	public static void signIn(Context context, String uuid, String sessionkey, String name) {
		context.getSharedPreferences(SPManager.sp_name, Context.MODE_PRIVATE).edit()
				.putBoolean("login_status", true).putString("login_uuid", uuid)
				.putString("login_sessionkey", sessionkey).putString("login_user", name)
				.putString("login_vip", "false").putBoolean("welcome", false)
				.putBoolean("health_30_key", true).commit();
	}

	public static <T extends Activity> T launch(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Builds and shows the screen the given one started last, or returns null when it started none. */
	@SuppressWarnings("unchecked")
	public static Activity follow(Activity from) throws Exception {
		Intent next = shadowOf(from).getNextStartedActivity();
		if (next == null || next.getComponent() == null) {
			return null;
		}
		Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
		return launch(screen, next);
	}

	/** Opens a link as Android does: the package manager resolves the VIEW intent to the screen whose filter takes it. */
	@SuppressWarnings("unchecked")
	public static Activity openLink(String link) throws Exception {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
		ActivityInfo screen = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo;
		intent.setClassName(screen.packageName, screen.name);
		return launch((Class<? extends Activity>) Class.forName(screen.name), intent);
	}

	/** Runs the main looper, its clock moving on (delayed posts too), until the condition holds, for at most ten seconds. */
	public static boolean waitUntil(Callable<Boolean> condition) throws Exception {
		return waitUntil(condition, 10);
	}

	/** Runs the main looper, its clock moving on, until the condition holds, for at most the given seconds; returns whether it held. */
	public static boolean waitUntil(Callable<Boolean> condition, int seconds) throws Exception {
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (condition.call()) {
				return true;
			}
			Thread.sleep(30);
		}
		shadowOf(Looper.getMainLooper()).idle();
		return condition.call();
	}

	/** Waits until the screen shows all the texts; fails with what it shows instead. */
	public static void assertShows(final Activity screen, final String... wanted) throws Exception {
		boolean shown = waitUntil(() -> {
			for (String text : wanted) {
				if (!texts(screen).contains(text)) {
					return false;
				}
			}
			return true;
		});
		if (!shown) {
			throw new AssertionError(screen.getClass().getSimpleName() + " shows:\n" + texts(screen) + "toast: " + toast());
		}
	}

	/** The texts of the screen's window, one a line. */
	public static String texts(Activity screen) {
		return texts(screen.getWindow().getDecorView());
	}

	/** The texts of the latest dialog, or "" when none was shown. */
	public static String dialogTexts() {
		return dialog() == null ? "" : texts(dialog().getWindow().getDecorView());
	}

	/** The dialog shown last, or null. */
	public static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	/** The text of the app's last toast (ToastUtil shows it in its own view), or "" when there is none. */
	public static String toast() {
		View view = ShadowToast.getLatestToast() == null ? null : ShadowToast.getLatestToast().getView();
		return view == null ? "" : ((TextView) view.findViewById(R.id.tvForToast)).getText().toString();
	}

	/** The text of the screen's TextView with the id. */
	public static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** The first shown TextView under view whose text is the given one, or null. */
	public static View find(View view, String text) {
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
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

	/** Clicks the shown view with the text, or the nearest of its parents that listens for clicks. */
	public static void tap(Activity screen, String text) {
		View view = find(screen.getWindow().getDecorView(), text);
		if (view == null) {
			throw new AssertionError("no view shows " + text + " in\n" + texts(screen));
		}
		while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
			view = (View) view.getParent();
		}
		view.performClick();
	}

	/** The inner ListView of the pull-to-refresh list (R.id.pull_refresh_list) under root. */
	public static ListView rows(View root) {
		return ((PullToRefreshListView) root.findViewById(R.id.pull_refresh_list)).getRefreshableView();
	}

	/** The inner ListView of the screen's pull-to-refresh list (R.id.pull_refresh_list). */
	public static ListView rows(Activity screen) {
		return rows(screen.getWindow().getDecorView());
	}

	/** Clicks the row showing the text in the pull-to-refresh list under root. */
	public static void clickRow(View root, String text) {
		clickListRow(rows(root), text);
	}

	/** Clicks the shown row of the list that shows the text (the row itself, else the list's item click). */
	public static void clickListRow(ListView list, String text) {
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (texts(row).contains(text)) {
				if (!row.performClick()) {
					list.performItemClick(row, list.getFirstVisiblePosition() + i, 0);
				}
				return;
			}
		}
		throw new AssertionError("no row " + text + " in\n" + texts(list));
	}

	/** Types the code into the code dialog shown last (invite code, card code) and confirms it. */
	public static void enterCode(String code) throws Exception {
		Dialog dialog = dialog();
		((EditText) dialog.findViewById(R.id.et_visit)).setText(code);
		dialog.findViewById(R.id.bt_sure).performClick();
		waitUntil(() -> true);
	}

	/** The records of a collection of the stand-in's store whose field holds the value. */
	public static List<JsonObject> stored(String collection, String field, String value) throws Exception {
		return server.store.where(collection, field, value);
	}

	/** A field of the stand-in's user record with the uuid. */
	public static String user(String uuid, String field) throws Exception {
		return server.store.find("users", "uuid", uuid).get(field).getAsString();
	}

	/** The texts of the shown views under root, one a line ("" for no root). */
	public static String texts(View root) {
		if (root == null) {
			return "";
		}
		StringBuilder out = new StringBuilder();
		collect(root, out);
		return out.toString();
	}

	private static void collect(View view, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text != null && text.toString().trim().length() > 0) {
				out.append(text.toString().trim()).append('\n');
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), out);
			}
		}
	}
}
