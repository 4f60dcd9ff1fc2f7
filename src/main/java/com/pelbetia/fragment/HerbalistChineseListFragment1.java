/*
 * Loads rows from the SQLite table named by the "table" argument on a background thread, sorts
 * them by pinyin and then by id, and shows them in a sticky-header list. A progress dialog from
 * the host BaseActivity is shown before loading and dismissed on the UI thread once the adapter is
 * set. The first visible position reported by onScroll is reapplied after each load, so a rebuilt
 * view returns near where the user was. Tapping a row opens HerbalistChineseDetailActivity with
 * that row and the "flag" argument.
 */
package com.pelbetia.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView.OnHeaderClickListener;
import com.pelbetia.activity.BaseActivity;
import com.pelbetia.activity.HerbalistChineseDetailActivity;
import com.pelbetia.adapter.HerbalistChineseListAdapter;
import com.pelbetia.info.HerbalistChineseInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import zjtr.client.android.R;

public class HerbalistChineseListFragment1 extends BaseFragment implements
		OnScrollListener, OnItemClickListener, OnHeaderClickListener,
		OnClickListener {

	private StickyListHeadersListView stickyList;
	private List<HerbalistChineseInfo> list = new ArrayList<HerbalistChineseInfo>();
	/**
	 * Name of the database table to read, passed to getChaYinInfos.
	 */
	private String table;
	/**
	 * Passed through unchanged to the detail screen.
	 */
	private int flag;
	/**
	 * Updated on every scroll and reapplied with setSelection after the next load.
	 */
	private int firstVisible;
	/**
	 * Sorts ascending. When pinyin is equal, the id difference decides the order: ids 7 and 3 give
	 * 4, so id 3 comes first.
	 */
	public Comparator comparator = new Comparator<Object>() {
		public int compare(Object object1, Object obj2) {
			HerbalistChineseInfo o1 = (HerbalistChineseInfo) object1;
			HerbalistChineseInfo o2 = (HerbalistChineseInfo) obj2;
			// 比较拼音
			int flag = o1.pinyin.compareTo(o2.pinyin);
			if (flag == 0) { // 若相同，则比较各自对应的id大小
				flag = (o1.id - o2.id);
			}
			return flag;
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		table = bundle.getString("table");
		flag = bundle.getInt("flag");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_herbalist_chinese_list1,
				container, false);
		stickyList = (StickyListHeadersListView) view.findViewById(R.id.list);
		stickyList.setOnScrollListener(this);
		stickyList.setOnItemClickListener(this);
		stickyList.setOnHeaderClickListener(this);
		initData();
		return view;
	}

	public void initData() {
		((BaseActivity) getActivity()).showDialogFragment("");
		// The query and the sort run off the UI thread. The field is replaced with the returned
		// list, and that same list is handed to the adapter, so click positions index the sorted
		// data.
		new Thread() {
			@Override
			public void run() {
				list = sqliteManager.getChaYinInfos(table);
				Collections.sort(list, comparator);
				// Stops if the fragment has lost its activity or the activity is closing, so no UI
				// work is posted.
				if (getActivity() == null || getActivity().isFinishing()) {
					return;
				}
				getActivity().runOnUiThread(new Runnable() {

					@Override
					public void run() {
						((BaseActivity) getActivity()).dismissDialogFragment();
						stickyList.setAdapter(new HerbalistChineseListAdapter(
								getActivity(), list));
						// Returns the list to the last recorded first visible row; it is 0 on the
						// first load.
						stickyList.setSelection(firstVisible);
					}
				});
			}
		}.start();
	}

	@Override
	public void onHeaderClick(StickyListHeadersListView l, View header,
			int itemPosition, long headerId, boolean currentlySticky) {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(getActivity(),
				HerbalistChineseDetailActivity.class);
		// The position indexes the sorted list, which is the one shown by the adapter.
		intent.putExtra("info", list.get(position));
		intent.putExtra("flag", flag);
		startActivity(intent);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		firstVisible = firstVisibleItem;
	}

	@Override
	public void onClick(View v) {

	}

}
