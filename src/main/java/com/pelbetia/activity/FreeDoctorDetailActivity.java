/*
 * Shows a detail page for either a group (extra "groupInfo") or a single doctor (extra "info"),
 * loads its latest comment and lets the user favorite a doctor. onCreate binds the views, then
 * setData fills the header, image and rating, and getDoctorcomment starts the comment request.
 * Every network call goes through requestData with a Message from the shared handler, whose what
 * code picks how handleMessage parses the reply and updates the favorite buttons or the comment
 * row. When both extras are present, display and comment loading use the group, while the question
 * and comment clicks check the doctor first.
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
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelbetia.info.AskDoctorExpertInfo;
import com.pelbetia.info.GroupExpertInfo;
import com.pelbetia.info.UserCommentInfo;
import com.pelbetia.parse.ParserManager;
import com.pelbetia.utils.ImageLoaderUtils;
import com.pelbetia.utils.ToastUtil;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import zjtr.client.android.R;

public class FreeDoctorDetailActivity extends BaseActivity implements View.OnClickListener {

    private ImageView iv_back;
    private TextView tv_title;
    private LinearLayout ll;
    private Button bt_right;
    private Button bt_right2;
    private ImageView iv_image;
    private TextView tv_name;
    private TextView tv_hospital;
    private TextView tv_doctorType;
    private TextView tv_content;
    private TextView tv_buy_count;
    private RatingBar rg_bar;
    private TextView tv_rate;
    private Button bt_question;
    private TextView tv_comment_name;
    private TextView tv_comment_value;
    private TextView tv_question_value;
    private RelativeLayout rl_comment;

    /**
     * Filled from intent extras in onCreate; either may be null, and most branches below test
     * which one is set to decide between group and doctor mode.
     */
    private AskDoctorExpertInfo doctorExpertInfo = null;
    private GroupExpertInfo groupInfo;
    /**
     * Holds the first comment from the latest comment reply; it starts as an empty object so it is
     * never null before that reply arrives.
     */
    UserCommentInfo userCommentInfo = new UserCommentInfo();

    /**
     * Message what codes; each tells handleMessage which kind of reply it is receiving and how to
     * parse it.
     */
    private static final int save_favorite = 1;
    private static final int delete_favorite = 2;
    private static final int select_favorite = 3;
    private static final int comment_flag = 4;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Extras are read before the views exist because setData and getDoctorcomment, called at
        // the end of onCreate, depend on them.
        doctorExpertInfo = (AskDoctorExpertInfo) getIntent().getSerializableExtra("info");
        groupInfo = (GroupExpertInfo) getIntent().getSerializableExtra("groupInfo");
        setContentView(R.layout.activity_free_doctor_detail);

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

        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setVisibility(View.VISIBLE);
        iv_back.setOnClickListener(this);

        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setVisibility(View.VISIBLE);

        bt_right = (Button) findViewById(R.id.bt_right);
        // bt_right (uncollect icon) saves a favorite and bt_right2 (collect icon) removes one; the
        // handler shows one and hides the other after each favorite reply.
        bt_right.setBackgroundResource(R.drawable.ic_uncollect);
        bt_right.setOnClickListener(this);

        bt_right2 = (Button) findViewById(R.id.bt_right2);
        bt_right2.setBackgroundResource(R.drawable.ic_collect);
        bt_right2.setOnClickListener(this);

        ll = (LinearLayout) findViewById(R.id.ll);
        ll.setOnClickListener(this);
        iv_image = (ImageView) findViewById(R.id.iv_image);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_hospital = (TextView) findViewById(R.id.tv_hospital);
        tv_doctorType = (TextView) findViewById(R.id.tv_doctorType);
        tv_content = (TextView) findViewById(R.id.tv_content);
        tv_buy_count = (TextView) findViewById(R.id.tv_buy_count);
        rg_bar = (RatingBar) findViewById(R.id.rg_bar);
        tv_rate = (TextView) findViewById(R.id.tv_rate);

        bt_question = (Button) findViewById(R.id.bt_question);
        bt_question.setOnClickListener(this);
        bt_question.setVisibility(View.VISIBLE);

        tv_comment_name = (TextView) findViewById(R.id.tv_comment_name);
        tv_comment_value = (TextView) findViewById(R.id.tv_comment_value);
        tv_question_value = (TextView) findViewById(R.id.tv_question_value);

        rl_comment = (RelativeLayout) findViewById(R.id.rl_comment);
        rl_comment.setOnClickListener(this);

        // Must run after every findViewById above, since setData writes straight into those views.
        setData();

        getDoctorcomment();
    }


    private void setData() {
        if (groupInfo != null) {
            // In group mode the header row loses its click listener, because that click opens
            // doctor details using doctorExpertInfo.
            ll.setOnClickListener(null);
            // The update time is appended as a query string, so a changed updatetime yields a
            // different image URL.
            ImageLoaderUtils.displayImage("http://images.portal.example/" + groupInfo.uuid + "?" + groupInfo.updatetime, iv_image, R.drawable.pic_nomal);
            tv_title.setText(groupInfo.orgnization);
            tv_name.setText(groupInfo.orgnization);
            tv_hospital.setText(groupInfo.area);
            tv_doctorType.setVisibility(View.GONE);
            tv_buy_count.setText(groupInfo.bought);
            // The average is rate divided by rated: rate "9" and rated "2" give 4.5, shown as
            // "4.5"; the "#.0" pattern renders 0.5 as ".5". If either string is empty or rated is
            // zero, the text stays "0" and the bar shows no stars, while non-numeric text makes
            // parseInt or parseFloat throw.
            String rate = "0";
            float management = 0;
            if (!TextUtils.isEmpty(groupInfo.rated) && !TextUtils.isEmpty(groupInfo.rate)) {
                if (Float.parseFloat(groupInfo.rated) != 0) {
                    management = Integer.parseInt(groupInfo.rate) / Float.parseFloat(groupInfo.rated);
                    rate = new DecimalFormat("#.0").format(management);
                }
            }

            tv_rate.setText(rate);
            rg_bar.setRating(management);
            tv_content.setText(groupInfo.skill);
        } else if (doctorExpertInfo != null) {
            ImageLoaderUtils.displayImage("http://images.portal.example/" + doctorExpertInfo.uuid + "?" + doctorExpertInfo.updatetime, iv_image, R.drawable.pic_nomal);
            tv_title.setText(doctorExpertInfo.name);
            tv_name.setText(doctorExpertInfo.name);
            tv_hospital.setText(doctorExpertInfo.orgnization);
            if (TextUtils.isEmpty(doctorExpertInfo.title)) {
                tv_doctorType.setVisibility(View.GONE);
            } else {
                tv_doctorType.setText(doctorExpertInfo.title);
            }

            tv_name.setText(doctorExpertInfo.name);
            tv_hospital.setText(doctorExpertInfo.orgnization);
            tv_buy_count.setText(doctorExpertInfo.bought);

            // Same average as in group mode, computed from the doctor's rate and rated fields.
            String rate = "0";
            float management = 0;
            if (!TextUtils.isEmpty(doctorExpertInfo.rated) && !TextUtils.isEmpty(doctorExpertInfo.rate)) {
                if (Float.parseFloat(doctorExpertInfo.rated) != 0) {
                    management = Integer.parseInt(doctorExpertInfo.rate) / Float.parseFloat(doctorExpertInfo.rated);
                    rate = new DecimalFormat("#.0").format(management);
                }
            }

            tv_rate.setText(rate);
            rg_bar.setRating(management);

            tv_content.setText(doctorExpertInfo.skill);

            // Favorite status is queried only in doctor mode, since the favorite requests are
            // keyed by doctorExpertInfo.uuid.
            selectFavorite();
        }
    }


    /**
     * Created during activity construction, so replies are handled on the main thread's looper and
     * may update views directly.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            // Replies that arrive after the activity starts finishing are dropped, so no view or
            // dialog is touched.
            if (isFinishing()) {
                return;
            }
            // The reply body is expected as msg.obj; a null obj would throw here before the
            // switch.
            String json = msg.obj.toString();
            Object result;
            String content;
            switch (msg.what) {
                case save_favorite:// 收藏
                    dismissDialogFragment();
                    // A null result from onHandleErrorMessage leaves the buttons as saveFavorite
                    // set them; a result of "true" in any case keeps bt_right2 shown, and any
                    // other text restores bt_right.
                    result = onHandleErrorMessage(ParserManager.getSubmitParser(json));
                    if (result != null) {
                        content = result.toString();
                        if ("true".equalsIgnoreCase(content)) {
                            ToastUtil.show(mContext, "收藏成功", true);
                            bt_right.setVisibility(View.GONE);
                            bt_right2.setVisibility(View.VISIBLE);
                        } else {
                            ToastUtil.show(mContext, "收藏失败", true);
                            bt_right.setVisibility(View.VISIBLE);
                            bt_right2.setVisibility(View.GONE);
                        }
                    }
                    break;
                case delete_favorite: // 取消收藏
                    // Mirror of the save case: "true" keeps bt_right shown, any other text puts
                    // bt_right2 back.
                    result = onHandleErrorMessage(ParserManager.getSubmitParser(json));
                    if (result != null) {
                        content = result.toString();
                        if ("true".equalsIgnoreCase(content)) {
                            ToastUtil.show(mContext, "取消收藏成功", true);
                            bt_right.setVisibility(View.VISIBLE);
                            bt_right2.setVisibility(View.GONE);
                        } else {
                            ToastUtil.show(mContext, "取消收藏失败", true);
                            bt_right.setVisibility(View.GONE);
                            bt_right2.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                case select_favorite:
                    dismissDialogFragment();
                    // Sets the initial button state from the stored status, without a toast.
                    result = onHandleErrorMessage(ParserManager.getSubmitParser(json));
                    if (result != null) {
                        content = result.toString();
                        if ("true".equalsIgnoreCase(content)) {
                            bt_right.setVisibility(View.GONE);
                            bt_right2.setVisibility(View.VISIBLE);
                        } else {
                            bt_right.setVisibility(View.VISIBLE);
                            bt_right2.setVisibility(View.GONE);
                        }
                    }
                    break;
                case comment_flag://评论
                    dismissDialogFragment();
                    // The parser depends on the mode; with neither info set, result stays null and
                    // the comment row is hidden.
                    if (groupInfo != null) {
                        result = onHandleErrorMessage(ParserManager.getFreeGroupParser(json));
                    } else {
                        result = null;
                        if (doctorExpertInfo != null) {
                            result = onHandleErrorMessage(ParserManager.getFreeDoctorParser(json));
                        }
                    }
                    if (result != null) {
                        List<UserCommentInfo> mList = (List<UserCommentInfo>) result;
                        // An empty list hides the row; otherwise only the first comment is shown.
                        if (mList.size() == 0) {
                            rl_comment.setVisibility(View.GONE);
                        } else {
                            userCommentInfo = mList.get(0);
                            String name = userCommentInfo.pn;
                            // 只显示前三位和后三位，中间打码
                            if (name.length() >= 3) {
                                tv_comment_name.setText(name.substring(0, 3) + "******" + name.substring(name.length() - 3, name.length()));
                            } else {
                                tv_comment_name.setText("");
                            }

                            tv_comment_value.setText(userCommentInfo.ratecontent);
                            tv_question_value.setText(userCommentInfo.question);
                        }
                    } else {
                        rl_comment.setVisibility(View.GONE);
                    }
                default:
                    break;
            }
        };
    };

    /**
     * 添加收藏
     */
    private void saveFavorite() {
        // The buttons flip before the request so the screen reacts at once; the save_favorite
        // reply confirms or reverts them. Nothing is sent when uuid, which is not declared in this
        // class, is empty.
        if (!TextUtils.isEmpty(uuid)) {
            bt_right2.setVisibility(View.VISIBLE);
            bt_right.setVisibility(View.GONE);
            Map<String, String> map = new HashMap<>();
            map.put("uuid", uuid);
            map.put("objectid", doctorExpertInfo.uuid);
            map.put("objecttype", "doctor");
            Message message = handler.obtainMessage();
            message.what = save_favorite;
            requestData(1, "http://203.0.113.10/save_favorite", map, message);
        }
    }

    /**
     * 移除收藏
     */
    private void removeFavorite() {
        // Flips the buttons back before the request, and the delete_favorite reply confirms or
        // reverts them; the user id goes under the key uid and the doctor id under objectid.
        if (!TextUtils.isEmpty(uuid)) {
            bt_right2.setVisibility(View.GONE);
            bt_right.setVisibility(View.VISIBLE);
            Map<String, String> map = new HashMap<>();
            map.put("uid", uuid);
            map.put("objectid", doctorExpertInfo.uuid);
            Message message = handler.obtainMessage();
            message.what = delete_favorite;
            requestData(1, "http://203.0.113.10/remove_favorite", map, message);
        }
    }


    /**
     * 查询收藏的状态
     */
    private void selectFavorite() {
        // The status URL carries the user id and the doctor id as path segments, and is skipped
        // while the activity is finishing.
        if (!TextUtils.isEmpty(uuid) && !isFinishing()) {
            String url = "http://203.0.113.10/favorite_status/" + uuid + "/doctor/" + doctorExpertInfo.uuid;
            Message message = handler.obtainMessage();
            message.what = select_favorite;
            requestData(0, url, null, message);
        }
    }

    // 评论
    public void getDoctorcomment() {
        // The dialog opened here is closed by the comment_flag branch of the handler once the
        // reply arrives.
        showDialogFragment("");
        Message message = handler.obtainMessage();
        message.what = comment_flag;

        // Group mode takes priority, matching setData and the parser choice in the handler.
        if (groupInfo != null) {
            requestData(0, "http://203.0.113.10/query/groupmessages/bygid/" + groupInfo.uuid, null, message);
        } else if (doctorExpertInfo != null) {
            requestData(0, "http://203.0.113.10/query/messages/bydid/" + doctorExpertInfo.uuid, null, message);
        }
    }

    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            // Opens the doctor's detail page with the doctor object and a fromWhere extra naming
            // this screen; in group mode this listener was removed in setData.
            case R.id.ll:
                intent = new Intent(this, DoctorExpertInfoActivity.class);
                intent.putExtra("info", doctorExpertInfo);
                intent.putExtra("fromWhere", "FreeDoctorDetailActivity");
                startActivity(intent);
                break;
            case R.id.bt_question:
                // The doctor is checked before the group here, unlike in setData; both routes pass
                // flag 3 and free_clinic "true".
                if (doctorExpertInfo != null) {
                    Intent intent1 = new Intent(mContext, AskDoctorSubmitActivity.class);
                    intent1.putExtra("doctorInfo", doctorExpertInfo);
                    intent1.putExtra("flag", 3);
                    intent1.putExtra("free_clinic", "true");
                    startActivity(intent1);
                } else if (groupInfo != null) {
                    Intent intent1 = new Intent(mContext, AskGroupSubmitActivity.class);
                    intent1.putExtra("groupid", groupInfo.uuid);
                    intent1.putExtra("flag", 3);
                    intent1.putExtra("free_clinic", "true");
                    intent1.putExtra("title", "重点科室");
                    startActivity(intent1);
                }
                break;
            case R.id.rl_comment:
                // The full comment list gets the doctor id as did or the group id as gid.
                if (doctorExpertInfo != null) {
                    Intent intent1 = new Intent(mContext, UserCommentActivity.class);
                    intent1.putExtra("did", doctorExpertInfo.uuid);
                    startActivity(intent1);
                } else if (groupInfo != null) {
                    Intent intent1 = new Intent(mContext, UserCommentActivity.class);
                    intent1.putExtra("gid", groupInfo.uuid);
                    startActivity(intent1);
                }
                break;
            case R.id.iv_back:
                finish();
                break;
            case R.id.bt_right:
                // When isStartLogin(true) returns true the click ends here and no favorite request
                // is sent.
                if (isStartLogin(true)) {
                    return;
                }
                saveFavorite();
                break;
            case R.id.bt_right2:
                if (isStartLogin(true)) {
                    return;
                }
                removeFavorite();
                break;
            default:
                break;
        }
    }

}
