/*
 * Runs a keyword search screen for doctors, groups and group goods. While the box is empty, a
 * scroll view shows two grids: past keywords, kept as JSON in SharedPreferences, and hot words,
 * taken from an HTTP cache or fetched fresh. A keyword can come from a grid tap, the Enter key,
 * the keyboard search action or the search icon. Each path saves the keyword to history, swaps the
 * grids for a pull-to-refresh list and starts a refresh, which posts the search. Every network
 * reply comes back through one Handler keyed by message.what. Tapping a result posts a click stat
 * and then opens a detail screen.
 */
package com.pelbetia.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;
import com.pelbetia.adapter.MixHistoryAdapter;
import com.pelbetia.adapter.MixSearchHotAdapter;
import com.pelbetia.info.HotwordInfo;
import com.pelbetia.info.MixHistoryInfo;
import com.pelbetia.info.MixHistoryListInfo;
import com.pelbetia.info.MixSearchInfo;
import com.pelbetia.manager.SPManager;
import com.pelbetia.parse.ParserManager;
import com.pelbetia.utils.ImageLoaderUtils;
import com.pelbetia.utils.LogUtils;
import com.pelbetia.utils.OthersUtils;
import com.pelbetia.view.TagTextView2;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import zjtr.client.android.R;

/**
 * 搜索页
 * type: doctors/groups/group_good
 * */
public class MixSearchActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2, View.OnClickListener
{
	private LinearLayout ll_public_no_data;
	private GridView gv_history, gv_hot_search;

	private LinearLayout ll_hot_search, ll_history;
	private Button bt_right;
	private TextView tv_clear,tv_title;
	private EditText et_mix_search;
	private ScrollView scrollView;
	private RelativeLayout rl_mix_search;
	private LinearLayout ll_refresh;
	private MyAdapter myAdapter;
	private MixSearchHotAdapter mixAdapter;
	private MixHistoryAdapter historyAdapter;

	private PullToRefreshListView mPullRefreshListView;
	private ListView listview;
	private SharedPreferences historySp;
	private String historyJson;
	private TextView tv_middle;
	/**
	 * History held in memory; its Gson JSON form is what gets written under sp_key_history.
	 * readJson leaves it non-null on both branches, so saveHistoty and the clear button can use it
	 * without a check.
	 */
	private MixHistoryListInfo historyListInfo;
	private ImageView iv_mix_search,iv_back;

    /**
     * Backing list for MyAdapter. A pull-down reply replaces its contents and a pull-up reply
     * appends to it, as chosen by flag.
     */
    private List<MixSearchInfo> mixSearchInfos = new ArrayList<>();
    /**
     * The same list object is given to mixAdapter, so the hot-word handlers change it in place and
     * then call notifyDataSetChanged instead of building a new adapter.
     */
    private List<HotwordInfo> hotList = new ArrayList<HotwordInfo>();

    /**
     * The keyword in use. Both refresh callbacks resend it and users_swstats_save reports it with
     * each click.
     */
    private String selectedKw = "";
    private String healthKey = "";//接其他页面的冗余字段

    /**
     * Set to 0 by pull-down and 1 by pull-up; the search reply reads it to pick between replacing
     * and appending results.
     */
    private int flag = 0;
	
	/**
	 * Request codes put into message.what and matched in handleMessage; each one increments the
	 * last, so the four values stay distinct (1 to 4).
	 */
	private final int users_text_search = 1;
	private final int users_query_hotwords = users_text_search + 1;
	private final int users_query_sys_hotwords = users_query_hotwords + 1;
	private final int users_swstats_save = users_query_sys_hotwords + 1;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mix);

        // This is null when the extra is absent; the later TextUtils.isEmpty check treats null and
        // empty alike, so the plain search screen is shown.
        healthKey = getIntent().getStringExtra("healthKey");

        historySp = getSharedPreferences(SPManager.sp_history_name, MODE_PRIVATE);
		// Read before initView because readJson, called from initView, parses this string to build
		// the history grid.
		historyJson = SPManager.getString(mContext, SPManager.sp_history_name, SPManager.sp_key_history, "");
		
		initView();
	}

	private void initView()
	{
		ImageView iv_home = (ImageView) findViewById(R.id.iv_home);
		iv_home.setVisibility(View.GONE);


		tv_middle = (TextView) findViewById(R.id.tv_middle);
		tv_middle.setVisibility(View.GONE);

		bt_right = (Button) findViewById(R.id.bt_right);
		bt_right.setText("取消");
		bt_right.setVisibility(View.VISIBLE);
		bt_right.setOnClickListener(this);

		tv_clear = (TextView) findViewById(R.id.tv_clear);
		tv_clear.setOnClickListener(this);
		
		scrollView = (ScrollView) findViewById(R.id.scrollView);
		rl_mix_search = (RelativeLayout) findViewById(R.id.rl_mix_search);
		rl_mix_search.setVisibility(View.VISIBLE);
		et_mix_search = (EditText) findViewById(R.id.et_mix_search);
		iv_mix_search = (ImageView) findViewById(R.id.iv_mix_search);
		iv_mix_search.setOnClickListener(this);

		ll_hot_search = (LinearLayout) findViewById(R.id.ll_hot_search);
		gv_hot_search = (GridView) findViewById(R.id.gv_hot_search);
		mixAdapter = new MixSearchHotAdapter(mContext, hotList);
		gv_hot_search.setAdapter(mixAdapter);
		
		// Runs the same sequence as every other search trigger: set the keyword, save it to
		// history, hide the suggestions, show the list and start a refresh. setText also fires the
		// watcher, but the text is not empty, so the watcher does not bring the suggestions back.
		gv_hot_search.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedKw = hotList.get(position).sw;
                et_mix_search.setText(selectedKw);
				saveHistoty(selectedKw);
				scrollView.setVisibility(View.GONE);
				ll_refresh.setVisibility(View.VISIBLE);
				startpullDown();
			}
		});
		
		
		et_mix_search.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Reacts only to ACTION_DOWN, so one hardware Enter press searches once rather
				// than on both down and up. Returning true consumes Enter even when the box is
				// empty.
				if(KeyEvent.KEYCODE_ENTER == keyCode && event.getAction() == KeyEvent.ACTION_DOWN)
				{
					selectedKw = et_mix_search.getText().toString();
					if(!TextUtils.isEmpty(selectedKw))
					{
						saveHistoty(selectedKw);
						scrollView.setVisibility(View.GONE);
						ll_refresh.setVisibility(View.VISIBLE);
						startpullDown();
					}
					return true;
				}
				return false;
			
		}});
		
		et_mix_search.addTextChangedListener(watcher);
		et_mix_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {  
		    @Override  
		    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) 
		    {
		        // The soft keyboard's search action arrives with a null KeyEvent, hence the null
		        // check before reading the key code.
		        if (actionId == EditorInfo.IME_ACTION_SEARCH ||  
		                (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
		        {
					selectedKw = et_mix_search.getText().toString();	

					if(!TextUtils.isEmpty(selectedKw))
					{
						saveHistoty(selectedKw);
						scrollView.setVisibility(View.GONE);
						ll_refresh.setVisibility(View.VISIBLE);
						startpullDown();
					}
					return true;
		        }  
		        return false;  
		    }
		}); 
		
		// The listeners above read ll_refresh, but they only run on later user input, so the field
		// is assigned by then.
		ll_refresh = (LinearLayout) findViewById(R.id.ll_refresh);
		ll_refresh.setVisibility(View.GONE);

        if(mixSearchInfos == null)
            mixSearchInfos = new ArrayList<MixSearchInfo>();
        
        ll_public_no_data = (LinearLayout) findViewById(R.id.ll_public_no_data);
        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        // BOTH enables pull-down, which searches from the start, and pull-up, which loads the next
        // page; they reach onPullDownToRefresh and onPullUpToRefresh through
        // setOnRefreshListener(this).
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        listview = mPullRefreshListView.getRefreshableView();
        
        mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

            @Override
            public void onLastItemVisible() {
            }
        });
        mPullRefreshListView.setOnRefreshListener(this);
        myAdapter = new MyAdapter();
        listview.setAdapter(myAdapter);
        
        
        ll_history = (LinearLayout) findViewById(R.id.ll_history);

		gv_history = (GridView) findViewById(R.id.gv_history);

		// Needs ll_history and gv_history, so it must come after they are found.
		readJson();

		// readHotCache fills the hot grid from cache when it can. If it returns true, the fetch
		// chain starts with system hot words, and their reply then requests the user hot words.
		if(readHotCache())
        {
			users_query_sys_hotwords();

        }

        // Opened with a healthKey, the screen shows it as the title with a back button and hides
        // the search bar and cancel button. performClick then sends that text down the search-icon
        // branch of onClick at once.
        if(!TextUtils.isEmpty(healthKey))
        {
			tv_title = (TextView) findViewById(R.id.tv_title);
			tv_title.setVisibility(View.VISIBLE);
			tv_title.setText(healthKey);

			iv_back = (ImageView) findViewById(R.id.iv_back);
			iv_back.setVisibility(View.VISIBLE);
			iv_back.setOnClickListener(this);
			bt_right.setVisibility(View.GONE);

			rl_mix_search.setVisibility(View.GONE);
			et_mix_search.setText(healthKey);
			iv_mix_search.performClick();
        }

	}

	/**读取缓存里的热搜*/
	private boolean readHotCache(){

		// Both cache keys are the same URLs the fetch methods request and the handler stores
		// under, so the three places must stay in step.
		String sysHotCache = sqliteManager.getHttpCache("http://203.0.113.10/users/query/sys/hotwords");
		String hotHotCache = sqliteManager.getHttpCache("http://203.0.113.10/users/query/hotwords");

		// The cached list is shown only when both entries exist. System words come first, then
		// user words whose sw is not already a system word; for example, system [a, b] and user
		// [b, c] give [a, b, c].
		if(!TextUtils.isEmpty(sysHotCache) && !TextUtils.isEmpty(hotHotCache))
		{
			List<HotwordInfo>  hotInfoList, sysInfoList;
			try {
				sysInfoList = (List<HotwordInfo>) ParserManager.getHotSearchInfos(sysHotCache);
				hotInfoList = (List<HotwordInfo>) ParserManager.getHotSearchInfos(hotHotCache);
			}
			catch (Exception e)
			{
				// A parse failure skips the expiry check and returns true, so the caller fetches
				// fresh lists.
				return true;
			}

			hotList.addAll(sysInfoList);

			for (int i = 0; i < hotInfoList.size(); i++) {

				HotwordInfo hotwordInfo = hotInfoList.get(i);
				boolean is_repetitive = false;
				for (int j = 0; j < sysInfoList.size(); j++)
				{
					if(hotwordInfo.sw.equals(sysInfoList.get(j).sw))
						is_repetitive = true;
				}
				if(!is_repetitive)
					hotList.add(hotwordInfo);
			}
			ll_hot_search.setVisibility(View.VISIBLE);
			mixAdapter.notifyDataSetChanged();
		}

		// The return value ignores whether a list was shown. It is true when either entry is
		// expired past 180000L, so a fetch can follow even after cached words were displayed.
		return (sqliteManager.isHttpCacheExpired("http://203.0.113.10/users/query/sys/hotwords", 180000L) ||
				sqliteManager.isHttpCacheExpired("http://203.0.113.10/users/query/hotwords", 180000L));
	}

	/**
	 * Parses the saved history JSON and binds a new adapter and click listener to its list. With
	 * no saved JSON it hides the section and starts an empty list. saveHistoty calls it again
	 * after the first save.
	 */
	private void readJson() 
	{
		if(!TextUtils.isEmpty(historyJson))
		{
			ll_history.setVisibility(View.VISIBLE);
			
			Gson gson = new Gson();
			historyListInfo = gson.fromJson(historyJson, MixHistoryListInfo.class);

			historyAdapter = new MixHistoryAdapter(mContext, historyListInfo.historyInfos);
				gv_history.setAdapter(historyAdapter);
			
			gv_history.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The title is read from historyListInfo at tap time, so a reorder done by
					// saveHistoty is matched by the adapter's notify, and positions stay aligned.
					selectedKw = historyListInfo.historyInfos.get(position).title;
					et_mix_search.setText(selectedKw);
					saveHistoty(selectedKw);
					scrollView.setVisibility(View.GONE);
					ll_refresh.setVisibility(View.VISIBLE);
					startpullDown();
				}
			});
		}
		else
		{
			ll_history.setVisibility(View.GONE);
			historyListInfo = new MixHistoryListInfo();
		}
	}
	
	/**
	 * Once an adapter exists, a repeated title moves to the front and a new title is inserted at
	 * index 0, so the newest entry is always first. For example, [x, y, z] saving y gives [y, x,
	 * z]. Every change writes the whole list back to SharedPreferences. Titles are compared with
	 * equals, so matching is exact and case-sensitive.
	 */
	protected void saveHistoty(String title) 
	{
		if(ll_history.getVisibility() == View.GONE)
			ll_history.setVisibility(View.VISIBLE);
		
		if(historyAdapter != null)
		{
			for (int i = 0; i < historyListInfo.historyInfos.size(); i++) {
				if(historyListInfo.historyInfos.get(i).title.equals(title))
				{
					MixHistoryInfo mixHistoryInfo = historyListInfo.historyInfos.get(i);
					// Removing before re-adding at 0 keeps one copy of the title; the early return
					// skips the insert below.
					historyListInfo.historyInfos.remove(i);
					historyListInfo.historyInfos.add(0, mixHistoryInfo);
					SPManager.putString(historySp , SPManager.sp_key_history, new Gson().toJson(historyListInfo));
					historyAdapter.notifyDataSetChanged();
					return;
				}
			}

			MixHistoryInfo mixHistoryInfo = new MixHistoryInfo();
			mixHistoryInfo.title = title;
			historyListInfo.historyInfos.add(0, mixHistoryInfo);
			SPManager.putString(historySp , SPManager.sp_key_history, new Gson().toJson(historyListInfo));
			historyAdapter.notifyDataSetChanged();
		}
		else
		{
			MixHistoryInfo mixHistoryInfo = new MixHistoryInfo();
			mixHistoryInfo.title = title;
			historyListInfo.historyInfos.add(mixHistoryInfo);
			SPManager.putString(historySp , SPManager.sp_key_history, new Gson().toJson(historyListInfo));
			
			// Re-reading uses the same preference file name and key as the write just above, so
			// readJson sees the entry that was just saved.
			historyJson = SPManager.getString(mContext, SPManager.sp_history_name, SPManager.sp_key_history, "");
			readJson();
		}
	}

    /**
     * Builds one row per search result in three layouts chosen by out_type; each branch creates or
     * reuses a holder cached in the view's tag.
     */
    class MyAdapter extends BaseAdapter
    {
        @Override
        public int getCount() {
            return mixSearchInfos != null ? mixSearchInfos.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return mixSearchInfos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
        @Override
        public int getItemViewType(int position) {
            // An out_type other than the three known values falls back to type 0.
            int type = 0;
            LogUtils.log("positon++", "" + position);

            MixSearchInfo mixSearchInfo = mixSearchInfos.get(position);
            if(mixSearchInfo.out_type.equals("doctors"))
                type = 0;
            else if(mixSearchInfo.out_type.equals("groups"))
                type = 1;
            else if(mixSearchInfo.out_type.equals("group_good"))
                type = 2;
            return type;
        }

        @Override
        public int getViewTypeCount() {
            // Must equal the number of values getItemViewType returns (0 to 2). The ListView then
            // keeps a separate recycle pool per type, so a convertView always has the layout its
            // branch expects.
            return 3;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            final MixSearchInfo mixSearchInfo = mixSearchInfos.get(position);
            ViewHolder1 holder1;
            int type = getItemViewType(position);
			float progress = 0;
            // Both the out_type string and the computed type must agree before this branch builds
            // a doctor row.
            if(mixSearchInfo.out_type.equals("doctors") && type == 0)
            {
                if (convertView == null)
                {
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_ask_expert_item, parent, false);

                    holder1 = new ViewHolder1();

                    holder1.iv_image = (ImageView) convertView.findViewById(R.id.iv_image);
                    holder1.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                    holder1.tv_online = (TextView) convertView.findViewById(R.id.tv_online);
                    holder1.tv_hospital = (TextView) convertView.findViewById(R.id.tv_hospital);
                    holder1.tv_doctorType = (TextView) convertView.findViewById(R.id.tv_doctorType);
                    holder1.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
                    holder1.tv_buy = (TextView) convertView.findViewById(R.id.tv_buy);
                    holder1.rg_bar = (RatingBar) convertView.findViewById(R.id.rg_bar);
                    holder1.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
                    holder1.tv_time2 = (TextView) convertView.findViewById(R.id.tv_time2);
                    holder1.tv_tuwen = (TextView) convertView.findViewById(R.id.tv_tuwen);
                    holder1.textView2 = (TagTextView2) convertView.findViewById(R.id.iv_left);
                    holder1.view_divider = convertView.findViewById(R.id.view_divider);

                    convertView.setTag(holder1);
                }
                else
                    holder1 = (ViewHolder1) convertView.getTag();

                // Each visibility is set on every bind, in both branches of each condition,
                // because a recycled row keeps whatever state the previous item left.
                holder1.view_divider.setVisibility(View.GONE);
                if(mixSearchInfo.tuijian)
				{
					holder1.textView2.setVisibility(View.VISIBLE);
					holder1.textView2.setText("明星医生");
				}
                else
                    holder1.textView2.setVisibility(View.GONE);

                holder1.tv_time2.setVisibility(View.GONE);
                holder1.tv_online.setVisibility(View.GONE);
                // The URL puts uuid in the path and updatetime in the query, so a new updatetime
                // gives a different image URL.
                ImageLoaderUtils.displayImage("http://portal-files.example/" + mixSearchInfo.uuid + "?" + mixSearchInfo.updatetime, holder1.iv_image, R.drawable.pic_nomal);

                holder1.tv_name.setText(mixSearchInfo.name);
                holder1.tv_hospital.setText(mixSearchInfo.orgnization);//医生所在医院
                if(TextUtils.isEmpty(mixSearchInfo.title))
                    holder1.tv_doctorType.setVisibility(View.GONE);
                else {
                    holder1.tv_doctorType.setVisibility(View.VISIBLE);
                    holder1.tv_doctorType.setText(mixSearchInfo.title);//主任、副主任
                }
                // price is turned into a string, then divided by 100 and formatted with "#.##",
                // which keeps up to two decimals and drops trailing zeros. For example, 1250 shows
                // ￥12.5, 1200 shows ￥12 and "0" shows ￥0. If parsing throws, tv_price keeps its
                // earlier text.
                try {
                    String price = mixSearchInfo.price+"";
                    if(!TextUtils.isEmpty(price)&&!price.equals("0")){
                        //转成元
                        float fl = (float) (Float.parseFloat(price)/100.0);

                        DecimalFormat df=new DecimalFormat("#.##");
                        holder1.tv_price.setText("￥"+df.format(fl));//图文价格
                    }else{
                        holder1.tv_price.setText("￥"+0);
                    }
                } catch (Exception e) {
                    //没有任何行为
                }

                holder1.tv_tuwen.setVisibility(View.VISIBLE);

                //rated评价总次数 rate评价分数
                try {
                    // The rating is the score total divided by the count; for example, rate "45"
                    // and rated "10" give 4.5 stars. An empty field or a count of zero keeps the
                    // rating at 0; if parsing throws, setRating is skipped.
                    float defaultRate = 0;
                    if((!TextUtils.isEmpty(mixSearchInfo.rated) && !TextUtils.isEmpty(mixSearchInfo.rate)) && Integer.parseInt(mixSearchInfo.rated)!=0){
                        defaultRate = Integer.parseInt(mixSearchInfo.rate)/Float.parseFloat(mixSearchInfo.rated);
                    }
                    holder1.rg_bar.setRating(defaultRate);
                } catch (Exception e) {
                }
                holder1.tv_buy.setVisibility(View.GONE);//立即获取平安经
                holder1.tv_content.setText(mixSearchInfo.skill.trim());

                //item事件
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The click stat is posted before the screen change, using selectedKw from
                        // when the row was tapped.
                        users_swstats_save(mixSearchInfo);
                        // Items marked "jm" open DoctorExpertInfoActivity with the whole item and,
                        // when it has any groups, the first group's id. All other doctors open
                        // DoctorExpertDetailActivity with only uuid and flag 2.
                        if(mixSearchInfo.mark.equals("jm"))
                        {
                            Intent toDoctorInfo = new Intent(mContext, DoctorExpertInfoActivity.class);//跳转到明医名专
                            if(mixSearchInfo.groups.size()>0){//先判断所属群组
                                toDoctorInfo.putExtra("gid",mixSearchInfo.groups.get(0));//所属群组id
                            }
                            toDoctorInfo.putExtra("mix_info",mixSearchInfo);
                            toDoctorInfo.putExtra("fromWhere","FamousDoctorActivity");//表明何处进入，在执行返回动作时分辨何处
                            mContext.startActivity(toDoctorInfo);
                        }
                        else
                        {
                            //专家详情页
                            Intent intent = new Intent(mContext, DoctorExpertDetailActivity.class);
                            intent.putExtra("uuid", mixSearchInfo.uuid);
                            intent.putExtra("flag", 2);
                            mContext.startActivity(intent);
                        }
                    }
                });

            }
            else if (mixSearchInfo.out_type.equals("groups") && type == 1)
            {
                ViewHolder2 holder2;
                if (convertView == null)
                {
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_group_item, parent, false);

                    holder2 = new ViewHolder2();

                    holder2.iv_image = (ImageView) convertView.findViewById(R.id.iv_image);
                    holder2.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                    holder2.rg_bar = (RatingBar) convertView.findViewById(R.id.rg_bar);
                    holder2.tv_skill = (TextView) convertView.findViewById(R.id.tv_skill);
                    holder2.iv_left = (TagTextView2) convertView.findViewById(R.id.iv_left);

                    convertView.setTag(holder2);
                }
                else
                    holder2 = (ViewHolder2) convertView.getTag();

				// A recommended group gets the member tag; otherwise it is hidden explicitly so a
				// recycled row does not keep it.
				if(mixSearchInfo.tuijian)
				{
					holder2.iv_left.setVisibility(View.VISIBLE);
					holder2.iv_left.setText("会员医馆");
				}
                else
					holder2.iv_left.setVisibility(View.GONE);

                // For group rows the name comes from orgnization, not name.
                holder2.tv_name.setText(mixSearchInfo.orgnization);
                holder2.tv_skill.setText(mixSearchInfo.skill.trim());

                // Uses the same average as doctor rows, rate divided by rated, with 0 when either
                // is empty or rated is zero.
                progress = 0;
                if((!TextUtils.isEmpty(mixSearchInfo.rated) && !TextUtils.isEmpty(mixSearchInfo.rate)) && Integer.parseInt(mixSearchInfo.rated)!=0)
                    progress = Integer.parseInt(mixSearchInfo.rate)/Float.parseFloat(mixSearchInfo.rated);
                holder2.rg_bar.setRating(progress);

                ImageLoaderUtils.displayImage("http://portal-files.example/" + mixSearchInfo.uuid + "?" + mixSearchInfo.updatetime, holder2.iv_image, R.drawable.pic_nomal);

                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
						users_swstats_save(mixSearchInfo);
                        Intent intent = new Intent(mContext, GroupDetailActivity.class);
                        // The group's own uuid is passed as the gid extra.
                        intent.putExtra("gid", mixSearchInfo.uuid);
                        mContext.startActivity(intent);
                    }
                });
            }
            else if (mixSearchInfo.out_type.equals("group_good") && type == 2)
            {
                ViewHolder3 holder3;

                if (convertView == null)
                {
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.group_tese_item, parent, false);
                    holder3 = new ViewHolder3();

                    holder3.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                    holder3.tv_descption = (TextView) convertView.findViewById(R.id.tv_descption);
                    holder3.tv_value = (TextView) convertView.findViewById(R.id.tv_value);
                    holder3.tv_value2 = (TextView) convertView.findViewById(R.id.tv_value2);
                    holder3.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
                    holder3.tv_price_discount = (TextView) convertView.findViewById(R.id.tv_price_discount);
                    holder3.iv_image = (ImageView) convertView.findViewById(R.id.iv_image);

                    convertView.setTag(holder3);
                }
                else
                    holder3 = (ViewHolder3) convertView.getTag();

                // Unlike the other two row types, this image URL comes straight from the item's
                // image field.
                ImageLoaderUtils.displayImage(mixSearchInfo.image, holder3.iv_image, R.drawable.pic_nomal);

                holder3.tv_name.setText(mixSearchInfo.title);
                holder3.tv_descption.setText(mixSearchInfo.sketch);
                // Only the current-price label and value are shown; the second value and the
                // discount price are hidden on every bind so recycled rows stay consistent.
                holder3.tv_value.setVisibility(View.VISIBLE);
                holder3.tv_price.setVisibility(View.VISIBLE);
                holder3.tv_value2.setVisibility(View.GONE);
                holder3.tv_price_discount.setVisibility(View.GONE);
                holder3.tv_value.setText("现价:");
                OthersUtils.setPrice(holder3.tv_price, mixSearchInfo.price);

                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
						users_swstats_save(mixSearchInfo);
                        Intent intent = new Intent(mContext, GroupTeseDetailActivity.class);
                        intent.putExtra("mix_info", mixSearchInfo);
                        mContext.startActivity(intent);
                    }
                });
            }
            return convertView;
        }
    }

    /**
     * Holds the doctor-row views for the activity_ask_expert_item layout; textView2 is bound to
     * the iv_left id.
     */
    class ViewHolder1{
        public ImageView iv_image;
        public TextView tv_name, tv_online, tv_hospital, tv_doctorType, tv_price, tv_tuwen, tv_buy, tv_content, tv_time2;
        public RatingBar rg_bar;
        public TagTextView2 textView2;
        public View view_divider;
    }

    class ViewHolder2{
        public ImageView iv_image;
        public TextView tv_name, tv_skill;
        public TagTextView2 iv_left;
        public RatingBar rg_bar;
    }
    class ViewHolder3{
        public ImageView iv_image;
        public TextView tv_name, tv_value, tv_price, tv_price_discount, tv_value2, tv_descption;
    }

	/**
	 * Only the change to empty matters: clearing the box restores the suggestions and hides the
	 * results. Typing alone never starts a search. The history notify shows entries saved during
	 * the search.
	 */
	private TextWatcher watcher = new TextWatcher()
	{
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		public void afterTextChanged(Editable s) {
			if(TextUtils.isEmpty(et_mix_search.getText().toString()))
			{
				scrollView.setVisibility(View.VISIBLE);
				ll_refresh.setVisibility(View.GONE);

				if(historyAdapter != null)
					historyAdapter.notifyDataSetChanged();
			}
		}
	};
	
	@Override
    public void onBackPressed() {
      // overridePendingTransition(0, 0) after finishing turns off the exit animation; the cancel
      // and back buttons use this same path.
      super.onBackPressed();
        overridePendingTransition(0,0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page start and end calls are paired across onResume and onPause, so each visible stretch
        // of the screen is tracked as one page view.
        MobclickAgent.onPageStart("MixSearchActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("MixSearchActivity");
        MobclickAgent.onPause(this);
    }

    @Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_clear:
			// Clears the stored key, then empties the in-memory list in place. historyAdapter
			// stays bound to that same list object, so the next saveHistoty takes its adapter
			// branch and shows the section again.
			SPManager.removeHistorySp(historySp, SPManager.sp_key_history);
			ll_history.setVisibility(View.GONE);
			historyListInfo.historyInfos.clear();
			break;
			case R.id.iv_back:
				onBackPressed();
				break;
		// Also the target of performClick when a healthKey opens the screen.
		case R.id.iv_mix_search:

			selectedKw = et_mix_search.getText().toString();
			if(!TextUtils.isEmpty(selectedKw))
			{
				saveHistoty(selectedKw);
				scrollView.setVisibility(View.GONE);
				ll_refresh.setVisibility(View.VISIBLE);
				startpullDown();
			}
			break;
		case R.id.bt_right:
			onBackPressed();
			break;
		default:
			break;
		}
	}

	/**
	 * Hides the empty-state view and shows the list. After 300 ms setRefreshing starts the list's
	 * refresh, which leads to the search request through the refresh listener.
	 */
	private void startpullDown()
    {
        ll_public_no_data.setVisibility(View.GONE);
        mPullRefreshListView.setVisibility(View.VISIBLE);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mPullRefreshListView.setRefreshing();
            }
        }, 300);
    }

    @Override
    public void onErrorResponse(VolleyError error)
    {
        // On a failed request the results are cleared and the empty-state view is shown.
        // onRefreshComplete stops the refresh indicator, which would otherwise keep spinning.
        super.onErrorResponse(error);
        mixSearchInfos.clear();
        ll_public_no_data.setVisibility(View.VISIBLE);
        mPullRefreshListView.setVisibility(View.GONE);
        myAdapter.notifyDataSetChanged();
        mPullRefreshListView.onRefreshComplete();
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView)
    {
        // flag 0 and an empty cursor ask for the first page, and the reply replaces the list.
        flag = 0;
		users_text_search(selectedKw, "");
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // The ct of the last loaded result is the page cursor; for example, a last item with ct
        // 1500 sends "1500". If the list is empty, ct stays empty and is not sent, so the first
        // page is requested but appended because flag is 1.
        flag = 1;
		String ct = "";
		if (!mixSearchInfos.isEmpty())
			ct = mixSearchInfos.get(mixSearchInfos.size() - 1).ct+"";
		users_text_search(selectedKw, ct);
	}

    private Handler handler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            // msg.obj is read as the response text before the finishing check, so a reply that
            // arrives after finish is still logged but changes no views.
            String json = msg.obj.toString();
            LogUtils.log("json++", json);
            if(MixSearchActivity.this.isFinishing())
                return;
            switch (msg.what)
            {
                case users_text_search:
                    dismissDialogFragment();
					// When the parse returns null, the results stay as they were, but the refresh
					// is still completed on the next line.
					List<MixSearchInfo> lists = (List<MixSearchInfo>) onHandleErrorMessage(ParserManager.getMixSearchInfos(json));
					mPullRefreshListView.onRefreshComplete();
					if(lists != null)
					{
						if(flag == 0)
							mixSearchInfos.clear();
						mixSearchInfos.addAll(lists);
						// Checked after merging, so an empty pull-up reply on a non-empty list
						// keeps the list visible.
						if(mixSearchInfos.size() == 0)
						{
							ll_public_no_data.setVisibility(View.VISIBLE);
							mPullRefreshListView.setVisibility(View.GONE);
						}
						else
						{
							ll_public_no_data.setVisibility(View.GONE);
							mPullRefreshListView.setVisibility(View.VISIBLE);
						}
						myAdapter.notifyDataSetChanged();

					}
                    break;
				// The system list replaces hotList and is cached, and only then are user hot words
				// requested, so they are always merged behind the system words.
				case users_query_sys_hotwords:
					List<HotwordInfo> sysHotInfoList = (List<HotwordInfo>) onHandleErrorMessage(ParserManager.getHotSearchInfos(json));
					if(sysHotInfoList!=null)
					{
						if(hotList.size()>0)
							hotList.clear();
						sqliteManager.insertHttpCache("http://203.0.113.10/users/query/sys/hotwords", json);
						hotList.addAll(sysHotInfoList);
						users_query_hotwords();
					}

					break;
				case users_query_hotwords:
					dismissDialogFragment();
					List<HotwordInfo> hotHotInfoList = (List<HotwordInfo>) onHandleErrorMessage(ParserManager.getHotSearchInfos(json));
					if(hotHotInfoList!=null)
					{
						sqliteManager.insertHttpCache("http://203.0.113.10/users/query/hotwords", json);
						// Each word is checked against the growing hotList, so repeats within the
						// user list are dropped too, not just words already in the system list.
						for (int i = 0; i < hotHotInfoList.size(); i++) {

							HotwordInfo hotwordInfo = hotHotInfoList.get(i);
							boolean is_repetitive = false;

							for (int j = 0; j < hotList.size(); j++)
							{
								if(hotwordInfo.sw.equals(hotList.get(j).sw))
									is_repetitive = true;
							}
							if(!is_repetitive)
								hotList.add(hotwordInfo);
						}
						ll_hot_search.setVisibility(View.VISIBLE);
						mixAdapter.notifyDataSetChanged();
					}
					break;
				// The reply to a click stat is ignored.
				case  users_swstats_save:
					break;
                default:
                    break;
            }
        }
    };

	/**
	 * An empty keyword sends nothing. kw is always sent by POST, and ct only when a cursor exists.
	 */
	private void users_text_search(String kw, String ct)
	{
		if (!TextUtils.isEmpty(kw))
		{
			selectedKw = kw;
			String url = "http://203.0.113.10/users/text/search";
			Message message = handler.obtainMessage();
			message.what = users_text_search;
			Map<String, String> params = new HashMap<>();
			params.put("kw", selectedKw);

			if (!TextUtils.isEmpty(ct))
				params.put("ct", ct);
			requestData(Request.Method.POST, url, params, message);
		}
	}
	
	/**
	 * A GET with no parameters; it is called only from the system hot-word reply.
	 */
	private void users_query_hotwords()
	{
		Message message = handler.obtainMessage();
		message.what = users_query_hotwords;
		String url = "http://203.0.113.10/users/query/hotwords";
		requestData(Request.Method.GET, url, null, message);
	}

	private void users_query_sys_hotwords()
	{
		Message message = handler.obtainMessage();
		message.what = users_query_sys_hotwords;
		String url = "http://203.0.113.10/users/query/sys/hotwords";
		requestData(Request.Method.GET, url, null, message);
	}
	
	/**
	 * Doctors and groups are reported by uuid and every other type by _id, along with the current
	 * keyword and the item's out_type.
	 */
	private void users_swstats_save(MixSearchInfo mixSearchInfo)
	{
		Message message = handler.obtainMessage();
		message.what = users_swstats_save;
		String url = "http://203.0.113.10/users/swstats/save";

		Map<String, String> params = new HashMap<>();

		if(mixSearchInfo.out_type.equals("doctors") || mixSearchInfo.out_type.equals("groups"))
			params.put("oid", mixSearchInfo.uuid);
		else
			params.put("oid", mixSearchInfo._id);
		params.put("sw", selectedKw);
		params.put("type", mixSearchInfo.out_type);
		requestData(Request.Method.POST, url, params, message);
	}
}
