/*
 * Drives drag-to-reorder for a RecyclerView of FunctionData items through ItemTouchHelper. A long
 * press starts a drag in any of the four directions, and each accepted move is forwarded to the
 * ItemTouchHelperAdapter given at construction. When the list's own adapter is an
 * EditFunctionAdapter, items whose type is MenuConstant.EMPTY_OBJ can neither be picked up nor act
 * as a drop target, so they keep their slots. Swiping is turned off.
 */
package com.aldemex.ibp.business.service.listener;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.aldemex.ibp.business.service.MenuConstant;
import com.aldemex.ibp.business.service.adapter.EditFunctionAdapter;
import com.aldemex.ibp.business.service.adapter.ItemTouchHelperAdapter;
import com.aldemex.ibp.business.service.model.FunctionData;

public class FunctionSwapCallback extends ItemTouchHelper.Callback {

    /**
     * Receives the moves, while recyclerView.getAdapter() is consulted only to look up item types;
     * positions from the RecyclerView are passed here unchanged, so this adapter must index the
     * same list.
     */
    private final ItemTouchHelperAdapter mAdapter;

    public FunctionSwapCallback(ItemTouchHelperAdapter adapter) {
        mAdapter = adapter;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        if (recyclerView.getAdapter() != null && recyclerView.getAdapter() instanceof EditFunctionAdapter) {
            FunctionData functionData = ((EditFunctionAdapter) recyclerView.getAdapter()).getFunctionData(viewHolder.getAdapterPosition());
            // 类型 999 的菜单项不可拖动
            if (functionData.getType() == MenuConstant.EMPTY_OBJ) {
                return makeMovementFlags(0, 0);
            }
        }
        // Reached for ordinary items, or whenever the adapter is not an EditFunctionAdapter; all
        // four directions let an item move across rows and columns of a grid, and a swipe flag of
        // 0 disables swiping.
        final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        final int swipeFlags = 0;
        return makeMovementFlags(dragFlags, swipeFlags);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        if (recyclerView.getAdapter() != null && recyclerView.getAdapter() instanceof EditFunctionAdapter) {
            FunctionData functionData = ((EditFunctionAdapter) recyclerView.getAdapter()).getFunctionData(target.getAdapterPosition());
            // Returning false when the target slot holds an EMPTY_OBJ item leaves both items in
            // place and skips onItemMove, so nothing can be dropped onto such an item.
            if (functionData.getType() == MenuConstant.EMPTY_OBJ) {
                return false;
            }
        }

        // A true return tells ItemTouchHelper the move was applied; for example, dragging the item
        // at position 2 over the one at 5 calls onItemMove(2, 5).
        mAdapter.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    /**
     * Because the swipe flags are 0, ItemTouchHelper starts no swipe, so this runs only if those
     * flags change.
     */
    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        mAdapter.onItemDismiss(viewHolder.getAdapterPosition());
    }
}
