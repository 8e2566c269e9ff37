/*
 * Subclasses receive the body as a String and implement only onSuccess and onError.
 */
package com.aldemex.http.callback;

import com.aldemex.http.convert.StringConvert;

/**
 * 返回字符串的回调
 */
public abstract class StringCallback implements Callback<String> {

    @Override
    public String convertResponse(okhttp3.Response response) throws Throwable {
        return new StringConvert().convertResponse(response);
    }
}
