/*
 * Weex container that only supplies a plain FrameLayout host; it adds no parallax logic itself, so
 * its children are laid out as in any FrameLayout.
 */
package com.vk.weex.extend.component;

import android.content.Context;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.dom.WXDomObject;
import com.taobao.weex.ui.component.WXVContainer;

/**
 * parallax 组件：放置视差子组件的容器
 */
public class WXParallax extends WXVContainer<FrameLayout> {

    public WXParallax(WXSDKInstance instance, WXDomObject dom, WXVContainer parent) {
        super(instance, dom, parent);
    }

    @Override
    protected FrameLayout initComponentHostView(@NonNull Context context) {
        return new FrameLayout(context);
    }
}
