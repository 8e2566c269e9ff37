/*
 * Declares separate callbacks that end a view's refresh state and its load-more state, so each can
 * be stopped on its own.
 */
package com.aldemex.ibp.lottery.presenter;

public interface IRefreshView {
    /**
     * 停止刷新面板
     */
    void stopRefresh();

    /**
     * 停止加载更多
     */
    void stopLoadMore();
}
