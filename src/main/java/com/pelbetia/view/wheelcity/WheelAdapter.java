package com.pelbetia.view.wheelcity;

/**
 * wheel堆栈，数据适配器
 */

public interface WheelAdapter {
    /**
     * 返回滚轮上项目的数量
     * @return 返回项目的数量
     */
    public int getItemsCount();
    
    /**
     * 返回滚轮上的项目数据
     * @param index 要获取的项
     * @return 数据项
     */
    public String getItem(int index);
    
    /**
     * 返回最大的长度
     */
    public int getMaximumLength();
}
