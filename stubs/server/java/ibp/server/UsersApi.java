/*
 * Part of the small working replacement for the app's backend (stubs/server): usersApi, password
 * login and setting a password, with the login reply (LoginModel) and the token check the other
 * login endpoints share.
 */
package ibp.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

final class UsersApi {

    private static final String BASE = "/servers.api/usersApi/";

    static final int CODE_TOKEN_INVALID = 10004;
    static final int CODE_NO_USER = 40002;
    /** The app names no code for a wrong password; it shows the message. */
    static final int CODE_WRONG_PASSWORD = 40004;

    private UsersApi() {
    }

    static void register(StubServer server) {
        ServerState state = server.state();
        server.envelope(BASE + "userLogin", request -> userLogin(state, request));
        server.envelope(BASE + "initUserPwd", request -> initUserPwd(state, request));
    }

    /** {account, password (hashed by the app)} → LoginModel; 40002 for an unknown account, 40004 for a wrong or unset password. */
    private static ApiReply userLogin(ServerState state, ApiRequest request) {
        JSONObject user = state.user(request.body().getString("account"));
        if (user == null) {
            return ApiReply.fail(CODE_NO_USER, "用户不存在");
        }
        String hash = user.getString("passwordHash");
        if (hash.isEmpty() || !hash.equals(request.body().getString("password"))) {
            return ApiReply.fail(CODE_WRONG_PASSWORD, "账号或密码错误");
        }
        return ApiReply.ok(loginBody(state, request, user));
    }

    /** {account, pwd (hashed)}: the logged-in user sets a new password for their own account. */
    private static ApiReply initUserPwd(ServerState state, ApiRequest request) {
        String userId = loggedInUser(state, request);
        if (userId == null) {
            return tokenInvalid();
        }
        JSONObject user = state.user(request.body().getString("account"));
        String pwd = request.body().getString("pwd");
        if (user == null) {
            return ApiReply.fail(CODE_NO_USER, "用户不存在");
        }
        if (!userId.equals(user.getString("userId")) || pwd == null || pwd.isEmpty()) {
            return ApiReply.fail(StubServer.CODE_BAD_PARAM, "参数错误");
        }
        user.put("passwordHash", pwd);
        return ApiReply.ok(null);
    }

    /** The user id of the head's accessToken, or null when the token is unknown or has expired. */
    static String loggedInUser(ServerState state, ApiRequest request) {
        return state.tokenUser(request.head().getString("accessToken"));
    }

    static ApiReply tokenInvalid() {
        return ApiReply.fail(CODE_TOKEN_INVALID, "登录已失效，请重新登录");
    }

    /**
     * LoginModel with a new token: {userId, userName, accessToken, isPwd, openid, permission, url,
     * userInfo:{userId, account, phone, userName, memberCode, type, sendToMHLM, sendToVSH},
     * myCompanyMarketList:[MarketModel of the user's company markets]}. No password goes back.
     */
    static JSONObject loginBody(ServerState state, ApiRequest request, JSONObject user) {
        String userId = user.getString("userId");
        JSONObject userInfo = new JSONObject();
        userInfo.put("userId", userId);
        userInfo.put("account", user.getString("account"));
        userInfo.put("phone", user.getString("account"));
        userInfo.put("userName", user.getString("userName"));
        userInfo.put("memberCode", user.getString("memberCode"));
        userInfo.put("type", 1);
        userInfo.put("sendToMHLM", user.getBooleanValue("sendToMHLM"));
        userInfo.put("sendToVSH", user.getBooleanValue("sendToVSH"));

        JSONArray markets = new JSONArray();
        JSONArray marketIds = user.getJSONArray("markets");
        for (JSONObject city : state.cities().toJavaList(JSONObject.class)) {
            for (JSONObject market : city.getJSONArray("markets").toJavaList(JSONObject.class)) {
                if (marketIds != null && marketIds.contains(market.getString("marketId"))) {
                    JSONObject item = (JSONObject) market.clone();
                    item.put("img", request.absoluteUrl(market.getString("img")));
                    item.put("cityId", city.getString("cityId"));
                    item.put("cityName", city.getString("cityName"));
                    markets.add(item);
                }
            }
        }

        JSONObject body = new JSONObject();
        body.put("userId", userId);
        body.put("userName", user.getString("userName"));
        body.put("accessToken", state.issueToken(userId));
        body.put("isPwd", user.getString("passwordHash").isEmpty() ? 0 : 1);
        body.put("openid", user.getString("openid"));
        body.put("permission", user.getString("permission"));
        body.put("url", "");
        body.put("userInfo", userInfo);
        body.put("myCompanyMarketList", markets);
        return body;
    }
}
