/*
 * Part of the small working replacement for the app's backend (stubs/server): the version check
 * UpdateManager calls, outside the {res, body} envelope.
 */
package ibp.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

final class AppVersionApi {

    private AppVersionApi() {
    }

    static void register(StubServer server) throws IOException {
        ServerState state = server.state();
        JSONObject releases;
        try (InputStream in = AppVersionApi.class.getResourceAsStream("update.json")) {
            if (in == null) {
                throw new IOException("update.json not on the class path");
            }
            releases = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("releases");
        }
        server.get("/servers.api/appVersionApi/checkVersion", request -> checkVersion(state, releases, request));
    }

    /**
     * GET ?platform=android&amp;version=x.y.z →
     * {"data":{version, newAppUrl, forceUpdate, updateHints, size}} of the latest release (the one of
     * update.json a test offered, else the seed's); newAppUrl is "" (no update) when the caller's
     * version is not older than it.
     */
    private static ApiReply checkVersion(ServerState state, JSONObject releases, ApiRequest request) throws IOException {
        String platform = request.query("platform");
        String current = request.query("version");
        if (platform == null || current == null || current.isEmpty()) {
            return ApiReply.status(400, "缺少参数 platform 或 version");
        }
        String offered = state.offeredRelease();
        JSONObject latest = offered != null && "android".equals(platform) ? releases.getJSONObject(offered) : state.app(platform);
        if (latest == null) {
            return ApiReply.status(404, "不支持的平台: " + platform);
        }
        String file = latest.getString("file");
        byte[] apk = StubServer.readFile(file);
        if (apk == null) {
            throw new IOException("files/" + file + " not on the class path");
        }
        boolean older = compareVersions(current, latest.getString("version")) < 0;
        JSONObject data = new JSONObject();
        data.put("version", latest.getString("version"));
        data.put("newAppUrl", older ? request.absoluteUrl("files/" + file) : "");
        data.put("forceUpdate", latest.getBooleanValue("forceUpdate"));
        data.put("updateHints", latest.getString("updateHints"));
        data.put("size", apk.length);
        JSONObject reply = new JSONObject();
        reply.put("data", data);
        return ApiReply.json(reply);
    }

    /** Compares dotted versions part by part as numbers ("1.10" > "1.9"); a missing or non-numeric part counts 0. */
    private static int compareVersions(String a, String b) {
        String[] left = a.split("\\.");
        String[] right = b.split("\\.");
        for (int i = 0; i < Math.max(left.length, right.length); i++) {
            int diff = Integer.compare(part(left, i), part(right, i));
            if (diff != 0) {
                return diff;
            }
        }
        return 0;
    }

    private static int part(String[] parts, int index) {
        if (index >= parts.length) {
            return 0;
        }
        try {
            return Integer.parseInt(parts[index].trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
