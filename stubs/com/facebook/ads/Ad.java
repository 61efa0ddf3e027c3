/*
 * Stand-in for Facebook Audience Network's Ad, which can't be had here: what the app's listeners
 * are handed back (a NativeAd).
 */
package com.facebook.ads;

public interface Ad {
}
