/*
 * Shows a private-service detail page for one doctor or one group, taken from the doctorInfo or
 * groupInfo Intent extras, with a header, the first user comment and a list of service packages.
 * onCreate reads the extras, and initView binds widgets and click targets. initData then fills the
 * header and starts two request chains whose replies come back to the shared handler, tagged by
 * message.what. The system-package reply starts the custom-package request, and requestCount keeps
 * the loading dialog up until both the comment reply and the custom-package reply have arrived.
 * onClick opens the payment page, the full comment list, or closes the page.
 */
package com.pelbetia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pelbetia.adapter.ServicePackageAdapter;
import com.pelbetia.info.AskDoctorExpertInfo;
import com.pelbetia.info.DoctorPackageInfo;
import com.pelbetia.info.GroupExpertInfo;
import com.pelbetia.info.UserCommentInfo;
import com.pelbetia.parse.ParserManager;
import com.pelbetia.utils.ImageLoaderUtils;
import com.pelbetia.utils.LogUtils;
import com.pelbetia.utils.ToastUtil;
import com.pelbetia.view.MyListView;

import java.util.ArrayList;
import java.util.List;

import zjtr.client.android.R;

/**
 * 机构私人中医页面
 */
public class GroupPrivateServiceActivity extends BaseActivity implements View.OnClickListener {

	private ImageView iv_back;
	private TextView tv_title;
	private ImageView iv_image;
	private TextView tv_name;
	private TextView tv_hospital;
	private TextView tv_doctorType;
	private TextView tv_content;
	private TextView tv_zuozhen_time;
	private Button bt_sure;
	private TextView tv_comment_name;
	private TextView tv_comment_value;
	private TextView tv_question_value;
	private LinearLayout ll_comment;
	private RelativeLayout rl_comment;
	private MyListView mlv;
	private ServicePackageAdapter adapter;
	private List<DoctorPackageInfo> doclist;
	
	private ScrollView scrollView;
	/**
	 * These codes go in message.what on each request so that handleMessage can tell which reply it
	 * got.
	 */
	private static final int comment_flag = 4;//查询评论
	private static final int product_flag = 6;//家庭合约套餐
	private static final int doctor_pakages = 5;//查询系统套餐
	private static final int doctor_diy_pakages = 7;//查询所有自定义套餐

	/**
	 * onCreate fills these two from the Intent. Every branch below checks them for null, so a page
	 * with neither extra makes no requests and fills no header.
	 */
	private AskDoctorExpertInfo doctorInfo = null;
	private GroupExpertInfo groupInfo = null;
	private UserCommentInfo userCommentInfo = null;
	/**
	 * Counts replies still pending before the loading dialog is dismissed. Being static, it is
	 * shared by every instance of this activity.
	 */
	private static int requestCount = 0;
	


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		doctorInfo = (AskDoctorExpertInfo) getIntent().getSerializableExtra("doctorInfo");
		groupInfo = (GroupExpertInfo) getIntent().getSerializableExtra("groupInfo");

		setContentView(R.layout.activity_group_private_service);
		
		initView();
		initData();
	}

	private void initView() {
		ImageView iv_home = (ImageView) findViewById(R.id.iv_home);
		// The home shortcut is shown only when activityCount is at least 3 or exactly -1. It
		// starts in whatever visibility the layout gives it.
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
		iv_back.setVisibility(View.VISIBLE);// 显示返回
		iv_back.setOnClickListener(this);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setVisibility(View.VISIBLE);// 显示标题

		iv_image = (ImageView) findViewById(R.id.iv_image);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_hospital = (TextView) findViewById(R.id.tv_hospital);
		tv_doctorType = (TextView) findViewById(R.id.tv_doctorType);
		tv_content = (TextView) findViewById(R.id.tv_content);
		tv_zuozhen_time = (TextView) findViewById(R.id.tv_zuozhen_time);
		bt_sure = (Button) findViewById(R.id.bt_sure);
		bt_sure.setOnClickListener(this);
		
		// The buy button is hidden from the start, although its click listener is registered just
		// above.
		bt_sure.setVisibility(View.GONE);
	
		tv_comment_name = (TextView) findViewById(R.id.tv_comment_name);
		tv_comment_value = (TextView) findViewById(R.id.tv_comment_value);
		tv_question_value = (TextView) findViewById(R.id.tv_question_value);
		ll_comment = (LinearLayout) findViewById(R.id.ll_comment);
		// Stays hidden until a comment reply holds at least one entry.
		ll_comment.setVisibility(View.GONE);
		rl_comment = (RelativeLayout) findViewById(R.id.rl_comment);
		rl_comment.setOnClickListener(this);
		
		mlv = (MyListView) findViewById(R.id.mlv);
		scrollView = (ScrollView) findViewById(R.id.my_scrollView);
	}

	private void initData() {
		tv_title.setText("私人中医");
		doclist = new ArrayList<DoctorPackageInfo>();
		
		// The doctor is checked first here. If both extras were present, the header would show the
		// doctor, while the requests, which check groupInfo first, would fetch the group's data.
		if (doctorInfo != null) {
			// updatetime is added as a query string, so a changed updatetime gives the image
			// loader a new URL instead of the old cached picture.
			String url = "http://images.example/" + doctorInfo.uuid + "?"
					+ doctorInfo.updatetime;
			ImageLoaderUtils.displayImage(url, iv_image,
					R.drawable.pic_nomal);
			tv_name.setText(doctorInfo.name);
			tv_hospital.setText(doctorInfo.orgnization);
			if (TextUtils.isEmpty(doctorInfo.title)) {
				tv_doctorType.setVisibility(View.GONE);
			} else {
				tv_doctorType.setText(doctorInfo.title);
			}
			tv_content.setText(doctorInfo.skill);
			// Joins the two values with a dash: "08:00" and "12:00" become "08:00-12:00".
			tv_zuozhen_time.setText(doctorInfo.family_start + "-"
					+ doctorInfo.family_end);
			// The adapter wraps the still-empty doclist. The package replies fill it later through
			// setData and updateData.
			adapter = new ServicePackageAdapter(mContext, doctorInfo, doclist);
			mlv.setAdapter(adapter);

		} else if (groupInfo != null) {
			String url = "http://images.example/" + groupInfo.uuid + "?"
					+ groupInfo.updatetime;
			ImageLoaderUtils.displayImage(url,iv_image,
					R.drawable.pic_nomal);
			tv_name.setText(groupInfo.orgnization);
			tv_hospital.setText(groupInfo.area);
			tv_doctorType.setVisibility(View.GONE);
			tv_content.setVisibility(View.GONE);
			tv_zuozhen_time.setText(groupInfo.family_start + "-"
					+ groupInfo.family_end);

			adapter = new ServicePackageAdapter(mContext, groupInfo, doclist);
			mlv.setAdapter(adapter);
		}
		
		// requestCount is set to 2 because two replies decrement it: the comment reply and the
		// custom-package reply. The system-package reply does not decrement it. Trace: 2, then the
		// comment reply gives 1, then the custom-package reply gives 0 and the dialog closes.
		showDialogFragment("");
		requestCount = 2;
		getDoctorcomment();
		getDoctorPakages();
		
	}
	/**
	 * Asks for the system packages. Its reply handler then calls getDoctorDiyPakages, so the
	 * custom packages are always requested second.
	 */
	private void getDoctorPakages(){
		Message message = handler.obtainMessage();
		message.what = doctor_pakages;
		if(groupInfo != null){
			requestData(0, "http://203.0.113.10/users/query_group_syspacks/" + uuid + "/" + groupInfo.uuid, null, message);
		}else if(doctorInfo != null){
			requestData(0, "http://203.0.113.10/users/query_doctor_syspacks/" + uuid + "/" + doctorInfo.uuid, null, message);
		}
	}
	
	/**
	 * Called only from the system-package reply, and its reply is the one that can close the
	 * dialog.
	 */
	private void getDoctorDiyPakages(){
		Message message = handler.obtainMessage();
		message.what = doctor_diy_pakages;
		if(groupInfo != null){
			requestData(0, "http://203.0.113.10/users/query_group_diypacks/" + uuid + "/" + groupInfo.uuid, null, message);
		}else if(doctorInfo != null){
			requestData(0, "http://203.0.113.10/users/query_doctor_diypacks/" + uuid + "/" + doctorInfo.uuid, null, message);
		}
	}
	
	/**
	 * Runs each reply on the thread that created the handler, branching on message.what.
	 */
	private Handler handler = new Handler() {
        @SuppressWarnings("unchecked")
		@Override
        public void handleMessage(Message msg) {
            // Replies that arrive after the page starts finishing are dropped and their widgets
            // are not touched.
            if (!isFinishing()) {
            	// This assumes msg.obj is non-null, because toString is called on it with no
            	// check.
            	String json = msg.obj.toString();
            	LogUtils.log("json+++", json);
            	Object obj = null;
                switch (msg.what) {               
                case comment_flag:
                	requestCount--;
                	if(requestCount <= 0){
                		dismissDialogFragment();
                	}
                	obj = null;
                    if(groupInfo != null){
                    	obj = onHandleErrorMessage(ParserManager.getFreeGroupParser(json));
                    }else if(doctorInfo != null){
                    	obj = onHandleErrorMessage(ParserManager.getFreeDoctorParser(json));
                    }
                    if (obj != null) {
                        // Only the first comment is shown. The full list is reachable through
                        // rl_comment.
                        List<UserCommentInfo> mList = (List<UserCommentInfo>)obj;
                        if (mList.size() == 0) {
                            ll_comment.setVisibility(View.GONE);
                        } else {
                        	ll_comment.setVisibility(View.VISIBLE);
                        	userCommentInfo = mList.get(0);
                        	String value = userCommentInfo.pn;
                        	// Masks the value, keeping its first and last three characters:
                        	// "abcdefgh" becomes "abc******fgh". A value of exactly three
                        	// characters shows twice, so "abc" becomes "abc******abc". Anything
                        	// shorter gives an empty name.
                        	if(value.length()>=3){
                        		tv_comment_name.setText(value.substring(0,3) + "******" +value.substring(value.length()-3, value.length()));
                        	}else{
                        		tv_comment_name.setText("");
                        	}
                        	tv_comment_value.setText(userCommentInfo.ratecontent);
                        	tv_question_value.setText(userCommentInfo.question);
                        }
                    }else{
                        ll_comment.setVisibility(View.GONE);
                    }
                	break;
                	
                // This case leaves requestCount alone. The dialog waits for the custom-package
                // reply that this case triggers.
                case doctor_pakages:
                	Object dList = null;
                	Object priceList = null;
                	if(groupInfo != null){
                		// The package list and its prices come from the same json through two
                		// different parsers. Either result may be null on its own, and each is
                		// applied only when present.
                		dList = onHandleErrorMessage(ParserManager.getSysDoctorPackage(json));
                		priceList = onHandleErrorMessage(ParserManager.getDoctorPackagePrice(json));
                	}else if(doctorInfo != null){
                		dList = onHandleErrorMessage(ParserManager.getSysDoctorPackage(json));
                		priceList = onHandleErrorMessage(ParserManager.getDoctorPackagePrice(json));
                	}
                	
                	if(priceList != null){
                		adapter.setPackPrice((List)priceList);
                	}
                	if (dList != null) {
                		adapter.setData((List)dList);
                		scrollView.scrollBy(0,0);
                	}
                	// The custom-package request is sent whether or not this reply parsed
                	// successfully.
                	getDoctorDiyPakages();
                	break;
                	
                case product_flag:
                	requestCount--;
                	if(requestCount <= 0){
                		dismissDialogFragment();
                	}
                	obj = onHandleErrorMessage(ParserManager.getProductFamilyData(json));
                	break;
                	
                // Ends the package chain and decrements the counter together with the comment
                // reply.
                case doctor_diy_pakages:
                	requestCount--;
                	if(requestCount <= 0){
                		dismissDialogFragment();
                	}
                	Object diyList = null;
                	priceList = null;
                	
                	if(groupInfo != null){
                		diyList = onHandleErrorMessage(ParserManager.getDiyDoctorPackage(json));
                		priceList = onHandleErrorMessage(ParserManager.getDoctorPackagePrice(json));
                	}else if(doctorInfo != null){
                		diyList = onHandleErrorMessage(ParserManager.getDiyDoctorPackage(json));
                		priceList = onHandleErrorMessage(ParserManager.getDoctorPackagePrice(json));
                	}
                	if(priceList != null){
                		// The custom packages and their prices go to the adapter through its
                		// update methods, after the system packages were given to it through its
                		// set methods.
                		adapter.updatePackPrice((List)priceList);
                	}
                	if (diyList != null) {
                		adapter.updateData((List<DoctorPackageInfo>)diyList);
                		scrollView.scrollBy(0,0);
                	}
                	break;
                }
            }
        }
    };
    
    /**
     * Groups and doctors use different comment endpoints keyed by their uuid. The reply is tagged
     * comment_flag.
     */
    public void getDoctorcomment() {
		Message message = handler.obtainMessage();
		message.what = comment_flag;
		if(groupInfo != null){
			//机构评论
			requestData(0, "http://203.0.113.10/query/groupmessages/bygid/" + groupInfo.uuid, null, message);
		}else if(doctorInfo != null){
			//医生评论
			requestData(0, "http://203.0.113.10/query/messages/bydid/" + doctorInfo.uuid, null,
					message);
		}
	}
    
    

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_sure:
			// The page for payment opens only if at least one of the week, month or year prices is
			// non-empty. When all three are empty, a toast is shown and the click ends there.
			if(doctorInfo != null){
				if((TextUtils.isEmpty(doctorInfo.family_weekprice)) 
						&& (TextUtils.isEmpty(doctorInfo.family_monthprice)) 
						&& (TextUtils.isEmpty(doctorInfo.family_yearprice))){
					ToastUtil.show(mContext, "该医生未设置价格", true);
					return;
				}
			}else if(groupInfo != null){
				if((TextUtils.isEmpty(groupInfo.family_weekprice)) 
						&& (TextUtils.isEmpty(groupInfo.family_monthprice)) 
						&& (TextUtils.isEmpty(groupInfo.family_yearprice))){
					ToastUtil.show(mContext, "该科室未设置价格", true);
					return;
				}
			}
			
			Intent intent = new Intent(mContext, GroupPrivateServicePayActivity.class);
			// Unlike the header code, groupInfo wins here, so the payment page gets only one
			// extra.
			if (groupInfo != null) {
				intent.putExtra("groupInfo", groupInfo);
			} else if (doctorInfo != null) {
				intent.putExtra("doctorInfo", doctorInfo);
			}
			startActivity(intent);
			break;
			
		case R.id.rl_comment: 
			//查看评论
			if (doctorInfo != null) {
				Intent intent1 = new Intent(mContext, UserCommentActivity.class);
				intent1.putExtra("did", doctorInfo.uuid);
				startActivity(intent1);
			} else if (groupInfo != null) {
				Intent intent1 = new Intent(mContext, UserCommentActivity.class);
				intent1.putExtra("gid", groupInfo.uuid);
				startActivity(intent1);
			}
			break;

		case R.id.iv_back:
			// Closes only this page, whereas the home icon returns through screenManager.
			finish();
			break;
		default:
			break;
		}
	}
}
