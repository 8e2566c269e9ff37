/*
 * Plain stand-in for the TingYun monitoring agent (com.networkbench.agent.impl.instrumentation),
 * which no registry serves: it records nothing; each call is the OkHttp call it wraps.
 */
package com.networkbench.agent.impl.instrumentation;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public final class NBSOkHttp3Instrumentation {

    private NBSOkHttp3Instrumentation() {
    }

    public static OkHttpClient.Builder builderInit() {
        return new OkHttpClient.Builder();
    }

    public static Call newCall(OkHttpClient client, Request request) {
        return client.newCall(request);
    }
}
