/*
 * A singleton that owns one OkHttpClient with 10-second connect, read and write timeouts, plus a
 * Handler on the main looper. PostRequest creates its calls on this client and posts its callbacks
 * through the handler. An interceptor reads the "ibp.server" system property on every request and
 * replaces the scheme, host and port. Changing the property therefore affects later requests
 * without rebuilding the client. post(url) is static and only creates a PostRequest.
 */
package com.aldemex.http;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.aldemex.http.request.PostRequest;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * 网络请求入口：持有全局唯一的 OkHttpClient，回调统一切回主线程
 */
public class VKHttp {

    /**
     * 默认超时时间(秒)，与 App 的 HTTP_TIME_OUT_S 一致
     */
    private static final long DEFAULT_TIME_OUT_S = 10;

    /**
     * 系统属性：服务器基地址(如 http://127.0.0.1:8080/)。设置后每个请求的 scheme、host、port
     * 换成它的，路径和参数不变；未设置时请求地址不变。每次请求时读取
     */
    public static final String SERVER_PROPERTY = "ibp.server";

    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed
     * instance to other threads.
     */
    private static volatile VKHttp instance;

    private final OkHttpClient okHttpClient;

    /**
     * Looper.getMainLooper works from any thread, so the instance may be created off the main
     * thread.
     */
    private final Handler delivery = new Handler(Looper.getMainLooper());

    private Application context;

    private VKHttp() {
        okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(DEFAULT_TIME_OUT_S, TimeUnit.SECONDS)
                .readTimeout(DEFAULT_TIME_OUT_S, TimeUnit.SECONDS)
                .writeTimeout(DEFAULT_TIME_OUT_S, TimeUnit.SECONDS)
                .addInterceptor(new ServerInterceptor())
                .build();
    }

    public static VKHttp getInstance() {
        if (instance == null) {
            synchronized (VKHttp.class) {
                if (instance == null) {
                    instance = new VKHttp();
                }
            }
        }
        return instance;
    }

    /**
     * 在 Application.onCreate 中调用
     */
    public void init(Application app) {
        context = app;
    }

    public static <T> PostRequest<T> post(String url) {
        return new PostRequest<>(url);
    }

    public OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }

    /**
     * 主线程 Handler，异步回调经它分发
     */
    public Handler getDelivery() {
        return delivery;
    }

    /**
     * 按 {@link #SERVER_PROPERTY} 改写请求地址
     */
    private static class ServerInterceptor implements Interceptor {
        @Override
        public okhttp3.Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            String server = System.getProperty(SERVER_PROPERTY);
            // HttpUrl.parse returns null for a malformed or non-http(s) value, so such a property
            // leaves requests unchanged, the same as an unset one.
            HttpUrl base = server == null ? null : HttpUrl.parse(server);
            if (base == null) {
                return chain.proceed(request);
            }
            HttpUrl url = request.url().newBuilder()
                    .scheme(base.scheme())
                    .host(base.host())
                    .port(base.port())
                    .build();
            return chain.proceed(request.newBuilder().url(url).build());
        }
    }
}
