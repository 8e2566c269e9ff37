/*
 * Plain stand-in for the Weex SDK (com.taobao.weex), which no registry serves: it lets the app's Weex
 * code run and does no more; no JavaScript runs.
 * Also gives Name.TIME_STAMP and Name.ATTRS, which the app's input component uses.
 */
package com.taobao.weex.common;

public class Constants {

    public interface Name {
        String VALUE = "value";
        String TIME_STAMP = "timeStamp";
        String ATTRS = "attrs";
    }

    public interface Event {
        String INPUT = "input";
    }
}
