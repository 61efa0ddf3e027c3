/*
 * Stand-in for Google Mobile Ads' NativeExpressAdView, which can't be had here. There is no ad
 * service: loadAd answers "no fill" on the main thread unless setTestFill() gave an ad's text to
 * serve; a served ad is shown in the view and opens on a tap.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Serves an ad as plain text in a TextView, and resume and pause do nothing here. The SDK's view
 * pauses and resumes the ad's web content.
 */
public class NativeExpressAdView extends FrameLayout {
    private static String sFillText;

    public static synchronized void setTestFill(String text) {
        sFillText = text;
    }

    private final VideoController mVideoController = new VideoController();
    private String mAdUnitId;
    private AdSize mAdSize;
    private VideoOptions mVideoOptions;
    private AdListener mListener;
    private boolean mDestroyed;

    public NativeExpressAdView(Context context) {
        super(context);
    }

    public NativeExpressAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdUnitId(String adUnitId) { mAdUnitId = adUnitId; }
    public void setAdSize(AdSize adSize) { mAdSize = adSize; }
    public void setVideoOptions(VideoOptions options) { mVideoOptions = options; }
    public VideoController getVideoController() { return mVideoController; }
    public void setAdListener(AdListener listener) { mListener = listener; }

    /**
     * Neither a unit id nor a size is required here. The SDK throws IllegalStateException if
     * either is unset when loadAd is called.
     */
    public void loadAd(AdRequest request) {
        final String text;
        synchronized (NativeExpressAdView.class) {
            text = sFillText;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mDestroyed) return;
                if (text == null) {
                    if (mListener != null) mListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                    return;
                }
                removeAllViews();
                TextView ad = new TextView(getContext());
                ad.setText(text);
                ad.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mListener != null) mListener.onAdOpened();
                    }
                });
                float density = getResources().getDisplayMetrics().density;
                addView(ad, mAdSize == null ? new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
                        : new LayoutParams(Math.round(mAdSize.getWidth() * density), Math.round(mAdSize.getHeight() * density)));
                if (mListener != null) mListener.onAdLoaded();
            }
        });
    }

    public void resume() {
    }

    public void pause() {
    }

    public void destroy() {
        mDestroyed = true;
        removeAllViews();
    }
}
