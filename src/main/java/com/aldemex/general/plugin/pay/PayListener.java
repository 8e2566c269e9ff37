package com.aldemex.general.plugin.pay;

/**
 * Desription:支付传回信息
 */
public interface PayListener {

    /**
     * 通过 支付是否完成readyStatus 判断这次支付是否有效
     *
     * @param readyStatus 准备状态
     * @param payResult 支付结果
     * @param message 来自底层的消息
     */
    void payBack(int readyStatus,int payResult, String message);
}
