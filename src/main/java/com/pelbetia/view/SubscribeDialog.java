/*
 * Shows a dialog for picking a time from a spinner, along with amount and number texts, and hands
 * all input handling to the caller. One View.OnClickListener serves the cancel, confirm and
 * triangle views, so the caller tells them apart by view. Spinner choices go to the caller's
 * item-selected listener. The views exist only after onCreate, so setAmount, setNumber and
 * performClickSpinner need the dialog shown first.
 */
package com.pelbetia.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import zjtr.client.android.R;

public class SubscribeDialog extends Dialog {

	private View.OnClickListener listener;
	private AdapterView.OnItemSelectedListener itemSelectedListener;
	private ImageButton triangle;
	private TextView amount,number, cancel, confirm;
	private Spinner spinner;
	private Context context;
	private String[] times;
	/**
	 * The caller sets this value and reads it back. Nothing in this dialog updates it from the
	 * spinner.
	 */
	private int position;
	
	public SubscribeDialog(Context context, View.OnClickListener listener, AdapterView.OnItemSelectedListener itemSelectedListener, String[] times) {
		super(context, R.style.dialog);
		this.listener = listener;
		this.itemSelectedListener = itemSelectedListener;
		this.context = context;
		this.times = times;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_subscribe);
		initView();
	}
	
	public void setPosition(int i){
		position = i;
	}
	
	public int getPosition(){
		return position;
	}
	
	private void initView(){
		spinner = (Spinner) findViewById(R.id.time_spinner);
		triangle = (ImageButton) findViewById(R.id.triangle);
		amount = (TextView) findViewById(R.id.amount);
		number = (TextView) findViewById(R.id.number);
		cancel = (TextView) findViewById(R.id.cancel);
		confirm = (TextView) findViewById(R.id.confirm);
		cancel.setOnClickListener(listener);
		confirm.setOnClickListener(listener);
		triangle.setOnClickListener(listener);
		
		// The spinner's entries are exactly the caller's times array, in the same order.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, R.layout.dialog_subscribe_spinner_item, times);
		spinner.setAdapter(adapter);
		spinner.setOnItemSelectedListener(itemSelectedListener);
	}
	
	public void setAmount(String amountStr){
		this.amount.setText(amountStr);
	}
	
	public void setNumber(String numberStr){
		this.number.setText(numberStr);
	}
	
	/**
	 * Opens the spinner's choices in code, as if the user had tapped it.
	 */
	public void performClickSpinner(){
		spinner.performClick();
	}
}
