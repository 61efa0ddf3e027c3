/*
 * Runs an exit dialog (AdMobDialog) that hosts a NativeExpressAdView. The constructor calls init,
 * which wires the dialog buttons, builds a single AdRequest and creates the ad view. After that,
 * load requests an ad on the UI thread, and display shows the dialog, first starting a load when
 * no ad is loaded or pending. The AdListener keeps the inherited mIsLoading and mIsLoaded flags
 * current and reports network-error state to the OnAdListener, and those flags gate later loads.
 * Cancelling the dialog reloads the ad, while the right button closes the activity.
 */
package com.android.jcam.ads;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;

import com.android.jcam.util.NetworkUtil;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.NativeExpressAdView;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.infinityApp.sweet_selfie_camera_photo.AnalyticsTrackers;

public class AdMobUnit extends AdUnit{
	private static final String ADMOB_APP_ID = "YOUR_ADMOB_APP_ID";
	private static final String ADMOB_AD_UNIT_ID = "YOUR_ADMOB_AD_UNIT_ID";

	/**
	 * Stays null if populateNativeExpressAdView returns null, in which case the load, lifecycle
	 * and display paths skip it.
	 */
	private NativeExpressAdView mExpressAdView;
	protected AdMobDialog mAdMobDialog;

	/**
	 * Built once in init and reused for every loadAd call.
	 */
	private AdRequest mAdRequest;
	private VideoController mVideoController;

    protected static final boolean ENABLE_ADMOB_TEST_DEVICE = false; 
 	protected static final boolean USE_NATIVE_EXPRESS = true;

	public AdMobUnit(Activity activity, OnAdListener listener) {
		super(activity, listener);
		init();
	}
 	
	@Override
	public void init() {
		mAdMobDialog = new AdMobDialog(mActivity);

		mAdMobDialog.setOnButtonLeftClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				debugLog("AdMob: Dialog - Left Button onClick");
				// Uses cancel rather than dismiss, so the OnCancelListener below runs, which
				// notifies the listener and starts a new load.
				mAdMobDialog.cancel();
			}
		});

		mAdMobDialog.setOnButtonRightClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				debugLog("AdMob: Dialog - Right Button onClick");
				// dismiss does not fire the cancel listener, so no reload starts while the
				// activity finishes.
				mAdMobDialog.dismiss();
				mActivity.finish();
			}
		});

		mAdMobDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				debugLog("AdMob: Dialog - onCancel");
				onDialogCanceled();
				load();
			}
		});

		AdRequest.Builder builder = new AdRequest.Builder();
		builder.addTestDevice("0000");
		builder.addTestDevice("0000");
		mAdRequest = builder.build();

		if (mExpressAdView == null) {
			// If this returns null, no ad is ever requested, because load only calls loadAd on a
			// non-null view.
			mExpressAdView = mAdMobDialog.populateNativeExpressAdView("YOUR_ADMOB_NATIVE_AD_UNIT_ID");
			if (mExpressAdView != null) {
				mExpressAdView.setVideoOptions(new VideoOptions.Builder()
						.setStartMuted(true)
						.build());

				mVideoController = mExpressAdView.getVideoController();
				mVideoController.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
					@Override
					public void onVideoEnd() {
						debugLog("Video playback is finished.");
						super.onVideoEnd();
					}
				});

				mExpressAdView.setAdListener(mAdMobListener);
			}
		}
	}

	/**
	 * Field initializers run before the constructor body, so this listener already exists when
	 * init, called from the constructor, attaches it.
	 */
	private AdListener mAdMobListener = new AdListener() {
		@Override
		public void onAdLoaded() {
			debugLog("onAdsLoaded");
			mIsLoading = false;
			mIsLoaded = true;
			// A successful load also reports that there is no network error.
			onNotifyNetworkError(false);

			if (mVideoController.hasVideoContent()) {
				debugLog("Received an ad that contains a video asset.");
			} else {
				debugLog("Received an ad that does not contain a video asset.");
			}

			// Passes false once a real ad has loaded; the failure path passes true.
			mAdMobDialog.showDefaultPopup(false);
		}

		@Override
		public void onAdFailedToLoad(int errorCode) {
			debugLog("AdMob: onError, error code = " + errorCode);

			// The fallback popup is used only if no ad has loaded before, so an earlier ad stays
			// in place. The show event is sent only when the dialog is actually on screen.
			if (!mIsLoaded) {
				mAdMobDialog.showDefaultPopup(true);
				if (mAdMobDialog.isShowing()) {
					debugLog("no ad, show pinkie popup, errorCode = " + errorCode);
					AnalyticsTrackers.sendEvent("AD Exit: show", "Pinkie_AdMob", "error:" + errorCode);
				}
			}
			// To handle the ads errors.
			mIsLoading = false;
			// Clearing mIsLoading above lets the next load proceed. Only ERROR_CODE_NETWORK_ERROR
			// is reported as a network error; every other code reports false.
			switch (errorCode) {
				case AdRequest.ERROR_CODE_NETWORK_ERROR:
					onNotifyNetworkError(true);
					break;
				default:
					onNotifyNetworkError(false);
					break;
			}
		}

		@Override
		public void onAdOpened() {
			// Code to be executed when an ad is opened.
			debugLog("AdMob: onAdOpened");
			load();

			AnalyticsTrackers.sendEvent("AD Exit: clicked", "AdMob", getLabelText());
		}
	};

	@Override
	public boolean load() {
		debugLog("load AdMob Ad");
		// Refuses while a request is pending or the dialog is visible. mIsLoading is set before
		// the request is posted, so calls made before it runs return false. A true result means a
		// request was queued, not that an ad arrived.
		if (!mIsLoading && !isDialogShowing()) {
			mIsLoading = true;
			mActivity.runOnUiThread(new Runnable() {
				public void run() {
					if (mExpressAdView != null) {
						mExpressAdView.loadAd(mAdRequest);
					}
				}
			});
			return true;
		} else {
			debugLog("AdMob ad is loading or showing");
			return false;
		}
	}

	@Override
	public boolean display() {
		debugLog("mAdMobDialog.show");

		// Loading is started before show because load refuses once the dialog is visible. With no
		// network and no ad loaded, the fallback popup is used instead.
		if (NetworkUtil.isNetworkAvailable(mActivity)) {
			if (!mIsLoaded && !mIsLoading) {
				load();
			}
		} else {
			if (!mIsLoaded) {
				mAdMobDialog.showDefaultPopup(true);
			}
		}

		// The dialog is shown and the show event sent on every call, so display always returns
		// true.
		mAdMobDialog.show();

		if (mExpressAdView != null) {
		}

		AnalyticsTrackers.sendEvent("AD Exit: show", "AdMob", getLabelText());

		return true;
	}

	@Override
	public void cancel() {
		// Uses dismiss, not cancel, so onDialogCanceled and the reload tied to the cancel listener
		// do not run.
		if (isDialogShowing()) {
			mAdMobDialog.dismiss();
		}
	}

	@Override
	public void onResume() {
		if (mExpressAdView != null) {
			mExpressAdView.resume();
		}
	}

	@Override
	public void onPause() {
		if (mExpressAdView != null) {
			mExpressAdView.pause();
		}
	}

	@Override
	public void onDestroy() {
		if (mExpressAdView != null) {
			mExpressAdView.destroy();
		}
	}

	/**
	 * False until the dialog exists and is visible.
	 */
	private boolean isDialogShowing() {
		return mAdMobDialog != null && mAdMobDialog.isShowing();
	}
}
