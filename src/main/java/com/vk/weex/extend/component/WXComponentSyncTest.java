/*
 * Weex container with no behaviour of its own; its children are laid out in the bare FrameLayout
 * host created by initComponentHostView.
 */
package com.vk.weex.extend.component;

import android.content.Context;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.dom.WXDomObject;
import com.taobao.weex.ui.component.WXVContainer;

/**
 * synccomponent 组件：同步渲染测试用的容器
 */
public class WXComponentSyncTest extends WXVContainer<FrameLayout> {

    public WXComponentSyncTest(WXSDKInstance instance, WXDomObject dom, WXVContainer parent) {
        super(instance, dom, parent);
    }

    @Override
    protected FrameLayout initComponentHostView(@NonNull Context context) {
        // The FrameLayout adds no background, padding or touch handling, so the container only
        // groups its children.
        return new FrameLayout(context);
    }
}
