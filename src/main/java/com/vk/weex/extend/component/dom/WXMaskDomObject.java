package com.vk.weex.extend.component.dom;

import com.taobao.weex.dom.WXDomObject;

/**
 * mask 组件的 dom 对象，在 WXManager 中与 mask 组件成对注册；
 * 遮罩内容由 WXMask 放进全屏窗口，不占页面布局
 */
public class WXMaskDomObject extends WXDomObject {
}
