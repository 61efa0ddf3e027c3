/*
 * Stand-in for Facebook Audience Network's AdChoicesView, which can't be had here: the small
 * "AdChoices" mark shown on an ad.
 */
package com.facebook.ads;

import android.content.Context;
import android.widget.TextView;

public class AdChoicesView extends TextView {
    public AdChoicesView(Context context, NativeAd nativeAd, boolean expandable) {
        super(context);
        setText("AdChoices");
        setTextSize(10);
    }
}
