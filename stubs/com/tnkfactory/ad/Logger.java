/*
 * Stand-in for the TNK ad SDK's Logger, which can't be had here: turns the SDK's logging on or off.
 */
package com.tnkfactory.ad;

public class Logger {
    static boolean sEnabled;

    public static void enableLogging(boolean enable) {
        sEnabled = enable;
    }
}
