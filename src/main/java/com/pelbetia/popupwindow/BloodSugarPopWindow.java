/*
 * A wrap-content popup that lists strings. Every row's text view gets the one click listener
 * passed in, so the caller has to tell rows apart from the clicked view itself (for example, its
 * text). It is focusable and closes on outside touches. The transparent background drawable is
 * what lets outside touches dismiss it.
 */
package com.pelbetia.popupwindow;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.List;

import zjtr.client.android.R;

public class BloodSugarPopWindow extends PopupWindow {

    private ListView lv_listview;
    private List<String> list;
    private MyAdapter myAdapter;
    private Context context;
    private View.OnClickListener listener;
    
    
    public BloodSugarPopWindow(List<String> mList, Context mcontext,
            View.OnClickListener mlistener) {
        // The caller's list is kept by reference and read directly by `MyAdapter`.
        list = mList;
        context = mcontext;
        listener = mlistener;
        // `popup_window_blood_sugar` must contain a `ListView` with id `lv_listview`.
        View popup = LayoutInflater.from(context).inflate(R.layout.popup_window_blood_sugar, null);
        lv_listview = (ListView) popup.findViewById(R.id.lv_listview);
        myAdapter = new MyAdapter();
        lv_listview.setAdapter(myAdapter);
        
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setTouchable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(popup);
    }
    
    class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Row count follows the caller's list, so an empty list shows an empty popup.
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so item ids cannot tell rows apart.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.blood_sugar_item, null);
                viewHolder.tv_title = (TextView) convertView.findViewById(R.id.tv_sugar_title);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            
            // The listener and the text are set on every bind, not only on inflation, because a
            // recycled row has to show its new position's string.
            viewHolder.tv_title.setOnClickListener(listener);
            viewHolder.tv_title.setText(list.get(position));
            
            return convertView;
        }
        
    }
    
    class ViewHolder {
        
        TextView tv_title;
    }
}
