/*
 * Base for the ad units. It holds the host activity, the OnAdListener and the mIsLoaded and
 * mIsLoading flags that subclasses set from their SDK callbacks, and turns each protected on* hook
 * into a null-checked listener call. As a Runnable, a unit can be posted to a view, where run
 * starts load.
 */
package com.android.jcam.ads;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.infinityApp.sweet_selfie_camera_photo.AnalyticsEvent;

public abstract class AdUnit implements Runnable {
	/**
	 * A compile-time false that silences debugLog here and in BannerFragment.
	 */
	public static final boolean DEBUG_LOG = false;

	protected Activity mActivity;
	protected OnAdListener mListener;
	protected boolean mIsLoaded = false;
	protected boolean mIsLoading = false;
	
	/**
	 * Takes the runtime subclass name, so each unit logs and identifies itself under its own class
	 * name.
	 */
	protected final String TAG = getClass().getSimpleName();

	public enum AdSize {
		SMALL,
		LARGE,
		POPUP,
	}

	public AdUnit(Activity activity, OnAdListener listener) {
		mActivity = activity;
		mListener = listener;
	}

	public abstract void init();

	public abstract boolean load();

	// should run on UI thread (if necessary)
	public abstract boolean display();

	// should run on UI thread (if necessary)
	public abstract void cancel();

	public boolean isLoaded() {
		return mIsLoaded;
	}

	@Override
	public void run() {
		// The boolean from load is dropped, so code that posts a unit cannot see whether a request
		// was made.
		load();
	}

	public void onResume() {}

	public void onPause() {}

	public void onDestroy() {}

	protected void onLoaded() {
		if (mListener != null) {
			mListener.onLoaded(this);
		}
	}

	protected void onLoadFailed() {
		if (mListener != null) {
			mListener.onLoadFailed(this);
		}
	}

	protected void onDialogCanceled() {
		if (mListener != null) {
			mListener.onDialogCanceled(this);
		}
	}

	protected void onNotifyNetworkError(boolean isError) {
		if (mListener != null) {
			mListener.onNotifyNetworkError(this, isError);
		}
	}

	protected void onClicked() {
		if (mListener != null) {
			mListener.onClicked(this);
		}
	}

	public String getTag() {
		return TAG;
	}
	
	protected void debugLog(String logText) {
		if (DEBUG_LOG) {
			Log.v(TAG, logText);
		}
	}

	public static String getLabelText(Context context) {
		return AnalyticsEvent.getLabelText(context);
	}

	protected String getLabelText() {
		return getLabelText(mActivity);
	}

	/**
	 * Every callback passes the reporting unit, so one listener can serve several units.
	 */
	public interface OnAdListener {
		void onLoaded(AdUnit adUnit);
		void onLoadFailed(AdUnit adUnit);
		void onDialogCanceled(AdUnit adUnit);
		void onClicked(AdUnit adUnit);
		void onNotifyNetworkError(AdUnit adUnit, boolean isNetworkError);
	}
}
