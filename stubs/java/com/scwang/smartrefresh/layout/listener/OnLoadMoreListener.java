/*
 * Small working replacement for SmartRefreshLayout 1.x's OnLoadMoreListener
 * (com.scwang.smartrefresh.layout.listener.OnLoadMoreListener), which no registry serves: called by
 * com.scwang.smartrefresh.layout.SmartRefreshLayout when the user pulls up to load more.
 */
package com.scwang.smartrefresh.layout.listener;

import androidx.annotation.NonNull;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public interface OnLoadMoreListener {

    void onLoadMore(@NonNull RefreshLayout refreshLayout);
}
