/*
 * Exit-dialog ad unit backed by Facebook native ads. load() requests a NativeAd; on success its
 * listener fills an AdFacebookDialog on the UI thread, and display() shows that dialog. The flags
 * mIsLoading and mIsLoaded follow a fixed order. Loading is set at request time and cleared by
 * either callback; loaded is set only after the dialog has been filled, and display() clears it.
 * The left button cancels the dialog, which unregisters the ad and reports onDialogCanceled. The
 * right button dismisses the dialog and finishes the activity.
 */
package com.android.jcam.ads;

import android.app.Activity;
import android.content.DialogInterface;
import android.util.Log;
import android.view.View;

import com.android.jcam.util.AppUtil;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSettings;
import com.facebook.ads.NativeAd;
import com.infinityApp.sweet_selfie_camera_photo.AnalyticsTrackers;

public class AdFacebookUnit extends AdUnit {

    private static final String FACEBOOK_KOREA_PLACEMENT_ID = "YOUR_FACEBOOK_KOREA_PLACEMENT_ID";
    private static final String FACEBOOK_GLOBAL_PLACEMENT_ID = "YOUR_FACEBOOK_GLOBAL_PLACEMENT_ID";

    /**
     * Read only in init(), which the constructor runs, so changing it later does not affect
     * test-device registration.
     */
    protected boolean ENABLE_FACEBOOK_TEST_DEVICE = true;

    /**
     * Replaced on every accepted load(); onAdLoaded compares identities against it.
     */
    protected NativeAd mFacebookNativeAd;
    protected AdFacebookDialog mFacebookDialog;

    public AdFacebookUnit(Activity activity, OnAdListener listener) {
        super(activity, listener);
        init();
    }

    @Override
    public void init() {

        mFacebookDialog = new AdFacebookDialog(mActivity);

        mFacebookDialog.setOnButtonLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                debugLog("Facebook: Dialog - Left Button onClick");
                // cancel() goes through the OnCancelListener, unlike dismiss() in the right
                // button.
                mFacebookDialog.cancel();
            }
        });

        mFacebookDialog.setOnButtonRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                debugLog("Facebook: Dialog - Right Button onClick");
                mFacebookDialog.dismiss();
                mActivity.finish();
            }
        });

        mFacebookDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                debugLog("Facebook: Dialog - onCancel");
                if(mFacebookNativeAd != null) {
                    // Frees the dialog layout from the click registration made by inflateAd.
                    mFacebookNativeAd.unregisterView();
                }
                onDialogCanceled();
            }
        });

        if(ENABLE_FACEBOOK_TEST_DEVICE) {
            AdSettings.addTestDevice("0000");
            AdSettings.addTestDevice("0000");
        }
    }

    @Override
    public boolean load() {
        debugLog("load Facebook Ad");
        // Same gate as the other exit units: no pending request, no unshown ad and no open dialog.
        if (!mIsLoading && !mIsLoaded && !isDialogShowing()) {
            // The placement is chosen by whether AppUtil.isKorean reports the activity as Korean.
            String placementId = AppUtil.isKorean(mActivity) ? "YOUR_FACEBOOK_KOREA_NATIVE_PLACEMENT_ID" : "YOUR_FACEBOOK_GLOBAL_NATIVE_PLACEMENT_ID";

            mFacebookNativeAd = new NativeAd(mActivity, placementId);
            mFacebookNativeAd.setAdListener(new AdListener() {
                @Override
                public void onError(Ad ad, AdError adError) {
                    debugLog("Facebook: onError, error msg = " + adError.getErrorMessage());
                    mIsLoading = false;
                    // Only NETWORK_ERROR_CODE counts as a network error; any other code reports
                    // false.
                    switch (adError.getErrorCode()) {
                        case AdError.NETWORK_ERROR_CODE:
                            onNotifyNetworkError(true);
                            break;
                        default:
                            onNotifyNetworkError(false);
                            break;
                    }
                    onLoadFailed();
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    debugLog("Facebook: onAdLoaded");
                    mIsLoading = false;
                    if (mFacebookNativeAd != null && mFacebookNativeAd == ad) {
                        // Filling the dialog touches views, so it runs on the UI thread.
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Drops any earlier registration before inflateAd registers the
                                // dialog layout again.
                                mFacebookNativeAd.unregisterView();
                                mFacebookDialog.inflateAd(mFacebookNativeAd);
                                // Set only after inflating, so a display() call before this
                                // runnable runs returns false instead of showing an empty dialog.
                                mIsLoaded = true;
                                onNotifyNetworkError(false);
                            }
                        });
                    } else {
                        // Race condition, load(); called again before last ad was displayed
                        Log.e(TAG, "Facebook: error! maybe race condition, mFacebookNativeAd:" + mFacebookNativeAd +", ad:"+ad);
                    }
                }

                @Override
                public void onAdClicked(Ad ad) {
                    debugLog("Facebook: onAdClicked");
                    AnalyticsTrackers.sendEvent("AD Exit: clicked", "Facebook", getLabelText());
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                    debugLog("onLoggingImpression");
                }
            });
            // Asks the SDK to cache all of the ad's media before reporting it loaded.
            mFacebookNativeAd.loadAd(NativeAd.MediaCacheFlag.ALL);
            mIsLoading = true;
            return true;
        }else {
            // This branch also covers a pending request and an open dialog, not just a loaded ad.
            debugLog("facebook ad already loaded");
            return false;
        }
    }

    @Override
    public boolean display() {
        if(mIsLoaded) {
            debugLog("mFacebookDialog.show");
            mIsLoaded = false;
            mFacebookDialog.show();
            // The show event is sent here when the dialog opens.
            AnalyticsTrackers.sendEvent("AD Exit: show", "Facebook", getLabelText());
            return true;
        }
        return false;
    }

    @Override
    public void cancel() {
        if(isDialogShowing()) {
            // dismiss() skips the cancel listener, so onDialogCanceled is not reported.
            mFacebookDialog.dismiss();
        }
    }

    private boolean isDialogShowing() { return (mFacebookDialog != null && mFacebookDialog.isShowing());  }
}
