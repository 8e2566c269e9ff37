/*
 * Plain stand-in for the Weex SDK (com.taobao.weex), which no registry serves: it lets the app's Weex
 * code run and does no more; no JavaScript runs.
 * A page instance: render() hands the listener a plain view; callModuleMethod plays a JS call on a
 * registered module; createComponent makes a registered component; lifecycle, activity results and
 * permission results fan out to the modules and components made here.
 */
package com.taobao.weex;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.common.Destroyable;
import com.taobao.weex.common.WXModule;
import com.taobao.weex.common.WXRenderStrategy;
import com.taobao.weex.dom.WXDomObject;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXVContainer;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class WXSDKInstance {

    private static final AtomicInteger sNextId = new AtomicInteger(1);

    private final String mInstanceId = String.valueOf(sNextId.getAndIncrement());
    private final Context mContext;
    private final Map<String, WXModule> mModules = new LinkedHashMap<>();
    private final List<WXComponent> mComponents = new ArrayList<>();
    private WXComponent mRootComponent;
    private RenderContainer mRenderContainer;
    private IWXRenderListener mRenderListener;
    private String mBundleUrl;
    private boolean mTrackComponent;

    public WXSDKInstance(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    public String getInstanceId() {
        return mInstanceId;
    }

    public void setRenderContainer(RenderContainer container) {
        mRenderContainer = container;
    }

    public void registerRenderListener(IWXRenderListener listener) {
        mRenderListener = listener;
    }

    public void setTrackComponent(boolean trackComponent) {
        mTrackComponent = trackComponent;
    }

    public void setBundleUrl(String url) {
        mBundleUrl = url;
    }

    /** On the main thread: the render container (or a plain FrameLayout) and success; an empty template fails. */
    public void render(String pageName, String template, Map<String, Object> options, String jsonInitData,
                       WXRenderStrategy flag) {
        WXSDKManager.getInstance().runOnUiThread(() -> {
            IWXRenderListener listener = mRenderListener;
            if (listener == null) {
                return;
            }
            if (TextUtils.isEmpty(template)) {
                listener.onException(this, "-1", "template is empty: " + pageName);
                return;
            }
            View view = mRenderContainer != null ? mRenderContainer : new FrameLayout(mContext);
            listener.onViewCreated(this, view);
            listener.onRenderSuccess(this, view.getWidth(), view.getHeight());
        });
    }

    /**
     * Plays a JS call: the registered module (made once per instance, with mWXSDKInstance set) gets its
     * @JSMethod of that name, the arguments converted to its parameter types; uiThread methods run on
     * the main thread (posted when called from another thread, then null is returned).
     */
    public Object callModuleMethod(String module, String method, Object... args) {
        WXModule target = module(module);
        Object[] values = args == null ? new Object[1] : args;
        Method m = JSCalls.find(target.getClass(), method, values.length);
        Object[] converted = JSCalls.convert(m, values);
        if (m.getAnnotation(JSMethod.class).uiThread()) {
            Object[] result = new Object[1];
            WXSDKManager.getInstance().runOnUiThread(() -> result[0] = JSCalls.invoke(target, m, converted));
            return result[0];
        }
        return JSCalls.invoke(target, m, converted);
    }

    /** Makes the component registered for type, with the dom object registered for it (else a plain one). */
    public WXComponent createComponent(String type, WXVContainer parent) {
        Class<? extends WXComponent> clazz = WXSDKEngine.componentClass(type);
        if (clazz == null) {
            throw new IllegalArgumentException("no component registered as " + type);
        }
        Class<? extends WXDomObject> domClass = WXSDKEngine.domObjectClass(type);
        WXDomObject dom = domClass == null ? new WXDomObject() : JSCalls.create(domClass);
        WXComponent component = JSCalls.newComponent(clazz, this, dom, parent);
        synchronized (mComponents) {
            mComponents.add(component);
            if (parent == null && mRootComponent == null) {
                mRootComponent = component;
            }
        }
        return component;
    }

    public WXComponent getRootComponent() {
        return mRootComponent;
    }

    public void onActivityCreate() {
    }

    public void onActivityResume() {
        for (WXComponent component : components()) {
            component.onActivityResume();
        }
    }

    public void onActivityPause() {
        for (WXComponent component : components()) {
            component.onActivityPause();
        }
    }

    public void onActivityStop() {
    }

    public void onActivityDestroy() {
        for (WXComponent component : components()) {
            component.onActivityDestroy();
        }
        destroy();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (WXModule module : modules()) {
            module.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        for (WXModule module : modules()) {
            module.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /** Destroys the Destroyable modules and drops modules and components. */
    public void destroy() {
        for (WXModule module : modules()) {
            if (module instanceof Destroyable) {
                ((Destroyable) module).destroy();
            }
        }
        synchronized (mModules) {
            mModules.clear();
        }
        synchronized (mComponents) {
            mComponents.clear();
            mRootComponent = null;
        }
    }

    private WXModule module(String name) {
        synchronized (mModules) {
            WXModule module = mModules.get(name);
            if (module == null) {
                Class<? extends WXModule> clazz = WXSDKEngine.moduleClass(name);
                if (clazz == null) {
                    throw new IllegalArgumentException("no module registered as " + name);
                }
                module = JSCalls.create(clazz);
                module.mWXSDKInstance = this;
                mModules.put(name, module);
            }
            return module;
        }
    }

    private List<WXModule> modules() {
        synchronized (mModules) {
            return new ArrayList<>(mModules.values());
        }
    }

    private List<WXComponent> components() {
        synchronized (mComponents) {
            return new ArrayList<>(mComponents);
        }
    }
}
