/*
 * Receives values that a Weex page hands back and stores them as the host WXBaseActivity's back
 * results. It then checks the same map for login or user-info keys. Those keys lead to local
 * broadcasts that other parts of the app can react to.
 */
package com.vk.weex.module;

import android.app.Activity;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.common.WXModule;
import com.vk.weex.R;
import com.vk.weex.WXBaseActivity;
import com.vk.weex.widget.NormalDialog;

import java.util.Map;

/**
 * 页面传参到js module
 */
public class WXCallBackModule extends WXModule {
	@JSMethod(uiThread = true)
	public void setParams(Map<String, Object> options) {
		if (mWXSDKInstance.getContext() instanceof WXBaseActivity)
			((WXBaseActivity) mWXSDKInstance.getContext()).setBackResults(options);
		
		// Runs even when the host is not a WXBaseActivity.
		checkToken(options);
	}
	
	/**
	 * A login key takes precedence: when it is present, the user-info keys are not checked.
	 */
	private void checkToken(Map<String, Object> map) {
		if (map != null) {
			if (map.containsKey("login")) {
				
				Object login = map.get("login");
				if (login != null) {
					// Any value type is compared by its trimmed text, so the number 1 and " 1 "
					// both match "1".
					String key = login.toString().trim();
					if ("1".equals(key)) {
						// Login value 1 asks for a new login at once.
						sendLocalBroadcast("ACTION_AGAIN_LOGIN");
						
					} else if ("2".equals(key)) {
						// Login value 2 first asks the user in a dialog. Confirming sends the same
						// ACTION_AGAIN_LOGIN broadcast. A non-Activity host gets no dialog.
						if (mWXSDKInstance.getContext() instanceof Activity) {
							
							new NormalDialog((Activity) mWXSDKInstance.getContext(),
											 R.style.notify_positioning_dialog_style).setData("尚未登录",
																							  "是否跳转到登录?").setOnDialogClickListener(
									new NormalDialog.OnDialogClickListener() {
										@Override
										public boolean onClickDone() {
											Intent intent = new Intent("ACTION_AGAIN_LOGIN");
											LocalBroadcastManager.getInstance(mWXSDKInstance.getContext()).sendBroadcast(
													intent);
											return true;
										}
										
										@Override
										public boolean onClickCancel() {
											return true;
										}
									}).show();
						}
					}
					
				}
				
			} else if (map.containsKey("userTenantInfoList") || map.containsKey("boolUserTrueName")) {
				// Either user-info key is enough to request a refresh of the default company.
				sendLocalBroadcast("ACTION_UPDATE_USER_DEFAULT_COMPANY");
			}
		}
	}
	
	
	private void sendLocalBroadcast(String action) {
		if (mWXSDKInstance.getContext() != null) {
			Intent intent = new Intent(action);
			LocalBroadcastManager.getInstance(mWXSDKInstance.getContext()).sendBroadcast(intent);
		}
	}
}
