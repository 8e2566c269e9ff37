/*
 * Hosts a 2D map inside a Weex page and exposes marker and user-location controls to script. The
 * host view is created first, and setup then registers listeners that move the camera to the first
 * valid location fix and fire "viewfinish" when the map has loaded. `mark` and `clearMark` store
 * the script callback under an operation code and then run the marker work, which answers through
 * `callbackObject` once. Added markers are kept in `markerList` so that later calls can find them
 * by the id returned to script. Activity lifecycle calls are forwarded to the `MapView`.
 */
package com.vk.weex.extend.component;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.text.TextUtils;
import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.UiSettings;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.MyLocationStyle;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.dom.WXDomObject;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXComponentProp;
import com.taobao.weex.ui.component.WXVContainer;

import java.util.ArrayList;
import java.util.List;

public class WXAMapView extends WXComponent<MapView> {

    private MapView mapView;
    private AMap aMap;

    /**
     * Lock shared by `mark` and `clearMark`, so that storing a callback and running its operation
     * happen as one step.
     */
    private final Object SYNC_MARK = new Object();
    private final int CODE_ADD_MARK = 1;
    private final int CODE_CLEAR_MARK = 2;
    /**
     * Holds at most one pending callback per operation code, so a newer call replaces an earlier
     * callback that has not yet been answered.
     */
    private SparseArray<JSCallback> jsCallbackMap;
    /**
     * Markers added by `markPoint`, created on first use; clearing by id searches this list, so
     * markers that were not added through it cannot be removed by id.
     */
    private List<Marker> markerList = null;

    public WXAMapView(WXSDKInstance instance, WXDomObject dom, WXVContainer parent) {
        super(instance, dom, parent);
    }

    @Override
    protected MapView initComponentHostView(@NonNull Context context) {
        // `onCreate` must run before `getMap` is used in `initMap`; passing null means there is no
        // saved map state to restore.
        mapView = new MapView(context);
        mapView.onCreate(null);
        initMap();
        return mapView;
    }

    @WXComponentProp(name = "showsUserLocation")
    public void showsUserLocation(boolean show) {
        // Uses `aMap`, so it relies on the host view having been created. A 2000 ms update
        // interval is set, and the fully transparent stroke and fill colours hide the accuracy
        // circle.
        if (show) {
            MyLocationStyle locationStyle = new MyLocationStyle();
            locationStyle.interval(2000);
            locationStyle.strokeColor(Color.argb(0, 0, 0, 0));
            locationStyle.radiusFillColor(Color.argb(0, 0, 0, 0));
            aMap.setMyLocationStyle(locationStyle);
            aMap.setMyLocationEnabled(true);
        } else {
            aMap.setMyLocationEnabled(false);
        }
    }

    @JSMethod(uiThread = true)
    public void mark(String data, JSCallback callback) {
        synchronized (SYNC_MARK) {
            if (jsCallbackMap == null) {
                jsCallbackMap = new SparseArray<>();
            }
            // If `data` is empty or unparsable, `markPoint` returns before answering, and this
            // callback stays stored until a later `mark` replaces it.
            jsCallbackMap.put(CODE_ADD_MARK, callback);
            markPoint(data);
        }
    }

    @JSMethod(uiThread = true)
    public void clearMark(String data, boolean clearAll, JSCallback callback) {
        synchronized (SYNC_MARK) {
            if (jsCallbackMap == null) {
                jsCallbackMap = new SparseArray<>();
            }
            jsCallbackMap.put(CODE_CLEAR_MARK, callback);
            clearMarkPoint(data, clearAll);
        }
    }

    /**
     * Scale bar on, zoom buttons off. Both listeners below act on the `aMap` field, so they depend
     * on it not having been nulled by destroy.
     */
    private void initMap() {
        aMap = mapView.getMap();
        UiSettings uiSettings = aMap.getUiSettings();
        uiSettings.setScaleControlsEnabled(true);
        uiSettings.setZoomControlsEnabled(false);

        // hack. 获取首次定位成功后，移动地图
        aMap.setOnMyLocationChangeListener(new AMap.OnMyLocationChangeListener() {
            @Override
            public void onMyLocationChange(Location location) {
                // A fix with latitude or longitude exactly 0 is treated as not yet located. The
                // listener then removes itself, so the camera moves to zoom 17 only on the first
                // usable fix.
                if (location != null && location.getLatitude() != 0 && location.getLongitude() != 0) {
                    aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(),
                            location.getLongitude()), 17));
                    aMap.setOnMyLocationChangeListener(null);
                }
            }
        });
        aMap.setOnMapLoadedListener(new AMap.OnMapLoadedListener() {
            @Override
            public void onMapLoaded() {
                mapLoadOver();
            }
        });
    }

    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();
        // After this the map fields are null, so prop and JS methods that use `aMap` must not run
        // on this component.
        mapView.onDestroy();
        mapView = null;
        aMap = null;
    }

    @Override
    public void onActivityResume() {
        super.onActivityResume();
        mapView.onResume();
    }

    @Override
    public void onActivityPause() {
        super.onActivityPause();
        mapView.onPause();
    }

    /**
     * Expects a JSON array of objects with "latitude" and "longitude". Elements that are not
     * objects are skipped, and a missing coordinate reads as 0. For two valid objects the callback
     * receives the two marker ids joined as "idA,idB" after the trailing comma is trimmed. If no
     * object is found, it receives "".
     */
    private void markPoint(String data) {
        if (TextUtils.isEmpty(data)) {
            return;
        }
        JSONArray jsonArray = null;
        try {
            jsonArray = JSON.parseArray(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (jsonArray == null || jsonArray.size() == 0) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < jsonArray.size(); i++) {
            Object item = jsonArray.get(i);
            if (item instanceof JSONObject) {
                JSONObject jsonObject = (JSONObject) item;
                double lat = jsonObject.getDoubleValue("latitude");
                double lng = jsonObject.getDoubleValue("longitude");
                MarkerOptions markerOption = new MarkerOptions().
                        anchor(0.5f, 0.5f).icon(BitmapDescriptorFactory
                        .defaultMarker(0)).
                        position(new LatLng(lat, lng));
                Marker marker = aMap.addMarker(markerOption);
                sb.append(marker.getId()).append(",");
                if (markerList == null) {
                    markerList = new ArrayList<>();
                }
                markerList.add(marker);
            }
        }
        if (sb.length() > 0) {
            sb.setLength(sb.length() - 1);
        }
        callbackObject(CODE_ADD_MARK,sb.toString());
        aMap.invalidate();
    }

    /**
     * With `clearAll` set, `data` is ignored. Otherwise `data` must be a JSON object whose "ids"
     * string holds comma-separated marker ids, in the same form `mark` returns. Empty or malformed
     * input returns without answering the callback.
     */
    private void clearMarkPoint(String data, boolean clearAll) {
        if (clearAll) {
            clearDisplayMark(true, null);
            callbackObject(CODE_CLEAR_MARK, "删除成功");
            return;
        }
        if (TextUtils.isEmpty(data)) {
            return;
        }
        JSONObject jsonObject = null;
        try {
            jsonObject = JSON.parseObject(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (jsonObject == null || !jsonObject.containsKey("ids")) {
            return;
        }
        String ids = jsonObject.getString("ids");
        if (TextUtils.isEmpty(ids)) {
            return;
        }
        String[] idArray = ids.split(",");
        clearDisplayMark(false, idArray);
        callbackObject(CODE_CLEAR_MARK, "删除成功");
        aMap.invalidate();
    }

    /**
     * In the all mode each listed marker is removed from the map and left in the list. By id, a
     * matching marker is removed both from the map and from `markerList`.
     */
    private void clearDisplayMark(boolean clearAll, String[] ids) {
        if (markerList == null) {
            return;
        }
        if (clearAll) {
            for (Marker marker : markerList) {
                if (marker != null) {
                    marker.remove();
                }
            }
        } else if (ids != null) {
            for (String id : ids) {
                if (id != null) {
                    for (int i = 0; i < markerList.size(); i++) {
                        if (markerList.get(i) != null && id.equals(markerList.get(i).getId())) {
                            markerList.get(i).remove();
                            markerList.remove(i);
                            i++;
                        }
                    }
                }
            }
        }
        aMap.invalidate();
    }

    private boolean checkPermission() {
        return ActivityCompat.checkSelfPermission(getContext(), android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    private void mapLoadOver() {
        fireEvent("viewfinish");
    }

    /**
     * Takes the callback out of the map before invoking it, so each stored callback is answered at
     * most once. A null result is replaced with a fixed text.
     */
    private void callbackObject(int key, Object back) {
        if (jsCallbackMap == null) {
            return;
        }
        JSCallback jsCallback = jsCallbackMap.get(key);
        if (jsCallback != null) {
            jsCallbackMap.remove(key);
            jsCallback.invoke(back == null ? "back is null!" : back);
        }
    }
}
