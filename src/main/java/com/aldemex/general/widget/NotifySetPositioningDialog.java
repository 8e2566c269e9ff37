/*
 * Shows a notice with a text body and two controls: one closes the dialog, the other reports to a
 * caller-supplied listener and then closes it. The listener is given at construction and the views
 * are bound in initView, so setNoticeContent works as soon as the constructor returns.
 */
package com.aldemex.general.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.aldemex.general.R;

@NBSInstrumented
public class NotifySetPositioningDialog extends Dialog implements View.OnClickListener{

    private TextView notifyTextView;
    private View openSettingView;
    private View closeDialog;
    /**
     * May be null; the settings control then only closes the dialog.
     */
    private OnClickSettingPermissionsListener listener;

    public NotifySetPositioningDialog( @NonNull Context context, int themeResId,OnClickSettingPermissionsListener listener) {
        super(context, themeResId);
        this.listener = listener;
        initView();
    }

    private void initView(){
        setContentView(R.layout.notify_positioning_dialog);
        notifyTextView = findViewById(R.id.nofity_textview);
        openSettingView = findViewById(R.id.open_setting);
        closeDialog = findViewById(R.id.close_dialog);
        closeDialog.setOnClickListener(this);
        openSettingView.setOnClickListener(this);
    }

    public void setNoticeContent(String content){
        // A null content clears the text instead of passing null to setText.
        notifyTextView.setText(content == null ? "":content);
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        int id = v.getId();
        if (id == R.id.open_setting) {
            if(listener != null){
                listener.onClickSettingPermissions();
            }
            // The listener runs before cancel, so it acts while the dialog is still showing.
            cancel();
        } else if (id == R.id.close_dialog) {
            cancel();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    public interface OnClickSettingPermissionsListener{
        void onClickSettingPermissions();
    }

}
