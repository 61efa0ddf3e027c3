/*
 * Shows an ExelBid native ad inside an exit dialog. init() builds the dialog and wires its ad and
 * button listeners; load() asks the dialog for an ad; display() shows it once the listener has
 * marked it ready. The inherited flags mIsLoading and mIsLoaded drive this cycle. load() sets
 * loading, onLoaded swaps loading for loaded, onFailed clears loading, and display() clears
 * loaded. As a result, display() returns true only after a load() whose onLoaded has fired.
 */
package com.android.jcam.ads;

import android.app.Activity;
import android.content.DialogInterface;
import android.util.Log;
import android.view.View;

import com.infinityApp.sweet_selfie_camera_photo.AnalyticsTrackers;
import com.infinityApp.sweet_selfie_camera_photo.R;
import com.onnuridmc.exelbid.common.ExelBidError;
import com.onnuridmc.exelbid.common.OnAdNativeListener;

public class AdExelBidUnit extends AdUnit {

    protected static final boolean EXELBID_TEST_MODE = false;
    /**
     * Ad unit id passed to the dialog in init(); the same id serves every instance.
     */
    private static final String mExelBidNativeUnitId = "0000";
    protected AdExelBidDialog mExelBidDialog;

    /**
     * init() runs here, after the base constructor, so the dialog and its listeners exist before
     * any load().
     */
    public AdExelBidUnit(Activity activity, OnAdListener listener) {
        super(activity, listener);
        init();
    }

    @Override
    public void init() {

        mExelBidDialog = new AdExelBidDialog(mActivity, mExelBidNativeUnitId);
        mExelBidDialog.setTitle(mActivity.getString(R.string.back_key_exit_description));

        mExelBidDialog.setAdNativeListener(new OnAdNativeListener() {
            @Override
            public void onFailed(ExelBidError error) {
                debugLog("ExelBid: ExelBid: onFailed, error = " + error.getErrorMessage());
                // Clearing the loading flag on failure lets a later load() try again.
                mIsLoading = false;
                // Only NETWORK_EXCEPTION is reported as a network error; every other error reports
                // false before the failure is passed on.
                if (error == ExelBidError.NETWORK_EXCEPTION) {
                    onNotifyNetworkError(true);
                } else {
                    onNotifyNetworkError(false);
                }
                onLoadFailed();
            }

            @Override
            public void onShow() {
                debugLog("ExelBid: onShow");
                AnalyticsTrackers.sendEvent("AD Exit: show", "Onnuri", getLabelText());
            }

            @Override
            public void onClick() {
                debugLog("ExelBid: onClick");
                AnalyticsTrackers.sendEvent("AD Exit: clicked", "Onnuri", getLabelText());
            }

            @Override
            public void onLoaded() {
                debugLog("ExelBid: onLoaded");
                mIsLoading = false;
                // From here display() may show the dialog, and load() refuses new requests until
                // display() clears this flag.
                mIsLoaded = true;
                onNotifyNetworkError(false);
            }
        });

        mExelBidDialog.setOnButtonLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                debugLog("Dialog - Left Button onClick");
                // cancel() rather than dismiss() so the OnCancelListener below fires and reports
                // onDialogCanceled.
                mExelBidDialog.cancel();
            }
        });

        mExelBidDialog.setOnButtonRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                debugLog("ExelBid: Dialog - Right Button onClick");
                // dismiss() does not trigger the cancel listener, so leaving the activity is not
                // reported as a cancel.
                mExelBidDialog.dismiss();
                mActivity.finish();
            }
        });

        mExelBidDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                debugLog("ExelBid: Dialog - onCancel");
                onDialogCanceled();
            }
        });
    }

    @Override
    public boolean load() {
        debugLog("load Exelbid Ad");
        if (mExelBidDialog == null) {
            Log.e(TAG, "failed to load exelbid ad, mExelBidDialog :" + mExelBidDialog);
        } else {
            // Requests only when idle: nothing pending, nothing loaded and no dialog open. A
            // second call while the first is pending logs and falls through.
            if (!mIsLoading && !mIsLoaded && !isDialogShowing()) {
                mExelBidDialog.loadAd();
                mIsLoading = true;
                return true;
            }else {
                if(mIsLoading)
                    debugLog("Exelbid Ad, loading");
                else
                    debugLog("Exelbid Ad, already loaded");
            }
        }
        // Reached for a null dialog, a pending request, an unshown loaded ad or an open dialog.
        return false;
    }

    @Override
    public boolean display() {
        // Both the flag and the dialog's own isReady() must agree before showing.
        if(mIsLoaded && mExelBidDialog.isReady()) {
            debugLog("mExelBidDialog.show");
            // Clearing the flag first means load() can fetch a fresh ad once this dialog closes;
            // it refuses while the dialog is showing.
            mIsLoaded = false;
            mExelBidDialog.show();
            return true;
        }
        return false;
    }

    @Override
    public void cancel() {
        if(isDialogShowing()) {
            // Dismissing does not run the cancel listener, so onDialogCanceled is not reported
            // here.
            mExelBidDialog.dismiss();
        }
    }

    private boolean isDialogShowing() { return (mExelBidDialog != null && mExelBidDialog.isShowing());  }
}
