/*
 * Process-wide singleton that loads local Weex pages and listens for refresh commands, reporting
 * both through Handler messages. loadBundleAsync reads an assets or storage page on a new thread
 * and posts a load or error code to the Handler that was set when it was called. connect opens one
 * WebSocket, whose refresh and error events go to whichever Handler is current when they arrive.
 * With no Handler set, these messages are not sent.
 */
package com.vk.weex.https;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import com.taobao.weex.appfram.websocket.IWebSocketAdapter;
import com.taobao.weex.utils.WXFileUtils;
import com.taobao.weex.utils.WXLogUtils;
import com.vk.weex.adapter.DefaultWebSocketAdapter;
import com.vk.weex.constants.WXConstants;

/**
 * 本地页面加载与热刷新：
 * 读取 assets:// 或 storage:// 页面后通知 Handler 渲染；
 * 连接调试服务的 WebSocket，收到 "refresh" 时通知 Handler 重新加载远程页面。
 * 消息发给最近一次 setHandler 设置的 Handler。
 */
public class HotRefreshManager {

    private static final String TAG = "HotRefreshManager";
    private static final HotRefreshManager instance = new HotRefreshManager();

    /**
     * Volatile because the loader thread and the socket callbacks read this field while setHandler
     * may replace it from another thread.
     */
    private volatile Handler handler;
    private DefaultWebSocketAdapter webSocket;

    private HotRefreshManager() {
    }

    public static HotRefreshManager getInstance() {
        return instance;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * 在后台线程读取页面：读到内容发 HOT_REFRESH_LOCAL_LOAD，页面不存在或为空发 HOT_REFRESH_CONNECT_ERROR；
     * 消息发给调用时设置的 Handler（同时加载的几个页面各自收到自己的结果）
     *
     * @param path assets://assets/dist/... 或 storage:///... 页面地址
     */
    public void loadBundleAsync(Context context, final String path) {
        final Context appContext = context.getApplicationContext();
        // The Handler is captured at call time, so a page still reports to the screen that
        // requested it even if setHandler is called again during the load.
        final Handler target = handler;
        new Thread(new Runnable() {
            @Override
            public void run() {
                String bundle = loadBundle(appContext, Uri.parse(path));
                // The file is still read when no Handler was set; in that case the result is
                // discarded.
                if (target == null) {
                    return;
                }
                if (TextUtils.isEmpty(bundle)) {
                    WXLogUtils.e(TAG + " 页面不存在: " + path);
                    target.obtainMessage(WXConstants.HOT_REFRESH_CONNECT_ERROR).sendToTarget();
                } else {
                    target.obtainMessage(WXConstants.HOT_REFRESH_LOCAL_LOAD).sendToTarget();
                }
            }
        }, TAG).start();
    }

    private static String loadBundle(Context context, Uri uri) {
        String filePath = uri.getPath();
        if (filePath == null) {
            return null;
        }
        if (WXConstants.SCHEME_ASSETS.equals(uri.getScheme())) {
            return WXFileUtils.loadAsset(filePath.replaceFirst("/", ""), context);
        }
        if (WXConstants.SCHEME_SD_CARD.equals(uri.getScheme())) {
            return WXFileUtils.loadFileOrAsset(filePath, context);
        }
        // Any other scheme yields null, which the caller reports with the connect-error code.
        return null;
    }

    /**
     * 连接热刷新服务；已有连接先断开。连接出错发 HOT_REFRESH_CONNECT_ERROR
     */
    public synchronized void connect(String url) {
        // The old socket is destroyed first, so the manager keeps at most one live connection;
        // both methods are synchronized on the same lock.
        disConnect();
        webSocket = new DefaultWebSocketAdapter();
        webSocket.connect(url, null, new IWebSocketAdapter.EventListener() {
            @Override
            public void onOpen() {
                WXLogUtils.d(TAG + " 热刷新已连接: " + url);
            }

            @Override
            public void onMessage(String data) {
                // Any other message text is ignored.
                if ("refresh".equals(data)) {
                    sendMessage(WXConstants.HOT_REFRESH_REFRESH, null);
                }
            }

            @Override
            public void onClose(int code, String reason, boolean wasClean) {
                WXLogUtils.d(TAG + " 热刷新已断开: " + reason);
            }

            @Override
            public void onError(String msg) {
                WXLogUtils.w(TAG + " 热刷新连接失败: " + msg);
                sendMessage(WXConstants.HOT_REFRESH_CONNECT_ERROR, msg);
            }
        });
    }

    public synchronized void disConnect() {
        if (webSocket != null) {
            webSocket.destroy();
            webSocket = null;
        }
    }

    private void sendMessage(int what, Object obj) {
        Handler target = handler;
        if (target != null) {
            target.obtainMessage(what, obj).sendToTarget();
        }
    }
}
