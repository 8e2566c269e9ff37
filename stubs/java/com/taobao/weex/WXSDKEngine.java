/*
 * Plain stand-in for the Weex SDK (com.taobao.weex), which no registry serves: it lets the app's Weex
 * code run and does no more; no JavaScript runs.
 * Registries of modules, components and dom objects by name; a later registration of a name replaces
 * the earlier one. WXSDKInstance reads them.
 */
package com.taobao.weex;

import android.app.Application;

import com.taobao.weex.appfram.navigator.IActivityNavBarSetter;
import com.taobao.weex.common.Destroyable;
import com.taobao.weex.common.WXException;
import com.taobao.weex.common.WXModule;
import com.taobao.weex.dom.WXDomObject;
import com.taobao.weex.ui.component.WXComponent;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class WXSDKEngine {

    private static final Map<String, String> sCustomOptions = new ConcurrentHashMap<>();
    private static final Map<String, Class<? extends WXModule>> sModules = new ConcurrentHashMap<>();
    private static final Map<String, Class<? extends WXComponent>> sComponents = new ConcurrentHashMap<>();
    private static final Map<String, Class<? extends WXDomObject>> sDomObjects = new ConcurrentHashMap<>();

    public static void addCustomOptions(String key, String value) {
        sCustomOptions.put(key, value);
    }

    /** A null config installs no adapters. */
    public static void initialize(Application application, InitConfig config) {
        WXEnvironment.sApplication = application;
        WXSDKManager.getInstance().mConfig = config;
    }

    public static boolean registerComponent(String type, Class<? extends WXComponent> clazz) throws WXException {
        return registerComponent(type, clazz, true);
    }

    public static boolean registerComponent(String type, Class<? extends WXComponent> clazz, boolean appendTree)
            throws WXException {
        sComponents.put(checked(type, clazz), clazz);
        return true;
    }

    public static boolean registerModule(String name, Class<? extends WXModule> clazz) throws WXException {
        sModules.put(checked(name, clazz), clazz);
        return true;
    }

    public static boolean registerDomObject(String type, Class<? extends WXDomObject> clazz) throws WXException {
        sDomObjects.put(checked(type, clazz), clazz);
        return true;
    }

    /** No navigation bar setter is installed here. */
    public static IActivityNavBarSetter getActivityNavBarSetter() {
        return null;
    }

    static Class<? extends WXModule> moduleClass(String name) {
        return sModules.get(name);
    }

    static Class<? extends WXComponent> componentClass(String type) {
        return sComponents.get(type);
    }

    static Class<? extends WXDomObject> domObjectClass(String type) {
        return sDomObjects.get(type);
    }

    private static String checked(String name, Class<?> clazz) throws WXException {
        if (name == null || clazz == null) {
            throw new WXException("name and class are needed: " + name + ", " + clazz);
        }
        return name;
    }

    public static abstract class DestroyableModule extends WXModule implements Destroyable {
    }
}
