/*
 * Lists group categories in a two-level expandable list and gates each child entry behind an
 * invite code unless its id is already stored in login_jituan. Loading starts with one rank1
 * request, whose reply fans out one rank2 request per first-level entry, each tagged with the
 * entry's index. A countdown of outstanding rank2 replies decides when the loading dialog closes.
 * first and second are handed to the adapter and filled in place, and notifyDataSetChanged then
 * refreshes the list. A child click either opens VipPrivilegeActivity with the child id as
 * "areaid" or shows the code dialog. A successful code reply stores the id, marks the user as vip
 * and opens the same screen.
 */
package com.pelbetia.vipprivilege;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.pelbetia.activity.BaseActivity;
import com.pelbetia.adapter.MyExpandableLVAdapter;
import com.pelbetia.info.ErrorInfo;
import com.pelbetia.info.JituanInfo1;
import com.pelbetia.info.JituanInfo2;
import com.pelbetia.manager.SPManager;
import com.pelbetia.parse.ParserManager;
import com.pelbetia.utils.LogUtils;
import com.pelbetia.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import zjtr.client.android.R;

/**
 * 集团类别
 *
 */
public class JiTuanActivity extends BaseActivity implements OnClickListener {
	private ImageView iv_back;
	private TextView tv_title;
	private TextView tv_title2;
	private EditText et_visit;
	private Button bt_cancel, bt_sure;
	private final int requestRank1 = 1;//获取集团类别1
	private final int requestRank2 = 2;//获取集团类别2
	private final int requestUserAreaPromo = 3;//专区邀请码
	private ExpandableListView mListView;
	private MyExpandableLVAdapter adapter;
	/**
	 * Both collections are given to the adapter at construction, so they must be filled in place
	 * rather than reassigned.
	 */
	private List<JituanInfo1> first = new ArrayList<>();
	/**
	 * This map goes from a group index to that group's children, keyed by the arg1 carried on each
	 * rank2 request.
	 */
	private Map<Integer,ArrayList<JituanInfo2>> second = new HashMap<>();
	private Dialog dialog;
	private TextView tv_content;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ji_tuan);
		initView();
		initData();
	}
	private void initView() {
		ImageView iv_home = (ImageView) findViewById(R.id.iv_home);
		if(activityCount>=3||activityCount==-1){
			iv_home.setVisibility(View.VISIBLE);
		}
		iv_home.setOnClickListener(new OnClickListener() {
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
		tv_title.setText("集团类别");
		mListView = (ExpandableListView) findViewById(R.id.el_list);
	}
	private void initData() {
		adapter = new MyExpandableLVAdapter(JiTuanActivity.this, first, second);
		mListView.setAdapter(adapter);
		mListView.setOnChildClickListener(new OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				// login_jituan holds one id or a comma-separated list. For example, "12,34" lets a
				// click on child id "34" through on the second token.
				String jituanIds = SPManager.getString(mContext, SPManager.sp_name, "login_jituan", "");
				// This lookup relies on the rank2 reply for this group having been stored, which
				// is also where the visible children come from.
				String id2 = second.get(groupPosition).get(childPosition)._id;
				if(TextUtils.isEmpty(jituanIds)){
					showCursomDialog(id2,second.get(groupPosition).get(childPosition).title);
				}else {
					if (jituanIds.contains(",")) {
						String[] splitStr = jituanIds.split(",");
						for (int i = 0; i < splitStr.length; i++) {
							if(id2.equals(splitStr[i])){
								Intent intent1 = new Intent(mContext, VipPrivilegeActivity.class);
								intent1.putExtra("areaid", id2);//传递id给下个页面VipPrivilegeActivity
								startActivity(intent1);
								// Returning true marks the click as handled by this listener.
								return true;//true表示由当前控件接管
							}
						}
						// No stored id matched the clicked one, so the user is asked for that
						// area's invite code.
						showCursomDialog(id2,second.get(groupPosition).get(childPosition).title);
					} else {
						if (jituanIds.equals(id2)) {
							Intent intent1 = new Intent(mContext, VipPrivilegeActivity.class);
							intent1.putExtra("areaid", id2);//传递id给下个页面VipPrivilegeActivity
							startActivity(intent1);
						} else {
							showCursomDialog(id2,second.get(groupPosition).get(childPosition).title);
						}
					}
				}
				return true;
			}
		});
		query_userareas_rank1();
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(JiTuanActivity.class.getSimpleName());
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(JiTuanActivity.class.getSimpleName());
		MobclickAgent.onPause(this);
	}
	/**
	 * 返回数据处理后的值
	 */
	@Override
	public Object onHandleErrorMessage(Object object) {
		// A server ErrorInfo is turned into null, so callers handle it the same way as a failed
		// parse. A null input also returns null, because instanceof is false for null.
		if(object !=null && object instanceof ErrorInfo){
			//如果服务器返回错误信息，不做处理
			return null;
		}
		return object;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			onBackPressed();
			break;
		default:
			break;
		}
	}
	private void query_userareas_rank1() {
		// This loading dialog is closed only when the rank2 countdown reaches zero, or straight
		// away if rank1 fails or returns no groups.
		showDialogFragment("");
		String url = "http://203.0.113.10/query/userareas/rank1/"+uuid;
		Message msg = handler.obtainMessage();
		msg.what = requestRank1;
		requestData(0, url, null, msg);
	}
	private void query_userareas_rank2(String id1,int position){
		String url = "http://203.0.113.10/query/userareas/rank2/"+uuid+"/"+id1;
		Message msg = handler.obtainMessage();
		msg.what = requestRank2;
		// arg1 carries the group index so that the reply lands under the right key, even if
		// replies arrive out of order.
		msg.arg1 = position;
		requestData(0, url, null, msg);
	}
	/**
	 * The counter is set to first.size() on the rank1 reply and decremented once per rank2 reply.
	 * With 3 groups, the dialog closes after the third reply.
	 */
	private int userareas_rank2_count = 0;//集团类别2请求次数
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			if(!isFinishing()){
				Object object;
				String response = msg.obj.toString();
				LogUtils.log("json++", response);
				switch (msg.what) {
				case requestRank1:
					object = onHandleErrorMessage(ParserManager.getJituanInfo1(response));
					if(object != null){
						first.addAll((ArrayList)object);
						// The count is set before the requests go out. Their replies come back
						// through this same handler one message at a time, so none can be counted
						// before this loop ends.
						userareas_rank2_count = first.size();
						for (int i = 0; i < first.size(); i++) {
							query_userareas_rank2(first.get(i)._id,i);
						}
						// 没有集团类别时不会再有回调来关闭加载框
						if(userareas_rank2_count <= 0){
							dismissDialogFragment();
						}
					}else {
						dismissDialogFragment();
					}
					break;
				case requestRank2:
					object = onHandleErrorMessage(ParserManager.getJituanInfo2(response));
					if(object != null){
						ArrayList map2 = (ArrayList) object;
						second.put(msg.arg1, map2);
						adapter.notifyDataSetChanged();
					}
					// The counter is decremented even when parsing fails, so a bad reply cannot
					// leave the loading dialog open.
					userareas_rank2_count--;
					if(userareas_rank2_count <= 0){
						dismissDialogFragment();
					}
					break;
				case requestUserAreaPromo:
					dismissDialogFragment();
					object = onHandleErrorMessage(ParserManager.getVisitStatusData(response));
					if (object != null) {
						String title = object.toString();
						SPManager.putString(prefrences, "login_vip_title",title);
						SPManager.putString(prefrences, "login_vip","true");
						vip = "true";
						// The area id travels in the message bundle, because the response itself
						// does not identify which area the code was for.
						SPManager.putJituanId(mContext, prefrences, msg.getData().getString("id"));
						Intent intent1 = new Intent(mContext, VipPrivilegeActivity.class);
						intent1.putExtra("areaid", msg.getData().getString("id"));//传递id给下个页面
						startActivity(intent1);
					} else {
						ToastUtil.show(mContext, "邀请码提交失败", true);
					}
					break;
				default:
					break;
				}
			}
		}
	};
	/**
	 * 集团邀请码
	 */
	private void user_userarea_promo(String id) {
		String visitcode = et_visit.getText().toString().toLowerCase().trim();
		// The code is lowercased and trimmed first. If it is empty, the dialog stays open so the
		// user can retry.
		if (TextUtils.isEmpty(visitcode)) {
			ToastUtil.show(mContext, "邀请码不能为空", true);
		} else {
			// The dialog is dismissed only once a non-empty code is about to be sent.
			dialog.dismiss();
			showDialogFragment("");
			String url = "http://203.0.113.10/user/userarea/promo";
			Message msg = handler.obtainMessage();
			msg.what = requestUserAreaPromo;
			Bundle bundle = new Bundle();
			bundle.putString("id", id);
			msg.setData(bundle);
			Map<String, String> params = new HashMap<String, String>();
			params.put("uid", uuid);
			params.put("promo", visitcode);
			params.put("id", id);
			requestData(1, url, params, msg);
		}
	}
	/**
	 * 自定义弹出输入邀请码弹框
	 */
	public void showCursomDialog(final String id,String zhuanqu) {
		// Each call replaces the dialog and et_visit fields, so user_userarea_promo reads the text
		// field of the latest dialog.
		dialog = new Dialog(mContext, R.style.MyDialog);
		View view = getLayoutInflater().inflate(
				R.layout.dialog_vip_private_clinic, null);
		et_visit = (EditText) view.findViewById(R.id.et_visit);
		tv_title2 = (TextView) view.findViewById(R.id.tv_title);
		bt_cancel = (Button) view.findViewById(R.id.bt_cancel);
		tv_content = (TextView) view.findViewById(R.id.tv_content);
		tv_content.setVisibility(View.VISIBLE);
		// The prompt repeats the clicked child's title, passed in as zhuanqu, to name the area.
		tv_content.setText("        此专区为"+zhuanqu+"，只有"+zhuanqu+"会员才可以进去，为了保护其权益，请输入"+zhuanqu+"为其会员设置的邀请码："
		);
		tv_title2.setText("提示");
		bt_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		bt_sure = (Button) view.findViewById(R.id.bt_sure);
		bt_sure.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				user_userarea_promo(id);
			}
		});
		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}
}
