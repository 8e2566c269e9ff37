/*
 * Part of the small working replacement for the app's backend (stubs/server): the park services — the
 * home shortcuts a user saves, the checks a service makes before it opens (visitor reservation, shuttle
 * bus, park permission, the companies a user may act for, the monthly parking card on the parking
 * system's own envelope), the tenants' contracts and their reports — over service.json and the menu
 * config in home.json.
 */
package ibp.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

final class ServiceApi {

    private static final String BASE = "/servers.api/";
    /** The visitor reservation is not switched on in the park: the app opens its notice page. */
    static final int CODE_NO_MODULE = 10001;
    static final int CODE_REFUSED = 40020;
    /** As many home shortcuts as the app's edit screen allows (MenuConstant.HOME_LINK_MAX_COUNT). */
    private static final int HOME_LINK_MAX_COUNT = 7;
    private static final String[] MENU_LISTS = {"feedbackList", "parkList", "manageList"};
    /** A certification the park has passed. */
    private static final int CERTIFIED = 1;

    private final ServerState state;
    private final JSONObject seed;
    /** The menu config per market (home.json's menus). */
    private final JSONObject menus;

    private ServiceApi(ServerState state, JSONObject seed, JSONObject menus) {
        this.state = state;
        this.seed = seed;
        this.menus = menus;
    }

    static void register(StubServer server) throws IOException {
        ServiceApi api;
        try (InputStream in = ServiceApi.class.getResourceAsStream("service.json")) {
            if (in == null) {
                throw new IOException("service.json not on the class path");
            }
            api = new ServiceApi(server.state(), JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)),
                    HomeDataApi.seed().getJSONObject("menus"));
        }
        server.envelope(BASE + "serverButtonApi/setServerButtonByUser", api::setServerButton);
        server.envelope(BASE + "visitorApi/getVisitorRegByParams", api::visitorReg);
        server.envelope(BASE + "shuttleBusOrderApi/vaildTenantBus", api::tenantBus);
        server.envelope(BASE + "usersApi/checkParkPermisson", api::parkPermission);
        server.envelope(BASE + "usersApi/getParkCompanyList", api::parkCompanyList);
        server.envelope(BASE + "usersApi/getPerssionCompanyList", api::permissionCompanyList);
        server.envelope("/parkmanager_web/app/bindplatenoapi/checkMyBind", api::checkMyBind);
        server.envelope(BASE + "contractApi/getContractList", api::contractList);
        server.envelope(BASE + "usersApi/getUserTenantByUserId", api::userTenant);
        server.envelope(BASE + "billInfoApi/getTenantReportByParam", api::tenantReport);
    }

    /**
     * {userId, marketId, serverNos:"201,101"} → no body: the user's home shortcuts in that park, in
     * order; each one a service of the park's menu config, at most HOME_LINK_MAX_COUNT.
     */
    private ApiReply setServerButton(ApiRequest request) {
        ApiReply refused = refusal(request);
        if (refused != null) {
            return refused;
        }
        String marketId = request.body().getString("marketId");
        String serverNos = request.body().getString("serverNos");
        JSONObject config = marketId == null ? null : menus.getJSONObject(marketId);
        if (config == null || serverNos == null) {
            return ApiReply.fail(StubServer.CODE_BAD_PARAM, "参数错误");
        }
        Set<String> offered = new HashSet<>();
        for (String list : MENU_LISTS) {
            for (JSONObject menu : config.getJSONArray(list).toJavaList(JSONObject.class)) {
                offered.add(menu.getString("serverNo"));
            }
        }
        List<String> chosen = serverNos.isEmpty() ? List.of() : Arrays.asList(serverNos.split(","));
        if (chosen.size() > HOME_LINK_MAX_COUNT || new HashSet<>(chosen).size() < chosen.size() || !offered.containsAll(chosen)) {
            return ApiReply.fail(StubServer.CODE_BAD_PARAM, "参数错误");
        }
        state.saveServerButtons(request.body().getString("userId"), marketId, serverNos);
        return ApiReply.ok(null);
    }

    /** {userId, marketId} → 10000 where the park takes visitor reservations, else 10001. */
    private ApiReply visitorReg(ApiRequest request) {
        ApiReply refused = refusal(request);
        if (refused != null) {
            return refused;
        }
        if (seed.getJSONArray("visitorMarkets").contains(request.body().getString("marketId"))) {
            return ApiReply.ok(null);
        }
        return ApiReply.fail(CODE_NO_MODULE, "该园区未开通访客预约");
    }

    /** {userId} → 10000 when one of the user's companies joined the shuttle bus. */
    private ApiReply tenantBus(ApiRequest request) {
        ApiReply refused = refusal(request);
        if (refused != null) {
            return refused;
        }
        for (JSONObject company : companies(request.body().getString("userId"), null, null)) {
            if (company.getBooleanValue("shuttleBus")) {
                return ApiReply.ok(null);
            }
        }
        return ApiReply.fail(CODE_REFUSED, "您所在的企业未开通班车服务");
    }

    /** {userId, marketId} → 10000 when the user may apply for parking (PARK) for a company in the park. */
    private ApiReply parkPermission(ApiRequest request) {
        ApiReply refused = refusal(request);
        if (refused != null) {
            return refused;
        }
        if (companies(request.body().getString("userId"), request.body().getString("marketId"), "PARK").isEmpty()) {
            return ApiReply.fail(CODE_REFUSED, "您暂无停车申请权限，请联系企业管理员");
        }
        return ApiReply.ok(null);
    }

    /**
     * {userId, marketId, pessionVal} → {parkCompanyList:[{companyId, companyName}]}: the companies in the
     * park the user holds the permission for; refused when there is none.
     */
    private ApiReply parkCompanyList(ApiRequest request) {
        ApiReply refused = refusal(request);
        if (refused != null) {
            return refused;
        }
        JSONArray list = companyList(request, "pessionVal");
        if (list.isEmpty()) {
            return ApiReply.fail(CODE_REFUSED, "您所在的企业没有该服务的权限");
        }
        JSONObject body = new JSONObject();
        body.put("parkCompanyList", list);
        return ApiReply.ok(body);
    }

    /** {userId, marketId, perssionVal} → {companyList:[{companyId, companyName}]}, empty when there is none. */
    private ApiReply permissionCompanyList(ApiRequest request) {
        ApiReply refused = refusal(request);
        if (refused != null) {
            return refused;
        }
        JSONObject body = new JSONObject();
        body.put("companyList", companyList(request, "perssionVal"));
        return ApiReply.ok(body);
    }

    private JSONArray companyList(ApiRequest request, String permissionKey) {
        JSONArray list = new JSONArray();
        String permission = request.body().getString(permissionKey);
        if (permission == null || permission.isEmpty()) {
            return list;
        }
        for (JSONObject company : companies(request.body().getString("userId"), request.body().getString("marketId"), permission)) {
            JSONObject item = new JSONObject();
            item.put("companyId", company.getString("companyId"));
            item.put("companyName", company.getString("companyName"));
            list.add(item);
        }
        return list;
    }

    /**
     * The parking system's own envelope: {userId, mallId, phone} → {code, body:{bl}}, bl true when a
     * monthly card is bound to the phone in the park.
     */
    private ApiReply checkMyBind(ApiRequest request) {
        String mallId = request.body().getString("mallId");
        String phone = request.body().getString("phone");
        JSONObject reply = new JSONObject();
        if (mallId == null || phone == null) {
            reply.put("code", StubServer.CODE_BAD_PARAM);
            reply.put("msg", "参数错误");
            return ApiReply.json(reply);
        }
        boolean bound = false;
        for (JSONObject card : seed.getJSONArray("monthlyCards").toJavaList(JSONObject.class)) {
            bound |= mallId.equals(card.getString("mallId")) && phone.equals(card.getString("phone"));
        }
        JSONObject body = new JSONObject();
        body.put("bl", bound);
        reply.put("code", StubServer.CODE_SUCCESS);
        reply.put("body", body);
        return ApiReply.json(reply);
    }

    /**
     * {userId, permissionType} → {contractList:[ContractModel]}: the contracts of the company the user is
     * certified at, when the user holds that permission ("REPORT", ...), without those the park ended.
     */
    private ApiReply contractList(ApiRequest request) {
        ApiReply refused = refusal(request);
        if (refused != null) {
            return refused;
        }
        String userId = request.body().getString("userId");
        JSONArray contracts = new JSONArray();
        for (JSONObject contract : seed.getJSONArray("contracts").toJavaList(JSONObject.class)) {
            if (listedTo(contract, userId, request.body().getString("permissionType"))) {
                contracts.add(contract);
            }
        }
        JSONObject body = new JSONObject();
        body.put("contractList", contracts);
        return ApiReply.ok(body);
    }

    /** {userId} → {userTenantOutput}: the company the logged-in user is certified at; no userTenantOutput when none. */
    private ApiReply userTenant(ApiRequest request) {
        String userId = UsersApi.loggedInUser(state, request);
        if (userId == null) {
            return UsersApi.tokenInvalid();
        }
        JSONObject body = new JSONObject();
        body.put("userTenantOutput", find(seed.getJSONArray("tenants"), "userId", userId));
        return ApiReply.ok(body);
    }

    /**
     * {userId, contNo, mallId} → ReportModel {tenantInfo:{consumeDay, leaseTerm, startDate, endDate,
     * residueDay}, arrears:{...}, billInfo:{}, otherInfo:{repairNum, complaintNum}} of a contract in the
     * user's REPORT list; the lease days counted by the server's clock.
     */
    private ApiReply tenantReport(ApiRequest request) {
        ApiReply refused = refusal(request);
        if (refused != null) {
            return refused;
        }
        JSONObject contract = find(seed.getJSONArray("contracts"), "contNo", request.body().getString("contNo"));
        if (contract == null || !contract.getString("mallId").equals(request.body().getString("mallId"))
                || !listedTo(contract, request.body().getString("userId"), "REPORT")) {
            return ApiReply.fail(CODE_REFUSED, "无权限或者无数据");
        }
        JSONObject stored = seed.getJSONObject("reports").getJSONObject(contract.getString("contNo"));
        long begin = contract.getLongValue("contBeginDate");
        long end = contract.getLongValue("contEndDate");
        long now = state.now().toEpochMilli();
        int leaseDays = (int) TimeUnit.MILLISECONDS.toDays(end - begin) + 1;
        int consumeDay = (int) Math.max(0, Math.min(leaseDays, TimeUnit.MILLISECONDS.toDays(now - begin)));
        SimpleDateFormat date = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        date.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        JSONObject tenantInfo = new JSONObject();
        tenantInfo.put("leaseTerm", stored.getString("leaseTerm"));
        tenantInfo.put("startDate", date.format(new Date(begin)));
        tenantInfo.put("endDate", date.format(new Date(end)));
        tenantInfo.put("consumeDay", consumeDay);
        tenantInfo.put("residueDay", leaseDays - consumeDay);
        JSONObject body = new JSONObject();
        body.put("tenantInfo", tenantInfo);
        body.put("arrears", stored.getJSONObject("arrears"));
        body.put("billInfo", new JSONObject());
        body.put("otherInfo", stored.getJSONObject("otherInfo"));
        return ApiReply.ok(body);
    }

    /** The contract is in the user's list: certified at its company, holding the permission, not ended. */
    private boolean listedTo(JSONObject contract, String userId, String permission) {
        JSONObject tenant = find(seed.getJSONArray("tenants"), "userId", userId);
        return tenant != null && tenant.getIntValue("status") == CERTIFIED
                && tenant.getString("companyId").equals(contract.getString("companyId"))
                && holds(userId, permission) && !state.contractEnded(contract.getString("contNo"));
    }

    /** Whether the user's permissions ("BILL,REPORT", ...) name the permission; no permission asked holds always. */
    private boolean holds(String userId, String permission) {
        if (permission == null || permission.isEmpty()) {
            return true;
        }
        JSONObject user = find(state.users(), "userId", userId);
        String permissions = user == null ? null : user.getString("permission");
        return permissions != null && Arrays.asList(permissions.split(",")).contains(permission);
    }

    /** The companies the user is a member of, in the park (null: any) and holding the permission (null: any). */
    private List<JSONObject> companies(String userId, String marketId, String permission) {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject company : seed.getJSONArray("companies").toJavaList(JSONObject.class)) {
            JSONArray held = company.getJSONObject("members").getJSONArray(userId);
            if (held != null && (marketId == null || company.getJSONArray("markets").contains(marketId))
                    && (permission == null || held.contains(permission))) {
                found.add(company);
            }
        }
        return found;
    }

    /** Null when the body's userId is the token's user; else 10004 for an unknown or expired token, 40001 for another user. */
    private ApiReply refusal(ApiRequest request) {
        String userId = UsersApi.loggedInUser(state, request);
        if (userId == null) {
            return UsersApi.tokenInvalid();
        }
        return userId.equals(request.body().getString("userId")) ? null : ApiReply.fail(StubServer.CODE_BAD_PARAM, "参数错误");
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
