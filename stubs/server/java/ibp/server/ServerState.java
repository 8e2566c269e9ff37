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

public final class ServerState {

    /** [{cityId, cityName, firstLetter, markets:[{marketId, marketName, latitude, longitude, parking, img}]}] */
    private final JSONArray cities;
    /** [{adId, img, url, beginTime, endTime (yyyy-MM-dd, inclusive)}] */
    private final JSONArray ads;
    /** platform -> {version, file, forceUpdate, updateHints} */
    private final JSONObject apps;
    /** [{userId, account, passwordHash, memberCode, userName}] */
    private final JSONArray users;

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
}
