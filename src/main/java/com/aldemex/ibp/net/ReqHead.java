/*
 * Holds the head fields sent with every enveloped request. fastjson serializes it through its
 * getters, so cityId and clientOSType, which have getters but no setters, are still written.
 * clientOSType is fixed at 1. The constructor stores its values as given, except memberCode, which
 * is normalized.
 */
package com.aldemex.ibp.net;

/**
 * "head": {
 * "clientOSType": 1
 * "version": "版本号",
 * "accessToken": "<access-token>",
 * "cityId": 1,
 * }
 */

public class ReqHead {
    //1 AND
    private final int clientOSType = 1;
    private String accessToken;
    private String version;             //请求接口版本号 String
    private String userId;              //LoginUserId String  @Nullable
    private String cityId;              //城市ID String        @Nullable
    private String memberCode;          //万客会会员code  String  @Nullable

    public ReqHead(String version, String accessToken, String userId, String cityId, String memberCode) {
        this.version = version;
        this.accessToken = accessToken;
        this.userId = userId;
        this.cityId = cityId;
        //对接口做区别判断，如果没有会员code，传递过来为null
        if (memberCode != null && memberCode.length() > 0) {
            this.memberCode = memberCode;
        } else {
            this.memberCode = null;
        }
    }

    public String getMemberCode() {
        return memberCode;
    }

    public void setMemberCode(String memberCode) {
        this.memberCode = memberCode;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getCityId() {
        return cityId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getClientOSType() {
        return clientOSType;
    }
}
