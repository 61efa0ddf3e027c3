/*
 * Prints the current call stack through an unthrown exception's trace.
 */
package com.android.jcam.util;

public class LogUtil {

    public static void printCallStack() {
        Exception e = new Exception();
        e.printStackTrace();
    }
}
