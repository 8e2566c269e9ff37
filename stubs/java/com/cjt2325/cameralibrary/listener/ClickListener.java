/*
 * Plain stand-in for CameraLibrary's ClickListener (com.cjt2325.cameralibrary.listener), which no
 * registry serves: a tap on one of JCameraView's side buttons.
 */
package com.cjt2325.cameralibrary.listener;

public interface ClickListener {

    void onClick();
}
