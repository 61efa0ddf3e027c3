/*
 * Stand-in for Facebook Audience Network's NativeAdScrollView, which can't be had here: a
 * horizontal row of the manager's loaded ads, each rendered by NativeAdView.
 */
package com.facebook.ads;

import android.content.Context;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

public class NativeAdScrollView extends HorizontalScrollView {
    public NativeAdScrollView(Context context, NativeAdsManager manager, NativeAdView.Type type) {
        super(context);
        LinearLayout row = new LinearLayout(context);
        int width = Math.round(300 * context.getResources().getDisplayMetrics().density);
        for (NativeAd ad : manager.mAds) {
            row.addView(NativeAdView.render(context, ad, type, new NativeAdViewAttributes()),
                    new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT));
        }
        addView(row);
    }
}
