/*
 * Drives an ad dialog for one MbMaskingAdsBean, showing it either as a picture or as a bond card,
 * and caches the shown bean as JSON in shared preferences. The constructor makes the given view
 * the dialog's content and makes the dialog non-cancelable, so it closes only through the close
 * icon, a tap on the picture, or showGetBondSuccesView. It also looks up the child views and wires
 * the clicks: the get-bond button calls the presenter's callToGetAds, and a tap on the picture
 * asks the presenter to handle the jump and then dismisses. show() must set the bean before the
 * picture can be tapped, because that click reads it. The cached keys are the ones
 * KeepLifeService.logout removes.
 */
package com.aldemex.ibp.main;

import android.app.Dialog;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.aldemex.general.share.SharedPreferencesHelper;
import com.aldemex.general.util.common.ToastUtils;
import com.aldemex.general.util.common.Utils;
import com.aldemex.ibp.R;
import com.aldemex.ibp.main.model.MaskingAdsModel;
import com.aldemex.ibp.main.presenter.impl.MainPresenterImpl;
import com.aldemex.ibp.main.view.IAdsDialogHolder;

@NBSInstrumented
public class MainAdsDialogViewHolder implements  IAdsDialogHolder{

    Dialog dialog;
    MaskingAdsModel.MbMaskingAdsBean bean;
    /**
     * Codes compared with equals against getMaskType in refreshDatas; "0" selects the picture
     * layout and "1" selects the bond card.
     */
    public final static String MASK_TYPE_BOND = "1";
    public final static String MASK_TYPE_PIC = "0";
    MainPresenterImpl mMainPresenter;

    private TextView mTvAdsTitle;

    private ImageView mIvPicView;
    private RelativeLayout mRlBondView;
    private TextView mTvBondName;
    private TextView mTvBondAmountDiscount;
    private TextView mTvBondDes;
    private TextView mTvBondDate;
    private TextView mTvPriceHolder;

    private RelativeLayout mRlGetBondSuccesView;
    private View view;
    public MainAdsDialogViewHolder(View view, Dialog dialog, MainPresenterImpl mainPresenter) {
        this.view = view;
        this.dialog = dialog;
        this.mMainPresenter = mainPresenter;
        this.dialog.setContentView(this.view);
        this.dialog.setCancelable(false);
        initView();
        initEvent();
    }
    private void initEvent() {
        view.findViewById(R.id.btn_get_bond).setOnClickListener((view)->mMainPresenter.callToGetAds());

        view.findViewById(R.id.icon_close).setOnClickListener((view)-> {
            dismissDialog();
        });
        view.findViewById(R.id.iv_pic_view).setOnClickListener((view)-> {
            // Reads bean, so it relies on show() having set it before the picture is tapped.
            mMainPresenter.handleAdsClickJump(bean.getMaskLink(), bean.getMaskName());
            dismissDialog();
        });
    }

    private void initView() {
        mIvPicView = view.findViewById(R.id.iv_pic_view);
        mRlBondView = view.findViewById(R.id.rl_bond_view);

        mTvAdsTitle = view.findViewById(R.id.tv_ads_title);
        mTvBondName= view.findViewById(R.id.tv_bond_name);
        mTvBondAmountDiscount = view.findViewById(R.id.tv_bond_amount_discount);
        mTvBondDes = view.findViewById(R.id.tv_bond_des);
        mTvBondDate = view.findViewById(R.id.tv_bond_date);
        mTvPriceHolder = view.findViewById(R.id.price_holder);
    }


    /**
     * Puts the close icon back first, because showGetBondSuccesView hides it. getMaskType must be
     * non-null. A type other than "0" or "1" leaves the visibility of the picture and the card as
     * it was.
     */
    private void refreshDatas() {
        view.findViewById(R.id.icon_close).setVisibility(View.VISIBLE);
        if(bean.getMaskType().equals(MASK_TYPE_PIC)){
            mIvPicView.setVisibility(View.VISIBLE);
            mRlBondView.setVisibility(View.GONE);
            Glide.with(dialog.getContext()).load(bean.getImgPath()).into(mIvPicView);
        }else if(bean.getMaskType().equals(MASK_TYPE_BOND)){
            mIvPicView.setVisibility(View.GONE);
            mRlBondView.setVisibility(View.VISIBLE);
            mTvBondName.setText(bean.getBondName());
            mTvBondDes.setText(bean.getDescr());
            mTvBondDate.setText(bean.getBeginTime() + "-" + bean.getEndTime());
            // Mode "1" shows the amount as given, with the ¥ prefix view visible. Any other mode
            // reads the amount as a number and divides it by 10, so "85" becomes 8.5 and then
            // "8.5折".
            if(bean.getDiscountMode().equals("1")){
                mTvPriceHolder.setText("¥");
                mTvPriceHolder.setVisibility(View.VISIBLE);
                mTvBondAmountDiscount.setText(bean.getAmountDiscount());
            }else{
                // The unit view is hidden in this branch because the unit is already appended to
                // discountText.
                mTvPriceHolder.setText("折");
                mTvPriceHolder.setVisibility(View.GONE);
                String  discountText = Float.valueOf(bean.getAmountDiscount()) / 10 + "折";
                SpannableString spannableString = new SpannableString(discountText);
                // Sets the text from index 1 to the end at 14dp (true means dip). For "8.5折", the
                // "8" keeps the TextView's own size and ".5折" is smaller.
                spannableString.setSpan(new AbsoluteSizeSpan(14,true),1,discountText.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                mTvBondAmountDiscount.setText(spannableString);
            }
        }
    }

    @Override
    public void show(MaskingAdsModel.MbMaskingAdsBean bean) {
        this.bean = bean;
        refreshDatas();
        dialog.show();
        // Position "0" caches the bean under the home key and any other value under the me key.
        // The cache is written after dialog.show(), and getDisplayPosition must be non-null.
        if(bean.getDisplayPosition().equals("0")) {

            SharedPreferencesHelper.getInstance(Utils.getApp()).putString("KEY_ADS_OBJ_HOME", NBSGsonInstrumentation.toJson(new Gson(), bean));
        }else{

            SharedPreferencesHelper.getInstance(Utils.getApp()).putString("KEY_ADS_OBJ_ME", NBSGsonInstrumentation.toJson(new Gson(), bean));
        }
    }
    @Override
    public void showGetBondSuccesView() {
        // Hides the card, the picture and the close icon before dismissing, then shows the success
        // layout as a centred short custom toast instead of inside the dialog.
        mRlBondView.setVisibility(View.GONE);
        mIvPicView.setVisibility(View.GONE);
        view.findViewById(R.id.icon_close).setVisibility(View.GONE);
        dismissDialog();
        ToastUtils.setGravity(Gravity.CENTER, 0, 0);
        ToastUtils.showCustomShort(R.layout.dialog_get_bond_succes);

    }

    private void dismissDialog() {
        if(dialog != null)
            dialog.dismiss();
    }
}
