/*
 * Small working replacement for SmartRefreshLayout 1.x's ClassicsFooter
 * (com.scwang.smartrefresh.layout.footer.ClassicsFooter), which no registry serves: the served
 * classic footer (com.scwang.smart.refresh.footer) under its 1.x name.
 */
package com.scwang.smartrefresh.layout.footer;

import android.content.Context;
import android.util.AttributeSet;

public class ClassicsFooter extends com.scwang.smart.refresh.footer.ClassicsFooter {

    public ClassicsFooter(Context context) {
        super(context);
    }

    public ClassicsFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
