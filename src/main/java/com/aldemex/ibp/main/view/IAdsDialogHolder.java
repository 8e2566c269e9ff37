/*
 * Contract with two operations: show one MbMaskingAdsBean, and a parameterless success view.
 */
package com.aldemex.ibp.main.view;

import com.aldemex.ibp.main.model.MaskingAdsModel;

public interface IAdsDialogHolder {
    void show(MaskingAdsModel.MbMaskingAdsBean maskingAdsBean);

    void showGetBondSuccesView();
}
