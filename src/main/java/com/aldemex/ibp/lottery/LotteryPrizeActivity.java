/*
 * Shows the member's prize list in a pull-down and pull-up list. The refresh layout's callbacks go
 * to the presenter, which does the loading. The presenter then calls back through the view methods
 * here to install the adapter, end the header or footer animation, show a toast and change the
 * list background. Layout-manager setup has to finish before the presenter is constructed.
 */
package com.aldemex.ibp.lottery;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aldemex.general.util.common.ToastUtils;
import com.aldemex.ibp.R;
import com.aldemex.ibp.base.HeadBarActivity;
import com.aldemex.ibp.lottery.presenter.LotteryPrizePresenter;
import com.aldemex.ibp.lottery.presenter.LotteryPrizeView;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * 我的奖品：下拉刷新、上拉加载更多的奖品列表
 */
public class LotteryPrizeActivity extends HeadBarActivity implements LotteryPrizeView, OnRefreshListener, OnLoadMoreListener {

    /**
     * Every list request goes through this presenter, which is created once in onCreate.
     */
    private LotteryPrizePresenter prizePresenter;
    /**
     * The header and footer keep animating until stopRefresh or stopLoadMore calls finishRefresh
     * or finishLoadMore on this layout.
     */
    private RefreshLayout refreshLayout;
    private RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lottery_prize);
        initHeadBar(getString(R.string.lottery_my_prize));

        refreshLayout = findViewById(R.id.lottery_prize_refresh);
        refreshLayout.setRefreshHeader(new ClassicsHeader(this));
        refreshLayout.setRefreshFooter(new ClassicsFooter(this));
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadMoreListener(this);
        // presenter 的构造里就会 setAdapter，RecyclerView 须先准备好
        recyclerView = findViewById(R.id.lottery_prize_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // The activity is passed twice, so the presenter can reach it through both of the
        // parameter types its constructor declares.
        prizePresenter = new LotteryPrizePresenter(this, this);
        prizePresenter.setEmptyView(recyclerView);
        // The first load passes true, the same flag the pull-down refresh passes.
        prizePresenter.getMbLotteryItemByMemberCode(true);
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // Pull-down passes true. Pull-up passes false, so the two requests differ only in this
        // flag.
        prizePresenter.getMbLotteryItemByMemberCode(true);
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        // Pull-up load-more passes false.
        prizePresenter.getMbLotteryItemByMemberCode(false);
    }

    @Override
    public void showMessage(String message) {
        // TextUtils.isEmpty is also true for null, so a null or "" message shows no toast.
        if (!TextUtils.isEmpty(message)) {
            ToastUtils.showShort(message);
        }
    }

    @Override
    public void setAdapter(RecyclerView.Adapter adapter) {
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void stopRefresh() {
        // The presenter calls this when a refresh request ends, which stops the header animation.
        refreshLayout.finishRefresh();
    }

    @Override
    public void stopLoadMore() {
        // The presenter calls this when a load-more request ends, which stops the footer
        // animation.
        refreshLayout.finishLoadMore();
    }

    @Override
    public void setRecyclerViewBackground(Drawable background) {
        // The presenter decides the drawable, for example one used when the list has no items.
        recyclerView.setBackground(background);
    }
}
