package com.valrivio.photoapp.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.valrivio.photoapp.App;

public class Extra {
    public static String AppVersion = "1";
    public static String AppVersionOutput = "1.0";
    public static String marketType = "G";
    public static String marketURL = "market://details?id=com.valrivio.photoapp";

    public static boolean checkNull(String s) {
        return s == null || s.trim().length() == 0;
    }

    public static String getString(int id) {
        return App.getInstance().getString(id);
    }

    /** The centre square of the image at path, scaled to size; null when the file can't be read. */
    public static Bitmap makeSquareBitmap(String path, int size, boolean filter) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opt);
        if (opt.outWidth <= 0 || opt.outHeight <= 0) {
            return null;
        }
        int side = Math.min(opt.outWidth, opt.outHeight);
        opt.inJustDecodeBounds = false;
        opt.inSampleSize = 1;
        while (side / (opt.inSampleSize * 2) >= size) {
            opt.inSampleSize *= 2;
        }
        Bitmap src = BitmapFactory.decodeFile(path, opt);
        if (src == null) {
            return null;
        }
        int s = Math.min(src.getWidth(), src.getHeight());
        Bitmap square = Bitmap.createBitmap(src, (src.getWidth() - s) / 2, (src.getHeight() - s) / 2, s, s);
        return Bitmap.createScaledBitmap(square, size, size, filter);
    }
}
