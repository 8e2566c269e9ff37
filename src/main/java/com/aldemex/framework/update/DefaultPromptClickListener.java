/*
 * Maps clicks in the update-prompt dialog to agent calls: the positive button starts the update
 * and the neutral button ignores it. Both the agent and the dismiss flag are fixed at
 * construction.
 */
package com.aldemex.framework.update;

import android.content.DialogInterface;

import com.aldemex.framework.update.agent.IUpdateAgent;

/**
 * <p/>
 * Dialog OK/ignore 点击的回调实现
 */
public class DefaultPromptClickListener implements DialogInterface.OnClickListener {

    private final IUpdateAgent mAgent;
    private final boolean mIsAutoDismiss;

    public DefaultPromptClickListener(IUpdateAgent agent, boolean isAutoDismiss) {
        this.mAgent = agent;
        this.mIsAutoDismiss = isAutoDismiss;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                mAgent.update();
                break;
            case DialogInterface.BUTTON_NEUTRAL:
                mAgent.ignore();
                break;
        }
        // This runs after the switch for every button, including those with no agent call, so the
        // negative button only closes the dialog, and only when the flag is set.
        if (mIsAutoDismiss) {
            dialog.dismiss();
        }
    }

}
