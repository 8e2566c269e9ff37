/*
 * Part of the small working replacement for the app's backend (stubs/server): the home page's data
 * (homeApi/indexInfo), the menu config per market, the unread message count and the count of tenant
 * applications waiting for the user's approval, from home.json.
 */
package ibp.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

final class HomeDataApi {

    private static final String[] MENU_LISTS = {"indexList", "manageList", "parkList", "feedbackList"};
    private static final String[] HOME_LISTS = {"bannerList", "noticeList", "activeList", "mindOrderList", "providerList", "vacantShopList"};

    private HomeDataApi() {
    }

    static void register(StubServer server) throws IOException {
        ServerState state = server.state();
        JSONObject home = seed();
        server.envelope("/servers.api/homeApi/indexInfo", request -> ApiReply.ok(indexInfo(home, request)));
        server.envelope("/servers.api/serverButtonApi/getServerButtonListByMarketId", request -> ApiReply.ok(menuConfig(home, request)));
        server.envelope("/servers.api/messageApi/getMsgCount", request -> msgCount(state, home, request));
        server.envelope("/servers.api/usersApi/getUserTenantListCount", request -> tenantListCount(state, home, request));
    }

    /** home.json, a copy of its own for each server. */
    static JSONObject seed() throws IOException {
        try (InputStream in = HomeDataApi.class.getResourceAsStream("home.json")) {
            if (in == null) {
                throw new IOException("home.json not on the class path");
            }
            return JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /**
     * {marketId, userId, cityId} → HomeModel {bannerList, noticeList, activeList, mindOrderList,
     * providerList, vacantShopList, merchant} of the market, in stored order (the app sorts); every
     * list empty for a market with no home data.
     */
    private static JSONObject indexInfo(JSONObject home, ApiRequest request) {
        JSONObject stored = home.getJSONObject("homes").getJSONObject(request.body().getString("marketId"));
        JSONObject body = new JSONObject();
        if (stored == null) {
            for (String name : HOME_LISTS) {
                body.put(name, new JSONArray());
            }
            return body;
        }
        body.put("bannerList", withUrls(stored.getJSONArray("bannerList"), request, "banImg", "banUrl"));
        body.put("noticeList", stored.getJSONArray("noticeList"));
        body.put("activeList", withUrls(stored.getJSONArray("activeList"), request, "actImg", "actImgPath"));
        body.put("mindOrderList", withUrls(stored.getJSONArray("mindOrderList"), request, "actImg", "actImgPath"));
        body.put("providerList", withUrls(stored.getJSONArray("providerList"), request, "providerImgUrl"));
        body.put("vacantShopList", withUrls(stored.getJSONArray("vacantShopList"), request, "smallUrl"));
        JSONObject merchant = (JSONObject) stored.getJSONObject("merchant").clone();
        merchant.put("merchantsImg", request.absoluteUrl(merchant.getString("merchantsImg")));
        body.put("merchant", merchant);
        return body;
    }

    /** Copies of the items with the named fields (files/...) made absolute URLs on this server. */
    private static JSONArray withUrls(JSONArray items, ApiRequest request, String... urlFields) {
        JSONArray copies = new JSONArray();
        for (Object item : items) {
            JSONObject copy = (JSONObject) ((JSONObject) item).clone();
            for (String field : urlFields) {
                copy.put(field, request.absoluteUrl(copy.getString(field)));
            }
            copies.add(copy);
        }
        return copies;
    }

    /**
     * {marketId} → {indexList, manageList, parkList, feedbackList:[{serverNo, serverName, serverIcon,
     * serverPath, serverType, sortOrder}]}, each sorted by sortOrder; empty lists for a market with
     * no config. serverIcon stays relative: the app puts its icon host in front.
     */
    private static JSONObject menuConfig(JSONObject home, ApiRequest request) {
        String marketId = request.body().getString("marketId");
        JSONObject stored = home.getJSONObject("menus").getJSONObject(marketId);
        JSONObject body = new JSONObject();
        for (String name : MENU_LISTS) {
            JSONArray list = stored == null || stored.getJSONArray(name) == null ? new JSONArray() : (JSONArray) stored.getJSONArray(name).clone();
            list.sort((a, b) -> Integer.compare(((JSONObject) a).getIntValue("sortOrder"), ((JSONObject) b).getIntValue("sortOrder")));
            body.put(name, list);
        }
        body.put("marketId", marketId);
        return body;
    }

    /** {userId} → {msgCount}: the user's unread messages; the user must be the token's. */
    private static ApiReply msgCount(ServerState state, JSONObject home, ApiRequest request) {
        ApiReply refused = refusal(state, request);
        if (refused != null) {
            return refused;
        }
        String userId = request.body().getString("userId");
        int count = 0;
        for (JSONObject message : home.getJSONArray("messages").toJavaList(JSONObject.class)) {
            if (userId.equals(message.getString("userId")) && !message.getBooleanValue("read")) {
                count++;
            }
        }
        JSONObject body = new JSONObject();
        body.put("msgCount", count);
        return ApiReply.ok(body);
    }

    /** {userId, marketId} → {count}: tenant applications in the market still waiting for this user's approval. */
    private static ApiReply tenantListCount(ServerState state, JSONObject home, ApiRequest request) {
        ApiReply refused = refusal(state, request);
        if (refused != null) {
            return refused;
        }
        String userId = request.body().getString("userId");
        String marketId = request.body().getString("marketId");
        int count = 0;
        for (JSONObject apply : home.getJSONArray("tenantApplies").toJavaList(JSONObject.class)) {
            if (userId.equals(apply.getString("approverId")) && apply.getString("marketId").equals(marketId)
                    && apply.getIntValue("status") == 0) {
                count++;
            }
        }
        JSONObject body = new JSONObject();
        body.put("count", count);
        return ApiReply.ok(body);
    }

    /** Null when the body's userId is the token's user; else 10004 for an unknown or expired token, 40001 for another user. */
    private static ApiReply refusal(ServerState state, ApiRequest request) {
        String userId = UsersApi.loggedInUser(state, request);
        if (userId == null) {
            return UsersApi.tokenInvalid();
        }
        return userId.equals(request.body().getString("userId")) ? null : ApiReply.fail(StubServer.CODE_BAD_PARAM, "参数错误");
    }
}
