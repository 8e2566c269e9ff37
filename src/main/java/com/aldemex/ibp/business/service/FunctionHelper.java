/*
 * Maps service-menu entries to the screens they open and stores each user's chosen menus. Four
 * menu groups are saved per user and market in a CustomMenu record as comma-separated type
 * numbers, and getCustomFunction resolves those numbers against getAllMenu. openFunctionLink
 * dispatches a tapped entry by its type. It either opens a Weex page, a native screen or a mini
 * program at once, or first makes an asynchronous server check whose callback opens the page or
 * shows a dialog through showMessage. checkPermission grades an entry as usable, without
 * permission, visitor or uncertified, and trackFunction sends analytics events for some types.
 */
package com.aldemex.ibp.business.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.socks.library.KLog;
import com.aldemex.general.share.SharedPreferencesHelper;
import com.aldemex.general.track.TrackManager;
import com.aldemex.ibp.R;
import com.aldemex.ibp.base.model.FunctionPermission;
import com.aldemex.ibp.business.service.activity.MarketMapActivity;
import com.aldemex.ibp.business.service.activity.ReportsActivity;
import com.aldemex.ibp.business.service.activity.SelectContractActivity;
import com.aldemex.ibp.business.service.dao.CustomMenuDao;
import com.aldemex.ibp.business.service.model.CustomMenu;
import com.aldemex.ibp.business.service.model.FunctionData;
import com.aldemex.ibp.business.service.model.RechargeModel;
import com.aldemex.ibp.constant.AppConstant;
import com.aldemex.ibp.constant.WeexJumpConstant;
import com.aldemex.ibp.login.LoginHelper;
import com.aldemex.ibp.login.UserHelper;
import com.aldemex.ibp.login.model.UserModel;
import com.aldemex.ibp.main.MarketHelper;
import com.aldemex.ibp.main.dao.ContractDao;
import com.aldemex.ibp.main.model.ContractModel;
import com.aldemex.ibp.main.model.MarketModel;
import com.aldemex.ibp.net.IbpHttpManager;
import com.aldemex.ibp.net.ResponseModel;
import com.aldemex.ibp.weex.module.WXShareModule;
import com.vk.weex.widget.NormalDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 功能帮助类
 */

public class FunctionHelper extends MenuConstant {


    /**
     * Selector values that getCustomFunction and saveCustomFunction switch on to choose which
     * CustomMenu field is read or written.
     */
    private static final int CUSTOM_MENU_TYPE_HOUSEKEEPER = 2;
    private static final int CUSTOM_MENU_TYPE_PARK_SERVICE = 3;
    private static final int CUSTOM_MENU_TYPE_HOME_LINK = 1;
    private static final int CUSTOM_MENU_TYPE_PARK_HELP = 4;

    /**
     * Compared with FunctionData.getFrom in trackFunction: FROM_HOME_LINK labels an event 首页, and
     * any other value labels it 服务.
     */
    public static final int FROM_HOME_LINK = 1;
    public static final int FROM_SERVICE = 2;

    /**
     * The four getters differ only in the selector they pass on. Each returns a new list in stored
     * order, and the list is empty when nothing is stored for that group.
     */
    public static List<FunctionData> getHousekeeperMenu(Context context, String userMobile, String marketId) {
        return getCustomFunction(context, userMobile, marketId, CUSTOM_MENU_TYPE_HOUSEKEEPER);
    }

    public static List<FunctionData> getParkServiceMenu(Context context, String userMobile, String marketId) {
        return getCustomFunction(context, userMobile, marketId, CUSTOM_MENU_TYPE_PARK_SERVICE);
    }

    public static List<FunctionData> getParkHelpMenu(Context context, String userMobile, String marketId) {
        return getCustomFunction(context, userMobile, marketId, CUSTOM_MENU_TYPE_PARK_HELP);
    }

    public static List<FunctionData> getHomeLinkMenu(Context context, String userMobile, String marketId) {
        return getCustomFunction(context, userMobile, marketId, CUSTOM_MENU_TYPE_HOME_LINK);
    }

    /**
     * The list overloads turn the selection into a type string with getMenuTypes and then call the
     * string overloads, which store a ready-made string unchanged.
     */
    public static void saveHousekeeperMenu(Context context, String userId, String marketId, List<FunctionData> menuList) {
        // Stores the selection as the comma string built by getMenuTypes. An empty list writes
        // an empty string.
        saveHousekeeperMenu(context, userId, marketId, getMenuTypes(menuList));
    }

    public static void saveHousekeeperMenu(Context context, String userId, String marketId, String menuTypeStr) {
        saveCustomFunction(context, userId, marketId, CUSTOM_MENU_TYPE_HOUSEKEEPER, menuTypeStr);
    }

    public static void saveParkServiceMenu(Context context, String userId, String marketId, List<FunctionData> menuList) {
        saveParkServiceMenu(context, userId, marketId, getMenuTypes(menuList));
    }

    public static void saveParkServiceMenu(Context context, String userId, String marketId, String menuTypeStr) {
        saveCustomFunction(context, userId, marketId, CUSTOM_MENU_TYPE_PARK_SERVICE, menuTypeStr);
    }

    public static void saveParkHelpMenu(Context context, String userId, String marketId, List<FunctionData> menuList) {
        saveParkHelpMenu(context, userId, marketId, getMenuTypes(menuList));
    }

    public static void saveParkHelpMenu(Context context, String userId, String marketId, String menuTypeStr) {
        saveCustomFunction(context, userId, marketId, CUSTOM_MENU_TYPE_PARK_HELP, menuTypeStr);
    }

    public static void saveHomeLinkMenu(Context context, String userId, String marketId, List<FunctionData> menuList) {
        saveHomeLinkMenu(context, userId, marketId, getMenuTypes(menuList));
    }

    public static void saveHomeLinkMenu(Context context, String userId, String marketId, String menuTypeStr) {
        saveCustomFunction(context, userId, marketId, CUSTOM_MENU_TYPE_HOME_LINK, menuTypeStr);
    }

    /**
     * Dispatches on the entry type. Some branches open a page at once. Others post a server
     * request and open the page from the callback, so the Activity is still used after this method
     * returns. A type with no case of its own opens its server path as a Weex page when that path
     * is non-empty, and otherwise does nothing.
     */
    public static void openFunctionLink(final Activity activity, FunctionData data) {
        switch (data.getType()) {
            case PARK_SERVICE_NAVIGATION:
                // Navigation opens the native map screen directly, with no login or server check
                // on this path.
                activity.startActivity(new Intent(activity, MarketMapActivity.class));
                break;
            case PARK_SERVICE_REPAIR:
                openRepair(activity);
                break;
            case PARK_SERVICE_MEETING_ROOM:
                openMeeting(activity);
                break;
            case PARK_SERVICE_CUSTOM_RESERVE:
                customReserve(activity);
                break;
            case PARK_SERVICE_TENANT_FEEDBACK:
                openFeedback(activity);
                break;
            case ENTERPRISE_SERVICE_PROVIDER_DIRECTORY:
                openProviderDirectory(activity);
                break;
            case PARK_SERVICE_CALL_CENTER:
                openServiceCallCenter(activity);
                break;
            case HOUSEKEEPER_REPORTS:
                openReport(activity);
                break;
            case HOUSEKEEPER_ONLINE_BILL:
                WeexJumpConstant.toWeexPage(activity, "dist/views/onlineBill/bill.js");
                break;
            case HOUSEKEEPER_REVENUE:
                openRevenue(activity);
                break;
            case PARKING_SERVICE_STOP_PAYMENT:
                // The bundle value is null when the entry carries no bundle.
                String weexUrl = data.getBundle() == null ? null : data.getBundle().getString("WEB_URL");
                openParking(activity, weexUrl);
                break;
            case ENTERPRISE_SERVICE_RECHARGE:
                recharge(activity, data);
                break;
            case ENTERPRISE_SERVICE_APPROVAL:
                approval(activity);
                break;
            case ENTERPRISE_SERVICE_SIGN_IN:
                signIn(activity);
                break;
            case ENTERPRISE_SERVICE_ADDRESS_BOOK:
                toAddressBook(activity);
                break;
            case ENTERPRISE_SERVICE_RECEIPT_SLICES:
                toTicketUpload(activity);
                break;
            case PARKING_SERVICE_OFFER_APPLICATION:
                openOfferApplication(activity);
                break;
            case PARKING_SERVICE_MONTHLY_PAYMENT:
                openMonthlyPayment(activity);
                break;
            case ENTERPRISE_SERVICE_SPACE_ALLOCATION://车位出租
                // Space allocation and parking coupons share one server check and differ only in
                // the permission value sent.
                getParkCompanyList(activity, "PARKMANAGER");
                break;
            case ENTERPRISE_SERVICE_TICKET://停车礼券
                getParkCompanyList(activity, "PARKINGCOUPON");
                break;
            case ENTERPRISE_SERVICE_ENTRANCE_GUARD:
                toEntranceGuard(activity);
                break;
            case PARK_SERVICE_Cloud_Printing:
                //云打印，只需跳转到一个界面
                pushCloudPrinting(activity, data.getServerPath());
                break;
            case PARK_SERVICE_SHARING_SPACE:
                //共享空间，打开小程序
                sharingSpace(activity);
                break;
            case PARK_SERVICE_SHUTTLE_BUS:
                //校车预约
                if (!TextUtils.isEmpty(data.getServerPath())) shuttleBus(activity, data.getServerPath());
                break;
            default:
                if (!TextUtils.isEmpty(data.getServerPath()))
                    WeexJumpConstant.toWeexPage(activity, data.getServerPath());
                break;
        }
    }

    /**
     * 客户主动预约
     *
     * @param activity
     */
    private static void customReserve(final Activity activity) {
        // Posts the user id and the selected market id to the reservation check. With no selected
        // market, it returns without a request or a message. The success code opens the
        // visitor-reservation mini program, code 10001 opens a fixed Weex page, and any other code
        // is ignored with no message. A failed request shows the unauthorised-company dialog
        // through showToast.
        final String userId = UserHelper.getUserId();
        final MarketModel marketModel = MarketHelper.getSelectMarketInfo(userId);
        if (marketModel == null) return;
        final String marketId = marketModel.getMarketId();
        Map<String, String> params = new HashMap<>();
        params.put("userId", userId);
        params.put("marketId", marketId);

        IbpHttpManager.RequestAsyncManager.requestPostMap(AppConstant.SERVER_URL.URL_POST_COUSTOM_RESERVE, params,
                null, new IbpHttpManager.IbpHttpCallback() {
                    @Override
                    public void onSuccess(ResponseModel responseModel) {
                        // Exceptions thrown while reading the response or opening the page are
                        // printed and swallowed, so the user sees nothing in that case.
                        try {
                            if (responseModel.getRes() != null) {
                                // Only a non-null result object is checked; with a null one the
                                // callback ends without any action.
                                if (responseModel.getRes().getCode() == AppConstant.RESPONSE_CODE.RESPONSE_CODE_SUCCESS) {
                                    toCustomReserve(activity);
                                } else if (responseModel.getRes().getCode() == 10001) {
                                    WeexJumpConstant.toWeexPage(activity, "dist/views/VisitorReservation/noModule.js", WeexJumpConstant.getToWeexBaseParams().toJSONString());
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(ResponseModel responseModel) {
                        showToast(activity);
                    }
                });

    }

    /**
     * 校车预约
     *
     * @param activity
     */
    private static void shuttleBus(final Activity activity, final String url) {
        // Only the user id is sent, and no market is needed. On success, the given path opens with
        // the base Weex parameters serialised to JSON. Otherwise the server message is shown as a
        // dialog, but only when it is non-empty.
        final String userId = UserHelper.getUserId();
        Map<String, String> params = new HashMap<>();
        params.put("userId", userId);
        IbpHttpManager.RequestAsyncManager.requestPostMap(AppConstant.SERVER_URL.URL_CHECK_SHUTTLE_BUS, params,
                null, new IbpHttpManager.IbpHttpCallback() {
                    @Override
                    public void onSuccess(ResponseModel responseModel) {
                        try {
                            if (responseModel.getRes() != null) {
                                if (responseModel.getRes().getCode() == AppConstant.RESPONSE_CODE.RESPONSE_CODE_SUCCESS) {
                                    WeexJumpConstant.toWeexPage(activity, url, WeexJumpConstant.getToWeexBaseParams().toJSONString());
                                } else {
                                    if (!TextUtils.isEmpty(responseModel.getRes().getMsg())) {
                                        showMessage(activity, "友情提示", responseModel.getRes().getMsg());
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(ResponseModel responseModel) {
                        showToast(activity);
                    }
                });

    }

    /**
     * 推送到云打印界面
     *
     * @param activity
     * @param weexPath 路径名称
     */
    private static void pushCloudPrinting(final Activity activity, final String weexPath) {
        KLog.e("dev", "LoginHelper.toLoginActivity     00000");
        //判断用户是否为游客，如果为游客，显示未登陆的dialog
        if (UserHelper.isVisitorLogin()) {
            LoginHelper.showNoLoginDialog(activity);
        } else {
            // A signed-in user reaches the configured path with the base Weex parameters as a JSON
            // string.
            String params = WeexJumpConstant.getToWeexBaseParams().toJSONString();
            WeexJumpConstant.toWeexPage(activity, weexPath, params);
        }

    }

    /**
     * 共享空间，打开小程序
     *
     * @param activity
     */
    private static void sharingSpace(Activity activity) {
        // Builds the mini-program query from the selected market, using marketId 1 when no market
        // is selected, and appends userId only when it is non-null. For example, market 7 and user
        // u9 give /pages/sharingSpace/index?marketId=7&userId=u9, and a null user gives
        // /pages/sharingSpace/index?marketId=7.
        String userId = UserHelper.getUserId();
        MarketModel marketModel = MarketHelper.getSelectMarketInfo(userId);
        String path = "/pages/sharingSpace/index?";
        path += "marketId=" + ((marketModel == null) ? "1" : marketModel.getMarketId());
        if (userId != null) {
            path += "&userId=" + userId;
        }
        WXShareModule.shareMiniProgram(activity, path);
    }

    /**
     * 打开访客预约小程序
     *
     * @param activity
     */
    private static void toCustomReserve(Activity activity) {
        // Builds the query the same way as sharingSpace, but for the visitor-reservation page. It
        // is called only from the success branch of customReserve.
        String userId = UserHelper.getUserId();
        MarketModel marketModel = MarketHelper.getSelectMarketInfo(userId);
        String path = "/pages/fankeAdd/index?";
        path += "marketId=" + ((marketModel == null) ? "1" : marketModel.getMarketId());
        if (userId != null) {
            path += "&userId=" + userId;
        }
        WXShareModule.shareMiniProgram(activity, path);
    }


    /**
     * Asks the server whether the user is a valid tenant of the selected market before opening the
     * entrance-guard page. With no selected market, it returns silently. A non-success code shows
     * the server message. A request error shows its error message only when that message is
     * non-empty.
     */
    private static void toEntranceGuard(final Activity activity) {
        final String userId = UserHelper.getUserId();
        final MarketModel marketModel = MarketHelper.getSelectMarketInfo(userId);
        if (marketModel == null) return;
        final String marketId = marketModel.getMarketId();
        Map<String, String> params = new HashMap<>();
        params.put("userId", userId);
        params.put("marketId", marketId);

        //检查用户是否为有效业主
        IbpHttpManager.RequestAsyncManager.requestPostMap(AppConstant.SERVER_URL.URL_POST_VAILD_TENANT, params,
                null, new IbpHttpManager.IbpHttpCallback() {
                    @Override
                    public void onSuccess(ResponseModel responseModel) {
                        try {
                            if (responseModel.getRes() != null) {
                                if (responseModel.getRes().getCode() == AppConstant.RESPONSE_CODE.RESPONSE_CODE_SUCCESS) {
                                    String params = WeexJumpConstant.getToWeexBaseParams().toJSONString();
                                    WeexJumpConstant.toWeexPage(activity, "dist/views/entranceGuard/entranceGuard.js", params);
                                } else {
                                    showMessage(activity, "友情提示", responseModel.getRes().getMsg());
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(ResponseModel responseModel) {
                        if (!TextUtils.isEmpty(responseModel.getErrorMessage())) {
                            showMessage(activity, "友情提示", responseModel.getErrorMessage());
                        }
                    }
                });

    }

    /**
     * Takes userId and marketId from the base Weex parameters instead of UserHelper and
     * MarketHelper, then asks the server for parking permission. Unlike the other checks here,
     * success is judged by getResCode, and the error handler also accepts a null response.
     */
    private static void openOfferApplication(final Activity context) {
        JSONObject baseWeexParams = WeexJumpConstant.getToWeexBaseParams();

        Map<String, String> params = new HashMap<>();
        params.put("userId", baseWeexParams.getString("userId"));
        params.put("marketId", baseWeexParams.getString("marketId"));

        IbpHttpManager.IbpHttpCallback callback = new IbpHttpManager.IbpHttpCallback() {
            @Override
            public void onSuccess(ResponseModel responseModel) {
                // On success, the parking application page opens with no extra parameters.
                if (responseModel.getResCode() == AppConstant.RESPONSE_CODE.RESPONSE_CODE_SUCCESS) {
                    WeexJumpConstant.toWeexPage(context, "dist/views/parking/index.js");
                } else {
                    if (!TextUtils.isEmpty(responseModel.getRes().getMsg())) {
                        showMessage(context, "友情提示", responseModel.getRes().getMsg());
                    }
                }
            }

            @Override
            public void onError(ResponseModel responseModel) {
                if (responseModel != null && !TextUtils.isEmpty(responseModel.getErrorMessage())) {
                    showMessage(context, "友情提示", responseModel.getErrorMessage());
                }
            }
        };
        IbpHttpManager.RequestAsyncManager.requestPostMap(AppConstant.SERVER_URL.URL_CHECK_PARK_PERMISSION,
                params, null, callback);
    }


    private static void openMonthlyPayment(final Activity context) {

        // The market id is sent under the key mallId, together with the user id and phone from the
        // base Weex parameters.
        JSONObject baseWeexParams = WeexJumpConstant.getToWeexBaseParams();

        Map<String, String> params = new HashMap<>();
        params.put("userId", baseWeexParams.getString("userId"));
        params.put("mallId", baseWeexParams.getString("marketId"));
        params.put("phone", baseWeexParams.getString("phone"));

        IbpHttpManager.IbpHttpCallback callback = new IbpHttpManager.IbpHttpCallback() {
            @Override
            public void onSuccess(ResponseModel responseModel) {
                JSONObject body = JSON.parseObject(responseModel.getResponseContent());
                boolean hasOpenned = false;
                // The raw response body is read here instead of getRes(). The page opens only when
                // the code is 10000 and body.bl is true. An empty reply, a missing body, a false
                // flag, a parse failure and a request error all show the same notice.
                if (body != null && body.containsKey("code") && body.getIntValue("code") == 10000) {
                    try {
                        JSONObject jsonObject = body.getJSONObject("body");
                        if (jsonObject != null) {
                            hasOpenned = jsonObject.getBooleanValue("bl");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (hasOpenned) {
                    WeexJumpConstant.toWeexPage(context, "dist/views/payForParking/payForParking.js");
                } else {
                    showMessage(context, "友情提示", "未查到您的停车月卡信息，请先申请开通或咨询物业管理人员。");
                }
            }

            @Override
            public void onError(ResponseModel responseModel) {
                showMessage(context, "友情提示", "未查到您的停车月卡信息，请先申请开通或咨询物业管理人员。");
            }
        };

        // This check posts to a fixed address written out here, not to an AppConstant.SERVER_URL
        // entry.
        IbpHttpManager.RequestAsyncManager.requestPostMap("https://parking.example/parkmanager_web/app/bindplatenoapi/checkMyBind",
                params, null, callback);
    }

    /**
     * Reached from getParkCompanyList once the server returns a non-empty company list for
     * PARKINGCOUPON.
     */
    private static void openTicket(final Context context) {
        WeexJumpConstant.toWeexPage(context, "dist/views/parkingTicket/index.js");
    }


    /**
     * Reached from getParkCompanyList once the server returns a non-empty company list for
     * PARKMANAGER.
     */
    private static void openSpaceAllocation(Context context) {
        WeexJumpConstant.toWeexPage(context, "dist/views/parkingLot/fenPei.js");
    }

    private static void openProviderDirectory(final Context context) {
        WeexJumpConstant.toWeexPage(context, "dist/views/serviceProvider/index.js");
    }

    /**
     * Requests the customer-centre page first, then records the service_center tracking event.
     */
    private static void openServiceCallCenter(final Context context) {
        WeexJumpConstant.toWeexPage(context, "dist/views/myMessage/customerCenter.js");
        TrackManager.getInstance().event(context, "service_center");
    }

    /**
     * Opens the parking-service mini program, with a marketId and userId query built as in
     * sharingSpace.
     */
    private static void openParking(final Context context, String weexUrl) {
        String userId = UserHelper.getUserId();
        MarketModel marketModel = MarketHelper.getSelectMarketInfo(userId);
        String path = "/pages/parkingService/index?";
        path += "marketId=" + ((marketModel == null) ? "1" : marketModel.getMarketId());
        if (userId != null) {
            path += "&userId=" + userId;
        }
        WXShareModule.shareMiniProgram(context, path);
    }


    /**
     * Reads the user's contracts from the local ContractDao. A null or empty result shows a
     * dialog. Exactly one contract opens ReportsActivity with that contract as the CONTRACT extra.
     * Two or more open SelectContractActivity with the whole list as the CONTRACT_LIST extra.
     */
    private static void openReport(Activity activity) {
        String userId = UserHelper.getUserId();
        ArrayList<ContractModel> contractList = new ContractDao(activity).queryMyContractList(userId);


        if (contractList == null || contractList.size() == 0) {
            showMessage(activity, "友情提示", "无权限或者无数据");
        } else {
            Intent intent;
            if (contractList.size() == 1) {
                intent = new Intent(activity, ReportsActivity.class);
                intent.putExtra("CONTRACT", contractList.get(0));
            } else {
                intent = new Intent(activity, SelectContractActivity.class);
                intent.putParcelableArrayListExtra("CONTRACT_LIST", contractList);
            }
            activity.startActivity(intent);
        }
    }


    /**
     * A visitor gets the login dialog and no page opens.
     */
    private static void openRepair(Activity activity) {
        //先判断是否登录
        if (UserHelper.isVisitorLogin()) {
            LoginHelper.showNoLoginDialog(activity);
            return;
        }
        //判断个人信息
        UserModel userModel = UserHelper.getCertifiedUserInfo();
        // For a certified user, the company key is added to the base parameters before
        // serialisation, as an empty string when the company is null. Without a certified user the
        // key is left out.
        JSONObject weexParams = WeexJumpConstant.getToWeexBaseParams();
        if (userModel != null) {
            weexParams.put("company", userModel.getCompany() == null ? "" : userModel.getCompany());
        }
        WeexJumpConstant.toWeexPage(activity, "dist/views/PropertyRepair/form.js", weexParams.toJSONString());
    }

    /**
     * 打开营收填报
     */
    private static void openRevenue(Context context) {
        WeexJumpConstant.toWeexPage(context, "dist/views/revenueFill/index.js");

    }

    private static void openFeedback(Context context) {
        //传入用户的租户状态
        UserModel userModel = UserHelper.getCertifiedUserInfo();
        // The tenant key holds the certified user's status, or -1 when there is no certified user.
        JSONObject params = WeexJumpConstant.getToWeexBaseParams();
        params.put("tenant", (userModel == null ? -1 : userModel.getStatus()));

        WeexJumpConstant.toWeexPage(context, "dist/views/Feedback/form.js", params.toJSONString());
    }


    /**
     * 客户预订会议室
     *
     * @param context
     */
    private static void openMeeting(Context context) {
        // The name comes from the certified user first. When that is missing or empty, the
        // registered user's true name is used, or an empty string when that is null as well.
        UserModel userModel = UserHelper.getCertifiedUserInfo();
        String userTrueName = userModel != null ? userModel.getUserName() : null;
        if (TextUtils.isEmpty(userTrueName)) {
            userModel = UserHelper.getRegisterUserInfo();
            userTrueName = userModel.getUserTrueName() == null ? "" : userModel.getUserTrueName();
        }
        JSONObject params = WeexJumpConstant.getToWeexBaseParams();
        params.put("userTrueName", userTrueName);
        WeexJumpConstant.toWeexPage(context, "dist/views/meetingRoom/meetingRoomList.js", params.toJSONString());

    }

    private static void signIn(Context context) {
        UserModel userModel = UserHelper.getCertifiedUserInfo();
        JSONObject params = WeexJumpConstant.getToWeexBaseParams();
        params.put("companyId", userModel.getCompanyId());

        // The market list is cached as a JSON array string in shared preferences. An empty or
        // missing value leaves marketList null, so the key is not added.
        String strArr = SharedPreferencesHelper.getInstance(context).getString("KEY_SIGN_IN_MARKET");
        List<MarketModel> marketList = null;
        if (!TextUtils.isEmpty(strArr)) {
            marketList = JSON.parseArray(strArr, MarketModel.class);
            if (marketList != null && marketList.size() > 0) {
                MarketModel market = marketList.get(0);
                // The cached list is discarded when its first entry belongs to another user id, so
                // markets cached for one account are not sent for another. Only the first entry is
                // compared.
                if (!userModel.getUserId().equals(market.getUserId())) {
                    marketList = null;
                }
            }
        }
        // A parsed but empty list still passes this check and is sent as an empty array.
        if (marketList != null) {
            params.put("myCompanyMarketList", marketList);
        }


        //打开打卡界面
        WeexJumpConstant.toWeexPage(context, "dist/views/clockIn/clockInIndex.js", params.toJSONString());
    }

    private static void approval(Context context) {
        WeexJumpConstant.toWeexPage(context, "dist/views/approval/approvalList.js");
    }

    /**
     * Loads the stored record for the user and market, takes the comma string of the requested
     * group and parses each piece to a type number. For each number in stored order, it keeps the
     * first getAllMenu entry with that type. For example, "5,3" yields the type-5 entry and then
     * the type-3 entry. A type with no entry is skipped, and a repeated type adds the same entry
     * twice.
     */
    private static List<FunctionData> getCustomFunction(final Context context, String userId, String marketId
            , int type) {
        CustomMenuDao dao = new CustomMenuDao(context);
        CustomMenu customMenu = dao.queryCustomMenu(userId, marketId);

        // Only the home-link group sets the flag to true; every other group sets it to false on
        // the entries it returns.
        boolean homeLink = false;

        String menuTypeStr = null;
        switch (type) {
            case CUSTOM_MENU_TYPE_HOUSEKEEPER:
                menuTypeStr = customMenu == null ? null : customMenu.getHousekeeperMenu();
                break;
            case CUSTOM_MENU_TYPE_PARK_SERVICE:
                menuTypeStr = customMenu == null ? null : customMenu.getParkServiceMenu();
                break;
            case CUSTOM_MENU_TYPE_PARK_HELP:
                menuTypeStr = customMenu == null ? null : customMenu.getParkHelpMenu();
                break;
            case CUSTOM_MENU_TYPE_HOME_LINK:
                menuTypeStr = customMenu == null ? null : customMenu.getHomeLinkMenu();
                homeLink = true;
                break;
            default:
                break;
        }
        String typeStrs[] = null;

        // A null or empty stored string leaves typeStrs null, so an empty list is returned below
        // before getAllMenu is called.
        if (!TextUtils.isEmpty(menuTypeStr)) {
            typeStrs = menuTypeStr.split(",");
        }
        int menuTypes[] = null;
        if (typeStrs != null) {
            menuTypes = new int[typeStrs.length];
            for (int i = 0; i < typeStrs.length; i++) {
                try {
                    // A piece that fails to parse is caught here and keeps the array's default
                    // value of 0.
                    menuTypes[i] = Integer.parseInt(typeStrs[i]);
                } catch (NumberFormatException ignored) {
                }
            }
        }

        if (menuTypes == null) return new ArrayList<>();

        List<FunctionData> allMenu = getAllMenu(context);

        // The capacity is the number of stored types; the list ends up shorter when some types
        // have no matching entry.
        List<FunctionData> list = new ArrayList<>(menuTypes.length);

        // A null catalogue returns this still-empty list.
        if (allMenu == null) return list;

        for (int menuType : menuTypes) {
            for (FunctionData menu : allMenu) {
                if (menuType == menu.getType()) {
                    // The flag is set on the very object that getAllMenu returned.
                    menu.setHomeLink(homeLink);
                    list.add(menu);
                    break;
                }
            }
        }
        return list;
    }

    /**
     * 获取菜单类型数据 ：type,type
     *
     * @param menuList menu list
     * @return type string splitted by ","
     */
    private static String getMenuTypes(List<FunctionData> menuList) {
        // Joins the types in list order with a comma after every element except the last. For
        // example, types 4, 2 and 9 give "4,2,9", and an empty list gives an empty string.
        // getCustomFunction splits this same format when reading.
        StringBuilder strBuilder = new StringBuilder();
        for (int i = 0; i < menuList.size(); i++) {
            strBuilder.append(menuList.get(i).getType());
            if (i != menuList.size() - 1) {
                strBuilder.append(",");
            }
        }
        return strBuilder.toString();
    }

    private static void saveCustomFunction(Context context, String userId, String marketId, int menuType,
                                           String menuTypes) {
        // An empty string is written too, so an emptied selection replaces the stored menu.
        CustomMenuDao dao = new CustomMenuDao(context);
        // An existing record is updated in place, so the other three groups keep their stored
        // strings. A new record is created for this user and market only when none exists.
        CustomMenu customMenu = dao.queryCustomMenu(userId, marketId);

        if (customMenu == null) {
            customMenu = new CustomMenu(userId, marketId);
        }

        // Only the chosen group's field changes. A selector outside the four values changes no
        // field, but the record is still written.
        switch (menuType) {
            case CUSTOM_MENU_TYPE_HOUSEKEEPER:
                customMenu.setHousekeeperMenu(menuTypes);
                break;
            case CUSTOM_MENU_TYPE_PARK_SERVICE:
                customMenu.setParkServiceMenu(menuTypes);
                break;
            case CUSTOM_MENU_TYPE_PARK_HELP:
                customMenu.setParkHelpMenu(menuTypes);
                break;
            case CUSTOM_MENU_TYPE_HOME_LINK:
                customMenu.setHomeLinkMenu(menuTypes);
                break;
            default:
                break;
        }
        dao.insertOrUpdate(customMenu);
    }

    //跳转到通讯录
    private static void toAddressBook(Activity activity) {
        //此界面不需要去判断权限
        String params = WeexJumpConstant.getToWeexBaseParams().toJSONString();
        WeexJumpConstant.toWeexPage(activity, "dist/views/addressList/loadingPage.js", params);
    }

    private static void toTicketUpload(Activity activity) {
        //此界面不需要去判断权限
        WeexJumpConstant.toWeexPage(activity, "dist/views/receipt/index.js");

    }


    /**
     * @param pessionVal "PARKINGCOUPON" || "PARKMANAGER"
     */
    private static void getParkCompanyList(final Activity activity, final String pessionVal) {
        // Asks the server which park companies grant the given permission in the selected market.
        // A non-empty parkCompanyList opens the coupon page for PARKINGCOUPON or the allocation
        // page for PARKMANAGER. A missing body, an empty list or a non-success code shows the
        // server message. With no selected market it returns silently, and a failed request shows
        // a titled dialog with an empty message.
        final String userId = UserHelper.getUserId();
        final MarketModel marketModel = MarketHelper.getSelectMarketInfo(userId);
        if (marketModel == null) {
            return;
        }
        final String marketId = marketModel.getMarketId();
        Map<String, String> params = new HashMap<>();
        params.put("userId", userId);
        params.put("marketId", marketId);
        params.put("pessionVal", pessionVal);
        IbpHttpManager.RequestAsyncManager.requestPostMap(AppConstant.SERVER_URL.URL_PARK_COMPANY_LIST, params, null, new IbpHttpManager.IbpHttpCallback() {
            @Override
            public void onSuccess(ResponseModel responseModel) {
                try {
                    // Any exception in this block, including one while parsing the raw response
                    // content, is printed, and the user sees no dialog.
                    if (responseModel.getRes().getCode() == AppConstant.RESPONSE_CODE.RESPONSE_CODE_SUCCESS) {
                        JSONObject json = JSON.parseObject(responseModel.getResponseContent());
                        JSONObject body = json.getJSONObject("body");
                        if (body != null) {
                            JSONArray parkCompanyList = body.getJSONArray("parkCompanyList");
                            if (parkCompanyList != null && parkCompanyList.size() > 0) {
                                // Only the two documented values open a page; any other value
                                // falls to the default and shows the server message.
                                switch (pessionVal) {
                                    case "PARKINGCOUPON":
                                        openTicket(activity);
                                        break;
                                    case "PARKMANAGER":
                                        openSpaceAllocation(activity);
                                        break;
                                    default:
                                        showMessage(activity, "友情提示", responseModel.getRes().getMsg());
                                        break;
                                }
                            } else {
                                showMessage(activity, "友情提示", responseModel.getRes().getMsg());
                            }
                        } else {
                            showMessage(activity, "友情提示", responseModel.getRes().getMsg());
                        }
                    } else {
                        showMessage(activity, "友情提示", responseModel.getRes().getMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(ResponseModel responseModel) {
                showMessage(activity, "权限请求失败", "");
            }
        });

    }

    /**
     * Shows the unauthorised-company title with an empty message. A null activity shows nothing.
     */
    private static void showToast(Activity activity) {
        if (activity != null) showMessage(activity, "没有授权的公司", "");
    }


    /**
     * Builds a one-button notice: the cancel text is empty and the confirm button reads 知道了. The
     * dialog style comes from notify_positioning_dialog_style.
     */
    public static void showMessage(final Activity activity, String title, String message) {
        new NormalDialog(activity, R.style.notify_positioning_dialog_style).setData(title, message)
                .setCancelText("").setDoneText("知道了").show();
    }

    /**
     * Opens the tenant certification form with the base Weex parameters as JSON.
     */
    public static void toCertifiedCenter(Activity activity) {
        WeexJumpConstant.toWeexPage(activity, "dist/views/myMessage/tenementForm.js", WeexJumpConstant.getToWeexBaseParams().toJSONString());
    }

    //------------------------------------------权限信息------------------------------------------
    public static int checkPermission(boolean isVisitor, FunctionPermission functionPermission, FunctionData functionData) {
        // Reads the type from the entry and delegates to the int overload, which defines the
        // result codes.
        return checkPermission(isVisitor, functionPermission, functionData.getType());
    }


    /**
     * 检查权限
     *
     * @param isVisitor          是否为游客
     * @param functionPermission
     * @param functionDataType   功能类型
     * @return 1 表示可用，0 表示无权限，-1 表示游客，-2 表示未认证或认证未通过
     */
    public static int checkPermission(boolean isVisitor, FunctionPermission functionPermission, int functionDataType) {
        // The certified user is fetched once and used only by the report, bill, revenue and
        // certification-only cases. For example, a certified user with status 1 and no bill
        // permission gets 0 for the online bill. The same user with status 2 gets -2 before
        // permission is checked. A visitor gets -1 for every listed type.
        UserModel userModel = UserHelper.getCertifiedUserInfo();
        switch (functionDataType) {
            case PARK_SERVICE_REPAIR://报修
            case PARK_SERVICE_CUSTOM_RESERVE://访客预约
            case PARK_SERVICE_MEETING_ROOM://会议预订
            case PARK_SERVICE_TENANT_FEEDBACK://为您发声
            case ENTERPRISE_SERVICE_PROVIDER_DIRECTORY:
            case PARK_SERVICE_AVD_CENTER:
            case PARK_SERVICE_SHARING_SPACE:
            case ENTERPRISE_SERVICE_SPACE_ALLOCATION://车位出租
            case ENTERPRISE_SERVICE_TICKET://停车礼券
            case ENTERPRISE_SERVICE_APPROVAL://审核
            case PARKING_SERVICE_OFFER_APPLICATION:
            case PARKING_SERVICE_MONTHLY_PAYMENT:
            case PARKING_SERVICE_STOP_PAYMENT:
            case ENTERPRISE_SERVICE_RECEIPT_SLICES://小票
                // These entries only exclude visitors; certification and functionPermission are
                // not checked.
                return isVisitor ? -1 : 1;
            case HOUSEKEEPER_REPORTS://业绩填报
                if (isVisitor) {
                    return -1;
                } else {
                    if (userModel != null) {
                        if (userModel.getStatus() != 1) {
                            return -2;
                        }
                        // A null functionPermission counts as no permission and gives 0.
                        return functionPermission != null && functionPermission.hasReportPermission() ? 1 : 0;
                    } else {
                        return -2;
                    }
                }
            case HOUSEKEEPER_ONLINE_BILL://在线对账
                if (isVisitor) {
                    return -1;
                } else {
                    if (userModel != null) {
                        if (userModel.getStatus() != 1) {
                            return -2;
                        }
                        return functionPermission != null && functionPermission.hasBillPermission() ? 1 : 0;
                    } else {
                        return -2;
                    }
                }
            case HOUSEKEEPER_REVENUE://收入
                if (isVisitor) {
                    return -1;
                } else {
                    if (userModel != null) {
                        if (userModel.getStatus() != 1) {
                            return -2;
                        }
                        return functionPermission != null && functionPermission.hasRevenuePermission() ? 1 : 0;
                    } else {
                        return -2;
                    }
                }
            ///////////////////////////////////////判断可用性后在基础上判断用户认证///////////////////////////
            case PARK_SERVICE_SHUTTLE_BUS://校车预约
            case ENTERPRISE_SERVICE_RECHARGE://充值
            case ENTERPRISE_SERVICE_ENTRANCE_GUARD:
            case ENTERPRISE_SERVICE_SIGN_IN:
            case ENTERPRISE_SERVICE_ADDRESS_BOOK://通讯录
                if (isVisitor) {
                    return -1;
                } else {
                    if (userModel != null) {
                        // In this group certification alone decides: status 1 gives 1, and any
                        // other status gives -2. functionPermission is not checked.
                        return userModel.getStatus() == 1 ? 1 : -2;
                    } else {
                        return -2;
                    }
                }
            // Unlisted types, such as navigation, call centre and cloud printing, return 1 for
            // visitors too.
            default://其他不需要权限
                break;
        }
        return 1;
    }

    //------------------------------------------埋点------------------------------------------
    public static void trackFunction(Context context, FunctionData functionData) {
        // Sends one tracking event for each listed type. Repair, meeting, navigation and parking
        // payment also pass a page label taken from getFrom. Any other type sends nothing.
        switch (functionData.getType()) {
            case PARK_SERVICE_REPAIR:
                TrackManager.getInstance().event(context, "repair", functionData.getFrom() == FROM_HOME_LINK ? "首页" : "服务");
                break;
            case HOUSEKEEPER_REVENUE:
                TrackManager.getInstance().event(context, "revenue");
                break;
            case PARK_SERVICE_MEETING_ROOM://会议预定
                TrackManager.getInstance().event(context, "meeting", functionData.getFrom() == FROM_HOME_LINK ? "首页" : "服务");
                break;
            case PARK_SERVICE_CUSTOM_RESERVE://访客预约
                TrackManager.getInstance().event(context, "visitor");
                break;
            case PARK_SERVICE_TENANT_FEEDBACK://为您发声
                TrackManager.getInstance().event(context, "feedback");
                break;

            case PARK_SERVICE_NAVIGATION://智能寻址
                TrackManager.getInstance().event(context, "map", functionData.getFrom() == FROM_HOME_LINK ? "首页" : "服务");
                break;
            case HOUSEKEEPER_REPORTS://在线填报
                TrackManager.getInstance().event(context, "report");
                break;
            case HOUSEKEEPER_ONLINE_BILL://在线对账
                TrackManager.getInstance().event(context, "online_bill");
                break;
            case PARKING_SERVICE_STOP_PAYMENT:
                TrackManager.getInstance().event(context, "parking", functionData.getFrom() == FROM_HOME_LINK ? "首页" : "服务");
                break;
        }
    }


    /**
     * 充值
     */
    private static void recharge(Activity activity, FunctionData functionData) {
        // Checks recharge permission for the selected market, then joins the companyId of every
        // returned company into one comma string for the page query. With no selected market it
        // returns silently. An empty company list shows a notice, a non-success code shows the
        // server message, and a missing body shows nothing.
        final String userId = UserHelper.getUserId();
        final MarketModel marketModel = MarketHelper.getSelectMarketInfo(userId);
        if (marketModel == null) return;
        final String marketId = marketModel.getMarketId();
        Map<String, String> params = new HashMap<>();
        params.put("userId", userId);
        params.put("marketId", marketId);
        params.put("perssionVal", "RECHARGE");
        //检查用户是否有充值权限
        IbpHttpManager.RequestAsyncManager.requestPostMap(AppConstant.SERVER_URL.URL_CHECK_RECHARGE_PERMISSION, params,
                RechargeModel.class, new IbpHttpManager.IbpHttpCallback() {
                    @Override
                    public void onSuccess(ResponseModel responseModel) {
                        try {
                            if (responseModel.getRes() != null) {
                                if (responseModel.getRes().getCode() == AppConstant.RESPONSE_CODE.RESPONSE_CODE_SUCCESS) {
                                    JSONObject json = JSON.parseObject(responseModel.getResponseContent());
                                    JSONObject body = json.getJSONObject("body");
                                    if (body != null) {
                                        JSONArray companyList = body.getJSONArray("companyList");
                                        if (companyList != null && companyList.size() > 0) {
                                            String params = WeexJumpConstant.getToWeexBaseParams().toJSONString();
                                            String companyIds = "";
                                            for (int i = 0; i < companyList.size(); i++) {
                                                JSONObject companies = companyList.getJSONObject(i);
                                                // The first id starts the string and each later id
                                                // is added after a comma, so ids c1, c2 and c3 give
                                                // "c1,c2,c3".
                                                if(i==0){
                                                    companyIds = (String)companies.get("companyId");
                                                }else{
                                                    companyIds = companyIds+ "," +(String)companies.get("companyId");
                                                }
                                            }
                                            // With a configured server path, the company ids are
                                            // appended as a query. For example path "p" and ids
                                            // "c1,c2" give "p?companyIds=c1,c2". Without a path,
                                            // the fixed form page opens with the same query.
                                            if(functionData.getServerPath().length() > 0){
                                                String urlSpliced =functionData.getServerPath()+"?companyIds="+companyIds;
                                                WeexJumpConstant.toWeexPage(activity, urlSpliced, params);
                                            }else{
                                                String urlSpliced = "dist/views/Recharge/form.js?companyIds="+companyIds;
                                                WeexJumpConstant.toWeexPage(activity, urlSpliced, params);
                                            }

                                        }else{
                                            showMessage(activity, "友情提示", "您还没有可以充值的企业");
                                        }
                                    }

                                } else {
                                    showMessage(activity, "友情提示", responseModel.getRes().getMsg());
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(ResponseModel responseModel) {
                        if (!TextUtils.isEmpty(responseModel.getErrorMessage())) {
                            showMessage(activity, "友情提示", responseModel.getErrorMessage());
                        }
                    }
                });

    }
}
