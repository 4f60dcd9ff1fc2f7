package com.pelbetia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelbetia.manager.SPManager;
import com.pelbetia.manager.SqliteManager;

import org.robolectric.Robolectric;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import server.StandInServer;

/**
 * Runs the app as its host does: the server stand-in on this machine (the app's fixed addresses reach it through
 * http.proxyHost/http.proxyPort), screens built and resumed by Robolectric, the main looper run while requests and
 * threads finish, and the started screens followed.
 */
public class AppRun {

	public static StandInServer server;

	/** Starts the server stand-in on a fresh copy of its store and points the app at it. */
	public static StandInServer startServer() throws Exception {
		SqliteManager.clear();
		File work = Files.createTempDirectory("stand-in-store").toFile();
		server = new StandInServer(new File("stubs/server/data"), work);
		server.start();
		server.useAsProxy();
		return server;
	}

	public static void stopServer() {
		if (server != null) {
			server.stop();
		}
		SqliteManager.closeDatabase();
		SqliteManager.clear();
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

	/** Runs the main looper until the condition holds, for at most the given seconds; returns whether it held. */
	public static boolean waitUntil(Callable<Boolean> condition, int seconds) throws Exception {
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return true;
			}
			Thread.sleep(50);
		}
		shadowOf(Looper.getMainLooper()).idle();
		return condition.call();
	}

	/** The texts of the shown views under root, one a line. */
	public static String texts(View root) {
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
