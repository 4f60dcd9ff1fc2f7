/*
 * Lets the user write a report text, attach up to three photos from the camera or gallery, and
 * post it. Chosen photos are kept as local paths in map, each mapped to an uploaded flag, and the
 * thumbnail row is rebuilt from map after each change; tapping a thumbnail opens a viewer that can
 * send back a delete request. On submit, a worker thread passes each photo to uploadFile, whose
 * callbacks fill urlMap with server URLs; submitData then sends the text plus those URLs, and
 * handler closes the activity on success. The shared bool flag lets a failed upload stop the
 * remaining uploads and the final submission.
 */
package com.pelbetia.activity2;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.MediaStore.MediaColumns;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.pelbetia.activity.BaseActivity;
import com.pelbetia.activity.ShowPhotoViewActivity;
import com.pelbetia.info.SaveHealthRecordInfo;
import com.pelbetia.parse.ParserManager;
import com.pelbetia.utils.FileUtils;
import com.pelbetia.utils.ImageCatchUtils;
import com.pelbetia.utils.LogUtils;
import com.pelbetia.utils.TextContentUtils;
import com.pelbetia.utils.ToastUtil;
import com.pelbetia.utils.UpLoadSingleUtil;
import com.pelbetia.utils.UpLoadSingleUtil.OnUploadProcessListener;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONObject;

import zjtr.client.android.R;

/**
 * 上传报告
 * 
 * 
 */
public class PathographyActivity extends BaseActivity implements
		OnClickListener {

	private ImageView iv_back;
	private Button bt_right;
	private EditText et_content;
	private ImageView iv_add_pic;
	private Dialog dialog;
	/**
	 * Path of the latest photo. It is set before the camera starts so the PHOTO result, which
	 * carries no path, can still add it; for gallery picks it is set from the media lookup.
	 */
	private String imgPath;
	/**
	 * Request code for the camera; also used as the result code returned to the caller after a
	 * successful submission.
	 */
	private static final int PHOTO = 100;
	private static final int PHOTO_ALBUM = 101;
	/**
	 * Local photo paths in the order they were picked, each mapped to whether it has been
	 * uploaded; its size drives the three-photo limit and the thumbnail row.
	 */
	private LinkedHashMap<String, Boolean> map = new LinkedHashMap<String, Boolean>();
	/**
	 * Maps a local path to the URL the upload server returned for it; insertion order decides
	 * photo1, photo2 and so on in the submitted JSON.
	 */
	private LinkedHashMap<String, String> urlMap = new LinkedHashMap<String, String>();
	private ImageCatchUtils catchUtils;
	private LinearLayout ll_pic;
	private SaveHealthRecordInfo info;
	private static final int DELETE = 102;
	private TextView tv_title;
	/**
	 * Optional extras from the starting intent, forwarded with the report only when non-empty.
	 */
	private String service_type;
	private String scard_id;
	private String did;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		service_type = getIntent().getStringExtra("service_type");
		scard_id = getIntent().getStringExtra("scard_id");
		did = getIntent().getStringExtra("did");
		setContentView(R.layout.activity_pathography);
		ImageView iv_home = (ImageView) findViewById(R.id.iv_home);
		// The home shortcut is shown only when the activity count is at least three or is -1.
		if (activityCount >= 3 || activityCount == -1) {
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
		tv_title.setText("上传报告");
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setVisibility(View.VISIBLE);
		iv_back.setOnClickListener(this);
		bt_right = (Button) findViewById(R.id.bt_right);
		bt_right.setVisibility(View.VISIBLE);
		bt_right.setText("上传");
		bt_right.setOnClickListener(this);
		et_content = (EditText) findViewById(R.id.et_content);
		iv_add_pic = (ImageView) findViewById(R.id.iv_add_pic);
		iv_add_pic.setOnClickListener(this);
		catchUtils = new ImageCatchUtils();
		ll_pic = (LinearLayout) findViewById(R.id.ll_pic);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_add_pic:
			showCustomDialog();
			break;
		// bt_1 to bt_3 belong to the bottom dialog built in showCustomDialog, which registers this
		// activity as their listener: camera, gallery, cancel.
		case R.id.bt_1:
			dialog.dismiss();
			getImageFromCamera();
			break;
		case R.id.bt_2:
			dialog.dismiss();
			Intent intent = new Intent(Intent.ACTION_PICK);
			intent.setType("image/*");
			startActivityForResult(intent, PHOTO_ALBUM);
			break;
		case R.id.bt_3:
			dialog.dismiss();
			break;
		case R.id.iv_back:
			onBackPressed();
			break;
		case R.id.bt_right:
			submit();
			break;
		default:
			break;
		}

	}

	/**
	 * 提交
	 */
	public void submit() {
		// Blank or whitespace-only text blocks submission. The progress dialog is shown only past
		// this check and is dismissed by handler, onErrorResponse or a failed upload.
		if (TextUtils.isEmpty(et_content.getText().toString().trim())) {
			ToastUtil.show(mContext, "内容不能为空", true);
		} else {
			showDialogFragment("正在提交，请稍候...");
			if (map.size() == 0) {
				submitData();
			} else {
				bool = true;
				// Uploads run off the UI thread one path at a time. The loop re-checks bool and
				// isFinishing before each one, so a failed upload or a closing activity skips the
				// rest.
				new Thread() {
					@Override
					public void run() {
						for (String key : map.keySet()) {
							if (bool && !isFinishing()) {
								uploadFile(key);
							} else {
								break;
							}
						}
						if (bool && !isFinishing()) {
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									// Checked again on the UI thread because an upload failure
									// posted earlier may have cleared bool after the worker's own
									// check.
									if (bool) {
										submitData();
									}
								}
							});
						}
					}
				}.start();
			}

		}
	}

	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (!isFinishing()) {
				dismissDialogFragment();
				String str = msg.obj.toString();
				LogUtils.log("上传。。。报告", str);
				switch (msg.what) {
				case 1: {
					// The parsed reply passes through onHandleErrorMessage, which yields null for
					// an error reply. Otherwise the string "true" (in any case) counts as success:
					// the caller receives PHOTO as the result and the activity closes.
					Object object = onHandleErrorMessage(ParserManager
							.getSubmitParser(str));
					if (object != null) {
						String bool = object.toString();
						if ("true".equalsIgnoreCase(bool)) {
							ToastUtil.show(mContext, "上传成功", true);
							PathographyActivity.this.setResult(PHOTO);
							finish();
						} else {
							ToastUtil.show(mContext, "上传失败", true);
						}
					}
					break;
				}
				}
			}

		}
	};

	private void submitData() {
		if (!TextUtils.isEmpty(uuid) && !isFinishing()) {
			String record_content = et_content.getText().toString();
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("content", record_content);

				// Photo keys are numbered from 1 in urlMap order. For example, uploaded photos A
				// then B give {"content": text, "photo1": urlA, "photo2": urlB}.
				int i = 1;
				for (String key : urlMap.keySet()) {
					jsonObject.put("photo" + i, urlMap.get(key));
					i++;
				}
				Message msg = handler.obtainMessage();
				msg.what = 1;
				Map<String, String> params = new HashMap<String, String>();
				params.put("uuid", uuid);
				// The text and photo URLs travel together as one JSON string in the content
				// parameter. An empty inherited uuid skips the request entirely.
				params.put("content", jsonObject.toString());
				if (!TextUtils.isEmpty(service_type)) {
					params.put("service_type", service_type);
				}
				if (!TextUtils.isEmpty(scard_id)) {
					params.put("scard_id", scard_id);
				}
				if (!TextUtils.isEmpty(did)) {
					params.put("did", did);
				}
				requestData(
						Request.Method.POST,
						"http://203.0.113.10/save_custom/baogao", params,
						msg);
			} catch (Exception e) {
			}
		}
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		if (!isFinishing()) {
			dismissDialogFragment();
			Message msg = error.msg;
			ToastUtil.show(mContext, "上传报告失败", true);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == PHOTO_ALBUM) {
			if (data != null && resultCode == RESULT_OK) {
				Uri uri = data.getData();
				imgPath = getPath(uri);
				// Picking the same image twice keeps a single entry with its existing uploaded
				// flag, since only absent paths are added.
				if (map.get(imgPath) == null) {
					map.put(imgPath, false);
				}
				setImage();
			}
		} else if (requestCode == PHOTO) {
			if (resultCode == RESULT_OK) {
				if (map.get(imgPath) == null) {
					map.put(imgPath, false);
				}
				setImage();
			}
		} else if (requestCode == DELETE) {
			// The viewer reports a deletion with delete="delete" and the path in value. Both maps
			// drop that path, so it is neither shown nor submitted.
			if (data != null) {
				String delete = data.getStringExtra("delete");
				if ("delete".equalsIgnoreCase(delete)) {
					String value = data.getStringExtra("value");
					map.remove(value);
					urlMap.remove(value);
					setImage();
				}
			}
		}
	}

	/**
	 * 从相册获取图片
	 * 
	 * @param uri
	 */
	public String getPath(Uri uri) {
		// Resolves a gallery URI to a file path through the media DATA column. Returns the empty
		// string when the query gives no cursor or no rows.
		String path = "";
		String[] projection = { MediaColumns.DATA };
		Cursor cursor = getContentResolver().query(uri, projection, null, null,
				null);
		if (cursor != null) {
			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					path = cursor.getString(column_index);
				}
				cursor.close();
			}
		}
		return path;
	}

	/**
	 * 设置图片
	 */
	public void setImage() {
		// Hiding the add button at three photos is what caps the selection, since the source
		// dialog can only be opened from that button.
		if (map.size() >= 3) {
			iv_add_pic.setVisibility(View.GONE);
		} else {
			iv_add_pic.setVisibility(View.VISIBLE);
		}
		// The row is rebuilt from scratch after a 100 ms delay. Each path becomes an 80 dp
		// center-cropped thumbnail with a 10 dp left margin, decoded at that size; tapping it
		// opens the viewer with DELETE as the request code.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				ll_pic.removeAllViews();
				for (final String key : map.keySet()) {

					ImageView picImageView = new ImageView(mContext);
					LayoutParams params = new LayoutParams(
							TextContentUtils.Dp2Px(mContext, 80),
							TextContentUtils.Dp2Px(mContext, 80));
					params.setMargins(TextContentUtils.Dp2Px(mContext, 10), 0,
							0, 0);
					picImageView.setLayoutParams(params);
					ll_pic.addView(picImageView);
					picImageView.setScaleType(ScaleType.CENTER_CROP);
					picImageView.setImageBitmap(catchUtils.getBitmapFromFile(
							new File(key),
							TextContentUtils.Dp2Px(mContext, 80),
							TextContentUtils.Dp2Px(mContext, 80)));
					picImageView.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(mContext,
									ShowPhotoViewActivity.class);
							intent.putExtra("photo", key);
							startActivityForResult(intent, DELETE);

						}
					});
				}
			}
		}, 100);

	}

	/**
	 * 底部弹出选择上传照片的方式
	 */
	public void showCustomDialog() {
		dialog = new Dialog(this, R.style.dialog);
		View contentView = getLayoutInflater().inflate(
				R.layout.dialog_selected_pic, null);
		dialog.setContentView(contentView, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		Button bt_1 = (Button) contentView.findViewById(R.id.bt_1);
		bt_1.setOnClickListener(this);
		Button bt_2 = (Button) contentView.findViewById(R.id.bt_2);
		bt_2.setOnClickListener(this);
		Button bt_3 = (Button) contentView.findViewById(R.id.bt_3);
		bt_3.setOnClickListener(this);
		dialog.setCanceledOnTouchOutside(true); // 外部点击取消
		Window window = dialog.getWindow();
		window.setWindowAnimations(R.style.dialog_animstyle); // 添加动画
		WindowManager.LayoutParams lp = window.getAttributes();
		// Full display width plus bottom gravity makes the dialog span the screen at the bottom.
		lp.width = getWindowManager().getDefaultDisplay().getWidth(); // 设置宽度
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT; // 设置高度
		lp.gravity = Gravity.BOTTOM;
		dialog.onWindowAttributesChanged(lp);
		dialog.show();
	}

	/**
	 * 拍照获取图片
	 */
	protected void getImageFromCamera() {
		// 判断内存卡是否可用，可用的话就进行存储
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			// Camera output goes to a timestamped .jpg in the external photos directory, which is
			// created if missing; its absolute path is kept in imgPath for the PHOTO result.
			String temp_path = FileUtils.getExDirectoryPath(mContext)
					+ "/zjtr_client/photos/"; // 外部存储器上的照片目录
			File dir = new File(temp_path);
			if (!dir.exists()) {
				dir.mkdirs(); // 自动创建多层目录
			}
			// 获取摄像头拍摄的图片并保存到指定的路径
			File file = new File(temp_path + System.currentTimeMillis()
					+ ".jpg");
			imgPath = file.getAbsolutePath();
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
			intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
			startActivityForResult(intent, PHOTO);
		} else {
			Toast.makeText(getApplicationContext(), "请确认已经插入SD卡",
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * URL read from the latest upload reply, copied into urlMap for the matching path.
	 */
	private String urls;

	/**
	 * 上传文件
	 * 
	 * @param path
	 */
	public void uploadFile(String path) {
		UpLoadSingleUtil util = UpLoadSingleUtil.getInstance(prefrences);
		util.setUploadProcessListener(new OnUploadProcessListener() {

			@Override
			public void onUploadProcess(int uploadSize) {
			}

			@Override
			public void initUpload(long fileSize) {
			}

			@Override
			public void onUploadDone(int responseCode, final String message,
					final String path) {
				PathographyActivity.this.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						try {
							JSONObject jsonObject = new JSONObject(message);
							String type = jsonObject.optString("type");
							urls = jsonObject.optString("url");
							if (type.equalsIgnoreCase("Error")) {
								dismissDialogFragment();
								ToastUtil.show(mContext, "上传文件失败", true);
								onHandleErrorMessage(ParserManager
										.getErrorInfo(message));
								bool = false;
							} else {
								map.put(path, true);
								urlMap.put(path, urls);
							}
						} catch (Exception e) {
							e.printStackTrace();
							dismissDialogFragment();
							ToastUtil.show(mContext, "上传文件失败", true);
							bool = false;
						}
					}
				});
			}
		});
		// Each upload sends the file, tagged png under the form field file, with uid set to the
		// user's uuid; the same uuid is appended to the upload path.
		SortedMap<String, String> map = new TreeMap<String, String>();
		map.put("uid", uuid);
		util.uploadFile(new File(path), "png", "file",
				"http://203.0.113.10/v2/post_file/" + uuid, map);
	}

	/**
	 * Shared by the upload thread and the UI callbacks; submit resets it to true before each
	 * batch.
	 */
	private boolean bool = true;

}
