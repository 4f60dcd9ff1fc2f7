/*
 * Shows short toast messages, either as the platform's plain text toast or as an inflated custom
 * layout centred vertically. The int overload looks up a string resource and passes it to the
 * CharSequence overload, which picks the path from isCustom. A private variant keeps one toast and
 * its text view in static fields and reuses them across calls.
 */
package com.pelbetia.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import zjtr.client.android.R;

public class ToastUtil {
	/**
	 * Set together with textView on the first showSingleToast call and reused afterwards, so both
	 * stay null until then.
	 */
	private static Toast toast;
	private static TextView  textView;
	
	/**
	 * 显示toast，isCustom为true时使用自定义布局
	 * 
	 * @param context
	 */
	public static void show(Context context, CharSequence s,boolean isCustom) {
			
		if (isCustom) {
			showCurstom(context,s);
		} else {
			Toast.makeText(context, s, Toast.LENGTH_SHORT).show();
		}
		
		
	}

	/**
	 * 按资源id显示toast
	 * 
	 * @param context
	 */
	public static void show(Context context, int resId,boolean isCustom) {
		
		
		// getText keeps any styled spans of the resource, and they flow into whichever toast path
		// is chosen.
		CharSequence s = context.getResources().getText(resId);
		show(context, s,isCustom);

	}

	
	
	/**
	 * 定制一个通用toast
	 * @param context
	 * @param s
	 */
	private static void showCurstom(Context context,CharSequence s){
		LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.common_toast_layout, null);
		TextView tv = (TextView) view.findViewById(R.id.tvForToast);
        tv.setText(s);
        // A fresh view and toast are built on every call, so nothing is shared between calls here.
        Toast toast = new Toast(context);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.setView(view);
        toast.show();

	
	}
	
	
	private static void showSingleToast(Context context,CharSequence msg){
		if (toast == null) {
			LayoutInflater inflater = (LayoutInflater) context
	                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.common_toast_layout, null);
			 textView = (TextView) view.findViewById(R.id.tvForToast);
			toast = new Toast(context);
			toast.setDuration(Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
			toast.setView(view);
		}
		// After the first call only the text changes; layout, gravity and duration stay as first
		// set.
		textView.setText(msg);
		
		toast.show();
	}
	
}
