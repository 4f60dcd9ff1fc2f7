/*
 * Dialog-style activity that lets the user pick one string from the "arr" extra with a number
 * picker, titled by "title". The picker starts on the entry matching "value", ignoring case.
 * Confirming returns the chosen string under "value" with the result code in result, and
 * cancelling finishes with no result set.
 */
package com.pelbetia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import net.simonvt.numberpicker.NumberPicker;

import zjtr.client.android.R;

public class StringDialogActivity extends BaseActivity implements
		View.OnClickListener {
	private Button bt_cancel, bt_sure;
	private NumberPicker np;
	private TextView alert_title;
	private String title;
	private String[] arr = null;
	private String selected;
	private static final int result = 0x3e8;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_activity_number);
		title = getIntent().getStringExtra("title");
		selected = getIntent().getStringExtra("value");
		arr = getIntent().getStringArrayExtra("arr");
		np = (NumberPicker) findViewById(R.id.numberPicker);
		// Blocking descendant focus stops the picker's inner text field from taking focus and
		// opening the keyboard.
		np.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		np.setDisplayedValues(arr);
		np.setMinValue(0);
		np.setMaxValue(arr.length - 1);
		// The loop does not stop at the first match, so when entries repeat the last matching
		// index wins; with no match the picker stays at index 0.
		for (int i = 0; i < arr.length; i++) {
			if (arr[i].equalsIgnoreCase(selected)) {
				np.setValue(i);
			}
		}
		bt_cancel = (Button) findViewById(R.id.bt_cancel);

		bt_sure = (Button) findViewById(R.id.bt_sure);
		alert_title = (TextView) findViewById(R.id.alert_title);
		bt_cancel.setOnClickListener(this);
		bt_sure.setOnClickListener(this);
		alert_title.setText(title);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == bt_cancel.getId()) {
			finish();
		} else if (v.getId() == bt_sure.getId()) {
			Intent i = new Intent();
			// The picker value is an index from 0 to arr.length - 1, so it maps straight back to
			// the displayed string.
			i.putExtra("value", arr[np.getValue()]);
			setResult(result, i);
			finish();
		}
	}
}
