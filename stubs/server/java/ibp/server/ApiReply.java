/*
 * Part of the small working replacement for the app's backend (stubs/server): one HTTP answer
 * (status, content type, bytes), with builders for the {res, body} envelope and plain JSON.
 */
package ibp.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;

final class ApiReply {

    private static final String JSON_TYPE = "application/json; charset=utf-8";

    final int status;
    final String contentType;
    final byte[] bytes;

    ApiReply(int status, String contentType, byte[] bytes) {
        this.status = status;
        this.contentType = contentType;
        this.bytes = bytes;
    }

    /** {"res":{"code":10000,"msg":"成功"},"body":body}; a null body is left out. */
    static ApiReply ok(Object body) {
        return envelope(StubServer.CODE_SUCCESS, "成功", body);
    }

    /** {"res":{"code":code,"msg":msg}} */
    static ApiReply fail(int code, String msg) {
        return envelope(code, msg, null);
    }

    static ApiReply envelope(int code, String msg, Object body) {
        JSONObject res = new JSONObject();
        res.put("code", code);
        res.put("msg", msg);
        JSONObject reply = new JSONObject();
        reply.put("res", res);
        reply.put("body", body);
        return json(reply);
    }

    /** Any JSON value as it is, for the endpoints outside the envelope. */
    static ApiReply json(Object json) {
        return new ApiReply(200, JSON_TYPE, JSON.toJSONString(json).getBytes(StandardCharsets.UTF_8));
    }

    static ApiReply status(int status, String text) {
        return new ApiReply(status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }
}
