/*
 * Callbacks an item-touch helper uses to move or dismiss list items.
 */
package com.aldemex.ibp.business.service.adapter;

public interface ItemTouchHelperAdapter {
    //data交换
    void onItemMove(int fromPosition, int toPosition);
    //数据删除
    void onItemDismiss(int position);
}
