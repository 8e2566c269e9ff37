/*
 * Keeps string and boolean values in one private SharedPreferences file named share_data. Every
 * instance from getInstance opens that file through the application context, so a value written
 * through one helper is read by any other. Writes use apply, which updates the in-memory values at
 * once and saves to disk in the background.
 */
package com.aldemex.general.share;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用的键值存储，全部键都在同一个 SharedPreferences 文件里
 */
public class SharedPreferencesHelper {

    private static final String FILE_NAME = "share_data";

    private final SharedPreferences sp;

    private SharedPreferencesHelper(Context context) {
        // The application context is used so the helper never keeps an Activity alive.
        sp = context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 系统已缓存 SharedPreferences，这里每次只包一层，不持有旧的 Context
     */
    public static SharedPreferencesHelper getInstance(Context context) {
        return new SharedPreferencesHelper(context);
    }

    /**
     * 没有时返回 ""
     */
    public String getString(String key) {
        return getString(key, "");
    }

    public String getString(String key, String defValue) {
        return sp.getString(key, defValue);
    }

    public void putString(String key, String value) {
        // apply returns without reporting disk errors; a read right after this call already sees
        // the new value.
        sp.edit().putString(key, value).apply();
    }

    /**
     * 没有时返回 false
     */
    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return sp.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        sp.edit().putBoolean(key, value).apply();
    }

    public void remove(String key) {
        // After removal the getters fall back to their default values again.
        sp.edit().remove(key).apply();
    }
}
