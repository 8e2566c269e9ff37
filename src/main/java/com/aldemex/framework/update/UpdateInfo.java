/*
 * Builds an update description from a JSON response: the string parser unwraps an optional "data"
 * object and passes it to the object parser, which reads the download URL first and fills the
 * remaining fields only when hasUpdate accepts that URL. hasUpdate reads the shared static
 * UpdateManager.mAppVersion, so it must be set before parsing or every result reports no update.
 */
package com.aldemex.framework.update;

import android.util.Log;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class UpdateInfo implements Serializable {
    public boolean hasUpdate = false;

    public boolean isSilent = false;

    public String versionName;

    public int versionCode;

    public String updateContent;

    public String url;

    public String md5;

    public boolean isForce = false;

    public boolean isAutoInstall = true;

    public boolean isIgnorable = true;

    public int maxTimes = 0;

    public long size;

    public String appId;

    public String pkgType;

    public String needConfirm;

    private int ret;

    public static UpdateInfo parse(String json) throws JSONException {
        Log.d("UpdateInfo", json != null ? json.toString() : "");
        final JSONObject jsonObject = NBSJSONObjectInstrumentation.init(json);
        // A response without a "data" key is treated as the payload itself.
        final JSONObject data = jsonObject.has("data") ? jsonObject.getJSONObject("data") : jsonObject;
        return parse(data);
    }

    private static UpdateInfo parse(final JSONObject data) {
        UpdateInfo info = new UpdateInfo();
        if (null == data) {
            return info;
        }
        info.versionName = data.optString("version");
        info.url = data.optString("newAppUrl");
        // When no update is detected, only versionName and url are set; every other field keeps
        // its declared default.
        info.hasUpdate = hasUpdate(info.url);
        if (!info.hasUpdate) {
            return info;
        }
        info.isSilent = data.optBoolean("isSilent", false);
        info.isForce = data.optBoolean("forceUpdate", false);
        info.isAutoInstall = data.optBoolean("isAutoInstall", true);
        info.isIgnorable = data.optBoolean("isIgnorable", true);
        info.versionCode = data.optInt("versionCode", 0);
        info.updateContent = data.optString("updateHints");
        info.pkgType = data.optString("pkgType");
        info.appId = data.optString("appId");
        info.needConfirm = data.optString("needConfirm");

        long now = System.currentTimeMillis();
        // md5 is not read from the JSON: it is the current time plus the URL's suffix from its
        // last dot, so url "x/app.apk" at time 1000 gives "1000_.apk", and a URL with no dot gives
        // "1000_".
        int dotIndex = info.url.lastIndexOf(".");
        info.md5 = now + "_" + (dotIndex >= 0 ? info.url.substring(dotIndex) : "");

        info.size = data.optLong("size", 0);
        return info;
    }

    private static boolean hasUpdate(String url) {
        String currentVersion = UpdateManager.mAppVersion;
        // With no known current version, every payload is reported as having no update.
        if (currentVersion == null || currentVersion.trim().length() <= 0) {
            return false;
        }
        final boolean isBlank = url == null || url.trim().length() <= 0;
        // The literal text "null", in any letter case, counts as no URL.
        final boolean isNullText = "null".equalsIgnoreCase(url);

        if (isBlank || isNullText) {
            return false;
        }
        return true;
    }
}
