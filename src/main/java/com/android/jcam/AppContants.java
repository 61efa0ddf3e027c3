package com.android.jcam;

/**
 * Values the camera part shares at run time.
 */
public class AppContants {
    /** Largest texture side; a size every GL ES 2 device takes until GL reports its own. */
    public static int MAX_TEXTURE_SIZE = 2048;

    /** Set when the system warns of low memory, so processKillLowMemory ends the process. */
    public static boolean WARNING_LOW_MEMORY = false;

    /**
     * Replaces the 2048 default; the size is stored as given, with no range check.
     */
    public static void setMaxTextureSize(int size) {
        MAX_TEXTURE_SIZE = size;
    }
}
