/*
 * The base view contract requires only a way to display a message string, and the base presenter
 * contract declares nothing.
 */
package com.aldemex.ibp.lottery.presenter;

public interface BaseContract {
    interface BaseView{
        void showMessage(String message);
    }
    interface BasePresenter{
    }
}
