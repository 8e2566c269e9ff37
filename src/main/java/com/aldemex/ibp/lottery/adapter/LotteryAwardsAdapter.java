/*
 * Binds each won-award record into a list row. The award's source picks a description line and a
 * circular icon decoded from a drawable resource, and the award name fills the title. A redemption
 * status badge appears only when the record carries a code. BaseQuickAdapter calls convert once
 * for each row it binds, so every row is rebuilt from its model alone.
 */
package com.aldemex.ibp.lottery.adapter;

import android.graphics.Bitmap;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.aldemex.ibp.R;
import com.aldemex.ibp.lottery.model.LotteryAwardItemModel;
import com.aldemex.ibp.lottery.presenter.LotterySource;
import com.vk.weex.util.BitmapUtils;

import java.util.List;

@NBSInstrumented
public class LotteryAwardsAdapter extends BaseQuickAdapter<LotteryAwardItemModel, BaseViewHolder> {

    public LotteryAwardsAdapter(int layoutResId, @Nullable List<LotteryAwardItemModel> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, LotteryAwardItemModel item) {
        Bitmap bitmap = null;
        String title;
        switch (item.getAwardSource()) {
            case LotterySource.GOODS:
                title = String.format("兑奖码：%s", item.getCode());
                bitmap = BitmapUtils.getCirleBitmap(NBSBitmapFactoryInstrumentation.decodeResource(mContext.getResources(), R.drawable.img_lottery_goods));
                break;
            case LotterySource.INTEGRAL:
                title = "可在会员中心查看";
                bitmap = BitmapUtils.getCirleBitmap(NBSBitmapFactoryInstrumentation.decodeResource(mContext.getResources(), R.drawable.img_lottery_integral));
                break;
            case LotterySource.COUPON:
                title = "可在我的优惠券查看";
                bitmap = BitmapUtils.getCirleBitmap(NBSBitmapFactoryInstrumentation.decodeResource(mContext.getResources(), R.drawable.img_lottery_coupon));
                break;
            default:
                title = "";
                break;
        }
        helper.setText(R.id.award_title, item.getAwardName());
        helper.setText(R.id.award_desc, title);
        if (bitmap != null) {
            helper.setImageBitmap(R.id.award_img, bitmap);
        }
        // The badge depends on the code, not on the status. With a non-empty code it shows "已兑换"
        // (redeemed) for status "1" and "未兑换" (not redeemed) for "0", and any other status leaves
        // its text unchanged. Rows with no code hide the badge.
        if (!TextUtils.isEmpty(item.getCode())) {
            helper.setVisible(R.id.award_status, true);
            if (item.getStatus().equals("1")) {
                helper.setText(R.id.award_status, "已兑换");
            } else if (item.getStatus().equals("0")) {
                helper.setText(R.id.award_status, "未兑换");
            }
        } else {
            helper.setVisible(R.id.award_status, false);
        }
    }

}
