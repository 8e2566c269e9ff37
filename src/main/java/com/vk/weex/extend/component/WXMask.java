/*
 * Full-screen mask container. The first time show is true, its dark-tinted FrameLayout host is
 * moved into a translucent full-screen Dialog, so it covers the whole window. Later show values
 * reuse the same dialog, and destroying the activity dismisses and drops it.
 */
package com.vk.weex.extend.component;

import android.app.Dialog;
import android.content.Context;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.dom.WXDomObject;
import com.taobao.weex.ui.component.WXComponentProp;
import com.taobao.weex.ui.component.WXVContainer;

/**
 * mask 组件：全屏半透明遮罩。遮罩连同子组件放在一个全屏透明对话框里，盖住整个页面；
 * show 控制显示与隐藏，页面销毁时关闭。
 */
public class WXMask extends WXVContainer<FrameLayout> {

    private Dialog dialog;

    public WXMask(WXSDKInstance instance, WXDomObject dom, WXVContainer parent) {
        super(instance, dom, parent);
    }

    @Override
    protected FrameLayout initComponentHostView(@NonNull Context context) {
        FrameLayout mask = new FrameLayout(context);
        // Alpha 0x99 is 153 of 255, so the mask is about 60% opaque black.
        mask.setBackgroundColor(0x99000000);
        return mask;
    }

    @WXComponentProp(name = "show")
    public void setShow(boolean show) {
        if (getHostView() == null) {
            return;
        }
        if (show) {
            // The dialog is built lazily and only once, so repeated show=true calls only show it
            // again.
            if (dialog == null) {
                dialog = new Dialog(getContext(), android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
                dialog.setContentView(getHostView());
            }
            dialog.show();
        } else if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();
        if (dialog != null) {
            dialog.dismiss();
            // Clearing the field lets a later show build a new dialog instead of reusing the
            // dismissed one.
            dialog = null;
        }
    }
}
