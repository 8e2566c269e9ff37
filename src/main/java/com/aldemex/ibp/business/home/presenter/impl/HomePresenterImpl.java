/*
 * Drives the home screen. It holds the selected market, fetches home data, menu config, the
 * approval count and the message count through RequestAsyncManager, and pushes each result to the
 * IHomeView. The menu config response is stored in Hawk before the view is asked to refresh its
 * shortcuts; loadHomeLinkFunction then rebuilds the shared homeLinkList from the saved menus or
 * from that config. A market has to be supplied through setMarketInfo or changeMarket first,
 * because most requests return early without one. Location broadcasts feed discernLocation, which
 * may suggest a nearby market, and the click handlers open weex pages, a web view or permission
 * dialogs.
 */
package com.aldemex.ibp.business.home.presenter.impl;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.CoordinateConverter;
import com.amap.api.location.DPoint;
import com.orhanobut.hawk.Hawk;
import com.aldemex.general.constant.GeneralActionConstant;
import com.aldemex.general.service.LocationService;
import com.aldemex.general.track.TrackManager;
import com.aldemex.general.util.common.GlideUtils;
import com.aldemex.ibp.R;
import com.aldemex.ibp.base.WebViewActivity;
import com.aldemex.ibp.base.dao.FunctionPermissionDao;
import com.aldemex.ibp.base.model.FunctionPermission;
import com.aldemex.ibp.business.discover.model.ActiveModel;
import com.aldemex.ibp.business.home.model.CustomMenuConfigModel;
import com.aldemex.ibp.business.home.model.HomeBannerModel;
import com.aldemex.ibp.business.home.model.HomeModel;
import com.aldemex.ibp.business.home.model.ProviderModel;
import com.aldemex.ibp.business.home.model.ServerMenuModel;
import com.aldemex.ibp.business.home.model.VacantModel;
import com.aldemex.ibp.business.home.presenter.IHomePresenter;
import com.aldemex.ibp.business.home.view.IHomeView;
import com.aldemex.ibp.business.service.FunctionHelper;
import com.aldemex.ibp.business.service.MenuConstant;
import com.aldemex.ibp.business.service.dao.CustomMenuDao;
import com.aldemex.ibp.business.service.model.CustomMenu;
import com.aldemex.ibp.business.service.model.FunctionData;
import com.aldemex.ibp.constant.AppConstant;
import com.aldemex.ibp.constant.KeyConstant;
import com.aldemex.ibp.constant.WeexJumpConstant;
import com.aldemex.ibp.login.LoginHelper;
import com.aldemex.ibp.login.UserHelper;
import com.aldemex.ibp.main.MarketHelper;
import com.aldemex.ibp.main.model.MarketModel;
import com.aldemex.ibp.main.model.MessageModel;
import com.aldemex.ibp.net.IbpHttpManager.IbpHttpCallback;
import com.aldemex.ibp.net.IbpHttpManager.RequestAsyncManager;
import com.aldemex.ibp.net.ResponseModel;
import com.vk.weex.widget.NormalDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 首页 Presenter：首页数据、首页菜单配置、待审批数、消息数、定位推荐项目以及首页各入口的跳转。
 * 没有选中项目时不发首页请求，刷新直接结束。
 */
public class HomePresenterImpl implements IHomePresenter {

    private Context context;
    private IHomeView homeView;
    private String userId;
    /**
     * The currently selected market. It is null until setMarketInfo is called, and every request
     * that needs marketId checks it first.
     */
    private MarketModel marketModel;
    /**
     * 最近一次成功返回的首页数据，点击轮播图和项目介绍时使用
     */
    private HomeModel homeModel;
    /**
     * 首页快捷入口。始终是同一个列表对象，首页的适配器直接显示它
     */
    private final List<FunctionData> homeLinkList = new ArrayList<>();
    /**
     * Non-null exactly while registered; registerGpsReceiver and unregisterGpsReceiver use it as
     * their guard, so a repeated call does nothing.
     */
    private BroadcastReceiver gpsReceiver;
    /**
     * 已经提示过切换的项目，同一个项目只提示一次
     */
    private String offeredMarketId;

    /**
     * userId is fixed here and sent with the message, home-data and approval requests; the
     * presenter does not read it again after construction.
     */
    public HomePresenterImpl(Context context, IHomeView homeView, String userId) {
        this.context = context;
        this.homeView = homeView;
        this.userId = userId;
    }

    @Override
    public void openFunctionLink(Activity activity, FunctionData info) {
        // Delegates to the static openFunction, so callers of this method get the same permission
        // checks as any other caller of openFunction.
        openFunction(activity, info);
    }

    /**
     * 检查权限后打开功能：游客提示登录，未认证提示去认证，无权限提示联系管理员，其余正常打开
     */
    public static void openFunction(final Activity activity, FunctionData info) {
        // A null activity returns before tracking, so no event is recorded for it.
        if (activity == null) {
            return;
        }
        // Tracking runs before the permission check, so denied attempts are tracked as well.
        FunctionHelper.trackFunction(activity, info);
        // Permission is read from the local DAO on each call, for UserHelper's current user rather
        // than the presenter's userId.
        FunctionPermission permission = new FunctionPermissionDao(activity).queryFunctionPermission(UserHelper.getUserId());
        // The checkPermission code picks the branch: -1 shows the login prompt, -2 the
        // certification dialog, 0 the no-permission dialog, and any other value opens the
        // function.
        int errCode = FunctionHelper.checkPermission(UserHelper.isVisitorLogin(), permission, info);
        if (errCode == -1) {
            LoginHelper.showNoLoginDialog(activity);
        } else if (errCode == -2) {
            new NormalDialog(activity, R.style.notify_positioning_dialog_style)
                    .setData("", info.getFunctionName() + activity.getString(R.string.certification_do_text))
                    .setDialogImage(R.drawable.img_identify_small)
                    .setOnDialogClickListener(new NormalDialog.OnDialogClickListener() {
                        @Override
                        public boolean onClickDone() {
                            FunctionHelper.toCertifiedCenter(activity);
                            return true;
                        }

                        @Override
                        public boolean onClickCancel() {
                            return true;
                        }
                    })
                    .setCancelText("取消")
                    .setDoneText("去认证").show();
        } else if (errCode == 0) {
            new NormalDialog(activity, R.style.notify_positioning_dialog_style)
                    .setData(activity.getString(R.string.no_permission_text),
                            activity.getString(R.string.contact_admin_permission_text))
                    .setCancelText("")
                    .setDoneText("知道了").show();
        } else {
            FunctionHelper.openFunctionLink(activity, info);
        }
    }

    /**
     * 首页快捷入口：用户保存过的菜单(清空后保存的为空)；没有保存过时取菜单配置里的首页菜单，最多 HOME_LINK_MAX_COUNT 个
     */
    public static List<FunctionData> getHomeLinkMenu(Context context, String userId, String marketId) {
        // The user's saved menu for this market comes first; a non-empty result is returned
        // unchanged.
        List<FunctionData> list = FunctionHelper.getHomeLinkMenu(context, userId, marketId);
        CustomMenu saved = new CustomMenuDao(context).queryCustomMenu(userId, marketId);
        // The config fallback runs only when the list is empty and no saved "" exists. With no
        // saved row, or a saved value other than "", the list is filled from config; a saved ""
        // means the user cleared the shortcuts, so the empty list stands.
        if (list.isEmpty() && (saved == null || !"".equals(saved.getHomeLinkMenu()))) {
            // requestMenuConfig writes this key; before its first successful response the value
            // may be null, and the list then stays empty.
            CustomMenuConfigModel config = Hawk.get(KeyConstant.HAWK_KEY.MENU_CONFIG_MODEL);
            if (config != null && config.getIndexList() != null) {
                for (ServerMenuModel menu : config.getIndexList()) {
                    // The size is checked before each add, so with a cap of N only the first N
                    // index entries, in config order, are used.
                    if (list.size() >= MenuConstant.HOME_LINK_MAX_COUNT) {
                        break;
                    }
                    FunctionData functionData = new FunctionData(menu);
                    functionData.setHomeLink(true);
                    list.add(functionData);
                }
            }
        }
        return list;
    }

    @Override
    public void registerGpsReceiver() {
        // Returning here avoids registering the receiver twice and starting the location service a
        // second time.
        if (gpsReceiver != null) {
            return;
        }
        gpsReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // 缺少经纬度时为 0，discernLocation 视为没有定位
                discernLocation(intent.getDoubleExtra("LATITUDE", 0), intent.getDoubleExtra("LONGITUDE", 0));
            }
        };
        // LocalBroadcastManager delivers only within this app's process, and onReceive runs on the
        // main thread.
        LocalBroadcastManager.getInstance(context).registerReceiver(gpsReceiver,
                new IntentFilter(GeneralActionConstant.LOCATION_SERVICE.ACTION_LOCATION_CHANGE));
        // The receiver is registered before the service starts, so a broadcast sent right after
        // the start already finds it.
        LocationService.startLocationService(context);
    }

    @Override
    public void unregisterGpsReceiver() {
        if (gpsReceiver == null) {
            return;
        }
        LocalBroadcastManager.getInstance(context).unregisterReceiver(gpsReceiver);
        // Cleared so that registerGpsReceiver can register again later.
        gpsReceiver = null;
        LocationService.stopLocationService(context);
    }

    @Override
    public List<FunctionData> getHomeLinkFunctionDataList() {
        // Returns the live list, not a copy. loadHomeLinkFunction clears and refills it in place,
        // so anyone holding the list sees each rebuild.
        return homeLinkList;
    }

    /**
     * 找出 10 公里内最近的项目，与当前项目不同时提示切换
     */
    @Override
    public void discernLocation(double lat, double lon) {
        // An exact zero in either coordinate is treated as no fix; without a current market there
        // is nothing to compare against.
        if (lat == 0 || lon == 0 || marketModel == null) {
            return;
        }
        // A null market list skips the check, while an empty list simply finds no nearest market.
        List<MarketModel> marketList = MarketHelper.getMarketList();
        if (marketList == null) {
            return;
        }
        DPoint location = new DPoint(lat, lon);
        MarketModel nearest = null;
        // Starting at MAX_VALUE lets the first market within range always become the nearest.
        int minDistance = Integer.MAX_VALUE;
        for (MarketModel market : marketList) {
            // 没有配置项目的GPS信息
            if (market.getLatitude() == 0.0 || market.getLongitude() == 0.0) {
                continue;
            }
            // The distance is cast to int, which drops the fractional part before the comparisons
            // below.
            int distance = (int) CoordinateConverter.calculateLineDistance(location, market.getMarketGPSPoint());
            // Both comparisons are strict: a market exactly at the limit is skipped, and when two
            // markets are equally close the earlier one in the list wins.
            if (distance < AppConstant.MARKET_SELECT_CON.MAX_MARKET_VALID_DISTANCE && distance < minDistance) {
                nearest = market;
                minDistance = distance;
            }
        }
        // No prompt is shown when nothing is in range, when the nearest market is already
        // selected, or when it was the last one offered. For example, after offering B, later
        // fixes near B stay silent; a fix near C prompts for C, and after that B can prompt again.
        if (nearest == null || TextUtils.equals(nearest.getMarketId(), marketModel.getMarketId())
                || TextUtils.equals(nearest.getMarketId(), offeredMarketId)) {
            return;
        }
        // Recorded before the view is called, so later fixes for the same market return early
        // above.
        offeredMarketId = nearest.getMarketId();
        homeView.showChangeMarket(nearest);
    }

    /**
     * 重新生成快捷入口，最后加一个"更多"入口(类型 999，打开全部服务)
     */
    @Override
    public void loadHomeLinkFunction() {
        // Cleared first so that repeated calls do not add entries twice.
        homeLinkList.clear();
        if (marketModel != null) {
            for (FunctionData functionData : getHomeLinkMenu(context, userId, marketModel.getMarketId())) {
                functionData.setFrom(FunctionHelper.FROM_HOME_LINK);
                homeLinkList.add(functionData);
            }
        }
        // The More entry is added even when no market is set, so the list always has at least one
        // item; with four saved menus the list holds five.
        homeLinkList.add(new FunctionData("更多", R.drawable.ic_icon_more_service, MenuConstant.EMPTY_OBJ));
    }

    /**
     * 待审批数显示在审批表单入口的角标上
     */
    @Override
    public void updateHomeLinkFunctionUnread(int unreadCount) {
        // Entries are matched by type, so every approval entry gets the same count; if no entry
        // matches, the list is left unchanged.
        for (FunctionData functionData : homeLinkList) {
            if (functionData.getType() == MenuConstant.ENTERPRISE_SERVICE_APPROVAL) {
                functionData.setSubscript(unreadCount);
            }
        }
    }

    @Override
    public void refreshing() {
        // Both requests start together and finish independently: the menu config ends in
        // refreshHomeLink, and the home data ends in hideRequestProgress.
        requestMenuConfig();
        requestServerData();
    }

    @Override
    public void getMessageCount() {
        // 游客没有消息数
        if (UserHelper.isVisitorLogin()) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("userId", userId);
        RequestAsyncManager.requestPostMap(AppConstant.SERVER_URL.URL_MESSAGE_COUNT, params,
                MessageModel.class, new IbpHttpCallback() {
                    @Override
                    public void onSuccess(ResponseModel responseModel) {
                        if (responseModel.isSuccess() && responseModel.getBody() != null) {
                            MessageModel messageModel = (MessageModel) responseModel.getBody();
                            homeView.showRedPoint(messageModel.getMsgCount() > 0);
                        }
                    }

                    @Override
                    public void onError(ResponseModel responseModel) {
                    }
                });
    }

    /**
     * 请求首页数据，每条路径最后都调用 hideRequestProgress 结束刷新
     */
    @Override
    public void requestServerData() {
        if (marketModel == null) {
            homeView.hideRequestProgress();
            return;
        }
        homeView.showRequestProgress();
        Map<String, String> params = new HashMap<>();
        params.put("marketId", marketModel.getMarketId());
        params.put("userId", userId);
        params.put("cityId", marketModel.getCityId());
        RequestAsyncManager.requestPostMap(AppConstant.SERVER_URL.URL_HOME_INFO, params,
                HomeModel.class, new IbpHttpCallback() {
                    @Override
                    public void onSuccess(ResponseModel responseModel) {
                        if (responseModel.isSuccess() && responseModel.getBody() != null) {
                            // Stored only on success, so a failed refresh keeps the previous
                            // homeModel for banner and merchants clicks.
                            homeModel = (HomeModel) responseModel.getBody();
                            // 置顶活动排在首位
                            homeModel.sortActive();
                            homeView.showServerData(homeModel);
                        }
                        // Also reached when the response is unsuccessful or has no body; in that
                        // case no toast is shown.
                        homeView.hideRequestProgress();
                    }

                    @Override
                    public void onError(ResponseModel responseModel) {
                        // onError may receive null, in which case a fixed message is shown
                        // instead.
                        if (responseModel != null) {
                            homeView.showToast(responseModel.getErrorMessage());
                        } else {
                            homeView.showToast("未知错误,请稍后再试");
                        }
                        homeView.hideRequestProgress();
                    }
                });
    }

    /**
     * 请求当前项目的菜单配置，存入 Hawk(MENU_CONFIG_MODEL，MenuConstant 从这里读取)后刷新快捷入口
     */
    private void requestMenuConfig() {
        if (marketModel == null) {
            return;
        }
        CustomMenuConfigModel reqBody = new CustomMenuConfigModel();
        reqBody.setMarketId(marketModel.getMarketId());
        RequestAsyncManager.requestPost(AppConstant.SERVER_URL.URL_CUSTOM_MENU_CONFIG, reqBody,
                CustomMenuConfigModel.class, new IbpHttpCallback() {
                    @Override
                    public void onSuccess(ResponseModel responseModel) {
                        if (responseModel.isSuccess() && responseModel.getBody() != null) {
                            CustomMenuConfigModel config = (CustomMenuConfigModel) responseModel.getBody();
                            // MenuConstant 遍历这些列表时不判空
                            if (config.getIndexList() == null) {
                                config.setIndexList(new ArrayList<>());
                            }
                            if (config.getFeedbackList() == null) {
                                config.setFeedbackList(new ArrayList<>());
                            }
                            if (config.getParkList() == null) {
                                config.setParkList(new ArrayList<>());
                            }
                            if (config.getManageList() == null) {
                                config.setManageList(new ArrayList<>());
                            }
                            // Stored before refreshHomeLink so that the rebuild reads the new
                            // config through getHomeLinkMenu. Errors are ignored, and the previous
                            // Hawk config stays in use.
                            Hawk.put(KeyConstant.HAWK_KEY.MENU_CONFIG_MODEL, config);
                            homeView.refreshHomeLink();
                        }
                    }

                    @Override
                    public void onError(ResponseModel responseModel) {
                    }
                });
    }

    /**
     * 待审批数(游客没有)，body 为 {"count": n}
     */
    @Override
    public void requestUnreadCount() {
        // Visitors, and a state with no market, send nothing, so the approval badge keeps its last
        // value.
        if (isVisitor() || marketModel == null) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("userId", userId);
        params.put("marketId", marketModel.getMarketId());
        RequestAsyncManager.requestPostMap(AppConstant.SERVER_URL.URL_APPROVAL_UNREAD_COUNT, params,
                null, new IbpHttpCallback() {
                    @Override
                    public void onSuccess(ResponseModel responseModel) {
                        if (responseModel.isSuccess()) {
                            JSONObject body = JSON.parseObject(responseModel.getResponseContent()).getJSONObject("body");
                            // A missing body counts as 0, which clears the approval badge.
                            int count = body == null ? 0 : body.getIntValue("count");
                            updateHomeLinkFunctionUnread(count);
                            homeView.showApprovalCount(count);
                        }
                    }

                    @Override
                    public void onError(ResponseModel responseModel) {
                    }
                });
    }

    @Override
    public boolean isVisitor() {
        return UserHelper.isVisitorLogin();
    }

    @Override
    public void setMarketInfo(MarketModel market) {
        // Only stores the market and reloads nothing; changeMarket is the method that triggers a
        // reload.
        this.marketModel = market;
    }

    @Override
    public MarketModel getMarketInfo() {
        return marketModel;
    }

    /**
     * 切换项目后重新加载快捷入口、菜单配置和首页数据
     */
    @Override
    public void changeMarket(MarketModel marketModel) {
        // The market has to be set first, because refreshHomeLink and refreshing both read
        // marketModel. offeredMarketId is not reset here.
        setMarketInfo(marketModel);
        homeView.refreshHomeLink();
        refreshing();
    }

    /**
     * 有活动ID的轮播图打开活动详情，否则有链接时用网页打开
     */
    @Override
    public void clickBanner(int position) {
        // Clicks made before home data has loaded, or at a position past the end of the banner
        // list, do nothing.
        if (homeModel == null || homeModel.getBannerList() == null || position >= homeModel.getBannerList().size()) {
            return;
        }
        HomeBannerModel bannerModel = homeModel.getBannerList().get(position);
        // An activity id takes priority over a URL; a banner with neither does nothing.
        if (!TextUtils.isEmpty(bannerModel.getActiveId())) {
            openWeexPage(WeexJumpConstant.JUMP_ACTIVE_DETAIL, "actId", bannerModel.getActiveId());
        } else if (!TextUtils.isEmpty(bannerModel.getBanUrl())) {
            Intent intent = new Intent(context, WebViewActivity.class);
            intent.putExtra(WebViewActivity.WEB_URL, bannerModel.getBanUrl());
            intent.putExtra(WebViewActivity.WEB_ACTIVITY_TITLE, "");
            context.startActivity(intent);
        }
    }

    @Override
    public void signUpActive(ActiveModel model) {
        openActiveDetail(model, "active_sign_in");
    }

    @Override
    public void clickActive(ActiveModel model) {
        openActiveDetail(model, "open_active_detail");
    }

    /**
     * Sign-up and plain clicks open the same detail page; only the tracked event name differs.
     */
    private void openActiveDetail(ActiveModel model, String event) {
        openWeexPage(WeexJumpConstant.JUMP_ACTIVE_DETAIL, "actId", model.getActId());
        TrackManager.getInstance().event(context, event, "首页");
    }

    @Override
    public void clickProvider(ProviderModel model) {
        openWeexPage(WeexJumpConstant.JUMP_SERVICE_PROVIDER_DETAIL, "id", model.getId());
    }

    @Override
    public void openAnnouncement() {
        // A null key skips the extra parameter, so only the base parameters are sent.
        openWeexPage(WeexJumpConstant.JUMP_MARKET_NOTICE, null, null);
    }

    @Override
    public void clickVacant(VacantModel entity) {
        openWeexPage(WeexJumpConstant.JUMP_EMPTY_SHOP_DETAIL, "id", entity.getId());
    }

    /**
     * 打开 weex 页面，参数为基础参数，key 不为空时再加上 key=value
     */
    private void openWeexPage(String page, String key, String value) {
        JSONObject param = WeexJumpConstant.getToWeexBaseParams();
        // Only the key is checked: a null value is still put under its key, as happens in
        // openMerchants when there is no home data.
        if (key != null) {
            param.put(key, value);
        }
        WeexJumpConstant.toWeexPage(context, page, param.toJSONString());
    }

    @Override
    public void loadBannerImage(HomeBannerModel bannerModel, ImageView view) {
        // The same drawable serves as both the placeholder and the error image; the corner radius
        // is the dimension resource cast to int pixels.
        GlideUtils.loadRoundImg(context, bannerModel.getBanImg(), view, R.drawable.banner_default, R.drawable.banner_default,
                (int) context.getResources().getDimension(R.dimen.active_image_radius), null);
    }

    /**
     * 项目介绍(招商中心)，带上首页数据里的 merchantsId
     */
    @Override
    public void openMerchants() {
        // merchantsId is null when the home data or its merchant is missing, and the page is
        // opened anyway.
        String merchantsId = homeModel == null || homeModel.getMerchant() == null ? null : homeModel.getMerchant().getMerchantsId();
        openWeexPage(WeexJumpConstant.JUMP_MERCHANTS_CENTER, "merchantsId", merchantsId);
    }
}
