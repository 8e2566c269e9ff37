/*
 * View contract that receives a market list, a city name and a selected market index.
 */
package com.aldemex.ibp.main.view;

import com.aldemex.ibp.main.model.MarketModel;

import java.util.List;

public interface IPositioningView {
    void showMarketView(List<MarketModel> modelList);

    void refreshPositioningCity(String name);

    void refreshSelectMarket(int position);
}
