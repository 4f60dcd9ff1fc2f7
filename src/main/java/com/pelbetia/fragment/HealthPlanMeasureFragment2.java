/*
 * Shows one question and saves the answer through sqliteManager, keyed by info.id, instead of into
 * the activity. When isThree is set the question becomes a two-choice question: rb_1 and rb_2 get
 * new labels, the other three buttons are hidden, and answers go through setScore2 as 1 or 0.
 * Otherwise setScore stores 1–5, reversed when info.flag is 9. The selected field remembers the
 * pressed button so that a rebuilt view re-checks it while this instance lives. A click disables
 * the buttons, records the score and, on the normal path, marks info.completed and after 300 ms
 * re-enables the buttons and advances the ConstitutionMeasureActivity2 pager.
 */
package com.pelbetia.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.pelbetia.activity.ConstitutionMeasureActivity2;
import com.pelbetia.info.HealthPlanQuestionInfo;
import com.pelbetia.utils.ToastUtil;

import zjtr.client.android.R;

public class HealthPlanMeasureFragment2 extends BaseFragment implements
		OnClickListener {
	private RadioGroup rg_group;
	private RadioButton rb_1, rb_2, rb_3, rb_4, rb_5;
	private TextView tv_content;

	private HealthPlanQuestionInfo info;
	private int index;

	private boolean isThree;
	/**
	 * -1 means nothing has been picked yet; 0 to 4 stand for rb_1 to rb_5.
	 */
	private int selected = -1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		// Used only as the displayed number; the answer is stored under info.id.
		index = bundle.getInt("index");
		isThree = bundle.getBoolean("isThree");
		info = (HealthPlanQuestionInfo) bundle.getSerializable("info");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_health_plan_measure,
				container, false);
		tv_content = (TextView) view.findViewById(R.id.tv_content);
		tv_content.setText(index + ". " + info.value);

		rg_group = (RadioGroup) view.findViewById(R.id.rg_group);
		rb_1 = (RadioButton) view.findViewById(R.id.rb_1);
		rb_2 = (RadioButton) view.findViewById(R.id.rb_2);
		rb_3 = (RadioButton) view.findViewById(R.id.rb_3);
		rb_4 = (RadioButton) view.findViewById(R.id.rb_4);
		rb_5 = (RadioButton) view.findViewById(R.id.rb_5);
		
		if (isThree) {
			rb_1.setText("是");
			rb_2.setText("否");
			rb_3.setVisibility(View.GONE);
			rb_4.setVisibility(View.GONE);
			rb_5.setVisibility(View.GONE);
		}

		rb_1.setOnClickListener(this);
		rb_2.setOnClickListener(this);
		rb_3.setOnClickListener(this);
		rb_4.setOnClickListener(this);
		rb_5.setOnClickListener(this);
		
		// Restores the choice from the field, not from the database, so a view rebuilt after
		// paging away shows the last pick made in this instance.
		if (selected == 0) {
			rb_1.setChecked(true);
		} else if (selected == 1) {
			rb_2.setChecked(true);
		} else if (selected == 2) {
			rb_3.setChecked(true);
		} else if (selected == 3) {
			rb_4.setChecked(true);
		} else if (selected == 4) {
			rb_5.setChecked(true);
		}
		
		return view;
	}

	@Override
	public void onClick(View v) {
		// Disabling every button first blocks a second answer while this one is saved and the page
		// turns.
		rb_1.setEnabled(false);
		rb_2.setEnabled(false);
		rb_3.setEnabled(false);
		rb_4.setEnabled(false);
		rb_5.setEnabled(false);
		switch (v.getId()) {
		case R.id.rb_1:
			if (isThree) {
				// Two-choice scoring: rb_1 saves 1 and rb_2 saves 0.
				sqliteManager.setScore2(info.id, 1);
				selected = 0;
			} else {
				if (info.flag == 9) {
					// Reversed scale for flag 9: rb_1 saves 5, while every other flag saves 1.
					sqliteManager.setScore(info.id, 5);
				} else {
					sqliteManager.setScore(info.id, 1);
				}
				selected = 0;
			}
			break;
		case R.id.rb_2:
			if (isThree) {
				sqliteManager.setScore2(info.id, 0);
				selected = 1;
			} else {
				if (info.flag == 9) {
					sqliteManager.setScore(info.id, 4);
				} else {
					sqliteManager.setScore(info.id, 2);
				}
				selected = 1;
			}
			break;
		case R.id.rb_3:
			if (isThree) {
				sqliteManager.setScore2(info.id, 0);
				selected = 2;
				return;
			} else {
				if (info.flag == 9) {
					sqliteManager.setScore(info.id, 3);
				} else {
					sqliteManager.setScore(info.id, 3);
				}
				selected = 2;
			}
			break;
		case R.id.rb_4:
			if (isThree) {
				sqliteManager.setScore2(info.id, 0);
				selected = 3;
				return;
			} else {
				if (info.flag == 9) {
					sqliteManager.setScore(info.id, 2);
				} else {
					sqliteManager.setScore(info.id, 4);
				}
				selected = 3;
			}
			break;
		case R.id.rb_5:
			if (isThree) {
				sqliteManager.setScore2(info.id, 0);
				selected = 4;
				return;
			} else {
				if (info.flag == 9) {
					sqliteManager.setScore(info.id, 1);
				} else {
					sqliteManager.setScore(info.id, 5);
				}
				selected = 4;
			}
			break;
		}
		// Set only on the paths that break out of the switch.
		info.completed = 1;
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				// The activity is looked up when the task runs and is null-checked, because the
				// fragment may be detached within the 300 ms. The buttons are re-enabled before
				// that check.
				final ConstitutionMeasureActivity2 activity2 = ((ConstitutionMeasureActivity2) getActivity());
				rb_1.setEnabled(true);
				rb_2.setEnabled(true);
				rb_3.setEnabled(true);
				rb_4.setEnabled(true);
				rb_5.setEnabled(true);
				if (activity2 == null) {
					return;
				}
				// On the last page (index == size - 1) a toast is shown; on any other page the
				// pager moves to the next page.
				if (activity2.currentPageIndex == activity2.listFragment.size()
						- 1) {
					ToastUtil.show(activity2, "已经是最后一页了", true);
				} else {
					activity2.pager.setCurrentItem(activity2.currentPageIndex + 1);
				}
			}
		}, 300);

	}
}
