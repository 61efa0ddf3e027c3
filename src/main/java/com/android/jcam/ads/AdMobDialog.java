package com.android.jcam.ads;

import android.app.Activity;
import android.view.View;

import com.android.jcam.AppSettings;
import com.google.android.gms.ads.NativeExpressAdView;
import com.infinityApp.sweet_selfie_camera_photo.AnalyticsTrackers;
import com.infinityApp.sweet_selfie_camera_photo.R;

/**
 * Exit dialog holding an AdMob native express view in its body; when no ad can be shown, the
 * house (Pinkie) popup image takes its place.
 */
public class AdMobDialog extends NativeDialog {
	private NativeExpressAdView mAdView;

	public AdMobDialog(final Activity activity) {
		super(activity);
		setTitle(R.string.back_key_exit_description);
		setMainImage(R.drawable.popup_pinkiecam_sale, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppSettings.linkToTopBanner(activity);
				AnalyticsTrackers.sendEvent("AD Exit: clicked", "Pinkie_AdMob", AdUnit.getLabelText(activity));
			}
		});
		// mAdView is still null here, so this only hides the house image; the ad view is made
		// visible when it is built.
		showDefaultPopup(false);
	}

	/**
	 * The ad view placed in the dialog body, built once; null without a unit id or a body.
	 */
	public NativeExpressAdView populateNativeExpressAdView(String unitId) {
		// Built at most once: later calls return the first view, even when given another unit id.
		if (mAdView == null && unitId != null && !unitId.isEmpty() && findViewById(R.id.dialog_body) != null) {
			mAdView = AdMobBanner.populateNativeExpressAdView(getContext(), unitId, AdUnit.AdSize.LARGE, 0, 0);
			setView(mAdView);
		}
		return mAdView;
	}

	/**
	 * true shows the house popup instead of the ad view; false shows the ad view.
	 */
	public void showDefaultPopup(boolean show) {
		// The layout must hold dialog_main_image; the ad view is toggled only once it has been
		// built.
		findViewById(R.id.dialog_main_image).setVisibility(show ? View.VISIBLE : View.GONE);
		if (mAdView != null) {
			mAdView.setVisibility(show ? View.GONE : View.VISIBLE);
		}
	}
}
