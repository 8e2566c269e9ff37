/*
 * Loads the registered user's lottery winnings into a paged list with refresh and load-more. The
 * constructor binds one adapter to itemModels, and getMbLotteryItemByMemberCode fills that same
 * list in place before calling notifyDataSetChanged, so the list object must not be replaced.
 * currentPage holds the last page accepted and decides the next page number. Every answer, whether
 * success or failure, stops the refresh or load-more indicator for the kind of call that was made.
 */
package com.aldemex.ibp.lottery.presenter;

import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.aldemex.ibp.R;
import com.aldemex.ibp.login.UserHelper;
import com.aldemex.ibp.login.model.UserModel;
import com.aldemex.ibp.lottery.adapter.LotteryAwardsAdapter;
import com.aldemex.ibp.lottery.model.LotteryAwardItemModel;
import com.aldemex.ibp.lottery.model.LotteryAwardListModel;
import com.aldemex.ibp.main.MarketHelper;
import com.aldemex.ibp.main.model.MarketModel;
import com.aldemex.ibp.net.IbpHttpManager;
import com.aldemex.ibp.net.ResponseModel;

import java.util.ArrayList;
import java.util.HashMap;

public class LotteryPrizePresenter implements BaseContract.BasePresenter {

    private String memberCode;
    private ArrayList<LotteryAwardItemModel> itemModels;
    private final LotteryPrizeView mView;
    /**
     * Starts at 1, so a load-more before any refresh asks for page 2. After an empty load-more
     * page it stays put, and the next load-more asks for the same page again.
     */
    private int currentPage = 1;
    /**
     * Sent with each request but never compared with the answer's size, so a short page does not
     * stop further load-more requests.
     */
    private int pageSize = 20;
    private AppCompatActivity activity;
    private LotteryAwardsAdapter adapter;

    public LotteryPrizePresenter(AppCompatActivity activity, BaseContract.BaseView baseView) {
        this.activity = activity;
        this.mView = (LotteryPrizeView) baseView;

        itemModels = new ArrayList<>();
        adapter = new LotteryAwardsAdapter(R.layout.lottery_award_item_layout, itemModels);
        adapter.isUseEmpty(true);
        mView.setAdapter(adapter);
    }

    /**
     * The empty layout is inflated against the RecyclerView's parent, so call this only after the
     * RecyclerView is placed in its layout.
     */
    public void setEmptyView(RecyclerView recyclerView) {
        adapter.setEmptyView(R.layout.lottery_award_empty_layout, (ViewGroup) recyclerView.getParent());
    }

    public void getMbLotteryItemByMemberCode(final boolean isRefresh) {
        UserModel userModel = UserHelper.getRegisterUserInfo();
        MarketModel currentMarket = MarketHelper.getSelectMarketInfo(UserHelper.getUserId());
        if (currentMarket == null || userModel == null) {
            return;
        }

        memberCode = userModel.getMemberCode();
        // A refresh asks for page 1, loading more for the page after the last one loaded. A page
        // counts as loaded once its answer brings items; a refresh's counts even with none.
        final int pageNo = isRefresh ? 1 : currentPage + 1;

        HashMap<String, Object> params = new HashMap<>();
        params.put("memberCode", memberCode);
        params.put("pageNo", pageNo);
        params.put("pageSize", pageSize);

        IbpHttpManager.RequestAsyncManager.requestPostMap("https://api.example/member.api/mbLotteryApi/getMbLotteryItemByMemberCode",
                params, LotteryAwardListModel.class, new IbpHttpManager.IbpHttpCallback() {
                    @Override
                    public void onError(ResponseModel response) {
                        if (isRefresh) {
                            mView.stopRefresh();
                        } else {
                            mView.stopLoadMore();
                        }
                        // response may be null here; the indicator has already been stopped either
                        // way.
                        if (response != null) {
                            mView.showMessage(response.getErrorMessage());
                        }
                    }

                    @Override
                    public void onSuccess(ResponseModel response) {
                        if (response.isSuccess()) {
                            if (response.getBody() != null) {
                                LotteryAwardListModel lotteryListModel = (LotteryAwardListModel) response.getBody();

                                // A refresh with items replaces the list, and loading more
                                // appends. An empty page while loading more only shows "没有更多了";
                                // an empty refresh empties the list.
                                if (lotteryListModel.getMbLotteryItems() != null && lotteryListModel.getMbLotteryItems().size() > 0) {
                                    if (isRefresh) {
                                        itemModels.clear();
                                    }
                                    itemModels.addAll(lotteryListModel.getMbLotteryItems());
                                    currentPage = pageNo;
                                } else if (!isRefresh) {
                                    mView.showMessage("没有更多了");
                                } else {
                                    itemModels.clear();
                                    currentPage = pageNo;
                                }
                                // Only a non-empty list gets the background drawable; an empty
                                // list clears it.
                                if (itemModels.size() > 0) {
                                    mView.setRecyclerViewBackground(activity.getResources().getDrawable(R.drawable.lottery_award_list_bg));
                                } else {
                                    mView.setRecyclerViewBackground(null);
                                }

                                // A successful answer without a body skips this redraw but still
                                // stops the indicator below.
                                adapter.notifyDataSetChanged();
                            }
                        } else {
                            mView.showMessage(response.getRes().getMsg());
                        }
                        if(isRefresh){
                            mView.stopRefresh();
                        }else{
                            mView.stopLoadMore();
                        }
                    }
                });
    }

}
