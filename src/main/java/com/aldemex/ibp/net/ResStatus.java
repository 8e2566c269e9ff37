/*
 * Holds the code and message of a response status. isSuccess looks only at the code, comparing it
 * with the success constant from AppConstant, and ignores msg.
 */
package com.aldemex.ibp.net;

import com.aldemex.ibp.constant.AppConstant;

/**
 * 返回数据中的 "res" 状态：{"code":10000,"msg":"成功"}
 */
public class ResStatus {

    private int code;
    private String msg;

    public ResStatus() {
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    /**
     * 只有 10000 表示成功
     */
    public boolean isSuccess() {
        return code == AppConstant.RESPONSE_CODE.RESPONSE_CODE_SUCCESS;
    }
}
