/*
 * Lists every market by name and places a marker for each on an AMap 2D map. Both views are built
 * from the same MarketHelper list in the same order, so a list position also indexes into markers.
 * The activity forwards its lifecycle calls to the MapView, and the MapView's onCreate has to run
 * before getMap is used.
 */
package com.aldemex.ibp.business.service.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;


import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.aldemex.ibp.R;
import com.aldemex.ibp.base.HeadBarActivity;
import com.aldemex.ibp.login.UserHelper;
import com.aldemex.ibp.main.MarketHelper;
import com.aldemex.ibp.main.model.MarketModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 地图导航：各项目在地图上的标记，下方是项目列表，点一项移到它的位置
 */
public class MarketMapActivity extends HeadBarActivity implements AdapterView.OnItemClickListener {

    /**
     * Zoom level shared by the initial camera move and by list clicks.
     */
    private static final float MARKET_ZOOM = 15f;

    private MapView mapView;
    private AMap aMap;
    private List<MarketModel> marketList;
    /**
     * Filled by showMarkets in marketList order; it stays empty when aMap is null, which makes
     * every item click return early.
     */
    private final List<Marker> markers = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_market_map);
        initHeadBar(getString(R.string.market_map_title));

        marketList = MarketHelper.getMarketList();
        // A null list becomes an empty one, so the adapter and loops need no null checks; the map
        // then shows no markers and the camera is not moved.
        if (marketList == null) {
            marketList = new ArrayList<>();
        }
        List<String> names = new ArrayList<>();
        for (MarketModel market : marketList) {
            names.add(market.getMarketName());
        }
        ListView listView = findViewById(R.id.market_map_list);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener(this);

        // MapView 须先收到 onCreate 才能取 AMap
        mapView = findViewById(R.id.market_map_view);
        mapView.onCreate(savedInstanceState);
        aMap = mapView.getMap();
        showMarkets();
    }

    /**
     * 每个项目一个标记；镜头先对准当前所选项目，没有选择时对准第一个
     */
    private void showMarkets() {
        if (aMap == null) {
            return;
        }
        for (MarketModel market : marketList) {
            // Markets whose coordinates are 0 still get a marker, which keeps marker positions
            // aligned with the list rows.
            markers.add(aMap.addMarker(new MarkerOptions()
                    .position(new LatLng(market.getLatitude(), market.getLongitude()))
                    .title(market.getMarketName())));
        }
        MarketModel selectMarket = MarketHelper.getSelectMarketInfo(UserHelper.getUserId());
        // For example, with no saved selection and three markets, the camera opens on the first
        // market at zoom 15.
        if (selectMarket == null && marketList.size() > 0) {
            selectMarket = marketList.get(0);
        }
        if (selectMarket != null) {
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
                    new LatLng(selectMarket.getLatitude(), selectMarket.getLongitude()), MARKET_ZOOM));
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Relies on markers following list order; when aMap is null or there are fewer markers
        // than rows, the click does nothing.
        if (aMap == null || position >= markers.size()) {
            return;
        }
        Marker marker = markers.get(position);
        aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), MARKET_ZOOM));
        // Shows the title that was set on the marker in showMarkets.
        marker.showInfoWindow();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the map's state into the Bundle that mapView.onCreate receives when the activity
        // is recreated.
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the map's resources; here this runs after super.onDestroy.
        mapView.onDestroy();
    }
}
