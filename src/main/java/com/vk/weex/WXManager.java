/*
 * Static setup for the Weex SDK. wxInit passes whatever setInitConfig stored, or null if it was
 * never called, to WXSDKEngine.initialize, so the config must be set first. After initializing, it
 * registers the custom components, modules and one DOM object under the tag and module names that
 * pages use. A WXException from any registration is only printed, and it skips the registrations
 * after it while leaving the engine initialized. The class also holds a server API address for
 * other code to set and read.
 */
package com.vk.weex;

import android.app.Application;

import com.taobao.weex.InitConfig;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.WXSDKManager;
import com.taobao.weex.adapter.IWXAccessibilityRoleAdapter;
import com.taobao.weex.common.WXException;
import com.vk.weex.component.WXEditView;
import com.vk.weex.extend.component.RichText;
import com.vk.weex.extend.component.RichTextComponent;
import com.vk.weex.extend.component.SignatureComponent;
import com.vk.weex.extend.component.WXAMapView;
import com.vk.weex.extend.component.WXComponentSyncTest;
import com.vk.weex.extend.component.WXEditText;
import com.vk.weex.extend.component.WXMask;
import com.vk.weex.extend.component.WXParallax;
import com.vk.weex.extend.component.dom.WXMaskDomObject;
import com.vk.weex.extend.component.web.CustomWeb;
import com.vk.weex.extend.component.web.VKWeb;
import com.vk.weex.module.GeneralModule;
import com.vk.weex.module.LocationModule;
import com.vk.weex.module.POIModule;
import com.vk.weex.module.PayModule;
import com.vk.weex.module.PhotoPreviewModule;
import com.vk.weex.module.SelectModule;
import com.vk.weex.module.SmsModule;
import com.vk.weex.module.TimePickerModule;
import com.vk.weex.module.ToastModule;
import com.vk.weex.module.VKWXNavigatorModule;
import com.vk.weex.module.WXCallBackModule;
import com.vk.weex.module.WXEventModule;
import com.vk.weex.module.WXQRCodeModule;
import com.vk.weex.module.WXTrackModule;

public class WXManager {

    /**
     * Null until setInitConfig runs, and read only by wxInit.
     */
    private static InitConfig initConfig;
    private static String serverApiIP;

    public static final void setInitConfig(InitConfig config) {
        initConfig = config;
    }

    /**
     * Passes the adapter straight to the SDK's manager singleton and stores nothing here.
     */
    public static final void setRoleAdapter(IWXAccessibilityRoleAdapter roleAdapter) {
        WXSDKManager.getInstance().setAccessibilityRoleAdapter(roleAdapter);
    }

    public static final void wxInit(Application application) {
        // The two custom options are added before the engine is initialized.
        WXSDKEngine.addCustomOptions("appName", "WXSample");
        WXSDKEngine.addCustomOptions("appGroup", "WXApp");
        WXSDKEngine.initialize(application, initConfig);

        try {
            // The order matters for failures: an exception in registerComponent also skips the
            // modules and the DOM object.
            registerComponent();
            registerModule();
            registerDomObject();

        } catch (WXException e) {
            e.printStackTrace();
        }
    }


    /**
     * Each name is the tag a page uses for its component, and the class renders it.
     */
    private static void registerComponent() throws WXException {
        WXSDKEngine.registerComponent("synccomponent", WXComponentSyncTest.class);
        WXSDKEngine.registerComponent("parallax", WXParallax.class);
        WXSDKEngine.registerComponent("richtext", RichText.class);
        WXSDKEngine.registerComponent("vk-wx-richtext", RichTextComponent.class);
        WXSDKEngine.registerComponent("mask", WXMask.class);
        WXSDKEngine.registerComponent("input", WXEditText.class, false);
        WXSDKEngine.registerComponent("vkweb", CustomWeb.class);
        WXSDKEngine.registerComponent("mapComponent", WXAMapView.class);
        WXSDKEngine.registerComponent("signature", SignatureComponent.class);
        WXSDKEngine.registerComponent("file-web", VKWeb.class);
        WXSDKEngine.registerComponent("input", WXEditView.class);
    }

    /**
     * Pages reach each module by the name registered here.
     */
    private static void registerModule() throws WXException {
        WXSDKEngine.registerModule("event", WXEventModule.class);
        WXSDKEngine.registerModule("general", GeneralModule.class);
        WXSDKEngine.registerModule("navigator", VKWXNavigatorModule.class);
        WXSDKEngine.registerModule("timePicker", TimePickerModule.class);
        WXSDKEngine.registerModule("normalPicker", SelectModule.class);

        WXSDKEngine.registerModule("wxBack", WXCallBackModule.class);

        WXSDKEngine.registerModule("pay", PayModule.class);

        WXSDKEngine.registerModule("toast", ToastModule.class);

        WXSDKEngine.registerModule("analytics", WXTrackModule.class);
        WXSDKEngine.registerModule("imagePreview", PhotoPreviewModule.class);
        WXSDKEngine.registerModule("wxQRCode", WXQRCodeModule.class);

        WXSDKEngine.registerModule("location", LocationModule.class);
        WXSDKEngine.registerModule("localSearch", POIModule.class);
        WXSDKEngine.registerModule("sms", SmsModule.class);//发送短信


    }

    private static void registerDomObject() throws WXException {
        // Pairs with the "mask" component registered in registerComponent.
        WXSDKEngine.registerDomObject("mask", WXMaskDomObject.class);
    }

    /**
     * Returns null until setServerApiIP is called; nothing in this class reads or sets the value
     * itself.
     */
    public static String getServerApiIP() {
        return serverApiIP;
    }

    public static void setServerApiIP(String serverApiIP) {
        WXManager.serverApiIP = serverApiIP;
    }
}
