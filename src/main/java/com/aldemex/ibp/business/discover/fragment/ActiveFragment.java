/*
 * Lists activities with pull-to-refresh and load-more, backed by a presenter that answers through
 * the IDiscoverView methods. The presenter is created in onCreate and asks for data right away.
 * Pull-to-refresh, load-more, market changes and taps on the empty placeholder all go back to the
 * presenter, which replies with showServerData, progress calls and toasts. Taps on a row and on
 * its sign-up button are also handed to the presenter, together with the page's context.
 */
package com.aldemex.ibp.business.discover.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.aldemex.general.util.common.ToastUtils;
import com.aldemex.ibp.R;
import com.aldemex.ibp.base.BaseFragment;
import com.aldemex.ibp.business.discover.adapter.ActiveListAdapter;
import com.aldemex.ibp.business.discover.model.ActiveModel;
import com.aldemex.ibp.business.discover.model.DiscoverModel;
import com.aldemex.ibp.business.discover.presenter.IDiscoverPresenter;
import com.aldemex.ibp.business.discover.presenter.impl.DiscoverPresenterImpl;
import com.aldemex.ibp.business.discover.view.ActiveItemView;
import com.aldemex.ibp.business.discover.view.IDiscoverView;

/**
 * desc : 发现tab中的活动页面内容
 */

@NBSInstrumented
public class ActiveFragment extends BaseFragment implements IDiscoverView, OnRefreshListener, OnLoadMoreListener, ActiveItemView.OnActiveClickListener, View.OnClickListener {

    private final String PAGE_NAME = "ActiveFragment";

    private View rootView;
    private View activeNoContentView;
    private RecyclerView recyclerView;
    private RefreshLayout refreshLayout;
    private IDiscoverPresenter discoverPresenter;
    private ActiveListAdapter listAdapter;

    /**
     * Sets an empty arguments bundle; nothing in this fragment reads it.
     */
    public static ActiveFragment newInstance() {
        Bundle args = new Bundle();
        ActiveFragment fragment = new ActiveFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setUserTrack(false);

        // The presenter gets this fragment as its view, and the first request starts before
        // onCreateView has built any views. As a result, a reply can arrive while the views are
        // still null, which is why setRefreshViewLoadMore and hideRequestProgress check
        // refreshLayout first.
        discoverPresenter = new DiscoverPresenterImpl(this);
        discoverPresenter.requestServerData(true);
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is kept and returned again on later calls, so the same list, adapter
        // and refresh layout come back with their state instead of being rebuilt.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_discover_active, container, false);

            activeNoContentView = rootView.findViewById(R.id.discover_active_null_view);
            activeNoContentView.setOnClickListener(this);
            recyclerView = rootView.findViewById(R.id.discover_list_view);
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            listAdapter = new ActiveListAdapter(getContext(), this);
            recyclerView.setAdapter(listAdapter);

            refreshLayout = rootView.findViewById(R.id.refreshLayout);
            refreshLayout.setRefreshHeader(new ClassicsHeader(this.getContext()));
            refreshLayout.setRefreshFooter(new ClassicsFooter(this.getContext()));
            refreshLayout.setOnRefreshListener(this);
            refreshLayout.setOnLoadMoreListener(this);
        }

        return rootView;
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        discoverPresenter.refreshing();
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        discoverPresenter.loadMore();
    }

    /**
     * Lets the presenter turn load-more on or off; the call does nothing while the refresh layout
     * has not been built yet.
     */
    @Override
    public void setRefreshViewLoadMore(boolean isEnable) {
        if (refreshLayout != null) {
            refreshLayout.setEnableLoadMore(isEnable);
        }
    }

    @Override
    public void showServerData(DiscoverModel discoverModel) {
        // A non-empty list hides the placeholder, shows the list and replaces the adapter's rows
        // with a copy. A null or empty list shows the placeholder instead and leaves the adapter's
        // old rows behind the hidden list. Visibility is changed only when it differs from the
        // current value.
        if (discoverModel.getActiveList() != null && discoverModel.getActiveList().size() != 0) {
            if (activeNoContentView.getVisibility() != View.GONE) {
                activeNoContentView.setVisibility(View.GONE);
            }
            if (recyclerView.getVisibility() != View.VISIBLE) {
                recyclerView.setVisibility(View.VISIBLE);
            }
            if (listAdapter != null) {
                listAdapter.updateData(discoverModel.getActiveList());
            }
        } else {
            if (activeNoContentView.getVisibility() != View.VISIBLE) {
                activeNoContentView.setVisibility(View.VISIBLE);
            }
            if (recyclerView.getVisibility() != View.GONE) {
                recyclerView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void showRequestProgress() {
        showProgress();
    }

    @Override
    public void hideRequestProgress() {
        // Both finish calls are made because one callback ends whichever gesture, refresh or
        // load-more, started the request.
        hideProgress();
        if (refreshLayout != null) {
            refreshLayout.finishLoadMore();
            refreshLayout.finishRefresh();
        }
    }

    @Override
    public void showToast(String message) {
        ToastUtils.showShort(message);
    }

    public void changeMarket() {
        // The market is updated even while hidden, so later refresh and load-more use the new one;
        // a fragment that is hidden or not added skips only the reload here.
        if (discoverPresenter != null) {
            discoverPresenter.updateMarketInfo();
        }
        if (discoverPresenter != null && this.isVisible()) {
            discoverPresenter.requestServerData(true);
        }
    }

    @Override
    public void onSignUpButtonClick(ActiveModel activeModel) {
        if (discoverPresenter != null) {
            discoverPresenter.signUpActive(getContext(), activeModel);
        }
    }

    @Override
    public void onActiveViewClick(ActiveModel activeModel) {
        discoverPresenter.clickActive(this.getContext(), activeModel);
    }

    @Override
    public String getPageName() {
        return PAGE_NAME;
    }

    @Override
    public void onClick(View v) {
        // The enter and exit calls bracket the click handling, so any new branch must stay between
        // them.
        NBSActionInstrumentation.onClickEventEnter(v, this);
        // 空页面点击重新加载
        if (v.getId() == R.id.discover_active_null_view) {
            discoverPresenter.requestServerData(true);
        }
        NBSActionInstrumentation.onClickEventExit();
    }
}
