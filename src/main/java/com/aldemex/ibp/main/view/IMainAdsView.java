package com.aldemex.ibp.main.view;

/**
 * Implemented by the main screen; showAdsDialog is its only entry.
 */
public interface IMainAdsView {
    void showAdsDialog();
}
