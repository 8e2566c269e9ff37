/*
 * Shows the discover screen, a pager of child pages under a tab strip, with a search button that
 * opens a separate page. Two pages are always present: an ActiveFragment and a ForumFragment that
 * loads a local consult script. A third ForumFragment for the company wall is added only after a
 * server request for the selected market returns at least one entry. initView wires the pager,
 * tabs and adapter, builds the tabs, then starts that request, whose callback sets isShowCompany
 * and rebuilds the tabs; tab taps and page swipes each move the other, and changeMarket reloads
 * the pages and repeats the request.
 */
package com.aldemex.ibp.business.discover;

import android.animation.ValueAnimator;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.aldemex.general.track.TrackManager;
import com.aldemex.general.util.common.ConvertUtils;
import com.aldemex.ibp.R;
import com.aldemex.ibp.base.BaseFragment;
import com.aldemex.ibp.business.discover.fragment.ActiveFragment;
import com.aldemex.ibp.business.discover.fragment.ForumFragment;
import com.aldemex.ibp.business.discover.model.CompanyWallModel;
import com.aldemex.ibp.constant.AppConstant;
import com.aldemex.ibp.constant.WeexJumpConstant;
import com.aldemex.ibp.login.UserHelper;
import com.aldemex.ibp.main.MarketHelper;
import com.aldemex.ibp.main.adapter.SectionsPagerAdapter;
import com.aldemex.ibp.main.model.MarketModel;
import com.aldemex.ibp.net.IbpHttpManager;
import com.aldemex.ibp.net.ResponseModel;
import com.aldemex.ibp.widget.ScrollViewPager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

@NBSInstrumented
public class DiscoverFragment extends BaseFragment implements View.OnClickListener, ViewPager.OnPageChangeListener, TabLayout.OnTabSelectedListener {


    private ScrollViewPager mViewPager;
    private View rootView;
    private TabLayout tabLayout;
    private ActiveFragment activeFragment;
    private ForumFragment informationFragment;
    /**
     * Page list shared with the adapter: index 0 is the activity page, 1 the consult page, and 2
     * the company wall page only while isShowCompany holds.
     */
    private ArrayList<Fragment> fragments;
    private SectionsPagerAdapter mSectionsPagerAdapter;
    private final String PAGE_NAME = "DiscoverFragment";
    /**
     * Set only by the company wall request callbacks; initPagerAdapter reads it to decide whether
     * the third page and tab exist.
     */
    private boolean isShowCompany = false;

    public static DiscoverFragment newInstance() {
        Bundle args = new Bundle();
        DiscoverFragment fragment = new DiscoverFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activeFragment = ActiveFragment.newInstance();
        // getLocalUrl needs the hosting activity, which is attached by the time onCreate runs.
        informationFragment = ForumFragment.newInstance(getLocalUrl("dist/views/consult/index.js"));
        fragments = new ArrayList<>();
        fragments.add(activeFragment);
        fragments.add(informationFragment);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is kept when the view is recreated, so initView, with its listeners
        // and network request, runs only the first time.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_discover, container, false);
            initView(rootView);
        }
        return rootView;
    }

    private void initView(View rootView) {
        rootView.findViewById(R.id.search).setOnClickListener(this);
        mViewPager = rootView.findViewById(R.id.discover_fragment_container);
        mViewPager.setScrollable(true);
        // Keeps up to three pages on each side of the current one alive, which covers all the
        // pages this fragment creates, so switching tabs destroys none of them.
        mViewPager.setOffscreenPageLimit(3);
        mViewPager.addOnPageChangeListener(this);
        tabLayout = rootView.findViewById(R.id.tabLayout);
        tabLayout.addOnTabSelectedListener(this);
        mSectionsPagerAdapter = new SectionsPagerAdapter(getChildFragmentManager());
        mSectionsPagerAdapter.setFragments(fragments);
        mViewPager.setAdapter(mSectionsPagerAdapter);
        initPagerAdapter();
        getCompanyWallList();
    }

    /**
     * 初始化tabLayout
     */
    private void initPagerAdapter() {
        // The network callback can arrive after the fragment is detached, when getResources would
        // throw, so the rebuild is skipped then.
        if (isAdded()) {
            tabLayoutRemoveAll();
            if (isShowCompany) {
                String[] titles = getResources().getStringArray(R.array.discover);
                // Example: with two titles in R.array.discover, the copy has length 3 and slot 2
                // gets the company wall title; fragments then holds 2 < 3 entries, so a new
                // ForumFragment is appended as page 2.
                titles = Arrays.copyOf(titles, titles.length + 1);
                titles[titles.length - 1] = "企业墙";
                // On a later rebuild the page already exists, so it is only reloaded for the
                // current market.
                if (fragments.size() < titles.length) {
                    fragments.add(ForumFragment.newInstance(getLocalUrl("dist/views/companyWall/index.js")));
                    ((ForumFragment) fragments.get(fragments.size() - 1)).changeMarket(getLocalUrl("dist/views/companyWall/index.js"));
                } else {
                    ((ForumFragment) fragments.get(fragments.size() - 1)).changeMarket(getLocalUrl("dist/views/companyWall/index.js"));
                }
                mSectionsPagerAdapter.notifyDataSetChanged();
                mSectionsPagerAdapter.setTitles(titles);
                tabLayoutAddTitles(titles);
            } else {
                String[] titles = getResources().getStringArray(R.array.discover);
                // The appended company wall page sits at index titles.length. At most one extra
                // page exists, so one removal is enough.
                if (fragments.size() > titles.length) {
                    fragments.remove(titles.length);
                }
                mSectionsPagerAdapter.notifyDataSetChanged();
                mSectionsPagerAdapter.setTitles(titles);
                tabLayoutAddTitles(titles);
            }
            // Every rebuild returns the pager to the first page, because the tabs have just been
            // recreated.
            mViewPager.setCurrentItem(0);
        }

    }


    private void tabLayoutRemoveAll() {
        if (tabLayout.getChildCount() > 0) {
            tabLayout.removeAllTabs();
        }
    }

    /**
     * 把string数组设置给tabLayout
     */
    private void tabLayoutAddTitles(String[] titles) {
        // Each tab gets an inflated TextView as its custom view, which tabChangeAnim later resizes
        // and bolds.
        for (String tabItem : titles) {
            TabLayout.Tab tab = tabLayout.newTab();
            tab.setCustomView(createTextTabItem(tabItem));
            tabLayout.addTab(tab);
        }
    }

    /**
     * <pre>
     *    tabLayout动态效果
     *    textView 当前textView
     *    style 是否是标题样式 1:粗体 ，0：正常
     *    startSize 字体大小
     * </pre>
     */
    private void tabChangeAnim(final TextView textView, final int style, final int startSize) {
        // Skipped when the tab has no custom view or the fragment is detached, because px2sp needs
        // a context.
        if (textView == null || getContext() == null) {
            return;
        }
        // Animates from the current size, converted from pixels to sp, to startSize over 200 ms,
        // for example 16 to 20 on selection; the bold setting changes at once and is not animated.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(ConvertUtils.px2sp(getContext(), textView.getTextSize()), startSize);
        valueAnimator.setDuration(200).addUpdateListener(animation -> {
            float animatorSize = (float) animation.getAnimatedValue();
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, animatorSize);
        });
        valueAnimator.start();
        if (style == 1) {
            textView.getPaint().setFakeBoldText(true);
        } else {
            textView.getPaint().setFakeBoldText(false);
        }
    }

    private TextView createTextTabItem(String tabItem) {
        TextView textView = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.tab_layout, null, false);
        textView.setText(tabItem);
        return textView;
    }

    /**
     * 切换市场需要
     * 界面执行完的时候才能调用
     */
    public void changeMarket() {
        if (getContext() != null) {
            // Reloads both fixed pages for the new market, then repeats the company wall check,
            // whose callback rebuilds the tabs if the fragment is still attached.
            activeFragment.changeMarket();
            informationFragment.changeMarket(getLocalUrl("dist/views/consult/index.js"));
            if (tabLayout.getTabAt(0) != null) {
                // getTabAt returns null when no tabs exist yet, hence the check before select.
                Objects.requireNonNull(tabLayout.getTabAt(0)).select();
            }
            getCompanyWallList();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search:
                WeexJumpConstant.toWeexPage(getContext(), "dist/views/findSearch/search.js");
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Keeps the tab strip in step with swipes; selecting the tab that is already selected goes
        // to onTabReselected, which does nothing, so this method and onTabSelected do not call
        // each other endlessly.
        tabLayout.getTabAt(position).select();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // The selected tab grows to 20 sp and turns bold; onTabUnselected returns the old tab to
        // 16 sp in normal weight.
        tabChangeAnim((TextView) tab.getCustomView(), 1, 20);
        // Position 2 is the company wall page when it is shown; it goes through mallLogic, which
        // records a tracking event before moving the pager.
        if (tab.getPosition() == 2) {
            mallLogic(2);
        } else {
            mViewPager.setCurrentItem(tab.getPosition());
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        tabChangeAnim((TextView) tab.getCustomView(), 0, 16);
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    private void mallLogic(int item) {
        TrackManager.getInstance().event(getContext(), "credit_mall");
        mViewPager.setCurrentItem(item);
    }


    /**
     * 判断是否显示企业墙
     */
    private void getCompanyWallList() {
        // Without a selected market nothing is requested, and isShowCompany and the tabs keep
        // their last state.
        MarketModel marketModel = MarketHelper.getSelectMarketInfo(UserHelper.getUserId());
        if (marketModel == null) {
            return;
        }
        String marketId = marketModel.getMarketId();
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("marketId", marketId);
        // Only the first page of ten entries is requested, since the result is used only to test
        // whether any entry exists.
        paramMap.put("pageNo", 1);
        paramMap.put("pageSize", 10);

        IbpHttpManager.RequestAsyncManager.requestPostMap(AppConstant.SERVER_URL.URL_COMPANY_WALL_LIST, paramMap, CompanyWallModel.class, new IbpHttpManager.IbpHttpCallback() {
            @Override
            public void onSuccess(ResponseModel model) {
                if (model.isSuccess()) {
                    CompanyWallModel bodyModel = (CompanyWallModel) model.getBody();
                    // The page is shown only for a non-null, non-empty list; a failed response or
                    // a network error hides it, and every path rebuilds the tabs.
                    isShowCompany = bodyModel.getCompanyWallList() != null && bodyModel.getCompanyWallList().size() > 0;
                    initPagerAdapter();
                } else {
                    isShowCompany = false;
                    initPagerAdapter();
                }
            }

            @Override
            public void onError(ResponseModel model) {
                isShowCompany = false;
                initPagerAdapter();
            }
        });
    }

    private String getLocalUrl(String path) {
        // Builds a path under the app's files directory, for example dist/views/consult/index.js
        // becomes <filesDir>/js_catalog/dist/views/consult/index.js; getActivity must be non-null,
        // so this works only while the fragment is attached.
        return getActivity().getFilesDir().getAbsolutePath() + File.separator + "js_catalog" + File.separator + path;
    }

    @Override
    public String getPageName() {
        return PAGE_NAME;
    }
}
