/*
 * Shows update notes with download and cancel buttons, then swaps to a progress bar that is fed by
 * local broadcasts until it reaches 100. setUpdateInfo fills in the text; for a forced update it
 * also hides the cancel button and its divider. Clicks go to an OnCheckListener when one is set,
 * otherwise the dialog handles them itself. The receiver field is registered on the download
 * click, and dismiss unregisters it for forced updates.
 */
package com.aldemex.ibp.update;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.aldemex.framework.update.UpdateInfo;
import com.aldemex.ibp.R;

/**
 * 升级提示框，也可以自定义
 */
@NBSInstrumented
public class CheckVersionDialog extends Dialog implements View.OnClickListener {

    private TextView updateContentTextView;

    private OnCheckListener listener;

    private Button cancelButton;

    private ProgressBar progressBar;

    private TextView progressTextView;

    private View progressLayout;

    private View buttonLayout;

    private UpdateInfo updateInfo;

    /**
     * Views are bound in the constructor. setUpdateInfo must still be called before any click or
     * dismiss, because both read updateInfo.
     */
    public CheckVersionDialog(@NonNull Activity context, int themeResId) {
        super(context, themeResId);
        initView();
    }

    public void setUpdateInfo(UpdateInfo updateInfo) {
        this.updateInfo = updateInfo;
        if (this.updateInfo != null) {
            updateContentTextView.setText(this.updateInfo.updateContent);
        }
        // A forced update hides cancel, so download is the only button left, and back or outside
        // taps are disabled below.
        if (updateInfo.isForce) {
            cancelButton.setVisibility(View.GONE);
            findViewById(R.id.button_divider).setVisibility(View.GONE);
        }
        //不允许取消这个升级对话框
        this.setCancelable(false);
    }

    private void initView() {
        // The layout must be set before the findViewById calls that follow, or they would find no
        // views.
        setContentView(R.layout.dialog_update);
        updateContentTextView = findViewById(R.id.app_update_desc);
        progressBar = findViewById(R.id.progressBar);
        cancelButton = findViewById(R.id.cancel_download);
        progressLayout = findViewById(R.id.progressLayout);
        buttonLayout = findViewById(R.id.buttonLayout);
        progressTextView = findViewById(R.id.progress_text);
        findViewById(R.id.download_new_version).setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        // Only the button row shows until download is clicked.
        progressLayout.setVisibility(View.GONE);
    }

    public void setOnCheckListener(OnCheckListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.download_new_version:
                if (listener != null) {
                    // The listener receives true for an optional update and false for a forced
                    // one, which is the inverse of isForce.
                    listener.onDownloadClick(!updateInfo.isForce);
                } else {
                    // Without a listener, an optional update closes at once, while a forced one
                    // stays open and shows progress.
                    if (!updateInfo.isForce) {
                        dismiss();
                    }
                }
                // Progress arrives as local broadcasts with action ACTION_DOWNLOAD_PROGRESS and an
                // int extra PROGRESS, received only while the dialog still shows. The button row is
                // swapped for the progress row, so the download button cannot be clicked again.
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction("ACTION_DOWNLOAD_PROGRESS");
                if (isShowing()) {
                    LocalBroadcastManager.getInstance(getContext()).registerReceiver(receiver, intentFilter);
                }
                progressLayout.setVisibility(View.VISIBLE);
                buttonLayout.setVisibility(View.GONE);
                break;
            case R.id.cancel_download:
                // Cancel is only reachable for optional updates, since a forced update hides the
                // button.
                if (listener != null) {
                    listener.onCancelClick();
                } else {
                    dismiss();
                }
                break;
        }
    }

    @Override
    public void dismiss() {
        // The receiver is unregistered only for forced updates, the case where the dialog stays
        // open to show progress.
        if (updateInfo.isForce) {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(receiver);
        }
        super.dismiss();
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("ACTION_DOWNLOAD_PROGRESS".equals(intent.getAction())) {
                // A broadcast without the PROGRESS extra keeps the bar's current value, so the bar
                // does not reset.
                int progress = intent.getIntExtra("PROGRESS", progressBar.getProgress());
                if (progressLayout.getVisibility() != View.VISIBLE) {
                    progressLayout.setVisibility(View.VISIBLE);
                }
                progressBar.setProgress(progress);
                progressTextView.setText(progress + "%");
                // Only exactly 100 closes the dialog. For example, 99 keeps it open and shows
                // "99%".
                if (progress == 100) {
                    dismiss();
                }
            }
        }
    };

    public interface OnCheckListener {
        /**
         * The only caller passes !isForce, so true means the update was optional.
         */
        void onDownloadClick(boolean isSilence);

        void onCancelClick();

    }
}
