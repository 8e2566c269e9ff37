/*
 * Plain stand-in for the JPush client's JPushMessage (cn.jpush.android.api.JPushMessage), which no
 * registry serves: the result of an alias operation as JPushInterface hands it to the app's
 * JPushMessageReceiver.
 */
package cn.jpush.android.api;

public class JPushMessage {
    private final int sequence;
    private final String alias;
    private final int errorCode;

    JPushMessage(int sequence, String alias, int errorCode) {
        this.sequence = sequence;
        this.alias = alias;
        this.errorCode = errorCode;
    }

    public int getSequence() {
        return sequence;
    }

    /** The alias that was set, or null for a delete. */
    public String getAlias() {
        return alias;
    }

    /** 0 on success. */
    public int getErrorCode() {
        return errorCode;
    }
}
