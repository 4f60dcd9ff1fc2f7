// Stand-in for the Ping++ payment SDK, which no registry serves and which would need the payment service itself.
// It takes the charge and answers unpaid: "fail" for a charge it cannot read, else "cancel", as a user who leaves
// the payment page does. Only a test's own call to setResultForTest may make it answer otherwise.
package com.pingplusplus.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

public class PaymentActivity extends Activity {

	public static final String EXTRA_CHARGE = "com.pingplusplus.android.PaymentActivity.CHARGE";

	private static String resultForTest;

	public static String getVersion() {
		return "stand-in";
	}

	/** For tests only: the next payment answers with this result ("success", "fail", "cancel", "invalid"). */
	public static void setResultForTest(String result) {
		resultForTest = result;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String charge = getIntent().getStringExtra(EXTRA_CHARGE);
		String result = TextUtils.isEmpty(charge) ? "fail" : "cancel";
		String errorMsg = TextUtils.isEmpty(charge) ? "invalid_charge" : "user_cancelled";
		if (resultForTest != null) {
			result = resultForTest;
			errorMsg = "";
			resultForTest = null;
		}
		Intent data = new Intent();
		data.putExtra("pay_result", result);
		data.putExtra("error_msg", errorMsg);
		data.putExtra("extra_msg", "");
		setResult(RESULT_OK, data);
		finish();
	}
}
