/*
 * Hosts the three main tabs in one container and switches between them with show and hide, not
 * replace. Fragments are found again by tag after the activity is recreated. On creation it starts
 * the ads presenter and the keep-life service, checks for an update and opens a push saved before
 * login. Activity and permission results are forwarded to Weex child pages inside the tabs.
 * Choosing a market goes through SelectCityProjectActivity in two ways: the first time, this
 * activity finishes and a new one is started; when the user changes market, the result returns
 * here and triggers refreshMarket.
 */
package com.aldemex.ibp.main;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.aldemex.general.share.SharedPreferencesHelper;
import com.aldemex.ibp.R;
import com.aldemex.ibp.business.discover.DiscoverFragment;
import com.aldemex.ibp.business.home.HomeFragment;
import com.aldemex.ibp.business.me.MeFragment;
import com.aldemex.ibp.constant.ActionConstant;
import com.aldemex.ibp.login.UserHelper;
import com.aldemex.ibp.main.presenter.impl.MainPresenterImpl;
import com.aldemex.ibp.main.view.IMainAdsView;
import com.aldemex.ibp.receiver.NotificationHelper;
import com.aldemex.ibp.service.UpdateHelper;
import com.aldemex.ibp.service.model.UpdateModel;
import com.aldemex.ibp.widget.NavigationTabBar;
import com.vk.weex.WeexFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 主页：首页、发现、我的三个页签
 */
public class MainActivity extends AppCompatActivity implements IMainAdsView, NavigationTabBar.OnNavChangeListener {

    /**
     * The tab constants are indexes into fragments, tags for the nav bar and suffixes for
     * FRAGMENT_TAG, so they must stay 0, 1 and 2.
     */
    private static final int TAB_HOME = 0;
    private static final int TAB_DISCOVER = 1;
    private static final int TAB_ME = 2;
    /**
     * The tag is the prefix plus the index; for example, the discover tab's fragment is
     * "MAIN_TAB_1".
     */
    private static final String FRAGMENT_TAG = "MAIN_TAB_";
    /**
     * Results with this code are also forwarded to the Weex pages, because onActivityResult
     * forwards every code.
     */
    private static final int REQUEST_SELECT_MARKET = 1;

    private NavigationTabBar navigationTabBar;
    /**
     * A slot stays null until its tab is first shown, unless it was restored by tag in onCreate.
     */
    private final Fragment[] fragments = new Fragment[3];
    private MainPresenterImpl mainPresenter;

    /**
     * 功能权限更新后(ACTION_MENU_PERMISSION)刷新首页快捷入口
     */
    private final BroadcastReceiver menuPermissionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The home fragment can exist before its view is created. The view check skips the
            // refresh in that case.
            Fragment home = fragments[TAB_HOME];
            if (home != null && home.getView() != null) {
                ((HomeFragment) home).refreshHomeLink();
            }
        }
    };

    /**
     * 打开主页；已打开的主页及其上的页面先关闭，主页按新的用户和项目重新加载
     */
    public static void toMainActivity(Context context, Bundle bundle) {
        Intent intent = new Intent(context, MainActivity.class);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        // CLEAR_TOP closes the activities above an existing MainActivity in the task.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // A non-activity context has no task of its own, so Android requires NEW_TASK to start an
        // activity from it.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        FragmentManager fragmentManager = getSupportFragmentManager();
        // After the activity is recreated, the FragmentManager already holds the old fragments.
        // Looking them up by tag here stops showTab from adding second copies.
        for (int i = 0; i < fragments.length; i++) {
            fragments[i] = fragmentManager.findFragmentByTag(FRAGMENT_TAG + i);
        }

        navigationTabBar = findViewById(R.id.main_tab_bar);
        List<NavigationTabBar.NavigationItemModel> models = new ArrayList<>(3);
        models.add(new NavigationTabBar.NavigationItemModel(R.drawable.main_tab_home, getString(R.string.main_tab_home), TAB_HOME));
        models.add(new NavigationTabBar.NavigationItemModel(R.drawable.main_tab_discover, getString(R.string.main_tab_discover), TAB_DISCOVER));
        models.add(new NavigationTabBar.NavigationItemModel(R.drawable.main_tab_me, getString(R.string.main_tab_me), TAB_ME));
        navigationTabBar.addNavigationTabs(models, TAB_HOME);
        navigationTabBar.setOnNavChangeListener(this);
        // This runs before the HomeFragment cast below, because showTab creates the home fragment
        // if its slot is null.
        showTab(TAB_HOME);
        // 首页活动的“更多”转到“发现”页签
        ((HomeFragment) fragments[TAB_HOME]).setListener(() -> navigationTabBar.changePosition(TAB_DISCOVER));

        mainPresenter = new MainPresenterImpl(this, this);
        mainPresenter.start();
        KeepLifeService.startKeepLifeService(this);
        // Registered here and unregistered in onDestroy, so the two must stay paired.
        LocalBroadcastManager.getInstance(this).registerReceiver(menuPermissionReceiver,
                new IntentFilter(ActionConstant.PUBLIC_SERVICE.ACTION_MENU_PERMISSION));

        // 已下载或待下载的新版本
        UpdateModel updateModel = UpdateHelper.checkUpdate(this);
        // checkUpdate returns null when there is nothing to offer, and then no dialog is shown.
        if (updateModel != null) {
            UpdateHelper.showUpdateDialog(this, updateModel);
        }
        openSavedNotification();
    }

    /**
     * 未登录时点开的推送通知(NOTIFICATION_SAVE)，登录后打开
     */
    private void openSavedNotification() {
        SharedPreferencesHelper helper = SharedPreferencesHelper.getInstance(this);
        String saved = helper.getString("NOTIFICATION_SAVE");
        // The push is opened only after login. It is removed first, so a later onCreate does not
        // open it again.
        if (helper.getBoolean("KEY_IS_LOGIN") && !TextUtils.isEmpty(saved)) {
            helper.remove("NOTIFICATION_SAVE");
            NotificationHelper.openPush(this, saved);
        }
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(menuPermissionReceiver);
        super.onDestroy();
    }

    @Override
    public void onNavChange(int currentTag, int oldTag) {
        // Tapping the current tab again does nothing and requests no ad.
        if (currentTag == oldTag) {
            return;
        }
        showTab(currentTag);
        if (currentTag == TAB_ME) {
            // “我的”页面的广告
            mainPresenter.requestMaskingAds("1");
        }
    }

    /**
     * 显示页签对应的页面，页面第一次显示时才创建
     */
    private void showTab(int tab) {
        // One transaction adds or shows the chosen tab and hides the others. For example, starting
        // with only home, showTab(2) adds Me and hides home. Then showTab(0) shows home and hides
        // Me, while discover stays null and untouched.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < fragments.length; i++) {
            if (i == tab) {
                if (fragments[i] == null) {
                    fragments[i] = createFragment(i);
                    transaction.add(R.id.main_fragment_container, fragments[i], FRAGMENT_TAG + i);
                } else {
                    transaction.show(fragments[i]);
                }
            } else if (fragments[i] != null) {
                transaction.hide(fragments[i]);
            }
        }
        // commit() is asynchronous, so a newly added fragment is not attached when this method
        // returns.
        transaction.commit();
    }

    private Fragment createFragment(int tab) {
        // Any index other than discover or me gives a HomeFragment.
        switch (tab) {
            case TAB_DISCOVER:
                return DiscoverFragment.newInstance();
            case TAB_ME:
                return MeFragment.newInstance();
            default:
                return HomeFragment.newInstance();
        }
    }

    /**
     * 没有选择项目时选择项目，选择后重新打开主页
     */
    public void toSelectMarketActivity() {
        // MainActivity finishes here. After a market is chosen, the selection page starts a new
        // one with toMainActivity.
        Intent intent = new Intent(this, SelectCityProjectActivity.class);
        intent.putExtra("IS_FIRST_POSITIONING", true);
        startActivity(intent);
        finish();
    }

    /**
     * 用户切换项目
     */
    public void manuallyChangeMarket() {
        Intent intent = new Intent(this, SelectCityProjectActivity.class);
        intent.putExtra("IS_FIRST_POSITIONING", false);
        // The result comes back in onActivityResult. RESULT_OK there means a new market was saved.
        startActivityForResult(intent, REQUEST_SELECT_MARKET);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 已选择并保存了新的项目
        if (requestCode == REQUEST_SELECT_MARKET && resultCode == RESULT_OK) {
            refreshMarket();
        }
        // 页签里 Weex 页面的模块经本页发起的请求，结果交给页面
        for (WeexFragment page : weexPages()) {
            page.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission results go to every Weex page, whatever requestCode is.
        for (WeexFragment page : weexPages()) {
            page.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * 各页签里的 Weex 页面（发现页的资讯、企业墙）
     */
    private List<WeexFragment> weexPages() {
        List<WeexFragment> pages = new ArrayList<>();
        for (Fragment tab : fragments) {
            // Only tabs that are added are searched; a tab that was never shown is null and is
            // skipped.
            if (tab != null && tab.isAdded()) {
                for (Fragment child : tab.getChildFragmentManager().getFragments()) {
                    if (child instanceof WeexFragment) {
                        pages.add((WeexFragment) child);
                    }
                }
            }
        }
        return pages;
    }

    /**
     * 已保存新的项目：通知已创建的页面，并重新获取用户在新项目的功能权限
     */
    public void refreshMarket() {
        // Tabs that are not yet created are skipped. The me tab is not notified here.
        if (fragments[TAB_HOME] != null) {
            ((HomeFragment) fragments[TAB_HOME]).changeMarket();
        }
        if (fragments[TAB_DISCOVER] != null) {
            ((DiscoverFragment) fragments[TAB_DISCOVER]).changeMarket();
        }
        // 游客没有功能权限
        if (!UserHelper.isVisitorLogin()) {
            // Visitors have no function permissions, so the request is sent only for logged-in
            // users.
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("ACTION_MENU_PERMISSION_REQUEST"));
        }
    }

    /**
     * 底部页签的视图，index 1 为“发现”
     */
    public View getTabView(int index) {
        // ViewGroup.getChildAt returns null for an index outside the tab bar's children.
        return navigationTabBar.getChildAt(index);
    }

    @Override
    public void showAdsDialog() {
        // 广告对话框由 MainPresenterImpl 显示
    }
}
