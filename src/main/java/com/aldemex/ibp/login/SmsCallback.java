/*
 * Reports an SMS code request's result: success text or error message.
 */
package com.aldemex.ibp.login;

public interface SmsCallback {
    void success(String msg);

    void fail(String error);

}
