/*
 * Part of the small working replacement for the app's backend (stubs/server): the server's data,
 * read from seed.json at start and held in memory (each server its own copy).
 */
package ibp.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ServerState {

    /** [{cityId, cityName, firstLetter, markets:[{marketId, marketName, latitude, longitude, parking, img}]}] */
    private final JSONArray cities;
    /** [{adId, img, url, beginTime, endTime (yyyy-MM-dd, inclusive)}] */
    private final JSONArray ads;
    /** platform -> {version, file, forceUpdate, updateHints} */
    private final JSONObject apps;
    /** [{userId, account, passwordHash, memberCode, userName}] */
    private final JSONArray users;
    /** path -> the failure code its envelope endpoint answers instead, set by a test */
    private final Map<String, Integer> failures = new ConcurrentHashMap<>();
    /** the paths requested, in order */
    private final List<String> requests = new CopyOnWriteArrayList<>();

    private ServerState(JSONObject seed) {
        cities = seed.getJSONArray("cities");
        ads = seed.getJSONArray("ads");
        apps = seed.getJSONObject("apps");
        users = seed.getJSONArray("users");
    }

    static ServerState fromSeed() throws IOException {
        try (InputStream in = ServerState.class.getResourceAsStream("seed.json")) {
            if (in == null) {
                throw new IOException("seed.json not on the class path");
            }
            return new ServerState(JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
        }
    }

    JSONArray cities() {
        return cities;
    }

    JSONArray ads() {
        return ads;
    }

    /** The latest release for the platform, or null when there is none. */
    JSONObject app(String platform) {
        return apps.getJSONObject(platform);
    }

    JSONArray users() {
        return users;
    }

    /** From now on the envelope endpoint at path (e.g. /servers.api/homeApi/getCityList) answers {res:{code}} with no body. */
    public void failWith(String path, int code) {
        failures.put(path, code);
    }

    /** The failure code set for the path, or null. */
    Integer failure(String path) {
        return failures.get(path);
    }

    /** The paths requested so far, in order (a doubled slash counted as one). */
    public List<String> requests() {
        return requests;
    }
}
