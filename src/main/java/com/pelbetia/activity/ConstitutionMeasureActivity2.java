/*
 * Runs a constitution self-test: the question set comes from the local database according to the
 * user's sex, and the long test or the three-minute test is picked by the "threeminutes" extra.
 * Each question gets a fragment in a ViewPager, and a question counts as answered only when its
 * completed field is not 0. Submit requires every question answered and a logged-in user. It then
 * computes the scores, sends them through requestData, and passes a Message whose what code picks
 * the branch in the handler. A save whose result is not true starts a chain through codes 8 and 3
 * that may end in a points dialog. The field flag holds the chosen constitution; it is set while
 * scoring and is later stored or passed on.
 */
package com.pelbetia.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.pelbetia.adapter.ListFragmentAdapter;
import com.pelbetia.fragment.HealthPlanMeasureFragment2;
import com.pelbetia.info.HealthPlanQuestionInfo;
import com.pelbetia.info.ScoreListInfo;
import com.pelbetia.info.UserInfo;
import com.pelbetia.manager.SPManager;
import com.pelbetia.parse.ParserManager;
import com.pelbetia.scoreshop.MyScoreActivity;
import com.pelbetia.utils.LogUtils;
import com.pelbetia.utils.ToastUtil;
import com.pelbetia.view.CurstomAlertDiaLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import zjtr.client.android.R;

/**
 * 体质测量
 */
public class ConstitutionMeasureActivity2 extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {

	private ImageView iv_back;
	private TextView tv_title;
	private Button bt_right;
	public ViewPager pager;
	public TextView  tv_previous, tv_next;

	/**
	 * Changed only by onPageSelected; the previous and next buttons read it to check the bounds.
	 */
	public int currentPageIndex = 0;
	/**
	 * Loaded once in onCreate; getUnFinishCount counts the entries whose completed field is 0.
	 */
	public List<HealthPlanQuestionInfo> list = new ArrayList<HealthPlanQuestionInfo>();
	public List<Fragment> listFragment = new ArrayList<Fragment>();

	/**
	 * When non-empty, a successful save pops three activities instead of opening the plan screen.
	 */
	private String sub_question;
	private String sex;
	/**
	 * When 1, a successful long-test save returns a result with setResult and finishes instead of
	 * opening the plan screen.
	 */
	private int health = 0;
	/**
	 * Constitution number from 1 to 9: score index i maps to flag i + 1. It is written by
	 * getLastTizhi and getMaxValue.
	 */
	private int flag = 0;// 体质

	/**
	 * Any non-empty value selects three-minute mode: question set 98, the isThree argument for
	 * each fragment, and submitData2.
	 */
	private String threeminutes;
	
	/**
	 * alertDialog holds the points dialog and dialog holds the exit warning.
	 */
	private CurstomAlertDiaLog alertDialog, dialog;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		health = getIntent().getIntExtra("health", 0);
		threeminutes = getIntent().getStringExtra("threeminutes");
		setContentView(R.layout.activity_health_plan_measure);
		ImageView iv_home = (ImageView) findViewById(R.id.iv_home);
		if(activityCount >=3 || activityCount == -1){
			iv_home.setVisibility(View.VISIBLE);
		}
		iv_home.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Warning mode 1 sends the user to the main activity on confirm, not just
				// finishing this screen.
				int count = getUnFinishCount();
				if (count != 0) {
					showWarnDialog("题目尚未做完或提交，是否退出?", 1);
				} else {
					screenManager.backMainActivity();
				}
			}
		});
		sub_question = getIntent().getStringExtra("sub_question");
		// A stored user's sex wins; otherwise the "health_30_sex" preference is used, with "male"
		// as the default.
		UserInfo info = sqliteManager.getUserInfo(uuid);
		if (info == null) {
			sex = prefrences.getString("health_30_sex", "male");
		} else {
			sex = info.sex;
		}

		// The same empty check is repeated in the fragment loop and in the submit branch, so all
		// three agree on the mode.
		if (!TextUtils.isEmpty(threeminutes)) {
			list = sqliteManager.getTizhiQuestionAll(98, sex);// 3分钟体质测试
			sqliteManager.restorData2();
		} else {
			list = sqliteManager.getTizhiQuestionAll(0, sex);// 9个体质测试题
			sqliteManager.restorData();
		}

		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setVisibility(View.VISIBLE);
		iv_back.setOnClickListener(this);

		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setVisibility(View.VISIBLE);

		bt_right = (Button) findViewById(R.id.bt_right);
		bt_right.setVisibility(View.VISIBLE);
		bt_right.setText("提交");
		bt_right.setOnClickListener(this);

		tv_previous = (TextView) findViewById(R.id.tv_previous);
		tv_previous.setOnClickListener(this);
		tv_next = (TextView) findViewById(R.id.tv_next);
		tv_next.setOnClickListener(this);

		pager = (ViewPager) findViewById(R.id.pager);
		HealthPlanMeasureFragment2 planMeasureFragment = null;
		// One fragment per question, holding a 1-based index for display. isThree is only put in
		// three-minute mode, so the long test never sets it.
		for (int i = 0; i < list.size(); i++) {
			planMeasureFragment = new HealthPlanMeasureFragment2();
			Bundle bundle = new Bundle();
			bundle.putInt("index", i + 1);
			bundle.putSerializable("info", list.get(i));
			if (!TextUtils.isEmpty(threeminutes)) {
				bundle.putBoolean("isThree", true);
			}
			planMeasureFragment.setArguments(bundle);
			listFragment.add(planMeasureFragment);
		}
		pager.setAdapter(new ListFragmentAdapter(fm, listFragment));
		pager.setOnPageChangeListener(this);

		// The title starts at page 1 of N; onPageSelected keeps it in step afterwards.
		tv_title.setText("1" + "/" + list.size());
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_previous:
			// Stops at page 0 with a toast instead of asking the pager for page -1.
			if ((currentPageIndex - 1) == -1) {
				ToastUtil.show(mContext, "已经是第一页了", true);
				return;
			}
			pager.setCurrentItem(currentPageIndex - 1);
			break;

		case R.id.tv_next:
			// On the last page a toast is shown and the pager is not moved.
			if (currentPageIndex == (listFragment.size() - 1)) {
				ToastUtil.show(mContext, "已经是最后一页了", true);
				return;
			}
			pager.setCurrentItem(currentPageIndex + 1);
			break;

		case R.id.iv_back:
			onBackPressed();
			break;
		case R.id.bt_right:
			// Unanswered questions block submission with a toast; for example, three left gives
			// "您有3道题没有做完". The login check runs only after all questions are answered.
			int count = getUnFinishCount();
			if (count != 0) {
				showSubmitDialog("您有" + count + "道题没有做完");
			} else {
				// A true result means the login screen was opened, so nothing is sent.
				if (isStartLogin(true))
					return;
				if (!TextUtils.isEmpty(threeminutes)) {
					submitData2();
				}else{
					submitData();
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public boolean isStartLogin(boolean isBack) {
		// The local isLogin is the return value and is separate from the inherited this.isLogin
		// field, which decides whether to redirect.
		boolean isLogin = false;
		if (!this.isLogin) {
			isLogin = true;
			ToastUtil.show(mContext, "请先登录您的账号", true);
			Intent intent2 = new Intent(ConstitutionMeasureActivity2.this.mContext, LoginActivity.class);
			intent2.putExtra("flag", "1");
			intent2.putExtra("fromWhere", "ConstitutionMeasureActivity2");
			startActivity(intent2);
		}
		return isLogin;
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int arg0) {
		currentPageIndex = arg0;
		tv_title.setText((arg0 + 1) + "" + "/" + list.size());
	}
	@Override
	public void onBackPressed() {
		// Leaves at once only when every question is answered; otherwise it asks with mode 0,
		// which finishes only this activity.
		int count = getUnFinishCount();
		if (count != 0) {
			showWarnDialog("题目尚未做完或提交，是否退出?", 0);
		} else {
			super.onBackPressed();
		}
	}
	/**
	 * Any completed value other than 0 counts as done. An empty list gives 0, so back, home and
	 * submit skip their warnings.
	 */
	public int getUnFinishCount() {
		int count = 0;
		for (HealthPlanQuestionInfo info : list) {
			if (info.completed == 0) {
				count++;
			}
		}
		return count;
	}

	/**
	 * The flag parameter hides the field: 0 finishes the activity, 1 returns to the main activity,
	 * and any other value only closes the dialog.
	 */
	public void showWarnDialog(String content, final int flag) {
		dialog = new CurstomAlertDiaLog(mContext, R.style.MyDialog, content, new CurstomAlertDiaLog.OnAlertBtnClickListener() {
			@Override
			public void onAlertBtnClick(Dialog dialog) {
				dialog.dismiss();
				
				if (flag == 0) {
					finish();
				} else if (flag == 1){
					screenManager.backMainActivity();
				}
			}
		}, new CurstomAlertDiaLog.OnAlertBtnClickListener() {
			@Override
			public void onAlertBtnClick(Dialog dialog) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	public void showSubmitDialog(String content) {
		ToastUtil.show(mContext, content, true);
	}

	/**
	 * Computes (array[1] - array[0]) / (array[0] * 4) * 100 and truncates it; for example, 8 and
	 * 24 give 16 / 32 * 100 = 50, and 8 and 27 give 59.375, kept as 59.
	 */
	public int everyScore(int flag) {
		int score = 0;
		int array[] = sqliteManager.getScoreByTizhi(flag);
		score = (int) (((float) ((array[1] - array[0])) / (float) ((array[0] * 4))) * 100);
		return score;
	}
	
	/**
	 * Uses the same database call and formula as everyScore.
	 */
	public int everyScore2(int flag) {
		int score = 0;
		int array[] = sqliteManager.getScoreByTizhi(flag);
		score = (int) (((float) ((array[1] - array[0])) / (float) ((array[0] * 4))) * 100);
		return score;
	}

	/**
	 * Joins the nine scores in order with colons and cuts the trailing colon, so scores 50, 12, …
	 * give "50:12:…".
	 */
	public String getLastScoreValue() {
		int score[] = new int[9];
		for (int i = 0; i < score.length; i++) {
			score[i] = everyScore(i + 1);
		}
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < score.length; i++) {
			sb.append(score[i] + ":");
		}
		sb = new StringBuffer(sb.toString());
		return sb.toString().substring(0, sb.toString().length() - 1);

	}
	
	/**
	 * The ninth score wins with "符合" when it is at least 60 and the other eight are all below 30,
	 * and with "基本符合" when the others are all below 40. Otherwise the highest of the first eight
	 * decides; for example, a highest score of 45 at index 2 sets flag 3 and gives "符合". A highest
	 * score below 30 gives an empty string.
	 */
	public String getLastTizhi() {
		int score[] = new int[9];
		for (int i = 0; i < score.length; i++) {
			score[i] = everyScore(i + 1);
		}
		String str = "";
		if ((score[8] >= 60) && (score[0] < 30) && (score[1] < 30) && (score[2] < 30) && (score[3] < 30) && (score[4] < 30) && (score[5] < 30) && (score[6] < 30) && (score[7] < 30)) {
			flag = 9;
			str = "符合" + sqliteManager.getTizhiValueById(flag);
		} else if ((score[8] >= 60) && (score[0] < 40) && (score[1] < 40) && (score[2] < 40) && (score[3] < 40) && (score[4] < 40) && (score[5] < 40) && (score[6] < 40) && (score[7] < 40)) {
			flag = 9;
			str = "基本符合" + sqliteManager.getTizhiValueById(flag);
		} else {
			// 偏颇体质：在前8种体质中取最大值（平和质已在上面判定）
			int maxValue = getArrayMaxValue(java.util.Arrays.copyOf(score, 8));
			// The highest value comes from the first eight scores, so the first match is always
			// within indexes 0 to 7 and flag stays between 1 and 8.
			for (int i = 0; i < score.length; i++) {
				if (maxValue == score[i]) {
					flag = i + 1;
					break;
				}
			}
			if (maxValue >= 40) {
				str = "符合" + sqliteManager.getTizhiValueById(flag);
			} else if (maxValue < 30) {
				str = "";
			} else {
				str = "基本符合" + sqliteManager.getTizhiValueById(flag);
			}
		}
		return str;
	}
	/**
	 * Uses the same thresholds as getLastTizhi but returns the score itself. Its fallback searches
	 * all nine scores, so flag can become 9 there too.
	 */
	public int getMaxValue() {
		int score[] = new int[9];
		for (int i = 0; i < score.length; i++) {
			score[i] = everyScore(i + 1);
		}
		int maxValue = 0;
		if ((score[8] >= 60) && (score[0] < 30) && (score[1] < 30) && (score[2] < 30) && (score[3] < 30) && (score[4] < 30) && (score[5] < 30) && (score[6] < 30) && (score[7] < 30)) {
			flag = 9;
			maxValue = score[8];
		} else if ((score[8] >= 60) && (score[0] < 40) && (score[1] < 40) && (score[2] < 40) && (score[3] < 40) && (score[4] < 40) && (score[5] < 40) && (score[6] < 40) && (score[7] < 40)) {
			flag = 9;
			maxValue = score[8];
		} else {
			maxValue = getArrayMaxValue(score);
			for (int i = 0; i < score.length; i++) {
				if (maxValue == score[i]) {
					flag = i + 1;
					break;
				}
			}
		}
		return maxValue;
	}

	/**
	 * Returns the largest element, starting from a[0], so the array must not be empty.
	 */
	public int getArrayMaxValue(int[] a) {
		int maxValue = a[0];
		int minValue = a[0];
		for (int i = 0; i < a.length; i++) {
			if (a[i] > maxValue) {
				maxValue = a[i];
			}
			if (a[i] < minValue) {
				minValue = a[i];
			}
		}
		return maxValue;
	}
	public int getArrayMaxValue2(int[] a) {
		int maxValue = a[0];
		int minValue = a[0];
		for (int i = 0; i < a.length; i++) {
			if (a[i] > maxValue) {
				maxValue = a[i];
			}
			if (a[i] < minValue) {
				minValue = a[i];
			}
		}
		return maxValue;
	}

	public void submitData() {
		// This call sets flag before the request, and the case 1 handler later stores that value.
		if (TextUtils.isEmpty(getLastTizhi())) {
			Toast.makeText(mContext, "没有检测到你的体质", Toast.LENGTH_SHORT).show();
			return;
		}

		showDialogFragment("");
		Map<String, String> map = new HashMap<String, String>();
		map.put("uid", uuid);
		map.put("score", getLastScoreValue());
		map.put("tizhi", getLastTizhi());
		// Code 1 routes the reply to the long-test branch of the handler.
		Message msg = handler.obtainMessage();
		msg.what = 1;
		requestData(1, "http://203.0.113.10/save_testrecord", map, msg);
	}
	public void submitData2() {
		showDialogFragment("");
		Map<String, String> map = new HashMap<String, String>();
		map.put("uid", uuid);
		// The score and result come straight from sqliteManager for 12, with the extra type field
		// "hanre", and the reply goes to code 2.
		map.put("score", sqliteManager.getScore2(12) + "");
		map.put("tizhi", sqliteManager.getResultByTizhi2(12));
		map.put("type", "hanre");
		Message msg = handler.obtainMessage();
		msg.what = 2;
		requestData(1, "http://203.0.113.10/save_testrecord", map, msg);
	}
	/**
	 * 第一次提交问卷
	 */
	private void users_integral_gain() {
		String url = "http://203.0.113.10/users/integral/gain/" + uuid;
		Message msg = handler.obtainMessage();
		// Code 3 sends the reply to the branch that reads the awarded score and shows the points
		// dialog.
		msg.what = 3;
		Map<String, String> params = new HashMap<String, String>();
		params.put("integral_type", "test");
		requestData(1, url, params, msg);
	}
	/**
	 * 判断是否第一次做任务
	 */
	private void users_integral_type() {
		String url = "http://203.0.113.10/users/integral/type/" + uuid + "/test";
		Message msg = handler.obtainMessage();
		msg.what = 8;
		// This is the only request here that passes 0 as the first argument and no parameter map.
		requestData(0, url, null, msg);
	}

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Replies that arrive after finishing are dropped. Otherwise the progress dialog from
			// showDialogFragment is closed first, and msg.obj must not be null.
			if (!isFinishing()) {
				dismissDialogFragment();
				String json = msg.obj.toString();
				LogUtils.log("json+++", json);
				Object object = null;
				switch (msg.what) {
				case 1:
					object = ParserManager.getHealthPlanMeasurrParser(json);
					object = onHandleErrorMessage(object);
					if (object != null) {
						// Only a parsed result equal to "true", ignoring case, counts as a
						// successful save.
						if ("true".equalsIgnoreCase(object.toString())) {
							// Stores the flag that was set while scoring for this submission.
							SPManager.putInt(prefrences, "last_tizhi_id", flag);

							if (!TextUtils.isEmpty(sub_question)) {
								screenManager.popActivity(screenManager.currentActivity());
								screenManager.popActivity(screenManager.currentActivity());
								screenManager.popActivity(screenManager.currentActivity());
								// getLastTizhi is computed again from the database to build the
								// toast text.
								ToastUtil.show(mContext, "您" + getLastTizhi(), true);
							} else if (health == 1) {
								setResult(0, new Intent());
								finish();
							} else {
								Intent intent = new Intent(mContext, ConstitutionPlanActivity.class);
								intent.putExtra("queryJifen", true);
								intent.putExtra("flag", flag);
								startActivity(intent);
								finish();
							}
						} else {
							// A result that is not true starts the points check (code 8) and also
							// shows the no-result toast.
							users_integral_type();
							Toast.makeText(mContext, "没有检测到你的体质", Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(mContext, "提交失败", Toast.LENGTH_SHORT).show();
					}
					break;
				case 2:
					object = ParserManager.getHealthPlanMeasurrParser(json);
					object = onHandleErrorMessage(object);
					if (object != null) {
						if ("true".equalsIgnoreCase(object.toString())) {
							Intent intent = new Intent(mContext, ThreeminutesResultActivity.class);
							intent.putExtra("type", sqliteManager.getResultByTizhi2(12));
							// Integer arithmetic: a score of 5 gives 500 / 11 = 45.
							intent.putExtra("max", sqliteManager.getScorethree2(12) * 100 / 11);
							startActivity(intent);
							finish();
						} else {
							users_integral_type();
							Toast.makeText(mContext, "没有检测到你的体质", Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(mContext, "提交失败", Toast.LENGTH_SHORT).show();
					}
					break;
				case 3:
					object = ParserManager.getIntegralScore(json);
					object = onHandleErrorMessage(object);
					if (object != null) {
						// The preference flag is set before the score is cast to Integer and the
						// dialog is shown.
						SPManager.putBoolean(prefrences, "sp_key_test_flag", true);
						int score = (Integer) object;
						closeMsgDialog(score);
					}
					break;
				case 8:
					object = ParserManager.getScoreListInfos(json);
					object = onHandleErrorMessage(object);
					if (object != null) {
						List<ScoreListInfo> data = (List<ScoreListInfo>) object;
						// An empty list from the code 8 request triggers the gain request, code 3.
						if (data.size() == 0) {
							users_integral_gain();
						}
					}
					break;
				}
			}
		}
	};
	/**
	 * 显示获得积分的对话框
	 */
	public void closeMsgDialog(int score) {
		// A score of 10 reads "首次体质自测＋10积分". The confirm button only closes the dialog, and the
		// second button also opens MyScoreActivity.
		alertDialog = new CurstomAlertDiaLog(mContext, R.style.MyDialog, "首次体质自测＋" + score + "积分", R.drawable.score_shop_1, "确认", "查看积分", new CurstomAlertDiaLog.OnAlertBtnClickListener() {
			@Override
			public void onAlertBtnClick(Dialog dialog) {
				dialog.dismiss();
			}
		}, new CurstomAlertDiaLog.OnAlertBtnClickListener() {
			@Override
			public void onAlertBtnClick(Dialog dialog) {
				dialog.dismiss();
				Intent intent = new Intent(mContext, MyScoreActivity.class);
				ConstitutionMeasureActivity2.this.startActivity(intent);
			}
		});

		alertDialog.show();
	}
}
