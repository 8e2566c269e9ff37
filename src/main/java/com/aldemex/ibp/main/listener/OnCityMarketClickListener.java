/*
 * Callback that passes the clicked market's whole model to its listener.
 */
package com.aldemex.ibp.main.listener;

import com.aldemex.ibp.main.model.MarketModel;

public interface OnCityMarketClickListener {
    void onMarketClick(MarketModel marketModel);
}
