/*
 * Plain stand-in for the TingYun monitoring agent (com.networkbench.agent.impl.instrumentation),
 * which no registry serves: it records nothing; the connection is handed back as it is.
 */
package com.networkbench.agent.impl.instrumentation;

import java.net.URLConnection;

public final class NBSInstrumentation {

    private NBSInstrumentation() {
    }

    public static URLConnection openConnection(URLConnection connection) {
        return connection;
    }
}
