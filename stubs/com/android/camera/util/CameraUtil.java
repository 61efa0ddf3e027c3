/*
 * Stand-in for the AOSP camera's CameraUtil, which can't be had here: the members this app calls.
 * initialize() must run before dpToPixel (App does it at start).
 */
package com.android.camera.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class CameraUtil {
    private static float sPixelDensity = 1;

    public static void initialize(Context context) {
        sPixelDensity = context.getResources().getDisplayMetrics().density;
    }

    public static int dpToPixel(int dp) {
        return Math.round(sPixelDensity * dp);
    }

    public static int pxToDp(int px) {
        return Math.round(px / sPixelDensity);
    }

    /** Decodes a JPEG, halving its size until it has at most maxNumOfPixels pixels; null if it can't. */
    public static Bitmap makeBitmap(byte[] jpegData, int maxNumOfPixels) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(jpegData, 0, jpegData.length, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        while (maxNumOfPixels > 0
                && (long) (options.outWidth / sample) * (options.outHeight / sample) > maxNumOfPixels) {
            sample *= 2;
        }
        options.inSampleSize = sample;
        options.inJustDecodeBounds = false;
        options.inMutable = true;
        return BitmapFactory.decodeByteArray(jpegData, 0, jpegData.length, options);
    }
}
