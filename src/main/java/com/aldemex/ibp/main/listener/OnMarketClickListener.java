/*
 * Callback that reports a clicked market only by its position index.
 */
package com.aldemex.ibp.main.listener;

public interface OnMarketClickListener {
    void onMarketClick(int position);
}
