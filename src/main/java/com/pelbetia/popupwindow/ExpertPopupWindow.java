/*
 * A full-screen popup that lists strings and writes the tapped string into an anchor `TextView`.
 * It also reports that string to an optional `OnClickPopupWindowListener`. The `selected` field
 * holds the highlighted index. It starts at 0, or at 10 when the anchor already shows one fixed
 * label, and it changes on each tap. Rows are plain `TextView`s built in code. `notifyChanged`
 * redraws them after the caller edits the list it passed in, because that list is kept by
 * reference.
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

import com.pelbetia.utils.SelectorUtils;
import com.pelbetia.utils.TextContentUtils;

import java.util.ArrayList;
import java.util.List;

import zjtr.client.android.R;

public class ExpertPopupWindow extends PopupWindow {

    private List<String> list;
    private Context context;
    private ListView lv;
    private MyAdapter adapter;
    private TextView anchor;
    private OnClickPopupWindowListener listener;
    /**
     * Index of the highlighted row. An index beyond the list size highlights nothing.
     */
    private int selected = 0;

    public ExpertPopupWindow(Context mcontext, TextView manchor, List<String> mList) {
        context = mcontext;
        anchor = manchor;
        // The starting highlight is derived from the anchor's current text, so the anchor must
        // already hold its text when the popup is built.
        if ("养生保健".equals(anchor.getText().toString())) {
            selected = 10;
        }
        // A null list becomes an empty one, so `getCount` and the click handler never read through
        // null.
        if (mList == null) {
            list = new ArrayList<String>();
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
                // The new index is stored and redrawn before the popup is dismissed, so the
                // highlight is already correct if the same popup is shown again.
                selected = position;
                adapter.notifyDataSetChanged();
                dismiss();
                // The anchor is updated before the listener is called, so the listener sees the
                // new text. The listener gets the string itself, not the index.
                anchor.setText(list.get(position));
                if (listener != null) {
                    listener.onClickPopupWindow(list.get(position));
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

    public interface OnClickPopupWindowListener {
        public void onClickPopupWindow(Object object);
    }

    public void setOnClickPopupWindowListener(OnClickPopupWindowListener mListener) {
        listener = mListener;
    }

    class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            // Always returns null, which is why the click handler reads `list` directly instead of
            // using the adapter item.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView view;
            // New rows are full-width text views with 10 dp padding on each side, converted with
            // `TextContentUtils.Dp2Px`. A recycled row keeps its earlier padding.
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
            view.setText(list.get(position));
            // The selected row gets a flat `#f7f7f7` fill. Other rows get a `SelectorUtils`
            // drawable built from white and `#f7f7f7`. The background is set on every bind because
            // a recycled row may have been the selected one.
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
     * Call after changing the list passed to the constructor. It does nothing when no adapter
     * exists.
     */
    public void notifyChanged(){
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

}
