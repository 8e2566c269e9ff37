/*
 * Plain stand-in for the Weex inspector's com.taobao.weex.urlconnection (weex devtools), which no
 * registry serves: there is no inspector to report to.
 * Each report does nothing and the response stream is handed back as it is.
 */
package com.taobao.weex.urlconnection;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

public class WeexURLConnectionManager {

    public WeexURLConnectionManager(String friendlyName) {
    }

    public void preConnect(HttpURLConnection connection, ByteArrayRequestEntity requestEntity) {
    }

    public void postConnect() throws IOException {
    }

    public InputStream interpretResponseStream(InputStream responseStream) {
        return responseStream;
    }

    public void httpExchangeFailed(IOException e) {
    }
}
