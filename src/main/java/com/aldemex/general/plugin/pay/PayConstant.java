package com.aldemex.general.plugin.pay;

/**
 * Desription:支付常量
 */
public class PayConstant {
    /**
     * 支付取消
     */
    public static final int PAY_RESULT_CANCEL = 0;

    /**
     * 支付成功
     */
    public static final int PAY_RESULT_SUCCESS = 1;

    /**
     * 支付失败
     */
    public static final int PAY_RESULT_FAIL = -1;

    /**
     * 已完成支付
     */
    public static final int PAY_READY_OVER = 10;

    /**
     * 支付进行中
     */
    public static final int PAY_READY_PROCESSING =11;

    /**
     * 未知异常
     */
    public static final int PAY_READY_ERROR =12;

}
