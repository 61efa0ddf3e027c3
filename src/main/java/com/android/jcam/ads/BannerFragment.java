/*
 * Fills a container with a banner ad, alternating between an AdMobBanner and an AdFacebookBanner
 * and falling back to a built-in image. The placement id from the layout attributes chooses the
 * AdMob unit id, the analytics action and the ad size. When the load_ad argument is true, the
 * first refreshAd runs once the view exists. refreshAd picks a provider from mUseFacebookBanner,
 * creates its unit lazily while destroying the other one, and posts the unit to the container,
 * where AdUnit.run calls load. A failed load flips the provider and retries once before showing
 * the default image; once a banner has loaded, requests within 30 seconds of the last one are
 * dropped.
 */
package com.android.jcam.ads;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.jcam.AppSettings;
import com.google.android.gms.ads.NativeExpressAdView;
import com.infinityApp.sweet_selfie_camera_photo.AnalyticsEvent;
import com.infinityApp.sweet_selfie_camera_photo.AnalyticsTrackers;
import com.infinityApp.sweet_selfie_camera_photo.R;

public class BannerFragment extends Fragment {
    public static final String TAG = "BannerFragment";
    public static String LOAD_AD = "load_ad";

    private static final String FACEBOOK_PLACEMENT_ID = "YOUR_FACEBOOK_PLACEMENT_ID";
    /**
     * 30,000 ms, the minimum gap between requests once a banner has loaded.
     */
    private static final int MIN_REFRESH_INTERVAL = 1000*30;

    /**
     * Static, so shared by every instance. Each onCreate copies it and then flips it, so
     * successive fragments start with alternating providers.
     */
    private static boolean USE_FACEBOOK_BANNER = false;
    /**
     * Set only by onLoaded and never cleared here, so after the first success, failures are
     * ignored and the default image is no longer shown.
     */
    private boolean mIsLoaded = false;
    private boolean isDestroyed = false;
    private int mFailedCount = 0;
    /**
     * Zero means no previous request, which always passes the interval check. onResume resets it
     * so the next refresh after resume is not throttled.
     */
    private long lastRequestTime = 0;
    private boolean mUseFacebookBanner = USE_FACEBOOK_BANNER;
    AdMobBanner mAdMobBanner;
    private AdFacebookBanner mFacebookBanner;
    private LinearLayout adViewBannerContainer;
    private ImageView mDefaultView;
	private String mAdMobUnitId = "YOUR_ADMOB_BANNER_AD_UNIT_ID";	// default
    private String mFacebookPlacementId = "YOUR_FACEBOOK_BANNER_PLACEMENT_ID";	// default
    /**
     * SMALL unless setFacebookPlacementId matches the launcher id, which selects POPUP.
     */
    private AdUnit.AdSize mAdSize = AdUnit.AdSize.SMALL;

    private boolean mLoadAd = false;

    private AdUnit.OnAdListener mAdListener = new AdUnit.OnAdListener() {
        @Override
        public void onLoaded(AdUnit adUnit) {
            debugLog("onLoaded: " + adUnit.TAG);
            mIsLoaded = true;
            mFailedCount = 0;
        }

        @Override
        public void onLoadFailed(AdUnit adUnit) {
            debugLog("onLoadFailed: " + adUnit.TAG);
            // Failures after a successful load are ignored, and each earlier failure flips the
            // provider. For example, AdMob fails, the count becomes 1 and the retry uses the other
            // provider; if that also fails, the count of 2 is not below 2 and the default image is
            // shown.
            if (!mIsLoaded) {
                mFailedCount++;
                mUseFacebookBanner = !mUseFacebookBanner;
                if (mFailedCount < 2) {
                    refreshAd();
                } else {
                    loadDefaultBanner();
                }
            }
        }

        @Override
        public void onDialogCanceled(AdUnit adUnit) {

        }

        @Override
        public void onClicked(AdUnit adUnit) {

        }

        @Override
        public void onNotifyNetworkError(AdUnit adUnit, boolean isNetworkError) {
        }
    };

    /**
     * Changes only the shared static value, so it affects fragments created later, not this one's
     * mUseFacebookBanner.
     */
    public void switchAd() {
        USE_FACEBOOK_BANNER = !USE_FACEBOOK_BANNER;
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            mLoadAd = bundle.getBoolean(LOAD_AD, false);
        }
		// Copied before switchAd flips the static value for the next instance. Example: with the
		// static value false, this fragment uses AdMob and the next one starts with the Facebook
		// banner.
		mUseFacebookBanner = USE_FACEBOOK_BANNER;
		switchAd();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		debugLog("onCreateView");
		// Reset because the view is being rebuilt after a possible onDestroyView.
		isDestroyed = false;
		View view = inflater.inflate(R.layout.fragment_banner, container, false);
		adViewBannerContainer = (LinearLayout) view.findViewById(R.id.adViewContainer);

        // Posted to the container, so the first request runs on the UI thread after this method
        // has returned the view; loadAdMob reads the container's width and height.
        adViewBannerContainer.post(new Runnable() {
            @Override
            public void run() {
                if (mLoadAd) {
                    refreshAd();
                }
            }
        });
		return view;
	}

	public void setFacebookPlacementId(Context context, String id) {
		// A null or empty id keeps the current unit id and event action. The gallery id selects
		// the small native AdMob unit and the Gallery action; any other id selects the launcher
		// unit and the Launcher action.
		if (id != null && !id.isEmpty()) {
			mFacebookPlacementId = id;

			String placementId = context.getString(R.string.facebook_placement_id_gallery);
			if (mFacebookPlacementId.equals(placementId)) {
				mAdMobUnitId = context.getString(R.string.admob_native_small_ad_unit_id);
				mEventAction = "Gallery";
			} else {
				mAdMobUnitId = context.getString(R.string.admob_native_launcher_ad_unit_id);
				mEventAction = "Launcher";
			}
		}

		// Checks the stored id, so a rejected empty id still leaves the size decided by the
		// earlier id.
		if (mFacebookPlacementId != null) {
            if (mFacebookPlacementId.equals(context.getString(R.string.facebook_placement_id_launcher))) {
                mAdSize = AdUnit.AdSize.POPUP;
            }
        }
	}

	@Override
	public void onInflate(Context context, AttributeSet attrs, Bundle savedInstanceState) {
		super.onInflate(context, attrs, savedInstanceState);
		debugLog("onInflate");

		// Reads the placementId attribute from the fragment's layout tag; the TypedArray is
		// recycled as soon as the value has been read.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BannerFragment);
		CharSequence prop = a.getText(R.styleable.BannerFragment_placementId);
		a.recycle();

		if (prop != null) {
			setFacebookPlacementId(context, prop.toString());
		}
	}

	@Override
	public void onDestroyView() {
		debugLog("onDestroyView");
		// Lets loadDefaultBanner skip adding the image to a view that is gone.
		isDestroyed = true;
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		if (mAdMobBanner != null) mAdMobBanner.onDestroy();
		if (mFacebookBanner != null) mFacebookBanner.onDestroy();
		super.onDestroy();
	}

	@Override
	public void onResume() {
		// Clears the throttle so the next refreshAd after resume makes a real request.
		lastRequestTime = 0;
		if (mAdMobBanner != null) {
			mAdMobBanner.onResume();
		}
		super.onResume();
	}

	@Override
	public void onPause() {
		// Removes any posted unit so its load does not run while paused.
		if (mFacebookBanner != null) {
			adViewBannerContainer.removeCallbacks(mFacebookBanner);
		}
		if (mAdMobBanner != null) {
			adViewBannerContainer.removeCallbacks(mAdMobBanner);
			mAdMobBanner.onPause();
		}
		super.onPause();
	}

	public void refreshAd() {
		if (mUseFacebookBanner) {
			loadFacebookAd();
		} else {
			loadAdMob();
		}
	}

	/**
	 * A null unit goes straight to the default image. With an ad already loaded, a request made,
	 * say, 10,000 ms after the last one is under 30,000 and calls loadDefaultBanner, which then
	 * returns without change because mIsLoaded is true.
	 */
	public void refreshAd(final AdUnit unit) {
		debugLog("refreshAd, unit: " + (unit != null ? unit.TAG : null));
		if (unit == null) {
			Log.e(TAG, "ad unit is null!!");
			loadDefaultBanner();
			return;
		}

		final long requestTime = System.currentTimeMillis();
		if (mIsLoaded && (requestTime - lastRequestTime) < MIN_REFRESH_INTERVAL) {
			loadDefaultBanner();
		} else {
			if (adViewBannerContainer == null) {
				Log.e(TAG, "banner container is null");
				loadDefaultBanner();
			} else {
				// The outer post runs on the UI thread, where removeCallbacks drops any earlier
				// pending post of the same unit so only one load is queued. lastRequestTime is
				// stamped when the unit is queued.
				adViewBannerContainer.post(new Runnable() {
					@Override
					public void run() {
						adViewBannerContainer.removeCallbacks(unit);
						adViewBannerContainer.post(unit);
						lastRequestTime = System.currentTimeMillis();
					}
				});
			}
		}
	}

	private void loadFacebookAd() {
        debugLog("loadFacebookAd");
        final Activity activity = getActivity();
        if (activity != null) {
            // A unit is created only once and only if the container exists; otherwise refreshAd
            // gets the existing unit or null. The container is cleared and the AdMob banner
            // destroyed so only one provider uses the container.
            if (mFacebookBanner == null && adViewBannerContainer != null) {
				adViewBannerContainer.removeAllViews();
                if (mAdMobBanner != null) {
                    mAdMobBanner.onDestroy();
                    mAdMobBanner = null;
                }
                mFacebookBanner = new AdFacebookBanner(activity, adViewBannerContainer, mAdSize, mFacebookPlacementId, mAdListener);
				mFacebookBanner.setEventAction(mEventAction);
            }

            refreshAd(mFacebookBanner);
        }
    }

	private void loadAdMob() {
        debugLog("loadAdMob");
        final Activity activity = getActivity();
        if (activity != null) {
            if (mAdMobBanner == null && adViewBannerContainer != null) {
				adViewBannerContainer.removeAllViews();
                if (mFacebookBanner != null) {
                    mFacebookBanner.onDestroy();
                    mFacebookBanner = null;
                }
				// The ad view is sized from the container's current width and height and added to
				// the container before the AdMobBanner wrapping it is created; init is then called
				// here.
				NativeExpressAdView adView = AdMobBanner.populateNativeExpressAdView(activity, mAdMobUnitId, mAdSize, adViewBannerContainer.getWidth(), adViewBannerContainer.getHeight());
				adViewBannerContainer.removeAllViews();
				adViewBannerContainer.addView(adView);

				mAdMobBanner = new AdMobBanner(activity, adView, mAdListener);
				mAdMobBanner.setEventAction(mEventAction);
                mAdMobBanner.init();
            }

            refreshAd(mAdMobBanner);
        }
    }

    private void loadDefaultBanner() {
        debugLog("loadDefaultBanner");

        // Nothing happens without a container, after onDestroyView, or once an ad has loaded.
        if (adViewBannerContainer == null) {
            Log.e(TAG, "banner container is null");
        } else if (isDestroyed || mIsLoaded) {
            debugLog("ad banner loaded or activity destroyed");
        } else {
            Context context = getActivity();
            if (context != null) {
                // The image view is built once and reused. SMALL gets the home banner cropped to
                // fill; every other size gets the sale popup fitted inside.
                if (mDefaultView == null) {
                    mDefaultView = new ImageView(context);

                    if (mAdSize == AdUnit.AdSize.SMALL) {
                        mDefaultView.setImageResource(R.drawable.homebanner_pinkie);

                        mDefaultView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    } else {
                        mDefaultView.setImageResource(R.drawable.popup_pinkiecam_sale);

                        mDefaultView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    }

                    mDefaultView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Context context = getActivity();
                            if (context != null) {
                                AppSettings.linkToTopBanner(context);
                            }
                        }
                    });
                }

                adViewBannerContainer.removeAllViews();
                adViewBannerContainer.addView(mDefaultView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                // The action suffix separates a shown image (-Pinkie) from a missing activity
                // (-NoContext).
                AnalyticsTrackers.sendEvent("AD Banner: show", mEventAction + "-Pinkie", AnalyticsEvent.getLabelText(getActivity()));
            } else {
                AnalyticsTrackers.sendEvent("AD Banner: show", mEventAction + "-NoContext", AnalyticsEvent.getLabelText(getActivity()));
            }
        }
    }

	/**
	 * Defaults to Banner until setFacebookPlacementId sets Gallery or Launcher; it is passed to
	 * each unit and used in the default image's events.
	 */
	private String mEventAction = "Banner";

	private void debugLog(String logText) {
		if (AdUnit.DEBUG_LOG) {
			Log.v("BannerFragment", logText);
		}
	}
}
