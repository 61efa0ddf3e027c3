package com.valrivio.photoapp.util;

import android.util.Log;

public class Debug {
    public static void e(String msg) {
        Log.e("PhotoApp", "" + msg);
    }
}
