/*
 * Builds the home screen for the user's selected market: a banner carousel, a notice marquee, a
 * grid of function shortcuts, a carousel of activity notifications and lists of activities, vacant
 * shops and providers. onCreate creates the presenter from the user id and the stored market, and
 * the presenter fetches data and calls back through the IHomeView methods such as showServerData,
 * showRequestProgress, hideRequestProgress, showChangeMarket and showRedPoint. onCreateView,
 * pull-to-refresh and onStart each ask the presenter for fresh data. List rows are built through
 * RxJava chains that sort and inflate on an io thread and attach views on the main thread. Market
 * changes come in from the hosting MainActivity through changeMarket, or from a location prompt
 * that this fragment shows itself.
 */
package com.aldemex.ibp.business.home;

import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.hubert.guide.NewbieGuide;
import com.app.hubert.guide.model.HighLight;
import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.socks.library.KLog;
import com.aldemex.general.service.LocationService;
import com.aldemex.general.track.TrackManager;
import com.aldemex.general.util.common.ConvertUtils;
import com.aldemex.general.util.common.GlideUtils;
import com.aldemex.general.util.common.ToastUtils;
import com.aldemex.general.util.common.Utils;
import com.aldemex.ibp.R;
import com.aldemex.ibp.base.BaseFragment;
import com.aldemex.ibp.business.discover.model.ActiveModel;
import com.aldemex.ibp.business.discover.view.HomeActiveItemView;
import com.aldemex.ibp.business.home.activity.ServerActivity;
import com.aldemex.ibp.business.home.model.HomeBannerModel;
import com.aldemex.ibp.business.home.model.HomeModel;
import com.aldemex.ibp.business.home.model.HomeNoticeModel;
import com.aldemex.ibp.business.home.model.ProviderModel;
import com.aldemex.ibp.business.home.model.VacantModel;
import com.aldemex.ibp.business.home.presenter.IHomePresenter;
import com.aldemex.ibp.business.home.presenter.impl.HomePresenterImpl;
import com.aldemex.ibp.business.home.view.IHomeView;
import com.aldemex.ibp.business.service.MenuConstant;
import com.aldemex.ibp.business.service.adapter.FunctionAdapter;
import com.aldemex.ibp.constant.WeexJumpConstant;
import com.aldemex.ibp.login.LoginHelper;
import com.aldemex.ibp.login.UserHelper;
import com.aldemex.ibp.main.MainActivity;
import com.aldemex.ibp.main.MarketHelper;
import com.aldemex.ibp.main.model.MarketModel;
import com.aldemex.ibp.util.GuideHelper;
import com.aldemex.ibp.widget.MarqueeTextView;
import com.aldemex.ibp.widget.banner.Banner;
import com.aldemex.ibp.widget.banner.other.BannerImageLoader;
import com.aldemex.ibp.widget.drawable.RoundDrawable;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 首页
 */
public class HomeFragment extends BaseFragment implements IHomeView, HomeActiveItemView.OnActiveClickListener, View.OnClickListener, OnRefreshListener {
    /**
     * Returned by getPageName so the base fragment can identify this screen.
     */
    private final String PAGE_NAME = "HomeFragment";
    /**
     * Cached across view recreation, so the layout is inflated and wired only once per fragment
     * instance.
     */
    private View rootView;
    private TextView locationView;
    private ImageView myMessage;
    private IHomePresenter homePresenter;
    private Banner banner;
    private LinearLayout rootContainer;
    private RecyclerView gridView;
    private String userId;
    /**
     * Receives onHomeEvent when the "more activities" entry is tapped; while it is null, that tap
     * does nothing.
     */
    private HomeListener listener;
    private MarqueeTextView marqueeTextView;
    private ImageView avdImageView;
    /**
     * Infinite shake animation started in initView; onDestroy cancels it, because it would
     * otherwise keep running.
     */
    private ObjectAnimator animator;
    private RefreshLayout refreshLayout;
    /**
     * Read from the "HOME_PAGE_FROM_TYPE" argument, defaulting to 1 when the key is absent.
     */
    private int fromType = 1;
    private LinearLayout activeLayout;
    private LinearLayout vacantLayout;
    private LinearLayout providerLayout;
    private RelativeLayout activeNoContentView;
    private RelativeLayout vacantNoContentView;
    private RelativeLayout providerNoContentView;
    private RelativeLayout locationContainer;
    private FunctionAdapter functionAdapter;
    /**
     * Guard that keeps at most one change-market dialog open; either dialog button resets it, and
     * so does the first inflation of the view.
     */
    private boolean showChangeMarketDialog = false;
    /**
     * Carousel for the activity notifications in the model's mindOrderList; it is hidden when that
     * list is empty.
     */
    private ConvenientBanner<ActiveModel> convenientBanner;
    /**
     * Null until initView runs; showRedPoint checks for this because the message count is
     * requested in onCreate, before any view exists.
     */
    private ImageView redPoint;

    public HomeListener getListener() {
        return listener;
    }

    public void setListener(HomeListener listener) {
        this.listener = listener;
    }

    /**
     * An empty Bundle is set so getArguments() is non-null in onCreate; the fromType lookup then
     * runs and yields its default of 1.
     */
    public static HomeFragment newInstance() {
        Bundle args = new Bundle();
        HomeFragment fragment = new HomeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The user id is read once here and reused by changeMarket; showChangeMarket reads it
        // again from UserHelper when it saves.
        userId = UserHelper.getUserId();
        // The presenter is created before the market check, so onDestroy, onCreateView and onStart
        // always find a non-null presenter, even when no market is selected.
        homePresenter = new HomePresenterImpl(getContext(), this, userId);
        if (getArguments() != null) {
            fromType = getArguments().getInt("HOME_PAGE_FROM_TYPE", 1);
        }
        MarketModel selectMarketInfo = MarketHelper.getSelectMarketInfo(userId);
        // With no stored market, the host MainActivity is sent to market selection and setup stops
        // early. The presenter then has no market info, so onCreateView skips the header text.
        if (selectMarketInfo == null) {
            if (getActivity() != null && getActivity() instanceof MainActivity) {
                ((MainActivity) getActivity()).toSelectMarketActivity();
            }
            return;
        }
        homePresenter.setMarketInfo(selectMarketInfo);
        homePresenter.registerGpsReceiver();
        //获取消息数量
        homePresenter.getMessageCount();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The presenter is told to unregister the GPS receiver it registered in onCreate.
        homePresenter.unregisterGpsReceiver();
        if (animator != null) {
            animator.cancel();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflation and initView run only on the first call. Later calls return the same view tree
        // and only trigger a data refresh.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_first, container, false);
            initView(rootView);
            if (homePresenter.getMarketInfo() != null) {
                showHeadView(homePresenter.getMarketInfo().getMarketName());
            }
            showChangeMarketDialog = false;
        }
        // This runs on every view creation, so data reloads whenever the fragment's view is
        // recreated, not only on first show.
        homePresenter.refreshing();
        return rootView;
    }

    private void initView(View rootView) {
        rootContainer = rootView.findViewById(R.id.home_fragment_root);
        locationView = rootView.findViewById(R.id.location_text_view);
        myMessage = rootView.findViewById(R.id.my_message);
        redPoint = rootView.findViewById(R.id.red_point);
        convenientBanner = rootView.findViewById(R.id.convenientBanner);
        // The location text, message, banner-ad and section containers all route taps to this
        // fragment's onClick, which dispatches on the view id.
        locationView.setOnClickListener(this);
        rootView.findViewById(R.id.my_message_container).setOnClickListener(this);
        marqueeTextView = rootView.findViewById(R.id.marqueeTextView);
        avdImageView = rootView.findViewById(R.id.avd_image_view);
        rootView.findViewById(R.id.avd_container).setOnClickListener(this);
        // The round-corner radius comes from R.dimen.active_image_radius; banner_default is both
        // the placeholder and the error image.
        GlideUtils.loadRoundImg(getContext(), "http://images.example/rststatic/other/yrz/yrz20190412.jpg", avdImageView, R.drawable.banner_default,
                R.drawable.banner_default, (int) getResources().getDimension(R.dimen.active_image_radius), null);
        ImageView avdAnim = rootView.findViewById(R.id.avd_anim);
        // Shakes the view between -10 and +10 pixels. Each swing takes 300 ms and repeats in
        // reverse until the fragment is destroyed, so a full back-and-forth takes 600 ms.
        animator = ObjectAnimator.ofFloat(avdAnim, "translationX", -10, 10);
        animator.setDuration(300);
        animator.setRepeatCount(ObjectAnimator.INFINITE);
        animator.setRepeatMode(ObjectAnimator.REVERSE);
        animator.start();
        // The function grid and the banner must be set up here, because showServerData and
        // refreshHomeLink later use functionAdapter and banner without null checks.
        initHomeLink(rootView);
        initBanner(rootView);
        rootView.findViewById(R.id.active_more).setOnClickListener(this);
        rootView.findViewById(R.id.vacant_more).setOnClickListener(this);
        rootView.findViewById(R.id.provider_more).setOnClickListener(this);
        rootView.findViewById(R.id.intr_container).setOnClickListener(this);
        // The project background bitmap is wrapped in a RoundDrawable so the container gets 4dp
        // rounded corners.
        RoundDrawable drawable = new RoundDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.img_bg_project));
        drawable.setRadius(ConvertUtils.dp2px(4));
        rootView.findViewById(R.id.intr_container).setBackground(drawable);
        rootView.findViewById(R.id.admin_container).setOnClickListener(this);
        rootView.findViewById(R.id.identify_container).setOnClickListener(this);
        refreshLayout = rootView.findViewById(R.id.home_refreshLayout);
        // The refresh header gets a white background. Load-more is disabled, so the only gesture
        // is pull-down, which lands in onRefresh.
        ClassicsHeader classicsHeader = new ClassicsHeader(getContext());
        classicsHeader.setBackgroundColor(getResources().getColor(R.color.white));
        refreshLayout.setRefreshHeader(classicsHeader);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setEnableLoadMore(false);
        activeLayout = rootView.findViewById(R.id.home_active_layout);
        vacantLayout = rootView.findViewById(R.id.home_vacant_layout);
        providerLayout = rootView.findViewById(R.id.home_provider_layout);
        activeNoContentView = rootView.findViewById(R.id.active_title_view);
        vacantNoContentView = rootView.findViewById(R.id.vacant_title_view);
        providerNoContentView = rootView.findViewById(R.id.provider_title_view);
        locationContainer = rootView.findViewById(R.id.home_location_container);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Sets up the shortcut grid with four columns. Entries of type MenuConstant.EMPTY_OBJ open
     * ServerActivity, and every other entry is handed to the presenter to open.
     */
    private void initHomeLink(View rootView) {
        gridView = rootView.findViewById(R.id.home_function_link);
        functionAdapter = new FunctionAdapter(getContext());
        functionAdapter.setBgColor(Color.WHITE);
        functionAdapter.setOnItemClickListener((position, entity) -> {
            if (entity.getType() == MenuConstant.EMPTY_OBJ) {
                startActivity(new Intent(getContext(), ServerActivity.class));
            } else {
                homePresenter.openFunctionLink(getActivity(), entity);
            }
        });
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 4);
        gridView.setLayoutManager(layoutManager);
        gridView.setAdapter(functionAdapter);
        // Initial contents come from the presenter's current list; refreshHomeLink reloads them on
        // each onStart.
        functionAdapter.setDatas(homePresenter.getHomeLinkFunctionDataList());
    }


    private void initBanner(View mView) {
        this.banner = mView.findViewById(R.id.first_fragment_banner);
        // Each image path object is cast to HomeBannerModel, which holds because showBannerData
        // passes the presenter's HomeBannerModel list to setImages. The presenter does the actual
        // image loading.
        this.banner.setImageLoader(new BannerImageLoader() {
            @Override
            public void displayImage(Context context, Object path, ImageView imageView) {
                homePresenter.loadBannerImage((HomeBannerModel) path, imageView);
            }
        });
        this.banner.setImageScaleType(ImageView.ScaleType.FIT_XY);
        this.banner.isAutoPlay(true);
        // Pages advance automatically every 3000 ms; a tap reports only the page position, and the
        // presenter resolves it to a banner.
        this.banner.setDelayTime(3000);
        this.banner.setIndicatorGravity(Banner.INDICATOR_CENTER);
        this.banner.setOnBannerListener(position -> homePresenter.clickBanner(position));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.location_text_view:
                if (getActivity() != null) {
                    ((MainActivity) getActivity()).manuallyChangeMarket();
                }
                break;
            case R.id.my_message_container:
                // Visitors get the login prompt and return before the tracking event, so
                // message-center opens by visitors are never tracked.
                if (this.homePresenter.isVisitor()) {
                    showNoPermissionMessage();
                    return;
                }
                TrackManager.getInstance().event(getContext(), "me_news");
                // This and the other Weex cases open a page by its bundle path through
                // WeexJumpConstant.
                WeexJumpConstant.toWeexPage(getContext(), "dist/views/msgCenter/message.js");
                break;
            case R.id.marqueeTextView:
                //点击跳转到公告页面
                homePresenter.openAnnouncement();
                break;
            case R.id.avd_container:
                WeexJumpConstant.toWeexPage(getContext(), "dist/views/activity/avdActivity.js");
                break;
            case R.id.active_more:
                if (listener != null) {
                    listener.onHomeEvent();
                }
                break;
            case R.id.vacant_more:
                WeexJumpConstant.toWeexPage(getContext(), "dist/views/emptyShop/index.js");
                break;
            case R.id.provider_more:
                WeexJumpConstant.toWeexPage(getContext(), "dist/views/serviceProvider/index.js");
                break;
            case R.id.intr_container:
                homePresenter.openMerchants();
                break;
            case R.id.admin_container:
                WeexJumpConstant.toWeexPage(getContext(), "dist/views/Certification/administrators.js");
                break;
            case R.id.identify_container:
                WeexJumpConstant.toWeexPage(getContext(), "dist/views/Certification/guide.js");
                break;
        }
    }

    private void showNoPermissionMessage() {
        LoginHelper.showNoLoginDialog(getActivity());
    }

    @Override
    public void showRequestProgress() {
        showProgress();
    }

    /**
     * Runs when a request finishes. It also shows the first-use guide and ends the pull-to-refresh
     * animation, so a refresh started by a swipe stops spinning here.
     */
    @Override
    public void hideRequestProgress() {
        hideProgress();
        //如果有执行首页引导
        firstGuide();
        refreshLayout.finishRefresh();
    }


    @Override
    public void showToast(String message) {
        ToastUtils.showShort(message);
    }

    @Override
    public void showServerData(HomeModel homeModel) {

        // Sections are filled in order: banners, notices, the all-empty placeholder, notification
        // carousel, activities, vacant shops, providers.
        showBannerData(homeModel.getBannerList(), banner);

        List<HomeNoticeModel> noticeList = homeModel.getNoticeList();
        if (noticeList != null && noticeList.size() > 0) {
            marqueeTextView.setVisibility(View.VISIBLE);
            // Only the notice titles go to the marquee; a tap on any title opens the announcement
            // page through the presenter.
            ArrayList<String> marqueeTitle = new ArrayList<>();
            for (HomeNoticeModel noticeModel : noticeList) {
                marqueeTitle.add(noticeModel.getNoticeTitle());
            }
            showMarquee(marqueeTitle);
        } else {
            marqueeTextView.setVisibility(View.GONE);
        }
        // The empty placeholder shows only when all three lists are null or empty. For example,
        // activities 0, vacant shops null and providers 2 keeps it hidden.
        boolean showNullData = (homeModel.getActiveList() == null || homeModel.getActiveList().size() == 0)
                && (homeModel.getVacantShopList() == null || homeModel.getVacantShopList().size() == 0)
                && (homeModel.getProviderList() == null || homeModel.getProviderList().size() == 0);
        if (showNullData) {
            rootView.findViewById(R.id.empty_layout).setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(R.id.empty_layout).setVisibility(View.GONE);
        }

        showActivityNotification(homeModel.getMindOrderList(), convenientBanner);

        //总活动
        showActiveData(homeModel.getActiveList());
        //空铺
        showVacancy(homeModel.getVacantShopList());
        //服务商
        showProvider(homeModel.getProviderList());
    }

    /**
     * Fills the notification carousel with one page per ActiveModel; tapping a page goes to
     * onActiveViewClick, the same handler the activity rows use.
     */
    private void showActivityNotification(List<ActiveModel> mindOrderList, ConvenientBanner<ActiveModel> convenientBanner) {
        if (mindOrderList != null && mindOrderList.size() > 0) {
            convenientBanner.setVisibility(View.VISIBLE);
            convenientBanner.setPages(new CBViewHolderCreator() {
                @Override
                public Holder createHolder(View itemView) {
                    return new ActivityNotificationHolderView(itemView, getContext(), (model, data) -> onActiveViewClick(model));
                }

                @Override
                public int getLayoutId() {
                    return R.layout.activity_notification_item_layout;
                }
            }, mindOrderList)
                    //设置两个点图片作为翻页指示器，不设置则没有指示器，可以根据自己需求自行配合自己的指示器,不需要圆点指示器可用不设
                    .setPageIndicator(new int[]{R.drawable.banner_indicator_unselected, R.drawable.banner_indicator_selected})
                    //设置指示器的方向
                    .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL);
            // Two or more items turn every 3000 ms, loop and show dots. A single item stops
            // turning and hides the dots, so one notice sits still.
            if (mindOrderList.size() > 1) {
                convenientBanner.startTurning(3000);
                convenientBanner.setCanLoop(true);
                convenientBanner.setPointViewVisible(true);
            } else {
                convenientBanner.stopTurning();
                convenientBanner.setCanLoop(false);
                convenientBanner.setPointViewVisible(false);
            }
        } else {
            convenientBanner.setVisibility(View.GONE);
        }
    }

    private void showMarquee(ArrayList<String> marqueeTitle) {
        // The click listener is set together with the texts, then start() begins scrolling.
        marqueeTextView.setTextArraysAndClickListener(marqueeTitle, view -> homePresenter.openAnnouncement());
        marqueeTextView.start();
    }

    /**
     * Rebuilds the provider section. showNullView clears old rows on the main thread first, then
     * the Observable emits the providers one by one.
     */
    private void showProvider(List<ProviderModel> providerList) {
        //服务商
        if (providerList != null && providerList.size() > 0) {
            showNullView(providerList.size(), providerLayout, providerNoContentView);
            Observable
                    .create((ObservableOnSubscribe<ProviderModel>) e -> {
                        // Runs on the io scheduler and sorts the caller's list in place using
                        // ProviderModel's natural ordering, so rows appear in that order rather
                        // than arrival order.
                        Collections.sort(providerList);
                        for (ProviderModel model : providerList) {
                            e.onNext(model);
                            KLog.e("kai", "modelIndex：" + model.getIndexOrder());
                        }
                    })
                    .map(model -> {
                        // Inflation and text binding run in map on the io thread. The image URL
                        // travels in the view tag because the image is loaded later in onNext.
                        View view = View.inflate(getContext(), R.layout.provider_item_layout, null);
                        view.findViewById(R.id.providerItemContainer).setOnClickListener(v -> homePresenter.clickProvider(model));
                        TextView providerTitle = view.findViewById(R.id.providerTitle);
                        TextView providerDesc = view.findViewById(R.id.providerDesc);
                        TextView providerDiscount = view.findViewById(R.id.providerDiscount);
                        // A blank discount hides its label and clears the text, so no stale text
                        // remains.
                        if (!TextUtils.isEmpty(model.getProviderDiscount())) {
                            providerDiscount.setVisibility(View.VISIBLE);
                            providerDiscount.setText(model.getProviderDiscount());
                        } else {
                            providerDiscount.setVisibility(View.GONE);
                            providerDiscount.setText("");
                        }
                        providerTitle.setText(model.getProviderName());
                        providerDesc.setText(model.getProviderTypeName());
                        view.setTag(model.getProviderImgUrl());
                        return view;
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<View>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(View view) {
                            // Each row is attached on the main thread. If the fragment has lost
                            // its context, the image load is skipped but the row is still added.
                            if (getContext() != null) {
                                ImageView providerImg = view.findViewById(R.id.providerImg);
                                GlideUtils.loadRoundImg(getContext(), (String) view.getTag(), providerImg, R.mipmap.img_mall_vacancy, R.mipmap.img_mall_vacancy, (int) getResources().getDimension(R.dimen.active_image_radius), null);
                            }
                            providerLayout.addView(view);
                        }

                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        } else {
            showNullView(0, providerLayout, providerNoContentView);
        }
    }

    /**
     * Rebuilds the vacant-shop section with the same pattern as showProvider: clear, sort on io,
     * inflate in map, load the image and attach in onNext.
     */
    private void showVacancy(List<VacantModel> vacantShopList) {
        //空铺
        if (vacantShopList != null && vacantShopList.size() > 0) {
            showNullView(vacantShopList.size(), vacantLayout, vacantNoContentView);
            Observable
                    .create((ObservableOnSubscribe<VacantModel>) e -> {
                        // Sorts the caller's list in place using VacantModel's natural ordering
                        // before emitting.
                        Collections.sort(vacantShopList);
                        for (VacantModel model : vacantShopList) {
                            e.onNext(model);
                        }
                    })
                    .map(model -> {
                        View view = View.inflate(getContext(), R.layout.vacant_item_layout, null);
                        view.findViewById(R.id.vacantItemContainer).setOnClickListener(v -> homePresenter.clickVacant(model));
                        TextView vacantTitle = view.findViewById(R.id.vacantTitle);
                        TextView vacantArea = view.findViewById(R.id.vacantArea);
                        vacantTitle.setText(model.getTitle());
                        // The area value is followed by a square-metre suffix; a getJzmj() of
                        // "120" shows as "120m²".
                        vacantArea.setText(String.format("%sm²", model.getJzmj()));
                        view.setTag(model.getSmallUrl());
                        return view;
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<View>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                        }

                        @Override
                        public void onNext(View view) {
                            if (getContext() != null) {
                                ImageView vacantImg = view.findViewById(R.id.vacantImg);
                                GlideUtils.loadRoundImg(getContext(), (String) view.getTag(), vacantImg, R.mipmap.img_mall_vacancy, R.mipmap.img_mall_vacancy, (int) getResources().getDimension(R.dimen.active_image_radius), null);
                            }
                            vacantLayout.addView(view);
                        }

                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onComplete() {
                        }
                    });
        } else {
            showNullView(0, vacantLayout, vacantNoContentView);
        }
    }

    /**
     * Shows or hides the banner and picks a layout from the number of banners. The whole call is
     * skipped while the banner view is null.
     */
    private void showBannerData(List<HomeBannerModel> bannerList, Banner banner) {
        if (banner == null) {
            return;
        }
        if (bannerList != null && bannerList.size() > 0) {
            banner.setVisibility(View.VISIBLE);
            // With three or more banners, the pager gets a 7dp page gap, keeps 3 offscreen pages
            // and is inset 14dp on each side inside a zero-margin banner. Neighbouring pages then
            // peek in, and the indicator shows.
            if (bannerList.size() > 2) {
                banner.setIndicatorVisible(View.VISIBLE);
                banner.getViewPager().setPageMargin(ConvertUtils.dp2px(7));
                banner.getViewPager().setOffscreenPageLimit(3);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) banner.getViewPager().getLayoutParams();
                layoutParams.leftMargin = ConvertUtils.dp2px(14);
                layoutParams.rightMargin = ConvertUtils.dp2px(14);

                ((LinearLayout.LayoutParams) banner.getLayoutParams()).leftMargin = ConvertUtils.dp2px(0);
                ((LinearLayout.LayoutParams) banner.getLayoutParams()).rightMargin = ConvertUtils.dp2px(0);
            } else {
                // With one or two banners, the indicator is hidden. The 14dp inset moves from the
                // pager to the banner's own margins, so one full-width card shows with no peeking.
                banner.setIndicatorVisible(View.GONE);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) banner.getViewPager().getLayoutParams();
                layoutParams.leftMargin = ConvertUtils.dp2px(0);
                layoutParams.rightMargin = ConvertUtils.dp2px(0);
                ((LinearLayout.LayoutParams) banner.getLayoutParams()).leftMargin = ConvertUtils.dp2px(14);
                ((LinearLayout.LayoutParams) banner.getLayoutParams()).rightMargin = ConvertUtils.dp2px(14);
            }
            banner.setImages(bannerList);
            banner.start();
        } else {
            banner.setVisibility(View.GONE);
        }
    }

    /**
     * Shared by the vacant and provider sections. A size of 0 hides both the list and its title
     * view; any other size shows both and removes old rows, so a refresh does not duplicate them.
     */
    public void showNullView(int size, LinearLayout layout, View noContentView) {
        if (size == 0) {
            layout.setVisibility(View.GONE);
            noContentView.setVisibility(View.GONE);
        } else {
            layout.setVisibility(View.VISIBLE);
            noContentView.setVisibility(View.VISIBLE);
            if (layout.getChildCount() > 0) {
                layout.removeAllViews();
            }
        }
    }

    /**
     * Same visibility rules as showNullView, written out for the activity section. Rows keep the
     * list's own order because nothing is sorted here.
     */
    private void showActiveData(List<ActiveModel> activeList) {
        int activeCount = activeList == null ? 0 : activeList.size();
        //总活动
        if (activeCount == 0) {
            if (activeLayout.getVisibility() != View.GONE) {
                activeLayout.setVisibility(View.GONE);
            }
            activeNoContentView.setVisibility(View.GONE);
        } else {
            if (activeLayout.getVisibility() != View.VISIBLE) {
                activeLayout.setVisibility(View.VISIBLE);
            }
            activeNoContentView.setVisibility(View.VISIBLE);
            if (activeLayout.getChildCount() > 0) {
                activeLayout.removeAllViews();
            }
            //异步加载所有总活动
            Observable.fromIterable(activeList)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<ActiveModel>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(ActiveModel activeModel) {
                            if (getContext() != null) {
                                HomeActiveItemView itemView = new HomeActiveItemView(getContext());
                                itemView.setData(activeModel);
                                itemView.setOnActiveClickListener(HomeFragment.this);
                                activeLayout.addView(itemView);
                            }
                        }

                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        }
    }

    /**
     * Implemented by the host to handle the "more activities" tap.
     */
    public interface HomeListener {
        void onHomeEvent();
    }

    /**
     * The sign-up button in an activity row is forwarded to the presenter.
     */
    @Override
    public void onSignUpButtonClick(ActiveModel activeModel) {
        homePresenter.signUpActive(activeModel);
    }

    /**
     * Used both by activity rows and by the notification carousel holder.
     */
    @Override
    public void onActiveViewClick(ActiveModel activeModel) {
        homePresenter.clickActive(activeModel);
    }


    private void showHeadView(String marketName) {
        locationView.setText(marketName);
    }

    /**
     * Called by the presenter with a market suggested by location. While a dialog is open, further
     * calls return at once.
     */
    @Override
    public void showChangeMarket(MarketModel marketModel) {
        if (showChangeMarketDialog) {
            return;
        }
        showChangeMarketDialog = true;
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("提示")
                .setMessage("检测到当前的位置在" + marketModel.getMarketName() + "附近，是否切换到" + marketModel.getMarketName())
                .setCancelable(false)
                .setPositiveButton("确定", (dialog, which) -> {
                    // On confirm, the market is saved under the current user id and MainActivity
                    // reloads for it.
                    MarketHelper.saveMarketInfo(UserHelper.getUserId(), marketModel);
                    if (getActivity() != null) {
                        ((MainActivity) getActivity()).refreshMarket();
                    }
                    showChangeMarketDialog = false;
                })
                .setNegativeButton("取消", (dialog, which) -> {
                    showChangeMarketDialog = false;
                });
        builder.create().show();
    }

    /**
     * Called from outside, for example by the host activity. It always stops the location service
     * first.
     */
    public void changeMarket() {
        LocationService.stopLocationService(Utils.getApp());
        // The two guards cover calls before onCreate has made the presenter and cases with no
        // stored market; otherwise the presenter switches market and the header shows the new
        // name.
        if (homePresenter == null) {
            return;
        }
        MarketModel selectMarketInfo = MarketHelper.getSelectMarketInfo(userId);
        if (selectMarketInfo == null) {
            return;
        }
        homePresenter.changeMarket(selectMarketInfo);
        showHeadView(homePresenter.getMarketInfo().getMarketName());
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart always follows onCreateView, so the grid views used by refreshHomeLink exist
        // here. The grid reloads on every start to reflect edits made elsewhere.
        refreshHomeLink();
        // Only logged-in users trigger the local broadcast that updates their default company;
        // visitors skip it.
        if (!UserHelper.isVisitorLogin()) {
            //发广播更新默认公司
            Intent intent = new Intent();
            intent.setAction("ACTION_UPDATE_USER_DEFAULT_COMPANY");
            if (getActivity() != null) {
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
            }
        }
        //获取消息数量
        homePresenter.getMessageCount();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void refreshHomeLink() {
        homePresenter.loadHomeLinkFunction();
        functionAdapter.setDatas(homePresenter.getHomeLinkFunctionDataList());
        // A list of exactly one entry hides the grid and shows the empty container instead, which
        // opens ServerActivity. Any other size shows the grid.
        if (homePresenter.getHomeLinkFunctionDataList().size() == 1) {
            gridView.setVisibility(View.GONE);
            LinearLayout emptyContainer = rootView.findViewById(R.id.home_function_empty_container);
            emptyContainer.setVisibility(View.VISIBLE);
            emptyContainer.setOnClickListener(v -> startActivity(new Intent(getContext(), ServerActivity.class)));
        } else {
            gridView.setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.home_function_empty_container).setVisibility(View.GONE);
        }
        //获取待审批数量
        homePresenter.requestUnreadCount();
    }

    /**
     * Only redraws the grid; the count argument is not read here.
     */
    @Override
    public void showApprovalCount(int unreadCount) {
        functionAdapter.notifyDataSetChanged();
    }

    /**
     * Public entry for pushing an unread count into the grid. It returns when called before
     * onCreate has created the presenter, and otherwise rebinds the adapter to the updated list.
     */
    public void updateHomeLinkUnreadCount(int count) {
        if (homePresenter == null) {
            return;
        }
        homePresenter.updateHomeLinkFunctionUnread(count);
        functionAdapter.setDatas(homePresenter.getHomeLinkFunctionDataList());
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        homePresenter.refreshing();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void showRedPoint(boolean isShow) {
        if (redPoint != null) {
            if (isShow) {
                redPoint.setVisibility(View.VISIBLE);
            } else {
                redPoint.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Runs after every finished request and needs the host to be MainActivity. It builds two guide
     * pages: the location bar highlighted as a rounded rectangle with a 19dp radius, then tab 1
     * highlighted as a circle. The label "home" identifies this guide to NewbieGuide.
     */
    private void firstGuide() {
        if (getContext() != null) {
            //判断是否展示新手引导模式遮罩
            View tab = ((MainActivity) getContext()).getTabView(1);
            int round = ConvertUtils.dp2px(19);
            NewbieGuide.with(this)
                    .setLabel("home")
                    .addGuidePage(GuideHelper.getGuidePage(locationContainer, HighLight.Shape.ROUND_RECTANGLE, round, 0, R.layout.guide_location_layout, R.id.guide_button))
                    .addGuidePage(GuideHelper.getGuidePage(tab, HighLight.Shape.CIRCLE, R.layout.guide_discover_layout, R.id.guide_button))
                    .show();
        }
    }

    @Override
    public String getPageName() {
        return PAGE_NAME;
    }
}
