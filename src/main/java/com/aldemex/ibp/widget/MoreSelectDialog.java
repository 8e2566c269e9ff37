/*
 * Dialog for choosing an image source. Three buttons map to picker, camera or cancel; onClick
 * reports the choice to the listener as an int code and then cancels the dialog. show places the
 * window at the bottom of the screen at full display width.
 */
package com.aldemex.ibp.widget;

import android.app.Activity;
import android.app.Dialog;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.aldemex.ibp.R;

@NBSInstrumented
public class MoreSelectDialog extends Dialog implements View.OnClickListener {
    private OnClickSelectImageTypeListener listener;
    private Activity activity;

    public MoreSelectDialog(@NonNull Activity activity, int themResId, OnClickSelectImageTypeListener clickListener) {
        super(activity, themResId);
        listener = clickListener;
        this.activity = activity;
        initView();
    }

    /**
     * Delegates with fragment.getActivity(), so the fragment must be attached. The activity is
     * needed later in show for its window manager.
     */
    public MoreSelectDialog(@NonNull Fragment fragment, int themResId, OnClickSelectImageTypeListener clickListener) {
        this(fragment.getActivity(), themResId, clickListener);
    }

    /**
     * Window gravity and width are applied after super.show(). The width is taken from the
     * activity's default display.
     */
    @Override
    public void show() {
        super.show();
        getWindow().setGravity(Gravity.BOTTOM);
        WindowManager windowManager = activity.getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = display.getWidth(); //设置宽度
        getWindow().setAttributes(lp);
    }

    private void initView() {
        setContentView(R.layout.more_select_dialog);
        findViewById(R.id.from_picker).setOnClickListener(this);
        findViewById(R.id.from_camera).setOnClickListener(this);
        findViewById(R.id.cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        // Starts at SELECT_TYPE_NON, so the cancel button still calls the listener, with 0.
        int selectType = OnClickSelectImageTypeListener.SELECT_TYPE_NON;
        switch (v.getId()) {
            case R.id.from_picker:
                //选择从本地图库选择
                selectType = OnClickSelectImageTypeListener.SELECT_TYPE_PICKER;
                break;
            case R.id.from_camera:
                //选择拍摄
                selectType = OnClickSelectImageTypeListener.SELECT_TYPE_CAMERA;
                break;
            case R.id.cancel:
                //取消
                break;
        }
        if (listener != null) {
            listener.onClickSelectImageType(selectType);
        }
        // cancel runs for all three buttons, so the dialog closes even when the listener is null.
        cancel();
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * The codes are chained: NON is 0, PICKER is 1 and CAMERA is 2.
     */
    public interface OnClickSelectImageTypeListener {
        int SELECT_TYPE_NON = 0;
        int SELECT_TYPE_PICKER = SELECT_TYPE_NON + 1;
        int SELECT_TYPE_CAMERA = SELECT_TYPE_PICKER + 1;

        void onClickSelectImageType(int selectType);
    }
}
