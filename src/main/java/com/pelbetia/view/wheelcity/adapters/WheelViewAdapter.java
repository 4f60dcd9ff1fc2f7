package com.pelbetia.view.wheelcity.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Supplies item views to a wheel; getItem may reuse convertView when non-null, and getEmptyItem
 * gives the view for positions without data. Observers are notified when the data set changes.
 */
public interface WheelViewAdapter {
    /**
     * 返回滚轮资料的数据
     * @return 数据的大小
     */
    public int getItemsCount();
    
    /**
     * 获取项目中定义的资料
     * @param index 项的下标
     * @param convertView 下个视图可重复使用，如果不是，传递null
     * @param parent 即将包括项目视图
     * @return 下标定义的存储在项目中的资料
     */
    public View getItem(int index, View convertView, ViewGroup parent);
    
    /**
     * 检索项目视图的数据没有定义
     * @param convertView 如果创建新的视图，返回NULL
     * @param parent 即将包含检索项目视图
     * @return 如果项目没有没有任何数据返回项目视图空的数据
     */
    public View getEmptyItem(View convertView, ViewGroup parent);
    
    /**
     * 将新数据集合观察者
     * @param observer 要注册的观察者
     * @see android.widget.Adapter#registerDataSetObserver
     */
    public void registerDataSetObserver(DataSetObserver observer);

    /**
     * 取消注册观察者数据集
     * @param observer 观察者取消注册
     * @see android.widget.Adapter#unregisterDataSetObserver
     */
    public void unregisterDataSetObserver(DataSetObserver observer);
}
