/*
 * Shows the terms-of-service layout under a head bar with its title and a left button, whose taps
 * go to a HeadViewClickListener built on this activity.
 */
package com.aldemex.ibp.login;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.aldemex.ibp.R;
import com.aldemex.ibp.widget.HeadBarView;

/**
 * 服务条款
 */
public class TermsOfServiceActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms_of_service);
        HeadBarView headBarView = findViewById(R.id.terms_head_bar);
        headBarView.setHeadTitle(getString(R.string.terms_of_service_title));
        headBarView.showLeftButton();
        headBarView.setOnHeadViewClickListener(new HeadViewClickListener(this));
    }
}
