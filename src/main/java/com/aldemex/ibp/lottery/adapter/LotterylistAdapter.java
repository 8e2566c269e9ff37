/*
 * Binds rows of the winner list: a masked phone number, the award won and the draw day. Each row
 * has a white background whose transparency alternates by position, which gives striped rows.
 */
package com.aldemex.ibp.lottery.adapter;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.aldemex.ibp.R;
import com.aldemex.ibp.lottery.model.LotteryItemModel;

import java.util.List;

public class LotterylistAdapter extends BaseQuickAdapter<LotteryItemModel.MbLotteryItemsBean, BaseViewHolder> {
    public LotterylistAdapter(int layoutResId, @Nullable List<LotteryItemModel.MbLotteryItemsBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, LotteryItemModel.MbLotteryItemsBean item) {
        // The masking regex and its replacement both come from string resources, so the masking is
        // changed by editing those resources, not this code.
        helper.setText(R.id.lottery_phone, item.getRelationPhone().replaceAll(mContext.getString(R.string.phone_start_reg), mContext.getString(R.string.phone_replacement_text)));
        helper.setText(R.id.lottery_award, String.format("抽中%s", item.getAwardName()));
        // Keeps only the text before the first space and swaps dashes for dots, so "YYYY-MM-DD
        // hh:mm:ss" shows as "YYYY.MM.DD".
        helper.setText(R.id.lottery_date, item.getCreateTime().split(" ")[0].replace("-", "."));
        helper.getView(R.id.lottery_list_item_container).setBackgroundColor(mContext.getResources().getColor(R.color.white));
        // Alpha runs from 0 to 255. Even positions get 26 and odd ones get 15, so even rows are
        // slightly more opaque.
        if (helper.getAdapterPosition() % 2 == 0) {
            helper.getView(R.id.lottery_list_item_container).getBackground().setAlpha(26);
        } else {
            helper.getView(R.id.lottery_list_item_container).getBackground().setAlpha(15);
        }
    }

}
