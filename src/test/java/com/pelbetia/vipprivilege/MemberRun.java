package com.pelbetia.vipprivilege;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.pelbetia.AppRun;
import com.pingplusplus.android.PaymentActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import zjtr.client.android.R;

/** What the membership, shop, address and points tests do on a screen: wait, read, tap, type, pay. */
public class MemberRun {

	/** Runs the main looper (its delayed posts too) until the condition holds, for at most ten seconds. */
	public static boolean waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (condition.call()) {
				return true;
			}
			Thread.sleep(30);
		}
		return condition.call();
	}

	/** Waits until the screen shows all the texts; fails with what it shows instead. */
	public static void assertShows(final Activity screen, final String... wanted) throws Exception {
		boolean shown = waitFor(() -> {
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

	public static String texts(Activity screen) {
		return AppRun.texts(screen.getWindow().getDecorView());
	}

	/** The text of the app's last toast (ToastUtil shows it in its own view). */
	public static String toast() {
		View view = ShadowToast.getLatestToast() == null ? null : ShadowToast.getLatestToast().getView();
		return view == null ? "" : ((TextView) view.findViewById(R.id.tvForToast)).getText().toString();
	}

	/** Clicks the view showing the text, or the nearest of its parents that listens for clicks. */
	public static void tap(View root, String text) {
		View view = find(root, text);
		while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
			view = (View) view.getParent();
		}
		view.performClick();
	}

	public static void tap(Activity screen, String text) {
		tap(screen.getWindow().getDecorView(), text);
	}

	public static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	/** Types into the invite-code or card-code dialog shown last and confirms it. */
	public static void enterCode(String code) throws Exception {
		Dialog dialog = dialog();
		((EditText) dialog.findViewById(R.id.et_visit)).setText(code);
		dialog.findViewById(R.id.bt_sure).performClick();
		waitFor(() -> true);
	}

	/** Lets the payment service (its stand-in) answer the payment the screen started, and hands the answer back. */
	public static void answerPayment(Activity payList) throws Exception {
		Intent charge = shadowOf(payList).getNextStartedActivity();
		Activity service = Robolectric.buildActivity(PaymentActivity.class, charge).setup().get();
		shadowOf(payList).receiveResult(charge, shadowOf(service).getResultCode(), shadowOf(service).getResultIntent());
	}

	/** The records of a collection of the stand-in's store whose field holds the value. */
	public static List<JsonObject> stored(String collection, String field, String value) throws Exception {
		return AppRun.server.store.where(collection, field, value);
	}

	public static String user(String uuid, String field) throws Exception {
		return AppRun.server.store.find("users", "uuid", uuid).get(field).getAsString();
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
}
