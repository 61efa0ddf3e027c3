/*
 * Shows a banner ad inside a fragment, using one of two ad networks chosen by the static
 * USE_FACEBOOK flag. On the Facebook path, native ads are shown in a horizontal scroll view; on
 * the other path, an AdMob native express view is used. onCreateView inflates the layout for the
 * chosen network and starts the load. Facebook results come back through this fragment's own
 * NativeAdsManager.Listener methods, and AdMob results through an anonymous AdListener; both
 * report show and error events to AnalyticsTrackers. The resume, pause and destroy hooks act only
 * on mAdView, which the Facebook path never sets.
 */
package com.android.jcam.ads;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdScrollView;
import com.facebook.ads.NativeAdView;
import com.facebook.ads.NativeAdsManager;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.NativeExpressAdView;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.infinityApp.sweet_selfie_camera_photo.AnalyticsTrackers;
import com.infinityApp.sweet_selfie_camera_photo.R;

public class BannerFragmentHScroll extends Fragment implements NativeAdsManager.Listener{
	private static final String TAG = "BannerFragmentHScroll";

	/**
	 * Picks the network in onCreateView and also gates onAdsLoaded; because it is static, it
	 * applies to every instance of this fragment.
	 */
	private static boolean USE_FACEBOOK = false;

	// Placement ID from the Facebook developer site.
	private static final String FACEBOOK_PLACEMENT_ID = "YOUR_PLACEMENT_ID";

	/**
	 * Number of ads the NativeAdsManager is asked to load for the scroll view.
	 */
	private static final int AD_SHOW_COUNT = 5;

	/**
	 * Set only on the Facebook path; onAdsLoaded adds the scroll view into it and returns early
	 * while it is null.
	 */
	private LinearLayout adViewBannerContainer;
	private NativeAdsManager manager;
	/**
	 * Set only on the AdMob path; mVideoController is taken from this view and is read later in
	 * onAdLoaded.
	 */
	NativeExpressAdView mAdView;
	VideoController mVideoController;

	/**
	 * Kept so that a later onAdsLoaded can remove the previous scroll view before adding a new
	 * one; without this, each load would stack one more view in the container.
	 */
	private NativeAdScrollView scrollView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		debugLog("onCreateView");

		View rootView;

		if(USE_FACEBOOK){
			rootView = inflater.inflate(R.layout.facebook_hscroll, container, false);
			adViewBannerContainer = (LinearLayout) rootView.findViewById(R.id.hscrollContainer); 

			manager = new NativeAdsManager(getActivity(), FACEBOOK_PLACEMENT_ID, AD_SHOW_COUNT);
			// Register the Listener
			manager.setListener(this); 
			// Request all the media for the ads.
			manager.loadAds(NativeAd.MediaCacheFlag.ALL);
		}else{
			rootView = inflater.inflate(R.layout.admob_ad_native_banner, container, false);

			mAdView = (NativeExpressAdView) rootView.findViewById(R.id.adView);
			mAdView
			.setVideoOptions(new VideoOptions.Builder().setStartMuted(true).build());
			mVideoController = mAdView.getVideoController();
			mVideoController.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
				@Override
				public void onVideoEnd() {
					debugLog("Video playback is finished.");
					super.onVideoEnd();
				}
			});
			// Set the AdListener.
			mAdView.setAdListener(
					new AdListener() {
						@Override
						public void onAdLoaded() {
							debugLog("onAdsLoaded");
							// Tells a video creative from a static one; the answer is only logged.
							if (mVideoController.hasVideoContent()) {
								debugLog("Received an ad that contains a video asset.");
							} else {
								debugLog("Received an ad that does not contain a video asset.");
							}
							AnalyticsTrackers.sendEvent("AD Setting Banner: show", "AdMob", AdUnit.getLabelText(getActivity()));
						}

						@Override
						public void onAdFailedToLoad(int errorCode) {
							debugLog("Facebook: onError, " + errorCode);

							AnalyticsTrackers.sendEvent("AD Setting Banner: error", "AdMob", "errorCode :" + errorCode);
						}

						@Override
						public void onAdOpened() {
							debugLog("onAdsLoaded");

							AnalyticsTrackers.sendEvent("AD Setting Banner: clicked", "AdMob", AdUnit.getLabelText(getActivity()));
						}
					});
			// The request registers test devices before it is built.
			AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice("0000")
				.addTestDevice("0000")
				.addTestDevice("0000")
				.addTestDevice("0000")
				.build();
			mAdView.loadAd(adRequest);
		}

		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// mAdView is null on the Facebook path and after onDestroyView, so resume is skipped in
		// both cases.
		if (mAdView != null) {
			mAdView.resume();
		}
	}

	@Override
	public void onPause() {
		// Pauses the ad before the fragment pauses, the mirror of onResume, which resumes the ad
		// after super.
		if (mAdView != null) {
			mAdView.pause();
		}
		super.onPause();
	}

	@Override
	public void onDestroyView() {
		// The ad view goes with the fragment's view, so its listener no longer fires.
		if (mAdView != null) {
			mAdView.destroy();
			// Clearing the field makes later onResume and onPause calls skip the destroyed view
			// until onCreateView makes a new one.
			mAdView = null;
		}
		super.onDestroyView();
	}

	@Override
	public void onAdsLoaded() {
		debugLog("Facebook: onAdsLoaded");

		// Returns early when the flag is off or the view has not been created, so a late callback
		// never touches a missing container.
		if (USE_FACEBOOK == false || adViewBannerContainer == null)
			return;

		if (scrollView != null){
			// Remove the existing NativeAdScrollView first.
			adViewBannerContainer.removeView(scrollView);
		}

		// Create a NativeAdScrollView with the ads manager and the HEIGHT_300 type.
		scrollView = new NativeAdScrollView(getActivity(), manager, NativeAdView.Type.HEIGHT_300);

		// Add the NativeAdScrollView to the container.
		adViewBannerContainer.addView(scrollView);

		AnalyticsTrackers.sendEvent("AD Setting Banner: show", "Facebook", AdUnit.getLabelText(getActivity()));
	}

	@Override
	public void onAdError(AdError error) {
		// The SDK error message is both logged and sent as the analytics label.
		debugLog("Facebook: onError, " + error.getErrorMessage());
		AnalyticsTrackers.sendEvent("AD Setting Banner: error", "Facebook", error.getErrorMessage());
	}

	// Logging is disabled.
	private void debugLog(String string){
	}
}
