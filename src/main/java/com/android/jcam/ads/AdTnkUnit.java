/*
 * Shows a native ad from the tnkfactory SDK inside an AdDefaultDialog. load creates one
 * NativeAdItem lazily and prepares it for the exit-popup placement, and its listener sets the
 * inherited mIsLoading and mIsLoaded flags. display consumes a loaded ad. It clears mIsLoaded,
 * builds a fresh dialog from the item's icon, title, description and cover image, and attaches the
 * item to the dialog's layout, so each load backs one display.
 */
package com.android.jcam.ads;

import android.app.Activity;
import android.content.DialogInterface;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.infinityApp.sweet_selfie_camera_photo.AnalyticsTrackers;
import com.tnkfactory.ad.Logger;
import com.tnkfactory.ad.NativeAdItem;
import com.tnkfactory.ad.NativeAdListener;
import com.tnkfactory.ad.TnkStyle;

public class AdTnkUnit extends AdUnit {
	protected NativeAdItem mTnkAdItem;
	protected AdDefaultDialog mTnkDialog;
	protected boolean TNK_ENABLE_LOGGING = false;

	public AdTnkUnit(Activity activity, OnAdListener listener) {
		super(activity, listener);
		init();
	}

	@Override
	public void init() {
		if (TNK_ENABLE_LOGGING) {
			Logger.enableLogging(true);
		}

		// These assign static TnkStyle fields, so they stay in effect beyond this unit.
		TnkStyle.AdWall.showProgress = false;
		TnkStyle.AdWall.Detail.showProgress = false;
	}

	@Override
	public boolean load() {
		debugLog("load TNK Ad");
		// Refuses while loading, while a loaded ad is still waiting for display, or while the
		// dialog is up.
		if (!mIsLoading && !mIsLoaded && !isDialogShowing()) {
			if (mTnkAdItem == null) {
				mTnkAdItem = new NativeAdItem(mActivity, 6, new NativeAdListener() {

					public static final int FAIL_NO_AD = -1;

					@Override
					public void onFailure(int errCode) {
						debugLog("TNK: onFailure, errCode = " + ((errCode == FAIL_NO_AD) ? "NO_AD" : errCode));

						// Failure clears only mIsLoading, so a later load can retry; the listener
						// hears onLoadFailed.
						mIsLoading = false;
						onLoadFailed();
					}

					@Override
					public void onLoad(NativeAdItem nativeAdItem) {
						debugLog("TNK: onLoad");

						mIsLoaded = true;
						mIsLoading = false;
					}

					@Override
					public void onClick() {
						debugLog("TNK: onClick");
						AnalyticsTrackers.sendEvent("AD Exit: clicked", "TNK", getLabelText());
					}

					@Override
					public void onShow() {
						debugLog("TNK: onShow");
						AnalyticsTrackers.sendEvent("AD Exit: show", "TNK", getLabelText());
					}
				});
			} else {
				// A reused item is detached from the previous dialog's layout before it is
				// prepared again.
				mTnkAdItem.detachLayout();
			}

			mTnkAdItem.prepareAd("app_exit_popup");

			mIsLoading = true;
			return true;
		} else {
			if (mIsLoading)
				debugLog("TNK Ad, loading");
			else
				debugLog("TNK Ad, already loaded");
			return false;
		}
	}

	@Override
	public boolean display() {
		if (mIsLoaded && mTnkAdItem != null) {
			// Cleared before the dialog is built, so the next load can fetch a new ad even if the
			// layout check below fails and false is returned.
			mIsLoaded = false;

			// An older dialog is dismissed so only one is on screen.
			if (isDialogShowing()) {
				mTnkDialog.dismiss();
			}
			mTnkDialog = new AdDefaultDialog(mActivity);
			mTnkDialog.setIcon(mTnkAdItem.getIconImage());
			mTnkDialog.setTitle(mTnkAdItem.getTitle());
			mTnkDialog.setDescription(mTnkAdItem.getDescription());
			mTnkDialog.setMainImage(mTnkAdItem.getCoverImage());

			View layout = mTnkDialog.getLayout();
			if (layout instanceof ViewGroup) {
				mTnkAdItem.attachLayout((ViewGroup) layout);

				mTnkDialog.setOnButtonRightClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						debugLog("Tnk: Dialog - Right Button onClick");
						mActivity.finish();
						mTnkDialog.dismiss();
					}
				});

				mTnkDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						// Detaching on cancel frees the item so the next load can prepare it and
						// attach it to a new layout.
						mTnkAdItem.detachLayout();
						onDialogCanceled();
					}
				});

				debugLog("TNK dialog show");
				mTnkDialog.show();
				return true;
			}

			Log.e(TAG, "failed to display, mTnkAdItem is null!!");
		}

		return false;
	}

	@Override
	public void cancel() {
		if (isDialogShowing()) {
			mTnkDialog.dismiss();
		}
	}

	private boolean isDialogShowing() {
		return mTnkDialog != null && mTnkDialog.isShowing();
	}
}
