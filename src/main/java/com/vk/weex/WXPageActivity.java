/*
 * Hosts one Weex page. onCreate requires a data URI on the launching intent and adds a
 * PageFragment to the container on first creation; the fragment reads the URI and the params extra
 * back from this activity's intent. Activity and permission results are forwarded to whatever
 * fragment sits in the container, and setResultData runs on back press before the activity closes.
 */
package com.vk.weex;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * Weex 页面：页面地址取 Intent 的 data，参数取 "params"，由 WeexFragment 加载渲染。
 * 模块经本页发起的 startActivityForResult / requestPermissions 的结果转给页面实例；
 * 返回时把 wxBack.setParams 设置的结果带回上一页。
 */
public class WXPageActivity extends WXBaseActivity {

    private static final String EXTRA_PARAMS = "params";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Checked before setContentView, so an intent without a page URI closes at once without
        // building the layout.
        if (getIntent().getData() == null) {
            Toast.makeText(this, "页面为空", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        setContentView(R.layout.activity_wx_page);
        // On recreation the FragmentManager restores the existing fragment, so adding another
        // would stack two pages.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.wx_page_container, new PageFragment())
                    .commit();
        }
    }

    /**
     * 打开本页时传入的参数（JSON 字符串或普通字符串），打开下一页时原样传下去
     */
    public String getPageParams() {
        return getIntent().getStringExtra(EXTRA_PARAMS);
    }

    @Override
    public void onBackPressed() {
        // Runs before super.onBackPressed, which can finish the activity.
        setResultData();
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Fragment page = getPage();
        if (page != null) {
            page.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Fragment page = getPage();
        if (page != null) {
            page.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private Fragment getPage() {
        // Null if onCreate returned early without adding the fragment, hence the null checks in
        // the forwarding methods.
        return getSupportFragmentManager().findFragmentById(R.id.wx_page_container);
    }

    /**
     * 本页的 Weex 页面，地址和参数取自所在 Activity 的 Intent
     */
    public static class PageFragment extends WeexFragment {

        @Override
        protected Uri getPageUri() {
            // requireActivity throws if the fragment is not attached; the host's onCreate finishes
            // before adding the fragment when this is null.
            return requireActivity().getIntent().getData();
        }

        @Override
        protected String getParams() {
            return requireActivity().getIntent().getStringExtra(EXTRA_PARAMS);
        }
    }
}
