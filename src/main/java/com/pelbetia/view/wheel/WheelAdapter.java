package com.pelbetia.view.wheel;

/**
 * 数据适配器
 */

public interface WheelAdapter {
    /**
     * 获取滚轮上的项目的数目
     * @return the count of wheel items
     */
    public int getItemsCount();
    
    /**
     * 获取滚轮上的项目的数据
     * @param index 项目下标
     * @return 项目的数据
     */
    public String getItem(int index);
    
    /**
     * 获取滚轮上项目的最大长度
     * 如果小于0，则没有长度
     */
    public int getMaximumLength();
}
