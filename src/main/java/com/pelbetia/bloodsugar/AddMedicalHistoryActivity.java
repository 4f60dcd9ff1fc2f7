/*
 * Lets the user write a medical-record note, choose the record time and attach up to three photos
 * from the camera or gallery, then submits it all as one record. Confirming validates the note and
 * time, shows a progress dialog and sets imgNumber to the photo count. compressImg then shrinks
 * and uploads each photo on background threads. Each finished upload runs on the UI thread, lowers
 * imgNumber and appends the returned url to imgString. When the count reaches zero,
 * users_diabetes_bl_add posts the note, image urls and ctime, and handler reports the outcome.
 * With no photos the record is posted at once.
 */
package com.pelbetia.bloodsugar;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.MediaStore.MediaColumns;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelbetia.activity.BaseActivity;
import com.pelbetia.parse.ParserManager;
import com.pelbetia.utils.DialogUtils;
import com.pelbetia.utils.FileUtils;
import com.pelbetia.utils.ImageCatchUtils;
import com.pelbetia.utils.ImageLoaderUtils;
import com.pelbetia.utils.LogUtils;
import com.pelbetia.utils.OthersUtils;
import com.pelbetia.utils.TimeUtils;
import com.pelbetia.utils.ToastUtil;
import com.pelbetia.utils.UpLoadSingleUtil;
import com.pelbetia.view.wheel.ScreenInfo;
import com.pelbetia.view.wheel.WheelMain;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONObject;

import zjtr.client.android.R;

public class AddMedicalHistoryActivity extends BaseActivity implements OnClickListener {

    private ImageView iv_back, iv_add_img;
    private EditText et_remark;
    private LinearLayout ll_time, ll_img_content;
    private TextView tv_title, tv_time;
    private Button bt_confirm, bt_right;
    /**
     * Holds the date-time picker dialog so that the tv_cancel and tv_sure cases in onClick can
     * dismiss it; dialog below holds the camera/gallery sheet instead.
     */
    private DialogUtils dialog2;
    private WheelMain wheelMain;
    /**
     * Record time in epoch milliseconds: set to now in initView and replaced when the picker is
     * confirmed. It is sent as rt and must not lie in the future.
     */
    private long ctime;
    private Dialog dialog;
    /**
     * Semicolon-joined server urls of the uploaded photos, built up by upload callbacks and sent
     * as img.
     */
    private StringBuilder imgString = new StringBuilder();
    /**
     * Local file paths of the chosen photos, in the order they were picked; setImage adds to it
     * and compressImg reads it.
     */
    private List<String> imgList = new ArrayList<String>();
    private ImageCatchUtils catchUtils;
    /**
     * Target file path handed to the camera, kept so onActivityResult can show that file when the
     * camera returns.
     */
    private String imgPathCamera = "";
    /**
     * Uploads still outstanding: set to imgList.size() on confirm and lowered once per finished
     * upload; the record is posted when it reaches zero.
     */
    private int imgNumber = 0;
    private static final int PHOTO = 100;// 拍照
    private static final int PHOTO_ALBUM = 101; // 相册选择图片

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_medical_history);
        initView();
    }

    private void initView() {
        ImageView iv_home = (ImageView) findViewById(R.id.iv_home);
        // The home shortcut is only shown when activityCount is at least 3 or equals -1; otherwise
        // it stays at its layout visibility.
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
        tv_title.setText("病历");
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setVisibility(View.VISIBLE);
        iv_back.setOnClickListener(this);
        bt_right = (Button) findViewById(R.id.bt_right);
        bt_right.setVisibility(View.VISIBLE);
        bt_right.setText("病历记录");
        bt_right.setOnClickListener(this);
        et_remark = (EditText) findViewById(R.id.et_remark);
        iv_add_img = (ImageView) findViewById(R.id.iv_add_img);
        ll_time = (LinearLayout) findViewById(R.id.ll_time);
        tv_time = (TextView) findViewById(R.id.tv_time);
        bt_confirm = (Button) findViewById(R.id.bt_confirm);
        ll_img_content = (LinearLayout) findViewById(R.id.ll_img_content);
        catchUtils = new ImageCatchUtils();

        ll_time.setOnClickListener(this);
        bt_confirm.setOnClickListener(this);
        iv_add_img.setOnClickListener(this);
        // Label and ctime both start from the current time, so confirming without opening the
        // picker records "now".
        tv_time.setText(TimeUtils.millisToDate6(System.currentTimeMillis() + ""));
        ctime = System.currentTimeMillis();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Builds a fresh picker each time, seeded with the current date and time;
            // Calendar.MONTH is zero-based and is passed on unchanged.
            case R.id.ll_time:
                // 获取布局的View 将wheelMain设置布局View
                View timepickerview = LayoutInflater.from(this).inflate(R.layout.timepicker, null);
                ScreenInfo screenInfo = new ScreenInfo(this);
                wheelMain = new WheelMain(timepickerview, true);
                wheelMain.screenheight = screenInfo.getHeight();
                Calendar calendar = Calendar.getInstance();
                int year = calendar.get(Calendar.YEAR);
                int month = calendar.get(Calendar.MONTH);
                int day = calendar.get(Calendar.DATE);
                int hour = calendar.get(Calendar.HOUR_OF_DAY);
                int minutes = calendar.get(Calendar.MINUTE);
                wheelMain.initDateTimePicker(year, month, day, hour, minutes);
                // This activity is passed as the dialog's listener, which is why the picker's
                // tv_cancel and tv_sure ids arrive in this switch.
                dialog2 = new DialogUtils().getDialog(this, this).setMyChildView(timepickerview).show();
                break;
            case R.id.bt_confirm:
                // An empty note stops the save before any dialog or upload starts.
                if (TextUtils.isEmpty(et_remark.getText().toString())) {
                    ToastUtil.show(mContext, "未填写病例", true);
                    return;
                }
                // A picked time later than now is rejected; ctime comes from the picker in the
                // tv_sure case.
                if (ctime > System.currentTimeMillis()) {
                    ToastUtil.show(mContext, "该时间还未到达", true);
                    return;
                }
                showDialogFragment("");
                // The counter must be set before compressImg starts threads, so that upload
                // callbacks count down from the right number.
                imgNumber = imgList.size();
                compressImg();
                // With no photos no upload callback will ever post, so the record is sent here;
                // with photos the last upload callback sends it.
                if (imgNumber == 0) {
                    users_diabetes_bl_add();
                }
                break;
            case R.id.iv_add_img:
                showCustomDialog();
                break;
            case R.id.tv_cancel:
                dialog2.dismiss();
                break;
            case R.id.tv_sure:
                LogUtils.log("time++++", wheelMain.getTime());
                dialog2.dismiss();
                tv_time.setText(wheelMain.getTime());
                // The picker's text is shown as-is and also parsed back into milliseconds, so
                // label and ctime stay in step.
                ctime = TimeUtils.stringTomillis(wheelMain.getTime());
                break;
            // bt_1, bt_2 and bt_3 belong to the sheet built in showCustomDialog; each closes the
            // sheet first.
            case R.id.bt_1:
                dialog.dismiss();
                getImageFromCamera();
                break;
            // Gallery pick; the result comes back to onActivityResult under PHOTO_ALBUM.
            case R.id.bt_2:
                dialog.dismiss();
                Intent pickIntent = new Intent(Intent.ACTION_PICK);
                pickIntent.setType("image/*");
                startActivityForResult(pickIntent, PHOTO_ALBUM);
                break;
            case R.id.bt_3:
                dialog.dismiss();
                break;
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.bt_right:
                // Opens the record list with index 5; AddSugarActivity opens the same activity
                // with index 1.
                Intent intent = new Intent(mContext, MyBloodSugarActivity.class);
                intent.putExtra("index", 5);
                startActivity(intent);
                break;
            default:
                break;
        }
    }


    /**
     * @Description: 压缩图片
     */
    private void compressImg() {
        // Runs on a worker thread so decoding and compressing do not block the UI; each photo is
        // handed to uploadFile as soon as it is written, without waiting for earlier uploads.
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < imgList.size(); i++) {
                    // The name joins the current millis with the index i, so two photos written in
                    // the same millisecond still get distinct cache files.
                    String path = mContext.getCacheDir().getAbsolutePath() + File.separator + System.currentTimeMillis() + "_" + i + ".jpg";
                    File f = new File(path);
                    // getimage scales the photo down, reviewPicRotate is given the original path,
                    // and the result is written to the cache file f.
                    FileUtils.compressBmpToFile(FileUtils.reviewPicRotate(getimage(imgList.get(i)), imgList.get(i)), f);
                    uploadFile(path);
                }
            }
        }).start();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Message code that tags the save request so handler's switch picks the matching case.
     */
    private final int users_diabetes_bl_add = 0;

    private void users_diabetes_bl_add() {
        String url = "http://203.0.113.10/users/diabetes/bl/add/" + uuid;
        Message message = handler.obtainMessage();
        message.what = users_diabetes_bl_add;
        Map<String, String> map = new HashMap<String, String>();
        map.put("detail", et_remark.getText().toString());
        // img is omitted entirely when no url was collected, as in a save without photos.
        if (!TextUtils.isEmpty(imgString.toString())) {
            map.put("img", imgString.toString());
        }
        // rt goes out as the decimal string of ctime, e.g. "1700000000000".
        map.put("rt", ctime + "");
        requestData(1, url, map, message);
    }

    public void uploadFile(final String path) {
        // Each upload runs on its own thread. The listener runs its result handling through
        // runOnUiThread, so imgNumber and imgString are only changed on the UI thread.
        new Thread() {
            public void run() {
                UpLoadSingleUtil instance = UpLoadSingleUtil.getInstance(prefrences);
                instance.setUploadProcessListener(new UpLoadSingleUtil.OnUploadProcessListener() {
                    @Override
                    public void onUploadProcess(int uploadSize) {

                    }

                    @Override
                    public void onUploadDone(int responseCode, final String message, final String filePath) {
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                // Lowered before the reply is parsed, so a failed or unparsable
                                // upload still counts as finished.
                                imgNumber--;
                                LogUtils.log("msg", message + "filePath++++" + filePath);
                                try {
                                    JSONObject jsonObject = new JSONObject(message);
                                    // A reply whose type is "Error" (any letter case) closes the
                                    // progress dialog and shows a failure, and the record is not
                                    // posted from this callback.
                                    if (jsonObject.optString("type").equalsIgnoreCase("Error")) {
                                        dismissDialogFragment();
                                        ToastUtil.show(mContext, "上传文件失败", true);
                                        onHandleErrorMessage(ParserManager.getErrorInfo(message));
                                    } else {
                                        String filename = jsonObject.optString("url");
                                        // The separator goes only between urls: after "a.jpg" and
                                        // "b.jpg" the value is "a.jpg;b.jpg".
                                        if (!TextUtils.isEmpty(imgString.toString())) {
                                            imgString.append(";");
                                        }
                                        imgString.append(filename);
                                        // Only the callback that brings the counter to zero or
                                        // below posts the record, after all urls are in imgString.
                                        if (imgNumber <= 0) users_diabetes_bl_add();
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
                SortedMap<String, String> param = new TreeMap<String, String>();
                // The upload carries the stored login_uuid as uid, or an empty string if none is
                // stored.
                param.put("uid", prefrences.getString("login_uuid", ""));
                instance.uploadFile(new File(path), "jpg", "file", "http://203.0.113.10/v2/post_file/" + uuid, param);
            }
        }.start();
    }

    /**
     * 底部显示照相机图库的弹框
     */
    public void showCustomDialog() {
        dialog = new Dialog(this, R.style.dialog);
        View view = getLayoutInflater().inflate(R.layout.dialog_selected_pic, null);
        dialog.setContentView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        Button bt_1 = (Button) view.findViewById(R.id.bt_1);
        bt_1.setOnClickListener(this);
        Button bt_2 = (Button) view.findViewById(R.id.bt_2);
        bt_2.setOnClickListener(this);
        Button bt_3 = (Button) view.findViewById(R.id.bt_3);
        bt_3.setOnClickListener(this);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        window.setWindowAnimations(R.style.dialog_animstyle);
        WindowManager.LayoutParams lp = window.getAttributes();
        // Full display width, content height and bottom gravity make the sheet span the bottom
        // edge of the screen.
        lp.width = getWindowManager().getDefaultDisplay().getWidth();
        lp.height = LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM;
        dialog.onWindowAttributesChanged(lp);
        dialog.show();
    }

    public void setImage(final String imgPath) {
        // The thumbnail is added after a 100 ms delay through a Handler created on the calling
        // thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ImageView img = new ImageView(mContext);
                // 60 dp square thumbnails with a 10 dp right gap, center-cropped, appended in pick
                // order.
                LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(OthersUtils.Dp2Px(mContext, 60), OthersUtils.Dp2Px(mContext, 60));
                ll.setMargins(0, 0, OthersUtils.Dp2Px(mContext, 10), 0);
                img.setLayoutParams(ll);
                img.setScaleType(ScaleType.CENTER_CROP);
                LogUtils.log("dsfdsf", "file://" + imgPath);
                ImageLoaderUtils.displayImage(("file://" + imgPath), img, 0);
                ll_img_content.addView(img);
                imgList.add(imgPath);
                // Once the third photo is added, the add button is hidden, which caps the list at
                // three.
                if (imgList.size() > 2) {
                    iv_add_img.setVisibility(View.GONE);
                }
            }
        }, 100);


    }

    /*
     * 获取图片路径 响应startActivityForResult
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (resultCode == RESULT_OK) {
            // A gallery result needs a non-null Intent for its Uri; a gallery result without data
            // falls to the else branch, where it matches nothing.
            if (data != null && requestCode == PHOTO_ALBUM) {
                Uri uri = data.getData();
                LogUtils.log("eeeeee", uri.getPath());
                if (requestCode == PHOTO_ALBUM) {
                    String imgPath = getPath(uri);
                    setImage(imgPath);
                }
            } else {
                // The camera writes to the file passed as EXTRA_OUTPUT, so the saved imgPathCamera
                // is used instead of the returned data.
                if (requestCode == PHOTO) {
                    setImage(imgPathCamera);
                }
            }
        }
    }

    /*
     * 由URI得到路径
     * @param URI
     * @return path
     */
    public String getPath(Uri uri) {
        String path = "";
        if (uri != null && uri.toString().contains("file://")) {
            path = uri.toString().substring(7);
            return path;
        }
        // 使用android游标的接口，必须使用游标，并非一个类解决，实现对应的关系
        final String[] projection = {MediaColumns.DATA};
        // 得到游标
        Cursor cursor = getContentResolver().query(uri, projection, null, null,
                null);
        if (cursor != null) {
            int column_index = cursor.getColumnIndexOrThrow(MediaColumns.DATA);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    path = cursor.getString(column_index);
                }
                cursor.close();
            }
        }
        return path;
    }

    /***
     * 拍照获取图片的方法
     */
    protected void getImageFromCamera() {

        // The photo directory is only created, and the camera only launched, while external
        // storage is mounted; otherwise just a toast is shown.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED))// 先验证手机是否有SDCard
        {
            String path = FileUtils.getExDirectoryPath(mContext) + "/zjtr_client" + "/photos/";
            File dir = new File(path);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // The file is named by the current millis and its path saved before launching, since
            // onActivityResult needs it when the camera returns.
            File tempFile = new File(path + System.currentTimeMillis() + ".jpg");
            this.imgPathCamera = tempFile.getAbsolutePath();
            Intent getImageByCamera = new Intent(
                    "android.media.action.IMAGE_CAPTURE");
            getImageByCamera
                    .putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
            getImageByCamera.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);// 视频录制的质量
            startActivityForResult(getImageByCamera, PHOTO);
        } else {
            Toast.makeText(getApplicationContext(), "请确认已经插入SD卡",
                    Toast.LENGTH_LONG).show();
        }
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    private Bitmap getimage(String srcPath) {
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        // 开始读入图片，此时把options.inJustDecodeBounds 设回true了
        newOpts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(srcPath, newOpts);// 此时返回bm为空

        newOpts.inJustDecodeBounds = false;
        int w = newOpts.outWidth;
        int h = newOpts.outHeight;
        float hh = 1920f;// 这里设置高度为1920f
        float ww = 1080f;// 这里设置宽度为1080f
        // 缩放比。由于是固定比例缩放，只用高或者宽其中一个数据进行计算即可
        int be = 1;// be=1表示不缩放
        // The longer side decides the shrink factor: a 4000x3000 photo gives be = (int)(4000/1080)
        // = 3, a 3000x4000 photo gives (int)(4000/1920) = 2, and a 1000x800 photo keeps be = 1.
        if (w >= h && w > ww) {// 如果宽度大的话根据宽度固定大小缩放
            be = (int) (newOpts.outWidth / ww);
        } else if (w < h && h > hh) {// 如果高度高的话根据高度固定大小缩放
            be = (int) (newOpts.outHeight / hh);
        }
        if (be <= 0)
            be = 1;
        // inSampleSize makes the second decode read a reduced bitmap rather than the full image.
        newOpts.inSampleSize = be;// 设置缩放比例
        // 重新读入图片，注意此时已经把options.inJustDecodeBounds 设回false了
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath, newOpts);
        return bitmap;// 压缩好比例大小后再进行质量压缩
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Replies that arrive after the activity started finishing are dropped; otherwise the
            // progress dialog is always closed first.
            if (!isFinishing()) {
                Boolean result;
                dismissDialogFragment();
                String json = msg.obj.toString();
                LogUtils.log("json++", json);
                switch (msg.what) {
                    case users_diabetes_bl_add:
                        result = (Boolean) onHandleErrorMessage(ParserManager.isTrueOrFalse(json));
                        // A null result from onHandleErrorMessage adds no toast here; true saves
                        // and closes the screen, false keeps the screen open for another try.
                        if (result != null) {
                            if (result) {
                                ToastUtil.show(mContext, "保存成功", true);
                                finish();
                            } else {
                                ToastUtil.show(mContext, "保存失败", true);
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    };
}
