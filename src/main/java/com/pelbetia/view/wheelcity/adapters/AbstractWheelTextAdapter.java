/*
 * Base for wheel adapters whose rows show text. A subclass supplies the count and each item's
 * text. getItem and getEmptyItem both go through bindText, which makes or reuses a row view, finds
 * its TextView and sets the text. Rows are either TextViews built in code and styled by
 * configureTextView, or layouts inflated from a resource, which are left unstyled. Observers are
 * kept in a list by the register and unregister calls.
 */
package com.pelbetia.view.wheelcity.adapters;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.LinkedList;
import java.util.List;

/**
 * 以文字为内容的滚轮适配器：每项是一个TextView，或是布局itemResource中id为itemTextResource的TextView
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {
	/** 每项直接用代码生成的TextView */
	protected static final int TEXT_VIEW_ITEM_RESOURCE = -1;
	/** 没有资源 */
	protected static final int NO_RESOURCE = 0;

	private static final int DEFAULT_TEXT_COLOR = 0xFF585858;
	private static final int DEFAULT_TEXT_SIZE = 18;

	protected Context context;
	protected LayoutInflater inflater;
	private int itemResourceId;
	private int itemTextResourceId;
	private int textColor = DEFAULT_TEXT_COLOR;
	/**
	 * Size in sp, applied by configureTextView to built TextViews only.
	 */
	private int textSize = DEFAULT_TEXT_SIZE;
	/**
	 * Holds observers registered by wheels, e.g. WheelView's dataObserver.
	 */
	private List<DataSetObserver> datasetObservers = new LinkedList<DataSetObserver>();

	protected AbstractWheelTextAdapter(Context context) {
		this(context, TEXT_VIEW_ITEM_RESOURCE, NO_RESOURCE);
	}

	/**
	 * @param itemResource 每项的布局，或TEXT_VIEW_ITEM_RESOURCE
	 * @param itemTextResource 布局中显示文字的TextView的id；为NO_RESOURCE时布局本身就是TextView
	 */
	protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource) {
		this.context = context;
		this.itemResourceId = itemResource;
		this.itemTextResourceId = itemTextResource;
		// The inflater is fetched once and used for every row built from a layout resource.
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setItemTextResource(int itemTextResourceId) {
		this.itemTextResourceId = itemTextResourceId;
	}

	/** 文字大小（sp），只用于代码生成的TextView */
	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}

	/** 第index项的文字 */
	protected abstract CharSequence getItemText(int index);

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		// Returns null outside 0..count-1; WheelView turns a null into a blank row.
		if (index >= 0 && index < getItemsCount()) {
			return bindText(convertView, parent, getItemText(index));
		}
		return null;
	}

	@Override
	public View getEmptyItem(View convertView, ViewGroup parent) {
		// 与普通项同样的视图，只是没有文字，所以高度一致
		return bindText(convertView, parent, "");
	}

	/**
	 * A null convertView gets a new row; a reused one only has its text replaced, so it must have
	 * come from this adapter's resource. A null text becomes empty. Built TextViews are restyled
	 * on every bind, so a later setTextSize shows on rows bound after it.
	 */
	private View bindText(View convertView, ViewGroup parent, CharSequence text) {
		if (convertView == null) {
			convertView = getView(itemResourceId, parent);
		}
		TextView textView = getTextView(convertView, itemTextResourceId);
		if (textView != null) {
			textView.setText(text == null ? "" : text);
			if (itemResourceId == TEXT_VIEW_ITEM_RESOURCE) {
				configureTextView(textView);
			}
		}
		return convertView;
	}

	protected void configureTextView(TextView view) {
		view.setTextColor(textColor);
		view.setGravity(Gravity.CENTER);
		view.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		view.setSingleLine(true);
		// Six dp above and below, e.g. 18 pixels at density 3, add height around the text of each
		// row.
		int padding = (int) (6 * context.getResources().getDisplayMetrics().density);
		view.setPadding(0, padding, 0, padding);
	}

	/**
	 * With NO_RESOURCE the row itself has to be a TextView, otherwise null comes back and no text
	 * is set. With an id, the TextView is looked up inside the row.
	 */
	private TextView getTextView(View view, int textResource) {
		if (textResource == NO_RESOURCE && view instanceof TextView) {
			return (TextView) view;
		} else if (textResource != NO_RESOURCE) {
			return (TextView) view.findViewById(textResource);
		}
		return null;
	}

	/**
	 * NO_RESOURCE yields null. Inflating with attachToRoot false takes layout params from the
	 * parent without adding the row to it.
	 */
	private View getView(int resource, ViewGroup parent) {
		if (resource == TEXT_VIEW_ITEM_RESOURCE) {
			TextView textView = new TextView(context);
			textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			return textView;
		} else if (resource != NO_RESOURCE) {
			return inflater.inflate(resource, parent, false);
		}
		return null;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		datasetObservers.add(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		datasetObservers.remove(observer);
	}
}
