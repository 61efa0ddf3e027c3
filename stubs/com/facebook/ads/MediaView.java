/*
 * Stand-in for Facebook Audience Network's MediaView, which can't be had here: shows a native
 * ad's cover image.
 */
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class MediaView extends ImageView {
    public MediaView(Context context) {
        super(context);
    }

    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNativeAd(NativeAd nativeAd) {
        setImageDrawable(null);
        NativeAd.downloadAndDisplayImage(nativeAd.getAdCoverImage(), this);
    }
}
