/*
 * Stand-in for Facebook Audience Network's NativeAd, which can't be had here. There is no ad
 * service: a load answers "no fill" on the main thread unless setTestFill() gave an ad to serve.
 */
package com.facebook.ads;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

public class NativeAd implements Ad {
    public enum MediaCacheFlag { NONE, ALL }

    public static class Image {
        private final String mUrl;
        private final int mWidth;
        private final int mHeight;

        public Image(String url, int width, int height) {
            mUrl = url;
            mWidth = width;
            mHeight = height;
        }

        public String getUrl() { return mUrl; }
        public int getWidth() { return mWidth; }
        public int getHeight() { return mHeight; }
    }

    /** The ad every load serves from now on; a null title means no fill (the start). */
    private static String[] sFillTexts;
    private static Image[] sFillImages;

    public static synchronized void setTestFill(String title, String body, String socialContext,
            String callToAction, Image icon, Image cover) {
        sFillTexts = title == null ? null : new String[] {title, body, socialContext, callToAction};
        sFillImages = new Image[] {icon, cover};
    }

    private final Context mContext;
    private final String mPlacementId;
    private AdListener mListener;
    private String[] mTexts;
    private Image[] mImages;
    private View mView;

    public NativeAd(Context context, String placementId) {
        mContext = context;
        mPlacementId = placementId;
    }

    public void setAdListener(AdListener listener) {
        mListener = listener;
    }

    public void loadAd() {
        loadAd(MediaCacheFlag.NONE);
    }

    /**
     * The flag is ignored in this stub; with ALL, the real loadAd also caches the ad's images
     * before onAdLoaded.
     */
    public void loadAd(MediaCacheFlag flag) {
        final boolean filled = fill();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mListener == null) return;
                if (filled) mListener.onAdLoaded(NativeAd.this);
                else mListener.onError(NativeAd.this, AdError.NO_FILL);
            }
        });
    }

    /** Takes the test fill, if any; true when this ad now holds one. */
    boolean fill() {
        synchronized (NativeAd.class) {
            mTexts = sFillTexts;
            mImages = sFillImages;
        }
        return mTexts != null;
    }

    public boolean isAdLoaded() {
        return mTexts != null;
    }

    public String getAdTitle() { return mTexts == null ? null : mTexts[0]; }
    public String getAdBody() { return mTexts == null ? null : mTexts[1]; }
    public String getAdSocialContext() { return mTexts == null ? null : mTexts[2]; }
    public String getAdCallToAction() { return mTexts == null ? null : mTexts[3]; }
    public Image getAdIcon() { return mImages == null ? null : mImages[0]; }
    public Image getAdCoverImage() { return mImages == null ? null : mImages[1]; }

    /** The view becomes the ad's click area; showing it logs the impression. */
    public void registerViewForInteraction(View view) {
        unregisterView();
        mView = view;
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) mListener.onAdClicked(NativeAd.this);
            }
        });
        // This stub logs the impression at registration, whether or not the view is on screen; the
        // real NativeAd logs it once the view is shown.
        if (mListener != null) mListener.onLoggingImpression(this);
    }

    public void unregisterView() {
        if (mView != null) {
            mView.setOnClickListener(null);
            mView.setClickable(false);
            mView = null;
        }
    }

    /** Fetches the image from its address off the main thread and shows it in the view. */
    public static void downloadAndDisplayImage(final Image image, final ImageView view) {
        if (image == null || image.getUrl() == null || view == null) return;
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                try (InputStream in = new URL(image.getUrl()).openStream()) {
                    return BitmapFactory.decodeStream(in);
                } catch (Exception e) {
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                if (bitmap != null) view.setImageBitmap(bitmap);
            }
        }.execute();
    }
}
