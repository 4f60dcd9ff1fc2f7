/*
 * Shows a questionnaire's questions paired with the user's answers, plus a reply text. onCreate
 * reads three arguments: "answer" as a JSON array string, "reply", and "list" holding the
 * AskPagersInfo questions. onCreateView reveals the suggestion block, shows the reply or a
 * placeholder, then childView adds one text row and one divider per question, matching question j
 * with answer j.
 */
package com.pelbetia.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelbetia.info.AskPagersInfo;
import com.pelbetia.utils.TextContentUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

import zjtr.client.android.R;

public class VipHealthServiceQuestionFragment extends Fragment {
	private LinearLayout ll_infomation;
	private TextView pingjia;
	
	/**
	 * Filled by childView and never cleared, so a rebuilt view appends a second copy; lookups by
	 * index still hit the first parse's entries.
	 */
	private List<String> answer_list = new ArrayList<String>();

	private List<AskPagersInfo> mlist = new ArrayList<AskPagersInfo>();

	private String answer;
	private String reply;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		answer = getArguments().getString("answer");
		reply=getArguments().getString("reply");
        // The "list" argument must be present, since childView reads its size without a null
        // check.
        mlist = (List<AskPagersInfo>) getArguments().getSerializable("list");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_viphealth_service, null);
		ll_infomation = (LinearLayout) view.findViewById(R.id.ll_infomation);
		View jianyi = view.findViewById(R.id.ll_jianyi);
		jianyi.setVisibility(View.VISIBLE);
		pingjia = (TextView) view.findViewById(R.id.tv_jianyi);
		if (TextUtils.isEmpty(reply)) {
			pingjia.setText("暂无回复");
		} else {
			pingjia.setText(reply);
		}
		childView();
		return view;
	}

	private void childView() {
		// Any parse failure is ignored: answers parsed before the error are kept and all questions
		// are still listed.
		try {
			JSONArray array = null;
			array = new JSONArray(answer);
			for (int i = 0; i < array.length(); i++) {
				answer_list.add(array.getString(i));
			}
		} catch (Exception e) {
		}
		for (int j = 0; j < mlist.size(); j++) {
			TextView tv = new TextView(getActivity());
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			tv.setLayoutParams(params);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
			tv.setTextColor(Color.BLACK);
			// Each side gets 10 dp of padding, converted to pixels for the current screen density.
			tv.setPadding(TextContentUtils.Dp2Px(getActivity(), 10),
					TextContentUtils.Dp2Px(getActivity(), 10),
					TextContentUtils.Dp2Px(getActivity(), 10),
					TextContentUtils.Dp2Px(getActivity(), 10));
			// Three questions with two answers give the third question an empty answer line
			// instead of an index error.
			tv.setText(mlist.get(j).question + "\n " + (j < answer_list.size() ? answer_list.get(j) : ""));
			tv.setLineSpacing(TextContentUtils.Dp2Px(getActivity(), 3), 1);
			ll_infomation.addView(tv);

			// Adds a one-pixel full-width divider after every question row.
			View v = new View(getActivity());
			LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					1);
			v.setLayoutParams(params1);
			v.setBackgroundColor(Color.parseColor("#dddddd"));
			ll_infomation.addView(v);
		}
	}

}
