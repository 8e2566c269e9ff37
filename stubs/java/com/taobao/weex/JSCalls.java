/*
 * Plain stand-in for the Weex SDK (com.taobao.weex), which no registry serves: it lets the app's Weex
 * code run and does no more; no JavaScript runs.
 * Reflection behind WXSDKInstance: finding a @JSMethod, converting JS arguments to its parameter
 * types with fastjson, invoking it, and making modules, dom objects and components.
 */
package com.taobao.weex;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.ParserConfig;
import com.alibaba.fastjson.util.TypeUtils;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.dom.WXDomObject;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXVContainer;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.Collection;
import java.util.Map;

final class JSCalls {

    private JSCalls() {
    }

    /** The @JSMethod of that name taking argCount parameters, else the first of that name. */
    static Method find(Class<?> clazz, String name, int argCount) {
        Method found = null;
        for (Method method : clazz.getMethods()) {
            // Methods are matched here by their Java name only; an alias set on @JSMethod is not
            // read, whereas Weex registers such a method under its alias as the JS name.
            if (method.getName().equals(name) && method.isAnnotationPresent(JSMethod.class)) {
                if (method.getParameterTypes().length == argCount) {
                    return method;
                }
                if (found == null) {
                    found = method;
                }
            }
        }
        if (found == null) {
            throw new IllegalArgumentException("no @JSMethod " + name + " in " + clazz.getName());
        }
        return found;
    }

    /** Missing arguments are null; a JSCallback parameter takes a JSCallback argument, else null. */
    static Object[] convert(Method method, Object[] args) {
        Type[] types = method.getGenericParameterTypes();
        Object[] values = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            Object arg = i < args.length ? args[i] : null;
            Class<?> raw = TypeUtils.getClass(types[i]);
            // A JSCallback parameter gets an argument only when that argument is already a
            // JSCallback, and gets null otherwise; Weex instead builds a callback from a callback
            // id string passed from JS.
            if (raw == JSCallback.class) {
                values[i] = arg instanceof JSCallback ? arg : null;
            } else if (arg == null || raw == Object.class) {
                values[i] = arg;
            } else if (arg instanceof String
                    && (Map.class.isAssignableFrom(raw) || Collection.class.isAssignableFrom(raw))) {
                values[i] = JSON.parseObject((String) arg, types[i]);
            } else {
                values[i] = TypeUtils.cast(arg, types[i], ParserConfig.getGlobalInstance());
            }
        }
        return values;
    }

    static Object invoke(Object target, Method method, Object[] values) {
        try {
            return method.invoke(target, values);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw new IllegalStateException(cause);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    static <T> T create(Class<T> clazz) {
        try {
            return clazz.getDeclaredConstructor().newInstance();
        } catch (InvocationTargetException e) {
            throw new IllegalStateException(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Constructors tried in order: (instance, dom, parent), (..., boolean lazy), (..., String instanceId, boolean lazy). */
    static WXComponent newComponent(Class<? extends WXComponent> clazz, WXSDKInstance instance, WXDomObject dom,
                                    WXVContainer parent) {
        Class<?>[][] shapes = {
                {WXSDKInstance.class, WXDomObject.class, WXVContainer.class},
                {WXSDKInstance.class, WXDomObject.class, WXVContainer.class, boolean.class},
                {WXSDKInstance.class, WXDomObject.class, WXVContainer.class, String.class, boolean.class}};
        Object[][] args = {
                {instance, dom, parent},
                {instance, dom, parent, false},
                {instance, dom, parent, instance.getInstanceId(), false}};
        for (int i = 0; i < shapes.length; i++) {
            Constructor<? extends WXComponent> constructor;
            try {
                constructor = clazz.getConstructor(shapes[i]);
            } catch (NoSuchMethodException e) {
                continue;
            }
            try {
                return constructor.newInstance(args[i]);
            } catch (InvocationTargetException e) {
                throw new IllegalStateException(e.getCause());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalArgumentException("no component constructor in " + clazz.getName());
    }
}
