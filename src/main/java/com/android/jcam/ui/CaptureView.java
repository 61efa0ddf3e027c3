/*
 * Shows a rows-by-columns capture grid over a preview area and builds a collage bitmap one cell at
 * a time, with an optional logo drawn at the top-left and turned to the device orientation.
 * setScreenLayout sets the grid and the height-to-width ratio and clears earlier work. Each shot
 * then calls increaseCaptureCount before setCapturedBitmap, which draws the frame into cell
 * count-1. isCaptureDone reports a full grid, and getCapturedBitmap hands the collage out. In
 * capture-at-once mode a single frame fills every cell, and backup and restore set aside the
 * collage and its count.
 */
package com.android.jcam.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.android.camera.util.CameraUtil;
import com.android.jcam.util.ScreenLayoutUtil;

public class CaptureView extends View {
    private static final String TAG = CaptureView.class.getSimpleName();
    private boolean mIsCaptureAtOnce = false;
    private int mRow;
    private int mCol;
    private int mCaptureCount;
    private Bitmap mCaptureBitmap;
    private Paint mPaint = new Paint();
    private Drawable mLogoDrawable;
    private float mRatio;
    private Bitmap mBackupCaptureBitmap;
    private int mBackupCaptureCount;
    private int mOrientation;

    public CaptureView(Context context) {
        super(context);
    }

    public CaptureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CaptureView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public static final int RESIZE_MAX = 1440;
    public static final float RESIZE_SCALE = 2f;
    Rect mDrawRect = new Rect();

    @Override
    protected void onDraw(Canvas canvas) {
        // The grid overlay is drawn only for a layout of more than one cell, and only when shots
        // are taken one at a time. The collage so far is stretched into the ratio rectangle.
        if (mCol * mRow > 1 && !mIsCaptureAtOnce) {
            Rect rect = ScreenLayoutUtil.getRectByRatio(getWidth(), getHeight(),
                    mRatio);
            if (mCaptureCount > 0 && mCaptureBitmap != null) {
                canvas.drawBitmap(mCaptureBitmap,
                        new Rect(0, 0, mCaptureBitmap.getWidth(), mCaptureBitmap
                                .getHeight()), rect, null);
            }

            Rect[] rects = ScreenLayoutUtil.makeDivisionRect(rect, mRow, mCol,
                    false);
            for (int i = 0; i < rects.length; i++) {
                // Captured cells get a 3dp white outline, and cells after the next one are filled.
                // The cell at index mCaptureCount, the one the next shot fills, is left undrawn.
                if (i < mCaptureCount) {
                    mPaint.setStyle(Paint.Style.STROKE);
                    mPaint.setStrokeWidth(CameraUtil.dpToPixel(3));
                    mPaint.setColor(Color.WHITE);
                    canvas.drawRect(rects[i], mPaint);
                } else if (i > mCaptureCount) {
                    mPaint.setStyle(Paint.Style.FILL);
                    mPaint.setColor(0x6028292D);
                    canvas.drawRect(rects[i], mPaint);
                }
            }
        }

        canvas.save();
        // Moves the logo down to the top of the preview area, taken as width * mRatio tall and
        // centred vertically. For example, a 1080x1920 canvas with ratio 4/3 gives (1920 - 1440) /
        // 2 = 240.
        float height = (canvas.getHeight() - canvas.getWidth() * mRatio) / 2;
        canvas.translate(0, height);
        drawLogo(canvas, mOrientation);
        canvas.restore();
        super.onDraw(canvas);
    }

    /**
     * When there is no logo, the new orientation is not stored at all, so mOrientation can lag
     * behind the last call.
     */
    public void setOrientation(int orientation) {
        boolean invalidate = orientation != mOrientation
                && mLogoDrawable != null;
        if (invalidate) {
            mOrientation = orientation;
            invalidate();
        }
    }

    public boolean isLogoEnabled() {
        return mLogoDrawable != null;
    }

    /**
     * Stamps the logo into a saved image using the same size rules as on screen. Canvas needs a
     * mutable bitmap here.
     */
    public void drawLogo(Bitmap bitmap, int orientation) {
        Canvas canvas = new Canvas(bitmap);
        drawLogo(canvas, orientation);
    }

    private void drawLogo(Canvas canvas, int orientation) {
        if (canvas != null && mLogoDrawable != null) {
            int w = canvas.getWidth();
            // The logo is sized from the canvas width. For w = 1080 the margin is 43 and the width
            // 270, and a 200x100 drawable gets a height of 135 to keep its aspect.
            int margin = w / 25;
            int width = w / 4;
            int height = width
                    * mLogoDrawable.getIntrinsicHeight()
                    / mLogoDrawable.getIntrinsicWidth();

            mDrawRect.left = margin;
            mDrawRect.top = margin;
            mDrawRect.right = mDrawRect.left + width;
            mDrawRect.bottom = mDrawRect.top + height;

            mLogoDrawable.setBounds(mDrawRect);
            canvas.save();
            // Turns the logo back against the device orientation around its own centre, so 90
            // becomes 270 and 0 stays 0.
            canvas.rotate((360 - orientation) % 360, mDrawRect.centerX(),
                    mDrawRect.centerY());
            mLogoDrawable.draw(canvas);
            canvas.restore();

        }
    }

    /**
     * A resId of -1 turns the logo off.
     */
    public void setLogoImage(int resId) {
        mLogoDrawable = null;
        if (resId != -1) {
            mLogoDrawable = getResources().getDrawable(resId);
        }
        invalidate();
    }

    public boolean isCaptureAtOnce() {
        return mIsCaptureAtOnce;
    }

    public void setCaptureAtOnce(boolean isCaptureAtOnce) {
        mIsCaptureAtOnce = isCaptureAtOnce;
        invalidate();
    }

    public boolean isMultiCapture() {
        return mRow * mCol > 1;
    }

    public boolean isMultiCaptureStarted() {
        return mRow * mCol > 1 && mCaptureCount > 0 && !mIsCaptureAtOnce;
    }

    /**
     * Hands over ownership of the collage. After this, clear() no longer recycles it, and the next
     * setCapturedBitmap starts a new bitmap.
     */
    public Bitmap getCapturedBitmap() {
        Bitmap bmp = mCaptureBitmap;
        mCaptureBitmap = null;
        return bmp;
    }

    public boolean isCaptureDone() {
        return mCaptureCount >= mRow * mCol || mIsCaptureAtOnce;
    }

    /**
     * The count is capped at rows * cols, and no redraw is requested once the cap is hit.
     */
    public void increaseCaptureCount() {
        mCaptureCount++;
        if (mCaptureCount > mRow * mCol) {
            mCaptureCount = mRow * mCol;
        } else {
            invalidate();
        }
    }

    /**
     * Needs mCaptureCount > 0, so increaseCaptureCount must run first. Returns false without
     * drawing for a null frame or a zero count.
     */
    public boolean setCapturedBitmap(Bitmap original) {
        if (original != null && mCaptureCount > 0) {
            int h = original.getHeight();
            int w = original.getWidth();

            // The collage is sized from the first frame. For square grids with a short side under
            // RESIZE_MAX, it is doubled but capped: 1080x1440 gives 2160 > 1440, so scale =
            // 1440/1080 and the collage is 1440x1920.
            if (mCaptureBitmap == null) {
                float scale = 1;
                int min = Math.min(w, h);
                if (mCol == mRow && min < RESIZE_MAX) {
                    scale = RESIZE_SCALE;
                    if (min * scale > RESIZE_MAX) {
                        scale = (float) RESIZE_MAX / min;
                    }
                }

                mCaptureBitmap = Bitmap.createBitmap((int) (w * scale),
                        (int) (h * scale), original.getConfig());
            }

            Rect src = new Rect(0, 0, w, h);
            Rect dst = new Rect(0, 0, mCaptureBitmap.getWidth(),
                    mCaptureBitmap.getHeight());
            Rect[] rects = ScreenLayoutUtil.makeDivisionRect(dst, mRow, mCol,
                    false);
            // Cell count-1 is the target for this shot.
            dst = rects[mCaptureCount - 1];
            // For grids that are not square, only a centred slice of the frame is used, 1/rows of
            // its height and 1/cols of its width. For h = 1920 and 2 rows, src runs from 480 to
            // 1440. Square grids scale the whole frame into the cell.
            if (mCol != mRow) {
                int differ = h / mRow;
                int margin = h - differ;
                int half = margin / 2;
                src.top = half;
                src.bottom = src.top + differ;

                differ = w / mCol;
                margin = w - differ;
                half = margin / 2;
                src.left = half;
                src.right = src.left + differ;
            }

            Canvas canvas = new Canvas(mCaptureBitmap);
            // In capture-at-once mode the same slice fills every cell.
            if (mIsCaptureAtOnce) {
                for (int i = 0; i < rects.length; i++) {
                    canvas.drawBitmap(original, src, rects[i], null);
                }
            } else {
                canvas.drawBitmap(original, src, dst, null);
            }
            invalidate();
            return isCaptureDone();
        }
        return false;
    }

    /**
     * Any change clears the collage and count before the new values are stored. Setting the same
     * layout again keeps work in progress.
     */
    public void setScreenLayout(int col, int row, float ratio) {
        if (col != mCol || row != mRow || mRatio != ratio) {
            clear();
            mRow = row;
            mCol = col;
            mRatio = ratio;
        }
    }

    /**
     * Only the current collage is recycled; a backed-up bitmap is left alone.
     */
    public void clear() {
        if (mCaptureBitmap != null) {
            mCaptureBitmap.recycle();
            mCaptureBitmap = null;
        }
        // A redraw is skipped only when nothing was captured, capture-at-once is on, and there is
        // no logo.
        boolean invalidate = mCaptureCount != 0 || !mIsCaptureAtOnce;
        invalidate = invalidate || mLogoDrawable != null;
        mCaptureCount = 0;
        if (invalidate) {
            invalidate();
        }
    }

    /**
     * Moves the collage aside, so later shots start a fresh bitmap until restore().
     */
    public void backup() {
        mBackupCaptureBitmap = mCaptureBitmap;
        mCaptureBitmap = null;
        mBackupCaptureCount = mCaptureCount;
    }

    /**
     * Puts back the backed-up bitmap and count over the current ones. Without an earlier backup()
     * this sets the bitmap to null.
     */
    public void restore() {
        mCaptureBitmap = mBackupCaptureBitmap;
        mBackupCaptureBitmap = null;
        mCaptureCount = mBackupCaptureCount;
    }
}
