/*
 * Part of the small working replacement for the app's backend (stubs/server): fileApi, the upload a
 * Weex page asks for (GeneralModule.uploadFile, multipart part "file" with the envelope in "data");
 * the files are kept in memory and served back by their id.
 */
package ibp.server;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

final class FileApi {

    private static final String DOWNLOAD = "/servers.api/fileApi/download";

    private final Map<String, ApiRequest.Upload> files = new ConcurrentHashMap<>();
    private final AtomicInteger nextId = new AtomicInteger(1);

    private FileApi() {
    }

    static void register(StubServer server) {
        FileApi api = new FileApi();
        server.envelope("/servers.api/fileApi/uploadFile", api::upload);
        server.get(DOWNLOAD, api::download);
    }

    /** Part "file" → {id, url, fileName}; no file part is 40001. */
    private ApiReply upload(ApiRequest request) {
        ApiRequest.Upload file = request.file("file");
        if (file == null || file.bytes.length == 0) {
            return ApiReply.fail(StubServer.CODE_BAD_PARAM, "文件为空");
        }
        String id = String.valueOf(nextId.getAndIncrement());
        files.put(id, file);
        JSONObject body = new JSONObject();
        body.put("id", id);
        body.put("url", request.absoluteUrl(DOWNLOAD + "?id=" + id));
        body.put("fileName", file.fileName);
        return ApiReply.ok(body);
    }

    /** GET ?id= → the uploaded bytes, 404 for an unknown id. */
    private ApiReply download(ApiRequest request) {
        String id = request.query("id");
        ApiRequest.Upload file = id == null ? null : files.get(id);
        if (file == null) {
            return ApiReply.status(404, "Not Found: " + id);
        }
        return new ApiReply(200, "application/octet-stream", file.bytes);
    }
}
