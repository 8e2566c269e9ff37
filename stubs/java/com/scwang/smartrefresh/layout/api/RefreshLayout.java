/*
 * Small working replacement for SmartRefreshLayout 1.x's RefreshLayout
 * (com.scwang.smartrefresh.layout.api.RefreshLayout), which no registry serves: the calls the app
 * makes on its refresh layouts. com.scwang.smartrefresh.layout.SmartRefreshLayout implements it by
 * handing on to the served SmartRefreshLayout (com.scwang.smart.refresh.*).
 */
package com.scwang.smartrefresh.layout.api;

import androidx.annotation.NonNull;

import com.scwang.smart.refresh.layout.api.RefreshFooter;
import com.scwang.smart.refresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public interface RefreshLayout {

    RefreshLayout setRefreshHeader(@NonNull RefreshHeader header);

    RefreshLayout setRefreshFooter(@NonNull RefreshFooter footer);

    RefreshLayout setOnRefreshListener(OnRefreshListener listener);

    RefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener);

    RefreshLayout setEnableLoadMore(boolean enabled);

    RefreshLayout finishRefresh();

    RefreshLayout finishLoadMore();
}
