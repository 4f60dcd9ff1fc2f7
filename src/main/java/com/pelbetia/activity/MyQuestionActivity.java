/*
 * Shows the user's questions on two tabs, a personal fragment and a group fragment, in a ViewPager
 * with a tab indicator, and tracks the visible one in selectedFragment. While the screen is in
 * front it starts and binds ChatService and registers a callback there. Each callback posts a
 * message to handle, which tells the selected fragment to refresh. onPause removes the callback
 * and unbinds, so binding and unbinding pair across onResume and onPause. Request errors end the
 * pull-to-refresh of the selected fragment's list.
 */
package com.pelbetia.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.umeng.analytics.MobclickAgent;
import com.viewpagerindicator.TabPageIndicator;
import com.pelbetia.adapter.ListFragmentAdapter;
import com.pelbetia.fragment.QuestionGroupFragment;
import com.pelbetia.fragment.QuestionPersonalFragment;
import com.pelbetia.info.ErrorInfo;
import com.pelbetia.service.ChatService;

import java.util.ArrayList;
import java.util.List;

import zjtr.client.android.R;

public class MyQuestionActivity extends BaseActivity implements View.OnClickListener {
	private ImageView iv_back;
	private TextView tv_title;
	private ViewPager pager;
	private TabPageIndicator indicator;
	private ListFragmentAdapter adapter;
	/**
	 * what value for callback messages; the handler does not read it and refreshes on every
	 * message.
	 */
	private static final int show_tishi = 2;
	/**
	 * Starts as the first tab's fragment and follows page changes; the handler and onErrorResponse
	 * read it.
	 */
	private Fragment selectedFragment;

	private List<Fragment> listFragment = new ArrayList<Fragment>();
	/**
	 * Tab titles, in the same order as listFragment.
	 */
	List<String> list = new ArrayList<String>();

	private Handler handle = new Handler() {
		public void handleMessage(Message msg) {
			if (!MyQuestionActivity.this
					.isFinishing()) {
				// Only the visible tab's fragment is refreshed, and the other tab's list is left
				// as it was.
				if (selectedFragment instanceof QuestionPersonalFragment) {
					((QuestionPersonalFragment) selectedFragment).refresh();
				} else if (selectedFragment instanceof QuestionGroupFragment) {
					((QuestionGroupFragment) selectedFragment).refresh();
				}
			}
		}
	};

	/**
	 * Set once the service connects; it stays null until then, which onPause checks.
	 */
	ChatService.ChatBinder binder = null;
	ServiceConnection conn = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			binder = (ChatService.ChatBinder) service;
			// Results are posted to handle, so the fragment refresh runs on the thread handle was
			// created on, the main thread.
			binder.addCallback(new ChatService.ICallbackResult() {
				@Override
				public void OnBackResult(Object s) {
					Message msg = handle.obtainMessage();
					msg.what = show_tishi;

					msg.obj = "";
					// getTarget returns handle, because the message came from
					// handle.obtainMessage.
					msg.getTarget().sendMessage(msg);
				}
			});
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_question_list);
		ImageView iv_home = (ImageView) findViewById(R.id.iv_home);
		if (activityCount >= 3 || activityCount == -1) {
			iv_home.setVisibility(View.VISIBLE);
		}
		iv_home.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				screenManager.backMainActivity();
			}
		});

		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setVisibility(View.VISIBLE);
		iv_back.setOnClickListener(this);

		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setVisibility(View.VISIBLE);
		tv_title.setText("我的提问");

		pager = (ViewPager) findViewById(R.id.pager);
		list.add("医生");
		list.add("诊所");
		QuestionPersonalFragment f1 = new QuestionPersonalFragment();
		QuestionGroupFragment f2 = new QuestionGroupFragment();
		listFragment.add(f1);
		listFragment.add(f2);
		// The first tab is shown at start, so it is selected before any page change.
		selectedFragment = f1;

		adapter = new ListFragmentAdapter(fm, listFragment, list);
		pager.setAdapter(adapter);
		// Bind the indicator to the pager
		indicator = (TabPageIndicator) findViewById(R.id.indicator);
		indicator.setViewPager(pager);
		indicator.setVisibility(View.VISIBLE);

		// The listener is set on the indicator, which has been bound to the pager and receives its
		// page changes.
		indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				// Positions match the listFragment order: 0 is the personal fragment and 1 the
				// group fragment.
				selectedFragment = listFragment.get(position);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(MyQuestionActivity.class.getSimpleName());
		MobclickAgent.onResume(this);
		Intent service = new Intent(mContext, ChatService.class);
		// flag 2 goes to ChatService as an extra; because the service is also started, it can keep
		// running after this screen unbinds.
		service.putExtra("flag", 2);
		mContext.startService(service);
		mContext.bindService(service, conn, Activity.BIND_AUTO_CREATE);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(MyQuestionActivity.class.getSimpleName());
		MobclickAgent.onPause(this);
		// binder is null if the service never connected, and in that case no callback was added.
		if (binder != null) {
			binder.removeCallback();
		}
		mContext.unbindService(conn);
	}

	@Override
	public Object onHandleErrorMessage(Object object) {
		// Dismisses any dialog first, then maps ErrorInfo results to null so callers treat them as
		// no data.
		dismissDialogFragment();
		if (object == null) {
			return null;
		} else if (object instanceof ErrorInfo) {

			ErrorInfo error = (ErrorInfo) object;
			return null;
		}

		return object;
	}
	
	@Override
	public void onErrorResponse(VolleyError error) {
		super.onErrorResponse(error);
		// Only the selected fragment's list has its refresh ended.
		if (selectedFragment instanceof QuestionPersonalFragment) {
			((QuestionPersonalFragment) selectedFragment).mPullRefreshListView
					.onRefreshComplete();
		} else if (selectedFragment instanceof QuestionGroupFragment) {
			((QuestionGroupFragment) selectedFragment).mPullRefreshListView
					.onRefreshComplete();
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		}

	}
}
