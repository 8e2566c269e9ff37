/*
 * Part of the small working replacement for the app's backend (stubs/server): an HTTP server on
 * loopback that answers the app's endpoints from seed.json and in-memory state.
 */
package ibp.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;

/**
 * The app's URLs keep their path when a setting points them here, so requests are routed by path:
 * {@code /servers.api/homeApi/getCityList}, {@code /member.api/...}, {@code /parkmanager_web/...}.
 * A doubled slash ({@code /servers.api//usersApi/...}) is the same path.
 *
 * <p>Envelope endpoints take a POST whose form field (or multipart part) {@code data} is
 * {"head":{...},"body":{...}} and answer {"res":{"code","msg"},"body":{...}}; a missing or bad
 * {@code data} is answered with {@link #CODE_BAD_PARAM}. Plain endpoints get the query and answer
 * what they build. {@code /files/<name>} serves resources/ibp/server/files/<name>.
 *
 * <p>Seeded users carry {@code passwordHash} = Utils.md5(password, "aldemex-huge", 6) as the app
 * computes it (seed.json's _about names the password).
 *
 * <p>Run: {@code StubServer.main("8080")}; tests: {@code StubServer.start(0)}, {@link #baseUrl()},
 * {@link #stop()}.
 */
public final class StubServer {

    static final int CODE_SUCCESS = 10000;
    /** The app names no code for a bad parameter; 40001 is the one its callers treat as a refusal. */
    static final int CODE_BAD_PARAM = 40001;

    private static final String FILES_PREFIX = "/files/";

    /** Functional part of an endpoint: reads the request, answers a reply. */
    interface Endpoint {
        ApiReply handle(ApiRequest request) throws IOException;
    }

    private static final class Route {
        final String method;
        final boolean envelope;
        final Endpoint endpoint;

        Route(String method, boolean envelope, Endpoint endpoint) {
            this.method = method;
            this.envelope = envelope;
            this.endpoint = endpoint;
        }
    }

    private final Map<String, Route> routes = new HashMap<>();
    private final ServerState state;
    private final HttpServer server;

    private StubServer(int port) throws IOException {
        state = ServerState.fromSeed();
        HomeApi.register(this);
        AppVersionApi.register(this);
        UsersApi.register(this);
        SmsApi.register(this);
        WxLoginApi.register(this);
        // market choice: permissions in the chosen market
        MarketPermissionApi.register(this);
        // home page: home data, menu config, message and approval counts, masking ads and coupons
        HomeDataApi.register(this);
        MaskingAdsApi.register(this);
        // services: home shortcuts saved, the checks before a service opens, contracts and their reports
        ServiceApi.register(this);
        // 发现: activities and company wall (discover.json)
        DiscoverApi.register(this);
        // 个人中心 (Me tab, settings): MeApi over me.json
        MeApi.register(this);
        // 抽奖
        LotteryApi.register(this);
        // Weex uploads (GeneralModule.uploadFile)
        FileApi.register(this);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::dispatch);
        server.start();
    }

    /** Starts a server on 127.0.0.1; port 0 takes a free port. */
    public static StubServer start(int port) throws IOException {
        return new StubServer(port);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        StubServer stubServer = start(port);
        System.out.println("Stand-in server: " + stubServer.baseUrl());
    }

    /** e.g. http://127.0.0.1:34567/ */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    public ServerState state() {
        return state;
    }

    /** An endpoint in the {head, body} / {res, body} envelope, reached by POST. */
    void envelope(String path, Endpoint endpoint) {
        routes.put(path, new Route("POST", true, endpoint));
    }

    /** A plain GET endpoint: the handler reads the query and builds the whole reply. */
    void get(String path, Endpoint endpoint) {
        routes.put(path, new Route("GET", false, endpoint));
    }

    /** The bytes of resources/ibp/server/files/name, or null when there is no such file. */
    static byte[] readFile(String name) throws IOException {
        if (!name.matches("[A-Za-z0-9_-][A-Za-z0-9._-]*")) {
            return null;
        }
        try (InputStream in = StubServer.class.getResourceAsStream("files/" + name)) {
            return in == null ? null : in.readAllBytes();
        }
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        ApiReply reply;
        try {
            String path = exchange.getRequestURI().getPath().replaceAll("/{2,}", "/");
            Route route = routes.get(path);
            state.requests().add(path);
            if (path.startsWith(FILES_PREFIX) && "GET".equals(exchange.getRequestMethod())) {
                reply = serveFile(path.substring(FILES_PREFIX.length()));
            } else if (route == null) {
                reply = ApiReply.status(404, "Not Found: " + path);
            } else if (!route.method.equals(exchange.getRequestMethod())) {
                reply = ApiReply.status(405, "Method Not Allowed");
            } else {
                ApiRequest request = ApiRequest.read(exchange, baseUrl());
                if (route.envelope && !request.readEnvelope()) {
                    reply = ApiReply.fail(CODE_BAD_PARAM, "参数错误");
                } else if (route.envelope && state.failure(path) != null) {
                    reply = ApiReply.fail(state.failure(path), "服务异常");
                } else if (route.envelope && state.answersEmpty(path)) {
                    reply = ApiReply.status(200, "");
                } else {
                    reply = route.endpoint.handle(request);
                }
            }
        } catch (RuntimeException | IOException e) {
            e.printStackTrace();
            reply = ApiReply.status(500, e.toString());
        }
        send(exchange, reply);
    }

    private static ApiReply serveFile(String name) throws IOException {
        byte[] bytes = readFile(name);
        if (bytes == null) {
            return ApiReply.status(404, "Not Found: " + FILES_PREFIX + name);
        }
        String type;
        if (name.endsWith(".png")) {
            type = "image/png";
        } else if (name.endsWith(".apk")) {
            type = "application/vnd.android.package-archive";
        } else if (name.endsWith(".html")) {
            type = "text/html; charset=utf-8";
        } else {
            type = "application/octet-stream";
        }
        return new ApiReply(200, type, bytes);
    }

    private static void send(HttpExchange exchange, ApiReply reply) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        exchange.sendResponseHeaders(reply.status, reply.bytes.length == 0 ? -1 : reply.bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.bytes);
        }
    }
}
