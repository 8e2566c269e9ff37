/*
 * At process start, initializes in order: Utils and VKHttp with the Application, Hawk storage, the
 * Weex engine with its adapters and a "share" module, the WX pay helper's app id, JPush, a Umeng
 * pre-init, and the AMap search privacy flags. It then registers a lifecycle tracker. The tracker
 * keeps a weak reference to the most recently resumed Activity, exposed by getActivity, and clears
 * it when that Activity is destroyed.
 */
package com.aldemex.ibp.base;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.aldemex.general.plugin.pay.wx.WXPayHelper;
import com.aldemex.general.util.common.Utils;
import com.aldemex.http.VKHttp;
import com.aldemex.ibp.weex.module.WXShareModule;
import com.amap.api.services.core.ServiceSettings;
import com.orhanobut.hawk.Hawk;
import com.taobao.weex.InitConfig;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.common.WXException;
import com.umeng.commonsdk.UMConfigure;
import com.vk.weex.WXManager;
import com.vk.weex.adapter.DefaultWebSocketAdapterFactory;
import com.vk.weex.adapter.ImageAdapter;
import com.vk.weex.adapter.InterceptWXHttpAdapter;
import com.vk.weex.adapter.JSExceptionAdapter;
import com.vk.weex.adapter.WeexTrackAdapter;

import java.lang.ref.WeakReference;

import cn.jpush.android.api.JPushInterface;

/**
 * App 启动：工具类、网络、缓存、Weex、微信、推送、统计的初始化，并记录前台页面
 */
public class AppApplication extends Application {

    /**
     * 微信开放平台 AppID（占位，正式值不在代码中）
     */
    public static final String WX_APP_ID = "WX_APP_ID_PLACEHOLDER";

    /**
     * Weex 图片、页面的服务器地址，其后接 "rststatic/..."
     */
    public static final String SERVER_API_IP = "http://api.example/";

    /**
     * 友盟 AppKey 与渠道（占位）
     */
    private static final String UMENG_APP_KEY = "UMENG_APP_KEY_PLACEHOLDER";
    private static final String UMENG_CHANNEL = "default";

    /**
     * The weak reference keeps a finished Activity from being held by this static field, so get()
     * may return null once it is collected.
     */
    private static WeakReference<Activity> currentActivity;

    /**
     * 当前在前台（最近一次 onResume）的页面；没有时为 null
     */
    public static Activity getActivity() {
        // Null before any Activity has resumed and after the current one is destroyed.
        return currentActivity == null ? null : currentActivity.get();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Utils.init(this);
        VKHttp.getInstance().init(this);
        // Hawk is ready for get and put only after build() completes.
        Hawk.init(this).build();
        initWeex();
        WXPayHelper.getInstance().setAppId(WX_APP_ID);
        JPushInterface.init(this);
        // 只做预初始化：统计接口可用，不采集、不上报
        UMConfigure.preInit(this, UMENG_APP_KEY, UMENG_CHANNEL);
        // 隐私政策已在登录页展示并取得同意：高德搜索 SDK 在此之前拒绝每次查询
        ServiceSettings.updatePrivacyShow(this, true, true);
        ServiceSettings.updatePrivacyAgree(this, true);
        registerActivityLifecycleCallbacks(new ActivityTracker());
    }

    private void initWeex() {
        WXManager.setInitConfig(new InitConfig.Builder()
                .setImgAdapter(new ImageAdapter())
                .setHttpAdapter(new InterceptWXHttpAdapter())
                .setJSExceptionAdapter(new JSExceptionAdapter())
                .setWebSocketAdapterFactory(new DefaultWebSocketAdapterFactory())
                // WeexFragment 把统计适配器转成 WeexTrackAdapter 使用
                .setUtAdapter(new WeexTrackAdapter())
                .build());
        // The init config and server address are both set before wxInit runs.
        WXManager.setServerApiIP(SERVER_API_IP);
        WXManager.wxInit(this);
        // WXManager 没有注册分享模块
        try {
            // Registered after wxInit. On WXException the error is only logged and startup
            // continues without the module.
            WXSDKEngine.registerModule("share", WXShareModule.class);
        } catch (WXException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only resume and destroy events change state; the other callbacks are intentionally empty.
     */
    private static class ActivityTracker implements ActivityLifecycleCallbacks {

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            // Replaced on every resume, so when B finishes and A resumes again, A becomes current
            // once more.
            currentActivity = new WeakReference<>(activity);
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            // Clears the reference only if the destroyed Activity is the current one. If A is
            // resumed, then B, then A is destroyed, B stays current.
            if (getActivity() == activity) {
                currentActivity = null;
            }
        }
    }
}
