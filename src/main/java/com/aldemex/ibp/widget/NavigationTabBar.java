/*
 * Horizontal bar built from NavigationItemModel entries. addNavigationTabs copies the models and
 * adds one equally weighted NavigationItem per entry, and every item click flows through one
 * shared listener into changePosition. changePosition selects the item whose tag matches,
 * deselects the rest and tells OnNavChangeListener the new and previous tags. It pairs child i
 * with model i, so children must come only from addNavigationTabs.
 */
package com.aldemex.ibp.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class NavigationTabBar extends LinearLayout {

    private OnNavChangeListener onNavChangeListener;
    private List<NavigationItemModel> navigationItemModels;

    private NavigationItem.OnNavItemClickListener onNavItemClickListener = new NavigationItem.OnNavItemClickListener() {
        @Override
        public void onNavItemClick(int position) {
            changePosition(position);
        }
    };

    public NavigationTabBar(Context context) {
        super(context);
        init();
    }

    public NavigationTabBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
    }

    public void setOnNavChangeListener(OnNavChangeListener onNavChangeListener) {
        this.onNavChangeListener = onNavChangeListener;
    }

    /**
     * Null input leaves the bar unchanged. Otherwise existing tabs are removed and the list is
     * copied, so later changes to the caller's list do not affect tag lookups. The capacity of 5
     * is only a starting size.
     */
    public void addNavigationTabs(List<NavigationItemModel> navigationItemModels, int defaultTag) {
        if (navigationItemModels == null) {
            return;
        }

        if (getChildCount() > 0) {
            this.removeAllViews();
        }

        this.navigationItemModels = new ArrayList<>(5);
        this.navigationItemModels.addAll(navigationItemModels);

        for (NavigationItemModel model : this.navigationItemModels) {
            addNavigationTab(model, defaultTag);
        }
    }

    private void addNavigationTab(NavigationItemModel itemModel, int defaultTag) {
        NavigationItem item = new NavigationItem(getContext());
        item.init(itemModel.getImageResId(), itemModel.getTitle(), itemModel.getTag(), onNavItemClickListener);
        item.setGravity(Gravity.CENTER);

        // Width 0 with weight 1 splits the bar's width equally; for example, four tabs each get a
        // quarter.
        LayoutParams params = new LayoutParams(0, LayoutParams.MATCH_PARENT);
        params.weight = 1;
        params.gravity = Gravity.CENTER;

        if (itemModel.getTag() == defaultTag) {
            item.setSelected(true);
        } else {
            item.setSelected(false);
        }

        addView(item, params);
    }

    /**
     * Requires addNavigationTabs to have run first. oldTag is the tag of the last selected child,
     * or 0 if none was selected. Example: with tags 1, 2 and 3 and tag 2 selected, tapping tag 3
     * selects the third item and reports onNavChange(3, 2). Tapping the current tab still fires
     * the listener with equal tags, and duplicate tags select every match.
     */
    public void changePosition(int tag) {
        int oldTag = 0;
        for (int i = 0; i < navigationItemModels.size(); i++) {
            NavigationItem navigationItem = (NavigationItem) getChildAt(i);
            if (navigationItem.isSelected()) {
                oldTag = navigationItemModels.get(i).getTag();
            }
            if (navigationItemModels.get(i).getTag() == tag) {
                navigationItem.setSelected(true);
            } else {
                navigationItem.setSelected(false);
            }
        }
        if (onNavChangeListener != null) {
            onNavChangeListener.onNavChange(tag, oldTag);
        }
    }

    public interface OnNavChangeListener {
        void onNavChange(int currentTag, int oldTag);
    }

    public static class NavigationItemModel {
        private int imageResId;
        private String title;
        private int tag;

        public NavigationItemModel(int imageResId, String title, int tag) {
            this.imageResId = imageResId;
            this.title = title;
            this.tag = tag;
        }

        public int getImageResId() {
            return imageResId;
        }

        public String getTitle() {
            return title;
        }

        public int getTag() {
            return tag;
        }
    }
}
