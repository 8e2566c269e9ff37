/*
 * Small working replacement for SmartRefreshLayout 1.x's OnRefreshListener
 * (com.scwang.smartrefresh.layout.listener.OnRefreshListener), which no registry serves: called by
 * com.scwang.smartrefresh.layout.SmartRefreshLayout when the user pulls to refresh.
 */
package com.scwang.smartrefresh.layout.listener;

import androidx.annotation.NonNull;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public interface OnRefreshListener {

    void onRefresh(@NonNull RefreshLayout refreshLayout);
}
