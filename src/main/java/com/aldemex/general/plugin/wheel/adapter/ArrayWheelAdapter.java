/*
 * Serves items from a list, treating a null list as empty and returning an empty string for any
 * index outside it, such as -1 or the list size.
 */
package com.aldemex.general.plugin.wheel.adapter;

import java.util.List;

/**
 * 以字符串列表为数据的滚轮适配器（条件选择器使用）。
 */
public class ArrayWheelAdapter implements WheelAdapter {

    private final List<String> items;

    public ArrayWheelAdapter(List<String> items) {
        this.items = items;
    }

    @Override
    public Object getItem(int index) {
        if (index >= 0 && index < getItemsCount()) {
            return items.get(index);
        }
        return "";
    }

    @Override
    public int getItemsCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int indexOf(Object o) {
        return items == null ? -1 : items.indexOf(o);
    }
}
