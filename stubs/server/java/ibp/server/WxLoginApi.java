/*
 * Part of the small working replacement for the app's backend (stubs/server): wxLoginApi, login with
 * the auth code WeChat hands the app (ServerState.issueWxCode plays WeChat's side).
 */
package ibp.server;

import com.alibaba.fastjson.JSONObject;

final class WxLoginApi {

    private WxLoginApi() {
    }

    static void register(StubServer server) {
        ServerState state = server.state();
        server.envelope("/servers.api/wxLoginApi/getAppOpenId", request -> getAppOpenId(state, request));
    }

    /**
     * {jsCode, channel} → LoginModel of the user bound to the code's openid (isPwd 0 when they have
     * no password yet), or {openid} alone (no userId) when no phone is bound to it yet.
     */
    private static ApiReply getAppOpenId(ServerState state, ApiRequest request) {
        String openid = state.useWxCode(request.body().getString("jsCode"));
        if (openid == null) {
            return ApiReply.fail(StubServer.CODE_BAD_PARAM, "微信授权已失效，请重新授权");
        }
        JSONObject user = state.userByOpenid(openid);
        if (user == null) {
            JSONObject body = new JSONObject();
            body.put("openid", openid);
            return ApiReply.ok(body);
        }
        return ApiReply.ok(UsersApi.loginBody(state, request, user));
    }
}
