/*
 * Stand-in for Facebook Audience Network's NativeAdViewAttributes, which can't be had here: the
 * colours NativeAdView.render draws with.
 */
package com.facebook.ads;

import android.graphics.Color;

/**
 * Keeps only six colours with fixed defaults. This stub has no typeface setter, unlike the SDK's
 * class, which also takes a typeface.
 */
public class NativeAdViewAttributes {
    int mBackgroundColor = Color.WHITE;
    int mTitleTextColor = Color.BLACK;
    int mDescriptionTextColor = Color.DKGRAY;
    int mButtonColor = Color.BLUE;
    int mButtonTextColor = Color.WHITE;
    int mButtonBorderColor = Color.BLUE;

    public NativeAdViewAttributes setBackgroundColor(int color) { mBackgroundColor = color; return this; }
    public NativeAdViewAttributes setTitleTextColor(int color) { mTitleTextColor = color; return this; }
    public NativeAdViewAttributes setDescriptionTextColor(int color) { mDescriptionTextColor = color; return this; }
    public NativeAdViewAttributes setButtonColor(int color) { mButtonColor = color; return this; }
    public NativeAdViewAttributes setButtonTextColor(int color) { mButtonTextColor = color; return this; }
    public NativeAdViewAttributes setButtonBorderColor(int color) { mButtonBorderColor = color; return this; }
}
