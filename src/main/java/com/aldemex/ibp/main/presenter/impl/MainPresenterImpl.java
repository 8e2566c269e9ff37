/*
 * Fetches a masking ad for the current member and selected market, shows it in a dialog, and
 * handles the dialog's claim and link actions. start schedules requestMaskingAds. That method
 * stores its request body in mRequestMaskingBody, and on success it stores the ad in mMaskingAds
 * before showAdsDialog runs. callToGetAds reads both fields, so it does nothing until a request
 * has been sent and an ad has arrived. The dialog holder is built once with this presenter and
 * reused for later ads.
 */
package com.aldemex.ibp.main.presenter.impl;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import com.google.gson.Gson;
import com.aldemex.general.share.SharedPreferencesHelper;
import com.aldemex.general.util.common.ToastUtils;
import com.aldemex.general.util.common.Utils;
import com.aldemex.ibp.R;
import com.aldemex.ibp.base.WebViewActivity;
import com.aldemex.ibp.constant.WeexJumpConstant;
import com.aldemex.ibp.login.UserHelper;
import com.aldemex.ibp.login.model.UserModel;
import com.aldemex.ibp.main.MainAdsDialogViewHolder;
import com.aldemex.ibp.main.MarketHelper;
import com.aldemex.ibp.main.model.MarketModel;
import com.aldemex.ibp.main.model.MaskingAdsModel;
import com.aldemex.ibp.main.presenter.IMainPresenter;
import com.aldemex.ibp.main.view.IAdsDialogHolder;
import com.aldemex.ibp.main.view.IMainAdsView;
import com.aldemex.ibp.net.IbpHttpManager;
import com.aldemex.ibp.net.ResponseModel;

import java.util.HashMap;
import java.util.Map;

public class MainPresenterImpl implements IMainPresenter {

    private IMainAdsView mIMainAdsView;

    private IAdsDialogHolder mMainAdsDialogViewHolder;

    private Context context;
    /**
     * Holds the latest ad from a successful reply. Each new reply replaces it, and both the claim
     * path and the dialog path read it.
     */
    private MaskingAdsModel.MbMaskingAdsBean mMaskingAds;
    /**
     * Body of the most recent ad request; callToGetAds takes memberCode from it.
     */
    private Map<String, String> mRequestMaskingBody;

    public MainPresenterImpl(Context context, IMainAdsView mIMainAdsView) {
        this.mIMainAdsView = mIMainAdsView;
        this.context = context;
    }

    @Override
    public void start() {
        // Runs on the main thread after a 1000 ms delay with display position "0". showAdsDialog
        // pairs that position with the home key.
        new Handler(Looper.getMainLooper()).postDelayed(() -> requestMaskingAds("0"), 1000);
    }

    @Override
    public void requestMaskingAds(String displayPosition) {
        UserModel registerUserInfo = UserHelper.getRegisterUserInfo();
        MarketModel marketModel = MarketHelper.getSelectMarketInfo(UserHelper.getUserId());
        // Both a registered user and a market saved for the current user id are needed. Otherwise
        // no request is sent and the earlier field values stay as they were.
        if (marketModel == null || registerUserInfo == null) {
            return;
        }
        String marketId = marketModel.getMarketId();
        String memberCode = registerUserInfo.getMemberCode();
        // A fresh map is kept in the field so that callToGetAds can read the memberCode of the
        // last request.
        mRequestMaskingBody = new HashMap<>();
        mRequestMaskingBody.put("memberCode", memberCode);
        mRequestMaskingBody.put("marketId", marketId);
        mRequestMaskingBody.put("displayPosition", displayPosition);
        IbpHttpManager.RequestAsyncManager.requestPostMap("https://api.example/member.api/mbMaskingAdsApi/getMaskingAds", mRequestMaskingBody, MaskingAdsModel.class, new IbpHttpManager.IbpHttpCallback() {
            @Override
            public void onSuccess(ResponseModel model) {
                // A failed reply or an empty body leaves the previous ad in mMaskingAds.
                if (model.isSuccess() && model.getBody() != null) {
                    mMaskingAds = ((MaskingAdsModel) model.getBody()).getMbMaskingAds();
                    showAdsDialog(displayPosition);
                }
            }

            @Override
            public void onError(ResponseModel model) {

            }
        });
    }

    @Override
    public void callToGetAds() {
        // Needs both an ad and a sent request, so nothing is posted before the first successful ad
        // reply.
        if (mMaskingAds != null && mRequestMaskingBody != null) {
            Map<String, String> map = new HashMap<>();
            map.put("memberCode", mRequestMaskingBody.get("memberCode"));
            // The market comes from the ad itself, not from the request body.
            map.put("marketId", mMaskingAds.getMarketId());
            map.put("activeId", mMaskingAds.getBondActiveId());
            map.put("templateId", mMaskingAds.getTemplateId());
            IbpHttpManager.RequestAsyncManager.requestPostMap("https://api.example/member.api/mbBondApi/addMbBond", map, Object.class, new IbpHttpManager.IbpHttpCallback() {
                @Override
                public void onSuccess(ResponseModel model) {
                    if (model.isSuccess()) {
                        mMainAdsDialogViewHolder.showGetBondSuccesView();
                    } else {
                        // When the server refuses, its message is shown in a centred toast.
                        ToastUtils.setGravity(Gravity.CENTER, 0, 0);
                        ToastUtils.showShort(model.getRes().getMsg());
                    }
                }

                @Override
                public void onError(ResponseModel model) {

                }
            });
        }

    }

    @Override
    public void handleAdsClickJump(String link, String title) {
        boolean jumpWebView = link.startsWith("http") || link.contains("www.");
        if (jumpWebView) {
            Intent intent = new Intent(context, WebViewActivity.class);
            // The page title falls back to "广告活动" when title is empty.
            if (!TextUtils.isEmpty(title)) {
                intent.putExtra("WEB_ACTIVITY_TITLE", title);
            } else {
                intent.putExtra("WEB_ACTIVITY_TITLE", "广告活动");
            }
            intent.putExtra("WEB_URL", link);
            context.startActivity(intent);
        } else {
            WeexJumpConstant.toWeexPage(context, link);
        }
    }

    private void showAdsDialog(String displayPosition) {
        // A reply that arrives after the main screen has closed has no window to show in.
        if (mMaskingAds == null || context instanceof Activity && ((Activity) context).isDestroyed()) {
            return;
        }
        // Only an ad whose isPerm holds and that matches the requested position is shown.
        if (mMaskingAds.isPerm() &&
                mMaskingAds.isDisplayPosition(displayPosition)) {
            // For condition "0", the ad is skipped when its id equals the id of the ad stored as
            // JSON. Position "0" reads that ad from the home key and any other position reads it
            // from the me key.
            if (mMaskingAds.getDisplayCondition().equals("0")) { //一次性
                String savedAds;
                if (displayPosition.equals("0")) {
                    savedAds = SharedPreferencesHelper.getInstance(Utils.getApp()).getString("KEY_ADS_OBJ_HOME");
                } else {
                    savedAds = SharedPreferencesHelper.getInstance(Utils.getApp()).getString("KEY_ADS_OBJ_ME");
                }
                if (!TextUtils.isEmpty(savedAds) && new Gson().fromJson(savedAds, MaskingAdsModel.MbMaskingAdsBean.class).getId().equals(mMaskingAds.getId())) {
                    return;
                }
            }

            // The holder, with its inflated layout and themed dialog, is created on first display
            // and receives this presenter. Later ads are sent to the same holder.
            if (mMainAdsDialogViewHolder == null) {
                View view = LayoutInflater.from(context).inflate(R.layout.dialog_ads_show, null, false);
                Dialog dialog = new Dialog(context, R.style.AdsDialogTheme);
                Window window = dialog.getWindow();
                window.setWindowAnimations(R.style.adsStyle);
                mMainAdsDialogViewHolder = new MainAdsDialogViewHolder(view, dialog, this);
                mMainAdsDialogViewHolder.show(mMaskingAds);
            } else {
                mMainAdsDialogViewHolder.show(mMaskingAds);
            }
        }
    }

}
