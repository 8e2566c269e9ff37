/*
 * Part of the small working replacement for the app's backend (stubs/server): sendMsgApi, the SMS
 * code sent to a phone and the login (or registration, or WeChat binding) it opens.
 */
package ibp.server;

import com.alibaba.fastjson.JSONObject;

final class SmsApi {

    private static final String BASE = "/servers.api/sendMsgApi/";

    /** Code types the app sends: 2 重置密码 (the user must exist), 5 微信绑定 (binds the openid). */
    private static final String TYPE_RESET_PASSWORD = "2";
    private static final String TYPE_WX_LOGIN = "5";

    private SmsApi() {
    }

    static void register(StubServer server) {
        ServerState state = server.state();
        server.envelope(BASE + "sendMsgCode", request -> sendMsgCode(state, request));
        server.envelope(BASE + "vaildMsgCode", request -> vaildMsgCode(state, request));
    }

    /** {account, type[, cityId, openid]}: "sends" a new code (ServerState.lastSmsCode reads it); 40002 when resetting the password of an unknown phone. */
    private static ApiReply sendMsgCode(ServerState state, ApiRequest request) {
        String account = request.body().getString("account");
        String type = request.body().getString("type");
        if (account == null || !account.matches("1\\d{10}") || type == null || type.isEmpty()) {
            return ApiReply.fail(StubServer.CODE_BAD_PARAM, "参数错误");
        }
        if (TYPE_RESET_PASSWORD.equals(type) && state.user(account) == null) {
            return ApiReply.fail(UsersApi.CODE_NO_USER, "用户不存在");
        }
        state.issueSmsCode(account, type);
        return ApiReply.ok(null);
    }

    /**
     * {account, vaildCode, type, cityId[, openid]} → LoginModel: 40003 for a wrong code, 40005 for an
     * expired one; a phone seen for the first time is registered in cityId (not when resetting a
     * password: 40002); with type 5 the openid is bound to the phone's user.
     */
    private static ApiReply vaildMsgCode(ServerState state, ApiRequest request) {
        JSONObject body = request.body();
        String account = body.getString("account");
        String type = body.getString("type");
        int checked = state.useSmsCode(account, type, body.getString("vaildCode"));
        if (checked == 40003) {
            return ApiReply.fail(checked, "验证码错误");
        }
        if (checked == 40005) {
            return ApiReply.fail(checked, "验证码已过期，请重新获取");
        }
        JSONObject user = state.user(account);
        if (user == null) {
            if (TYPE_RESET_PASSWORD.equals(type)) {
                return ApiReply.fail(UsersApi.CODE_NO_USER, "用户不存在");
            }
            user = state.addUser(account, body.getString("cityId"));
        }
        String openid = body.getString("openid");
        if (TYPE_WX_LOGIN.equals(type) && openid != null && !openid.isEmpty()) {
            user.put("openid", openid);
        }
        return ApiReply.ok(UsersApi.loginBody(state, request, user));
    }
}
