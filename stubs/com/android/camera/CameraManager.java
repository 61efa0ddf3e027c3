/*
 * Stand-in for the AOSP camera's CameraManager: only CameraProxy, the camera handle that a preview
 * callback receives (the app names the type; it calls nothing on it).
 */
package com.android.camera;

public class CameraManager {
    public static class CameraProxy {
    }
}
