/*
 * A list cell that shows one activity: title, place, date range, sign-up count, price, labels,
 * status badge, image and an action button. setData picks the top or the normal layout and
 * inflates it only when it differs from the one already attached, re-binds the child views after
 * each inflation through initNormal, then fills them in loadData. Clicks on the card area or the
 * button are forwarded with the bound model to an OnActiveClickListener. setUseTopViewModel must
 * be called before setData for top items to get the top layout.
 */
package com.aldemex.ibp.business.discover.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.aldemex.general.util.common.GlideUtils;
import com.aldemex.ibp.R;
import com.aldemex.ibp.business.discover.model.ActiveModel;
import com.aldemex.ibp.widget.drawable.RoundBackgroundColorSpan;

@NBSInstrumented
public class ActiveItemView extends RelativeLayout implements View.OnClickListener {

    private RelativeLayout activeLayout;
    private RelativeLayout cardView;
    private TextView activeTitleView;
    private TextView activeAddressView;
    private TextView activeTimeView;
    private TextView activeChargeView;
    private TextView activeLabel;
    private TextView activeStatusView;
    private ImageView activeImageView;
    private ActiveModel activeModel;
    private Button signUpView;
    private OnActiveClickListener listener;
    /**
     * The constants name the layout now attached. viewType 0 means nothing has been inflated yet.
     */
    private final int VIEW_TYPE_NORMAL = 1;
    private final int VIEW_TYPE_TOP = 2;
    private View rootView;
    /**
     * Once set, it cannot be turned off again.
     */
    private boolean useTopViewModel = false;
    private int viewType = 0;
    private TextView visitNumber;

    public ActiveItemView(Context context) {
        super(context);
    }

    public ActiveItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ActiveItemView(Context context, AttributeSet attrs, int defStyleAttr) {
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

    public void setData(ActiveModel activeModel) {
        this.activeModel = activeModel;
        boolean isCreateNewView = false;
        // The top layout is used only when the view has opted in and the model is top. For
        // example, a reused cell with the normal layout (viewType 1) that receives a top model has
        // its children removed and the top layout inflated.
        if (this.useTopViewModel && activeModel.isTop()) {
            if (rootView != null) {
                if (viewType != VIEW_TYPE_TOP) {
                    isCreateNewView = true;
                    // Old children are removed first so the new layout does not stack on top of
                    // the old one inside this RelativeLayout.
                    removeAllViews();
                }
            } else {
                isCreateNewView = true;
            }

            if (isCreateNewView) {
                // With attachToRoot true, inflate returns this view itself, so the lookup below
                // searches this cell.
                rootView = LayoutInflater.from(getContext()).inflate(R.layout.active_item_top_view, this, true);
                View tipView = rootView.findViewById(R.id.recommend_tip);
                tipView.setBackgroundResource(R.drawable.ic_icon_recommend);
                viewType = VIEW_TYPE_TOP;
            }
        } else {
            if (rootView != null) {
                if (viewType != VIEW_TYPE_NORMAL) {
                    isCreateNewView = true;
                    removeAllViews();
                }
            } else {
                isCreateNewView = true;
            }

            if (isCreateNewView) {
                rootView = LayoutInflater.from(getContext()).inflate(R.layout.active_item_normal_view, this, true);
                viewType = VIEW_TYPE_NORMAL;
            }
        }


        if (isCreateNewView) {
            // Views are looked up again only after a new inflation. Otherwise the cached
            // references still point into the attached layout.
            initNormal();
        }

        // loadData runs on every call, so a reused cell always shows the new model.
        loadData(viewType == VIEW_TYPE_TOP);
    }

    /**
     * Both layouts need every id used here, since signUpView and activeLayout are dereferenced
     * right away.
     */
    private void initNormal() {
        activeTitleView = findViewById(R.id.active_title_view);
        activeAddressView = findViewById(R.id.active_address_view);
        activeTimeView = findViewById(R.id.active_time_view);
        activeChargeView = findViewById(R.id.active_charge_view);
        activeLabel = findViewById(R.id.active_label);
        activeStatusView = findViewById(R.id.active_status_view);
        activeImageView = findViewById(R.id.active_image_view);
        signUpView = findViewById(R.id.active_sign_up_btn);
        visitNumber = findViewById(R.id.number_of_enrolment_text);

        // The button and the card area share this listener, and onClick tells them apart by view
        // id.
        signUpView.setOnClickListener(this);
        activeLayout = findViewById(R.id.active_layout);
        cardView = findViewById(R.id.cardView);
        activeLayout.setOnClickListener(this);
    }

    @SuppressLint({"DefaultLocale", "SetTextI18n"})
    private void loadData(boolean isTopView) {
        //活动名称
        activeTitleView.setText(activeModel.getActTitle());
        //活动地点名称
        activeAddressView.setText(activeModel.getActAddress());
        //活动时间范围，只取日期部分
        activeTimeView.setText(activeModel.getStartTime().split(" ")[0] + " 至 " + activeModel.getEndTime().split(" ")[0]);
        //报名人数
        visitNumber.setText(String.format("%d人已报名", activeModel.getVisitNumber()));
        //费用
        if (activeModel.isFree()) {
            activeChargeView.setText("免费");
        } else {
            // For example, a price of 12.5 becomes "¥ 12.50". The decimal separator follows the
            // default locale.
            String text = String.format("¥ %1$.2f", activeModel.getActPrice());
            activeChargeView.setText(text);
        }
        //标签
        setLabels(activeModel.getActLabel());
        //活动状态 未开始，进行中，已结束
        setStatus(activeModel.getStatusCN());

        //图片设置
        if (isTopView) {
            // Top items get the big placeholder and normal items the small one. The corner radius
            // is the same for both.
            GlideUtils.loadRoundImg(getContext(), activeModel.getActImg(),
                    activeImageView, R.mipmap.active_normal_big, R.mipmap.active_normal_big,
                    (int) getResources().getDimension(R.dimen.active_image_radius), null);
        } else {
            GlideUtils.loadRoundImg(getContext(), activeModel.getActImg(),
                    activeImageView, R.mipmap.active_normal_small, R.mipmap.active_normal_small,
                    (int) getResources().getDimension(R.dimen.active_image_radius), null);
        }
        //是否需要报名：展示立即报名||查看详情
        boolean isNeedSignUpClick = activeModel.getIsSign() == 1;

        // Only getIsSign 1 shows the sign-up text. Whatever the text, a tap goes to
        // onSignUpButtonClick.
        if (isNeedSignUpClick) {
            signUpView.setText("立即报名");
        } else {
            signUpView.setText("查看详情");
        }
    }

    /**
     * Example: "a;b;" is trimmed and loses its last ";" to become "a;b", turns into "a;# b", gets
     * the prefix "# a;# b", and splits into "# a" and "# b", each drawn as its own rounded chip.
     * An empty string still yields one empty chip, while null clears the text.
     */
    public void setLabels(String labelString) {
        if (labelString != null) {
            labelString = labelString.trim();
            if (labelString.endsWith(";")) {
                labelString = labelString.substring(0, labelString.length() - 1);
            }
            labelString = labelString.replace(";", ";# ");
            if (labelString.length() > 0) {
                labelString = "# " + labelString;
            }

            // The builder starts with a single space, so it comes before the first chip.
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(" ");
            String[] lables = labelString.split(";");
            for (String label : lables) {
                String labelWithTag = label;
                SpannableString spannableString = new SpannableString(labelWithTag);
                spannableString.setSpan(
                        new RoundBackgroundColorSpan(
                                getResources().getColor(R.color.label_background_color),
                                getResources().getColor(R.color.label_text_color)
                        ),
                        0,
                        labelWithTag.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                );
                spannableStringBuilder.append(spannableString);
            }
            activeLabel.setText(spannableStringBuilder);
        } else {
            activeLabel.setText("");
        }
    }

    /**
     * An empty or null status leaves the badge as it was, so a reused cell keeps the previous
     * item's badge.
     */
    public void setStatus(String statusString) {
        if (!TextUtils.isEmpty(statusString)) {
            // mutate so each item's background color is independent of the shared drawable state
            GradientDrawable mask = (GradientDrawable) getResources().getDrawable(R.drawable.active_status_bg).mutate();

            // An unknown status keeps a transparent background and shows its raw text. "报名中" is
            // shown as "进行中" in the ongoing color.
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
            mask.setColor(statusColor);
            activeStatusView.setBackground(mask);
            activeStatusView.setText(statusString);
        }
    }

    @Override
    public void onClick(View v) {
        // The instrumentation enter and exit calls bracket the whole handler, so any early return
        // would skip the exit.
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
     * A listener gets the model bound at click time, which is the last one passed to setData.
     */
    public interface OnActiveClickListener {
        void onActiveViewClick(ActiveModel activeModel);

        void onSignUpButtonClick(ActiveModel activeModel);
    }
}
