/*
 * Collects a question and at most one local picture, sends them to one doctor, and opens the chat
 * for the message id the server returns. onCreate reads the flag, doctor, payment id and
 * free-clinic extras, and these settle the title and the request fields. submit checks login and
 * text and shows a progress dialog. It then either posts at once or uploads the picture on a
 * worker thread, whose callback returns to the UI thread and calls postMessage with the uploaded
 * URL. The reply reaches handler, which closes the dialog and either opens the chat or reports
 * failure. imgPath is shared by picking, cancelling and submitting.
 */
package com.pelbetia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.umeng.analytics.MobclickAgent;
import com.pelbetia.info.AskDoctorExpertInfo;
import com.pelbetia.localphotos.PicsFolderActvity;
import com.pelbetia.parse.ParserManager;
import com.pelbetia.utils.ImageLoaderUtils;
import com.pelbetia.utils.ToastUtil;
import com.pelbetia.utils.UpLoadSingleUtil;

import org.json.JSONObject;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import zjtr.client.android.R;

/**
 * 向医生提问（免费/付费），提交后进入问诊聊天
 * flag：1免费提问 2付费图文咨询 3义诊 4私人医生 5向该医生提问 9糖尿病提问
 */
public class AskDoctorSubmitActivity extends BaseActivity implements View.OnClickListener {

	private ImageView iv_back;
	private TextView tv_title;
	private TextView tv_doctor;
	private EditText et_content;
	private ImageView iv_add_img;
	private ImageView iv_img;
	private Button bt_submit;

	/**
	 * Only picks the title text below; it is not sent with the question. It is 1 when the extra is
	 * absent.
	 */
	private int flag;
	/**
	 * May be null; then "did" is sent as an empty string and the doctor line is hidden.
	 */
	private AskDoctorExpertInfo doctorInfo;
	/**
	 * Forwarded as "pay" only when non-empty, so a missing extra simply leaves the field out.
	 */
	private String payid;
	private String free_clinic;
	/** 选中的本地图片路径 */
	private String imgPath;

	/**
	 * Request code for the picture picker; onActivityResult matches on it.
	 */
	private static final int pick_photo = 1;
	/**
	 * Tags the post Message so the reply can be told apart when it comes back.
	 */
	private static final int post_message = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ask_doctor_submit);
		flag = getIntent().getIntExtra("flag", 1);
		doctorInfo = (AskDoctorExpertInfo) getIntent().getSerializableExtra("doctorInfo");
		payid = getIntent().getStringExtra("payid");
		free_clinic = getIntent().getStringExtra("free_clinic");
		initView();
	}

	private void initView() {
		ImageView iv_home = (ImageView) findViewById(R.id.iv_home);
		// The home shortcut is shown only when activityCount is at least 3 or exactly -1;
		// otherwise it stays in its layout state but still has a listener.
		if (activityCount >= 3 || activityCount == -1) {
			iv_home.setVisibility(View.VISIBLE);
		}
		iv_home.setOnClickListener(this);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setVisibility(View.VISIBLE);
		iv_back.setOnClickListener(this);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setVisibility(View.VISIBLE);
		// Flag 5 and any other value not listed here fall to the default title.
		switch (flag) {
		case 1:
			tv_title.setText("免费提问");
			break;
		case 2:
			tv_title.setText("图文咨询");
			break;
		case 3:
			tv_title.setText("义诊提问");
			break;
		case 4:
			tv_title.setText("私人医生咨询");
			break;
		case 9:
			tv_title.setText("糖尿病咨询");
			break;
		default:
			tv_title.setText("提问");
			break;
		}
		tv_doctor = (TextView) findViewById(R.id.tv_doctor);
		// The doctor line needs both a doctor object and a non-empty name; either missing hides it
		// with GONE, so it takes no space.
		if (doctorInfo != null && !TextUtils.isEmpty(doctorInfo.name)) {
			tv_doctor.setText("咨询医生：" + doctorInfo.name);
			tv_doctor.setVisibility(View.VISIBLE);
		} else {
			tv_doctor.setVisibility(View.GONE);
		}
		et_content = (EditText) findViewById(R.id.et_content);
		iv_add_img = (ImageView) findViewById(R.id.iv_add_img);
		iv_add_img.setOnClickListener(this);
		iv_img = (ImageView) findViewById(R.id.iv_img);
		iv_img.setOnClickListener(this);
		bt_submit = (Button) findViewById(R.id.bt_submit);
		bt_submit.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(AskDoctorSubmitActivity.class.getSimpleName());
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(AskDoctorSubmitActivity.class.getSimpleName());
		MobclickAgent.onPause(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.iv_home:
			screenManager.backMainActivity();
			break;
		case R.id.iv_add_img:
			// The chosen paths come back through onActivityResult under pick_photo.
			startActivityForResult(new Intent(mContext, PicsFolderActvity.class), pick_photo);
			break;
		case R.id.iv_img:
			// 点击已选图片取消
			imgPath = null;
			iv_img.setImageDrawable(null);
			iv_img.setVisibility(View.GONE);
			break;
		case R.id.bt_submit:
			submit();
			break;
		default:
			break;
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Accepts only result code 1 with a non-null intent; any other result leaves the current
		// selection unchanged.
		if (requestCode == pick_photo && resultCode == 1 && data != null) {
			List<String> urls = (List<String>) data.getSerializableExtra("urls");
			if (urls != null && urls.size() > 0) {
				// Only the first path is kept. For example, three picked paths give the warning
				// toast and urls.get(0) is used.
				if (urls.size() > 1) {
					ToastUtil.show(mContext, "只能添加一张图片", true);
				}
				imgPath = urls.get(0);
				iv_img.setVisibility(View.VISIBLE);
				ImageLoaderUtils.displayImage("file://" + imgPath, iv_img, 0);
			}
		}
	}

	private void submit() {
		// When isStartLogin reports true, nothing is validated or sent.
		if (isStartLogin(true)) {
			return;
		}
		// The text is trimmed first, so input made only of spaces counts as empty.
		if (TextUtils.isEmpty(et_content.getText().toString().trim())) {
			ToastUtil.show(mContext, "问题内容不能为空", true);
			return;
		}
		// The dialog is shown before either branch. Every later path must dismiss it: the upload
		// error paths and handler both do.
		showDialogFragment("正在提交，请稍候...");
		if (TextUtils.isEmpty(imgPath)) {
			postMessage(null);
		} else {
			uploadFile(imgPath);
		}
	}

	/**
	 * 上传图片，成功后提交问题
	 */
	private void uploadFile(final String path) {
		// The upload is started on a new thread. Its callbacks are moved back with runOnUiThread
		// before any view or dialog is touched.
		new Thread() {
			public void run() {
				// A shared instance is used, and its listener is replaced on every upload.
				UpLoadSingleUtil instance = UpLoadSingleUtil.getInstance(prefrences);
				instance.setUploadProcessListener(new UpLoadSingleUtil.OnUploadProcessListener() {
					@Override
					public void onUploadProcess(int uploadSize) {
					}

					@Override
					public void onUploadDone(int responseCode, final String message, String filePath) {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								// If the screen is already closing, the reply is dropped and no
								// question is posted.
								if (isFinishing()) {
									return;
								}
								try {
									JSONObject jsonObject = new JSONObject(message);
									// A reply of type "Error" stops here. Otherwise the "url"
									// field is passed on; optString gives "" when it is missing,
									// and postMessage then sends no picture fields.
									if (jsonObject.optString("type").equalsIgnoreCase("Error")) {
										dismissDialogFragment();
										ToastUtil.show(mContext, "上传文件失败", true);
										onHandleErrorMessage(ParserManager.getErrorInfo(message));
									} else {
										postMessage(jsonObject.optString("url"));
									}
								} catch (Exception e) {
									e.printStackTrace();
									dismissDialogFragment();
									ToastUtil.show(mContext, "上传文件失败", true);
								}
							}
						});
					}

					@Override
					public void initUpload(long fileSize) {
					}
				});
				// TreeMap keeps the form parameters ordered by key.
				SortedMap<String, String> param = new TreeMap<String, String>();
				param.put("uid", uuid);
				// Uploads the file as type "jpg" under the form field "file", to a path that ends
				// with the user's uuid.
				instance.uploadFile(new File(path), "jpg", "file", "http://203.0.113.10/v2/post_file/" + uuid, param);
			}
		}.start();
	}

	/**
	 * 提交问题
	 *
	 * @param imgUrl 已上传图片的地址，没有图片时为null
	 */
	private void postMessage(String imgUrl) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("uid", uuid);
		// The question always carries uid, did and the trimmed text.
		map.put("did", doctorInfo != null ? doctorInfo.uuid : "");
		map.put("question", et_content.getText().toString().trim());
		// A picture is sent as ctype "image" with its uploaded URL as content, next to the
		// question text.
		if (!TextUtils.isEmpty(imgUrl)) {
			map.put("ctype", "image");
			map.put("content", imgUrl);
		}
		if (!TextUtils.isEmpty(payid)) {
			map.put("pay", payid);
		}
		if (!TextUtils.isEmpty(free_clinic)) {
			map.put("free_clinic", free_clinic);
		}
		// The reply comes back to handler with its body in msg.obj.
		Message message = handler.obtainMessage();
		message.what = post_message;
		requestData(Request.Method.POST, "http://203.0.113.10/post_message", map, message);
	}

	/**
	 * Closes the dialog and parses a message id. A null result from onHandleErrorMessage ends with
	 * no further toast. An empty id shows a failure toast. A non-empty id opens a one-to-one chat
	 * (isGroup false) and finishes, so Back does not return to the filled form.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (!isFinishing()) {
				dismissDialogFragment();
				Object object = onHandleErrorMessage(ParserManager.getMsgIdParser(msg.obj.toString()));
				if (object != null && !TextUtils.isEmpty(object.toString())) {
					ToastUtil.show(mContext, "提交成功", true);
					Intent intent = new Intent(mContext, ChatActivity.class);
					intent.putExtra("msgId", object.toString());
					intent.putExtra("isGroup", false);
					startActivity(intent);
					finish();
				} else if (object != null) {
					ToastUtil.show(mContext, "提交失败", true);
				}
			}
		}
	};
}
