/*
 * Wraps an ExelBid native ad in the exit dialog. The caller sets a listener, loads the ad and
 * checks isReady. show() then writes the ad's title and text into the TextView that the
 * constructor placed as the dialog's view.
 */
package com.android.jcam.ads;

import android.app.Activity;
import android.widget.TextView;

import com.onnuridmc.exelbid.ExelBidNative;
import com.onnuridmc.exelbid.common.OnAdNativeListener;

/**
 * Exit dialog showing an ExelBid native ad (its title and text) in the body of dialog_native_layout.
 */
public class AdExelBidDialog extends NativeDialog {
	private ExelBidNative mNativeAd;
	private TextView mAdView;

	public AdExelBidDialog(Activity activity, String unitId) {
		super(activity);
		mNativeAd = new ExelBidNative(activity, unitId);
		mAdView = (TextView) setView(new TextView(activity));
	}

	public void setAdNativeListener(OnAdNativeListener listener) {
		mNativeAd.setAdNativeListener(listener);
	}

	public void loadAd() {
		mNativeAd.loadAd();
	}

	public boolean isReady() {
		return mNativeAd.isReady();
	}

	@Override
	public void show() {
		mAdView.setText(mNativeAd.getTitle() + "\n" + mNativeAd.getText());
		super.show();
		// The view is registered with the ad only after super.show(), once the dialog is showing.
		mNativeAd.registerView(mAdView);
	}
}
