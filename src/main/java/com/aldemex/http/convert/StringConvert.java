/*
 * Reads the whole body as text. The finally block closes the response even if reading throws, and
 * a missing body yields null.
 */
package com.aldemex.http.convert;

import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 把响应体读成字符串，读完关闭响应
 */
public class StringConvert {

    public String convertResponse(Response response) throws Throwable {
        try {
            ResponseBody body = response.body();
            return body == null ? null : body.string();
        } finally {
            response.close();
        }
    }
}
