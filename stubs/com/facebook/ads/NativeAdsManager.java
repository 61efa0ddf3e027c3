/*
 * Stand-in for Facebook Audience Network's NativeAdsManager, which can't be had here: loads a set
 * of native ads for one placement, answering like NativeAd (no fill unless NativeAd.setTestFill).
 */
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds up to the asked count of ads at once through NativeAd.fill and stops at the first one
 * that fails. It ignores the cache flag, which the SDK uses to choose what media to precache.
 */
public class NativeAdsManager {
    public interface Listener {
        void onAdsLoaded();

        void onAdError(AdError error);
    }

    private final Context mContext;
    private final String mPlacementId;
    private final int mCount;
    private Listener mListener;
    final List<NativeAd> mAds = new ArrayList<NativeAd>();

    public NativeAdsManager(Context context, String placementId, int count) {
        mContext = context;
        mPlacementId = placementId;
        mCount = count;
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    public void loadAds(NativeAd.MediaCacheFlag flag) {
        mAds.clear();
        for (int i = 0; i < mCount; i++) {
            NativeAd ad = new NativeAd(mContext, mPlacementId);
            if (!ad.fill()) break;
            mAds.add(ad);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mListener == null) return;
                if (mAds.isEmpty()) mListener.onAdError(AdError.NO_FILL);
                else mListener.onAdsLoaded();
            }
        });
    }
}
