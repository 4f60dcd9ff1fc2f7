/*
 * Lists private clinics with name, skill, star rating and avatar, and offers consultation, phone
 * and health-service actions on each row. setData also pulls up to two phone numbers from the
 * first entry's group. Those numbers feed a bottom sheet, and choosing a number in it asks for
 * confirmation before dialing. A tap on the consult action stores the tapped entry in clinicInfo
 * and requests that clinic's group messages. The handler then opens either a new-question screen,
 * when the result list is empty, or the chat for the first message.
 */
package com.pelbetia.adapter;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.pelbetia.activity.AskGroupSubmitActivity;
import com.pelbetia.activity.BaseActivity;
import com.pelbetia.activity.ChatActivity;
import com.pelbetia.activity.PrivateHealthServiceActivity;
import com.pelbetia.info.AskDoctorMessageInfo;
import com.pelbetia.info.PrivateClinicInfo;
import com.pelbetia.parse.ParserManager;
import com.pelbetia.utils.ImageLoaderUtils;
import com.pelbetia.utils.LogUtils;
import com.pelbetia.view.CurstomAlertDiaLog;
import com.pelbetia.view.CurstomAlertDiaLog.OnAlertBtnClickListener;

import java.util.ArrayList;
import java.util.List;

import zjtr.client.android.R;

public class VipPrivateClinicAdapter extends BaseAdapter{
	private List<PrivateClinicInfo> list=new ArrayList<PrivateClinicInfo>();
	private BaseActivity context;
	/**
	 * Starts empty, so the phone sheet hides both numbers until setData finds a phone string.
	 */
	private String[] arr_phone=new String[0];
	private CurstomAlertDiaLog dialog;
	public VipPrivateClinicAdapter(BaseActivity mContext) {
		this.context=mContext;
	}

	/**
	 * An empty list clears the shown rows and returns before the phone array is read. The phone
	 * array keeps its old value when the new phone text is empty.
	 */
	public void setData(List<PrivateClinicInfo> mlist){
			list=mlist;
			if (list.size()==0) {
				notifyDataSetChanged();
				return;
			}
			// Phones come only from the first entry's group. A value such as "111*222" splits into
			// ["111", "222"], and a value without "*" becomes a single number.
			if(!TextUtils.isEmpty(list.get(0).group.phone)){
				if (list.get(0).group.phone.contains("*")) {
					arr_phone=list.get(0).group.phone.split("\\*");
				}else{
					arr_phone=new String[1];
					arr_phone[0]=list.get(0).group.phone;
				}
			}
			notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder=null;
		if (convertView==null) {
			convertView=LayoutInflater.from(context).inflate(R.layout.activity_vip_private_clinic_item, parent, false);
			holder=new Holder();
			holder.iv_image=(ImageView)convertView.findViewById(R.id.iv_image);
			holder.tv_name=(TextView)convertView.findViewById(R.id.tv_name);
			holder.rg_bar=(RatingBar)convertView.findViewById(R.id.rg_bar);
			holder.tv_skill=(TextView)convertView.findViewById(R.id.tv_skill);
			holder.tv_tuwen=(TextView)convertView.findViewById(R.id.tv_tuwen);
			holder.tv_phone=(TextView)convertView.findViewById(R.id.tv_phone);
			holder.tv_yuyue=(TextView)convertView.findViewById(R.id.tv_yuyue);
			holder.tv_health_service = (TextView) convertView.findViewById(R.id.tv_health_service);
			convertView.setTag(holder);
		}else {
			holder=(Holder) convertView.getTag();
		}
		final PrivateClinicInfo info=list.get(position);
		holder.tv_name.setText(info.group.orgnization);
		holder.tv_skill.setText(info.group.skill);
		float d = 0;
		// The rating is rate divided by rated. For example, rate "45" and rated "10" give 4.5
		// stars. A rated value of zero leaves 0, and text that is not a number makes
		// Integer.parseInt throw NumberFormatException.
		if(!TextUtils.isEmpty(info.group.rated) && !TextUtils.isEmpty(info.group.rate)){
			if (Integer.parseInt(info.group.rated)!=0) {
				int int_rated = Integer.parseInt(info.group.rate);
				float float_rate =  Float.parseFloat(info.group.rated);
				d = (float) (int_rated/float_rate);
			}
		}
		holder.rg_bar.setRating(d);
		// updatetime is appended as a query string, so the image address changes whenever the
		// group's updatetime changes.
		ImageLoaderUtils.displayImage("http://images.example/" + info.gid+ "?" + info.group.updatetime, holder.iv_image, R.drawable.pic_nomal);
		LogUtils.log("sdfsdf+适配器头像", "http://images.example/" + info.gid+ "?" + info.group.updatetime);
		holder.tv_tuwen.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Remembers the tapped row; the response handler uses it to pick the group to
				// submit to.
				clinicInfo=info;
				getData(info.gid);
			}
		});
		holder.tv_phone.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showBottomCustomDialog();
			}
		});
		holder.tv_yuyue.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showBottomCustomDialog();
			}
		});
		holder.tv_health_service.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//健康服务
				Intent intent = new Intent(context, PrivateHealthServiceActivity.class);
				context.startActivity(intent);
			}
		});
		return convertView;
	}
	//标头头像，电话名称，擅长领域，星级，图文问诊
	private class Holder{
		public ImageView iv_image;
		public TextView tv_name;
		public RatingBar rg_bar;
		public TextView tv_skill;
		public TextView tv_tuwen;
		public TextView tv_phone;
		public TextView tv_yuyue;
		public TextView tv_health_service;
	}
	/**底部自定义对话框*/
	public void showBottomCustomDialog() {
		// This local dialog is separate from the dialog field, which holds only the call
		// confirmation.
		final Dialog dialog = new Dialog(context,R.style.dialog);
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_groupdetail_private_clinic, null);
		TextView tv_phone1=(TextView) view.findViewById(R.id.tv_phone1);
		TextView tv_phone2=(TextView) view.findViewById(R.id.tv_phone2);
		// Only one or two numbers fill the sheet. With more than two, neither view gets text, and
		// both still show whatever the layout defines.
		if (arr_phone.length==0) {
			tv_phone1.setVisibility(View.GONE);
			tv_phone2.setVisibility(View.GONE);
		}else if (arr_phone.length==1) {
			tv_phone1.setText(arr_phone[0]);
			tv_phone2.setVisibility(View.GONE);
		}else if (arr_phone.length==2) {
			tv_phone1.setText(arr_phone[0]);
			tv_phone2.setText(arr_phone[1]);
		}
		// The number is read from arr_phone when tapped, so it reflects the most recent setData.
		tv_phone1.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				showPhoneDialog(arr_phone[0]);
			}
		});
		tv_phone2.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				showPhoneDialog(arr_phone[1]);
			}
		});
		
		Button bt_dialog_cancel=(Button) view.findViewById(R.id.bt_dialog_cancel);
		bt_dialog_cancel.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setContentView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		dialog.setCanceledOnTouchOutside(true);
		Window w = dialog.getWindow();
		w.setWindowAnimations(R.style.dialog_animstyle);
		WindowManager.LayoutParams lp = w.getAttributes();
		// The sheet spans the full display width and sits at the bottom of the screen.
		lp.width = context.getWindowManager().getDefaultDisplay().getWidth();
		lp.height = LayoutParams.WRAP_CONTENT;
		lp.gravity = Gravity.BOTTOM;
		dialog.onWindowAttributesChanged(lp);
		dialog.show();
	}
	/**对话框*/
	private void showPhoneDialog(final String phonevalue) {
		// Confirming sends ACTION_CALL with a tel: URI, which places the call directly and needs
		// the CALL_PHONE permission. Cancelling only closes the dialog.
		dialog = new CurstomAlertDiaLog(context, R.style.MyDialog, "是否拨打电话？", new OnAlertBtnClickListener() {

					@Override
					public void onAlertBtnClick(Dialog dialog) {
						dialog.dismiss();
						Intent intent = new Intent(
								Intent.ACTION_CALL,
								Uri.parse("tel:" + phonevalue));
						context.startActivity(intent);
					}
				}, new OnAlertBtnClickListener() {

					@Override
					public void onAlertBtnClick(Dialog dialog) {
						dialog.dismiss();
					}
				});
		dialog.show();
	}

	/**
	 * Written by each consult tap before its request is sent. If a second row is tapped before the
	 * first response arrives, the handler uses the second row's group.
	 */
	private PrivateClinicInfo clinicInfo=null;
	private void getData(String clinicId) {
			// Shows a progress dialog, which the handler closes when the response arrives.
			context.showDialogFragment("");
		String url="http://203.0.113.1/query/groupmessages/vip/"+context.uuid+"/"+clinicId;
		// The response comes back through the handler below, with the response text in msg.obj.
		context.requestData(0, url, null, handler.obtainMessage());
	}
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Skips all work, including closing the progress dialog, once the activity is
			// finishing.
			if(!context.isFinishing()){
				context.dismissDialogFragment();
				String json=msg.obj.toString();
				// Only a non-null result from onHandleErrorMessage is read as a message list. A
				// null result leaves the screen as it is.
				Object object = context.onHandleErrorMessage(ParserManager.getGroupMessageListParser(json));
				if (object!=null) {
					List<AskDoctorMessageInfo> mList=(List<AskDoctorMessageInfo>) object;
					// No existing messages opens the question-submission screen for the clinic's
					// group with flag 6. Otherwise the chat opens on the first message in the
					// list.
					if (mList.size()==0) {
						Intent intent=new Intent(context, AskGroupSubmitActivity.class);
						intent.putExtra("groupid", clinicInfo.group.uuid);
						intent.putExtra("flag", 6);
						intent.putExtra("title", "私人诊所");
						context.startActivity(intent);
					}else {
						AskDoctorMessageInfo info=mList.get(0);
						Intent intent=new Intent(context, ChatActivity.class);
						intent.putExtra("msgId", info.msgid);
						intent.putExtra("isGroup", true);
						context.startActivity(intent);
					}
				}
			}
		}
	};
}
