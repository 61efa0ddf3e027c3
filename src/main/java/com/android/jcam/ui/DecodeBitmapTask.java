/*
 * Decodes a JPEG off the UI thread into an upright, optionally mirrored bitmap, first as a smaller
 * preview when a thumbnail type is asked for and then at up to MAX_PIXELS. The rotation comes from
 * the EXIF orientation together with the device and display orientations. The thumbnail goes out
 * through onProgressUpdate to onLoadThumbBitmap and the full bitmap through onPostExecute to
 * onLoadBitmap. Neither callback fires once the task is cancelled.
 */
package com.android.jcam.ui;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.AsyncTask;

import com.android.camera.Exif;
import com.android.camera.exif.ExifInterface;
import com.android.camera.util.CameraUtil;

public class DecodeBitmapTask extends AsyncTask<byte[], Bitmap, Bitmap> {
    private static final String TAG = DecodeBitmapTask.class.getSimpleName();

    public static final int MIN_THUMB_PIXELS = 640 * 1920;
    public static final int MAX_PIXELS = 11904192;

    public static interface OnDecodeBitmapTaskListener {
        public abstract void onLoadThumbBitmap(Bitmap thumb, boolean isCancel);

        public abstract void onLoadBitmap(Bitmap bmp, boolean isCancel);
    }

    public static enum ThumbType {
        NONE, ICON, IMAGE
    }

    private OnDecodeBitmapTaskListener mListener;
    private int mDisplayOrientation;
    private boolean mMirror;
    private int mOrientation;
    private boolean mUseThumbnail;

    private int mMaxThumbPixels;

    public DecodeBitmapTask(int displayOrientation, int orientation,
            boolean mirror, ThumbType thumbType, int maxPixels,
            OnDecodeBitmapTaskListener l) {
        mDisplayOrientation = displayOrientation;
        mOrientation = orientation;
        mMirror = mirror;
        mListener = l;
        mUseThumbnail = thumbType != ThumbType.NONE;
        // IMAGE thumbnails get at least MIN_THUMB_PIXELS, ICON uses maxPixels as given, and both
        // are capped at MAX_PIXELS.
        mMaxThumbPixels = (thumbType == ThumbType.IMAGE) ? Math.max(maxPixels,
                MIN_THUMB_PIXELS) : maxPixels;
        mMaxThumbPixels = Math.min(mMaxThumbPixels, MAX_PIXELS);
    }

    private ExifInterface mExif;

    @Override
    protected Bitmap doInBackground(byte[]... params) {
        byte[] jpeg = params[0];
        mExif = Exif.getExif(jpeg);
        int jpegOrientation = Exif.getOrientation(mExif);

        // A mirrored frame turns the other way, so 90 becomes 270.
        if (mMirror) {
            jpegOrientation = (360 - jpegOrientation) % 360;
        }
        // For example, EXIF 270 with mOrientation 90 gives 180.
        int orientation = (jpegOrientation - mOrientation + 360) % 360;

        // With display 0 in that example, 180 differs from 0 and 270 differs from 90, so the
        // result becomes 360 - 90 = 270.
        if (orientation != mDisplayOrientation
                && jpegOrientation != mOrientation) {
            orientation = 360 - mOrientation;
        }

        // The thumbnail is decoded and published before the full-size decode starts.
        if (mUseThumbnail) {
            Bitmap bmp = makeBitmap(jpeg, orientation, mMaxThumbPixels);
            publishProgress(bmp);
        }

        return makeBitmap(jpeg, orientation, MAX_PIXELS);
    }

    private Bitmap makeBitmap(byte[] jpeg, int orientation, int maxNumOfPixels) {
        Bitmap original = CameraUtil.makeBitmap(jpeg, maxNumOfPixels);
        if (orientation != 0 || mMirror) {
            Matrix m = new Matrix();
            if (orientation != 0) {
                m.postRotate(orientation);
            }
            if (mMirror) {
                // preScale puts the horizontal flip before the rotation.
                m.preScale(-1, 1);
            }

            Bitmap dst = Bitmap.createBitmap(original, 0, 0, original.getWidth(),
                    original.getHeight(), m, true);
            // createBitmap may return the same instance, so the source is recycled only when a new
            // bitmap came back.
            if (dst != original) {
                original.recycle();
                original = dst;
            }
        }

        return original;
    }

    @Override
    protected void onProgressUpdate(Bitmap... values) {
        // Once the task is cancelled the thumbnail is not delivered, so the listener's isCancel
        // argument is false whenever it is called.
        if (!isCancelled()) {
            if (mListener != null) {
                mListener.onLoadThumbBitmap(values[0], isCancelled());
            }
        }
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        if (!isCancelled()) {
            mListener.onLoadBitmap(result, isCancelled());
        }
    }
}
