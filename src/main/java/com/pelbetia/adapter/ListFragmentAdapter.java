/*
 * Serves pager pages straight from a caller-supplied list of Fragments, with optional page titles.
 */
package com.pelbetia.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class ListFragmentAdapter extends FragmentPagerAdapter {
	private List<Fragment> list;
	private List<String> mTitles;

	public ListFragmentAdapter(FragmentManager fm,List<Fragment> list) {
		super(fm);
		this.list = list;
	}
	public ListFragmentAdapter(FragmentManager fm,List<Fragment> list,List<String> mTitles) {
		super(fm);
		this.list = list;
		this.mTitles=mTitles;
	}

	/**
	 * Only the reference is replaced; the pager is not notified here.
	 */
	public void setData(List<Fragment> list) {
		this.list = list;
	}

	@Override
	public Fragment getItem(int position) {
		return list.get(position);
	}

	@Override
	public int getCount() {
		return list.size();
	}
	
	@Override
	public CharSequence getPageTitle(int position) {
		// A null or empty title list gives an empty title for each page, and a non-empty one needs
		// an entry for every position.
		return mTitles==null||mTitles.size()==0?"":mTitles.get(position);
	}
	
}
