/*
 * Holds the relative script paths of the app's Weex pages and opens those pages through
 * OpenWeexHelper. getToWeexBaseParams builds one JSON object from the registered user, the market
 * selected for the current user id, the certified user, the stored access token and a stored mall
 * URL. toWeexPage(context, url) and toSdCardWeexPage serialize that object and pass it as the
 * page's parameters. The other openers forward the caller's JSON string unchanged. No state is
 * kept between calls, so the parameters are rebuilt from storage on every page open.
 */
package com.aldemex.ibp.constant;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSONObject;
import com.aldemex.general.share.SharedPreferencesHelper;
import com.aldemex.general.util.common.Utils;
import com.aldemex.ibp.login.UserHelper;
import com.aldemex.ibp.login.model.UserModel;
import com.aldemex.ibp.main.MarketHelper;
import com.aldemex.ibp.main.model.MarketModel;
import com.vk.weex.OpenWeexHelper;

/**
 * weex页面跳转的常量类
 */

public class WeexJumpConstant {

    /**
     * Each constant below is a script path passed as the url argument of the openers in this
     * class.
     */
    public static final String JUMP_SHIPPING_ADDRESS = "dist/views/address/addressList.js"; //地址列表

    public static final String JUMP_MERCHANTS_CENTER = "dist/views/investmentCenter/investmentCenter.js"; //商家服务中心

    /**
     * Three separate credit-mall scripts exist (this one, the next one and JUMP_CREDIT_MALL_SKIP),
     * so callers must pick the path that matches the entry point they serve.
     */
    public static final String JUMP_CREDIT_MALL = "dist/views/mall/shopList.js"; //积分商城

    public static final String JUMP_CREDIT_MALL_SH = "dist/views/ProductionCity/mall.js";//积分商城

    public static final String JUMP_CREDIT_MALL_SKIP = "dist/views/mall/wshIndex.js";//跳转积分商城

    public static final String JUMP_MEMBER = "dist/views/member/memberCenter.js"; //会员中心

    public static final String JUMP_MY_INTEGRAL = "dist/views/mall/myIndicator.js"; //积分记录

    public static final String JUMP_INFORMATION = "dist/views/consult/index.js"; //服务资讯

    public static final String JUMP_EMPTY_SHOP_INDEX = "dist/views/emptyShop/index.js";  //空置商铺列表

    public static final String JUMP_EMPTY_SHOP_DETAIL = "dist/views/emptyShop/details.js"; //空置商铺详情

    public static final String JUMP_OFFER_APPLICATION = "dist/views/parking/index.js";   //车位串联

    public static final String JUMP_TICKET = "dist/views/parkingTicket/index.js"; //车位小票

    public static final String JUMP_MY_ORDERS = "dist/views/myOrder/list.js"; //我的订单列表

    public static final String JUMP_MY_COUPON = "dist/views/coupon/myCoupon.js"; //优惠券

    public static final String JUMP_MESSAGE_CENTER = "dist/views/msgCenter/message.js"; //消息中心

    public static final String JUMP_MEETING = "dist/views/meetingRoom/meetingRoomList.js";

    public static final String JUMP_MEETING_DETAIL = "dist/views/meetingRoom/roomOrderDetails.js";

    public static final String JUMP_ADDRESS_BOOK = "dist/views/addressList/loadingPage.js";

    public static final String JUMP_SIGN_IN = "dist/views/clockIn/clockInIndex.js";

    public static final String JUMP_MY_REPAIR = "dist/views/MyRevision/list.js";

    public static final String JUMP_REPAIR_DETAIL = "dist/views/MyRevision/details.js";

    public static final String JUMP_REPAIR = "dist/views/PropertyRepair/form.js";

    public static final String JUMP_USER_INFO = "dist/views/myMessage/userMessage.js";

    public static final String JUMP_MODIFY_PASSWORD = "dist/views/myMessage/changePassword.js";

    public static final String JUMP_MODIFY_PHONE = "dist/views/myMessage/changePhone.js";

    /**
     * JUMP_TENANT_CERTIFIED_PROCESSING_PASS holds the same path, so both constants open the same
     * page.
     */
    public static final String JUMP_COMPANY_LIST = "dist/views/myMessage/tenementList.js";

    public static final String JUMP_CUSTOMER_SERVICE_CENTER = "dist/views/myMessage/customerCenter.js";

    public static final String JUMP_MY_FEEDBACK = "dist/views/ComplaintOpinion/list.js";

    public static final String JUMP_FEEDBACK_DETAIL = "dist/views/ComplaintOpinion/details.js";

    public static final String JUMP_CERTIFICATION_GUIDE = "dist/views/Certification/guide.js";

    public static final String JUMP_CERTIFICATION_ADMINISTRATORS = "dist/views/Certification/administrators.js";

    public static final String JUMP_TENANT_FEEDBACK = "dist/views/Feedback/form.js";

    public static final String JUMP_ENTRANCE_ElectricityCharge="dist/views/Recharge/ElectricityCharge.js";//物业电费

    public static final String JUMP_ONLINE_BILL = "dist/views/onlineBill/bill.js";

    public static final String JUMP_MY_BILL = "dist/views/onlineBill/billHistory.js";

    public static final String JUMP_BILL_DETAIL = "dist/views/onlineBill/billDetails.js";

    public static final String JUMP_INVOICE_INDEX = "dist/views/Invoicing/index.js";

    public static final String JUMP_MONTHLY_PAYMENT = "dist/views/payForParking/payForParking.js";

    public static final String JUMP_ACTIVE_DETAIL = "dist/views/activity/activityDetail.js";

    public static final String JUMP_ACTIVE_SIGN_UP = "dist/views/activity/activityForm.js";

    public static final String JUMP_ACTIVE_SEARCH = "dist/views/findSearch/search.js";

    public static final String JUMP_ENTRANCE_GUARD = "dist/views/entranceGuard/entranceGuard.js";

    public static final String JUMP_ENTRANCE_RECHARGE = "dist/views/Recharge/form.js";

    public static final String JUMP_VISITOR_NO_MODULE = "dist/views/VisitorReservation/noModule.js";

    public static final String JUMP_ADD_VISITOR_RESERVATION = "dist/views/VisitorReservation/addVisitorReservation.js";

    public static final String JUMP_PROVIDER_DIRECTORY = "dist/views/serviceProvider/index.js";

    public static final String JUMP_SERVICE_PROVIDER_DETAIL = "dist/views/serviceProvider/detail.js";

    public static final String JUMP_APPROVAL = "dist/views/approval/approvalList.js";

    public static final String JUMP_MARKET_NOTICE = "dist/views/investmentCenter/notice.js";

    public static final String JUMP_COMPANY_WALL = "dist/views/companyWall/index.js"; //公告中心

    public static final String JUMP_REVENUE = "dist/views/revenueFill/index.js"; //收益填报

    public static final String JUMP_RECEIPT_SLICES = "dist/views/receipt/index.js"; //收条新建页面

    public static final String JUMP_SPACE_ALLOCATION = "dist/views/parkingLot/fenPei.js";

    public static final String JUMP_TENANT_CERTIFIED_NON_FAIL = "dist/views/myMessage/tenementForm.js";//认证 -非认证通过

    /**
     * Same path as JUMP_COMPANY_LIST.
     */
    public static final String JUMP_TENANT_CERTIFIED_PROCESSING_PASS = "dist/views/myMessage/tenementList.js";//认证 -审核中以及已认证通过

    public static final String JUMP_AVD_PAGE ="dist/views/activity/avdActivity.js";
    /**
     * 获取weex的基础参数
     */
    public static JSONObject getToWeexBaseParams() {
        // The registered user supplies the profile fields; the certified user is read separately
        // further down and may be absent even when this one exists.
        UserModel registerUserInfo = UserHelper.getRegisterUserInfo();
        // The market is looked up by the current user id, and its presence decides whether any
        // field is filled at all.
        MarketModel marketModel = MarketHelper.getSelectMarketInfo(UserHelper.getUserId());
        SharedPreferencesHelper spHelper = SharedPreferencesHelper.getInstance(Utils.getApp());
        // When no token has been stored, the empty-string default is sent rather than a missing
        // key.
        String accessToken = spHelper.getString("KEY_ACCESS_TOKEN","");
        JSONObject params = new JSONObject();
        // With no selected market, nothing is put, so the page receives an empty object "{}", even
        // if a user is logged in.
        if(marketModel != null){
            // Null ids and a missing registered user become "" so the page sees a string rather
            // than a missing field. marketName below is put as returned, without that
            // substitution.
            params.put("cityId",marketModel.getCityId() == null ? "" : marketModel.getCityId());
            params.put("userId", registerUserInfo == null ? "" : registerUserInfo.getUserId());//获取用户id
            params.put("phone", registerUserInfo == null ? "" : registerUserInfo.getAccount());//获取用户电话
            params.put("userName", registerUserInfo == null || registerUserInfo.getUserName() == null ? "" : registerUserInfo.getUserName()); //获取用户名字
            params.put("memberCode", registerUserInfo == null || registerUserInfo.getMemberCode() == null ?  "" :  registerUserInfo.getMemberCode());  //获取会员编号
            params.put("accessToken", accessToken); //accessToken
            params.put("marketId", marketModel.getMarketId() == null ? "" : marketModel.getMarketId());   //项目ID
            params.put("marketName", marketModel.getMarketName());  //项目名字
            // Prefers the remote photo path and falls back to the local one only when the remote
            // path is null or empty. For example, a remote path of "" and a local path of
            // "/img/a.jpg" give "/img/a.jpg".
            params.put("photoPath", registerUserInfo == null ?  "" : TextUtils.isEmpty(registerUserInfo.getPhotoPath()) ? registerUserInfo.getLocalPhotoPath() : registerUserInfo.getPhotoPath());
            // With no registered user, gender is sent as the number 1, not as a string.
            params.put("gender", registerUserInfo == null ?  1 : registerUserInfo.getGender());
            params.put("birthday", registerUserInfo == null ?  "" : registerUserInfo.getBirthdayString());

            UserModel certifiedUserInfo = UserHelper.getCertifiedUserInfo();
            // "-1" marks that no certified user is stored. Otherwise the value is whatever
            // getStatus returns.
            params.put("certifiedStatus", certifiedUserInfo == null ? "-1" : certifiedUserInfo.getStatus());  //获取认证的标记
            // Only a missing certified user is replaced by ""; the individual getters' results are
            // put as they are.
            params.put("company", (certifiedUserInfo == null ?  "" : certifiedUserInfo.getCompany()));  //获取认证后的公司信息
            params.put("companyId", certifiedUserInfo == null ? "" : certifiedUserInfo.getCompanyId());
            params.put("department", certifiedUserInfo == null ?  "" : certifiedUserInfo.getDepartment());
            params.put("userTrueName", certifiedUserInfo == null ?  "" : certifiedUserInfo.getUserName()); //认证使用的用户名
            params.put("email", certifiedUserInfo == null ?  "" : certifiedUserInfo.getEmail()); //认证使用的用户email

            String shCreditMallURL = SharedPreferencesHelper.getInstance(Utils.getApp()).getString("SH_CREDIT_MALL_URL");
            // TextUtils.isEmpty treats both null and "" as empty, so the page always gets a string
            // for url.
            params.put("url", TextUtils.isEmpty(shCreditMallURL) ? "" : shCreditMallURL);
        }
        return params;
    }

    /**
     * 跳转weex页面（不带参数）
     *
     * @param context 上下文
     * @param url     跳转的url
     */
    public static void toWeexPage(Context context, String url) {
        // Base parameters are rebuilt here, so each open reflects the user and market stored at
        // that moment.
        OpenWeexHelper.openWeexPage(context, url, getToWeexBaseParams().toJSONString());
    }

    /**
     * 跳转内置SD卡内的weex页面(不带参数)
     *
     * @param context 上下文
     * @param url     跳转的url
     */
    public static void toSdCardWeexPage(Context context, String url) {
        // Same parameters as toWeexPage, but the opener that loads the script from device storage
        // is used.
        OpenWeexHelper.openSdCardWeexPage(context, url, getToWeexBaseParams().toJSONString());
    }

    /**
     * 跳转weex页面（带参数）
     *
     * @param context 上下文
     * @param url     跳转的url
     * @param json    传递的参数
     */
    public static void toWeexPage(Context context, String url, String json) {
        // The caller's JSON is passed through unchanged and the base params are not merged in. Any
        // user or market fields the page needs must already be in json.
        OpenWeexHelper.openWeexPage(context, url, json);
    }

    /**
     * weex页面跳转(带参数)
     */
    public static void toWeexPageForResult(Fragment fragment, int requestCode, String url, String jsonStr) {
        // jsonStr is passed as is, and requestCode is handed to the opener together with the
        // fragment.
        OpenWeexHelper.openWeexPageForResult(fragment, requestCode, url, jsonStr);
    }

    /**
     * Activity variant of the method above; it also merges no base parameters.
     */
    public static void toWeexPageForResult(Activity activity, int requestCode, String url, String jsonStr) {
        OpenWeexHelper.openWeexPageForResult(activity, requestCode, url, jsonStr);
    }

    /**
     * 新建weex任务且跳转
     * @param context  上下文
     * @param url      跳转的Weex名字
     * @param params   传递的参数
     */
    public static void inNewTaskOpenWeex(Context context, String url, String params){
        // params is forwarded unchanged. The base parameters are added only if the caller built
        // them in.
        OpenWeexHelper.openWeexPageInNewTask(context,url,params);
    }
}
