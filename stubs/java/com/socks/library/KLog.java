/*
 * Small working replacement for KLog (com.socks.library.KLog), which no registry serves:
 * the calls the app makes, written to android.util.Log.
 */
package com.socks.library;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class KLog {

    private KLog() {
    }

    public static void d(String tag, Object msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, Object msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void e(String tag, Object msg) {
        Log.e(tag, String.valueOf(msg));
    }

    /** Logs the JSON indented, or as it is when it is not JSON. */
    public static void json(String tag, String json) {
        String text = json;
        try {
            if (json != null && json.trim().startsWith("{")) {
                text = new JSONObject(json).toString(4);
            } else if (json != null && json.trim().startsWith("[")) {
                text = new JSONArray(json).toString(4);
            }
        } catch (JSONException e) {
            text = json;
        }
        Log.d(tag, String.valueOf(text));
    }
}
