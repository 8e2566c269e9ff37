/*
 * View contract with four updates; the three list arguments are marked @Nullable, so
 * implementations must accept null, while the single MarketModel argument carries no annotation.
 */
package com.aldemex.ibp.main.view;

import androidx.annotation.Nullable;

import com.aldemex.ibp.main.model.BaseDataModel;
import com.aldemex.ibp.main.model.MarketModel;

import java.util.List;

public interface ISelectCityProjectView {

    void showMarketView(@Nullable List<BaseDataModel> modelList);

    void showLetterLink(@Nullable List<String> titleList);

    void showAlreadyReadMarket(@Nullable List<MarketModel> generalModelList);

    void refreshGpsMarket(MarketModel gpsMarketModel);
}
