/*
 * Stand-in for the ExelBid ad SDK's native ad loader, which can't be had here (AdExelBidDialog
 * shows its ad). There is no ad service: loadAd answers "no fill" on the main thread unless
 * setTestFill() gave an ad to serve.
 */
package com.onnuridmc.exelbid;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.onnuridmc.exelbid.common.ExelBidError;
import com.onnuridmc.exelbid.common.OnAdNativeListener;

public class ExelBidNative {
    private static String[] sFill;

    /** The ad every load serves from now on; a null title means no fill (the start). */
    public static synchronized void setTestFill(String title, String text) {
        sFill = title == null ? null : new String[] {title, text};
    }

    private final String mUnitId;
    private OnAdNativeListener mListener;
    private String[] mAd;

    public ExelBidNative(Context context, String unitId) {
        mUnitId = unitId;
    }

    public void setAdNativeListener(OnAdNativeListener listener) {
        mListener = listener;
    }

    public void loadAd() {
        final String[] ad;
        synchronized (ExelBidNative.class) {
            ad = sFill;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                mAd = ad;
                if (mListener == null) return;
                if (ad == null) mListener.onFailed(ExelBidError.NO_FILL);
                else mListener.onLoaded();
            }
        });
    }

    public boolean isReady() {
        return mAd != null;
    }

    public String getTitle() { return mAd == null ? null : mAd[0]; }
    public String getText() { return mAd == null ? null : mAd[1]; }

    /** The view shows the ad from now on: it becomes the click area and the ad counts as shown. */
    public void registerView(View view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) mListener.onClick();
            }
        });
        if (mListener != null) mListener.onShow();
    }
}
