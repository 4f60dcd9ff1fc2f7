/*
 * Binds each order in the list to one row of an order list, choosing which of two blocks inside
 * the row to show from the order's category or card sub-category, then filling in the price, a
 * status label and an optional rating link. getView inflates a row only once and keeps its child
 * views in a Holder stored as the view's tag. Because rows are recycled, each branch sets
 * visibility explicitly instead of relying on layout defaults. setData swaps the backing list and
 * asks the list view to redraw. The rating link opens a comment screen through the hosting
 * activity, so those clicks need that activity as the context.
 */
package com.pelbetia.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelbetia.activity.CommentActivity;
import com.pelbetia.activity.MyOrderPayListActivity;
import com.pelbetia.info.OrderListInfo;
import com.pelbetia.utils.ImageLoaderUtils;
import com.pelbetia.utils.TimeUtils;

import java.text.DecimalFormat;
import java.util.List;

import zjtr.client.android.R;

public class OrderPayListAdapter extends BaseAdapter {
	private Context context;
	private List<OrderListInfo> list;
	/**
	 * Kind icons for the header block: getView uses index 0 for text consultation, 1 for phone, 3
	 * for private doctor, and 6, 5 and 7 for the three member card sub-categories. Reordering the
	 * array changes which icon each row shows.
	 */
	private int[] img_srcs = { R.drawable.servicecard_zixun, R.drawable.servicecard_phone, R.drawable.servicecard_report, R.drawable.servicecard_personal, R.drawable.vip_health_pic, R.drawable.vip_pt_pic, R.drawable.vip_diamond_pic, R.drawable.vip_jinzuan_pic };

	public OrderPayListAdapter(Context mContext, List<OrderListInfo> mlist) {
		this.context = mContext;
		this.list = mlist;
	}

	/**
	 * The adapter keeps the caller's list itself rather than a copy, so later changes to it appear
	 * on the next redraw; notifyDataSetChanged makes the list view call getCount and getView
	 * again.
	 */
	public void setData(List<OrderListInfo> mlist) {
		list = mlist;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		// The order is read before inflating or reusing the row because every branch and the click
		// listener need it; it is final so the anonymous listener can capture it.
		final OrderListInfo info = list.get(position);
		// A row is inflated only when the list view offers no recycled one; the lookups are done
		// once here and kept in the tag, so a reused row only reads the Holder back.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.activity_ask_expert_item, parent, false);
			holder = new Holder();
			// 用户头像
			holder.iv_image = (ImageView) convertView.findViewById(R.id.iv_image);
			// 标签用户姓名
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_online = (TextView) convertView.findViewById(R.id.tv_online);
			// 所属医院
			holder.tv_hospital = (TextView) convertView.findViewById(R.id.tv_hospital);
			// 医生职称
			holder.tv_doctorType = (TextView) convertView.findViewById(R.id.tv_doctorType);
			// 价格
			holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
			// 多少人购买
			holder.tv_buy = (TextView) convertView.findViewById(R.id.tv_buy);
			// 评分
			holder.rg_bar = (RatingBar) convertView.findViewById(R.id.rg_bar);
			// 内容
			holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			// 时间
			holder.tv_time2 = (TextView) convertView.findViewById(R.id.tv_time2);
			// 问题描述、 日期、多少人购买、时间、评分 整体内容布局
			holder.ll_content = (LinearLayout) convertView.findViewById(R.id.ll_content);

			// In this layout the view with id tv_time serves as the order status label, not as a
			// time.
			holder.tv_status = (TextView) convertView.findViewById(R.id.tv_time);

			holder.ll_orderlist_need = (RelativeLayout) convertView.findViewById(R.id.ll_orderlist_need);
			holder.img = (ImageView) convertView.findViewById(R.id.img);
			holder.categroy_tv = (TextView) convertView.findViewById(R.id.categroy_tv);
			holder.order_time_tv = (TextView) convertView.findViewById(R.id.order_time_tv);

			holder.tv_assessment = (TextView) convertView.findViewById(R.id.tv_assessment);
			// 评估布局
			holder.ll_assessment = (LinearLayout) convertView.findViewById(R.id.ll_assessment);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		holder.tv_online.setVisibility(View.GONE);
		// The doctor's update time is appended as a query string, so a changed update time yields
		// a different address to load; pic_nomal is the placeholder image.
		ImageLoaderUtils.displayImage("http://portal-images.example/" + info.doctorInfo.uuid + "?" + info.doctorInfo.updatetime, holder.iv_image, R.drawable.pic_nomal);
		// Individual service orders (question, familydoctor, call) go to the outer else; every
		// other order is sorted here into team services, shop goods, moxibustion, or one of three
		// member cards, which are matched on sub_category instead of category.
		if (!"question".equalsIgnoreCase(info.category) && !"familydoctor".equalsIgnoreCase(info.category) && !"call".equalsIgnoreCase(info.category)) {
			// Team orders use the header block with icon and kind, and put the organisation in the
			// name line and the area in the hospital line, where individual orders use the
			// doctor's name and organisation.
			if ("gquestion".equalsIgnoreCase(info.category) || "gfamilydoctor".equalsIgnoreCase(info.category) || "gcall".equalsIgnoreCase(info.category)) { // 团队
				holder.ll_orderlist_need.setVisibility(View.VISIBLE);
				holder.ll_content.setVisibility(View.GONE);
				if ("gquestion".equalsIgnoreCase(info.category)) {
					holder.img.setImageResource(img_srcs[0]);
					holder.categroy_tv.setText("图文咨询");
					holder.order_time_tv.setText("下单：" + TimeUtils.millisToDate("" + info.createtime));
				} else if ("gfamilydoctor".equalsIgnoreCase(info.category)) {
					holder.img.setImageResource(img_srcs[3]);
					holder.categroy_tv.setText("私人中医");
					holder.order_time_tv.setText("下单：" + TimeUtils.millisToDate("" + info.createtime));
				} else if ("gcall".equalsIgnoreCase(info.category)) {
					holder.img.setImageResource(img_srcs[1]);
					holder.categroy_tv.setText("电话咨询");
					holder.order_time_tv.setText("下单：" + TimeUtils.millisToDate("" + info.createtime));
				}
				// 设置姓名
				holder.tv_name.setText(info.doctorInfo.orgnization);
				// 设置医院
				holder.tv_hospital.setText(info.doctorInfo.area);
				holder.tv_doctorType.setVisibility(View.GONE);
				holder.tv_buy.setVisibility(View.VISIBLE);
				holder.rg_bar.setVisibility(View.VISIBLE);
				holder.tv_buy.setText(info.doctorInfo.bought + "人购买");
				// The rating is rate divided by rated, a float division: rate "45" and rated "10"
				// give 4.5, "7" and "2" give 3.5. It stays 0 when either string is empty or rated
				// is "0", which avoids dividing by zero. Non-numeric text makes parseInt throw
				// NumberFormatException out of getView. Every branch below repeats this same
				// computation.
				float f = 0;
				if (!TextUtils.isEmpty(info.doctorInfo.rated) && !TextUtils.isEmpty(info.doctorInfo.rate) && Integer.parseInt(info.doctorInfo.rated) != 0) {
					f = (Integer.parseInt(info.doctorInfo.rate) / Float.parseFloat(info.doctorInfo.rated));
				}
				holder.rg_bar.setRating(f);
				holder.tv_status.setVisibility(View.VISIBLE);
			} else if ("clinicshop".equalsIgnoreCase(info.category)) { // 商品
				// Shop orders show the content block instead of the header, with the subject as
				// the second line and a fixed goods label; the count and rating bar are hidden, so
				// the rating set below is not seen.
				holder.ll_orderlist_need.setVisibility(View.GONE);
				holder.ll_content.setVisibility(View.VISIBLE);
				holder.tv_name.setText(info.doctorInfo.orgnization);
				holder.tv_hospital.setText(info.subject);
				holder.tv_doctorType.setVisibility(View.GONE);
				holder.tv_time2.setText("下单：" + TimeUtils.millisToDate("" + info.createtime));
				holder.tv_buy.setVisibility(View.GONE);
				holder.rg_bar.setVisibility(View.GONE);
				float f = 0;
				if (!TextUtils.isEmpty(info.doctorInfo.rated) && !TextUtils.isEmpty(info.doctorInfo.rate) && Integer.parseInt(info.doctorInfo.rated) != 0) {
					f = (Integer.parseInt(info.doctorInfo.rate) / Float.parseFloat(info.doctorInfo.rated));
				}
				holder.rg_bar.setRating(f);
				holder.tv_content.setText("商品");
				holder.tv_status.setVisibility(View.VISIBLE);
			} else if ("moxibust".equalsIgnoreCase(info.category)) { // 灸服务
				// Moxibustion orders reuse the buy line to show the remaining uses from qrtimes
				// instead of a purchase count.
				holder.ll_orderlist_need.setVisibility(View.GONE);
				holder.ll_content.setVisibility(View.VISIBLE);
				holder.tv_name.setText(info.doctorInfo.orgnization);
				holder.tv_hospital.setText(info.subject);
				holder.rg_bar.setVisibility(View.GONE);
				holder.tv_buy.setVisibility(View.VISIBLE);
				holder.tv_buy.setText("剩余次数：" + info.qrtimes);
				holder.tv_time2.setText("下单：" + TimeUtils.millisToDate("" + info.createtime));
				holder.tv_doctorType.setVisibility(View.GONE);
				float f = 0;
				if (!TextUtils.isEmpty(info.doctorInfo.rated) && !TextUtils.isEmpty(info.doctorInfo.rate) && Integer.parseInt(info.doctorInfo.rated) != 0) {
					f = (Integer.parseInt(info.doctorInfo.rate) / Float.parseFloat(info.doctorInfo.rated));
				}
				holder.rg_bar.setRating(f);
				holder.tv_content.setText("灸服务");
				holder.tv_status.setVisibility(View.VISIBLE);
			} else if ("diamond-card".equalsIgnoreCase(info.sub_category)) { // 会员卡
				// The three member card branches differ only in their icon index (6, 5 and 7).
				// Apart from that they fill the row like an individual doctor order.
				holder.ll_orderlist_need.setVisibility(View.VISIBLE);
				holder.ll_content.setVisibility(View.GONE);
				holder.img.setImageResource(img_srcs[6]);
				holder.categroy_tv.setText("会员尊享");
				holder.order_time_tv.setText("下单：" + TimeUtils.millisToDate("" + info.createtime));
				holder.tv_name.setText(info.doctorInfo.name);
				holder.tv_hospital.setText(info.doctorInfo.orgnization);
				// When the title is present, the view is made visible again, since a recycled
				// view may have been hidden for an earlier row.
				if (TextUtils.isEmpty(info.doctorInfo.title))
					holder.tv_doctorType.setVisibility(View.GONE);
				else {
					holder.tv_doctorType.setVisibility(View.VISIBLE);
					holder.tv_doctorType.setText(info.doctorInfo.title);
				}
				holder.tv_buy.setVisibility(View.VISIBLE);
				holder.rg_bar.setVisibility(View.VISIBLE);
				holder.tv_buy.setText(info.doctorInfo.bought + "人购买");
				float f = 0;
				if (!TextUtils.isEmpty(info.doctorInfo.rated) && !TextUtils.isEmpty(info.doctorInfo.rate) && Integer.parseInt(info.doctorInfo.rated) != 0) {
					f = (Integer.parseInt(info.doctorInfo.rate) / Float.parseFloat(info.doctorInfo.rated));
				}
				holder.rg_bar.setRating(f);
				holder.tv_status.setVisibility(View.VISIBLE);
			} else if ("platinum-card".equalsIgnoreCase(info.sub_category)) {
				holder.ll_orderlist_need.setVisibility(View.VISIBLE);
				holder.ll_content.setVisibility(View.GONE);
				holder.img.setImageResource(img_srcs[5]);
				holder.categroy_tv.setText("会员尊享");
				holder.order_time_tv.setText("下单：" + TimeUtils.millisToDate("" + info.createtime));
				holder.tv_name.setText(info.doctorInfo.name);
				holder.tv_hospital.setText(info.doctorInfo.orgnization);
				if (TextUtils.isEmpty(info.doctorInfo.title))
					holder.tv_doctorType.setVisibility(View.GONE);
				else {
					holder.tv_doctorType.setVisibility(View.VISIBLE);
					holder.tv_doctorType.setText(info.doctorInfo.title);
				}
				holder.tv_buy.setVisibility(View.VISIBLE);
				holder.rg_bar.setVisibility(View.VISIBLE);
				holder.tv_buy.setText(info.doctorInfo.bought + "人购买");
				float f = 0;
				if (!TextUtils.isEmpty(info.doctorInfo.rated) && !TextUtils.isEmpty(info.doctorInfo.rate) && Integer.parseInt(info.doctorInfo.rated) != 0) {
					f = (Integer.parseInt(info.doctorInfo.rate) / Float.parseFloat(info.doctorInfo.rated));
				}
				holder.rg_bar.setRating(f);
				holder.tv_status.setVisibility(View.VISIBLE);
			} else if ("maxtor-card".equalsIgnoreCase(info.sub_category)) {
				holder.ll_orderlist_need.setVisibility(View.VISIBLE);
				holder.ll_content.setVisibility(View.GONE);
				holder.img.setImageResource(img_srcs[7]);
				holder.categroy_tv.setText("会员尊享");
				holder.order_time_tv.setText("下单：" + TimeUtils.millisToDate("" + info.createtime));
				holder.tv_name.setText(info.doctorInfo.name);
				holder.tv_hospital.setText(info.doctorInfo.orgnization);
				if (TextUtils.isEmpty(info.doctorInfo.title))
					holder.tv_doctorType.setVisibility(View.GONE);
				else {
					holder.tv_doctorType.setVisibility(View.VISIBLE);
					holder.tv_doctorType.setText(info.doctorInfo.title);
				}
				holder.tv_buy.setVisibility(View.VISIBLE);
				holder.rg_bar.setVisibility(View.VISIBLE);
				holder.tv_buy.setText(info.doctorInfo.bought + "人购买");
				float f = 0;
				if (!TextUtils.isEmpty(info.doctorInfo.rated) && !TextUtils.isEmpty(info.doctorInfo.rate) && Integer.parseInt(info.doctorInfo.rated) != 0) {
					f = (Integer.parseInt(info.doctorInfo.rate) / Float.parseFloat(info.doctorInfo.rated));
				}
				holder.rg_bar.setRating(f);
				holder.tv_status.setVisibility(View.VISIBLE);
			}
		} else {
			// Individual service orders use the header block with the icon and label for their
			// kind, and the doctor's own name, organisation and title.
			holder.ll_orderlist_need.setVisibility(View.VISIBLE);
			holder.ll_content.setVisibility(View.GONE);
			if ("question".equalsIgnoreCase(info.category)) {
				holder.img.setImageResource(img_srcs[0]);
				holder.categroy_tv.setText("图文咨询");
				holder.order_time_tv.setText("下单：" + TimeUtils.millisToDate("" + info.createtime));
			} else if ("familydoctor".equalsIgnoreCase(info.category)) {
				holder.img.setImageResource(img_srcs[3]);
				holder.categroy_tv.setText("私人中医");
				holder.order_time_tv.setText("下单：" + TimeUtils.millisToDate("" + info.createtime));
			} else if ("call".equalsIgnoreCase(info.category)) {
				holder.img.setImageResource(img_srcs[1]);
				holder.categroy_tv.setText("电话咨询");
				holder.order_time_tv.setText("下单：" + TimeUtils.millisToDate("" + info.createtime));
			}
			// 设置姓名
			holder.tv_name.setText(info.doctorInfo.name);
			// 设置医院
			holder.tv_hospital.setText(info.doctorInfo.orgnization);
			if (TextUtils.isEmpty(info.doctorInfo.title))
				holder.tv_doctorType.setVisibility(View.GONE);
			else {
				holder.tv_doctorType.setVisibility(View.VISIBLE);
				holder.tv_doctorType.setText(info.doctorInfo.title);
			}
			holder.tv_buy.setVisibility(View.VISIBLE);
			holder.rg_bar.setVisibility(View.VISIBLE);
			holder.tv_buy.setText(info.doctorInfo.bought + "人购买");
			float f = 0;
			if (!TextUtils.isEmpty(info.doctorInfo.rated) && !TextUtils.isEmpty(info.doctorInfo.rate) && Integer.parseInt(info.doctorInfo.rated) != 0) {
				f = (Integer.parseInt(info.doctorInfo.rate) / Float.parseFloat(info.doctorInfo.rated));
			}
			holder.rg_bar.setRating(f);
			holder.tv_status.setVisibility(View.VISIBLE);
		}
		try {
			// totalfee is divided by 100 and formatted with at most two decimals and no trailing
			// zeros: "12345" gives ￥123.45, "1000" gives ￥10, "5" gives ￥0.05. A null or
			// non-numeric value throws inside the try and leaves the price blank, which also
			// clears any price left in a recycled row.
			String price = info.totalfee;
			DecimalFormat df = new DecimalFormat("#.##");
			float fl = (float) (Float.parseFloat(price) / 100.0);
			holder.tv_price.setText("￥" + df.format(fl));
		} catch (Exception e) {
			holder.tv_price.setText("");
		}

		// The status comes from paystatus first, then for paid orders from status. Unpaid is red,
		// new or inprocess show in progress in amber, and complete or cancel show in grey. The
		// rating link is made visible only for a completed paid order that is not yet rated and is
		// not a question or gquestion order.
		if ("new".equalsIgnoreCase(info.paystatus)) {
			holder.tv_status.setText("未付款");
			holder.tv_status.setTextColor(Color.parseColor("#f90000"));
			holder.ll_assessment.setVisibility(View.GONE);
		} else if ("complete".equalsIgnoreCase(info.paystatus)) {
			if ("new".equalsIgnoreCase(info.status)) {
				holder.tv_status.setText("进行中");
				holder.tv_status.setTextColor(Color.parseColor("#ffae00"));
				holder.ll_assessment.setVisibility(View.GONE);
			} else if ("inprocess".equalsIgnoreCase(info.status)) {
				holder.tv_status.setText("进行中");
				holder.tv_status.setTextColor(Color.parseColor("#ffae00"));
				holder.ll_assessment.setVisibility(View.GONE);
			} else if ("complete".equalsIgnoreCase(info.status)) {
				holder.tv_status.setText("已完成");
				holder.tv_status.setTextColor(Color.parseColor("#919191"));
				if (info.israte || "question".equalsIgnoreCase(info.category) || "gquestion".equalsIgnoreCase(info.category)) {
					holder.ll_assessment.setVisibility(View.GONE);
				} else {
					holder.ll_assessment.setVisibility(View.VISIBLE);
					// The listener is set again on each bind so it captures this row's order,
					// replacing any listener an earlier row left on a recycled view.
					holder.tv_assessment.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The order id, gid and card type travel in a Bundle under the extra
							// key "order". The context is cast to MyOrderPayListActivity so the
							// result for request code 100 returns to that activity; any other
							// context type throws ClassCastException on click.
							Intent intent = new Intent(context, CommentActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("orderid", info._id);
							bundle.putString("gid", info.gid);
							bundle.putString("paycard_type", info.paycard_type);
							intent.putExtra("order", bundle);
							((MyOrderPayListActivity) context).startActivityForResult(intent, 100);
						}
					});
				}
			} else if ("cancel".equalsIgnoreCase(info.status)) {
				holder.tv_status.setText("已关闭");
				holder.tv_status.setTextColor(Color.parseColor("#919191"));
				holder.ll_assessment.setVisibility(View.GONE);
			}
		} else if ("cancel".equalsIgnoreCase(info.paystatus)) {
			holder.tv_status.setText("已关闭");
			holder.tv_status.setTextColor(Color.parseColor("#919191"));
			holder.ll_assessment.setVisibility(View.GONE);
		}

		// This check runs after the status logic, so an expired order shows the expired label in
		// grey with no rating link, whatever its payment state.
		if (info.estate.equalsIgnoreCase("expire")) {
			holder.tv_status.setText("已过期");
			holder.tv_status.setTextColor(Color.parseColor("#919191"));
			holder.ll_assessment.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Keeps a row's child views so findViewById runs only when the row is first inflated; it is
	 * stored as the row's tag and read back for recycled rows.
	 */
	private class Holder {
		public ImageView iv_image; // 头像
		public TextView tv_name; // 名字
		public TextView tv_online; // 是否在线
		public TextView tv_hospital; // 医院
		public TextView tv_doctorType; // 职称
		public TextView tv_price; // 价格
		public TextView tv_buy; // 多少人购买
		public TextView tv_content; // 内容
		public TextView tv_time2; // 时间
		public LinearLayout ll_content; // 问题描述、 日期、多少人购买、时间、评分 整体内容布局
		public RatingBar rg_bar; // 评分
		public TextView tv_status; // 支付订单的状态

		public TextView tv_assessment; // 评估
		public LinearLayout ll_assessment; // 评估布局

		/**
		 * Header block for service and card orders: kind icon, kind label and order time. Shop and
		 * moxibustion orders use ll_content instead.
		 */
		public RelativeLayout ll_orderlist_need;
		public ImageView img;
		public TextView categroy_tv;
		public TextView order_time_tv;
	}

}
