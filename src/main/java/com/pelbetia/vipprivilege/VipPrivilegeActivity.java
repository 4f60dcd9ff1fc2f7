/*
 * Lists the membership cards offered for the area given by the "areaid" extra, and routes a tap on
 * a card to the matching screen or request. initView shows a progress dialog and issues the area
 * card request through requestData. The reply comes back as a Message whose what code is one of
 * the int fields, and handleMessage dispatches on that code. Card list replies are drawn row by
 * row through addView. Pay-card replies open the golden card detail screen, and meal-order replies
 * choose between the package detail and the package list. The clickedCard field links the two
 * halves: a row's click listener sets it, and the handler reads it later to fill the "info" extra.
 */
package com.pelbetia.vipprivilege;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.pelbetia.activity.BaseActivity;
import com.pelbetia.info.GoldenCardInfo;
import com.pelbetia.info.MealorderInfo;
import com.pelbetia.info.NewcardsInfo;
import com.pelbetia.parse.ParserManager;
import com.pelbetia.utils.LogUtils;
import com.pelbetia.utils.OthersUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import zjtr.client.android.R;

public class VipPrivilegeActivity extends BaseActivity implements View.OnClickListener {
    private ImageView iv_back;
    private LinearLayout ll_vip_container;
    private TextView tv_title;
    private List<NewcardsInfo> list;
    private LinearLayout ll_public_no_data;
    /**
     * Message what codes shared by the request methods and the handler switch. The handler treats
     * codes 1 and 4 the same way, and 2 and 5 the same way.
     */
    private final int users_query_all_newcards = 1;
    private final int users_query_mealorders = 2;
    private final int users_cardmeal_by_area = 5;
    private final int users_query_my_paycards = 3;
    private final int users_query_area_newcards = 4;
    /**
     * Set by the click listener of a platinum, diamond, maxtor, jinzuan or zhizun row before the
     * screen or request starts. Null until such a row is tapped.
     */
    private NewcardsInfo clickedCard;
    private boolean isUsed;
    private String areaid;
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Replies that arrive after the activity has begun finishing are dropped, so no views
            // are touched and no activities are started from it.
            if (!isFinishing()) {
                String json = msg.obj.toString();
                LogUtils.log("会员尊享list++++", json);
                switch (msg.what) {
                    case users_query_area_newcards:
                    case users_query_all_newcards:
                        dismissDialogFragment();
                        // A null result from onHandleErrorMessage leaves the screen unchanged, and
                        // the progress dialog has already been dismissed.
                        Object newcardsInfos = onHandleErrorMessage(ParserManager.getNewcardsInfo(json));
                        if (newcardsInfos != null) {
                            list = (List<NewcardsInfo>) newcardsInfos;
                            // Rows are appended to ll_vip_container in list order, and the
                            // container is not cleared first.
                            for (int i = 0; i < list.size(); i++) {
                                NewcardsInfo info = list.get(i);
                                addView(info, i);
                            }
                            // An empty list shows the no-data panel, and a non-empty one hides it.
                            if (list.size() == 0) {
                                ll_public_no_data.setVisibility(View.VISIBLE);
                            } else {
                                ll_public_no_data.setVisibility(View.GONE);
                            }
                        }
                        break;
                    case users_query_mealorders:
                    case users_cardmeal_by_area:
                        dismissDialogFragment();
                        Object listInfo = onHandleErrorMessage(ParserManager.query_mealorders(json));
                        if (listInfo != null) {
                            List<MealorderInfo> list = (List<MealorderInfo>) listInfo;
                            JSONObject jsonObject = null;
                            // stime stays 0 if the reply is not valid JSON, and optLong also gives
                            // 0 when the key is missing. In either case any positive expiretime
                            // counts as unexpired.
                            long stime = 0;
                            try {
                                jsonObject = new JSONObject(json);
                                stime = jsonObject.optLong("stime");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // i is declared outside the loop so the check after it can tell
                            // whether the loop broke early. For example, with 3 orders where the
                            // second has status "pending", expiretime 200 and stime 100, the loop
                            // breaks at i = 1 and the detail screen opens. If no order qualifies,
                            // i ends at 3, which equals the size. An empty list also reaches the
                            // size check, with i = 0.
                            int i = 0;
                            for (; i < list.size(); i++) {
                                MealorderInfo info = list.get(i);
                                if (!info.status.equals("complete") && info.expiretime > stime) {
                                    dismissDialogFragment();
                                    Intent intent = new Intent(mContext, VipPackageDetailActivity.class);
                                    intent.putExtra("info", list.get(0));
                                    startActivity(intent);
                                    break;
                                }
                            }
                            // no active, unexpired order: open the package list instead
                            if (i == list.size()) {
                                Intent intent = new Intent(mContext, VipPackageActivity.class);
                                intent.putExtra("info", clickedCard);
                                startActivity(intent);
                            }
                        }
                        break;
                    case users_query_my_paycards:
                        dismissDialogFragment();
                        Object goldenCards = onHandleErrorMessage(ParserManager.getGoldenCardInfos(json));
                        if (goldenCards != null) {
                            List<GoldenCardInfo> goldenCardInfos = (List<GoldenCardInfo>) goldenCards;
                            // The detail screen is launched whenever parsing succeeds, even when
                            // no card has estate "normal". In that case the "goldenInfo" extra is
                            // simply absent.
                            Intent intent = new Intent();
                            intent.setClass(mContext, GoldenCardDetailActivity.class);

                            for (int i = 0; i < goldenCardInfos.size(); i++) {
                                if (goldenCardInfos.get(i).estate.equals("normal")) {

                                    // Each "normal" card overwrites the same extra, so the last
                                    // one in the list is the one passed on.
                                    intent.putExtra("goldenInfo", goldenCardInfos.get(i));
                                }

                            }

                            intent.putExtra("info", clickedCard);
                            startActivity(intent);
                        }
                        break;
                }
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_privilege);
        // If the extra is missing, areaid is null and the request URL gets the text "null" in its
        // place.
        areaid = getIntent().getStringExtra("areaid");
        initView();
    }

    private void initView() {
        ImageView iv_home = (ImageView) findViewById(R.id.iv_home);
        if (activityCount >= 3 || activityCount == -1)
            iv_home.setVisibility(View.VISIBLE);
        iv_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                screenManager.backMainActivity();
            }
        });
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setVisibility(View.VISIBLE);
        tv_title.setText("会员尊享");
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setVisibility(View.VISIBLE);
        iv_back.setOnClickListener(this);
        ll_vip_container = (LinearLayout) findViewById(R.id.ll_vip_container);
        ll_public_no_data = (LinearLayout) findViewById(R.id.ll_public_no_data);
        users_query_area_newcards();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(VipPrivilegeActivity.class.getSimpleName());
        MobclickAgent.onResume(this);

    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(VipPrivilegeActivity.class.getSimpleName());
        MobclickAgent.onPause(this);

    }

    /**
     * Shows the progress dialog, which each handler case dismisses, and then requests the cards
     * for this user's uuid and areaid.
     */
    private void users_query_area_newcards() {
        showDialogFragment("");
        Message msgMessage = handler.obtainMessage();
        msgMessage.what = users_query_area_newcards;
        requestData(0, "http://203.0.113.10/users/query/area/newcards/" + uuid + "/" + areaid, null, msgMessage);
    }

    /**
     * Triggered from the jinzuan and zhizun rows after they set clickedCard; the reply is handled
     * by the users_query_my_paycards case.
     */
    private void users_query_my_paycards() {
        showDialogFragment("");
        Message msgMessage = handler.obtainMessage();
        msgMessage.what = users_query_my_paycards;
        requestData(0, "http://203.0.113.10/users/query_my_paycards/" + uuid, null, msgMessage);
    }

    /**
     * The icon and colour start at the health-card values, so an unrecognised type keeps that look
     * and gets no click listener. Health cards open HealthCardDetailActivity directly, and
     * platinum, diamond and maxtor cards open VipPackageActivity with the card and areaid. Jinzuan
     * and zhizun cards fetch the user's pay cards first.
     */
    private void addView(final NewcardsInfo info, int index) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.vip_privilege_item, null);
        LinearLayout ll_item = (LinearLayout) view.findViewById(R.id.ll_item);
        TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
        TextView tv_content = (TextView) view.findViewById(R.id.tv_content);
        TextView tv_trzy = (TextView) view.findViewById(R.id.tv_trzy);

        StringBuilder sb = new StringBuilder();
        // Item values are joined with newlines and no trailing newline; a card with no items gets
        // empty content text.
        for (int i = 0; i < info.items.size(); i++) {
            NewcardsInfo.Items it = info.items.get(i);
            sb.append(it.value);
            if (i != info.items.size() - 1) {
                sb.append("\n");
            }
        }
        int drawableId = R.drawable.vip_privilege_01;
        int colorId = R.color.health_card;
        if (info.type.equals("health-card")) {
            drawableId = R.drawable.vip_privilege_01;
            colorId = R.color.health_card;
            ll_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(mContext, HealthCardDetailActivity.class);
                    intent.putExtra("info", info);
                    startActivity(intent);
                }
            });
        } else if (info.type.equals("platinum-card")) {
            drawableId = R.drawable.vip_privilege_02;
            colorId = R.color.pt_card;
            ll_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickedCard = info;
                    Intent intent = new Intent(mContext, VipPackageActivity.class);
                    intent.putExtra("info", clickedCard);
                    intent.putExtra("areaid", areaid);
                    startActivity(intent);

                }
            });
        } else if (info.type.equals("diamond-card")) {
            drawableId = R.drawable.vip_privilege_03;
            colorId = R.color.diamond_card;
            ll_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickedCard = info;
                    Intent intent = new Intent(mContext, VipPackageActivity.class);
                    intent.putExtra("info", clickedCard);
                    intent.putExtra("areaid", areaid);
                    startActivity(intent);

                }
            });
        } else if (info.type.equals("maxtor-card")) {
            drawableId = R.drawable.jinzuan_pic;
            colorId = R.color.jinzuan_card;
            ll_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickedCard = info;
                    Intent intent = new Intent(mContext, VipPackageActivity.class);
                    intent.putExtra("info", clickedCard);
                    intent.putExtra("areaid", areaid);
                    startActivity(intent);
                }
            });
        } else if (info.type.equals("jinzuan-card")) {
            drawableId = R.drawable.jade_pic;
            colorId = R.color.jade_card;
            ll_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickedCard = info;
                    users_query_my_paycards();
                }
            });
        } else if (info.type.equals("zhizun-card")) {
            drawableId = R.drawable.zhizun_pic;
            colorId = R.color.zhizun_card;
            ll_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickedCard = info;
                    users_query_my_paycards();
                }
            });
        }
        tv_name.setText(info.name);
        tv_trzy.setTextColor(getResources().getColor(colorId));
        Drawable drawable = getResources().getDrawable(drawableId);
        // setCompoundDrawables draws using the drawable's own bounds. Without setting them here
        // the icon would have zero size and not appear.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        tv_name.setCompoundDrawables(drawable, null, null, null);
        tv_name.setTextColor(getResources().getColor(colorId));
        tv_name.setCompoundDrawablePadding(OthersUtils.Dp2Px(mContext, 10.0F));
        tv_content.setText(sb.toString());
        ll_vip_container.addView(view);
        // The cast requires ll_item's parent in the item layout to be a LinearLayout. The 10dp top
        // margin spaces consecutive rows.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) ll_item.getLayoutParams();
        params.setMargins(0, OthersUtils.Dp2Px(mContext, 10.0F), 0, 0);
        ll_item.setLayoutParams(params);
    }

    @Override
    public void onClick(View v) {
        // Only the back button is routed here; row clicks use their own listeners set in addView.
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
        }
    }
}
