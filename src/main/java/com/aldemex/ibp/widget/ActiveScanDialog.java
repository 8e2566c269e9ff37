/*
 * Shows a result dialog. The constructor inflates the layout and wires both buttons, and setSignIn
 * then fills in an icon, a headline and a detail line chosen by the caller. Both buttons only
 * dismiss the dialog. setSignIn also hides the phone line, the divider and the cancel button, so
 * after it runs the done button is the single way out.
 */
package com.aldemex.ibp.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.aldemex.ibp.R;

@NBSInstrumented
public class ActiveScanDialog extends Dialog implements View.OnClickListener {


    private TextView activeResult;
    private TextView activeResultDetail;
    private TextView activeTel;
    private ImageView imageView;
    private View divider;
    private View cancelBtn;
    private Context context;

    /**
     * Accepted values for setSignIn's result argument; each one selects a status icon.
     */
    public static final int RESULT_SUCCESS = 1;
    public static final int RESULT_ERROR = 2;
    public static final int RESULT_ALERT = 3;



    public ActiveScanDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
        initView();
    }

    private void initView() {
        setContentView(R.layout.sign_in_result_dialog);
        activeResult = findViewById(R.id.sign_in_result);
        activeResultDetail = findViewById(R.id.sign_in_result_detail);
        activeTel = findViewById(R.id.active_tel);
        imageView = findViewById(R.id.sign_in_result_img);
        divider = findViewById(R.id.sign_in_btn_divider);
        cancelBtn = findViewById(R.id.sign_in_cancel);
        findViewById(R.id.sign_in_cancel).setOnClickListener(this);
        findViewById(R.id.sign_in_done).setOnClickListener(this);
    }

    /**
     * A result other than the three constants matches no case and leaves whatever image the layout
     * defines. An empty or null headline hides its view rather than showing blank text, while a
     * null detail is shown as an empty string.
     */
    public void setSignIn(int result, String activeResults, String activeResultsDetails){
        switch (result) {
            case  RESULT_SUCCESS:
                imageView.setImageResource(R.mipmap.icon_success);
                break;
            case  RESULT_ERROR:
                imageView.setImageResource(R.mipmap.icon_error);
                break;
            case  RESULT_ALERT:
                imageView.setImageResource(R.mipmap.icon_alert);
                break;
        }
        if (TextUtils.isEmpty(activeResults)) {
            activeResult.setVisibility(View.GONE);
        } else {
            activeResult.setText(activeResults);
        }
        activeResultDetail.setText(activeResultsDetails == null ? "" : activeResultsDetails);
        // These three views are hidden on every call, so this method never brings the cancel
        // button back.
        activeTel.setVisibility(View.GONE);
        divider.setVisibility(View.GONE);
        cancelBtn.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        // Both registered buttons end in the same dismiss. The instrumentation enter and exit
        // calls bracket the whole click.
        switch (v.getId()) {
            case R.id.sign_in_cancel:
                this.dismiss();
                break;
            case R.id.sign_in_done:
                this.dismiss();
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    private void tel(String tel) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
