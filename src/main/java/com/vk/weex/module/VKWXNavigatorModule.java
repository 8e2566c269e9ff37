/*
 * Handles navigation calls from Weex pages. push can open another Weex page in WXPageActivity
 * through openJS, or send a local broadcast that opens a web page through openWeb, and can then
 * finish the current page. pop finishes the host activity. Before either runs, the SDK's activity
 * nav-bar setter gets first claim on the call. When push or pop finishes a page, it records how
 * many more pages should close in CLOSE_PAGE_COUNT, using setBackResult followed by setResultData.
 */
package com.vk.weex.module;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.appfram.navigator.WXNavigatorModule;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.utils.WXLogUtils;
import com.vk.weex.WXBaseActivity;
import com.vk.weex.WXPageActivity;
import com.vk.weex.WeexFragment;

/**
 * 该module为
 * Weburl: weexWebUrl, title: webTitle, isVSH: webIsVSH, closeLevel: 2 (不传或小于等于0: 则不关闭原weexActivity)  (传大于1: 则关闭多个原weexActivity)
 */
public class VKWXNavigatorModule extends WXNavigatorModule {
	private final static String TAG = "Navigator";
	
	private static final String URL = "url";
	/**
	 * Extra key for the caller's Weex instance id on the intent that opens the page.
	 */
	private static final String INSTANCE_ID = "instanceId";
	/**
	 * Category added to every page intent that openJS builds.
	 */
	private static final String WEEX = "com.taobao.android.intent.category.WEEX";

	@SuppressWarnings("Duplicates")
	@Override
	@JSMethod(uiThread = true)
	public void push(String param, JSCallback callback) {
		// A missing or empty argument fails at once, before the nav-bar setter is asked.
		if (TextUtils.isEmpty(param)) {
			if (callback != null)
				callback.invoke("WX_FAILED");
			return;
		}
		// When the setter reports that it handled the push, nothing below runs.
		if (WXSDKEngine.getActivityNavBarSetter() != null
				&& WXSDKEngine.getActivityNavBarSetter()
				.push(param)) {
			if (callback != null)
				callback.invoke("WX_SUCCESS");
			return;
		}
		try {
			JSONObject parse = JSON.parseObject(param);
			String url = parse.getString("url");
			
			// Pages animate unless the JSON sets animated to false.
			boolean animated = true;
			if (parse.containsKey("animated"))
				animated = parse.getBooleanValue("animated");
			
			boolean isPushToWebView = false;
			if (parse.containsKey("isPushToWebView"))
				isPushToWebView = parse.getBooleanValue("isPushToWebView");
			
			if (isPushToWebView) {
				String weexWebUrl = parse.getString("Weburl");
				String webTitle = parse.getString("title");
				boolean webIsVSH = parse.getBooleanValue("isVSH");
				// getIntValue gives 0 when closeLevel is absent, so the broadcast then carries 0.
				int webCloseLevel = parse.getIntValue("closeLevel");
				openWeb(weexWebUrl, webTitle, webIsVSH, callback, webCloseLevel);
				// A VSH web push returns here with no callback answer and no page closing.
				if (webIsVSH)
					return;
			} else
				openJS(Uri.parse(url), animated, callback);
			
			// Closing only applies to a WXPageActivity host. Any other host reports WX_FAILED for a
			// web page, even though it was already broadcast; openJS has already answered a page.
			if (!(mWXSDKInstance.getContext() instanceof WXPageActivity)) {
				if (callback != null && isPushToWebView)
					callback.invoke("WX_FAILED");
				return;
			}
			
			// closeLevel counts pages to close, this one included. For example, 3 stores
			// CLOSE_PAGE_COUNT 2 and finishes this page. 1 finishes only this page, and 0 or less
			// closes nothing.
			WXPageActivity weexActivity = (WXPageActivity) mWXSDKInstance.getContext();
			try {
				if (parse.containsKey("closeLevel")) {
					int closeLevel = parse.getIntValue("closeLevel");
					if (closeLevel > 0) {
						if (closeLevel > 1)
							weexActivity.setBackResult("CLOSE_PAGE_COUNT", closeLevel - 1);
						
						weexActivity.setResultData();
						weexActivity.finish();
					}
				}
			} catch (Exception e) {
			}
			
		} catch (Exception e) {
			// Malformed JSON and any other failure in the steps above answer WX_FAILED.
			WXLogUtils.eTag(TAG, e);
			if (callback != null)
				callback.invoke("WX_FAILED");
		}
	}
	
	/**
	 * Sends the web page request as a local broadcast with action ACTION_PUSH_WEBVIEW, carrying
	 * the title, URL, VSH flag and close level as extras.
	 */
	private void openWeb(String weexWebUrl, String title, boolean isVSH, JSCallback callback, int closeLevel) {
		Intent intent = new Intent("ACTION_PUSH_WEBVIEW");
		intent.putExtra("WEB_ACTIVITY_TITLE", title);
		intent.putExtra("INTENT_KEY.WEB_URL", weexWebUrl);
		intent.putExtra("WEB_ACTIVITY_isVSH", isVSH);
		intent.putExtra("WEB_ACTIVITY_closeLevel", closeLevel);
		
		// With no context, no broadcast is sent.
		if (mWXSDKInstance.getContext() != null)
			LocalBroadcastManager.getInstance(mWXSDKInstance.getContext()).sendBroadcast(intent);
	}
	
	private void openJS(Uri uri, boolean animated, JSCallback callback) {
		try {
			String scheme = uri.getScheme();
			Uri.Builder url = uri.buildUpon();
			if (TextUtils.isEmpty(scheme))
				url.scheme("http");
			
			Intent intent = new Intent(mWXSDKInstance.getContext(), WXPageActivity.class);
			intent.setData(url.build());
			intent.addCategory(WEEX);
			intent.putExtra(INSTANCE_ID, mWXSDKInstance.getInstanceId());
			// The page starts only from an Activity host. Any other host still falls through to
			// WX_SUCCESS.
			if (mWXSDKInstance.getContext() instanceof Activity) {
				
				// Page params come from the current WXPageActivity, or else from the static
				// WeexFragment.params. They are passed on as a string.
				Object params = null;
				if (mWXSDKInstance.getContext() instanceof WXPageActivity)
					params = ((WXPageActivity) mWXSDKInstance.getContext()).getPageParams();
				else
					params = WeexFragment.params;
				
				if (params != null)
					intent.putExtra("params", params.toString());
				
				((Activity) mWXSDKInstance.getContext()).startActivityForResult(intent, WXBaseActivity.WEEX_INSIDE_REQUEST_CODE);
				if (animated)
					((Activity) mWXSDKInstance.getContext()).overridePendingTransition(android.R.anim.fade_in,
																					   android.R.anim.fade_out);
			}
			
			if (callback != null)
				callback.invoke("WX_SUCCESS");
			
		} catch (Exception e) {
			WXLogUtils.eTag(TAG, e);
			if (callback != null)
				callback.invoke("WX_FAILED");
		}
	}
	
	/**
	 * The nav-bar setter has first claim here as well, as in push.
	 */
	@Override
	@JSMethod(uiThread = true)
	public void pop(String param, JSCallback callback) {
		if (WXSDKEngine.getActivityNavBarSetter() != null && WXSDKEngine.getActivityNavBarSetter()
																		  .pop(param)) {
			if (callback != null)
				callback.invoke("WX_SUCCESS");
			return;
		}
		
		
		int closeLevel = 1;
		if (!TextUtils.isEmpty(param)) {
			try {
				JSONObject jsonObject = JSON.parseObject(param);
				// Clamps the level to at least 1, so a missing value, 0 or a negative value closes
				// just this page. For example, 3 sets CLOSE_PAGE_COUNT to 2. A parse failure also
				// falls back to 1.
				closeLevel = Math.max(1, jsonObject.getIntValue("closeLevel"));
			} catch (Exception e) {
				e.printStackTrace();
				closeLevel = 1;
			}
		}
		
		if ((mWXSDKInstance.getContext()) instanceof Activity) {
			// Success is reported before finishing, and only for an Activity host. Any other host
			// gets no answer.
			if (callback != null)
				callback.invoke("WX_SUCCESS");
			
			if ((mWXSDKInstance.getContext()) instanceof WXBaseActivity) {
				if (closeLevel > 1)
					((WXBaseActivity) (mWXSDKInstance.getContext())).setBackResult("CLOSE_PAGE_COUNT",
																				   closeLevel - 1);
				((WXBaseActivity) (mWXSDKInstance.getContext())).setResultData();
			}
			((Activity) (mWXSDKInstance.getContext())).finish();
		}
	}
}
