/*
 * Loads the questions of one questionnaire sub-package, chosen by the sub_type extra, and shows
 * them in VipHealthServiceQuestionFragment. When the intent carries a non-empty "flag",
 * getQuestionData fetches the packages together with the answers already submitted for the doctor
 * or group. Otherwise getAskpager fetches only the packages and reuses the answers and reply
 * strings passed in the intent. Both replies arrive in the same handler, which uses msg.what to
 * pick the parser and then calls replaceFragment2.
 */
package com.pelbetia.activity2;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelbetia.activity.BaseActivity;
import com.pelbetia.fragment.VipHealthServiceQuestionFragment;
import com.pelbetia.info.AskPagersInfo;
import com.pelbetia.info.QuestionReplyInfo;
import com.pelbetia.parse.ParserManager;
import com.pelbetia.utils.LogUtils;

import java.io.Serializable;
import java.util.List;

import zjtr.client.android.R;

/**
 * 每个分包的问题
 */
public class EveryPackageQuestionActivity extends BaseActivity implements OnClickListener{
	
	private ImageView iv_back;
	private TextView tv_title;//标题
	
	private String reply;
	private String sub_type;
	private String answers;
	private String did;//作为已经提交问卷调查的query_answer_pager获得答案的标识（医生id）
	private String gid;//作为已经提交问卷调查的query_answer_pager获得答案的标识（群组id）
	
	private List<AskPagersInfo> askList;
	
	private List<QuestionReplyInfo> qInfos;
	
	/**
	 * what codes that tell handler which of the two requests a reply answers.
	 */
	private static final int quesiton_flag = 1;
	private static final int askpager = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.everypackagequestion_activity);
		reply = getIntent().getStringExtra("reply");
		sub_type = getIntent().getStringExtra("sub_type");
		answers = getIntent().getStringExtra("answers");
		did = getIntent().getStringExtra("did");
		gid = getIntent().getStringExtra("gid");
		initView();
	}
	
	private void initView() {
		ImageView iv_home = (ImageView) findViewById(R.id.iv_home);
		if (activityCount >= 3||activityCount==-1) {
			iv_home.setVisibility(View.VISIBLE);
		}
		iv_home.setOnClickListener(new OnClickListener() {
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
		
		// The flag extra is read only here and decides which one of the two requests runs.
		String flag = getIntent().getStringExtra("flag");
		if(!TextUtils.isEmpty(flag)){//有flag时获取已提交的答案
			getQuestionData();
		}else{
			getAskpager();
		}
	}
	
	/**
	 * Replaces whatever is in R.id.content with a new question fragment, tagged with its class
	 * simple name, passing the data under the keys "list", "answer" and "reply".
	 * commitAllowingStateLoss lets the commit go through even when the reply arrives after the
	 * activity state has been saved.
	 */
	public void replaceFragment2(List<AskPagersInfo> mlist,String answers,String reply) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		VipHealthServiceQuestionFragment fragment =new VipHealthServiceQuestionFragment();
		Bundle bundle = new Bundle();
		// The Serializable cast only succeeds if the list implementation the parser returns is
		// serializable.
		bundle.putSerializable("list", (Serializable)mlist);
		bundle.putString("answer", answers);
		bundle.putString("reply", reply);
		fragment.setArguments(bundle);
		ft.replace(R.id.content, fragment,
				fragment.getClass().getSimpleName());
		ft.commitAllowingStateLoss();
	}
	
	private void getQuestionData(){
		showDialogFragment("");
		// With did "5" and sub_type "2", the result is the base URL plus uuid, then /doctor/5/2;
		// did wins over gid, and if both are empty no suffix is appended.
		String url = "http://203.0.113.1/users/get_askpager_answer/"+uuid;
		if(!TextUtils.isEmpty(did)){
			url += "/doctor/"+did+"/"+sub_type;
		}else if(!TextUtils.isEmpty(gid)){
			url += "/group/"+gid+"/"+sub_type;
		}
		Message msg = handler.obtainMessage();
		msg.what = quesiton_flag;
		requestData(0, url, null, msg);
	}
	
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			if(!isFinishing()){
				dismissDialogFragment();
				String json = msg.obj.toString();
				LogUtils.log("json+++", json);
				Object object;
				switch (msg.what) {
				case quesiton_flag:
					object = onHandleErrorMessage(ParserManager.getAskPackagesAnswerData(json));
					if(object != null){
						// The answer parser returns a two-element list: index 0 holds the package
						// list and index 1 holds the reply records. Only the first reply record's
						// answers and reply are used.
						List<Object> list = (List<Object>) object;
						askList = (List<AskPagersInfo>) list.get(0);
						qInfos = (List<QuestionReplyInfo>) list.get(1);
						//传分包数据和答案到问卷调查分包展示界面、
						replaceFragment2(askList, qInfos.get(0).answers, qInfos.get(0).reply);
					}
					break;
				case askpager://获取分包信息
					object = onHandleErrorMessage(ParserManager.getAskPackagesData(json));
					if(object != null){
						askList = (List<AskPagersInfo>) object;
						// In this path the answers and reply come straight from the intent extras
						// read in onCreate.
						replaceFragment2(askList, answers, reply);
					}
					break;

				default:break;
				}
			
			}
		}
	};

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
	
	/**
	 * Fetches the package list for sub_type alone; the dialog it opens is closed at the top of
	 * handler.
	 */
	private void getAskpager(){
		showDialogFragment("");
		Message message = handler.obtainMessage();
		message.what = askpager;
		requestData(0, "http://203.0.113.1/users/get_ask_pager/"+uuid+"/"+sub_type, null, message);
	}

}
