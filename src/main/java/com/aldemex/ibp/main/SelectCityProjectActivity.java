/*
 * Lets the user pick a market. The presenter reports the located market, the recent picks, the
 * city-grouped list and the index letters through the view methods. The activity itself scrolls to
 * a letter, filters the grouped list for search and handles clicks. A click saves the market, then
 * either returns RESULT_OK to the main page or opens a new main page the first time. Location
 * updates start once the fine-location permission is granted and stop in onDestroy.
 */
package com.aldemex.ibp.main;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aldemex.general.service.LocationService;
import com.aldemex.general.util.common.ConvertUtils;
import com.aldemex.ibp.R;
import com.aldemex.ibp.constant.AppConstant;
import com.aldemex.ibp.main.adapter.AlreadyReadAdapter;
import com.aldemex.ibp.main.adapter.CityProjectAdapter;
import com.aldemex.ibp.main.listener.OnCityMarketClickListener;
import com.aldemex.ibp.main.model.BaseDataModel;
import com.aldemex.ibp.main.model.CityProjectModel;
import com.aldemex.ibp.main.model.MarketModel;
import com.aldemex.ibp.main.presenter.ISelectCityProjectPresenter;
import com.aldemex.ibp.main.presenter.impl.SelectCityProjectPresenterImpl;
import com.aldemex.ibp.main.view.ISelectCityProjectView;
import com.aldemex.ibp.widget.HeadBarView;
import com.aldemex.ibp.widget.SideBar;
import com.aldemex.ibp.widget.flow.FlowSpaceItemDecoration;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择城市与项目：定位到的项目、最近选择、按城市分组的全部项目、字母索引和搜索
 */
public class SelectCityProjectActivity extends AppCompatActivity implements ISelectCityProjectView,
        OnCityMarketClickListener, HeadBarView.OnHeadViewClickListener {

    /**
     * This code is checked in onRequestPermissionsResult before the location service is started.
     */
    private static final int REQUEST_LOCATION_PERMISSION = 1;

    private ISelectCityProjectPresenter presenter;

    private CityProjectAdapter cityProjectAdapter;
    /**
     * The search list uses its own adapter of the search type but the same click listener, so a
     * search hit is saved the same way.
     */
    private CityProjectAdapter searchAdapter;
    private AlreadyReadAdapter alreadyReadAdapter;

    private RecyclerView cityProjectList;
    private RecyclerView searchList;
    private LinearLayoutManager cityLayoutManager;
    private SideBar sideBar;
    private TextView gpsMarketView;
    private View alreadyReadContainer;

    /**
     * Stays null until the presenter reports a located market. Until then, taps on the
     * located-market view are ignored.
     */
    private MarketModel gpsMarket;
    /**
     * A missing extra reads as false, which means the user is changing market from the main page.
     */
    private boolean isFirstPositioning;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_city_project);

        HeadBarView headBarView = findViewById(R.id.select_head_bar);
        headBarView.setHeadTitle(getString(R.string.select_city_project_title));
        // 第一次选择项目时必须选择，不显示返回
        isFirstPositioning = getIntent().getBooleanExtra("IS_FIRST_POSITIONING", false);
        // The back button appears only when changing market. The first time, a market must be
        // picked.
        if (!isFirstPositioning) {
            headBarView.showLeftButton();
        }
        headBarView.setOnHeadViewClickListener(this);

        gpsMarketView = findViewById(R.id.gps_market_view);
        gpsMarketView.setOnClickListener(v -> {
            if (gpsMarket != null) {
                onMarketClick(gpsMarket);
            }
        });

        alreadyReadContainer = findViewById(R.id.already_read_container);
        RecyclerView alreadyReadList = findViewById(R.id.already_read_list);
        // The recent picks are laid out three per row.
        alreadyReadList.setLayoutManager(new GridLayoutManager(this, 3));
        // The 4dp gap is converted to pixels for the item decoration.
        alreadyReadList.addItemDecoration(new FlowSpaceItemDecoration(ConvertUtils.dp2px(4)));
        alreadyReadAdapter = new AlreadyReadAdapter(this, this);
        alreadyReadList.setAdapter(alreadyReadAdapter);

        cityProjectList = findViewById(R.id.city_project_list);
        cityLayoutManager = new LinearLayoutManager(this);
        cityProjectList.setLayoutManager(cityLayoutManager);
        cityProjectAdapter = new CityProjectAdapter(this, CityProjectAdapter.TYPE_CITY_PROJECT, this);
        cityProjectList.setAdapter(cityProjectAdapter);

        searchList = findViewById(R.id.search_project_list);
        searchList.setLayoutManager(new LinearLayoutManager(this));
        searchAdapter = new CityProjectAdapter(this, CityProjectAdapter.TYPE_SEARCH_PROJECT, this);
        searchList.setAdapter(searchAdapter);

        sideBar = findViewById(R.id.side_bar);
        sideBar.setTextView(findViewById(R.id.letter_dialog));
        // The touch position y is not used; only the letter matters.
        sideBar.setOnTouchingLetterChangedListener((y, letter) -> scrollToLetter(letter));

        EditText searchEdit = findViewById(R.id.search_edit);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The keyword is trimmed, so whitespace only counts as empty and brings back the
                // full list.
                search(s.toString().trim());
            }
        });

        presenter = new SelectCityProjectPresenterImpl(this, this);
        // 先注册接收，再请求项目列表
        presenter.registerLocalReceiver();
        presenter.startPositioning();
        // The reply arrives through the receiver registered above and reaches showMarketView.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("ACTION_REQUEST_MARKET"));
        // If the permission is already granted, the service starts now; otherwise it starts from
        // the permission result.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            LocationService.startLocationService(this);
        } else {
            // Both fine and coarse location are requested, but the result handler checks only the
            // first entry.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_LOCATION_PERMISSION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // grantResults is empty when the request is cancelled. Only index 0, fine location,
        // decides whether the service starts.
        if (requestCode == REQUEST_LOCATION_PERMISSION && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            LocationService.startLocationService(this);
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters what onCreate registered. The service is stopped even when it never started
        // because permission was denied.
        presenter.unregisterLocalReceiver();
        LocationService.stopLocationService(this);
        super.onDestroy();
    }

    @Override
    public void showMarketView(@Nullable List<BaseDataModel> modelList) {
        // This list backs both the letter scroll and the search, since both read it back from the
        // adapter.
        cityProjectAdapter.setDataList(modelList);
    }

    @Override
    public void showLetterLink(@Nullable List<String> titleList) {
        // A null or empty letter list hides the side bar.
        if (titleList == null || titleList.isEmpty()) {
            sideBar.setVisibility(View.GONE);
            return;
        }
        sideBar.setLetterList(titleList);
        sideBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void showAlreadyReadMarket(@Nullable List<MarketModel> generalModelList) {
        alreadyReadAdapter.setDataList(generalModelList);
        // The recent section is hidden when the list is null or empty.
        boolean hasHistory = generalModelList != null && !generalModelList.isEmpty();
        alreadyReadContainer.setVisibility(hasHistory ? View.VISIBLE : View.GONE);
    }

    @Override
    public void refreshGpsMarket(MarketModel gpsMarketModel) {
        gpsMarket = gpsMarketModel;
        // A null market shows the "none" text and clears gpsMarket, so taps do nothing.
        gpsMarketView.setText(gpsMarketModel == null ? getString(R.string.select_city_project_gps_none) : gpsMarketModel.getMarketName());
    }

    /**
     * 保存选择的项目并进入主页
     */
    @Override
    public void onMarketClick(MarketModel marketModel) {
        // The market is saved before either branch, so the main page can read it.
        presenter.saveSelectMarket(marketModel);
        // 从主页切换项目：回到主页，由主页刷新
        if (!isFirstPositioning) {
            // RESULT_OK makes MainActivity.onActivityResult call refreshMarket.
            setResult(RESULT_OK);
            finish();
            return;
        }
        // First time: MainActivity already finished in toSelectMarketActivity, so a new one is
        // started with the from-type extra.
        Bundle bundle = new Bundle();
        bundle.putInt("HOME_PAGE_FROM_TYPE", AppConstant.NORMAL.HOME_FROM_SELECT_MARKET);
        MainActivity.toMainActivity(this, bundle);
        finish();
    }

    /**
     * 列表滚动到该字母的第一个城市
     */
    private void scrollToLetter(String letter) {
        // Returns when no list has arrived yet.
        List<BaseDataModel> dataList = cityProjectAdapter.getDataList();
        if (dataList == null) {
            return;
        }
        // Scans for the first city row whose first letter matches and puts it at the top with
        // offset 0. For example, with "B" and rows [city A, market, market, city B], row 3 scrolls
        // to the top. Market rows are skipped, and an unknown letter does not scroll.
        for (int i = 0; i < dataList.size(); i++) {
            BaseDataModel model = dataList.get(i);
            if (model instanceof CityProjectModel && letter.equals(((CityProjectModel) model).getFirstLetter())) {
                cityLayoutManager.scrollToPositionWithOffset(i, 0);
                return;
            }
        }
    }

    /**
     * 按城市名、项目名搜索；没有关键字时显示全部项目
     */
    private void search(String keyword) {
        // With an empty keyword, or before any data arrives, the grouped list comes back and the
        // search list is hidden.
        List<BaseDataModel> dataList = cityProjectAdapter.getDataList();
        if (keyword.isEmpty() || dataList == null) {
            searchList.setVisibility(View.GONE);
            cityProjectList.setVisibility(View.VISIBLE);
            return;
        }
        List<BaseDataModel> result = new ArrayList<>();
        // Each row, whether city or market, decides a match through its own search(). The result
        // holds the same objects, not copies.
        for (BaseDataModel model : dataList) {
            if (model.search(keyword)) {
                result.add(model);
            }
        }
        searchAdapter.setDataList(result);
        searchList.setVisibility(View.VISIBLE);
        cityProjectList.setVisibility(View.GONE);
    }

    /**
     * A click on the title does nothing.
     */
    @Override
    public void onHeadViewClick() {
    }

    @Override
    public void onHeadButtonClick(boolean isLeft) {
        // Only the left (back) button closes the page. That button is shown only when
        // isFirstPositioning is false.
        if (isLeft) {
            finish();
        }
    }
}
