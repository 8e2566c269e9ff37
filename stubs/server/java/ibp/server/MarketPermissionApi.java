/*
 * Part of the small working replacement for the app's backend (stubs/server): the menu permissions a
 * user has in the market (park) they chose, asked for after a change of market.
 */
package ibp.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

final class MarketPermissionApi {

    private MarketPermissionApi() {
    }

    static void register(StubServer server) {
        ServerState state = server.state();
        server.envelope("/servers.api/usersApi/getPermissionByUserId", request -> permission(state, request));
    }

    /**
     * {userId, marketId} → {permission}: the user's permissions ("BILL,REPORT", ...) in the markets of
     * their company, none ("") in any other market. Only for the logged-in user themselves.
     */
    private static ApiReply permission(ServerState state, ApiRequest request) {
        String userId = state.tokenUser(request.head().getString("accessToken"));
        if (userId == null) {
            return ApiReply.fail(UsersApi.CODE_TOKEN_INVALID, "登录已失效，请重新登录");
        }
        if (!userId.equals(request.body().getString("userId"))) {
            return ApiReply.fail(StubServer.CODE_BAD_PARAM, "参数错误");
        }
        JSONObject user = null;
        for (JSONObject item : state.users().toJavaList(JSONObject.class)) {
            if (userId.equals(item.getString("userId"))) {
                user = item;
                break;
            }
        }
        JSONArray markets = user == null ? null : user.getJSONArray("markets");
        JSONObject body = new JSONObject();
        body.put("permission", markets != null && markets.contains(request.body().getString("marketId"))
                ? user.getString("permission") : "");
        return ApiReply.ok(body);
    }
}
