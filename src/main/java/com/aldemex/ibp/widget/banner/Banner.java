/*
 * Carousel that creates its ViewPager and a dot row in code. setImages only copies the data;
 * start() builds a fresh adapter with one ImageView per element and one dot per element, resets to
 * page 0 and schedules playTask. playTask advances one page per delayTime ms and re-posts itself,
 * wrapping to the first page after the last; touching the banner cancels it and lifting the finger
 * schedules it again. The page-change listener keeps the highlighted dot in step with both swipes
 * and automatic turns.
 */
package com.aldemex.ibp.widget.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.aldemex.general.util.common.ConvertUtils;
import com.aldemex.ibp.R;
import com.aldemex.ibp.widget.banner.other.BannerImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 轮播图：RelativeLayout 内一个 ViewPager 和底部的圆点指示器。
 * 每个元素由 BannerImageLoader 显示到一个 ImageView，自动播放时每 delayTime 毫秒翻到下一页，最后一页后回到第一页。
 */
public class Banner extends RelativeLayout {

    /**
     * 指示器位置
     */
    public static final int INDICATOR_LEFT = 5;
    /**
     * setIndicatorGravity treats this value, and any value other than INDICATOR_LEFT and
     * INDICATOR_RIGHT, as centred.
     */
    public static final int INDICATOR_CENTER = 6;
    public static final int INDICATOR_RIGHT = 7;

    private final ViewPager viewPager;
    private final LinearLayout indicatorLayout;
    /**
     * Own copy of the data, replaced by setImages; the adapter, the dots and playTask all go by
     * its size, and start() rebuilds the adapter and dots from it.
     */
    private final List<Object> images = new ArrayList<>();
    private BannerImageLoader imageLoader;
    private ImageView.ScaleType scaleType = ImageView.ScaleType.CENTER_CROP;
    private boolean autoPlay = true;
    /**
     * Milliseconds between automatic turns; read each time playTask is posted, so a change applies
     * from the next post.
     */
    private int delayTime = 3000;
    private OnBannerListener listener;

    private final Runnable playTask = new Runnable() {
        @Override
        public void run() {
            // Example: with 3 images, page 2 moves to (2 + 1) % 3 = 0. With one image or none the
            // task ends without re-posting.
            int count = images.size();
            if (count > 1) {
                viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % count);
                // Re-posting itself keeps playback going without a timer; removeCallbacks
                // elsewhere is what stops it.
                postDelayed(this, delayTime);
            }
        }
    };

    public Banner(Context context) {
        this(context, null);
    }

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 两侧留边时露出相邻页
        setClipChildren(false);
        viewPager = new ViewPager(context);
        addView(viewPager, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Covers both swipes and automatic turns, since both change the selected page.
                selectIndicator(position);
            }
        });

        indicatorLayout = new LinearLayout(context);
        indicatorLayout.setOrientation(LinearLayout.HORIZONTAL);
        indicatorLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        RelativeLayout.LayoutParams indicatorParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        indicatorParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // Dots sit 8dp above the bottom edge, over the pager.
        indicatorParams.bottomMargin = ConvertUtils.dp2px(8);
        addView(indicatorLayout, indicatorParams);
    }

    public void setImageLoader(BannerImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    public void setImageScaleType(ImageView.ScaleType scaleType) {
        this.scaleType = scaleType;
    }

    public void isAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public void setDelayTime(int delayTime) {
        this.delayTime = delayTime;
    }

    public void setIndicatorGravity(int type) {
        switch (type) {
            case INDICATOR_LEFT:
                indicatorLayout.setGravity(Gravity.START);
                break;
            case INDICATOR_RIGHT:
                indicatorLayout.setGravity(Gravity.END);
                break;
            default:
                indicatorLayout.setGravity(Gravity.CENTER_HORIZONTAL);
                break;
        }
    }

    public void setOnBannerListener(OnBannerListener listener) {
        this.listener = listener;
    }

    public void setIndicatorVisible(int visibility) {
        indicatorLayout.setVisibility(visibility);
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    /**
     * A null list clears the data. Nothing on screen changes until start() is called.
     */
    public void setImages(List<?> imageList) {
        images.clear();
        if (imageList != null) {
            images.addAll(imageList);
        }
    }

    /**
     * 按 setImages 的数据重建页面和指示器，从第一页开始播放
     */
    public void start() {
        // Cancels any pending turn before the adapter is replaced, so the rebuilt pages begin with
        // a full delay.
        removeCallbacks(playTask);
        viewPager.setAdapter(new BannerPagerAdapter());
        indicatorLayout.removeAllViews();
        // Each dot is 6dp square with 3dp on each side.
        int size = ConvertUtils.dp2px(6);
        int margin = ConvertUtils.dp2px(3);
        for (int i = 0; i < images.size(); i++) {
            View dot = new View(getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.leftMargin = margin;
            params.rightMargin = margin;
            indicatorLayout.addView(dot, params);
        }
        viewPager.setCurrentItem(0);
        // Highlights the first dot directly instead of relying on the page-change listener firing
        // for page 0.
        selectIndicator(0);
        startAutoPlay();
    }

    private void startAutoPlay() {
        // Removing first keeps at most one playTask pending, even when start() and a touch-up both
        // schedule.
        removeCallbacks(playTask);
        // autoPlay is checked here, so isAutoPlay takes effect at the next start() or touch-up;
        // one image or none never auto-plays.
        if (autoPlay && images.size() > 1) {
            postDelayed(playTask, delayTime);
        }
    }

    private void selectIndicator(int position) {
        // A position outside the dot range, for example with no images, leaves every dot
        // unselected.
        for (int i = 0; i < indicatorLayout.getChildCount(); i++) {
            indicatorLayout.getChildAt(i).setBackgroundResource(i == position
                    ? R.drawable.banner_indicator_selected : R.drawable.banner_indicator_unselected);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // 手指按住时暂停自动播放，松开后重新计时
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            removeCallbacks(playTask);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            startAutoPlay();
        }
        // The event is still passed on, so the pager can swipe and pages still get clicks.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops a pending turn once the view leaves the window; nothing here restarts it on
        // re-attach, which takes start() or another touch-up.
        removeCallbacks(playTask);
        super.onDetachedFromWindow();
    }

    private class BannerPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // Equals the number of dots built by start() from the same list.
            return images.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // instantiateItem returns the ImageView itself as the page key, so identity comparison
            // is enough.
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, final int position) {
            ImageView imageView = new ImageView(getContext());
            // scaleType and imageLoader are read when each page is created, so they take effect
            // for pages built after they are set.
            imageView.setScaleType(scaleType);
            if (imageLoader != null) {
                // The element is passed unchanged; with no loader the ImageView stays empty.
                imageLoader.displayImage(getContext(), images.get(position), imageView);
            }
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // position is the adapter position captured when the page was made, which
                        // is the index into images.
                        listener.onBannerClick(position);
                    }
                }
            });
            container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return imageView;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // The key is the ImageView added in instantiateItem, so removing it drops the page.
            container.removeView((View) object);
        }
    }

    public interface OnBannerListener {
        void onBannerClick(int position);
    }
}
