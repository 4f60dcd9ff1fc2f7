/*
 * A full-screen popup, like `ExpertPopupWindow`, but its rows are `TehuiGroupInfo` entries. Each
 * row shows its `gname`, and a tap reports its `gid`. It reuses
 * `ExpertPopupWindow.OnClickPopupWindowListener`, so the same callback type serves both popups.
 * The `selected` field starts at 0, or at 10 when the anchor shows one fixed label, and tracks the
 * highlighted row. The group list is kept by reference, and `notifyChanged` redraws it after the
 * caller edits it.
 */
package com.pelbetia.popupwindow;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelbetia.info.TehuiGroupInfo;
import com.pelbetia.utils.SelectorUtils;
import com.pelbetia.utils.TextContentUtils;

import java.util.ArrayList;
import java.util.List;

import zjtr.client.android.R;

public class ExpertPopupWindowGroup extends PopupWindow {

    private List<TehuiGroupInfo> list;
    private Context context;
    private ListView lv;
    private MyAdapter adapter;
    private TextView anchor;
    private ExpertPopupWindow.OnClickPopupWindowListener listener;
    /**
     * Highlighted row index. A value at or past the list size highlights no row.
     */
    private int selected = 0;

    public ExpertPopupWindowGroup(Context mcontext, TextView manchor, List<TehuiGroupInfo> mList) {
        context = mcontext;
        anchor = manchor;
        // The anchor's text at construction time decides the starting highlight, so it must be set
        // before the popup is created.
        if ("养生保健".equals(anchor.getText().toString())) {
            selected = 10;
        }
        // A null list is replaced by an empty one, so counting and clicks work on an empty popup.
        if (mList == null) {
            list = new ArrayList<TehuiGroupInfo>();
        } else {
            list = mList;
        }
        View view = LayoutInflater.from(context).inflate(R.layout.popup_ask_expert, null);
        lv = (ListView) view.findViewById(R.id.lv_popup);
        adapter = new MyAdapter();
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The highlight is updated and redrawn before dismissing, so reopening the same
                // popup shows the last choice.
                selected = position;
                adapter.notifyDataSetChanged();
                dismiss();
                // The anchor shows the group's display name, while the listener receives the
                // group's `gid`. The two come from the same list entry.
                anchor.setText(list.get(position).gname);
                if (listener != null) {
                    listener.onClickPopupWindow(list.get(position).gid);
                }
            }

        });
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setTouchable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(view);
    }

    public void setOnClickPopupWindowListener(ExpertPopupWindow.OnClickPopupWindowListener mListener) {
        listener = mListener;
    }

    class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns null for every row, so selection data is taken from `list` in the click
            // handler instead.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView view;
            // Rows are built in code as full-width text views with 10 dp padding on every side.
            // Only new rows get this setup; recycled ones already have it.
            if (convertView == null) {
                view = new TextView(context);
                view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                        AbsListView.LayoutParams.WRAP_CONTENT));
                view.setPadding(TextContentUtils.Dp2Px(context, 10),
                        TextContentUtils.Dp2Px(context, 10),
                        TextContentUtils.Dp2Px(context, 10),
                        TextContentUtils.Dp2Px(context, 10));

            } else {
                view = (TextView) convertView;
            }
            // Each row shows the entry's `gname`.
            view.setText(list.get(position).gname);
            // The selected row is filled with `#f7f7f7`. Others get a `SelectorUtils` drawable
            // from white and `#f7f7f7`. Both cases are reset on every bind because rows are
            // recycled.
            if (selected == position) {
                view.setBackgroundColor(Color.parseColor("#f7f7f7"));
            } else {
                view.setBackgroundDrawable(SelectorUtils.setSelectorDrawable(
                        new ColorDrawable(Color.WHITE),
                        new ColorDrawable(Color.parseColor("#f7f7f7"))));
            }

            view.setTextColor(Color.GRAY);
            view.setTextSize(16);
            return view;
        }
        
    }
    
    /**
     * Redraws rows after the caller changes the shared list. It has no effect when the adapter is
     * null.
     */
    public void notifyChanged(){
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

}
