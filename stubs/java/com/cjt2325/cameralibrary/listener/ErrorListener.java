/*
 * Plain stand-in for CameraLibrary's ErrorListener (com.cjt2325.cameralibrary.listener), which no
 * registry serves: what JCameraView reports when the camera or the microphone cannot be used.
 */
package com.cjt2325.cameralibrary.listener;

public interface ErrorListener {

    void onError();

    void AudioPermissionError();
}
