/*
 * Collects form parameters and sends them as a form-encoded POST on VKHttp's shared client.
 * execute() blocks the calling thread; execute(Callback) runs asynchronously. In the async path,
 * the callback converts the body on OkHttp's worker thread, and deliver then posts onSuccess or
 * onError to the main thread. Each path through execute(Callback) delivers one callback.
 */
package com.aldemex.http.request;

import com.aldemex.http.VKHttp;
import com.aldemex.http.callback.Callback;
import com.aldemex.http.model.Response;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Request;

/**
 * 表单(application/x-www-form-urlencoded)方式的 POST 请求
 */
public class PostRequest<T> {

    private final String url;
    /**
     * Insertion order is kept in the form body. Setting a key again replaces its value but keeps
     * its first position.
     */
    private final Map<String, String> params = new LinkedHashMap<>();

    public PostRequest(String url) {
        this.url = url;
    }

    public PostRequest<T> params(String key, String value) {
        params.put(key, value);
        return this;
    }

    /**
     * 同步请求，在调用线程执行
     */
    public okhttp3.Response execute() throws IOException {
        // Blocks the calling thread. The caller gets the raw response and must close it.
        return VKHttp.getInstance().getOkHttpClient().newCall(buildRequest()).execute();
    }

    /**
     * 异步请求，结果在主线程回调：只有 2xx 走 onSuccess，其余都走 onError
     */
    public void execute(final Callback<T> callback) {
        Request request;
        try {
            // Request.Builder.url throws IllegalArgumentException for a malformed or non-http(s)
            // URL. That error reaches onError with code -1 instead of propagating to the caller.
            request = buildRequest();
        } catch (IllegalArgumentException e) {
            deliver(callback, new Response<T>(null, -1, e), false);
            return;
        }
        VKHttp.getInstance().getOkHttpClient().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(callback, new Response<T>(null, -1, e), false);
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) {
                int code = response.code();
                // isSuccessful means a status code from 200 to 299.
                if (!response.isSuccessful()) {
                    // The body is never read on this path, so the response is closed here to
                    // release the connection.
                    response.close();
                    // Example: status 404 gives the message "HTTP 404 (4xx)".
                    IOException e = new IOException("HTTP " + code + " (" + code / 100 + "xx)");
                    deliver(callback, new Response<T>(null, code, e), false);
                    return;
                }
                try {
                    // Runs on OkHttp's worker thread. The converter is responsible for closing the
                    // response, as StringConvert does.
                    T body = callback.convertResponse(response);
                    deliver(callback, new Response<>(body, code, null), true);
                } catch (Throwable t) {
                    deliver(callback, new Response<T>(null, code, t), false);
                }
            }
        });
    }

    private Request buildRequest() {
        FormBody.Builder body = new FormBody.Builder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // Entries with null values are skipped, so params("k", null) sends nothing for k.
            if (entry.getValue() != null) {
                body.add(entry.getKey(), entry.getValue());
            }
        }
        return new Request.Builder().url(url).post(body.build()).build();
    }

    private void deliver(final Callback<T> callback, final Response<T> response, final boolean success) {
        // Posting to the main-looper handler runs callbacks on the UI thread, in the order they
        // were posted.
        VKHttp.getInstance().getDelivery().post(new Runnable() {
            @Override
            public void run() {
                if (success) {
                    callback.onSuccess(response);
                } else {
                    callback.onError(response);
                }
            }
        });
    }
}
