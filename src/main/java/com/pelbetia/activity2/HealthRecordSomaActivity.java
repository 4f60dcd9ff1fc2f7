/*
 * Shows a user's traditional Chinese medicine constitution results: nine labelled scores, a main
 * and a secondary constitution, and a chart of one constitution's score over recent tests. Every
 * onStart requests the test records for uuid, and the response arrives on the handler to be
 * parsed. filtrate then picks the first record that is not mostly zeros, sets arr, tizhi and
 * tendency, draws the chart and rebuilds the score rows. Scores travel as colon-separated strings
 * whose nine positions follow the label order used in initData and sort. With no records, a dialog
 * offers to start the standard constitution test.
 */
package com.pelbetia.activity2;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.pelbetia.activity.BaseActivity;
import com.pelbetia.activity.ConstitutionMeasureActivity2;
import com.pelbetia.info.PhysicalChangesInfo;
import com.pelbetia.parse.ParserManager;
import com.pelbetia.utils.LogUtils;
import com.pelbetia.utils.TextContentUtils;
import com.pelbetia.utils.TimeUtils;
import com.pelbetia.utils.ToastUtil;
import com.pelbetia.view.CurstomAlertDiaLog;
import com.pelbetia.view.HorizontalNewLineLayout;
import com.pelbetia.view.PathView;

import java.util.ArrayList;
import java.util.List;

import zjtr.client.android.R;

public class HealthRecordSomaActivity extends BaseActivity implements
		View.OnClickListener {
	private ImageView iv_back;
	private TextView tv_title;
	private HorizontalNewLineLayout hnl;
	private PathView pathView;
	/**
	 * Nine scores in the same order as the constitution labels; they are null until a record is
	 * selected.
	 */
	private String[] arr = new String[9];
	private EditText et_tizhi, et_tendency;

	/**
	 * Main constitution name, cut to its last four characters; it is also the key for the chart's
	 * column lookup.
	 */
	private String tizhi = "";
	private String tendency = "";

	private CurstomAlertDiaLog dialog;

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.activity_healthrecordsoma);

		ImageView iv_home = (ImageView) findViewById(R.id.iv_home);
		if (activityCount >= 3 || activityCount == -1) {
			iv_home.setVisibility(View.VISIBLE);
		}

		iv_home.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				screenManager.backMainActivity();
			}
		});

		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setVisibility(View.VISIBLE);
		tv_title.setText("中医体质辨识");

		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setVisibility(View.VISIBLE);
		iv_back.setOnClickListener(this);

		hnl = (HorizontalNewLineLayout) findViewById(R.id.hll);
		et_tizhi = (EditText) findViewById(R.id.et_tizhi);
		et_tendency = (EditText) findViewById(R.id.et_tendency);

		pathView = (PathView) findViewById(R.id.pathview);

		initData();

	}

	@Override
	protected void onStart() {
		super.onStart();
		// Loading here rather than in onCreate refreshes the results whenever the screen returns,
		// for example after the test offered by the dialog.
		getData();
	}

	private void initData() {

		// Rows are rebuilt from scratch because initData runs once with empty data in onCreate and
		// again after each load.
		hnl.removeAllViews();

		for (int i = 0; i < arr.length; i++) {

			View view = getLayoutInflater().inflate(
					R.layout.activity_healthrecordsoma_child, null);
			// Padding of 10, 10, 30 and 0 dp for left, top, right and bottom, converted to pixels.
			view.setPadding(TextContentUtils.Dp2Px(mContext, 10), TextContentUtils.Dp2Px(
					mContext, 10), TextContentUtils.Dp2Px(mContext, 30), TextContentUtils.Dp2Px(
					mContext, 0));
			TextView tv_tizhi = (TextView) view.findViewById(R.id.tv_tizhi);
			TextView tv_score = (TextView) view.findViewById(R.id.tv_score);
			tv_score.setText(arr[i]);

			// A row's position fixes its label, from arr index 0 (阳虚质) to index 8 (平和质), the same
			// order sort uses.
			if (i == 0) {
				tv_tizhi.setText("阳虚质");
			} else if (i == 1) {
				tv_tizhi.setText("阴虚质");
			} else if (i == 2) {
				tv_tizhi.setText("气虚质");
			} else if (i == 3) {
				tv_tizhi.setText("痰湿质");
			} else if (i == 4) {
				tv_tizhi.setText("湿热质");
			} else if (i == 5) {
				tv_tizhi.setText("血瘀质");
			} else if (i == 6) {
				tv_tizhi.setText("特禀质");
			} else if (i == 7) {
				tv_tizhi.setText("气郁质");
			} else if (i == 8) {
				tv_tizhi.setText("平和质");
			}

			hnl.addView(view);
		}

		et_tizhi.setText(tizhi);
		et_tendency.setText(tendency);
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		dismissDialogFragment();
		ToastUtil.show(mContext, "获取数据失败", true);
	}

	private void filtrate(List<PhysicalChangesInfo> list) {

		if (list != null && list.size() != 0) {
			for (int i = 0; i < list.size(); i++) {
				// A record counts only if its scores do not hold exactly eight "0" entries; e.g.
				// "0:0:0:0:0:0:0:0:60" is skipped and the next record is tried.
				String[] arr_score = list.get(i).score.split(":");
				int num = 0;
				for (int ii = 0; ii < arr_score.length; ii++) {
					if ("0".equals(arr_score[ii])) {
						num++;
					}
				}

				if (num != 8) {
					// The first qualifying record wins: its scores replace arr, and the loop stops
					// once the tendency is computed.
					arr = arr_score;
					tizhi = list.get(i).tizhi;

					if (!TextUtils.isEmpty(tizhi) && tizhi.length() > 4) {
						tizhi = tizhi.substring(tizhi.length() - 4);
					}

					tendency = sort();
					break;
				} else {
					continue;
				}
			}

			// The chart and rows are redrawn even when no record qualified; arr, tizhi and
			// tendency then keep their earlier values.
			quxian(list);

			initData();
		} else {

			// A null or empty list means there are no test results, so the user is asked whether
			// to take the test.
			showHealthDialog();

		}

	}

	private void getData() {
		showDialogFragment("");
		Message message = handler.obtainMessage();
		requestData(Request.Method.GET, "http://203.0.113.1/testrecords/"
				+ uuid, null, message);
	}

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// A response that arrives after the screen starts closing is ignored, so no views or
			// dialogs are touched.
			if (!isFinishing()) {
				dismissDialogFragment();
				String string = msg.obj.toString();
				LogUtils.log("tizhi++++", string);
				// Only a non-null result from onHandleErrorMessage is treated as the record list.
				Object object = onHandleErrorMessage(ParserManager
						.getPhysicalParser(string));

				if (object != null) {
					filtrate((List<PhysicalChangesInfo>) object);
				}
			}
		}

	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Returns the constitution whose score equals the second-highest value. A bubble sort puts the
	 * scores in descending order, newscore[1] is matched to the first equal entry in arr, and that
	 * index picks the label. E.g. 10,40,25,0,... sorts to 40,25,10,..., and 25 is found at index
	 * 2, giving 气虚体质. Ties resolve to the lowest index.
	 */
	private String sort() {

		String result = "";

		int[] newscore = new int[9];
		for (int i = 0; i < arr.length; i++) {
			newscore[i] = Integer.parseInt(arr[i]);
		}

		for (int i = 0; i < newscore.length - 1; i++) {
			for (int j = 0; j < newscore.length - i - 1; j++) {
				if (newscore[j] < newscore[j + 1]) {
					int temp = newscore[j];
					newscore[j] = newscore[j + 1];
					newscore[j + 1] = temp;
				}
			}
		}

		int num = 0;
		for (int i = 0; i < arr.length; i++) {

			if (String.valueOf(newscore[1]).equals(arr[i])) {
				num = i;
				break;
			}
		}

		if (num == 0) {
			result = "阳虚体质";
		} else if (num == 1) {
			result = "阴虚体质";
		} else if (num == 2) {
			result = "气虚体质";
		} else if (num == 3) {
			result = "痰湿体质";
		} else if (num == 4) {
			result = "湿热体质";
		} else if (num == 5) {
			result = "血瘀体质";
		} else if (num == 6) {
			result = "特禀体质";
		} else if (num == 7) {
			result = "气郁体质";
		} else if (num == 8) {
			result = "平和体质";
		}

		return result;
	}

	// 曲线
	private void quxian(List<PhysicalChangesInfo> list) {

		// Chart points come from the same kind of records filtrate accepts, at most seven of them,
		// each labelled with its formatted creation time.
		List<String> list_score = new ArrayList<String>();
		List<String> list_createtime = new ArrayList<String>();
		for (int i = 0; i < list.size(); i++) {
			String item = list.get(i).score;
			String[] arr_score = item.split(":");
			int num = 0;
			for (int ii = 0; ii < arr_score.length; ii++) {
				if ("0".equals(arr_score[ii])) {
					num++;
				}
			}

			if (num != 8) {
				if (list_score.size() >= 7) {
					break;
				} else {
					list_score.add(list.get(i).score);
					list_createtime.add(TimeUtils.millisToDateTime3(list
							.get(i).createtime));
				}

			}
		}

		// The local table maps the constitution name to a 1-based id. Subtracting 1 gives its
		// position in each score string, so the chart follows the main constitution's score.
		int num = sqliteManager.getIdByTizhi(tizhi) - 1;
		List<Integer> data = new ArrayList<Integer>();
		for (int i = 0; i < list_score.size(); i++) {
			String item = list_score.get(i);
			String[] arr = item.split(":");
			int score = Integer.parseInt(arr[num]);
			data.add(score);
		}

		// Both arrays are filled back to front, so the first record in the list is plotted last;
		// records A, B, C are drawn as C, B, A.
		int[] data_ = new int[data.size()];
		for (int i = 0; i < data.size(); i++) {
			data_[data.size() - 1 - i] = data.get(i);
		}
		String[] data_2 = new String[list_createtime.size()];
		for (int i = 0; i < list_createtime.size(); i++) {
			data_2[list_createtime.size() - 1 - i] = list_createtime.get(i);
		}

		pathView.setData(data_2, data_, data_.length);

	}

	// 标准体质检测、
	public void showHealthDialog() {
		// Confirm opens ConstitutionMeasureActivity2 with flag 0, while cancel only closes the
		// dialog; each button dismisses the dialog first.
		dialog = new CurstomAlertDiaLog(mContext, R.style.MyDialog,
				"暂无体质信息，是否进行标准体质测试？",
				new CurstomAlertDiaLog.OnAlertBtnClickListener() {

					@Override
					public void onAlertBtnClick(Dialog dialog) {
						dialog.dismiss();
						Intent intent = new Intent();
						intent.putExtra("flag", 0);
						intent.setClass(mContext, ConstitutionMeasureActivity2.class);
						startActivity(intent);
					}
				}, new CurstomAlertDiaLog.OnAlertBtnClickListener() {

					@Override
					public void onAlertBtnClick(Dialog dialog) {
						dialog.dismiss();
					}
				});
		dialog.show();

	}

}
