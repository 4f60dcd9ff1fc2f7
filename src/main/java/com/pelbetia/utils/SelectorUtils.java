/*
 * Builds StateListDrawables that show one image while a view is selected, checked or pressed and
 * another otherwise. One overload loads both images from resource ids, the other takes ready
 * drawables.
 */
package com.pelbetia.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

/**
 * 设置按钮的点击选中的状态
 */
public class SelectorUtils {

    public static Drawable setSelectorDrawable(Context context, int nomaldrawable,int selectorDrawable){
        //设置点击图标的选中状态
        StateListDrawable listDrawable = new StateListDrawable();
        // Resources.getDrawable loads each image by id; an unknown id throws
        // Resources.NotFoundException.
        Drawable nomalDrawable = context.getResources().getDrawable(nomaldrawable);
        Drawable selectDrawable =  context.getResources().getDrawable(selectorDrawable);
        // A StateListDrawable uses the first state set that matches the view's state, so the
        // specific states go first; the empty set matches every state and must stay last or it
        // would hide them.
        listDrawable.addState(new int[]{android.R.attr.state_selected},
                selectDrawable);
        listDrawable.addState(new int[]{android.R.attr.state_checked},
                selectDrawable);
        listDrawable.addState(new int[]{android.R.attr.state_pressed},
                selectDrawable);
        listDrawable.addState(new int[]{},
                nomalDrawable);
        return listDrawable;
    }

    /**
     * 直接将要设置的两张图片传递进来设置
     * @param nomalDrawable
     * @param selectDrawable
     * @return
     */
    public static Drawable setSelectorDrawable(Drawable nomalDrawable,Drawable selectDrawable){
        //设置点击图标的选中状态
        StateListDrawable listDrawable = new StateListDrawable();
        listDrawable.addState(new int[]{android.R.attr.state_selected},
                selectDrawable);
        listDrawable.addState(new int[]{android.R.attr.state_checked},
                selectDrawable);
        listDrawable.addState(new int[]{android.R.attr.state_pressed},
                selectDrawable);
        listDrawable.addState(new int[]{},
                nomalDrawable);
        return listDrawable;
    }

}
