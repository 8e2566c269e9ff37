/*
 * Takes the raw RecyclerView.Adapter type, so any adapter, including the lottery adapters, can be
 * passed.
 */
package com.aldemex.ibp.lottery.presenter;

import androidx.recyclerview.widget.RecyclerView;

public interface IBaseRecyclerView {

    void setAdapter(RecyclerView.Adapter adapter);
}
