package com.aldemex.ibp.login.view;

public interface IResetPasswordView {
    /**
     * 显示正在修改密码进度对话框
     */
    void showResetProgress();

    /**
     * 隐藏正在修改密码进度对话框
     */
    void hideResetProgress();

    /**
     * 重置密码失败：用户不存在
     */

    void notifyUserNoExist();

    void notifyInvalid();

    /**
     * 重置密码成功
     */
    void resetSuccess();

    /**
     * 信息显示对话框
     *
     * @param info 信息内容
     */
    void showToastUtils(int times, String info);

    /**
     * 验证码已发送，开启倒计时
     *
     * @param seconds 倒计时间
     */
    void sendButtonCountdown(int seconds);

    /**
     * 发送验证码成功回调
     *
     * @param success 是否成功
     * @param msg     响应消息
     */
    void sendSMSReturn(boolean success, String msg);

    void notifySMSError();
}
