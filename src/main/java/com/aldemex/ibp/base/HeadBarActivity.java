/*
 * Base for activities that contain a head_bar HeadBarView. initHeadBar sets the title, shows the
 * left button and registers this activity as listener. A left-button click finishes the activity;
 * other head clicks do nothing unless a subclass overrides them.
 */
package com.aldemex.ibp.base;

import androidx.appcompat.app.AppCompatActivity;

import com.aldemex.ibp.R;
import com.aldemex.ibp.widget.HeadBarView;

/**
 * 带标题栏（布局里 id 为 head_bar 的 HeadBarView）的页面：显示标题，左上角返回键关闭页面
 */
public abstract class HeadBarActivity extends AppCompatActivity implements HeadBarView.OnHeadViewClickListener {

    /**
     * 在 setContentView 之后调用
     */
    protected void initHeadBar(String title) {
        // findViewById finds nothing before setContentView, so this must run after it.
        HeadBarView headBarView = findViewById(R.id.head_bar);
        headBarView.setHeadTitle(title);
        headBarView.showLeftButton();
        headBarView.setOnHeadViewClickListener(this);
    }

    @Override
    public void onHeadViewClick() {
    }

    @Override
    public void onHeadButtonClick(boolean isLeft) {
        if (isLeft) {
            finish();
        }
    }
}
