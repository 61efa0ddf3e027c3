/*
 * Stand-in for the TNK ad SDK's NativeAdItem, which can't be had here. There is no ad service:
 * prepareAd answers "no ad" (-1) on the main thread unless setTestFill() gave an ad to serve.
 * The stand-in's ads carry no images.
 */
package com.tnkfactory.ad;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

public class NativeAdItem {
    private static final int FAIL_NO_AD = -1;
    private static String[] sFill;

    /** The ad every prepareAd serves from now on; a null title means no ad (the start). */
    public static synchronized void setTestFill(String title, String description) {
        sFill = title == null ? null : new String[] {title, description};
    }

    private final NativeAdListener mListener;
    private String[] mAd;
    private ViewGroup mLayout;

    public NativeAdItem(Context context, int style, NativeAdListener listener) {
        mListener = listener;
    }

    public void prepareAd(String placement) {
        synchronized (NativeAdItem.class) {
            mAd = sFill;
        }
        final String[] ad = mAd;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (ad == null) mListener.onFailure(FAIL_NO_AD);
                else mListener.onLoad(NativeAdItem.this);
            }
        });
    }

    public String getTitle() { return mAd == null ? null : mAd[0]; }
    public String getDescription() { return mAd == null ? null : mAd[1]; }
    public Bitmap getIconImage() { return null; }
    public Bitmap getCoverImage() { return null; }

    /** The layout becomes the ad's click area; attaching it counts as the ad shown. */
    public void attachLayout(ViewGroup layout) {
        detachLayout();
        mLayout = layout;
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onClick();
            }
        });
        mListener.onShow();
    }

    public void detachLayout() {
        if (mLayout != null) {
            mLayout.setOnClickListener(null);
            mLayout = null;
        }
    }
}
