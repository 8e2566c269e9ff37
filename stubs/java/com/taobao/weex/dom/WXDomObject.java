/*
 * Plain stand-in for the Weex SDK (com.taobao.weex), which no registry serves: it lets the app's Weex
 * code run and does no more; no JavaScript runs.
 * Each dom object gets its own ref; its attributes are a plain mutable map.
 */
package com.taobao.weex.dom;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class WXDomObject implements ImmutableDomObject {

    private static final AtomicInteger sNextRef = new AtomicInteger(1);

    private final String mRef = String.valueOf(sNextRef.getAndIncrement());
    private final Map<String, Object> mAttrs = new HashMap<>();

    @Override
    public String getRef() {
        return mRef;
    }

    @Override
    public Map<String, Object> getAttrs() {
        return mAttrs;
    }
}
