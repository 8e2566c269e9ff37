/*
 * Plain stand-in for the Weex inspector's com.taobao.weex.urlconnection (weex devtools), which no
 * registry serves: there is no inspector to report to.
 */
package com.taobao.weex.urlconnection;

/** The request body handed to WeexURLConnectionManager.preConnect. */
public class ByteArrayRequestEntity {

    private final byte[] mData;

    public ByteArrayRequestEntity(byte[] data) {
        mData = data;
    }
}
