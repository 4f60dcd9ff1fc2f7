package com.pelbetia.vipprivilege;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.pingplusplus.android.PaymentActivity;

import org.robolectric.Robolectric;

/** What the membership and shop tests do beyond AppRun: pay. */
public class MemberRun {

	/** Lets the payment service (its stand-in) answer the payment the screen started, and hands the answer back. */
	public static void answerPayment(Activity payList) throws Exception {
		// Takes the charge intent off the queue, so each call answers only the next started
		// payment.
		Intent charge = shadowOf(payList).getNextStartedActivity();
		Activity service = Robolectric.buildActivity(PaymentActivity.class, charge).setup().get();
		// Feeds the payment activity's result code and data back to the screen, as its
		// onActivityResult would receive them.
		shadowOf(payList).receiveResult(charge, shadowOf(service).getResultCode(), shadowOf(service).getResultIntent());
	}
}
