/*
 * A compact card for one activity that shows its title, date range, status text and image. setData
 * inflates the single card layout on the first call and binds the views then, and later calls only
 * refill them through loadData. Only the card area registers a click listener, and onClick
 * forwards the bound model to an OnActiveClickListener. Status is shown through the text color
 * instead of a badge background.
 */
package com.aldemex.ibp.business.discover.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.aldemex.general.util.common.GlideUtils;
import com.aldemex.ibp.R;
import com.aldemex.ibp.business.discover.model.ActiveModel;

@NBSInstrumented
public class HomeActiveItemView extends RelativeLayout implements View.OnClickListener {

    private CardView activeLayout;
    private RelativeLayout cardView;
    private TextView activeTitleView;
    private TextView activeTimeView;
    private TextView activeStatusView;
    private ImageView activeImageView;
    private ActiveModel activeModel;
    private OnActiveClickListener listener;

    private final int VIEW_TYPE_NORMAL = 1;
    private final int VIEW_TYPE_TOP = 2;
    private View rootView;
    private boolean useTopViewModel = false;
    private int viewType = 0;

    public HomeActiveItemView(Context context) {
        super(context);
    }

    public HomeActiveItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HomeActiveItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public View getCardView() {
        return cardView;
    }

    public void setUseTopViewModel() {
        this.useTopViewModel = true;
    }

    public void setOnActiveClickListener(OnActiveClickListener listener) {
        this.listener = listener;
    }

    /**
     * Inflates the card layout and binds its views on the first call; later calls reuse them.
     */
    public void setData(ActiveModel activeModel) {
        this.activeModel = activeModel;
        if (rootView == null) {
            // With attachToRoot true, the card becomes a child of this view and rootView refers to
            // this view, so inflation happens only once.
            rootView = LayoutInflater.from(getContext()).inflate(R.layout.home_active_item_layout, this, true);
            initNormal();
        }

        // Refilled on every call, so a reused card shows the new model.
        loadData(viewType == VIEW_TYPE_TOP);
    }

    /**
     * The ids differ from those in ActiveItemView, so the two cells need separate layouts.
     */
    private void initNormal() {
        activeTitleView = findViewById(R.id.active_text);
        activeTimeView = findViewById(R.id.date_text);
        activeStatusView = findViewById(R.id.status_text);
        activeImageView = findViewById(R.id.active_image_view);
        activeLayout = findViewById(R.id.active_layout);
        cardView = findViewById(R.id.cardView);

        // Only the card area routes clicks to onClick. No sign-up button is bound here.
        activeLayout.setOnClickListener(this);
    }

    @SuppressLint({"DefaultLocale", "SetTextI18n"})
    private void loadData(boolean isTopView) {
        //活动名称
        activeTitleView.setText(activeModel.getActTitle());
        //活动时间范围，只取日期部分
        activeTimeView.setText(activeModel.getStartTime().split(" ")[0] + " 至 " + activeModel.getEndTime().split(" ")[0]);
        //活动状态 未开始，进行中，已结束
        setStatus(activeModel.getStatusCN());

        //图片设置
        GlideUtils.loadImg(getContext(), activeModel.getActImg(), activeImageView, R.mipmap.active_normal_big, R.mipmap.active_normal_big, null);
    }

    /**
     * An empty or null status leaves the earlier text and color in place. An unknown status gets a
     * transparent text color, which makes its text invisible.
     */
    public void setStatus(String statusString) {
        if (!TextUtils.isEmpty(statusString)) {
            int statusColor = getResources().getColor(R.color.transparent);
            switch (statusString) {
                //4种：未开始，进行中，已结束，报名中
                case "未开始":
                    statusColor = getResources().getColor(R.color.active_not_yet_begun);
                    break;
                case "进行中":
                    statusColor = getResources().getColor(R.color.active_ongoing);
                    break;
                case "已结束":
                    statusColor = getResources().getColor(R.color.active_has_ended);
                    break;
                case "报名中":
                    statusString = "进行中";
                    statusColor = getResources().getColor(R.color.active_ongoing);
                    break;
            }
            // Color goes on the text itself, so no drawable has to be mutated, unlike
            // ActiveItemView's badge.
            activeStatusView.setTextColor(statusColor);
            activeStatusView.setText(statusString);
        }
    }

    @Override
    public void onClick(View v) {
        // The instrumentation enter and exit calls bracket the handler, the same way as in
        // ActiveItemView.
        NBSActionInstrumentation.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.active_layout:
                if (listener != null) {
                    listener.onActiveViewClick(activeModel);
                }
                break;
            case R.id.active_sign_up_btn:
                if (listener != null) {
                    listener.onSignUpButtonClick(activeModel);
                }
                break;
            default:
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * This is a separate type from ActiveItemView's listener, so a caller must implement this one
     * to receive clicks from this card.
     */
    public interface OnActiveClickListener {
        void onActiveViewClick(ActiveModel activeModel);

        void onSignUpButtonClick(ActiveModel activeModel);
    }
}
