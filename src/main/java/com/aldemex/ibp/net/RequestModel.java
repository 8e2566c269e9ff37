/*
 * Wraps one request as a head and body pair. The constructor takes a snapshot of the app version,
 * the stored access token, the user id, that user's selected market and, for a user with an id,
 * the registered member code, and builds a ReqHead from them. A null body becomes an empty
 * ReqBody, so the serialized body is never null.
 */
package com.aldemex.ibp.net;

import com.aldemex.general.share.SharedPreferencesHelper;
import com.aldemex.general.util.common.Utils;
import com.aldemex.ibp.login.UserHelper;
import com.aldemex.ibp.login.model.UserModel;
import com.aldemex.ibp.main.MarketHelper;
import com.aldemex.ibp.main.model.MarketModel;
import com.aldemex.ibp.service.UpdateHelper;

/**
 * "head": {
 * "clientOSType": 1,
 * "version": "版本号",
 * "accessToken": "<access-token>",
 * "cityId": 1,
 * }
 * "body": {
 * }
 */

public class RequestModel {

    private ReqHead head;
    private ReqBody body;

    public RequestModel(ReqBody body) {
        String version = UpdateHelper.getAppVersion(Utils.getApp());
        // A missing token is sent as an empty string, not null.
        String accessToken = SharedPreferencesHelper.getInstance(Utils.getApp()).getString("KEY_ACCESS_TOKEN", "");
        String userId = UserHelper.getUserId();
        MarketModel localMarketInfo = MarketHelper.getSelectMarketInfo(userId);
        //万科会员code的处理
        String memberCode = null;
        // The member code is looked up only when a user id is present; otherwise it stays null.
        if (userId != null && userId.length() > 0) {
            UserModel registerInfo = UserHelper.getRegisterUserInfo();
            if (registerInfo != null && registerInfo.getMemberCode() != null && registerInfo.getMemberCode().length() > 0) {
                memberCode = registerInfo.getMemberCode();
            }
        }

        // A null user id or no selected market becomes an empty string, e.g. no market gives a
        // cityId of "".
        head = new ReqHead(version, accessToken, userId == null ? "" : userId, localMarketInfo == null ? "" : localMarketInfo.getCityId(), memberCode);
        if (body == null) {
            this.body = new ReqBody();
        } else {
            this.body = body;
        }
    }

    public ReqHead getHead() {
        return head;
    }

    public void setHead(ReqHead head) {
        this.head = head;
    }

    public ReqBody getBody() {
        return body;
    }

    public void setBody(ReqBody body) {
        this.body = body;
    }
}
