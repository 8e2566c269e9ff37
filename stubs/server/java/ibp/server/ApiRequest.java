/*
 * Part of the small working replacement for the app's backend (stubs/server): one request as the
 * endpoints see it (query, form or multipart fields, uploaded files, the {head, body} envelope).
 */
package ibp.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ApiRequest {

    /** A multipart part that carried a file name. */
    public static final class Upload {
        public final String fileName;
        public final byte[] bytes;

        Upload(String fileName, byte[] bytes) {
            this.fileName = fileName;
            this.bytes = bytes;
        }
    }

    private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)\"?");
    private static final Pattern NAME = Pattern.compile("\\bname=\"([^\"]*)\"");
    private static final Pattern FILE_NAME = Pattern.compile("\\bfilename=\"([^\"]*)\"");

    private final String base;
    private final Map<String, String> query = new HashMap<>();
    private final Map<String, String> fields = new HashMap<>();
    private final Map<String, Upload> files = new HashMap<>();
    private JSONObject head;
    private JSONObject body;

    private ApiRequest(String base) {
        this.base = base;
    }

    /**
     * Reads the query and, for a form-urlencoded or multipart body, its fields. Absolute URLs are
     * built on the Host the client used (so an emulator's 10.0.2.2 stays reachable), else on
     * fallbackBase.
     */
    static ApiRequest read(HttpExchange exchange, String fallbackBase) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host");
        ApiRequest request = new ApiRequest(host == null || host.isEmpty() ? fallbackBase : "http://" + host + "/");
        parseUrlEncoded(exchange.getRequestURI().getRawQuery(), request.query);
        byte[] content;
        try (InputStream in = exchange.getRequestBody()) {
            content = in.readAllBytes();
        }
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        Matcher boundary = type == null ? null : BOUNDARY.matcher(type);
        if (type != null && type.startsWith("multipart/") && boundary.find()) {
            request.parseMultipart(content, boundary.group(1));
        } else {
            parseUrlEncoded(new String(content, StandardCharsets.UTF_8), request.fields);
        }
        return request;
    }

    private static void parseUrlEncoded(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    /** multipart/form-data: parts with a file name go to files, the others to fields. */
    private void parseMultipart(byte[] content, String boundary) {
        // ISO-8859-1 maps each byte to one char, so the file bytes survive the split unchanged.
        String all = new String(content, StandardCharsets.ISO_8859_1);
        for (String part : all.split("--" + Pattern.quote(boundary))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (!part.startsWith("\r\n") || headerEnd < 0) {
                continue;   // the preamble and the closing "--"
            }
            String headers = new String(part.substring(2, headerEnd).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
            String data = part.substring(headerEnd + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            byte[] bytes = data.getBytes(StandardCharsets.ISO_8859_1);
            Matcher name = NAME.matcher(headers);
            if (!name.find()) {
                continue;
            }
            Matcher fileName = FILE_NAME.matcher(headers);
            if (fileName.find()) {
                files.put(name.group(1), new Upload(fileName.group(1), bytes));
            } else {
                fields.put(name.group(1), new String(bytes, StandardCharsets.UTF_8));
            }
        }
    }

    /** Parses the field data as {"head":{...},"body":{...}}; false when it is missing or not that. */
    boolean readEnvelope() {
        String data = fields.get("data");
        if (data == null || data.isEmpty()) {
            return false;
        }
        try {
            Object parsed = JSON.parse(data);
            if (!(parsed instanceof JSONObject)) {
                return false;
            }
            JSONObject envelope = (JSONObject) parsed;
            Object headValue = envelope.get("head");
            Object bodyValue = envelope.get("body");
            if (!(headValue instanceof JSONObject) || !(bodyValue == null || bodyValue instanceof JSONObject)) {
                return false;
            }
            head = (JSONObject) headValue;
            body = bodyValue == null ? new JSONObject() : (JSONObject) bodyValue;
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    /** The envelope's head (accessToken, cityId, clientOSType, memberCode, userId, version). */
    public JSONObject head() {
        return head;
    }

    /** The envelope's body; {} when the request sent none. */
    public JSONObject body() {
        return body;
    }

    public String query(String name) {
        return query.get(name);
    }

    public Upload file(String name) {
        return files.get(name);
    }

    /** A path served by this server (e.g. files/ad.png) as an absolute URL; a URL with a scheme stays. */
    public String absoluteUrl(String path) {
        if (path == null || path.isEmpty() || path.contains("://")) {
            return path;
        }
        return base + (path.startsWith("/") ? path.substring(1) : path);
    }
}
