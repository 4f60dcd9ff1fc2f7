/*
 * Builds a questionnaire screen at runtime from question data fetched from the server, records the
 * user's answers per question and posts them back when save is pressed. onCreate reads the ids
 * from the intent and starts the fetch. The handler routes the reply to parseJson, which fills
 * list and calls setData to reset submit_map and add one view block per question. Click and text
 * listeners on each option write into that question's answer list in submit_map, keyed by the
 * question's _id. submitData checks that every list is filled and serialises the lists, in order,
 * into a bracketed string sent with the ids.
 */
package com.pelbetia.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.pelbetia.info.AskPagersInfo;
import com.pelbetia.parse.ParserManager;
import com.pelbetia.utils.LogUtils;
import com.pelbetia.utils.TextContentUtils;
import com.pelbetia.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import zjtr.client.android.R;

/**
 * 私人健康服务——问卷调查界面
 */
public class PrivateHealthServiceQuestionActivity extends BaseActivity implements View.OnClickListener {

    private ImageView iv_back;
    private TextView tv_title;
    private Button bt_right;
    private ImageView iv_home;
    private LinearLayout ll_content;
    /**
     * Prefix and suffix text of the most recently built fill-in option; each fill-in question also
     * keeps its own copies in its inputParts array.
     */
    private String strHead = "";
    private String strEnd = "";
    /**
     * Points at the fill-in box of the last input question built; the radio listeners only test it
     * for null.
     */
    private EditText et_input;
    private String et_inputStr = "";

    /**
     * Intent extras: did, or else gid, is sent with the answers, sub_type picks the questionnaire
     * in both requests and _id is sent as baseid.
     */
    private String did;
    private String gid;
    private String sub_type;
    private String _id;

    private List<AskPagersInfo> list = new ArrayList<>();
    /**
     * LinkedHashMap keeps the server's question order, so the submitted answers array lines up
     * with the questions by position.
     */
    private LinkedHashMap<String, List<String>> submit_map = new LinkedHashMap<>();

    /**
     * Message codes that tell the handler whether a reply is the questionnaire data or the save
     * result.
     */
    private static final int tag_data = 1;
    private static final int tag_submit = tag_data + 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extras must be read before getData, because the fetch URL is built from sub_type.
        did = getIntent().getStringExtra("did");
        gid = getIntent().getStringExtra("gid");
        _id = getIntent().getStringExtra("_id");
        sub_type = getIntent().getStringExtra("sub_type");
        setContentView(R.layout.activity_private_health_service_question);
        initView();
        getData();
    }

    private void initView() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setVisibility(View.VISIBLE);
        tv_title.setText("问卷调查");

        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setVisibility(View.VISIBLE);
        iv_back.setOnClickListener(this);

        iv_home = (ImageView) findViewById(R.id.iv_home);
        iv_home.setOnClickListener(this);
        // The home button shows only when activityCount is at least 3 or is -1.
        if (activityCount >= 3 || activityCount == -1) {
            iv_home.setVisibility(View.VISIBLE);
        }

        bt_right = (Button) findViewById(R.id.bt_right);
        bt_right.setVisibility(View.VISIBLE);
        bt_right.setText("保存");
        bt_right.setOnClickListener(this);

        ll_content = (LinearLayout) findViewById(R.id.ll_content);
    }

    private void setData() {
        // Seeds an empty list for every question before any view is built, so submitData treats
        // unanswered questions as empty lists and refuses to save until each has at least one
        // answer.
        submit_map.clear();
        for (AskPagersInfo info:list) {
            submit_map.put(info._id,new ArrayList<String>());
        }

        for (AskPagersInfo info : list) {
            // The order of checks matters because "single-input" also contains "single". A select
            // value matching none of the three gets no view but keeps its empty entry, which
            // blocks saving.
            if (info.select.contains("mulity")) {
                mulityView(info);
            } else if (info.select.contains("single-input")) {
                singleView(info, true);
            } else if (info.select.contains("single")) {
                singleView(info, false);
            }
        }
    }

    /**
     * 单选布局样式
     */
    private void singleView(final AskPagersInfo info, final boolean isInput) {
        LinearLayout ll = new LinearLayout(mContext);
        ll.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
        ll.setPadding(TextContentUtils.Dp2Px(mContext, 12), TextContentUtils.Dp2Px(mContext, 10), TextContentUtils.Dp2Px(mContext, 12), 0);
        ll.setOrientation(LinearLayout.VERTICAL);
        ll_content.addView(ll);

        TextView tv_question = new TextView(mContext);
        tv_question.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
        tv_question.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextContentUtils.Dp2Px(mContext, 16));
        tv_question.setTextColor(Color.parseColor("#44B85D"));
        tv_question.setText(info.question + "[单选]");
        ll.addView(tv_question);

        RadioGroup rg = new RadioGroup(mContext);
        rg.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
        rg.setOrientation(LinearLayout.VERTICAL);
        ll.addView(rg);

        // Shared only by this question's listeners: inputParts holds prefix, typed text and
        // suffix, and yesChecked records whether the option tagged 有 is the current choice.
        final String[] inputParts = {"", "", ""};
        final boolean[] yesChecked = {false};
        for (int i = 0; i < info.show_options.size(); i++) {
            // With isInput the last option is not a radio button but a template shown as text
            // around an input box, and the loop stops after it.
            if (isInput && i == info.show_options.size() - 1) {
                LinearLayout questionTK = (LinearLayout) getLayoutInflater().inflate(R.layout.question_tiankong, null);
                String str = info.show_options.get(i);
                // The prefix is taken between the first ':' and the first '$', the suffix is
                // everything after the first '}'. For example "x:about ${n}kg" gives "about " and
                // "kg". The template must contain '$'.
                strHead = str.substring(str.indexOf(":")+1, str.indexOf("$"));
                strEnd = str.substring(str.indexOf("}")+1);
                inputParts[0] = strHead;
                inputParts[2] = strEnd;
                TextView tv_head = (TextView) questionTK.findViewById(R.id.tv_head);
                tv_head.setText(strHead);
                TextView tv_end = (TextView) questionTK.findViewById(R.id.tv_end);
                tv_end.setText(strEnd);
                et_input = (EditText) questionTK.findViewById(R.id.et_input);
                final EditText etInput = et_input;
                et_input.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Rewrites the answer to prefix + text + suffix on each edit, but only
                        // while 有 is selected; otherwise the text is only kept in inputParts for
                        // when 有 is chosen.
                        if (s!=null&&s.toString()!=null) {
                            et_inputStr = s.toString();
                            inputParts[1] = et_inputStr;
                            List<String> mlist = submit_map.get(info._id);
                            if (yesChecked[0] && mlist != null) {
                                mlist.clear();
                                mlist.add(inputParts[0] + inputParts[1] + inputParts[2]);
                            }
                        }
                    }
                });
                // Tapping the prefix or suffix text focuses the box and toggles the soft keyboard.
                View.OnClickListener mListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //获取焦点
                        etInput.requestFocus();
                        //获取InputMethodManager
                        InputMethodManager imm = (InputMethodManager) etInput
                                .getContext().getSystemService(
                                        Context.INPUT_METHOD_SERVICE);
                        //弹出软键盘
                        imm.toggleSoftInput(0,
                                InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                };
                tv_head.setOnClickListener(mListener);
                tv_end.setOnClickListener(mListener);
                ll.addView(questionTK);
                break;
            } else {
                // The tag carries the option text that becomes the stored answer.
                final RadioButton radioButton = (RadioButton) getLayoutInflater().inflate(R.layout.vip_radiobutton, null);
                radioButton.setTag(info.show_options.get(i));
                radioButton.setPadding(0, TextContentUtils.Dp2Px(mContext, 5), 0, TextContentUtils.Dp2Px(mContext, 5));
                radioButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each click replaces this question's answer, recreating the map entry if
                        // it is missing.
                        List<String> mlist = submit_map.get(info._id);
                        if (mlist == null) {
                            mlist = new ArrayList<String>();
                            submit_map.put(info._id,mlist);
                        }
                        mlist.clear();
                        // For input questions only tags 有 and 无 produce an answer. 有 stores the
                        // assembled fill-in text, which is just prefix + suffix if nothing has
                        // been typed yet. 无 stores itself, and any other tag leaves the answer
                        // empty so saving is refused.
                        if (isInput) {
                            yesChecked[0] = radioButton.getTag().toString().equals("有");
                            if (radioButton.getTag().toString().equals("有") && et_input != null) {
                                mlist.add(inputParts[0] + inputParts[1] + inputParts[2]);
                            } else if (radioButton.getTag().toString().equals("无")) {
                                mlist.add(radioButton.getTag().toString());
                            }
                        } else {
                            // A plain single choice stores the tag while the button is checked.
                            if (radioButton.isChecked())
                                mlist.add(radioButton.getTag().toString());
                        }
                    }
                });
                radioButton.setText(info.show_options.get(i));
                rg.addView(radioButton);
            }
        }
    }

    /**
     * 多选布局样式
     */
    private void mulityView(final AskPagersInfo info) {
        LinearLayout ll = new LinearLayout(mContext);
        ll.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
        ll.setPadding(TextContentUtils.Dp2Px(mContext, 12), TextContentUtils.Dp2Px(mContext, 10), TextContentUtils.Dp2Px(mContext, 12), 0);
        ll.setOrientation(LinearLayout.VERTICAL);
        ll_content.addView(ll);

        TextView tv_question = new TextView(mContext);
        tv_question.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
        tv_question.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        tv_question.setTextColor(Color.parseColor("#44B85D"));
        tv_question.setText(info.question + "[多选]");
        ll.addView(tv_question);

        // Checkboxes are independent of each other, so any number may be ticked for one question.
        for (int i = 0; i < info.show_options.size(); i++) {
            final CheckBox checkBox = (CheckBox) getLayoutInflater().inflate(R.layout.vip_checkbox, null);
            checkBox.setTag(info.show_options.get(i));
            checkBox.setPadding(0, TextContentUtils.Dp2Px(mContext, 5), 0, TextContentUtils.Dp2Px(mContext, 5));
            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    List<String> mlist = submit_map.get(info._id);
                    if (mlist == null) {
                        mlist = new ArrayList<String>();
                        submit_map.put(info._id,mlist);
                    }
                    // Checking appends the tag and unchecking removes its first occurrence, so
                    // answers keep the order in which they were ticked rather than option order.
                    if (checkBox.isChecked()) {
                        mlist.add(checkBox.getTag().toString());
                    } else {
                        mlist.remove(checkBox.getTag().toString());
                    }
                }
            });
            checkBox.setText(info.show_options.get(i));
            ll.addView(checkBox);
        }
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
            case R.id.bt_right:
                submitData();
                break;
            default:
                break;
        }
    }

    /**
     * 从服务器请求数据
     */
    private void getData() {
        // Shows a progress dialog that the handler dismisses when the reply arrives; msg.what
        // tells the handler to parse questionnaire data.
        showDialogFragment("");
        Message msg = handler.obtainMessage();
        msg.what = tag_data;
        String url = "http://203.0.113.1/users/get_ask_pager/" + uuid + "/" + sub_type;
        requestData(0, url, null, msg);
    }

    /**
     * 提交数据到服务器
     */
    private void submitData() {

        // Set when at least one question has no answer yet.
        boolean bool = false;

        for (String key:submit_map.keySet()) {
            List<String> mlist = submit_map.get(key);
            if (mlist.size()==0){
                bool = true;
                break;
            }
        }

        if (bool) {
            ToastUtil.show(mContext, "问卷需要全部做完", true);
        } else {
            showDialogFragment("");
            List<String> list = new ArrayList<>();
            for (String key:submit_map.keySet()){
                List<String> mlist = submit_map.get(key);
                String value = "";
                // Joins a question's answers with commas and strips the trailing one. The list is
                // never empty here, so the substring end stays valid; for example [A, B] gives
                // "A,B".
                for (String s:mlist) {
                    value+=s+",";
                }
                value = value.substring(0,value.length()-1);
                list.add(value);
            }
            // Quotes each joined answer and separates them with commas. For example two questions
            // answered "A,B" and "C" give ["A,B","C"].
            StringBuilder sb = new StringBuilder();
            sb.append("[");
            for (int i = 0; i < list.size(); i++) {
                sb.append("\"" + list.get(i) + "\"");
                if (i != list.size() - 1) {
                    sb.append(",");
                }
            }
            sb.append("]");
            Message msg = handler.obtainMessage();
            msg.what = tag_submit;
            String url = "http://203.0.113.1/users/add_answer_pager/" + uuid;
            Map<String, String> map = new HashMap<String, String>();
            map.put("pack_id", sub_type);
            map.put("baseid", _id);
            // did takes precedence; gid is sent only when did is empty, and neither is sent when
            // both are empty.
            if (!TextUtils.isEmpty(did)) {
                map.put("did",did);
            } else if (!TextUtils.isEmpty(gid)) {
                map.put("gid", gid);
            }
            map.put("answers", sb.toString());
            requestData(1, url, map, msg);
        }
    }

    /**
     * Replies that arrive after the activity starts finishing are dropped. Otherwise the dialog is
     * closed, msg.obj is read as text and msg.what picks the parser.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (!isFinishing()) {
                dismissDialogFragment();
                String json = msg.obj.toString();
                LogUtils.log("json+++", json);
                switch (msg.what) {
                    case tag_data:
                        parseJson(json);
                        break;
                    case tag_submit:
                        submitJson(json);
                        break;
                }
            }
        }
    };

    /**
     * 解析从服务器上获取的json字符串
     */
    private void parseJson(String json) {
        // A null result from the error check builds no questions, so the screen stays empty.
        Object object = onHandleErrorMessage(ParserManager.getAskPackagesData(json));
        if (object != null) {
            list = (List<AskPagersInfo>) object;
            setData();
        }
    }

    /**
     * 解析提交到服务器的返回结果字符串
     */
    private void submitJson(String json) {
        // Saving counts as successful only when the result's text is "true", ignoring case. Result
        // code 100 is then set for the caller and the screen closes; any other value or null shows
        // the failure toast and keeps the screen open.
        Object object = onHandleErrorMessage(ParserManager.getSubmitParser(json));
        if (object != null) {
            String str = object.toString();
            if ("true".equalsIgnoreCase(str)) {
                ToastUtil.show(mContext, "保存成功", true);
                setResult(100);
                finish();
            } else {
                ToastUtil.show(mContext, "保存失败", true);
            }
        } else {
            ToastUtil.show(mContext, "保存失败", true);
        }
    }

}
