/*
 * Handles header-bar clicks on the terms-of-service screen: a left-button tap finishes that
 * activity, while title taps and right-button taps do nothing.
 */
package com.aldemex.ibp.login;

import com.aldemex.ibp.widget.HeadBarView;

class HeadViewClickListener implements HeadBarView.OnHeadViewClickListener {
    final TermsOfServiceActivity termsOfServiceActivity;

    HeadViewClickListener(TermsOfServiceActivity termsOfServiceActivity) {
        this.termsOfServiceActivity = termsOfServiceActivity;
    }

    @Override
    public void onHeadViewClick() {

    }

    @Override
    public void onHeadButtonClick(boolean isLeftButton) {
        if (isLeftButton) {
            termsOfServiceActivity.finish();
        }
    }
}
