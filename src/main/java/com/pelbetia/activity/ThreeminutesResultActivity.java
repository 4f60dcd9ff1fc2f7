/*
 * Shows the result of a constitution test. The intent's "type" string picks one of two sets of six
 * fixed texts, "max" sets the round progress bar, and a boolean "flag" hides the button that leads
 * on to ConstitutionMeasureActivity2. onCreate reads the extras before initView, which binds the
 * views and fills them. onClick handles the back icon and that button, and onResume and onPause
 * report page views to Umeng analytics.
 */
package com.pelbetia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.pelbetia.utils.OthersUtils;
import com.pelbetia.view.RoundProgressBar;

import zjtr.client.android.R;

public class ThreeminutesResultActivity extends BaseActivity implements View.OnClickListener{

    private TextView tv_text1, tv_text2, tv_text3, tv_text4, tv_text5, tv_text6 ;
    private TextView tv_type, tv_title, tv_result;
    private String type;
    private Button bt_to_standard;
    /**
     * True hides bt_to_standard; false when the extra is missing.
     */
    private boolean flag;

    private RoundProgressBar roundProgressBar1;
    /**
     * Progress value from the "max" extra, passed to the progress bar unchanged; 0 when the extra
     * is absent.
     */
    private int max;

    private ImageView iv_back;

    /**
     * Texts for the cold constitution, shown in tv_text1 to tv_text6 in the same order as their
     * numbers.
     */
    private String h_text1 = "四肢容易冰冷，对气候转凉特别敏感，脸色比一般人苍白，喜欢喝热饮，很少口渴。即使炎炎夏日，进入空调房间也会觉得不适，需要喝杯热茶或加件外套才会舒服。";
    private String h_text2 = "寒性体质的人因为血液循环不好，易受寒冷、潮湿伤害，引起关节、肌肉等组织的疾病；免疫功能低下，容易感冒而且反复不愈；消化功能减退，易腹泻、水肿夜间多尿;生殖系统功能减退，白带比较多、月经经常推迟而且多有血块，易导致不孕、不育。";
    private String h_text3 = "比较沉稳，具有大家闺秀的作风，冬天怕冷，夏天比较耐热。";
    private String h_text4 = "适合需要严密思维和耐心的工作。";
    private String h_text5 = "寒性体质的人应该吃热性食品，这样身体就能保持平衡，能够向中性体质转变。";
    private String h_text6 = "1、水果类：龙眼、桃子、芒果、橄榄、金枣、榴连、桑椹。2、蔬菜类：南瓜、葱、韭菜、生姜、洋葱、糯米、芫荽、茴香、九层塔、大蒜、辣椒、胡椒、芥茉。 3、动物类：牛肉、羊肉、犬肉、鲤鱼、鳗鱼、雀肉、雀蛋、鹅蛋、海虾、鲫鱼、鳝鱼、鲢鱼、草鱼、白带鱼、乌骨鸡。";

    /**
     * Texts for the hot constitution, mapped to tv_text1 to tv_text6 in the same way as the h_
     * texts.
     */
    private String r_text1 = "体内营养物质不足，对全身的滋养功能减退而表现出“干燥”的特征：口渴，头发皮肤干枯起皱，尿少，便秘。而且还有虚热：四肢温热、怕热、舌苔多呈黄色、脸色红赤、情绪急躁。喜欢喝冷饮，进入冷气房间就备感舒适。";
    private String r_text2 = "热性体质人通常易流汗，所以一般都不会有水肿问题，但很容易因饮食过量，而出现便秘的情形，大量的宿便积存就变成小肚腩。阴虚体质的人内分泌紊乱，交感神经兴奋，易产生心动过速、失眠、焦虑、高血压、月经常提前来、小便量少而且颜色深黄。";
    private String r_text3 = "生性好动、贪玩，从小就坐不住；喜凉怕热，吃冷饮不论冬夏且消耗量惊人，却不太吃辛辣的东西；刚刚进入青春期就长了一脸的小痘痘。";
    private String r_text4 = "适合需要活力的开创性工作。";
    private String r_text5 = "热性体质的人应该吃寒性食品，这样身体就能保持平衡，能够向中性体质转变。";
    private String r_text6 = "1、水果类：西瓜、杨桃、奇异果、香瓜、柚子、李子、梨子、草莓、葡萄柚、蕃茄、樱桃、凤梨、椰子、柠檬。2、蔬菜类：芦荟、萝卜、莲藕、茭白荀、海带、紫菜、苦瓜、竹笋、豆腐、丝瓜、莴苣、菠菜、白菜、冬瓜、苋菜、茄子、芥菜、芹菜、芥蓝菜、黄瓜、空心菜、油菜、包心白菜、荸荠、豆薯、甘薯叶、黄豆芽、匏子、枸杞叶、落葵、绿豆、薏苡仁。3、动物类：猪肉、鸭肉、野鸡、牛乳、田鸡、螃蟹、鸭蛋、田螺、鳖肉、蛤肉、蚌肉、海蜇。";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_threeminutes_result);

        // All three extras are read before initView runs, because initView uses them to set
        // visibility, progress and texts.
        type = getIntent().getStringExtra("type");
        max = getIntent().getIntExtra("max",0);
        flag = getIntent().getBooleanExtra("flag", false);

        initView();
    }

    private void initView(){
        ImageView iv_home = (ImageView) findViewById(R.id.iv_home);
        // The home icon is made visible only when activityCount is at least 3 or exactly -1.
        // Otherwise it keeps the visibility the layout gives it, but its click handler is set
        // either way.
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
        tv_title.setText("体质判断");
        tv_title.setVisibility(View.VISIBLE);

        tv_text1 = (TextView) findViewById(R.id.tv_text1);
        tv_text2 = (TextView) findViewById(R.id.tv_text2);
        tv_text3 = (TextView) findViewById(R.id.tv_text3);
        tv_text4 = (TextView) findViewById(R.id.tv_text4);
        tv_text5 = (TextView) findViewById(R.id.tv_text5);
        tv_text6 = (TextView) findViewById(R.id.tv_text6);

        tv_type = (TextView) findViewById(R.id.tv_type);
        tv_result = (TextView) findViewById(R.id.tv_result);

        bt_to_standard = (Button) findViewById(R.id.bt_to_standard);
        bt_to_standard.setOnClickListener(this);

        if (flag) {
            bt_to_standard.setVisibility(View.GONE);
        }

        roundProgressBar1 = (RoundProgressBar)findViewById(R.id.roundProgressBar1);
        roundProgressBar1.setProgress(max);

        // Only these two exact strings fill the texts. Any other type, including a missing extra,
        // leaves the six texts, tv_result and tv_type as the layout sets them.
        if(OthersUtils.isEquals(type, "符合寒性体质")) {
            tv_text1.setText(h_text1);
            tv_text2.setText(h_text2);
            tv_text3.setText(h_text3);
            tv_text4.setText(h_text4);
            tv_text5.setText(h_text5);
            tv_text6.setText(h_text6);

            tv_result.setText("符合寒性体质");
            // The food label names the foods listed under it: cold types should eat warming foods
            // (h_text5, h_text6).
            tv_type.setText("热性食物");

        } else if(OthersUtils.isEquals(type, "符合热性体质")) {
            tv_text1.setText(r_text1);
            tv_text2.setText(r_text2);
            tv_text3.setText(r_text3);
            tv_text4.setText(r_text4);
            tv_text5.setText(r_text5);
            tv_text6.setText(r_text6);

            tv_result.setText("符合热性体质");
            // Hot types get the cooling-food label, matching what r_text5 advises.
            tv_type.setText("寒性食物");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.bt_to_standard:
            // Opens the measuring screen with the int extra "flag" set to 0, then finishes this
            // one so that going back from there skips this result.
            Intent intent = new Intent(mContext, ConstitutionMeasureActivity2.class);
            intent.putExtra("flag", 0);
            startActivity(intent);
            finish();
            break;
        case R.id.iv_back:
            // The back icon behaves the same as the system back key.
            this.onBackPressed();
            break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page start and page end use the same simple class name so Umeng can pair them. Keep
        // onResume and onPause in step if either is changed.
        MobclickAgent.onPageStart(ThreeminutesResultActivity.class.getSimpleName());
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(ThreeminutesResultActivity.class.getSimpleName());
        MobclickAgent.onPause(this);
    }
}
