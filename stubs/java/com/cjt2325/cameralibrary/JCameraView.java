/*
 * Plain stand-in for CameraLibrary's camera view (com.cjt2325.cameralibrary.JCameraView), which no
 * registry serves: no camera can be opened here, so nothing is previewed, taken or recorded. The
 * view shows the camera screen's three buttons: the left one (返回) and the right one (相册) call
 * the click listeners given; the shutter (拍照) reports the camera as unusable to the error
 * listener.
 */
package com.cjt2325.cameralibrary;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.cjt2325.cameralibrary.listener.ClickListener;
import com.cjt2325.cameralibrary.listener.ErrorListener;
import com.cjt2325.cameralibrary.listener.JCameraListener;

public class JCameraView extends FrameLayout {
    private JCameraListener jCameraListener;
    private ErrorListener errorListener;
    private ClickListener leftClickListener;
    private ClickListener rightClickListener;

    public JCameraView(Context context) {
        this(context, null);
    }

    public JCameraView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public JCameraView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setBackgroundColor(Color.BLACK);
        LinearLayout bar = new LinearLayout(context);
        bar.setOrientation(LinearLayout.HORIZONTAL);
        bar.setGravity(Gravity.CENTER);
        bar.addView(button(context, "返回", v -> {
            if (leftClickListener != null) {
                leftClickListener.onClick();
            }
        }));
        bar.addView(button(context, "拍照", v -> {
            if (errorListener != null) {
                errorListener.onError();
            }
        }));
        bar.addView(button(context, "相册", v -> {
            if (rightClickListener != null) {
                rightClickListener.onClick();
            }
        }));
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    private static Button button(Context context, String text, View.OnClickListener listener) {
        Button button = new Button(context);
        button.setText(text);
        button.setOnClickListener(listener);
        return button;
    }

    /** Kept for a photo or video, which this stand-in never takes. */
    public void setJCameraListener(JCameraListener listener) {
        this.jCameraListener = listener;
    }

    public void setErrorListener(ErrorListener listener) {
        this.errorListener = listener;
    }

    public void setLeftClickListener(ClickListener listener) {
        this.leftClickListener = listener;
    }

    public void setRightClickListener(ClickListener listener) {
        this.rightClickListener = listener;
    }
}
