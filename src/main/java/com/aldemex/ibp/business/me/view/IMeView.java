/*
 * Contract for the personal-info screen: the presenter pushes photo, name, level, company, points,
 * sign-in result, lottery state, messages and progress, plus the red-point methods it extends.
 */
package com.aldemex.ibp.business.me.view;

import com.aldemex.ibp.main.view.RedPointView;

public interface IMeView  extends RedPointView {

    void updateUserPhoto(String icon);

    void updateUserName(String name);

    void showRequestProgress();

    void hideRequestProgress();

    void signInResult(int resultCode,String msg,String activityName);

    void showUserIntegral(String integral);

    void showLotteryActive(String type);

    void showLevel(String level);

    void showMessage(String msg);

    void showCompany(String company);
}
