/*
 * Plain stand-in for the Weex SDK (com.taobao.weex), which no registry serves: it lets the app's Weex
 * code run and does no more; no JavaScript runs.
 * The app's adapter overrides sendRequest; this one makes no request and reports a failure.
 */
package com.taobao.weex.adapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.taobao.weex.common.WXRequest;
import com.taobao.weex.common.WXResponse;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DefaultWXHttpAdapter implements IWXHttpAdapter {

    private static final IEventReporterDelegate NO_REPORTER = new IEventReporterDelegate() {
        @Override
        public void preConnect(HttpURLConnection connection, @Nullable String body) {
        }

        @Override
        public void postConnect() {
        }

        @Override
        public InputStream interpretResponseStream(@Nullable InputStream inputStream) {
            return inputStream;
        }

        @Override
        public void httpExchangeFailed(IOException e) {
        }
    };

    @Override
    public void sendRequest(WXRequest request, OnHttpListener listener) {
        if (listener != null) {
            listener.onHttpStart();
            WXResponse response = new WXResponse();
            response.statusCode = "-1";
            response.errorMsg = "no default http adapter in this stand-in";
            listener.onHttpFinish(response);
        }
    }

    protected HttpURLConnection createConnection(URL url) throws IOException {
        return (HttpURLConnection) url.openConnection();
    }

    @NonNull
    public IEventReporterDelegate getEventReporterDelegate() {
        return NO_REPORTER;
    }

    public interface IEventReporterDelegate {
        void preConnect(HttpURLConnection connection, @Nullable String body);

        void postConnect();

        InputStream interpretResponseStream(@Nullable InputStream inputStream);

        void httpExchangeFailed(IOException e);
    }
}
