/*
 * Part of the small working replacement for the app's backend (stubs/server): the personal centre
 * (Me tab) — a member's points, level and the market's lottery, the certified company, the invoice
 * switch, the evaluation page, the bank-card portal behind the vsh consent, activity sign-in by QR
 * code, meeting-room doors and logout — over me.json and in-memory state.
 */
package ibp.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;

final class MeApi {

    private static final String BASE = "/servers.api/";

    static final int CODE_NO_ACTIVITY = 40006;
    static final int CODE_OTHER_MARKET = 40007;
    static final int CODE_SIGNED_IN = 40008;
    static final int CODE_NO_DOOR = 40009;
    static final int CODE_NO_GRANT = 40010;

    private final ServerState state;
    private final JSONObject seed;
    /** actId + "/" + userId of every sign-in */
    private final Set<String> signIns = new HashSet<>();

    private MeApi(ServerState state, JSONObject seed) {
        this.state = state;
        this.seed = seed;
    }

    static void register(StubServer server) throws IOException {
        MeApi api;
        try (InputStream in = MeApi.class.getResourceAsStream("me.json")) {
            if (in == null) {
                throw new IOException("me.json not on the class path");
            }
            api = new MeApi(server.state(), JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
        }
        server.envelope("/member.api/mbCenterApi/getUserByRelationId", api::userByRelationId);
        server.envelope(BASE + "receiptApi/checkInvoice", api::checkInvoice);
        server.envelope(BASE + "evaluateApi/vaildEvaluate", api::vaildEvaluate);
        server.envelope(BASE + "usersApi/grant", api::grant);
        server.envelope(BASE + "usersApi/getMPayPortale", api::mPayPortal);
        server.envelope(BASE + "verificationApi/verificationCode", api::signIn);
        server.envelope(BASE + "meetingDoorLockApi/openDoor", api::openDoor);
        server.envelope(BASE + "usersApi/loginOut", api::loginOut);
    }

    /** {userId, memberCode, marketId} → {integrationSum, level, lotteryActiveName?}: the member's points and level, the market's lottery. */
    private ApiReply userByRelationId(ApiRequest request) {
        if (loggedInUser(request) == null) {
            return tokenInvalid();
        }
        JSONObject member = seed.getJSONObject("members").getJSONObject(request.body().getString("memberCode"));
        JSONObject body = new JSONObject();
        body.put("integrationSum", member == null ? "0" : member.getString("integrationSum"));
        body.put("level", member == null ? "" : member.getString("level"));
        body.put("lotteryActiveName", seed.getJSONObject("lotteries").getString(request.body().getString("marketId")));
        return ApiReply.ok(body);
    }

    /** {marketId} → {isOpen}: whether the market's e-invoice is switched on. */
    private ApiReply checkInvoice(ApiRequest request) {
        JSONObject body = new JSONObject();
        body.put("isOpen", seed.getJSONArray("invoiceMarkets").contains(request.body().getString("marketId")));
        return ApiReply.ok(body);
    }

    /** {type} → {url}: the evaluation page of that type for the user; "" when there is none. */
    private ApiReply vaildEvaluate(ApiRequest request) {
        String userId = loggedInUser(request);
        if (userId == null) {
            return tokenInvalid();
        }
        String page = seed.getJSONObject("evaluations").getString(request.body().getString("type"));
        JSONObject body = new JSONObject();
        body.put("url", page == null ? "" : request.absoluteUrl(page + "?userId=" + userId));
        return ApiReply.ok(body);
    }

    /** {grantType} ("vsh" / "mhlm"): the user agrees to the third party's rules; the login reply reports it from then on. */
    private ApiReply grant(ApiRequest request) {
        String userId = loggedInUser(request);
        if (userId == null) {
            return tokenInvalid();
        }
        String grantType = request.body().getString("grantType");
        JSONObject user = find(state.users(), "userId", userId);
        if ("vsh".equals(grantType)) {
            user.put("sendToVSH", true);
        } else if ("mhlm".equals(grantType)) {
            user.put("sendToMHLM", true);
        } else {
            return ApiReply.fail(StubServer.CODE_BAD_PARAM, "参数错误");
        }
        return ApiReply.ok(null);
    }

    /** {userId, phone} → {url}: the user's bank-card portal, once the user granted vsh. */
    private ApiReply mPayPortal(ApiRequest request) {
        String userId = loggedInUser(request);
        if (userId == null) {
            return tokenInvalid();
        }
        if (!find(state.users(), "userId", userId).getBooleanValue("sendToVSH")) {
            return ApiReply.fail(CODE_NO_GRANT, "请先同意万生活服务规则");
        }
        JSONObject body = new JSONObject();
        body.put("url", request.absoluteUrl(seed.getString("mPayPortal") + "?userId=" + userId));
        return ApiReply.ok(body);
    }

    /** {userId, cityId, marketId, phone, userName, data:{actId}}: signs the user in to the activity of the selected market, once. */
    private ApiReply signIn(ApiRequest request) {
        String userId = loggedInUser(request);
        if (userId == null) {
            return tokenInvalid();
        }
        JSONObject data = request.body().getJSONObject("data");
        JSONObject activity = find(seed.getJSONArray("signInActivities"), "actId", data == null ? null : data.getString("actId"));
        if (activity == null) {
            return ApiReply.fail(CODE_NO_ACTIVITY, "无效的签到码");
        }
        if (!activity.getString("marketId").equals(request.body().getString("marketId"))) {
            return ApiReply.fail(CODE_OTHER_MARKET, "该活动不在当前项目");
        }
        synchronized (signIns) {
            if (!signIns.add(activity.getString("actId") + "/" + userId)) {
                return ApiReply.fail(CODE_SIGNED_IN, "您已签到，请勿重复签到");
            }
        }
        return ApiReply.envelope(StubServer.CODE_SUCCESS, "签到成功：" + activity.getString("actTitle"), null);
    }

    /** {marketId, devSn, buildName?} → {isOpen}: opens the market's door lock with that number. */
    private ApiReply openDoor(ApiRequest request) {
        if (loggedInUser(request) == null) {
            return tokenInvalid();
        }
        JSONObject door = find(seed.getJSONArray("doors"), "devSn", request.body().getString("devSn"));
        if (door == null || !door.getString("marketId").equals(request.body().getString("marketId"))) {
            return ApiReply.fail(CODE_NO_DOOR, "门禁设备不存在");
        }
        JSONObject body = new JSONObject();
        body.put("isOpen", true);
        return ApiReply.envelope(StubServer.CODE_SUCCESS, "开门成功：" + door.getString("doorName"), body);
    }

    /** {userId}: the token of this login no longer holds. */
    private ApiReply loginOut(ApiRequest request) {
        String token = request.head().getString("accessToken");
        if (state.tokenUser(token) == null) {
            return tokenInvalid();
        }
        state.endToken(token);
        return ApiReply.ok(null);
    }

    private String loggedInUser(ApiRequest request) {
        return state.tokenUser(request.head().getString("accessToken"));
    }

    private static ApiReply tokenInvalid() {
        return ApiReply.fail(UsersApi.CODE_TOKEN_INVALID, "登录已失效，请重新登录");
    }

    private static JSONObject find(JSONArray items, String key, String value) {
        for (int i = 0; value != null && i < items.size(); i++) {
            if (value.equals(items.getJSONObject(i).getString(key))) {
                return items.getJSONObject(i);
            }
        }
        return null;
    }
}
