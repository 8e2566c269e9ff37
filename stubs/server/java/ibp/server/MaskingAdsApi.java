/*
 * Part of the small working replacement for the app's backend (stubs/server): the member service's
 * masking ads (mbMaskingAdsApi) and the coupons they offer (mbBondApi), from home.json; each member
 * claims a coupon once, while its stock lasts.
 */
package ibp.server;

import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.time.LocalDate;
import java.util.HashSet;
import java.util.Set;

final class MaskingAdsApi {

    private static final String BASE = "/member.api/";
    /** The app names no codes for a refused claim; it shows the message. */
    static final int CODE_CLAIMED = 40006;
    static final int CODE_SOLD_OUT = 40007;

    private final ServerState state;
    private final JSONObject home;
    /** memberCode + "/" + activeId + "/" + templateId of each claim */
    private final Set<String> claims = new HashSet<>();

    private MaskingAdsApi(ServerState state, JSONObject home) {
        this.state = state;
        this.home = home;
    }

    static void register(StubServer server) throws IOException {
        MaskingAdsApi api = new MaskingAdsApi(server.state(), HomeDataApi.seed());
        server.envelope(BASE + "mbMaskingAdsApi/getMaskingAds", api::getMaskingAds);
        server.envelope(BASE + "mbBondApi/addMbBond", api::addMbBond);
    }

    /**
     * {memberCode, marketId, displayPosition} → {mbMaskingAds}: the market's first ad for that
     * position that is not dropped and runs today (beginTime..endTime inclusive), with its coupon's
     * fields; perm false (with the reason) when the coupon is sold out. No mbMaskingAds when none runs.
     */
    private ApiReply getMaskingAds(ApiRequest request) {
        JSONObject user = member(request);
        if (user == null) {
            return memberRefused(request);
        }
        String marketId = request.body().getString("marketId");
        String position = request.body().getString("displayPosition");
        LocalDate today = LocalDate.now();
        JSONObject body = new JSONObject();
        for (JSONObject ad : home.getJSONArray("maskingAds").toJavaList(JSONObject.class)) {
            if (ad.getIntValue("isDrop") != 0 || !ad.getString("marketId").equals(marketId)
                    || !ad.getString("displayPosition").equals(position)
                    || today.isBefore(LocalDate.parse(ad.getString("beginTime")))
                    || today.isAfter(LocalDate.parse(ad.getString("endTime")))) {
                continue;
            }
            JSONObject reply = (JSONObject) ad.clone();
            reply.put("imgPath", request.absoluteUrl(ad.getString("imgPath")));
            reply.put("maskLink", ad.getString("maskLink").startsWith("files/") ? request.absoluteUrl(ad.getString("maskLink")) : ad.getString("maskLink"));
            reply.put("perm", true);
            JSONObject bond = bond(ad.getString("bondActiveId"), ad.getString("templateId"));
            if (bond != null) {
                for (String field : new String[]{"bondType", "bondName", "descr", "discountMode", "amountDiscount"}) {
                    reply.put(field, bond.getString(field));
                }
                if (claimCount(bond) >= bond.getIntValue("stock")) {
                    reply.put("perm", false);
                    reply.put("reason", "优惠券已领完");
                }
            }
            body.put("mbMaskingAds", reply);
            break;
        }
        return ApiReply.ok(body);
    }

    /** {memberCode, marketId, activeId, templateId}: the member claims the coupon; once each, while stock lasts. */
    private ApiReply addMbBond(ApiRequest request) {
        JSONObject user = member(request);
        if (user == null) {
            return memberRefused(request);
        }
        JSONObject bond = bond(request.body().getString("activeId"), request.body().getString("templateId"));
        if (bond == null) {
            return ApiReply.fail(StubServer.CODE_BAD_PARAM, "优惠券不存在");
        }
        synchronized (claims) {
            String claim = user.getString("memberCode") + "/" + bond.getString("activeId") + "/" + bond.getString("templateId");
            if (claims.contains(claim)) {
                return ApiReply.fail(CODE_CLAIMED, "您已领取过该优惠券");
            }
            if (claimCount(bond) >= bond.getIntValue("stock")) {
                return ApiReply.fail(CODE_SOLD_OUT, "优惠券已领完");
            }
            claims.add(claim);
        }
        return ApiReply.ok(null);
    }

    /** The logged-in user when the body's memberCode is theirs, else null. */
    private JSONObject member(ApiRequest request) {
        String userId = UsersApi.loggedInUser(state, request);
        for (JSONObject user : state.users().toJavaList(JSONObject.class)) {
            if (user.getString("userId").equals(userId)
                    && user.getString("memberCode").equals(request.body().getString("memberCode"))) {
                return user;
            }
        }
        return null;
    }

    /** 10004 for an unknown or expired token, else 40001 (the memberCode is not the user's). */
    private ApiReply memberRefused(ApiRequest request) {
        return UsersApi.loggedInUser(state, request) == null ? UsersApi.tokenInvalid()
                : ApiReply.fail(StubServer.CODE_BAD_PARAM, "参数错误");
    }

    private JSONObject bond(String activeId, String templateId) {
        for (JSONObject bond : home.getJSONArray("bonds").toJavaList(JSONObject.class)) {
            if (bond.getString("activeId").equals(activeId) && bond.getString("templateId").equals(templateId)) {
                return bond;
            }
        }
        return null;
    }

    private int claimCount(JSONObject bond) {
        String suffix = "/" + bond.getString("activeId") + "/" + bond.getString("templateId");
        synchronized (claims) {
            return (int) claims.stream().filter(claim -> claim.endsWith(suffix)).count();
        }
    }
}
