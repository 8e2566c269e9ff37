/*
 * Shows a two-button prompt over an Activity: cancel just closes it, while confirm posts the local
 * ACTION_AGAIN_LOGIN broadcast and then closes it. Receivers registered with LocalBroadcastManager
 * inside the app react to that action, and the dialog keeps no state of its own.
 */
package com.aldemex.general.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.aldemex.general.R;

@NBSInstrumented
public class NoLoginDialog extends Dialog implements View.OnClickListener{

    public NoLoginDialog( @NonNull Activity activity, int themeResId) {
        super(activity, themeResId);
        initView();
    }

    private void initView(){
        setContentView(R.layout.no_login_dialog);
        findViewById(R.id.no_login_cancel).setOnClickListener(this);
        findViewById(R.id.no_login_done).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Instrumentation enter and exit calls bracket the handling so each click is recorded;
        // clicks on other view ids pass through with no action.
        NBSActionInstrumentation.onClickEventEnter(v, this);
        int id = v.getId();
        if (id == R.id.no_login_cancel) {
            dismiss();
        } else if (id == R.id.no_login_done) {
            //发送重新登陆的广播
            sendAgainLoginBroadcast();
            dismiss();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    private void sendAgainLoginBroadcast(){
        // Only the action string is set, so receivers must filter on exactly ACTION_AGAIN_LOGIN.
        Intent intent = new Intent("ACTION_AGAIN_LOGIN");
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
    }

}
