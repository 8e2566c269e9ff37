/*
 * Gathers shared string keys and integer codes for the Weex pages: page tracking event names, a
 * default bundle address, scheme names for storage and assets, the template query key and
 * hot-refresh codes.
 */
package com.vk.weex.constants;

public class WXConstants {
    public static final String WEEX_PAGE_TRACK_EVENT = "WEEX_PAGE_TRACK_EVENT";
    public static final String WEEX_PAGE_TRACK_PAGE_IN = "WEEX_PAGE_TRACK_PAGE_IN";
    public static final String WEEX_PAGE_TRACK_PAGE_OUT = "WEEX_PAGE_TRACK_PAGE_OUT";
    public static final String WEEX_SAMPLES_KEY = "?weex-samples";

    public static final String BUNDLE_URL = "http://h5.m.taobao.com?_wx_tpl=http://g.tbcdn.cn/weex/weex-tc/0.1.2/build/TC__Home.js";

    /**
     * Weex scheme constants
     */
    public static final String SCHEME_SD_CARD = "storage";

    public static final String SCHEME_ASSETS = "assets";

    public static final String WEEX_TPL_KEY = "_wx_tpl";

    // 热更新常量
    public static final int HOT_REFRESH_CONNECT = 0x111;

    /**
     * The hot-refresh codes run consecutively from 0x111 to 0x117; a new code must take an unused
     * value so handlers can still tell them apart.
     */
    public static final int HOT_REFRESH_DISCONNECT = 0x112;

    public static final int HOT_REFRESH_REFRESH = 0x113;

    public static final int HOT_REFRESH_CONNECT_ERROR = 0x114;

    public static final int HOT_REFRESH_LOCAL_LOAD = 0x115;

    public static final int HOT_REFRESH_NEW_LOAD = 0x116;

    public static final int HOT_REFRESH_SHOW_LOADING = 0x117;
}
