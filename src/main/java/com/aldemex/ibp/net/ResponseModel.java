/*
 * Holds the outcome of one request: the parsed res status, the reply body, the raw reply text and,
 * for failures, an error message and throwable. parseJson fills res and body from text; the
 * remaining fields are set by the code that handled the request. Success and the result code are
 * read from res, and getResCode returns -1 when res is absent.
 */
package com.aldemex.ibp.net;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.socks.library.KLog;

public class ResponseModel<T> {
    private ResStatus res = null;
    private Object body;
    private String responseContent;
    private String errorMessage;
    private Throwable throwable;

    public ResponseModel() {
    }

    /**
     * Reads only the res block; null or empty text returns early, leaving res null and getResCode
     * at -1.
     */
    public void parseJson(String json) throws JSONException {
        if (json == null || json.length() == 0) return;
        JSONObject jo = JSON.parseObject(json);
        String res = jo.getString("res");
        this.res = JSON.parseObject(res, ResStatus.class);
    }

    /**
     * The body is parsed only when res exists and reports success, e.g. a reply with a failing res
     * keeps body null even when a body block is present.
     */
    public void parseJson(String json, Class bodyBuilderClass) throws JSONException {
        KLog.i("dev_tag", "backResult :" + json + "  ");
        if (json == null || json.length() <= 0) return;
        JSONObject jo = JSON.parseObject(json);
        if (jo.containsKey("res")) {
            String res = jo.getString("res");
            this.res = JSON.parseObject(res, ResStatus.class);
            if (this.res != null && this.res.isSuccess()) {
                this.body = JSON.parseObject(jo.getString("body"), bodyBuilderClass);
            }
        }
    }

    public ResStatus getRes() {
        return res;
    }

    public boolean isSuccess() {
        return res != null && res.isSuccess();
    }

    public void setRes(ResStatus res) {
        this.res = res;
    }

    /**
     * Unchecked cast: T must match the class given to parseJson, or the caller gets a
     * ClassCastException when it uses the value.
     */
    public T getBody() {
        return (T) body;
    }

    public void setBody(Object body) {
        this.body = body;
    }

    public int getResCode() {
        return res == null ? -1 : res.getCode();
    }

    /**
     * Without res a fixed fallback message is returned instead of null.
     */
    public String getResMessage() {
        return res == null ? "-1，未知错误" : res.getMsg();
    }

    public String getResponseContent() {
        return responseContent;
    }

    public void setResponseContent(String responseContent) {
        this.responseContent = responseContent;
    }

    public Throwable getException() {
        return throwable;
    }

    public void setException(Throwable throwable) {
        this.throwable = throwable;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
