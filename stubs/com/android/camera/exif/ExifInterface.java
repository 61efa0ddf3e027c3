/*
 * Stand-in for the AOSP camera's own ExifInterface, which can't be had here: reads a JPEG's EXIF
 * through the framework's android.media.ExifInterface, with the members Exif calls.
 */
package com.android.camera.exif;

import java.io.ByteArrayInputStream;
import java.io.IOException;

public class ExifInterface {
    private android.media.ExifInterface mExif;

    public void readExif(byte[] jpeg) throws IOException {
        mExif = new android.media.ExifInterface(new ByteArrayInputStream(jpeg));
    }

    /** The clockwise turn the orientation tag asks for: 0, 90, 180 or 270; 0 without EXIF. */
    public int getOrientationDegrees() {
        if (mExif == null) {
            return 0;
        }
        switch (mExif.getAttributeInt(android.media.ExifInterface.TAG_ORIENTATION,
                android.media.ExifInterface.ORIENTATION_NORMAL)) {
            case android.media.ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case android.media.ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case android.media.ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            default:
                return 0;
        }
    }
}
