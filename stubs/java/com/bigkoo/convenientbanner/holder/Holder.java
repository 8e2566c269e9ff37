/*
 * Small working replacement for ConvenientBanner's Holder (com.bigkoo.convenientbanner.holder.Holder),
 * which no registry serves: one banner page. The constructor hands the page view to initView;
 * updateUI binds a data item to it.
 */
package com.bigkoo.convenientbanner.holder;

import android.view.View;

public abstract class Holder<T> {

    public Holder(View itemView) {
        initView(itemView);
    }

    protected abstract void initView(View itemView);

    public abstract void updateUI(T data);
}
