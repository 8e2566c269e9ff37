/*
 * Plain stand-in for the Weex SDK (com.taobao.weex), which no registry serves: it lets the app's Weex
 * code run and does no more; no JavaScript runs.
 * The host view is made through initComponentHostView when the component is made; fired events go
 * to WXSDKManager.fireEvent; there is no layout.
 */
package com.taobao.weex.ui.component;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.WXSDKManager;
import com.taobao.weex.dom.WXDomObject;

import java.util.Map;

public abstract class WXComponent<T extends View> {

    private final WXSDKInstance mInstance;
    private final WXDomObject mDomObject;
    private final T mHost;

    public WXComponent(WXSDKInstance instance, WXDomObject dom, WXVContainer parent) {
        mInstance = instance;
        mDomObject = dom;
        if (parent != null) {
            parent.addChild(this);
        }
        Context context = getContext();
        mHost = context == null ? null : initComponentHostView(context);
    }

    protected abstract T initComponentHostView(@NonNull Context context);

    public T getHostView() {
        return mHost;
    }

    public WXDomObject getDomObject() {
        return mDomObject;
    }

    public WXSDKInstance getInstance() {
        return mInstance;
    }

    public String getInstanceId() {
        return mInstance == null ? null : mInstance.getInstanceId();
    }

    public Context getContext() {
        return mInstance == null ? null : mInstance.getContext();
    }

    public final void fireEvent(String type) {
        fireEvent(type, null);
    }

    public final void fireEvent(String type, Map<String, Object> params) {
        String ref = mDomObject == null ? null : mDomObject.getRef();
        WXSDKManager.getInstance().fireEvent(getInstanceId(), ref, type, params, null);
    }

    public void addEvent(String type) {
    }

    public void updateAttrs(WXComponent component) {
    }

    public void applyLayoutAndEvent(WXComponent component) {
    }

    /** The size asked for. */
    protected MeasureOutput measure(int width, int height) {
        MeasureOutput output = new MeasureOutput();
        output.width = width;
        output.height = height;
        return output;
    }

    public void onActivityResume() {
    }

    public void onActivityPause() {
    }

    public void onActivityDestroy() {
    }

    public static class MeasureOutput {
        public int width;
        public int height;
    }
}
