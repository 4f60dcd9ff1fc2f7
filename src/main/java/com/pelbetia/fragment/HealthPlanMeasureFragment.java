/*
 * Shows one question of a five-option measure and writes the chosen answer's score into the host
 * ConstitutionMeasureActivity's map, in the int array stored under the question's flag, at the
 * question's index. onCreate reads the arguments and caches the activity, onCreateView re-checks a
 * saved answer, and onClick stores the new score and then, after 300 ms, moves the activity's
 * pager on one page. For flag 9 the scale is reversed, so rb_1 stores 5 and rb_5 stores 1.
 * getActivity() is cast to ConstitutionMeasureActivity, so the fragment must be hosted by that
 * activity.
 */
package com.pelbetia.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.pelbetia.activity.ConstitutionMeasureActivity;
import com.pelbetia.info.HealthPlanQuestionInfo;
import com.pelbetia.utils.ToastUtil;

import zjtr.client.android.R;

public class HealthPlanMeasureFragment extends BaseFragment implements
		OnClickListener {
	private RadioButton rb_1, rb_2, rb_3, rb_4, rb_5;
	private TextView tv_content;

	private String title;
	private int flag;
	/**
	 * Slot in the flag's score array, taken from info.index; it is separate from tindex.
	 */
	private int index;
	/**
	 * Number shown before the question text, taken from the "index" argument rather than from
	 * info.
	 */
	private int tindex;
	private HealthPlanQuestionInfo info;
	private ConstitutionMeasureActivity activity;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		tindex = bundle.getInt("index");
		info = (HealthPlanQuestionInfo) bundle.getSerializable("info");
		index = info.index;
		title = info.value;
		flag = info.flag;
		// The cached reference is used by every later callback, including the delayed page turn.
		activity = ((ConstitutionMeasureActivity) getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_health_plan_measure,
				container, false);
		tv_content = (TextView) view.findViewById(R.id.tv_content);
		tv_content.setText(tindex + ". " + title);

		rb_1 = (RadioButton) view.findViewById(R.id.rb_1);
		rb_2 = (RadioButton) view.findViewById(R.id.rb_2);
		rb_3 = (RadioButton) view.findViewById(R.id.rb_3);
		rb_4 = (RadioButton) view.findViewById(R.id.rb_4);
		rb_5 = (RadioButton) view.findViewById(R.id.rb_5);

		rb_1.setOnClickListener(this);
		rb_2.setOnClickListener(this);
		rb_3.setOnClickListener(this);
		rb_4.setOnClickListener(this);
		rb_5.setOnClickListener(this);

		// A saved answer is restored only when the activity already holds an array for this flag.
		// An unanswered slot holds 0, which checks no button; for flag 9 it becomes 6 - 0 = 6,
		// which also checks none.
		if (activity.map.get(flag) != null) {
			// The stored value is the score, not the button; for flag 9 the score is reversed (rb_1
			// stores 5), so it is turned back into the button's number.
			int button = flag == 9 ? 6 - activity.map.get(flag)[index] : activity.map.get(flag)[index];
			if (button == 1) {
				rb_1.setChecked(true);
			} else if (button == 2) {
				rb_2.setChecked(true);
			} else if (button == 3) {
				rb_3.setChecked(true);
			} else if (button == 4) {
				rb_4.setChecked(true);
			} else if (button == 5) {
				rb_5.setChecked(true);
			}
		}
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(HealthPlanMeasureFragment.class
				.getSimpleName());
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(HealthPlanMeasureFragment.class.getSimpleName());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Example: rb_2 stores 4 under flag 9 and 2 otherwise. rb_3 stores 3 in both cases because
		// it is the middle of either scale.
		case R.id.rb_1:
			if (flag == 9) {
				activity.map.get(flag)[index] = 5;
			} else {
				activity.map.get(flag)[index] = 1;
			}
			break;
		case R.id.rb_2:
			if (flag == 9) {
				activity.map.get(flag)[index] = 4;
			} else {
				activity.map.get(flag)[index] = 2;
			}
			break;
		case R.id.rb_3:
			if (flag == 9) {
				activity.map.get(flag)[index] = 3;
			} else {
				activity.map.get(flag)[index] = 3;
			}
			break;
		case R.id.rb_4:
			if (flag == 9) {
				activity.map.get(flag)[index] = 2;
			} else {
				activity.map.get(flag)[index] = 4;
			}
			break;
		case R.id.rb_5:
			if (flag == 9) {
				activity.map.get(flag)[index] = 1;
			} else {
				activity.map.get(flag)[index] = 5;
			}
			break;
		}
		// After 300 ms the pager moves to currentPageIndex + 1. On the last page (index == size -
		// 1) a toast is shown instead; with 10 pages, a click on page index 9 only shows the
		// toast.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				if (activity.currentPageIndex == activity.listFragment.size()
						- 1) {
					ToastUtil.show(activity, "已经是最后一页了", true);
				} else {
					activity.pager.setCurrentItem(activity.currentPageIndex + 1);
				}
			}
		}, 300);

	}
}
