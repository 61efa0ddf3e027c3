/*
 * Stand-in for the TNK ad SDK's TnkStyle, which can't be had here: the offer wall's style flags.
 */
package com.tnkfactory.ad;

public class TnkStyle {
    public static class AdWall {
        public static boolean showProgress = true;

        public static class Detail {
            public static boolean showProgress = true;
        }
    }
}
