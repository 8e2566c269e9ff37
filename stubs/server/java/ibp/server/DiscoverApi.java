/*
 * Part of the small working replacement for the app's backend (stubs/server): the Discover tab's
 * activeApi (a park's activities) and companyWallApi (its company wall), paged over discover.json.
 */
package ibp.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Serves the Discover tab's two list endpoints from discover.json, which register reads once at
 * startup into one instance holding the seed's activity and company-wall arrays. Each handler
 * reads the envelope body, keeps the entries whose marketId equals the requested one and hands
 * them to page for one slice. Activities are also filtered by title, sorted by start time and
 * reshaped with times in epoch milliseconds and a status worked out from the server's clock. Image
 * paths become absolute URLs built on the request's host, and the handlers only read the seed.
 */
final class DiscoverApi {

    /**
     * Seed times carry no zone, so each is taken as local time in this zone before it becomes an
     * Instant; changing it shifts every returned time and the sign-up window alike.
     */
    private static final ZoneId ZONE = ZoneId.of("Asia/Shanghai");
    /**
     * Seed time strings must match this pattern exactly, or LocalDateTime.parse throws while the
     * request is being answered.
     */
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");

    /** [{actId, marketId, actTitle, actAddress, actImg, actBegTime, actEndTime, signBegTime, signEndTime (yyyy-MM-dd HH:mm), actPrice, isFree, actLabel, visitNumber, isTop}] */
    private final JSONArray activities;
    /** [{companyId, marketId, companyName, companyLogo, introduction}] */
    private final JSONArray companyWalls;

    private DiscoverApi(JSONObject seed) {
        activities = seed.getJSONArray("activities");
        companyWalls = seed.getJSONArray("companyWalls");
    }

    /**
     * The seed is read here, once, so a missing discover.json stops the server from starting
     * rather than failing each request; state is captured only for its clock.
     */
    static void register(StubServer server) throws IOException {
        ServerState state = server.state();
        DiscoverApi api;
        try (InputStream in = DiscoverApi.class.getResourceAsStream("discover.json")) {
            if (in == null) {
                throw new IOException("discover.json not on the class path");
            }
            api = new DiscoverApi(JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
        }
        server.envelope("/servers.api/activeApi/getActiveListByMarketId", request -> ApiReply.ok(api.activeList(state, request)));
        server.envelope("/servers.api/companyWallApi/getCompanyWallsByMarketId", request -> ApiReply.ok(api.companyWallList(request)));
    }

    /**
     * {marketId, userId, actName, pageNo, pageSize} → {activeList:[ActiveModel]}: the market's activities
     * whose title holds actName, latest start first, one page of them; times in ms, the status and
     * whether sign-up is open as of the server's clock.
     */
    private JSONObject activeList(ServerState state, ApiRequest request) {
        JSONObject query = request.body();
        // A null actName applies no title filter, and an empty one keeps every title because
        // contains("") is true.
        String actName = query.getString("actName");
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject act : activities.toJavaList(JSONObject.class)) {
            // A request without marketId compares against null and so matches no activity.
            if (act.getString("marketId").equals(query.getString("marketId"))
                    && (actName == null || act.getString("actTitle").contains(actName))) {
                found.add(act);
            }
        }
        // The comparator works on parsed Instants rather than on the strings; List.sort is stable,
        // so activities with equal start times keep their seed order.
        found.sort(Comparator.comparing((JSONObject act) -> time(act, "actBegTime")).reversed());
        Instant now = state.now();
        JSONArray activeList = new JSONArray();
        for (JSONObject act : page(found, query)) {
            Instant begin = time(act, "actBegTime");
            Instant end = time(act, "actEndTime");
            // Sign-up is open from signBegTime inclusive up to signEndTime exclusive.
            boolean signOpen = !now.isBefore(time(act, "signBegTime")) && now.isBefore(time(act, "signEndTime"));
            JSONObject item = new JSONObject();
            item.put("actId", act.getString("actId"));
            item.put("actTitle", act.getString("actTitle"));
            item.put("actAddress", act.getString("actAddress"));
            item.put("actImg", request.absoluteUrl(act.getString("actImg")));
            item.put("actBegTime", begin.toEpochMilli());
            item.put("actEndTime", end.toEpochMilli());
            item.put("actPrice", act.getDoubleValue("actPrice"));
            item.put("isFree", act.getIntValue("isFree"));
            item.put("actLabel", act.getString("actLabel"));
            item.put("visitNumber", act.getIntValue("visitNumber"));
            item.put("isTop", act.getIntValue("isTop"));
            item.put("isSign", signOpen ? 1 : 0);
            // An open sign-up takes precedence over the other states; otherwise the status is the
            // first that holds of before the start, before the end, or over.
            item.put("statusCN", signOpen ? "报名中" : now.isBefore(begin) ? "未开始" : now.isBefore(end) ? "进行中" : "已结束");
            activeList.add(item);
        }
        JSONObject body = new JSONObject();
        body.put("activeList", activeList);
        return body;
    }

    /** {marketId, pageNo, pageSize} → {companyWallList:[{companyId, companyName, companyLogo, introduction}]}, one page of the market's wall. */
    private JSONObject companyWallList(ApiRequest request) {
        JSONObject query = request.body();
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject wall : companyWalls.toJavaList(JSONObject.class)) {
            if (wall.getString("marketId").equals(query.getString("marketId"))) {
                found.add(wall);
            }
        }
        JSONArray companyWallList = new JSONArray();
        for (JSONObject wall : page(found, query)) {
            JSONObject item = new JSONObject();
            item.put("companyId", wall.getString("companyId"));
            item.put("companyName", wall.getString("companyName"));
            item.put("companyLogo", request.absoluteUrl(wall.getString("companyLogo")));
            item.put("introduction", wall.getString("introduction"));
            companyWallList.add(item);
        }
        JSONObject body = new JSONObject();
        body.put("companyWallList", companyWallList);
        return body;
    }

    /** Page pageNo (from 1) of pageSize items; a page past the end is empty. */
    private static List<JSONObject> page(List<JSONObject> items, JSONObject query) {
        // A missing, zero or negative pageNo or pageSize counts as 1.
        int pageNo = Math.max(1, query.getIntValue("pageNo"));
        int pageSize = Math.max(1, query.getIntValue("pageSize"));
        // The offset is computed as a long so that a huge pageNo times pageSize cannot wrap
        // around; e.g. with 25 items and pageSize 10, page 3 gives from 20 and items 20 to 24,
        // while page 4 gives from 30, past the end, so an empty list.
        long from = (long) (pageNo - 1) * pageSize;
        if (from >= items.size()) {
            return new ArrayList<>();
        }
        // The casts are safe because from is below items.size() here; subList is a view over a
        // list made for this request only.
        return items.subList((int) from, (int) Math.min(items.size(), from + pageSize));
    }

    private static Instant time(JSONObject act, String key) {
        return LocalDateTime.parse(act.getString(key), TIME).atZone(ZONE).toInstant();
    }
}
