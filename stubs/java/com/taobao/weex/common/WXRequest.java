/*
 * Plain stand-in for the Weex SDK (com.taobao.weex), which no registry serves: it lets the app's Weex
 * code run and does no more; no JavaScript runs.
 */
package com.taobao.weex.common;

import java.util.Map;

public class WXRequest {

    public String url;
    public String body;
    public Map<String, String> paramMap;
}
