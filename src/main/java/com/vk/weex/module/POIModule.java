/*
 * Finds points of interest near a coordinate with AMap's asynchronous POI search and returns them
 * to JavaScript. startLocalSearch parses the position and starts the search. AMap later calls
 * onPoiSearched, which maps each PoiItem to an Address and sends res 1 with the list, or res 0
 * with a message.
 */
package com.vk.weex.module;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

public class POIModule extends WXModule implements PoiSearch.OnPoiSearchListener {

    private JSCallback jsCallback;

    @JSMethod
    public void startLocalSearch(String position, JSCallback callback) {
        // Stored before validation so error replies also reach this caller; a new search replaces
        // the callback of one still running.
        jsCallback = callback;
        if(TextUtils.isEmpty(position)) {
            callback(0, "参数为null，查找失败");
            return;
        }
        try {
            JSONObject jsonObject = JSON.parseObject(position);
            // getDoubleValue gives 0 for a missing key, so an object without coordinates searches
            // around 0,0 instead of failing.
            double latitude = jsonObject.getDoubleValue("latitude");
            double longitude = jsonObject.getDoubleValue("longitude");
            search(latitude, longitude);
        } catch (Exception e) {
            e.printStackTrace();
            callback(0, "参数错误，查找失败");
        }
    }

    /**
     * Empty keyword, type and city leave the bound as the only filter: a 1000-metre circle around
     * the point, with at most 10 items.
     */
    private void search(double latitude, double longitude) throws AMapException {
        PoiSearch.Query query = new PoiSearch.Query("", "", "");
        query.setPageSize(10);// 设置每页最多返回多少条poiitem
        query.setPageNum(0);// 设置查第一页

        PoiSearch poiSearch = new PoiSearch(mWXSDKInstance.getContext(), query);
        poiSearch.setBound(new PoiSearch.SearchBound(new LatLonPoint(latitude, longitude), 1000));
        poiSearch.setOnPoiSearchListener(this);
        poiSearch.searchPOIAsyn();
    }

    @Override
    public void onPoiSearched(PoiResult result, int code) {
        // 1000 is the AMap success code
        if(code == AMapException.CODE_AMAP_SUCCESS) {
            JSONArray array = new JSONArray(result.getPois().size());
            for(PoiItem item : result.getPois()) {
                Address address = new Address();
                address.setLatitude(item.getLatLonPoint().getLatitude());
                address.setLongitude(item.getLatLonPoint().getLongitude());
                address.setName(item.getTitle());
                // Province, city and area names are joined with no separator.
                address.setAddress(item.getProvinceName()+item.getCityName()+item.getAdName());
                array.add(JSON.toJSON(address));
            }
            callback(1, array);
        }else{
            callback(0, "获取数据失败");
        }
    }

    @Override
    public void onPoiItemSearched(PoiItem poiItem, int code) {

    }

    private void callback(int res, Object data) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("res", res);
        jsonObject.put("data", data);
        if(jsCallback != null)
            jsCallback.invoke(jsonObject);
    }

}
