/*
 * Plain stand-in for the Weex SDK (com.taobao.weex), which no registry serves: it lets the app's Weex
 * code run and does no more; no JavaScript runs.
 * Used only as a type by the app.
 */
package com.taobao.weex.adapter;

public interface IWXAccessibilityRoleAdapter {
}
