/*
 * Shows a health evaluation screen whose content area holds one of two fragments. The evaluation
 * fragment, built from the incoming health_type, is added at creation. The physical-report
 * fragment is added the first time its radio button is chosen. After that, switching hides one
 * fragment and shows the other, so each keeps its state instead of being rebuilt. The right button
 * opens a personal-data screen for a result, and a return with result code 100 makes the
 * evaluation fragment reload its data.
 */
package com.pelbetia.activity2;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.pelbetia.activity.BaseActivity;
import com.pelbetia.fragment.HealthEvaluationFragment;
import com.pelbetia.fragment.ReportOFPhysicalFragment;

import zjtr.client.android.R;

/**
 *
 * 功能：健康评估
 */
public class HealthEvaluationActivity extends BaseActivity implements View.OnClickListener, PullToRefreshBase.OnRefreshListener2{
	
	private ImageView iv_back;
	private Button bt_right;
	private LinearLayout ll_rg;
	private RadioButton rb_1,rb_2;
	private HealthEvaluationFragment hFragment;
	private ReportOFPhysicalFragment rFragment;
	private FragmentManager fm;
	private String did;
	private String scard_id;
	private TextView tv_title;
	private String health_type;
	/**
	 * Origin code read from the intent, default 0; only the value 1 makes the fragment switch row
	 * visible.
	 */
	private int formWhere = 0;
	private int flag = 0;
	
	@Override
	protected void onCreate(Bundle bunlde) {
		super.onCreate(bunlde);
		
		health_type = getIntent().getStringExtra("health_type");
		did = getIntent().getStringExtra("did");
		scard_id = getIntent().getStringExtra("scard_id");
		formWhere = getIntent().getIntExtra("formWhere", 0);
		setContentView(R.layout.activity_person_health_record);
		
		ImageView iv_home = (ImageView) findViewById(R.id.iv_home);
		// The home shortcut is shown only when at least three screens are stacked or the shared
		// counter is -1; otherwise the layout's default visibility stays.
		if (activityCount >= 3 || activityCount == -1) {
			iv_home.setVisibility(View.VISIBLE);
		}

		iv_home.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				screenManager.backMainActivity();
			}
		});

		fm = getSupportFragmentManager();
		
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setVisibility(View.VISIBLE);
		tv_title.setText("健康评估");
		
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setVisibility(View.VISIBLE);
		iv_back.setOnClickListener(this);
		
		bt_right = (Button) findViewById(R.id.bt_right);
		bt_right.setText("基本信息");
		bt_right.setOnClickListener(this);
		bt_right.setVisibility(View.VISIBLE);
		
		ll_rg = (LinearLayout) findViewById(R.id.ll_rg);
		rb_1 = (RadioButton) findViewById(R.id.rb_1);
		rb_2 = (RadioButton) findViewById(R.id.rb_2);
		
		rb_1.setOnClickListener(this);
		rb_2.setOnClickListener(this);
		
		hFragment = new HealthEvaluationFragment();
		Bundle bBundle = new Bundle();
		bBundle.putString("health_type", health_type);
		hFragment.setArguments(bBundle);
		// Added under the tag HealthEvaluationFragment to fl_content, the same container the
		// report fragment later joins.
		fm.beginTransaction().add(R.id.fl_content, hFragment, "HealthEvaluationFragment").commit();

		if(formWhere == 1){
			ll_rg.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onErrorResponse(VolleyError error) {
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		
		case R.id.rb_1:
            
			if(rb_1.isChecked()){
				bt_right.setVisibility(View.VISIBLE);
				// hFragment is set in onCreate, so this branch recreates it only if it has been
				// cleared; its arguments must match the ones given there.
				if(hFragment == null){
					hFragment = new HealthEvaluationFragment();
					Bundle bBundle = new Bundle();
					bBundle.putString("health_type", health_type);
					hFragment.setArguments(bBundle);
					fm.beginTransaction().add(R.id.fl_content, hFragment, "HealthEvaluationFragment").commit();
				}else {
					
					// hFragment is only hidden when the report fragment is added or shown, so with
					// no report fragment it is still visible and nothing needs to change.
					if(rFragment != null)
					fm.beginTransaction().hide(rFragment).show(hFragment).commit();
					
				}
			}
			break;
			
        case R.id.rb_2:
            
        	if(rb_2.isChecked()){
				// The basic-info button belongs to the evaluation view only, so it is removed
				// while the report is shown.
				bt_right.setVisibility(View.GONE);
				if(rFragment == null){
					rFragment = new ReportOFPhysicalFragment();
					// Both fragments share one container; hiding the evaluation fragment in the
					// same transaction keeps the report from being drawn over it.
					fm.beginTransaction().hide(hFragment).add(R.id.fl_content, rFragment, "ReportOFPhysicalFragment").commit();
				}else {
					
					if(hFragment != null)
					fm.beginTransaction().hide(hFragment).show(rFragment).commit();
				}
				
			}
			break;
			
		case R.id.iv_back:
			onBackPressed();
			break;
			
        case R.id.bt_right:
            
        	Intent intent = new Intent(mContext, HealthRecordPersonaldataActivity.class);
    		intent.putExtra("health_type", health_type);
    		// did and scard_id are passed only when non-empty, so the next screen sees them absent
    		// rather than blank.
    		if(!TextUtils.isEmpty(did)){
    			intent.putExtra("did", did);
    		}
    		if(!TextUtils.isEmpty(scard_id)){
    			intent.putExtra("scard_id", scard_id);
    		}
    		
    		// Request code 10 is the value onActivityResult checks for.
    		startActivityForResult(intent, 10);

			break;

		default:
			break;
		}

	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only result code 100 triggers a reload; any other result, such as a plain back press,
		// leaves the evaluation as it was.
		if(requestCode == 10 && resultCode == 100){
			if(hFragment != null){
				hFragment.getData();
			}
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
	}
}
