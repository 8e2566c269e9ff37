/*
 * Receives the index of the item a wheel has newly settled on.
 */
package com.aldemex.general.plugin.wheel.listener;

/**
 * 滚轮停在新的条目上时回调，index 为该条目的下标。
 */
public interface OnItemSelectedListener {
    void onItemSelected(int index);
}
