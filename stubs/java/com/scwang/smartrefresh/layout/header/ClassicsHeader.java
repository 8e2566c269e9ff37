/*
 * Small working replacement for SmartRefreshLayout 1.x's ClassicsHeader
 * (com.scwang.smartrefresh.layout.header.ClassicsHeader), which no registry serves: the served
 * classic header (com.scwang.smart.refresh.header) under its 1.x name.
 */
package com.scwang.smartrefresh.layout.header;

import android.content.Context;
import android.util.AttributeSet;

public class ClassicsHeader extends com.scwang.smart.refresh.header.ClassicsHeader {

    public ClassicsHeader(Context context) {
        super(context);
    }

    public ClassicsHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
