/*
 * Part of the small working replacement for the app's backend (stubs/server): mbLotteryApi, the
 * lucky-draw wheel (the market's running active and its awards, the member's chances and points,
 * the draw by the awards' weights, the prize records with redeem codes), from lottery.json and
 * in-memory state.
 */
package ibp.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

/** The lottery's state (server.state().lottery()) and its endpoints. */
public final class LotteryApi {

    private static final String BASE = "/member.api/mbLotteryApi/";

    /** The app names no code for a market without a running active; it shows the message. */
    static final int CODE_NO_ACTIVE = 40006;

    /** awardSource: goods (a prize with a redeem code) and thanks (no prize). */
    private static final String SOURCE_GOODS = "0";
    private static final String SOURCE_THANKS = "3";

    private static final DateTimeFormatter END_TIME = DateTimeFormatter.ofPattern("yyyyMMdd");
    private static final DateTimeFormatter CREATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private final ServerState state;
    /** [{id, marketId, name, type, num, integration, isShowList, descr, endTime, awards:[{id, awardName, awardSource, weight}]}] */
    private final JSONArray actives;
    /** every draw: [{id, activeId, awardId, memberCode, relationPhone, code, status, createTime}] */
    private final JSONArray items;
    /** memberCode -> points */
    private final JSONObject points;
    private Random random = new Random();
    /** whether the winners answer leaves its list out, set by a test */
    private boolean winnersListLeftOut;

    private LotteryApi(ServerState state, JSONObject seed) {
        this.state = state;
        actives = seed.getJSONArray("actives");
        items = seed.getJSONArray("items");
        points = seed.getJSONObject("points");
    }

    static void register(StubServer server) throws IOException {
        LotteryApi lottery;
        try (InputStream in = LotteryApi.class.getResourceAsStream("lottery.json")) {
            if (in == null) {
                throw new IOException("lottery.json not on the class path");
            }
            lottery = new LotteryApi(server.state(), JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
        }
        server.state().setLottery(lottery);
        server.envelope(BASE + "getMbLotteryActiveAward", lottery::activeAward);
        server.envelope(BASE + "getMbLotteryItemByActiveId", lottery::itemsByActive);
        server.envelope(BASE + "doLottery", lottery::doLottery);
        server.envelope(BASE + "getMbLotteryItemByMemberCode", lottery::itemsByMember);
    }

    /** From now on the draws follow this seed (java.util.Random), so a run can be repeated. */
    public synchronized void seed(long seed) {
        random = new Random(seed);
    }

    /** From now on the winners answer carries the count with no list (mbLotteryItems null). */
    public synchronized void leaveOutWinnersList() {
        winnersListLeftOut = true;
    }

    /** The member's points. */
    public synchronized int points(String memberCode) {
        return points.getIntValue(memberCode);
    }

    /** The member's draws in the active, newest first, each as {awardId, awardName, awardSource, code, status, createTime}. */
    public synchronized List<JSONObject> draws(String activeId, String memberCode) {
        List<JSONObject> draws = new ArrayList<>();
        for (JSONObject item : newestFirst()) {
            if (activeId.equals(item.getString("activeId")) && memberCode.equals(item.getString("memberCode"))) {
                JSONObject award = award(active(activeId), item.getString("awardId"));
                JSONObject draw = new JSONObject();
                draw.put("awardId", item.getString("awardId"));
                draw.put("awardName", award.getString("awardName"));
                draw.put("awardSource", award.getString("awardSource"));
                draw.put("code", item.getString("code"));
                draw.put("status", item.getString("status"));
                draw.put("createTime", item.getString("createTime"));
                draws.add(draw);
            }
        }
        return draws;
    }

    /**
     * {memberCode, marketId} → {mbLotteryActive, mbLotteryActiveAwards:[{id, isDrop, awardName, awardSource}]}
     * of the market's running active (isDrop 1 for a prize, 0 for thanks); 40006 when the market has none.
     */
    private synchronized ApiReply activeAward(ApiRequest request) {
        JSONObject member = member(request);
        if (member == null) {
            return tokenInvalid();
        }
        if (!ownCode(request, member)) {
            return ApiReply.fail(StubServer.CODE_BAD_PARAM, "参数错误");
        }
        JSONObject active = runningActive(request.body().getString("marketId"));
        if (active == null) {
            return ApiReply.fail(CODE_NO_ACTIVE, "当前园区暂无抽奖活动");
        }
        JSONArray awards = new JSONArray();
        for (JSONObject award : active.getJSONArray("awards").toJavaList(JSONObject.class)) {
            JSONObject item = new JSONObject();
            item.put("id", award.getString("id"));
            item.put("isDrop", isPrize(award) ? 1 : 0);
            item.put("awardName", award.getString("awardName"));
            item.put("awardSource", award.getString("awardSource"));
            awards.add(item);
        }
        JSONObject body = new JSONObject();
        body.put("mbLotteryActive", activeOf(active, member.getString("memberCode"), refusal(active, member.getString("memberCode"))));
        body.put("mbLotteryActiveAwards", awards);
        return ApiReply.ok(body);
    }

    /**
     * {activeId} → {mbLotteryItemCount (members who won), mbLotteryItems:[{isDrop, awardName, createTime, relationPhone}]}:
     * the active's prizes, newest first.
     */
    private synchronized ApiReply itemsByActive(ApiRequest request) {
        JSONObject active = active(request.body().getString("activeId"));
        if (active == null) {
            return ApiReply.fail(StubServer.CODE_BAD_PARAM, "参数错误");
        }
        JSONArray list = new JSONArray();
        Set<String> winners = new HashSet<>();
        for (JSONObject item : newestFirst()) {
            JSONObject award = award(active, item.getString("awardId"));
            if (active.getString("id").equals(item.getString("activeId")) && isPrize(award)) {
                JSONObject winner = new JSONObject();
                winner.put("isDrop", 1);
                winner.put("awardName", award.getString("awardName"));
                winner.put("createTime", item.getString("createTime"));
                winner.put("relationPhone", item.getString("relationPhone"));
                list.add(winner);
                winners.add(item.getString("memberCode"));
            }
        }
        JSONObject body = new JSONObject();
        body.put("mbLotteryItemCount", winners.size());
        body.put("mbLotteryItems", winnersListLeftOut ? null : list);
        return ApiReply.ok(body);
    }

    /**
     * {memberCode, marketId, activeId} → {mbLotteryActiveAwardId, mbLotteryActive}: when the member may
     * draw, an award drawn by weight, a chance and the active's points spent, the draw recorded (goods
     * with a new redeem code), perm true and num the chances left; else perm false with the reason and
     * nothing spent.
     */
    private synchronized ApiReply doLottery(ApiRequest request) {
        JSONObject member = member(request);
        if (member == null) {
            return tokenInvalid();
        }
        if (!ownCode(request, member)) {
            return ApiReply.fail(StubServer.CODE_BAD_PARAM, "参数错误");
        }
        JSONObject active = active(request.body().getString("activeId"));
        if (active == null || !active.getString("marketId").equals(request.body().getString("marketId"))) {
            return ApiReply.fail(StubServer.CODE_BAD_PARAM, "参数错误");
        }
        String memberCode = member.getString("memberCode");
        String reason = refusal(active, memberCode);
        JSONObject body = new JSONObject();
        if (reason == null) {
            JSONObject award = draw(active);
            int cost = active.getIntValue("integration");
            points.put(memberCode, points(memberCode) - cost);
            JSONObject item = new JSONObject();
            item.put("id", "LI" + String.format("%04d", items.size() + 1));
            item.put("activeId", active.getString("id"));
            item.put("awardId", award.getString("id"));
            item.put("memberCode", memberCode);
            item.put("relationPhone", member.getString("account"));
            item.put("code", SOURCE_GOODS.equals(award.getString("awardSource")) ? newCode() : "");
            item.put("status", SOURCE_GOODS.equals(award.getString("awardSource")) ? "0" : "");
            item.put("createTime", now().format(CREATE_TIME));
            items.add(item);
            body.put("mbLotteryActiveAwardId", award.getString("id"));
        }
        JSONObject activeBody = activeOf(active, memberCode, reason);
        // perm tells whether this draw was made; num is what is left after it
        activeBody.put("perm", reason == null);
        body.put("mbLotteryActive", activeBody);
        return ApiReply.ok(body);
    }

    /**
     * {memberCode, pageNo (from 1), pageSize} → {mbLotteryItems:[{awardName, awardSource, code, status}]}:
     * one page of the member's prizes, newest first; an empty list past the last page.
     */
    private synchronized ApiReply itemsByMember(ApiRequest request) {
        JSONObject member = member(request);
        if (member == null) {
            return tokenInvalid();
        }
        if (!ownCode(request, member)) {
            return ApiReply.fail(StubServer.CODE_BAD_PARAM, "参数错误");
        }
        int pageNo = Math.max(1, request.body().getIntValue("pageNo"));
        int pageSize = Math.max(1, request.body().getIntValue("pageSize"));
        List<JSONObject> prizes = new ArrayList<>();
        for (JSONObject item : newestFirst()) {
            JSONObject award = award(active(item.getString("activeId")), item.getString("awardId"));
            if (member.getString("memberCode").equals(item.getString("memberCode")) && isPrize(award)) {
                JSONObject prize = new JSONObject();
                prize.put("awardName", award.getString("awardName"));
                prize.put("awardSource", award.getString("awardSource"));
                prize.put("code", item.getString("code"));
                prize.put("status", item.getString("status"));
                prizes.add(prize);
            }
        }
        int from = Math.min(prizes.size(), (pageNo - 1) * pageSize);
        int to = Math.min(prizes.size(), from + pageSize);
        JSONObject body = new JSONObject();
        body.put("mbLotteryItems", new JSONArray(new ArrayList<>(prizes.subList(from, to))));
        return ApiReply.ok(body);
    }

    /** The logged-in user of the head's token, or null when the token is unknown or has expired. */
    private JSONObject member(ApiRequest request) {
        String userId = state.tokenUser(request.head().getString("accessToken"));
        for (JSONObject user : state.users().toJavaList(JSONObject.class)) {
            if (user.getString("userId").equals(userId)) {
                return user;
            }
        }
        return null;
    }

    /** Whether the body's memberCode is the logged-in member's own. */
    private static boolean ownCode(ApiRequest request, JSONObject member) {
        return member.getString("memberCode").equals(request.body().getString("memberCode"));
    }

    private static ApiReply tokenInvalid() {
        return ApiReply.fail(UsersApi.CODE_TOKEN_INVALID, "登录已失效，请重新登录");
    }

    /** Why the member may not draw in the active now, or null when they may. */
    private String refusal(JSONObject active, String memberCode) {
        if (today().isAfter(endDay(active))) {
            return "活动已结束";
        }
        if (chancesLeft(active, memberCode) <= 0) {
            return "0".equals(active.getString("type")) ? "您今日的抽奖次数已用完，明天再来吧" : "您的抽奖次数已用完";
        }
        if (points(memberCode) < active.getIntValue("integration")) {
            return "积分不足";
        }
        return null;
    }

    /** Type "0": num a day, counting today's draws; type "1": num in all. */
    private int chancesLeft(JSONObject active, String memberCode) {
        boolean daily = "0".equals(active.getString("type"));
        String today = now().format(CREATE_TIME).substring(0, 10);
        int used = 0;
        for (JSONObject item : items.toJavaList(JSONObject.class)) {
            if (active.getString("id").equals(item.getString("activeId")) && memberCode.equals(item.getString("memberCode"))
                    && (!daily || item.getString("createTime").startsWith(today))) {
                used++;
            }
        }
        return Math.max(0, active.getIntValue("num") - used);
    }

    /** LotteryActiveModel: {id, perm, reason, isShowList, type, num (chances left), integration, descr, endTime}. */
    private JSONObject activeOf(JSONObject active, String memberCode, String reason) {
        JSONObject model = new JSONObject();
        model.put("id", active.getString("id"));
        model.put("perm", reason == null);
        model.put("reason", reason == null ? "" : reason);
        model.put("isShowList", active.getString("isShowList"));
        model.put("type", active.getString("type"));
        model.put("num", chancesLeft(active, memberCode));
        model.put("integration", active.getIntValue("integration"));
        model.put("descr", active.getString("descr"));
        model.put("endTime", active.getString("endTime"));
        return model;
    }

    /** One award of the active, each with the chance weight / total weight. */
    private JSONObject draw(JSONObject active) {
        List<JSONObject> awards = active.getJSONArray("awards").toJavaList(JSONObject.class);
        int total = 0;
        for (JSONObject award : awards) {
            total += award.getIntValue("weight");
        }
        int ticket = random.nextInt(total);
        for (JSONObject award : awards) {
            ticket -= award.getIntValue("weight");
            if (ticket < 0) {
                return award;
            }
        }
        throw new IllegalStateException("no award drawn");
    }

    /** An 8-digit redeem code no other prize has. */
    private String newCode() {
        while (true) {
            String code = String.format("%08d", random.nextInt(100_000_000));
            boolean taken = false;
            for (JSONObject item : items.toJavaList(JSONObject.class)) {
                taken |= code.equals(item.getString("code"));
            }
            if (!taken) {
                return code;
            }
        }
    }

    private static boolean isPrize(JSONObject award) {
        return award != null && !SOURCE_THANKS.equals(award.getString("awardSource"));
    }

    /** The market's first active that has not ended, or null. */
    private JSONObject runningActive(String marketId) {
        for (JSONObject active : actives.toJavaList(JSONObject.class)) {
            if (active.getString("marketId").equals(marketId) && !today().isAfter(endDay(active))) {
                return active;
            }
        }
        return null;
    }

    private JSONObject active(String activeId) {
        for (JSONObject active : actives.toJavaList(JSONObject.class)) {
            if (active.getString("id").equals(activeId)) {
                return active;
            }
        }
        return null;
    }

    private static JSONObject award(JSONObject active, String awardId) {
        if (active == null) {
            return null;
        }
        for (JSONObject award : active.getJSONArray("awards").toJavaList(JSONObject.class)) {
            if (award.getString("id").equals(awardId)) {
                return award;
            }
        }
        return null;
    }

    private List<JSONObject> newestFirst() {
        List<JSONObject> list = items.toJavaList(JSONObject.class);
        list.sort(Comparator.comparing((JSONObject item) -> item.getString("createTime")).reversed());
        return list;
    }

    private static LocalDate endDay(JSONObject active) {
        return LocalDate.parse(active.getString("endTime"), END_TIME);
    }

    private LocalDateTime now() {
        return LocalDateTime.ofInstant(state.now(), ZoneId.systemDefault());
    }

    private LocalDate today() {
        return now().toLocalDate();
    }
}
