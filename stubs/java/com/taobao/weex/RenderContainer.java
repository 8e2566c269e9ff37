/*
 * Plain stand-in for the Weex SDK (com.taobao.weex), which no registry serves: it lets the app's Weex
 * code run and does no more; no JavaScript runs.
 * A render container is a plain FrameLayout.
 */
package com.taobao.weex;

import android.content.Context;
import android.widget.FrameLayout;

public class RenderContainer extends FrameLayout {

    public RenderContainer(Context context) {
        super(context);
    }
}
