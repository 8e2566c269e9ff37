/*
 * Sends Weex HTTP requests through OkHttp instead of the default URL-connection path. The request
 * body is treated as a single key=value pair and sent as a one-field form POST, with the request's
 * paramMap copied in as headers. The call runs asynchronously with 10-second timeouts. Only a 200
 * response whose body converts to text counts as success. Network errors, other status codes and
 * conversion failures all go through onHttpFailure. Both outcomes reach Weex solely through
 * listener.onHttpFinish, with statusCode and errorMsg telling them apart. The event reporter
 * delegate is kept for code paths that still use the inherited HttpURLConnection flow.
 */
package com.vk.weex.adapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSOkHttp3Instrumentation;
import com.socks.library.KLog;
import com.taobao.weex.adapter.DefaultWXHttpAdapter;
import com.taobao.weex.adapter.IWXHttpAdapter;
import com.taobao.weex.common.WXRequest;
import com.taobao.weex.common.WXResponse;
import com.taobao.weex.urlconnection.ByteArrayRequestEntity;
import com.taobao.weex.urlconnection.WeexURLConnectionManager;
import com.aldemex.http.convert.StringConvert;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

@NBSInstrumented
public class InterceptWXHttpAdapter extends DefaultWXHttpAdapter {

    /**
     * Replaces the inherited connection-based sending entirely, so createConnection and the
     * reporter delegate are not reached from this method.
     */
    @Override
    public void sendRequest(WXRequest request, IWXHttpAdapter.OnHttpListener listener) {
        okhttpRequest(request, listener);
    }

    @Override
    protected HttpURLConnection createConnection(URL url) throws IOException {

        return super.createConnection(url);
    }

    @NonNull
    @Override
    public IEventReporterDelegate getEventReporterDelegate() {
        // Each call builds a new delegate with its own WeexURLConnectionManager, so a single
        // exchange must use one delegate for preConnect, postConnect and the response stream.
        return new IEventReporterDelegate() {

            WeexURLConnectionManager manager = new WeexURLConnectionManager(null);

            @Override
            public void preConnect(HttpURLConnection connection, @Nullable String data) {
                ByteArrayRequestEntity requestEntity = null;
                if (data != null) {
                    requestEntity = new ByteArrayRequestEntity(data.getBytes());
                }
                try {
                    manager.preConnect(connection, requestEntity);
                } catch (Throwable e) {
                    // Any throwable during preConnect is wrapped in an IOException and reported as
                    // a failed exchange rather than propagated to the caller.
                    manager.httpExchangeFailed(new IOException("Exception on preConnect", e));
                }
            }

            @Override
            public void postConnect() {
                try {
                    manager.postConnect();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public InputStream interpretResponseStream(@Nullable InputStream inputStream) {
                return manager.interpretResponseStream(inputStream);
            }

            @Override
            public void httpExchangeFailed(IOException e) {
                manager.httpExchangeFailed(e);
            }
        };
    }

    /**
     * listener may be null; every callback below checks it before use.
     */
    private void okhttpRequest(WXRequest request, IWXHttpAdapter.OnHttpListener listener) {
        if (listener != null) {
            listener.onHttpStart();
        }

        // Body parsing examples: "a=1" gives key "a" and value "1"; "a=1&b=2" gives key "a" and
        // value "1&b=2"; "=x", "a=" or a body with no '=' is sent whole under the key "data"; a
        // null body sends an empty "data" field.
        String key = "data";
        String value = "";
        if (request.body != null) {
            int index = request.body.indexOf('=');
            if (index > 0 && index < request.body.length() - 1) {
                key = request.body.substring(0, index);
                value = request.body.substring(index + 1);
            } else {
                value = request.body;
            }
        }


        // A new client is built per request, so no connection pool or settings are shared between
        // Weex requests.
        OkHttpClient client = NBSOkHttp3Instrumentation.builderInit()
                .connectTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .build();

        // The form always carries exactly one field, and the request is always a POST whatever
        // method the Weex request asked for.
        IBPFormBody formBody = new IBPFormBody.Builder()
                .add(key, value)
                .build();

        //创建Request
        final Request.Builder requestBuilder = new Request.Builder()
                .url(request.url)
                .post(formBody);


        // Null header names are skipped. Because header() replaces earlier values, a User-Agent
        // set here and then set again by the else branch ends up with the same value, and a
        // paramMap Content-Type replaces any default.
        if (request.paramMap != null) {
            for (Map.Entry<String, String> entry : request.paramMap.entrySet()) {
                String headerName = entry.getKey();
                if (headerName == null) {
                    continue;
                }
                if (headerName.equalsIgnoreCase("User-Agent")) {
                    requestBuilder.header("User-Agent", entry.getValue());
                }
                if (headerName.equalsIgnoreCase("Content-Type")) {
                    requestBuilder.header("Content-Type", entry.getValue());
                } else {
                    requestBuilder.header(entry.getKey(), entry.getValue());
                }
            }
        }

        KLog.e("InterceptWXHttp", "Weex 异步请求数据 key:" + key + " 请求:" + value + "\n" + request.url);

        Request okRequest = requestBuilder.build();

        // client is declared as OkHttpClient, so the instanceof test always holds for this
        // non-null builder result and the instrumented newCall is used.
        Call call = !(client instanceof OkHttpClient) ? client.newCall(okRequest) : NBSOkHttp3Instrumentation.newCall(client, okRequest);

        // The callbacks run on OkHttp's worker threads, so the listener is invoked off the main
        // thread.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A transport failure has no HTTP status and is reported with code -1.
                onHttpFailure(listener, -1, e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                // Any status other than 200, including other 2xx codes, counts as failure; the
                // body is closed unread to release the connection.
                if (response.code() != 200) {
                    response.close();
                    onHttpFailure(listener, response.code(), "");
                    return;
                }
                WXResponse wxResponse = new WXResponse();
                wxResponse.statusCode = String.valueOf(response.code());
                String responseText = "";

                try {
                    responseText = new StringConvert().convertResponse(response);
                } catch (Throwable throwable) {
                    // A body that cannot be converted is reported as a failure that still carries
                    // status 200, with the converter's message.
                    onHttpFailure(listener, 200, throwable.getMessage());
                    return;
                }

                wxResponse.data = responseText;

                try {
                    KLog.e("InterceptWXHttp", "Weex 异步请求返回 onSuccess:" + responseText);
                    // originalData holds the same text re-encoded as UTF-8 bytes; if that encoding
                    // throws, originalData stays unset but the response is still delivered.
                    wxResponse.originalData = responseText.getBytes("UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                if (listener != null) {
                    listener.onHttpFinish(wxResponse);
                }
            }
        });
    }


    /**
     * Failures are sent through onHttpFinish like successes; consumers tell them apart by
     * statusCode and the presence of errorMsg.
     */
    private void onHttpFailure(IWXHttpAdapter.OnHttpListener listener, int code, String errorMsg) {
        KLog.e("robin", "Weex 异步请求返回 code:" + code + " onError:" + errorMsg);
        WXResponse wxResponse = new WXResponse();
        wxResponse.statusCode = String.valueOf(code);
        wxResponse.errorMsg = errorMsg;
        if (listener != null) {
            listener.onHttpFinish(wxResponse);
        }
    }


}
