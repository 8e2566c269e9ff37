/*
 * String codes of award sources, compared with each award's source field.
 */
package com.aldemex.ibp.lottery.presenter;

public interface LotterySource {

    //来源0：商品，1：积分，2：优惠券，3：谢谢参与
    String GOODS = "0";
    String INTEGRAL = "1";
    String COUPON = "2";
    String THANKS = "3";
}
