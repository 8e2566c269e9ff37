/*
 * Small working replacement for ConvenientBanner's CBViewHolderCreator
 * (com.bigkoo.convenientbanner.holder.CBViewHolderCreator), which no registry serves: makes the
 * holder for each page inflated from getLayoutId().
 */
package com.bigkoo.convenientbanner.holder;

import android.view.View;

public interface CBViewHolderCreator {

    Holder createHolder(View itemView);

    int getLayoutId();
}
