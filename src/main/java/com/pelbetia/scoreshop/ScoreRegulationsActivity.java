/*
 * Shows a fixed list of ways to earn points. initView sets up the title bar and the back and home
 * buttons, then calls addItem once per rule, and each call inflates one row into the list
 * container in call order. The rules are hard-coded in those calls, so changing a rule means
 * editing them.
 */
package com.pelbetia.scoreshop;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelbetia.activity.BaseActivity;

import zjtr.client.android.R;

/*积分规则*/
public class ScoreRegulationsActivity extends BaseActivity implements OnClickListener{
	
	private TextView tv_title;
	private ImageView iv_back;
	
	//列表
	private LinearLayout ll_content;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_score_regulations);
		//初始化界面
		initView();
	}
	
	//初始化界面
	private void initView() {
		//顶部右侧返回首页
		ImageView iv_home = (ImageView) findViewById(R.id.iv_home);
		// The home shortcut is shown only for these values of the base-class field activityCount.
		if(activityCount >= 3 || (activityCount == -1)){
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
		tv_title.setText("积分规则");
		tv_title.setVisibility(View.VISIBLE);
		
		//列表
		ll_content = (LinearLayout) findViewById(R.id.ll_content);
		//添加item
		addItem("注册登入",  "1次性", "10积分");
		addItem("分享", "1次性", "5积分");
		addItem("首次体质自测", "1次性", "10积分");
		addItem("首次免费提问", "1次性", "10积分");
		addItem("查看中医资讯", "1次性", "5积分");
		addItem("查看轮播图信息", "1次性", "5积分");
		addItem("签到", "每次", "5积分");
		addItem("购买商品", "每次", "购买每满1元获得1积分");
	}
	
	//添加item
	private void addItem(String text1,String text2,String text3){
		// Inflated with a null parent, so the row root's layout attributes are not applied and
		// addView gives it default LinearLayout parameters.
		View view = LayoutInflater.from(mContext).inflate(R.layout.score_regulations_item, null);
		
		TextView tv_text1 = (TextView) view.findViewById(R.id.tv_text1);
		tv_text1.setText(text1);
		TextView tv_text2 = (TextView) view.findViewById(R.id.tv_text2);
		tv_text2.setText(text2);
		TextView tv_text3 = (TextView) view.findViewById(R.id.tv_text3);
		tv_text3.setText(text3);
		
		
		
		// ll_content must already be looked up, which is why initView finds it before any addItem
		// call.
		ll_content.addView(view);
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
}
