/*
 * Hosts a Weex page in a Fragment. The page's Uri and params come from the subclass, and its
 * rendered view goes into the fragment's container, while lifecycle, permission and
 * activity-result events are passed on to the current WXSDKInstance and to an analyzer delegate.
 * onCreateView runs init once: loadData, then view and Handler setup, then a branch on the Uri
 * scheme that either fetches the bundle over HTTP with hot refresh or hands a local path to
 * HotRefreshManager. Hot-refresh messages and the reload broadcasts both arrive here and rebuild
 * the instance. The static params field holds the params of whichever page is in front.
 */
package com.vk.weex;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;
import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSON;
import com.socks.library.KLog;
import com.taobao.weex.IWXRenderListener;
import com.taobao.weex.RenderContainer;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.WXSDKManager;
import com.taobao.weex.common.WXPerformance;
import com.taobao.weex.common.WXRenderStrategy;
import com.taobao.weex.dom.ImmutableDomObject;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXVContainer;
import com.taobao.weex.utils.WXFileUtils;
import com.taobao.weex.utils.WXLogUtils;
import com.vk.weex.adapter.WeexTrackAdapter;
import com.vk.weex.constants.WXConstants;
import com.vk.weex.https.HotRefreshManager;
import com.vk.weex.https.WXHttpManager;
import com.vk.weex.https.WXHttpTask;
import com.vk.weex.https.WXRequestListener;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public abstract class WeexFragment extends Fragment implements IWXRenderListener, Handler.Callback {
    /**
     * Used both as a Uri scheme and, with a leading underscore, as the query parameter "_wxpage"
     * that marks a page for the same handling.
     */
    public static final String WXPAGE = "wxpage";
    private static final String TAG = "WeexFragment";
    private View rootView;
    private Uri mUri;
    /**
     * Shared by every fragment and read each time render options are built. loadData and onResume
     * write it, and onDestroy clears it only if it still holds this page's value.
     */
    public static Object params;//json or jsonString type
    private Object mParams;//this page's params, put back into params when it comes to the front
    private ViewGroup mContainer;
    private ProgressBar mProgressBar;
    private WXPerformance wxPerformance;
    private WXSDKInstance mInstance;
    private Handler mWXHandler;
    private String pageName;
    private BroadcastReceiver mReceiver;
    private boolean isFirst = true;
    private WXAnalyzerDelegate mWxAnalyzerDelegate;
    /**
     * Maps each testId attribute value to the first element of the Utility.nextID pair. It is kept
     * across collection rounds, so a testId is assigned only once.
     */
    private Map<String, String> mIDMap = new ArrayMap<>();
    /**
     * Only started for wxpage pages. Each run re-walks the component tree, stores the map as JSON
     * in the container's content description, and reschedules itself every 2000 ms.
     * removeCallbacks first keeps at most one run pending.
     */
    private final Runnable mCollectIDMap = new Runnable() {
        @Override
        public void run() {
            if (rootView != null) {
                View container = rootView.findViewById(R.id.container);
                collectId(mInstance.getRootComponent(), mIDMap);
                container.setContentDescription(JSON.toJSONString(mIDMap));
                mWXHandler.removeCallbacks(this);
                mWXHandler.postDelayed(this, 2000);
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The delegate is created here, before any other callback uses it; the other callbacks
        // still check it for null.
        mWxAnalyzerDelegate = new WXAnalyzerDelegate(getContext());
        mWxAnalyzerDelegate.onCreate();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mWxAnalyzerDelegate != null) {
            mWxAnalyzerDelegate.onStart();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is cached, so a recreated fragment view reuses it and init runs only
        // once per fragment.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_weex, container, false);
            init();
        }
        return rootView;
    }

    /**
     * The order matters: loadData sets mUri, and initUIAndData creates the mWXHandler that
     * loadWXFromService, startHotRefresh and the ID collector all post to.
     */
    private void init() {
        loadData();
        initUIAndData();
        if (mUri == null) {
            return;
        }
        String scheme = mUri.getScheme();
        if (WXPAGE.equals(scheme) || TextUtils.equals("true", mUri.getQueryParameter("_" + WXPAGE))) {
            mUri = mUri.buildUpon().scheme("http").build();
            loadWXFromService(mUri.toString());
            startHotRefresh();
            mWXHandler.removeCallbacks(mCollectIDMap);
            mWXHandler.postDelayed(mCollectIDMap, 2000);
        } else if (TextUtils.equals("http", scheme) || TextUtils.equals("https", scheme)) {
            // A non-empty _wx_tpl value replaces the URL that is fetched, while hot refresh still
            // connects to mUri's host.
            String wx_tpl = mUri.getQueryParameter("_wx_tpl");
            loadWXFromService(TextUtils.isEmpty(wx_tpl) ? mUri.toString() : wx_tpl);
            startHotRefresh();
        } else if (TextUtils.equals("assets", scheme) || TextUtils.equals("storage", scheme)) {
            // This branch renders nothing here and starts neither hot refresh nor the ID
            // collector.
            String path = mUri.toString();
            HotRefreshManager.getInstance().loadBundleAsync(getActivity(), path);
        } else {
            // An unknown scheme returns before an instance exists or the receiver is registered,
            // so onDestroy's unregister sees a null mReceiver.
            Toast.makeText(getActivity(), "页面空白", Toast.LENGTH_SHORT).show();
            return;
        }
        // The remote branches already created an instance, which is reused. The local branch gets
        // a bare instance with no container or listener, and loadLocalStaticFile later destroys
        // and replaces it.
        if (null != mInstance) {
            mInstance.onActivityCreate();
        } else {
            mInstance = new WXSDKInstance(getContext());
            mInstance.onActivityCreate();
        }
        registerBroadcastReceiver();
    }


    /**
     * Every shown caller passes true, so each call destroys the current instance and renders into
     * a fresh one. The new RenderContainer is not added here; onViewCreated adds the rendered
     * view.
     */
    private void loadLocalStaticFile(boolean isUseScreenPx) {
        if (isUseScreenPx && mInstance != null) {
            mInstance.destroy();
            mInstance = null;
        }
        if (mInstance == null) {
            RenderContainer container = new RenderContainer(getContext());
            mInstance = new WXSDKInstance(getContext());
            mInstance.setRenderContainer(container);
            mInstance.registerRenderListener(this);
            mInstance.setTrackComponent(true);
        }

        String tplPath = assembleFilePath(mUri);
        String jsBundle = null;
        // Schemes other than assets and storage leave jsBundle null.
        if ("assets".equals(mUri.getScheme())) {
            jsBundle = WXFileUtils.loadAsset(tplPath, getContext());
        } else if ("storage".equals(mUri.getScheme())) {
            jsBundle = WXFileUtils.loadFileOrAsset(tplPath, getContext());
        }

        Rect outRect = new Rect();
        getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(outRect);
        // Same option keys as the remote render, with the current static params at call time.
        Map<String, Object> options = new HashMap<>();
        options.put("bundleUrl", mUri.toString());
        options.put("params", params);
        options.put("serverIp", WXManager.getServerApiIP());
        KLog.i("weexParams", "params:" + params);
        KLog.i("weexParams", "serverIp:" + WXManager.getServerApiIP());
        mInstance.render(TAG, jsBundle, options, null, WXRenderStrategy.APPEND_ASYNC);

    }

    /**
     * 返回指定页面Uri的文件路径
     *
     * @param uri
     * @return
     */
    private String assembleFilePath(Uri uri) {
        // replaceFirst treats "/" as a regex and removes the first slash wherever it is, normally
        // the leading one.
        return uri.getPath().replaceFirst("/", "");
    }

    /**
     * 返回指定页面的名称
     *
     * @param uri
     * @return
     */
    private String getPageName(Uri uri) {
        // Keeps the last two path segments. Example: /dist/pages/home.js finds its last '/' at 11
        // and the one before at 5, giving pages/home.js.
        String pageName = uri.getPath();

        //remove query parameter
        int index = pageName.indexOf('?');
        if (index >= 0) {
            pageName = pageName.substring(0, index);
        }

        //remove last '/'
        if (pageName.endsWith("/")) {
            pageName = pageName.substring(0, pageName.length() - 1);
        }

        //find last '/'
        index = pageName.lastIndexOf('/', pageName.length());
        // With no slash the whole string is returned. With one slash, as in /home.js, the second
        // search finds nothing and /home.js is returned unchanged, leading slash included.
        if (index < 0) {
            return pageName;
        }

        //find last secondary '/'
        index = pageName.lastIndexOf('/', index - 1);
        if (index < 0) {
            return pageName;
        }

        return pageName.substring(index + 1);
    }

    private void initUIAndData() {
        if (rootView == null) {
            return;
        }

        mContainer = rootView.findViewById(R.id.container);
        mProgressBar = rootView.findViewById(R.id.progress);

        //init data
        mWXHandler = new Handler(this);
        HotRefreshManager.getInstance().setHandler(mWXHandler);
    }

    /**
     * Each call destroys any previous instance, adds a new RenderContainer to mContainer and
     * starts an asynchronous download. The progress bar stays visible until a render or error
     * callback hides it.
     */
    private void loadWXFromService(final String url) {
        mProgressBar.setVisibility(View.VISIBLE);
        if (null != mInstance) {
            mInstance.destroy();
        }
        RenderContainer container = new RenderContainer(getContext());
        mContainer.addView(container);
        mInstance = new WXSDKInstance(getContext());
        mInstance.setRenderContainer(container);
        mInstance.registerRenderListener(this);
        mInstance.setBundleUrl(url);
        mInstance.setTrackComponent(true);

        WXHttpTask task = new WXHttpTask();
        task.url = url;
        task.requestListener = new WXRequestListener() {
            @Override
            public void onSuccess(WXHttpTask task) {
                Log.i(TAG, "into--[http:onSuccess] url:" + url);
                try {
                    Map<String, Object> options = new HashMap<>();
                    options.put("bundleUrl", url);
                    options.put("params", params);
                    options.put("serverIp", WXManager.getServerApiIP());
                    // The body is decoded as UTF-8, and params is read when the response arrives
                    // rather than when the request was sent.
                    mInstance.render(TAG, new String(task.response.data, "utf-8"), options, null, WXRenderStrategy.APPEND_ASYNC);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(WXHttpTask task) {
                Log.i(TAG, "into--[http:onError]");
                // A failed download only hides the progress bar and shows a toast; there is no
                // retry.
                mProgressBar.setVisibility(View.GONE);
                Toast.makeText(getContext(), "network error!", Toast.LENGTH_SHORT).show();
            }
        };

        WXHttpManager.getInstance().sendRequest(task);
    }

    private void startHotRefresh() {
        try {
            String wsUrl = "ws://" + new URL(mUri.toString()).getHost() + ":8082";
            // The connection is made later in handleMessage, after init has returned.
            mWXHandler.obtainMessage(WXConstants.HOT_REFRESH_CONNECT, 0, 0, wsUrl).sendToTarget();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

    }

    /**
     * Depth-first walk that visits children from the last index down. A component with a host view
     * and a testId not yet in the map gets a fresh view id from Utility.nextID; on duplicates the
     * first visited component wins.
     */
    private static void collectId(WXComponent component, Map<String, String> map) {
        if (component == null) {
            return;
        }
        final View root = component.getHostView();
        if (root != null) {
            final ImmutableDomObject domObject = component.getDomObject();
            if (domObject != null) {
                final Object value = domObject.getAttrs().get("testId");
                if (value != null && !map.containsKey(value)) {
                    Pair<String, Integer> pair = Utility.nextID();
                    // The pair's second element becomes the Android view id, and its first element
                    // is what the map records for that testId.
                    root.setId(pair.second);
                    map.put((String) value, pair.first);
                }
            }
        }

        if (component instanceof WXVContainer) {
            final WXVContainer container = (WXVContainer) component;
            for (int i = container.getChildCount() - 1; i >= 0; --i) {
                collectId(container.getChild(i), map);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Destroy order: the instance first, then the shared params, the handler's pending work
        // and the receiver.
        if (null != mInstance) {
            mInstance.onActivityDestroy();
        }
        // Another page may be in front with its own params by now.
        if (params == mParams) {
            params = null;
        }
        mContainer = null;
        if (null != mWXHandler) {
            mWXHandler.removeCallbacks(mCollectIDMap);
            // The disconnect is posted, so it runs on the handler after onDestroy returns.
            mWXHandler.obtainMessage(WXConstants.HOT_REFRESH_DISCONNECT).sendToTarget();
        }
        unregisterBroadcastReceiver();
        if (mWxAnalyzerDelegate != null) {
            mWxAnalyzerDelegate.onDestroy();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (null != mInstance)
            mInstance.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (null != mInstance)
            mInstance.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // These messages come from startHotRefresh, onDestroy and the HotRefreshManager the
        // handler was given to.
        switch (msg.what) {
            case WXConstants.HOT_REFRESH_CONNECT: {
                //连接热刷新服务
                HotRefreshManager.getInstance().connect(msg.obj.toString());
                break;
            }
            case WXConstants.HOT_REFRESH_DISCONNECT: {
                //断开热刷新连接
                HotRefreshManager.getInstance().disConnect();
                break;
            }
            case WXConstants.HOT_REFRESH_REFRESH: {
                //重新加载远程页面
                loadWXFromService(mUri.toString());
                break;
            }
            case WXConstants.HOT_REFRESH_CONNECT_ERROR: {
                //热刷新连接失败
                Toast.makeText(getContext(), "hot refresh connect error!", Toast.LENGTH_SHORT).show();
                break;
            }
            case WXConstants.HOT_REFRESH_LOCAL_LOAD: {
                //重新加载本地页面
                loadLocalStaticFile(true);

                break;
            }
            // Does the same as HOT_REFRESH_LOCAL_LOAD.
            case WXConstants.HOT_REFRESH_SHOW_LOADING: {
                //重新加载本地页面
                loadLocalStaticFile(true);
                break;
            }
        }
        // Returning false lets Handler.handleMessage run afterwards; it is the base no-op here.
        return false;
    }

    @Override
    public void onViewCreated(WXSDKInstance wxsdkInstance, View view) {
        WXLogUtils.e("into--[onViewCreated]");
        View wrappedView = null;
        if (mWxAnalyzerDelegate != null) {
            // The analyzer may return a wrapping view; when it returns null, the raw Weex view is
            // used.
            wrappedView = mWxAnalyzerDelegate.onWeexViewCreated(wxsdkInstance, view);
        }
        if (wrappedView == null) {
            wrappedView = view;
        }
        // A view that already has a parent cannot be added again, so only a parentless view is
        // attached.
        if(wrappedView.getParent() == null) {
            mContainer.addView(wrappedView);
        }
        mContainer.requestLayout();
        {
            Log.d("WARenderListener" , "renderSuccess");
        }
    }

    @Override
    public void onRenderSuccess(WXSDKInstance wxsdkInstance, int width, int height) {
        if (mWxAnalyzerDelegate != null) {
            mWxAnalyzerDelegate.onWeexRenderSuccess(wxsdkInstance);
        }
        // INVISIBLE keeps the bar's layout space, unlike the GONE used on refresh and errors.
        mProgressBar.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onRefreshSuccess(WXSDKInstance wxsdkInstance, int width, int height) {
        mProgressBar.setVisibility(View.GONE);
    }

    @Override
    public void onException(WXSDKInstance instance, String errCode, String errInfo) {
        if (mWxAnalyzerDelegate != null) {
            mWxAnalyzerDelegate.onException(instance, errCode, errInfo);
        }
        mProgressBar.setVisibility(View.GONE);
        // errCode is expected as type|code. Example: 1|-1002 gives codeType 1 and errorCode -1002
        // and shows the downgrade dialog; other types show a toast. Codes without '|' only hide
        // the progress bar.
        if (!TextUtils.isEmpty(errCode) && errCode.contains("|")) {
            String[] parts = errCode.split("\\|");
            String errorCode = parts[1];
            String codeType = errCode.substring(0, errCode.indexOf("|"));
            if (TextUtils.equals("1", codeType)) {
                degradeAlert("codeType:" + codeType + "\n errCode:" + errorCode + "\n ErrorInfo:" + errInfo);
            } else {
                Toast.makeText(getContext(), "errCode:" + errCode + " Render ERROR:" + errInfo, Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void degradeAlert(String errorMsg) {
        new AlertDialog.Builder(getContext())
                .setTitle("Downgrade success")
                .setMessage(errorMsg)
                .setPositiveButton("OK", null)
                .show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Puts this page's params back into the shared field when the page returns to the front.
        params = mParams;
        if (null != mInstance) {
            if (mInstance.getContext() != null) {
                mInstance.onActivityResume();
            }
        }

        if (mWxAnalyzerDelegate != null) {
            mWxAnalyzerDelegate.onResume();
        }
        // The tracking adapter is assumed to be a WeexTrackAdapter and gets a page-in event named
        // by pageName.
        if (WXSDKManager.getInstance().getIWXUserTrackAdapter() != null)
            ((WeexTrackAdapter) WXSDKManager.getInstance().getIWXUserTrackAdapter()).
                    commit(getContext(), null, "WEEX_PAGE_TRACK_PAGE_IN", pageName, null);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (null != mInstance) {
            if (mInstance.getContext() != null) {
                mInstance.onActivityPause();
            }
        }
        if (mWxAnalyzerDelegate != null) {
            mWxAnalyzerDelegate.onPause();
        }
        // Mirrors onResume with a page-out event.
        if ((WXSDKManager.getInstance()).getIWXUserTrackAdapter() != null)
            ((WeexTrackAdapter) WXSDKManager.getInstance().getIWXUserTrackAdapter()).
                    commit(getContext(), null, "WEEX_PAGE_TRACK_PAGE_OUT", pageName, null);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (null != mInstance) {
            mInstance.onActivityStop();
        }
        if (mWxAnalyzerDelegate != null) {
            mWxAnalyzerDelegate.onStop();
        }
    }

    private void registerBroadcastReceiver() {
        mReceiver = new RefreshBroadcastReceiver();
        final IntentFilter filter = new IntentFilter();
        filter.addAction("DEBUG_INSTANCE_REFRESH");
        filter.addAction("INSTANCE_RELOAD");
        // Registered on the fragment's Context; onDestroy unregisters it.
        getContext().registerReceiver(mReceiver, filter);
    }

    private void unregisterBroadcastReceiver() {
        if (mReceiver != null) {
            getContext().unregisterReceiver(mReceiver);
        }
        mReceiver = null;
    }

    public class RefreshBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Either broadcast action reloads the page through refreshPage.
            if ("INSTANCE_RELOAD".equals(intent.getAction()) ||
                    "DEBUG_INSTANCE_REFRESH".equals(intent.getAction())) {
                Log.v(TAG, "connect to debug server success");
                refreshPage();
            }
        }
    }


    /**
     * An empty params string is stored as is, a non-empty one is parsed into a fastjson object,
     * and if parsing throws, the raw string is kept. The result is saved in mParams as well.
     */
    public void loadData() {
        mUri = getPageUri();
        if (mUri == null) {
            Toast.makeText(getContext(), "页面为空", Toast.LENGTH_SHORT).show();
            return;
        }
        String vparams = getParams();
        try {
            if (TextUtils.isEmpty(vparams)) {
                params = vparams;
            } else {
                params = JSON.parseObject(vparams);
            }
        } catch (Exception e) {
            params = vparams;
        }
        mParams = params;
        if (mUri == null) {
            Toast.makeText(getActivity(), "页面为空", Toast.LENGTH_SHORT).show();
            return;
        }

        // pageName is used only as the label for tracking events.
        pageName = getPageName(mUri);
    }


    /**
     * wxpage Uris were already rewritten to http in init, so they reload remotely here. Any
     * non-http(s) scheme goes through loadLocalStaticFile.
     */
    public void refreshPage() {
        if (mUri != null) {
            if (TextUtils.equals(mUri.getScheme(), "http") ||
                    TextUtils.equals(mUri.getScheme(), "https")) {
                String wx_tpl = mUri.getQueryParameter("_wx_tpl");
                loadWXFromService(TextUtils.isEmpty(wx_tpl) ? mUri.toString() : wx_tpl);
            } else {
                loadLocalStaticFile(true);
            }

        }
    }


    /**
     * Re-reads the Uri and params from the subclass before reloading; hot refresh is not
     * reconnected.
     */
    public void reloadDataAndRefreshPage() {
        loadData();
        refreshPage();
    }


    /**
     * Returning null makes init stop after a toast, with no instance and no receiver.
     */
    protected abstract Uri getPageUri();

    /**
     * Expected to be a JSON string or empty; see loadData for how it is turned into params.
     */
    protected abstract String getParams();

}
