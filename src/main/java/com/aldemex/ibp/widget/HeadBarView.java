/*
 * Title bar for screens: init inflates a fixed layout into this RelativeLayout, and callers then
 * toggle the left icon, the right icon, the right text button and a header image. All clicks go to
 * one OnHeadViewClickListener that is read at click time, so it may be set before or after the
 * buttons are shown. A title tap calls onHeadViewClick, the left button reports true and either
 * right control reports false. useCustomStatusBar offsets the bar's margin only when the app-wide
 * flag allows it.
 */
package com.aldemex.ibp.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.aldemex.general.util.StatusBarUtil;
import com.aldemex.ibp.R;
import com.aldemex.ibp.constant.AppConstant;

public class HeadBarView extends RelativeLayout {
    private TextView headName;
    private ImageView headLeftBtn;
    private ImageView headRightBtn;
    private ImageView headImageView;
    private TextView headRightTextBtn;

    /**
     * Single receiver for every click from this bar; while it is null, clicks do nothing beyond
     * the instrumentation calls.
     */
    private OnHeadViewClickListener listener;

    public HeadBarView(Context context) {
        super(context);
        init();
    }

    public HeadBarView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HeadBarView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * All three constructors end here, so the child view fields are set before any public method
     * can run.
     */
    private void init() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.head_bar_view, this, true);
        headName = view.findViewById(R.id.header_name);
        headImageView = view.findViewById(R.id.header_image);
        headRightBtn = view.findViewById(R.id.head_right_btn);
        headRightTextBtn = view.findViewById(R.id.head_right_text_btn);
        headLeftBtn = view.findViewById(R.id.head_left_btn);
        headName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if (listener != null) {
                    listener.onHeadViewClick();
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    public void setHeadTitle(String text) {
        headName.setText(text);
    }

    /**
     * A non-positive id hides the image. The id is still passed on, so 0 also clears any previous
     * drawable.
     */
    public void setHeadImage(int imageId) {
        headImageView.setVisibility(imageId > 0 ? VISIBLE : GONE);
        headImageView.setImageResource(imageId);
    }

    public void setLeftImage(int imageId) {
        headLeftBtn.setVisibility(imageId > 0 ? VISIBLE : GONE);
        headLeftBtn.setImageResource(imageId);
    }

    public ImageView getHeadImageView() {
        return headImageView;
    }

    /**
     * The listener is removed as well as the view hidden, so the icon stays inert if something
     * makes it visible again.
     */
    public void hideRightButton() {
        headRightBtn.setVisibility(GONE);
        headRightBtn.setOnClickListener(null);
    }

    public void showRightButton() {
        headRightBtn.setVisibility(VISIBLE);
        headRightBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if (listener != null) {
                    listener.onHeadButtonClick(false);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    /**
     * The icon button is hidden whenever the text button is shown. The listener is attached only
     * when the text button goes from not visible to visible, so repeated calls leave the existing
     * listener in place.
     */
    public void showRightTextButton() {
        if (headRightBtn.getVisibility() != GONE) {
            headRightBtn.setVisibility(GONE);
        }
        if (headRightTextBtn.getVisibility() != VISIBLE) {
            headRightTextBtn.setVisibility(VISIBLE);
            headRightTextBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    if (listener != null) {
                        listener.onHeadButtonClick(false);
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        }
    }

    /**
     * This always shows the text button first. When enabled, the text is opaque #333333; when
     * disabled, it keeps the same grey with a leading 4D alpha byte so it looks faded, and
     * setEnabled(false) stops clicks.
     */
    public void setHeadRightTextBtnEnable(boolean enable) {
        showRightTextButton();
        headRightTextBtn.setEnabled(enable);
        if (enable) {
            headRightTextBtn.setTextColor(Color.parseColor("#333333"));
        } else {
            headRightTextBtn.setTextColor(Color.parseColor("#4D333333"));
        }
    }

    public void showLeftButton() {
        headLeftBtn.setVisibility(VISIBLE);
        headLeftBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if (listener != null) {
                    listener.onHeadButtonClick(true);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    public void setOnHeadViewClickListener(OnHeadViewClickListener listener) {
        this.listener = listener;
    }

    /**
     * Callback for the bar. isLeft tells the two sides apart, since the right icon and the right
     * text button both pass false.
     */
    public interface OnHeadViewClickListener {
        void onHeadViewClick();

        void onHeadButtonClick(boolean isLeft);
    }

    public void useCustomStatusBar() {
        if (AppConstant.NORMAL.useCustomStatusBar()) {
            StatusBarUtil.offsetViewMargin(this);
        }
    }
}
