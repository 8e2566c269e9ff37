/*
 * Decides the first screen after launch. onCreate starts PublicService, then shows the three-page
 * guide until its start button sets GUIDE_SHOWN. On later launches it shows a cached advert for a
 * fixed time when one is available, and otherwise goes straight on. Each path ends in
 * toNextActivity, which picks the main screen, project selection or login from the saved login and
 * visitor state, then finishes this activity. The delayed runnable is the shared state, and the
 * advert click and onDestroy both cancel it so it cannot fire a second navigation.
 */
package com.aldemex.ibp.guide;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;
import com.aldemex.general.share.SharedPreferencesHelper;
import com.aldemex.ibp.R;
import com.aldemex.ibp.base.WebViewActivity;
import com.aldemex.ibp.constant.AppConstant;
import com.aldemex.ibp.login.LoginHelper;
import com.aldemex.ibp.login.UserHelper;
import com.aldemex.ibp.main.MainActivity;
import com.aldemex.ibp.main.MarketHelper;
import com.aldemex.ibp.main.SelectCityProjectActivity;
import com.aldemex.ibp.main.model.MarketModel;
import com.aldemex.ibp.service.PublicService;
import com.bumptech.glide.Glide;

import java.io.File;
import java.util.List;

/**
 * 启动页：第一次启动显示引导页，之后显示缓存的广告，然后按登录与项目选择状态进入下一个页面
 */
public class SplashActivity extends AppCompatActivity {

    /**
     * 引导页已看过的标记
     */
    private static final String KEY_GUIDE_SHOWN = "GUIDE_SHOWN";

    /**
     * The three guide arrays are indexed by the same page position, so they must keep equal
     * length. The pager count is taken from GUIDE_IMAGES.
     */
    private static final int[] GUIDE_IMAGES = {R.drawable.guide_image_1, R.drawable.guide_image_2, R.drawable.guide_image_3};
    private static final int[] GUIDE_TITLES_1 = {R.string.guide_title_1_1, R.string.guide_title_2_1, R.string.guide_title_3_1};
    private static final int[] GUIDE_TITLES_2 = {R.string.guide_title_1_2, R.string.guide_title_2_2, R.string.guide_title_3_2};

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Kept as one field because removeCallbacks matches by object, and a fresh method reference
     * each time would not cancel the posted one.
     */
    private final Runnable toNextRunnable = this::toNextActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // Started before any branch, so it runs whether the guide, the advert or direct navigation
        // follows.
        PublicService.startPublicService(this);
        if (!SharedPreferencesHelper.getInstance(this).getBoolean(KEY_GUIDE_SHOWN)) {
            showGuide();
        } else if (!showAdvertising()) {
            toNextActivity();
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the advert timer from navigating after the splash is gone, for example when the
        // user leaves during the advert.
        handler.removeCallbacks(toNextRunnable);
        super.onDestroy();
    }

    /**
     * 显示缓存的广告，DISPLAY_ADVERTISING_TIME 秒后进入下一页；没有可显示的广告时返回 false
     */
    private boolean showAdvertising() {
        // Each check below returns false, and onCreate then navigates immediately.
        if (!AppConstant.NORMAL.DISPLAY_ADVERTISING) {
            return false;
        }
        String adInfo = SharedPreferencesHelper.getInstance(this).getString("ADVERTISING_INFO");
        if (TextUtils.isEmpty(adInfo)) {
            return false;
        }
        // The cached value is JSON. An image path that no longer exists on disk also counts as no
        // advert.
        AdvertisingModel model = JSON.parseObject(adInfo, AdvertisingModel.class);
        if (model == null || TextUtils.isEmpty(model.getLocalCacheImagePath())
                || !new File(model.getLocalCacheImagePath()).exists()) {
            return false;
        }
        ImageView adImage = findViewById(R.id.splash_ad_image);
        adImage.setVisibility(View.VISIBLE);
        Glide.with(this).load(new File(model.getLocalCacheImagePath())).into(adImage);
        adImage.setOnClickListener(v -> {
            // Without a link the tap does nothing and the timer keeps running.
            if (TextUtils.isEmpty(model.getAdUrl())) {
                return;
            }
            handler.removeCallbacks(toNextRunnable);
            // Cancelling first keeps the timer from starting a second navigation after this one.
            toNextActivity();
            // 广告页面打开在下一个页面之上
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra(WebViewActivity.WEB_URL, model.getAdUrl());
            startActivity(intent);
        });
        // Seconds are turned into milliseconds as a long, so a value of 3 gives 3000 ms.
        handler.postDelayed(toNextRunnable, AppConstant.NORMAL.DISPLAY_ADVERTISING_TIME * 1000L);
        return true;
    }

    private void showGuide() {
        ViewPager viewPager = findViewById(R.id.guide_view_pager);
        GuidePointView pointView = findViewById(R.id.guide_point_view);
        View startButton = findViewById(R.id.guide_start_button);
        viewPager.setVisibility(View.VISIBLE);
        pointView.setVisibility(View.VISIBLE);
        // The dots start at the first page and then follow onPageSelected.
        pointView.setSize(GUIDE_IMAGES.length);
        pointView.position(0);
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return GUIDE_IMAGES.length;
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                GuideItemView itemView = new GuideItemView(container.getContext());
                itemView.init(GUIDE_IMAGES[position], GUIDE_TITLES_1[position], GUIDE_TITLES_2[position]);
                // Each page is built in code and added to the container. isViewFromObject works
                // because the same view is returned as the page key.
                container.addView(itemView);
                return itemView;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                // Removing the page view lets ViewPager build it again when the user swipes back.
                container.removeView((View) object);
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                pointView.position(position);
                // 最后一页显示“立即体验”
                startButton.setVisibility(position == GUIDE_IMAGES.length - 1 ? View.VISIBLE : View.GONE);
            }
        });
        startButton.setOnClickListener(v -> {
            // The flag is written before leaving, so the guide is not shown on later launches. On
            // this first run the advert is skipped.
            SharedPreferencesHelper.getInstance(this).putBoolean(KEY_GUIDE_SHOWN, true);
            toNextActivity();
        });
    }

    /**
     * 已登录或游客：有选择的项目进入主页，没有则选择项目；未登录进入登录
     */
    private void toNextActivity() {
        boolean isLogin = SharedPreferencesHelper.getInstance(this).getBoolean("IS_LOGIN");
        // 游客：选择过游客身份（有游客 ID）；新安装时游客标志默认为 true，但还没有游客 ID
        boolean isVisitor = UserHelper.isVisitorLogin() && !TextUtils.isEmpty(UserHelper.getVisitorId());
        if (isLogin || isVisitor) {
            String userId = UserHelper.getUserId();
            // A saved project for this user id counts as already chosen.
            boolean isHaveProject = MarketHelper.getSelectMarketInfo(userId) != null;
            if (!isHaveProject) {
                // 只有一个项目时自动选择
                List<MarketModel> modelList = MarketHelper.getMarketList();
                // With zero or several projects, isHaveProject stays false and project selection
                // opens.
                if (modelList != null && modelList.size() == 1) {
                    isHaveProject = true;
                    MarketHelper.saveMarketInfo(userId, modelList.get(0));
                }
            }
            if (isHaveProject) {
                Bundle bundle = new Bundle();
                bundle.putInt("HOME_PAGE_FROM_TYPE", AppConstant.NORMAL.HOME_FROM_LOGIN);
                // 已登录的用户由 PublicService 自动登录
                bundle.putBoolean("HOME_PAGE_AUTO_LOGIN", isLogin);
                MainActivity.toMainActivity(this, bundle);
            } else {
                Intent intent = new Intent(this, SelectCityProjectActivity.class);
                intent.putExtra("IS_FIRST_POSITIONING", true);
                startActivity(intent);
            }
        } else {
            // With neither a stored login nor a visitor id, the login screen opens.
            LoginHelper.toLoginActivity(this);
        }
        // Every branch ends here, so pressing back from the next screen does not return to the
        // splash.
        finish();
    }
}
