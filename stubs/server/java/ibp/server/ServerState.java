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
import java.security.SecureRandom;
import java.time.Duration;
import java.time.Instant;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ServerState {

    /** [{cityId, cityName, firstLetter, markets:[{marketId, marketName, latitude, longitude, parking, img}]}] */
    private final JSONArray cities;
    /** [{adId, img, url, beginTime, endTime (yyyy-MM-dd, inclusive)}] */
    private final JSONArray ads;
    /** platform -> {version, file, forceUpdate, updateHints} */
    private final JSONObject apps;
    /**
     * [{userId, account, passwordHash, memberCode, userName, cityId, openid, permission, markets:[marketId]}];
     * passwordHash is what the app sends (Utils.md5(password, "aldemex-huge", 6)), "" while none is set.
     */
    private final JSONArray users;
    /** path -> the failure code its envelope endpoint answers instead, set by a test */
    private final Map<String, Integer> failures = new ConcurrentHashMap<>();
    /** the paths whose envelope endpoint answers an empty body instead, set by a test */
    private final java.util.Set<String> emptyAnswers = ConcurrentHashMap.newKeySet();
    /** the paths requested, in order */
    private final List<String> requests = new CopyOnWriteArrayList<>();

    /** How long an SMS code and a login token hold. */
    static final Duration CODE_LIFETIME = Duration.ofMinutes(5);
    static final Duration TOKEN_LIFETIME = Duration.ofDays(7);

    private final SecureRandom random = new SecureRandom();
    /** phone + "/" + type -> the code last sent for it */
    private final Map<String, Issued> smsCodes = new HashMap<>();
    /** phone -> the code last sent to it, whatever its type (what the user reads on the phone) */
    private final Map<String, String> lastSms = new HashMap<>();
    /** accessToken -> userId */
    private final Map<String, Issued> tokens = new HashMap<>();
    /** WeChat auth code -> openid, each usable once */
    private final Map<String, String> wxCodes = new HashMap<>();
    private Duration clockOffset = Duration.ZERO;

    /** A value handed out until a time. */
    private static final class Issued {
        final String value;
        final Instant expires;

        Issued(String value, Instant expires) {
            this.value = value;
            this.expires = expires;
        }
    }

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

    /** From now on the envelope endpoint at path answers HTTP 200 with an empty body. */
    public void answerEmpty(String path) {
        emptyAnswers.add(path);
    }

    boolean answersEmpty(String path) {
        return emptyAnswers.contains(path);
    }

    /** The paths requested so far, in order (a doubled slash counted as one). */
    public List<String> requests() {
        return requests;
    }

    /** The user with this account (phone), or null. */
    JSONObject user(String account) {
        return find("account", account);
    }

    /** The user bound to this WeChat openid, or null. */
    JSONObject userByOpenid(String openid) {
        return find("openid", openid);
    }

    private JSONObject find(String key, String value) {
        if (value == null || value.isEmpty()) {
            return null;
        }
        for (int i = 0; i < users.size(); i++) {
            JSONObject user = users.getJSONObject(i);
            if (value.equals(user.getString(key))) {
                return user;
            }
        }
        return null;
    }

    /** Registers a phone (first code login): no password yet, no permissions, no company markets. */
    synchronized JSONObject addUser(String account, String cityId) {
        int number = 10001 + users.size();
        JSONObject user = new JSONObject();
        user.put("userId", String.valueOf(number));
        user.put("account", account);
        user.put("passwordHash", "");
        user.put("memberCode", "M" + number);
        user.put("userName", account);
        user.put("cityId", cityId == null ? "" : cityId);
        user.put("permission", "");
        user.put("markets", new JSONArray());
        users.add(user);
        return user;
    }

    /** Sends a new 6-digit code to the phone for this type (1 注册, 2 重置密码, 4 登录, 5 微信绑定); the older one no longer holds. */
    synchronized String issueSmsCode(String phone, String type) {
        String code = String.format("%06d", random.nextInt(1_000_000));
        smsCodes.put(phone + "/" + type, new Issued(code, now().plus(CODE_LIFETIME)));
        lastSms.put(phone, code);
        return code;
    }

    /** 10000 when the code is the one sent for phone and type and still holds (it is then used up), 40005 when it has expired, else 40003. */
    synchronized int useSmsCode(String phone, String type, String code) {
        Issued issued = smsCodes.get(phone + "/" + type);
        if (issued == null || !issued.value.equals(code)) {
            return 40003;
        }
        if (now().isAfter(issued.expires)) {
            return 40005;
        }
        smsCodes.remove(phone + "/" + type);
        return StubServer.CODE_SUCCESS;
    }

    /** The last code sent to the phone (the SMS its owner reads), or null when none was sent. */
    public synchronized String lastSmsCode(String phone) {
        return lastSms.get(phone);
    }

    synchronized String issueToken(String userId) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, new Issued(userId, now().plus(TOKEN_LIFETIME)));
        return token;
    }

    /** The user id the token was issued to, or null when it is unknown or has expired. */
    synchronized String tokenUser(String token) {
        Issued issued = token == null ? null : tokens.get(token);
        return issued == null || now().isAfter(issued.expires) ? null : issued.value;
    }

    /** WeChat's part: the auth code it hands the app after its user (openid) agrees to log in. */
    public synchronized String issueWxCode(String openid) {
        String code = UUID.randomUUID().toString().replace("-", "");
        wxCodes.put(code, openid);
        return code;
    }

    /** The openid a WeChat auth code stands for, once; null for an unknown or used code. */
    synchronized String useWxCode(String code) {
        return code == null ? null : wxCodes.remove(code);
    }

    /** The server's clock, which tests move on (advanceClock) instead of waiting. */
    synchronized Instant now() {
        return Instant.now().plus(clockOffset);
    }

    public synchronized void advanceClock(Duration duration) {
        clockOffset = clockOffset.plus(duration);
    }

    // 服务 (ServiceApi): the home shortcuts users saved, the contracts the park ended

    /** userId + "/" + marketId → serverNos ("201,101,206") */
    private final Map<String, String> serverButtons = new HashMap<>();
    private final java.util.Set<String> endedContracts = new java.util.HashSet<>();

    synchronized void saveServerButtons(String userId, String marketId, String serverNos) {
        serverButtons.put(userId + "/" + marketId, serverNos);
    }

    /** The home shortcuts ("201,101,206") the user last saved for the park, or null when none. */
    public synchronized String serverButtons(String userId, String marketId) {
        return serverButtons.get(userId + "/" + marketId);
    }

    /** The park ends the lease contract: from now on it is in no contract list and has no report. */
    public synchronized void endContract(String contNo) {
        endedContracts.add(contNo);
    }

    synchronized boolean contractEnded(String contNo) {
        return endedContracts.contains(contNo);
    }

    // 个人中心 (MeApi): logout ends the token

    /** The token no longer holds (logout). */
    synchronized void endToken(String token) {
        tokens.remove(token);
    }

    // 抽奖 (LotteryApi): the lottery's actives, draws and points, read from lottery.json

    private LotteryApi lottery;

    /** The lottery's state, e.g. to seed its draws or read a member's draws. */
    public LotteryApi lottery() {
        return lottery;
    }

    void setLottery(LotteryApi lottery) {
        this.lottery = lottery;
    }

    // 版本检查 (AppVersionApi): which release the check offers

    /** a release of update.json by name; null: the seed's latest app */
    private String offeredRelease;

    /** From now on the version check offers update.json's release of this name ("bundles", "installed"). */
    public synchronized void offerRelease(String name) {
        offeredRelease = name;
    }

    synchronized String offeredRelease() {
        return offeredRelease;
    }
}
