/*
 * Runs an Alipay payment and reports the outcome to a PayListener. payWithOrder allows one payment
 * at a time through mPaying and runs PayTask on a new thread. The raw result returns as a message
 * through AliPayCallback to handleMsg. handleMsg parses it with ResultChecker, maps the status to
 * a PayConstant result, reports it with PAY_READY_OVER and then clears mPaying.
 */
package com.aldemex.general.plugin.pay.ali;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.socks.library.KLog;
import com.aldemex.general.plugin.pay.PayConstant;
import com.aldemex.general.plugin.pay.PayListener;

/**
 * Desription:支付宝支付
 */
public class AliPayHelper {
    private PayListener listener;

    private boolean mPaying;

    public AliPayHelper(PayListener listener) {
        this.listener = listener;
    }

    /**
     * 启动支付
     */
    public void payWithOrder(Activity mActivity, String payInfo) {

        // A second call while one is running is refused with PAY_READY_PROCESSING, and the first
        // payment carries on.
        if (mPaying) {
            if (listener != null) {
                listener.payBack(PayConstant.PAY_READY_PROCESSING,PayConstant.PAY_RESULT_FAIL,"支付进行中，请稍后支付");
            }
            return;
        }

        mPaying = true;
        try {
            // The callback is built on the calling thread, so that thread needs a Looper, and
            // handleMsg runs on it.
            startPay(mActivity, payInfo, new AliPayCallback(this));
        } catch (Exception e) {
            // Clears the flag so a payment that failed to start does not block later ones.
            mPaying = false;
            if (listener != null) {
                listener.payBack(PayConstant.PAY_READY_ERROR,PayConstant.PAY_RESULT_FAIL,"支付进行中，请稍后支付");
            }
        }
    }

    /**
     * 支付宝支付业务，并将结果传给callBack
     *
     * @param payInfo 支付宝付款的请求数据信息
     */
    private void startPay(final Activity activity, final String payInfo, final Handler callBack) {

        try {
            Runnable payRunnable = new Runnable() {
                @Override
                public void run() {
                    PayTask alipay = new PayTask(activity);
                    // pay blocks until the payment ends, so it runs on this new thread.
                    String result = alipay.pay(payInfo, true);
                    Message msg = new Message();
                    msg.what = 0;
                    msg.obj = result;
                    callBack.sendMessage(msg);
                }
            };
            Thread payThread = new Thread(payRunnable);
            payThread.start();
        } catch (Exception e) {
            Toast.makeText(activity, "支付信息错误!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 处理返回信息
     */
    public void handleMsg(Message msg) {
        try {
            String msgContent = (String) msg.obj;
            KLog.e("marvin","支付宝 back:" +msgContent);

            String strRet;
            int payResult;

            try {
                ResultChecker resultChecker = new ResultChecker(msgContent);
                String status = (String) resultChecker.getJSONResult().get("resultStatus");
                // The status value keeps one wrapping character on each side, and those are
                // stripped: "resultStatus={9000}" is stored as "{9000}" and parsed to 9000.
                int code = Integer.valueOf(status.substring(1, status.length() - 1));

                // 9000 is success and carries the result body, 6001 is a cancel, and any other
                // code is a failure carrying the memo text.
                switch (code) {
                    case 9000:
                        String result = (String) resultChecker.getJSONResult().get("result");
                        strRet = result.substring(1, result.length() - 1);
                        payResult = PayConstant.PAY_RESULT_SUCCESS;
                        break;
                    case 6001:
                        strRet = "支付取消";
                        payResult = PayConstant.PAY_RESULT_CANCEL;
                        break;
                    default:
                        String memo = (String) resultChecker.getJSONResult().get("memo");
                        strRet = memo.substring(1, memo.length() - 1);
                        payResult = PayConstant.PAY_RESULT_FAIL;
                        break;
                }

            } catch (Exception e) {
                // A malformed result is reported as a failure whose message is the exception, then
                // "//", then the raw text.
                payResult = PayConstant.PAY_RESULT_FAIL;
                e.printStackTrace();
                strRet = e.toString() + "//" + msgContent;
            }

            if (listener != null) {
                listener.payBack(PayConstant.PAY_READY_OVER,payResult, strRet);
            }
            // 不管支付状态如何，都设置完成支付
            mPaying = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
