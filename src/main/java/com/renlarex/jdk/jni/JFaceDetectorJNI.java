package com.renlarex.jdk.jni;

/**
 * Set-up of the face detector. The native detector can't be had: engine.FaceDetector finds faces
 * with the framework's android.media.FaceDetector, which needs no set-up, so this only reports success.
 */
public class JFaceDetectorJNI {

    public static int initialize() {
        // 0 is success; FaceDetector.create returns this as its own result.
        return 0;
    }
}
