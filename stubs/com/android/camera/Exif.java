/*
 * Stand-in for the AOSP camera's Exif helper, which can't be had here: the members this app calls,
 * reading through the exif.ExifInterface stand-in.
 */
package com.android.camera;

import android.util.Log;

import com.android.camera.exif.ExifInterface;

import java.io.IOException;

public class Exif {
    private static final String TAG = "CameraExif";

    /** Never null: a JPEG without readable EXIF gives an ExifInterface with no tags. */
    public static ExifInterface getExif(byte[] jpegData) {
        ExifInterface exif = new ExifInterface();
        try {
            exif.readExif(jpegData);
        } catch (IOException e) {
            Log.w(TAG, "Failed to read EXIF data", e);
        }
        return exif;
    }

    /** Degrees clockwise, 0 when there is no orientation tag. */
    public static int getOrientation(ExifInterface exif) {
        return exif.getOrientationDegrees();
    }
}
