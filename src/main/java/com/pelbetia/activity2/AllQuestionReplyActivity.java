/*
 * Shows the questionnaire replies a user has already submitted, for either a doctor or a group.
 * onCreate reads the did, gid and askStatuslist extras, builds the title bar, and sets up a
 * pull-to-refresh list with pulling turned off. It then calls getReplyInfo once. That call sends a
 * single request, and the reply comes back to handler. Handler parses the reply into a
 * QuestionReplyInfo list, passes it to the adapter, and switches between the list and the no-data
 * layout depending on whether the list is empty.
 */
package com.pelbetia.activity2;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pelbetia.activity.BaseActivity;
import com.pelbetia.adapter.AllQuestionAdapter;
import com.pelbetia.info.AskpagerStatus;
import com.pelbetia.info.QuestionReplyInfo;
import com.pelbetia.parse.ParserManager;
import com.pelbetia.utils.LogUtils;

import java.util.List;

import zjtr.client.android.R;

/***
 * 全部问卷调查
 * 
 */
public class AllQuestionReplyActivity extends BaseActivity implements OnClickListener, OnRefreshListener2{
	
	private PullToRefreshListView mPullRefreshListView;
	private ListView lv;
	
	private AllQuestionAdapter adapter;
	private List<QuestionReplyInfo> qList;
	
	private LinearLayout ll_public_no_data;//空数据显示的layout
	private FrameLayout fl_bj;
	
	private String gid;//作为已经提交问卷调查的query_answer_pager获得答案的标识（群组id）
	private String did;//作为已经提交问卷调查的query_answer_pager获得答案的标识（医生id）
	private List<AskpagerStatus> askStatuslist;//问卷调查各分包的完成信息
	
	private ImageView iv_shuxian;
	
	private TextView tv_title;//标题
	private ImageView iv_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		askStatuslist = (List<AskpagerStatus>) getIntent().getSerializableExtra("askStatuslist");
		did = getIntent().getStringExtra("did");
		gid = getIntent().getStringExtra("gid");
		setContentView(R.layout.activity_allquestionreply);
		ImageView iv_home = (ImageView) findViewById(R.id.iv_home);
		// The home icon is made visible only when activityCount is at least 3 or exactly -1;
		// otherwise it keeps whatever visibility the layout gives it.
		if (activityCount >= 3||activityCount==-1) {
			iv_home.setVisibility(View.VISIBLE);
		}
		iv_home.setOnClickListener(new OnClickListener() { // 返回到系统内界面

					@Override
					public void onClick(View v) {
						screenManager.backMainActivity();
					}
				});
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setVisibility(View.VISIBLE);
		tv_title.setText("问卷调查");
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setVisibility(View.VISIBLE);
		iv_back.setOnClickListener(this);

		ll_public_no_data = (LinearLayout) findViewById(R.id.ll_public_no_data);
		ll_public_no_data.setOnClickListener(this);
		fl_bj = (FrameLayout) findViewById(R.id.fl_bj);

		iv_shuxian = (ImageView) findViewById(R.id.iv_shuxian);//单个数据不显示的竖线
		iv_shuxian.setVisibility(View.GONE);
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		// Mode.DISABLED turns off both pull gestures, so the list is filled only by the single
		// getReplyInfo call and the empty refresh callbacks below do no work.
		mPullRefreshListView.setMode(Mode.DISABLED);
		// lv is the inner ListView that actually holds the adapter; the pull-to-refresh widget
		// only wraps it.
		lv = mPullRefreshListView.getRefreshableView();
		mPullRefreshListView.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {

			@Override
			public void onLastItemVisible() {
				
			}
		});
		mPullRefreshListView.setOnRefreshListener(this);
		
		// The adapter is attached before getReplyInfo runs, so handler always has a target for
		// setData when the reply arrives.
		adapter = new AllQuestionAdapter(mContext);
		lv.setAdapter(adapter);
		
		getReplyInfo();
	}
	
	/**
	 * Builds the query URL from uuid plus one id, and did takes precedence over gid; for example,
	 * with did "7" and gid "3" the doctor path ending in /7 is used. The progress dialog opened
	 * here is closed in handler.
	 */
	private void getReplyInfo(){
		showDialogFragment("");
		Message message = handler.obtainMessage();
		if(!TextUtils.isEmpty(did)){
			requestData(0, "http://203.0.113.1/users/query_answer_pager/doctor/"+uuid+"/"+did, null, message);
		}else if(!TextUtils.isEmpty(gid)){
			requestData(0, "http://203.0.113.1/users/query_answer_pager/group/"+uuid+"/"+gid, null, message);
		}
	}
	
	/**
	 * Receives the reply carried by the Message passed to requestData. The isFinishing check keeps
	 * a late reply from touching views after the activity has started closing.
	 */
	private Handler handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				if(!isFinishing()){
					dismissDialogFragment();
					String json = msg.obj.toString();
					LogUtils.log("json+++", json);

					// The parsed result goes through onHandleErrorMessage; a null result skips
					// every view change below, so the screen stays as onCreate left it.
					Object object = onHandleErrorMessage(ParserManager.getQuestionReplyInfo(json));
					if(object != null){
						qList = (List<QuestionReplyInfo>) object;
						if(qList.size()>0){//有数据时
							ll_public_no_data.setVisibility(View.GONE);
							mPullRefreshListView.setVisibility(View.VISIBLE);
							// The vertical line hidden in onCreate is shown only once there is at
							// least one reply.
							iv_shuxian.setVisibility(View.VISIBLE);
						}else{//没有数据的时候显示的布局
							ll_public_no_data.setVisibility(View.VISIBLE);
							// fl_bj is hidden only in this empty case and nothing here shows it
							// again.
							fl_bj.setVisibility(View.GONE);
							mPullRefreshListView.setVisibility(View.GONE);
							iv_shuxian.setVisibility(View.GONE);
						}
						// setData runs for both the empty and non-empty case, so an empty reply
						// also clears the adapter.
						adapter.setData(qList);
					}
				
				}
			}
	}; 

	/**
	 * ll_public_no_data is also registered with this listener, but its id falls to default, so
	 * tapping it does nothing.
	 */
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

	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {

	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
	}

}
