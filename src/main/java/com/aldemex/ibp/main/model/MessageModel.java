/*
 * Holds the unread message count, which defaults to 0 when unset.
 */
package com.aldemex.ibp.main.model;

/**
 * 未读消息数
 */
public class MessageModel {

    private int msgCount;

    public MessageModel() {
    }

    public int getMsgCount() {
        return msgCount;
    }

    public void setMsgCount(int msgCount) {
        this.msgCount = msgCount;
    }
}
