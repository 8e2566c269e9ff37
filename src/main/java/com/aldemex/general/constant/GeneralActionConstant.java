/*
 * Defines the action strings for starting the location service, stopping it and announcing a
 * location change; each value equals its constant's name.
 */
package com.aldemex.general.constant;

public class GeneralActionConstant {

  public static final class LOCATION_SERVICE {
    /*
      启动定位
     */
    public static final String ACTION_START_LOCATION = "ACTION_START_LOCATION";
    /*
      停止定位
     */
    public static final String ACTION_STOP_LOCATION = "ACTION_STOP_LOCATION";

    /*
      定位变化
     */
    public static final String ACTION_LOCATION_CHANGE = "ACTION_LOCATION_CHANGE";
  }
}
