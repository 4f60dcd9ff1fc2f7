/*
 * Supplies ViewPager pages of recent questions. Each page shows the question text and opens that
 * question's detail screen when tapped. Every page is inflated anew in instantiateItem and removed
 * in destroyItem. The view itself is the page key, and isViewFromObject checks it by identity.
 */
package com.pelbetia.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelbetia.activity.ChatNoSendActivity;
import com.pelbetia.info.AskDoctorMessageInfo;

import java.util.List;

import zjtr.client.android.R;

/**
 * 首页纵向滚动的最新问答，点击查看问答详情
 */
public class SlideQuestionAdapter extends PagerAdapter {
	private List<AskDoctorMessageInfo> list;
	private Context context;

	public SlideQuestionAdapter(List<AskDoctorMessageInfo> mList, Context mContext) {
		this.list = mList;
		this.context = mContext;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = LayoutInflater.from(context).inflate(R.layout.item_slide_question, container, false);
		TextView tv_question = (TextView) view.findViewById(R.id.tv_question);
		// Declared final so the click listener can capture this item. The whole info object is
		// passed on as the "info" extra.
		final AskDoctorMessageInfo info = list.get(position);
		tv_question.setText(info.question);
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, ChatNoSendActivity.class);
				intent.putExtra("info", info);
				context.startActivity(intent);
			}
		});
		// The pager expects instantiateItem to add the view itself, and destroyItem later removes
		// that same object.
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
