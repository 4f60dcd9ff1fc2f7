/*
 * Shows the private clinics linked to the user's uuid, gated by the inherited vip flag. When vip
 * is "true" the list loads itself. Otherwise an invite-code dialog opens, and submitting it sends
 * uuid and the code. On success the vip title is stored, "login_vip" is set to "true", and the vip
 * field is updated so the right button leads to the clinic picker. A single handler serves both
 * requests, switching on msg.what: 1 for the clinic list and 2 for the invite code. The picker
 * returns through onActivityResult, which reloads the list.
 */
package com.pelbetia.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pelbetia.adapter.VipPrivateClinicAdapter;
import com.pelbetia.info.ErrorInfo;
import com.pelbetia.info.PrivateClinicInfo;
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
 * VIP服务——私人诊所
 */
public class VipPrivateClinicActivity extends BaseActivity implements View.OnClickListener,
		PullToRefreshBase.OnRefreshListener {
	private ImageView iv_back;
	private TextView tv_title;
	private Button bt_right, bt_cancel, bt_sure;
	private PullToRefreshListView mPullRefreshListView;
	private ListView listview;
	private List<PrivateClinicInfo> list = new ArrayList<PrivateClinicInfo>();
	private VipPrivateClinicAdapter adapter = null;
	private TextView tv_empty;
	private EditText et_visit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vip_private_clinic);
		initView();
	}

	private void initView() {
		ImageView iv_home = (ImageView) findViewById(R.id.iv_home);
		// The home shortcut is shown only when activityCount is 3 or more, or exactly -1.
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
		tv_title.setText("私人诊所");

		bt_right = (Button) findViewById(R.id.bt_right);
		bt_right.setVisibility(View.GONE);
		bt_right.setOnClickListener(this);
		bt_right.setText("选择诊所");
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		// Pull-down only: every load fetches the full list, and there is no paging.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		listview = mPullRefreshListView.getRefreshableView();
		mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
			}
		});
		mPullRefreshListView.setOnRefreshListener(this);
		adapter = new VipPrivateClinicAdapter(this);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				intent.setClass(mContext, GroupDetailActivity.class);
				// position counts the pull-to-refresh header row, so it is shifted by one to index
				// the list.
				intent.putExtra("info", list.get(position - 1).group);
				intent.putExtra("title", "诊所");
				intent.putExtra("gid", list.get(position - 1).gid);
				startActivity(intent);
			}
		});
		tv_empty = (TextView) findViewById(R.id.tv_empty);
		tv_empty.setOnClickListener(this);

		// Only a case-insensitive "true" loads the list. Any other value, including null, opens
		// the invite dialog and shows the select-clinic button instead.
		if ("true".equalsIgnoreCase(vip)) {
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					mPullRefreshListView.setRefreshing();
				}
			}, 400);

		} else {
			showCursomDialog();
			bt_right.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 点击事件的响应
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_empty:
			tv_empty.setVisibility(View.GONE);
			mPullRefreshListView.setVisibility(View.VISIBLE);
			mPullRefreshListView.setRefreshing();
			break;
		case R.id.iv_back:
			finish();
			break;
		case R.id.bt_right:
			// Only a case-insensitive "false" reopens the dialog; any other value, including null
			// or "true", opens the clinic picker.
			if ("false".equalsIgnoreCase(vip)) {
				showCursomDialog();
			} else {
				Intent intent = new Intent(mContext, GroupOrDepartmentListActivity.class);
				intent.putExtra("title", "诊所");
				intent.putExtra("tag", 1);
				startActivityForResult(intent, 0);
			}
			break;

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 10 reloads the list. Other result codes, including a cancel, leave the
		// screen unchanged.
		if (resultCode == 10) {
			tv_empty.setVisibility(View.GONE);
			mPullRefreshListView.setVisibility(View.VISIBLE);
			mPullRefreshListView.setRefreshing();
		}
	}

	/** 数据解析错误信息 */
	@Override
	public Object onHandleErrorMessage(Object object) {

		// Every parsed response passes through here, so the progress dialog from visitData is
		// dismissed whether parsing succeeded or not. An ErrorInfo is shown as a toast and turned
		// into null, so callers treat it as a failure.
		dismissDialogFragment();

		if (object != null && object instanceof ErrorInfo) {
			ErrorInfo info = (ErrorInfo) object;
			ToastUtil.show(mContext, "获取数据错误", true);
			object = null;
		}
		return object;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		// Errors that arrive after the activity has started finishing are ignored.
		if (isFinishing()) {
			return;
		}
		mPullRefreshListView.onRefreshComplete();
		dismissDialogFragment();
		tv_empty.setVisibility(View.VISIBLE);
		mPullRefreshListView.setVisibility(View.GONE);
	}

	/**
	 * 网络请求结果处理
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (isFinishing()) {
				return;
			}
			mPullRefreshListView.onRefreshComplete();
			dismissDialogFragment();
			String json = msg.obj.toString();
			LogUtils.log("json++", json);
			// what is set to 1 by getData and to 2 by visitData.
			switch (msg.what) {
			case 1:
				Object object = ParserManager.getVipPrivateClinicData(json);
				object = onHandleErrorMessage(object);
				if (object != null) {
					List<PrivateClinicInfo> mList = (List<PrivateClinicInfo>) object;
					list.clear();
					list.addAll(mList);
					adapter.setData(list);

					// An empty result shows the select-clinic button and the tappable empty view;
					// tapping that view retries the load.
					if (mList.size() == 0) {
						bt_right.setVisibility(View.VISIBLE);
						tv_empty.setVisibility(View.VISIBLE);
						mPullRefreshListView.setVisibility(View.GONE);
					} else {
						bt_right.setVisibility(View.GONE);
						tv_empty.setVisibility(View.GONE);
						mPullRefreshListView.setVisibility(View.VISIBLE);
					}
				} else {
					tv_empty.setVisibility(View.VISIBLE);
					mPullRefreshListView.setVisibility(View.GONE);
				}
				break;
			case 2:
				object = ParserManager.getVisitStatusData(json);
				object = onHandleErrorMessage(object);
				if (object != null) {
					// The parsed value is saved as the vip title. The field is also updated in
					// memory so the next right-button tap opens the picker instead of the dialog.
					String vip = object.toString();
					SPManager.putString(prefrences, "login_vip_title", vip);
					SPManager.putString(prefrences, "login_vip", "true");
					VipPrivateClinicActivity.this.vip = "true";
					ToastUtil.show(mContext, "邀请码提交成功", true);
					// The list is not reloaded here; the user picks a clinic next, and the
					// picker's result code 10 triggers the reload.
					bt_right.setVisibility(View.VISIBLE);
				} else {
					ToastUtil.show(mContext, "邀请码提交失败", true);
				}
				break;
			}
		}
	};

	/**
	 * 获取私人诊所
	 */
	private void getData() {
		// uuid is inherited and forms the only path parameter of the clinic query.
		String url = "http://203.0.113.10/query/vip_free/familydoctors/" + uuid;
		Message message = handler.obtainMessage();
		message.what = 1;
		requestData(0, url, null, message);
	}

	@Override
	public void onRefresh(PullToRefreshBase refreshView) {
		getData();
	}

	/**
	 * 自定义对话框
	 */
	private void showCursomDialog() {
		// Cancel closes both the dialog and the activity, and outside taps are disabled, so the
		// dialog's buttons are the intended way out.
		final Dialog dialog = new Dialog(mContext, R.style.MyDialog);
		View view = getLayoutInflater().inflate(R.layout.dialog_vip_private_clinic, null);
		et_visit = (EditText) view.findViewById(R.id.et_visit);
		bt_cancel = (Button) view.findViewById(R.id.bt_cancel);
		bt_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				finish();
			}
		});
		bt_sure = (Button) view.findViewById(R.id.bt_sure);
		bt_sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog closes before the code is checked, so an empty code only shows a
				// toast. The right button, visible in this branch, reopens the dialog while vip is
				// "false".
				dialog.dismiss();
				visitData();
			}
		});
		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();

	}

	/**
	 * 提交邀请码
	 */
	private void visitData() {

		// The code is lowercased and trimmed first: "  AbC " is sent as "abc", and whitespace-only
		// input counts as empty.
		String visit = et_visit.getText().toString().toLowerCase().trim();
		if (TextUtils.isEmpty(visit)) {
			ToastUtil.show(mContext, "邀请码不能为空", true);
		} else {
			showDialogFragment("");
			String url = "http://203.0.113.10/vip/promo";
			Message message = handler.obtainMessage();
			message.what = 2;

			Map<String, String> map = new HashMap<String, String>();
			map.put("uuid", uuid);
			map.put("promo", visit);
			// Called with 1 and a map of uuid and promo, unlike the list load, which passes 0 and
			// no map. The reply comes back as what 2.
			requestData(1, url, map, message);
		}
	}

}
