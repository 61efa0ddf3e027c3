package com.renlarex.jdk.jni;

import android.graphics.Bitmap;

import com.renlarex.jdk.datastruct.JBitmap;
import com.renlarex.jdk.util.BitmapUtil;

/**
 * Frame to Android bitmap conversion. The native library that did this can't be had; the work is
 * done in Java by BitmapUtil.
 */
public class JAndroidBitmapJNI {

    public static int convert(Bitmap dst, JBitmap src) {
        // dst must be mutable and at least src's width and height, or Bitmap.setPixels throws.
        return BitmapUtil.convert(dst, src);
    }
}
