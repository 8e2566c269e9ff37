/*
 * Part of the small working replacement for the app's backend (stubs/server): homeApi, the data the
 * app loads at start (cities and markets, register cities, APK address, splash ad).
 */
package ibp.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.LocalDate;

final class HomeApi {

    private static final String BASE = "/servers.api/homeApi/";

    private HomeApi() {
    }

    /**
     * Each handler calls ServerState's cities(), ads() or app() when a request arrives, not here
     * at registration.
     */
    static void register(StubServer server) {
        ServerState state = server.state();
        server.envelope(BASE + "getCityList", request -> ApiReply.ok(cityList(state, request)));
        server.envelope(BASE + "getCitys", request -> ApiReply.ok(registerCities(state)));
        server.envelope(BASE + "getMarketList", request -> ApiReply.ok(baseInfo(state, request)));
        server.envelope(BASE + "getPosition", request -> ApiReply.ok(currentAd(state, request)));
    }

    /** {cityList:[{cityName, cityId, firstLetter, marketList:[MarketModel]}]}, cities without markets too. */
    private static JSONObject cityList(ServerState state, ApiRequest request) {
        JSONArray cityList = new JSONArray();
        // Each city needs a "markets" array, which may be empty; if the key is missing,
        // getJSONArray gives null and the inner loop throws.
        for (JSONObject city : state.cities().toJavaList(JSONObject.class)) {
            JSONArray marketList = new JSONArray();
            for (JSONObject market : city.getJSONArray("markets").toJavaList(JSONObject.class)) {
                JSONObject item = new JSONObject();
                item.put("marketId", market.getString("marketId"));
                item.put("marketName", market.getString("marketName"));
                // getDoubleValue gives 0.0 when a coordinate is missing, so the market still
                // appears, at 0,0.
                item.put("latitude", market.getDoubleValue("latitude"));
                item.put("longitude", market.getDoubleValue("longitude"));
                item.put("parking", market.getString("parking"));
                // A relative image path such as files/m.png becomes base + path; a URL with a
                // scheme, or null, passes through unchanged.
                item.put("img", request.absoluteUrl(market.getString("img")));
                // Each market item repeats its city's id and name, so a market read on its own
                // still carries its city.
                item.put("cityId", city.getString("cityId"));
                item.put("cityName", city.getString("cityName"));
                marketList.add(item);
            }
            // Using cityOf here keeps the city fields identical to those of getCitys.
            JSONObject item = cityOf(city);
            item.put("marketList", marketList);
            cityList.add(item);
        }
        JSONObject body = new JSONObject();
        body.put("cityList", cityList);
        return body;
    }

    /** {cityList:[{cityName, cityId, firstLetter}]}: every city a user can register in. */
    private static JSONObject registerCities(ServerState state) {
        JSONArray cityList = new JSONArray();
        for (JSONObject city : state.cities().toJavaList(JSONObject.class)) {
            cityList.add(cityOf(city));
        }
        JSONObject body = new JSONObject();
        body.put("cityList", cityList);
        return body;
    }

    private static JSONObject cityOf(JSONObject city) {
        JSONObject item = new JSONObject();
        item.put("cityName", city.getString("cityName"));
        item.put("cityId", city.getString("cityId"));
        item.put("firstLetter", city.getString("firstLetter"));
        return item;
    }

    /** {androidUrl}: where the latest Android package is downloaded (the About page's QR code). */
    private static JSONObject baseInfo(ServerState state, ApiRequest request) {
        JSONObject body = new JSONObject();
        JSONObject android = state.app("android");
        // With no "android" entry in the state, the field is "" instead of a URL; a file app.apk
        // is served as base + "files/app.apk".
        body.put("androidUrl", android == null ? "" : request.absoluteUrl("files/" + android.getString("file")));
        return body;
    }

    /** AdvertisingModel {adId, adImg, adUrl} of the first ad running today; null when none runs. */
    private static JSONObject currentAd(ServerState state, ApiRequest request) {
        // LocalDate.now() uses the server's default time zone, so the day can change at a
        // different moment than on the phone.
        LocalDate today = LocalDate.now();
        for (JSONObject ad : state.ads().toJavaList(JSONObject.class)) {
            // Both ends are inclusive: an ad whose beginTime and endTime are both today runs
            // today. Dates must be ISO yyyy-MM-dd, or LocalDate.parse throws. Ads are checked in
            // list order, so the first match wins when several overlap.
            if (!today.isBefore(LocalDate.parse(ad.getString("beginTime")))
                    && !today.isAfter(LocalDate.parse(ad.getString("endTime")))) {
                JSONObject body = new JSONObject();
                body.put("adId", ad.getString("adId"));
                body.put("adImg", request.absoluteUrl(ad.getString("img")));
                body.put("adUrl", request.absoluteUrl(ad.getString("url")));
                return body;
            }
        }
        // With a null body, ApiReply.ok sends only the res part.
        return null;
    }
}
