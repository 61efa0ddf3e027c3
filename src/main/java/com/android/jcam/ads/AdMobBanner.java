/*
 * Drives an AdMob NativeExpressAdView as a banner. The static populateNativeExpressAdView builds
 * the view with a unit id and size; the constructor takes that view, and init() configures muted
 * video and an ad listener. load() posts a request to the main thread and hides the view.
 * onAdLoaded shows it again, while a failure leaves it invisible. Opening the ad reports onClicked
 * and requests a new one. Resume, pause and destroy calls are forwarded to the view.
 */
package com.android.jcam.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import com.android.camera.util.CameraUtil;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.NativeExpressAdView;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.infinityApp.sweet_selfie_camera_photo.AnalyticsTrackers;

public class AdMobBanner extends AdUnit {
    /**
     * May be null; init(), load() and the lifecycle methods each check for this before use.
     */
    private NativeExpressAdView mAdView;
    private VideoController mVideoController;
    /**
     * setEventAction("Home") turns this into "Home-AdMob".
     */
    private String mEventAction = "AdMob";

    public AdMobBanner(Context context, NativeExpressAdView adView, OnAdListener listener) {
        // A non-Activity context becomes a null activity; load() posts to the main looper instead.
        this(context instanceof Activity ? (Activity) context : null, adView, listener);
    }

    public AdMobBanner(Activity aActivity, NativeExpressAdView adView, OnAdListener aListener) {
        super(aActivity, aListener);
        mAdView = adView;
        init();
    }

    public void setEventAction(String eventAction) {
        mEventAction = eventAction + "-AdMob";
    }

    @Override
    public void init() {

        if (mAdView == null) {
            Log.e(TAG, "AdMob: mAdView is null");
            // With no view, no listener is attached, so this unit never reports a load or a click.
            return;
        }
        mAdView.setVideoOptions(new VideoOptions.Builder()
                .setStartMuted(true)
                .build());
        mVideoController = mAdView.getVideoController();
        // The callback only logs the end of playback and defers to the default handler.
        mVideoController.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            @Override
            public void onVideoEnd() {
                debugLog("Video playback is finished.");
                super.onVideoEnd();
            }
        });


        mAdView.setAdListener(new AdListener() {
        @Override
        public void onAdLoaded() {
            debugLog("onAdsLoaded");
            // The view becomes visible only here, after load() hid it.
            mAdView.setVisibility(View.VISIBLE);
            onLoaded();
            AnalyticsTrackers.sendEvent("AD Banner: show", mEventAction, AdUnit.getLabelText(mActivity));
        }

        @Override
        public void onAdFailedToLoad(int error) {
            debugLog("onError, " + error);
            // INVISIBLE keeps the view's layout space while no ad is shown.
            mAdView.setVisibility(View.INVISIBLE);
            onLoadFailed();
            AnalyticsTrackers.sendEvent("AD Banner: error", mEventAction, "errorCode :" + error);
        }

        @Override
        public void onAdOpened() {
            debugLog("onAdsLoaded");
            onClicked();
            // Opening the ad starts the next request, which hides the view again until that ad
            // loads.
            load();
            AnalyticsTrackers.sendEvent("AD Banner: clicked", mEventAction, AdUnit.getLabelText(mActivity));
        }
    });
}

    @Override
    public boolean load() {
        if (mAdView != null) {
            // Posting to the main looper lets load() be called from any thread while all view
            // changes stay on the main thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    mAdView.setVisibility(View.INVISIBLE);
                    // Initiate a general request, to load an ad
                    AdRequest adRequest = new AdRequest.Builder()
                            .addTestDevice("0000")
                            .addTestDevice("0000")
                            .build();
                    mAdView.loadAd(adRequest);
                }
            });

            // True only means the request was posted, not that an ad has loaded.
            return true;
        }
        return false;
    }

    @Override
    public boolean display() {
        // Nothing to do: a loaded banner is shown by onAdLoaded itself.
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mAdView != null) {
            // Keeps the view's own lifecycle in step with the host.
            mAdView.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mAdView != null) {
            mAdView.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mAdView != null) {
            mAdView.destroy();
        }
    }

    @Override
    public void cancel() {
        // do nothing
    }

    public static NativeExpressAdView populateNativeExpressAdView(Context context, String adUnitId, AdUnit.AdSize adSize, int containerViewWidth, int containerViewHeight) {

        // The container size is converted to dp and capped, so a container wider than 1200dp is
        // requested at 1200dp.
        final int DP_MAX = 1200; // max size : 1200dp
        int dpWidth = Math.min(CameraUtil.pxToDp(containerViewWidth),DP_MAX);
        int dpHeight = Math.min(CameraUtil.pxToDp(containerViewHeight),DP_MAX);

        Log.d("AdMobBanner", "container width:"+containerViewWidth + ", height:"+containerViewHeight);
        Log.d("AdMobBanner", "container dp width:"+dpWidth + ", height:"+dpHeight);

        // create a new NativeExpressAdView
        NativeExpressAdView adView = new NativeExpressAdView(context);
        adView.setAdUnitId(adUnitId);

        // set the ad size
        if (adSize == AdUnit.AdSize.LARGE) {
            // LARGE uses a fixed 360x300 size, POPUP fills the capped container size, and SMALL or
            // any other value uses 360x100.
            adView.setAdSize(new com.google.android.gms.ads.AdSize(360, 300));
        } else if (adSize == AdUnit.AdSize.POPUP) {
            adView.setAdSize(new com.google.android.gms.ads.AdSize(dpWidth, dpHeight));
        } else {
            adView.setAdSize(new com.google.android.gms.ads.AdSize(360, 100));
        }

        return adView;
    }

}
