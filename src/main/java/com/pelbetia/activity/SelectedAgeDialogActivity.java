/*
 * Opens as a dialog-style screen where the user picks a whole number from 0 to 100 on a number
 * picker that starts at the "value" extra. Confirming returns the picked number to the caller, and
 * cancelling just closes the screen. Page views are reported to the analytics agent on resume and
 * pause.
 */
package com.pelbetia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.umeng.analytics.MobclickAgent;

import net.simonvt.numberpicker.NumberPicker;

import zjtr.client.android.R;

/**
 * 选择年龄，或者身高体重
 */

public class SelectedAgeDialogActivity extends BaseActivity implements View.OnClickListener{

    private NumberPicker np;
    private Button bt_cancel;
    private Button bt_sure;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_activity_number);
        // Falls back to 0 when the caller passes no "value" extra.
        int value = getIntent().getIntExtra("value", 0);

        np = (NumberPicker) findViewById(R.id.numberPicker);
        np.setMaxValue(100);
        np.setMinValue(0);
        np.setValue(value);
        np.setFocusable(true);
        np.setFocusableInTouchMode(true);

        bt_cancel = (Button) findViewById(R.id.bt_cancel);
        bt_sure = (Button)findViewById(R.id.bt_sure);

        bt_cancel.setOnClickListener(this);
        bt_sure.setOnClickListener(this);

    }
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(SelectedAgeDialogActivity.class.getSimpleName());
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(SelectedAgeDialogActivity.class.getSimpleName());
        MobclickAgent.onPause(this);
    }
    @Override
    public void onClick(View v) {
        // Cancel finishes without calling setResult, so the caller gets Activity.RESULT_CANCELED
        // and no data.
        if(v.getId()==bt_cancel.getId()){
            finish();
        }else if(v.getId()==bt_sure.getId()){
            Intent intent = new Intent();
            intent.putExtra("number", np.getValue());
            // The caller must test for result code 1 and read the "number" extra, for example 42
            // when the picker shows 42.
            setResult(1, intent);
            finish();
        }

    }

}
