/*
 * Renders a Facebook native ad as a banner inside a container supplied by the caller. load()
 * creates a new NativeAd with this object as its listener. When it loads, onAdLoaded checks that
 * the callback belongs to the ad currently held, then replaces the container's views with a
 * freshly rendered ad. A click reports onClicked and at once requests a replacement ad. display()
 * and cancel() do no work, because the ad appears as soon as it loads.
 */
package com.android.jcam.ads;

import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdView;
import com.facebook.ads.NativeAdViewAttributes;
import com.infinityApp.sweet_selfie_camera_photo.AnalyticsEvent;
import com.infinityApp.sweet_selfie_camera_photo.AnalyticsTrackers;

public class AdFacebookBanner extends AdUnit implements AdListener {

    /**
     * Action label for analytics events; setEventAction("Home") makes it "Home-Facebook".
     */
    private String mEventAction = "Facebook";
    private String mPlacementId;
    private NativeAd mFacebookNativeAd;
    private NativeAdView.Type mAdType;
    private ViewGroup mContainer;
    private NativeAdViewAttributes adViewAttributes;

    public AdFacebookBanner(Activity activity, ViewGroup container, AdSize adSize, String placementId, OnAdListener listener) {
        super(activity, listener);
        mContainer = container;
        // SMALL maps to HEIGHT_100, and any other size, including null, maps to HEIGHT_300.
        mAdType = adSize == AdSize.SMALL ? NativeAdView.Type.HEIGHT_100 : NativeAdView.Type.HEIGHT_300;
        mPlacementId = placementId;
        init();
    }

    public void setEventAction(String eventAction) {
        this.mEventAction = eventAction + "-Facebook";
    }

    @Override
    public void init() {
        // Colours applied to every ad rendered by reloadAdContainer; title and description share
        // one grey, and the button fill and border share one colour.
        adViewAttributes = new NativeAdViewAttributes();
        adViewAttributes.setBackgroundColor(Color.WHITE);
        adViewAttributes.setTitleTextColor(Color.argb(255, 78, 86, 101));
        adViewAttributes.setDescriptionTextColor(Color.argb(255, 78, 86, 101));
        adViewAttributes.setButtonBorderColor(0xFFE03663);
        adViewAttributes.setButtonTextColor(Color.WHITE);
        adViewAttributes.setButtonColor(0xFFE03663);
    }

    @Override
    public boolean load() {
        createAndLoadNativeAd();
        // Returns true even when createAndLoadNativeAd skips the request because one is still
        // pending.
        return true;
    }

    @Override
    public boolean display() {
        return true;
    }

    @Override
    public void cancel() {
        // do nothing
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mFacebookNativeAd != null) {
            // Releases the view the last rendered ad was registered to.
            mFacebookNativeAd.unregisterView();
        }
    }

    @Override
    public void onError(Ad ad, AdError adError) {
        debugLog("onError, " + adError.getErrorMessage());
        // Clearing the flag lets the next load() build a new NativeAd.
        mIsLoading = false;
        onLoadFailed();
        AnalyticsTrackers.sendEvent("AD Banner: error", mEventAction, adError.getErrorMessage());
    }

    @Override
    public void onAdLoaded(Ad ad) {
        debugLog("onAdLoaded");
        mIsLoading = false;
        // Only the ad currently held is rendered; a callback for any other ad is dropped.
        if (mFacebookNativeAd != null && mFacebookNativeAd == ad) {
            reloadAdContainer(mContainer);
            onLoaded();
        } else {
            // Race condition, load(); called again before last ad was displayed
            Log.e(TAG, "Race condition, load() called again before last ad was displayed");
        }
    }

    @Override
    public void onAdClicked(Ad ad) {
        debugLog("onAdClicked");
        onClicked();
        // A click immediately starts loading the next ad for the same container.
        load();
        AnalyticsTrackers.sendEvent("AD Banner: clicked", mEventAction, AnalyticsEvent.getLabelText(mActivity));
    }

    @Override
    public void onLoggingImpression(Ad ad) {
        debugLog("onLoggingImpression");
    }

    protected void createAndLoadNativeAd() {
        debugLog("createAndLoadNativeAd");
        // Only one request at a time; later calls are ignored until onAdLoaded or onError clears
        // the flag.
        if (mIsLoading) {
            Log.e(TAG, "waiting requested ad, skip request");
        } else {
            // Each request replaces the held reference, which is why onAdLoaded compares
            // identities.
            mFacebookNativeAd = new NativeAd(mActivity, mPlacementId);
            mFacebookNativeAd.setAdListener(this);
            mFacebookNativeAd.loadAd();
            mIsLoading = true;
        }
    }

    private void reloadAdContainer(ViewGroup container) {
        debugLog("reloadAdContainer");
        if (mFacebookNativeAd != null && mFacebookNativeAd.isAdLoaded()) {
            // The old registration is dropped before its view is removed and a new one is
            // rendered.
            mFacebookNativeAd.unregisterView();
            container.removeAllViews();
            View adView = NativeAdView.render(mActivity, mFacebookNativeAd, mAdType, adViewAttributes);
            // Index 0 puts the ad ahead of anything added to the container later.
            container.addView(adView, 0);
            container.setBackgroundColor(android.graphics.Color.TRANSPARENT);
            AnalyticsTrackers.sendEvent("AD Banner: show", mEventAction, AnalyticsEvent.getLabelText(mActivity));
        }
    }
}
