package com.aldemex.ibp.main.view;

/**
 * Implemented by the main screen; showAsdDialog is its only entry.
 */
public interface IMainAdsView {
    void showAsdDialog();
}
