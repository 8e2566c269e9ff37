/*
 * Small working replacement for NewbieGuide's OnLayoutInflatedListener
 * (com.app.hubert.guide.listener.OnLayoutInflatedListener), which no registry serves: called with
 * a guide page's layout once it is inflated and before it is shown.
 */
package com.app.hubert.guide.listener;

import android.view.View;

import com.app.hubert.guide.core.Controller;

public interface OnLayoutInflatedListener {

    void onLayoutInflated(View view, Controller controller);
}
