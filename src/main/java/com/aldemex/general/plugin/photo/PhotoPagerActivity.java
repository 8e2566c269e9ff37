/*
 * A full-screen pager that shows a list of image paths or URLs passed in by PhotoPreview. It
 * starts at a given index, and its title shows the position and the count. Tapping an image or the
 * back button closes it. When the delete button is enabled, each deletion removes the current
 * image, sets the remaining list as the RESULT_OK result under PhotoPicker's key, and refreshes
 * the pager; removing the last image closes the screen.
 */
package com.aldemex.general.plugin.photo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.aldemex.general.R;
import com.aldemex.general.util.common.GlideUtils;

import java.util.ArrayList;

/**
 * 图片预览页：左右滑动查看图片（本地路径或网址），点击图片关闭。
 * 显示删除按钮时可删除当前图片，剩下的图片作为结果返回，删完即关闭。
 */
public class PhotoPagerActivity extends Activity {

    private ArrayList<String> photos;
    private ViewPager viewPager;
    private TextView tvTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_pager);

        Intent intent = getIntent();
        photos = intent.getStringArrayListExtra(PhotoPreview.EXTRA_PHOTOS);
        // A missing extra becomes an empty list, so the adapter and the title code can rely on a
        // non-null list.
        if (photos == null) {
            photos = new ArrayList<>();
        }
        int currentItem = intent.getIntExtra(PhotoPreview.EXTRA_CURRENT_ITEM, 0);

        tvTitle = findViewById(R.id.photo_pager_title);
        viewPager = findViewById(R.id.photo_pager);
        viewPager.setAdapter(new PhotoPagerAdapter());
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateTitle();
            }
        });
        // Jumps straight to the requested page without animation. updateTitle is then called
        // directly, so the title is right even when no page change is reported, for example when
        // the start page is 0.
        viewPager.setCurrentItem(currentItem, false);
        updateTitle();

        findViewById(R.id.photo_pager_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        View delete = findViewById(R.id.photo_pager_delete);
        // Deletion stays hidden unless the caller asked for it.
        delete.setVisibility(intent.getBooleanExtra(PhotoPreview.EXTRA_SHOW_DELETE, false) ? View.VISIBLE : View.GONE);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteCurrent();
            }
        });
    }

    private void updateTitle() {
        // Shows a 1-based position. With three photos on the second page the arguments are 2 and
        // 3; an empty list gives 0 and 0.
        int current = photos.isEmpty() ? 0 : viewPager.getCurrentItem() + 1;
        tvTitle.setText(getString(R.string.photo_pager_title, current, photos.size()));
    }

    private void deleteCurrent() {
        if (photos.isEmpty()) {
            return;
        }
        // Removes by the pager's current index, so the image deleted is the one on screen.
        photos.remove(viewPager.getCurrentItem());
        Intent data = new Intent();
        data.putStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS, photos);
        // The result is reset after each deletion, so the caller gets the latest remaining list
        // even if the user leaves with back.
        setResult(RESULT_OK, data);
        if (photos.isEmpty()) {
            // Nothing is left to show, so the screen closes with the empty list as its result.
            finish();
            return;
        }
        // Together with POSITION_NONE in the adapter, this rebuilds every page so the pages match
        // the shortened list.
        viewPager.getAdapter().notifyDataSetChanged();
        updateTitle();
    }

    private class PhotoPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return photos.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            ImageView imageView = new ImageView(container.getContext());
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // Each page loads its image through GlideUtils, using the same placeholder while
            // loading and on error.
            GlideUtils.loadImg(container.getContext(), photos.get(position), imageView,
                    R.drawable.photo_placeholder, R.drawable.photo_placeholder, null);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            // Pages fill the pager. destroyItem removes this same view, and isViewFromObject
            // depends on the view being returned as the page object.
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return imageView;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // 删除后所有页面重新加载
            return POSITION_NONE;
        }
    }
}
