/*
 * Forwards tracking events from Weex pages to the SDK's user-track adapter. Each reporting method
 * commits with type WEEX_PAGE_TRACK_EVENT and the host context. Each one does nothing when no
 * adapter is registered. The methods differ only in the parameter map they attach: none, a single
 * label, or the fields of a JSON object.
 */
package com.vk.weex.module;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.WXSDKManager;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.common.WXModule;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class WXTrackModule extends WXModule {
	
	@JSMethod(uiThread = true)
	public void beginLogPageView(String eventId) {

	}
	
	@JSMethod(uiThread = true)
	public void endLogPageView(String eventId) {
		
	}
	
	@JSMethod(uiThread = true)
	public void event(String eventIdAlias) {
		// Commits the event alias with no parameter map.
		if (WXSDKManager.getInstance().getIWXUserTrackAdapter() != null)
			WXSDKManager.getInstance().getIWXUserTrackAdapter().commit(mWXSDKInstance.getContext(), eventIdAlias,
																	   "WEEX_PAGE_TRACK_EVENT", null,
																	   null);
	}
	
	/**
	 * 统计点击行为各属性被触发的次数.
	 *
	 * @param eventIdAlias
	 * @param label
	 */
	@JSMethod(uiThread = true)
	public void eventLabel(String eventIdAlias, String label) {
		if (WXSDKManager.getInstance().getIWXUserTrackAdapter() != null) {
			Map<String, Serializable> params = null;
			// A null label commits with a null map. Otherwise the label travels as the single
			// entry eventWeexTrackLabel.
			if (label != null) {
				params = new HashMap<>(1);
				params.put("eventWeexTrackLabel", label);
			}
			WXSDKManager.getInstance().getIWXUserTrackAdapter().commit(mWXSDKInstance.getContext(), eventIdAlias,
																	   "WEEX_PAGE_TRACK_EVENT", null,
																	   params);
		}
	}
	
	/**
	 * 计数事件的属性统计.
	 *
	 * @param eventIdAlias
	 * @param attribute
	 */
	@JSMethod(uiThread = true)
	public void eventAttribute(String eventIdAlias, Object attribute) {
		// A null attribute skips tracking entirely, even when an adapter exists.
		if (attribute == null) return;
		if (WXSDKManager.getInstance().getIWXUserTrackAdapter() != null) {
			Map<String, Serializable> params = null;
			// Each JSON value is sent as a string, and null values are dropped. For example, {a:1,
			// b:null} becomes {a:"1"}. An attribute that is not a JSONObject commits with a null
			// map.
			if (attribute instanceof JSONObject) {
				JSONObject body = (JSONObject) attribute;
				params = new HashMap<>(body.size());
				Set<String> keys = body.keySet();
				for (String key : keys) {
					String value = body.getString(key);
					if (value != null)
						params.put(key, value);
				}
			}
			WXSDKManager.getInstance().getIWXUserTrackAdapter().commit(mWXSDKInstance.getContext(), eventIdAlias,
																	   "WEEX_PAGE_TRACK_EVENT", null,
																	   params);
		}
	}
	
}
