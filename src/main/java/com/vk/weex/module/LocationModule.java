/*
 * Gets one location fix for JavaScript. startLocation registers a local broadcast receiver, stores
 * the callback, and starts the location service or first asks for location permission, whose
 * result starts the service or reports failure. The first broadcast with non-zero coordinates is
 * reported as res 1. callback then unregisters the receiver and stops the service, so each start
 * yields one answer; destroy does the same cleanup when the module goes away.
 */
package com.vk.weex.module;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.Destroyable;
import com.taobao.weex.common.WXModule;
import com.aldemex.general.service.LocationService;

public class LocationModule extends WXModule implements Destroyable {

    private final int REQUEST_CODE_PERMISSION = 1986;

    /**
     * Only the latest caller's callback is kept.
     */
    private JSCallback jsCallback;

    @JSMethod
    public void startLocation(JSCallback callback) {
        // The receiver is registered before the service starts, so a fix broadcast soon after the
        // start still reaches it.
        registerReceiver();
        jsCallback = callback;
        if(checkPermission()){
            location();
        } else {
            requestPermission(REQUEST_CODE_PERMISSION);
        }
    }

    @JSMethod
    public void openSetting() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", mWXSDKInstance.getContext().getApplicationContext().getPackageName(), null);
        intent.setData(uri);
        mWXSDKInstance.getContext().startActivity(intent);
    }

    private boolean checkPermission() {
        // Both fine and coarse location must be granted.
        return ActivityCompat.checkSelfPermission(mWXSDKInstance.getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(mWXSDKInstance.getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    private void requestPermission(int requestCode){
        ActivityCompat.requestPermissions((Activity) mWXSDKInstance.getContext(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_CODE_PERMISSION:
                // Any denied entry fails the request; an empty grantResults array leaves
                // hasPermission true.
                boolean hasPermission = true;
                for(int result : grantResults) {
                    if(result != PackageManager.PERMISSION_GRANTED) {
                        hasPermission = false;
                        break;
                    }
                }
                if(hasPermission) {
                    location();
                } else {
                    // Denial answers res -1 with a message and cleans up the same way as a
                    // successful fix.
                    callback(-1, "没有定位权限");
                }
                break;
        }
    }

    private void location() {
        LocationService.startLocationService(mWXSDKInstance.getContext());
    }

    /**
     * Answers {res, data}, then unregisters the receiver and stops the service, ending this
     * location request.
     */
    private void callback(int res, Object data) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("res", res);
        jsonObject.put("data", data);
        if(jsCallback != null)
            jsCallback.invoke(jsonObject);
        unregisterReceiver();
        LocationService.stopLocationService(mWXSDKInstance.getContext());
    }

    private void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_LOCATION_CHANGE");
        LocalBroadcastManager.getInstance(mWXSDKInstance.getContext().getApplicationContext()).registerReceiver(receiver, intentFilter);
    }

    private void unregisterReceiver() {
        LocalBroadcastManager.getInstance(mWXSDKInstance.getContext().getApplicationContext()).unregisterReceiver(receiver);
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if("ACTION_LOCATION_CHANGE".equals(intent.getAction())) {
                double latitude = intent.getDoubleExtra("LATITUDE", 0);
                double longitude = intent.getDoubleExtra("LONGITUDE", 0);
                // Missing extras read as 0,0 and are skipped, so the receiver keeps waiting for a
                // real fix.
                if(latitude != 0 || longitude != 0) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("latitude", latitude);
                    jsonObject.put("longitude", longitude);
                    callback(1, jsonObject);
                }
            }
        }
    };

    @Override
    public void destroy() {
        // Same cleanup as callback, for a page that closes before any fix arrives.
        unregisterReceiver();
        LocationService.stopLocationService(mWXSDKInstance.getContext());
    }

}
