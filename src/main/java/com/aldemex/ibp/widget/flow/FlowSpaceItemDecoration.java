/*
 * Gives every RecyclerView item the same gap on all four sides. Neighbouring items end up two
 * spaces apart, while items at the list's edges sit one space in from it.
 */
package com.aldemex.ibp.widget.flow;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class FlowSpaceItemDecoration extends RecyclerView.ItemDecoration {

    private int space;

    public FlowSpaceItemDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        outRect.top = space;
        outRect.left = space;
        outRect.right = space;
        outRect.bottom = space;
    }

}
