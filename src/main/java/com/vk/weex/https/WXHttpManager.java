/*
 * Singleton that downloads a Weex page with OkHttp and reports to the task's listener. sendRequest
 * builds a GET for task.url and, on a 2xx reply, fills task.response with the body bytes. Every
 * outcome goes through deliver, which posts the listener call to the Handler that VKHttp supplies.
 */
package com.vk.weex.https;

import android.os.Handler;

import com.aldemex.http.VKHttp;
import com.taobao.weex.utils.WXLogUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 下载远程 Weex 页面（GET），结果经主线程回调给 WXHttpTask.requestListener
 */
public class WXHttpManager {

    private static final WXHttpManager instance = new WXHttpManager();

    private WXHttpManager() {
    }

    public static WXHttpManager getInstance() {
        return instance;
    }

    /**
     * 只有 2xx 才算成功；地址无效、网络错误、其他状态码都回调 onError
     */
    public void sendRequest(final WXHttpTask task) {
        // The Handler is fetched once, so every outcome, including the invalid-URL case below, is
        // posted through the same Handler.
        final Handler delivery = VKHttp.getInstance().getDelivery();
        Request request;
        try {
            request = new Request.Builder().url(task.url).get().build();
        } catch (IllegalArgumentException e) {
            WXLogUtils.e("WXHttpManager 地址无效: " + task.url, e);
            deliver(delivery, task, false);
            return;
        }
        VKHttp.getInstance().getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                WXLogUtils.e("WXHttpManager 请求失败: " + task.url, e);
                deliver(delivery, task, false);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // try-with-resources closes the body on every path, so the connection is released
                // even for error statuses.
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful() || body == null) {
                        deliver(delivery, task, false);
                        return;
                    }
                    WXHttpResponse wxResponse = new WXHttpResponse();
                    wxResponse.data = body.bytes();
                    // The response is stored on the task before delivery, so onSuccess can read
                    // task.response.
                    task.response = wxResponse;
                    deliver(delivery, task, true);
                }
            }
        });
    }

    private void deliver(Handler delivery, final WXHttpTask task, final boolean success) {
        // Without a listener nothing is posted, but on success the downloaded bytes remain on the
        // task.
        if (task.requestListener == null) {
            return;
        }
        delivery.post(new Runnable() {
            @Override
            public void run() {
                if (success) {
                    task.requestListener.onSuccess(task);
                } else {
                    task.requestListener.onError(task);
                }
            }
        });
    }
}
