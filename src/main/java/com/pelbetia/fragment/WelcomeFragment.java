/*
 * Shows one page of a welcome slideshow, with the layout chosen by a page number given through
 * setFlag before the view is built. Only page 4 has a button. It opens the main screen or the
 * health questionnaire, depending on a stored preference, then closes the host activity.
 */
package com.pelbetia.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelbetia.activity.BaseActivity;
import com.pelbetia.activity.HealthQuestionAndAnswerActivity;
import com.pelbetia.activity.SlideMenuActivity;

import zjtr.client.android.R;

public class WelcomeFragment extends BaseFragment {

	/**
	 * Defaults to 0 and is not kept in the arguments; any value other than 1 to 4 makes
	 * onCreateView return a null view.
	 */
	private int mFlag;

	public void setFlag(int mFlag) {
		this.mFlag = mFlag;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = null;
		switch (mFlag) {
		case 1:
			v = inflater.inflate(R.layout.fragment_slide1, null);
			break;
		case 2:
			v = inflater.inflate(R.layout.fragment_slide2, null);
			break;
		case 3:
			v = inflater.inflate(R.layout.fragment_slide3, null);
			break;
		case 4:
			v = inflater.inflate(R.layout.fragment_slide4, null);
			TextView tv = (TextView) v.findViewById(R.id.tv_tiyan);
			tv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The host must be a BaseActivity; "health_30_key" set to true sends the user
					// to SlideMenuActivity, and otherwise to HealthQuestionAndAnswerActivity.
					if (((BaseActivity) getActivity()).prefrences.getBoolean(
							"health_30_key", false)) {
						startActivity(new Intent(getActivity(),
								SlideMenuActivity.class));
					} else {
						startActivity(new Intent(getActivity(),
								HealthQuestionAndAnswerActivity.class));
					}
					// Finishing the host keeps the back button from returning to the welcome
					// pages.
					getActivity().finish();
				}
			});
			
			break;
		}

		return v;
	}
}
