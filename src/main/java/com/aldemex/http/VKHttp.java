package com.aldemex.http;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.aldemex.http.request.PostRequest;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * 网络请求入口：持有全局唯一的 OkHttpClient，回调统一切回主线程
 */
public class VKHttp {

    /**
     * 默认超时时间(秒)，与 App 的 HTTP_TIME_OUT_S 一致
     */
    private static final long DEFAULT_TIME_OUT_S = 10;

    private static volatile VKHttp instance;

    private final OkHttpClient okHttpClient;

    private final Handler delivery = new Handler(Looper.getMainLooper());

    private Application context;

    private VKHttp() {
        okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(DEFAULT_TIME_OUT_S, TimeUnit.SECONDS)
                .readTimeout(DEFAULT_TIME_OUT_S, TimeUnit.SECONDS)
                .writeTimeout(DEFAULT_TIME_OUT_S, TimeUnit.SECONDS)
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
}
