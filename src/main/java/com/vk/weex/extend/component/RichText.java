/*
 * Weex component that renders its value property as HTML inside a plain TextView, which it creates
 * as its host view.
 */
package com.vk.weex.extend.component;

import android.content.Context;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.text.HtmlCompat;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.dom.WXDomObject;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXComponentProp;
import com.taobao.weex.ui.component.WXVContainer;

/**
 * richtext 组件：把 value 中的 HTML 文本显示为富文本
 */
public class RichText extends WXComponent<TextView> {

    public RichText(WXSDKInstance instance, WXDomObject dom, WXVContainer parent) {
        super(instance, dom, parent);
    }

    @Override
    protected TextView initComponentHostView(@NonNull Context context) {
        return new TextView(context);
    }

    @WXComponentProp(name = "value")
    public void setValue(String value) {
        TextView textView = getHostView();
        // If the property arrives before the host view exists, the value is dropped, not stored
        // for later.
        if (textView != null) {
            // A null value clears the text instead of being parsed; legacy mode separates block
            // elements such as paragraphs with blank lines.
            textView.setText(value == null ? "" : HtmlCompat.fromHtml(value, HtmlCompat.FROM_HTML_MODE_LEGACY));
        }
    }
}
