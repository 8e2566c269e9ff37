/*
 * Plain stand-in for the TingYun monitoring agent (com.networkbench.agent.impl.instrumentation),
 * which no registry serves: it records nothing; this is the plain platform WebViewClient.
 */
package com.networkbench.agent.impl.instrumentation;

import android.webkit.WebViewClient;

public class NBSWebViewClient extends WebViewClient {
}
