/*
 * Shows a dialog listing questionnaire entries (AskpagerStatus), each with an image, a name and a
 * completed or not-completed status, and starts an activity for the tapped entry. The context,
 * list and intent are set only by the four-argument constructor, and initView and MyAdapter read
 * them once onCreate runs. A tap puts the entry's pkid into the shared intent, starts it for
 * result with request code 30 from the hosting PrivateHealthServiceActivity, and then dismisses
 * the dialog.
 */
package com.pelbetia.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelbetia.activity.PrivateHealthServiceActivity;
import com.pelbetia.activity2.EveryPackageQuestionActivity;
import com.pelbetia.info.AskpagerStatus;
import com.pelbetia.info.QuestionReplyInfo;
import com.pelbetia.utils.ImageLoaderUtils;
import com.pelbetia.utils.OthersUtils;

import java.util.List;

import zjtr.client.android.R;

public class SelectQuestionDialog extends Dialog {

	private Context context;
	private List<QuestionReplyInfo> qInfos;
	private ListView listView;
	/** 问卷集合 */
	private List<AskpagerStatus> list;
	private TextView quxiao;
	private Intent intent;
	
	public SelectQuestionDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	public SelectQuestionDialog(Context context, int theme) {
		super(context, theme);
	}

	public SelectQuestionDialog(Context context, List<AskpagerStatus> list, List<QuestionReplyInfo> qInfos, Intent intent) {
		super(context, R.style.dialog);
		this.context = context;
		this.list = list;
		this.qInfos = qInfos;
		this.intent = intent;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.selectquestion_dialog);
		initView();
	}
	
	private void initView(){
		listView = (ListView) findViewById(R.id.listView);
		listView.setAdapter(new MyAdapter());
		// With more than four entries the list height is capped at a third of the window height.
		// For example, a 1920-pixel window gives 640. The cast means context must be an Activity
		// here.
		if(list.size()>4){
			ViewGroup.LayoutParams params = listView.getLayoutParams();
			params.height = OthersUtils.getWindowHeight((Activity) context)/3;
		}
		quxiao = (TextView) findViewById(R.id.quxiao);
		quxiao.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SelectQuestionDialog.this.dismiss();
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Completed entries redirect the caller's intent to EveryPackageQuestionActivity
				// and add flag "1". Otherwise the intent keeps its existing target and only
				// sub_type is added. The same Intent object is changed on every tap, so extras put
				// on it earlier stay on it.
				if (list.get(position).isinput) {
					intent.setClass(context, EveryPackageQuestionActivity.class);
					intent.putExtra("sub_type", list.get(position).pkid);
					intent.putExtra("flag", "1");
					((PrivateHealthServiceActivity)context).startActivityForResult(intent, 30);
				} else {
					intent.putExtra("sub_type", list.get(position).pkid);
					((PrivateHealthServiceActivity)context).startActivityForResult(intent, 30);
				}
				SelectQuestionDialog.this.dismiss();
			}
		});
	}
	
	class MyAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0. The click handler relies on position, not on the id.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Each row is inflated once and its child views are cached in a ViewHolder tag, so
			// recycled rows skip the findViewById lookups.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.selectquestion_list_item, null);
				viewHolder.img = (ImageView) convertView.findViewById(R.id.iv_img_left);
				viewHolder.status = (TextView) convertView.findViewById(R.id.tv_service_status);
				viewHolder.title = (TextView) convertView.findViewById(R.id.tv_service_name);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			ImageLoaderUtils.displayImage(list.get(position).image, viewHolder.img, context.getResources().getDrawable(R.drawable.pic_nomal));
			// Text and colour are set in both branches, so a recycled row never keeps the status
			// of the entry it showed before.
			if(list.get(position).isinput){
				viewHolder.status.setText("已完成");
				viewHolder.status.setTextColor(context.getResources().getColor(R.color.divider));
			}
			else{
				viewHolder.status.setText("未完成");
				viewHolder.status.setTextColor(context.getResources().getColor(R.color.undone));
			}
			viewHolder.title.setText(list.get(position).name);
			return convertView;
		}
	}

	/**
	 * Caches the three child views of one list row so that getView can reuse them.
	 */
	class ViewHolder{
		ImageView img;
		TextView status;
		TextView title;
	}
	
}
