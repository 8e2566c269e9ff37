package com.aldemex.general.plugin.wheel.adapter;

/**
 * 滚轮的数据源：WheelView 按下标取出显示的条目。
 */
public interface WheelAdapter {

    /**
     * @return 下标处的条目，WheelView 显示它的文字
     */
    Object getItem(int index);

    int getItemsCount();

    /**
     * @return 条目的下标，找不到为 -1
     */
    int indexOf(Object o);
}
