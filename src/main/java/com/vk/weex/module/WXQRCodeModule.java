/*
 * Generates QR code images and launches a QR scanner for Weex pages. createQRCode renders a PNG on
 * a worker thread and passes the outcome through MyHandler back to the thread that called it,
 * where the stored callback is answered. scanQRCode keeps its callback in a SparseArray keyed by
 * request code and starts QRCodeScanActivity. onActivityResult then answers and removes that
 * callback.
 */
package com.vk.weex.module;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.SparseArray;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.socks.library.KLog;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;
import com.aldemex.general.QR.QRCodeUtil;
import com.aldemex.general.QR.activity.QRCodeScanActivity;
import com.aldemex.general.util.PermissionManager;
import com.aldemex.general.util.common.Utils;

import java.io.File;
import java.lang.ref.WeakReference;

public class WXQRCodeModule extends WXModule {
	/**
	 * Holds one pending createQRCode callback. A later call replaces it, and handleMessage answers
	 * whichever callback is stored when a result arrives.
	 */
	private JSCallback callback;

	
	@JSMethod(uiThread = true)
	public void createQRCode(String param, JSCallback callback) {
		// These defaults hold for a missing width or height, and when parsing throws.
		int width = 300;
		int height = 300;
		String content = null;
		
		try {
			JSONObject parse = JSON.parseObject(param);
			if (parse.containsKey("width"))
				width = parse.getIntValue("width");
			if (parse.containsKey("height"))
				height = parse.getIntValue("height");
			content = parse.getString("content");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// With no content, or when parsing throws, the callback gets res 0 and no image is made.
		if (content == null) {
			JSONObject data = new JSONObject();
			data.put("res", 0);
			data.put("path", "内容为空");
			callback.invoke(data);
			return;
		}
		
		this.callback = callback;
		// The handler is built on the calling thread, which is the UI thread because of uiThread =
		// true. That makes handleMessage run there later.
		if (handler == null)
			handler = new MyHandler(this);
		
		create(width, height, content);
	}
	
	private void create(final int width, final int height, final String content) {
		new Thread() {
			@Override
			public void run() {
				// The file name comes from an md5 of the content only. The same content therefore
				// reuses the existing file even when a different width or height is asked for.
				String targetPath = mWXSDKInstance.getContext().getCacheDir().getAbsolutePath() + File.separator +
						Utils.md5(content) + ".png";
				
				boolean saved;
				if (new File(targetPath).exists()) {
					saved = true;
				} else {
					saved = QRCodeUtil.createQRCodeSaveFile(content, width, height, targetPath);
				}
				Message message = handler.obtainMessage();
				// arg1 carries the outcome: 1 when the file exists or was written, 0 otherwise.
				message.arg1 = saved ? 1 : 0;
				message.obj = targetPath;
				handler.sendMessage(message);
			}
		}.start();
	}
	
	private void handleMessage(Message msg) {
		JSONObject data = new JSONObject();
		if (msg.arg1 == 1) {
			data.put("res", 1);
			data.put("path", msg.obj);
			
		} else {
			data.put("res", 0);
			data.put("path", "");
		}
		
		callback.invoke(data);
	}
	
	
	//扫一扫
	private static final int REQUEST_CODE_SCAN_QR = 203;
	private SparseArray<JSCallback> jsCallbackMap;
	
	@JSMethod(uiThread = true)
	public void scanQRCode(JSCallback callback) {
		//打开相机
		if (jsCallbackMap == null)
			jsCallbackMap = new SparseArray<>(2);
		
		// The callback is stored before the permission check. Without camera permission nothing
		// opens, and the callback stays stored.
		jsCallbackMap.put(REQUEST_CODE_SCAN_QR, callback);
		
		if (!PermissionManager.getInstance().checkPermissions(mWXSDKInstance.getContext(),
															  PermissionManager.CAMERA_PERMISSIONS)) {
			openNotifySetPermissionsDialog((Activity) mWXSDKInstance.getContext(),
										   "请打开【相机】开关，并重试拍照操作");
			return;
		}
		
		Intent intent = new Intent(mWXSDKInstance.getContext(), QRCodeScanActivity.class);
		((Activity) mWXSDKInstance.getContext()).startActivityForResult(intent, REQUEST_CODE_SCAN_QR);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// RESULT_OK answers the scanned text; a cancelled scan answers res 0.
		if (requestCode == REQUEST_CODE_SCAN_QR) {
			//扫码返回
			if (resultCode == Activity.RESULT_OK) {
				// A missing intent or missing extras counts as a failed scan with an empty result.
				if (data == null) {
					scanBack(false, "");
					return;
				}
				
				Bundle extras = data.getExtras();
				if (extras == null) {
					scanBack(false, "");
					return;
				}
				
				String result = extras.getString("scan_result");
				// res is 1 only when the scanner returned a scan_result string.
				scanBack(result != null, result);
			} else
				scanBack(false, "");
		}
	}
	
	private void scanBack(final boolean has, final String result) {
		JSONObject data = new JSONObject();
		data.put("res", has ? 1 : 0);
		data.put("result", result);
		KLog.i("scanlog", "scanBack :" + has + "  " + result);
		callbackObject(REQUEST_CODE_SCAN_QR, data);
	}
	
	private void callbackObject(int requestCode, Object result) {
		if (jsCallbackMap == null) return;
		JSCallback callback = jsCallbackMap.get(requestCode);
		if (callback != null) {
			// The callback is removed before it is invoked, so each stored callback is answered at
			// most once.
			jsCallbackMap.remove(requestCode);
			callback.invoke(result == null ? "back is null!" : result);
		}
	}
	
	/**
	 * Opens the system app-details settings screen for this package, but only from an Activity
	 * context.
	 */
	private void openSetting() {
		if (mWXSDKInstance.getContext() == null ||
				!(mWXSDKInstance.getContext() instanceof Activity)) return;
		
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		Uri uri = Uri.fromParts("package", mWXSDKInstance.getContext().getPackageName(), null);
		intent.setData(uri);
		mWXSDKInstance.getContext().startActivity(intent);
	}
	
	
	// 权限提示对话框，目前不做任何处理
	private void openNotifySetPermissionsDialog(Context context, String content) {
	}
	
	private MyHandler handler;
	
	private class MyHandler extends Handler {
		/**
		 * The weak reference lets the handler forward messages without holding the module alive.
		 */
		private WeakReference<WXQRCodeModule> weakReference;
		
		public MyHandler(WXQRCodeModule module) {
			weakReference = new WeakReference<>(module);
		}
		
		@Override
		public void handleMessage(Message msg) {
			weakReference.get().handleMessage(msg);
		}
	}
}
