/*
 * Draws a timestamp image over the camera preview and lets the user drag it with one finger and
 * resize it with a pinch. setTimeStamp builds the bitmap and its source rect. layout then centers
 * a default draw rect and computes mBound, the band of the view that the picture covers; the areas
 * above and below that band are shaded. A registered time tick swaps in a fresh bitmap, each
 * finished drag or pinch saves the rect through AppSettings, and drawOnBitmap maps the same rect
 * onto the captured photo.
 */
package com.android.jcam.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.android.camera.ui.OverlayRenderer;
import com.android.jcam.AppSettings;
import com.android.jcam.submenu.TimeStampManager;
import com.android.jcam.util.TimeTickHelper;

import java.util.Date;

public class TimeStampRenderer extends OverlayRenderer implements ScaleGestureDetector.OnScaleGestureListener {

    private static final String TAG = "TimeStampRenderer";
    /**
     * Fractions of the renderer width: a new stamp starts at 70% of it, and checkValidDrawRect and
     * onScale keep it from shrinking below 20%.
     */
    private static final float DEFAULT_SCALE = 0.7F;
    private static final float MIN_SCALE = 0.2F;
    private static final float MAX_SCALE = 1.0F;

    private TimeStampManager.TimeStamp mTimeStamp;

    // multi-touch flag
    private boolean mIsScaling;

    /**
     * mIsPressed marks a single finger held on the stamp, which drives dragging and the corner
     * highlight. mIsSecPressed marks a second pointer that landed on the stamp, and it stops
     * dragging until that pointer lifts.
     */
    private boolean mIsPressed = false;
    private boolean mIsSecPressed = false;

    private ScaleGestureDetector mDetector;

    private int mDeadZone;
    /**
     * Last touch point seen; it is moved on each ACTION_MOVE so drag offsets are incremental.
     */
    private Point mDown;
    private Bitmap mRenderBitmmap;
    /**
     * Full bounds of the current bitmap; null when there is no usable bitmap, which turns off
     * drawing.
     */
    private Rect mSrcRect;
    /**
     * Stamp position in this renderer's coordinates, kept unrotated; rotation is applied only at
     * draw time.
     */
    private Rect mDrawRect;
    private boolean mIsEnabled;
    private int mOrientation;
    /**
     * Picture height divided by width, as trimHeight uses it: the default 4/3 on a 1080-wide view
     * gives a 1440-high band.
     */
    private float mRatio;

    private Rect mBound;

    private TimeTickHelper mTimeTickHelper;
    /**
     * Replaces only the bitmap and keeps mSrcRect and mDrawRect, so the new time text is drawn
     * into the existing rects.
     */
    private Runnable mTimeTick = new Runnable() {
        @Override
        public void run() {
            // refresh time text.
            if (mRenderBitmmap != null) {
                mRenderBitmmap.recycle();
                mRenderBitmmap = null;
            }
            if (mTimeStamp != null) {
                mRenderBitmmap = mTimeStamp.getTimeStampBitmap(getContext(), new Date());
                update();
            }
        }
    };

    /**
     * Starts hidden and disabled. The fill paint is translucent black for the shaded areas, and
     * the stroke paint draws the pink 10-pixel corner marks.
     */
    public TimeStampRenderer(Context ctx, TimeTickHelper timeTickHelper) {
        mTimeTickHelper = timeTickHelper;
        setVisible(false);
        mDown = new Point();
        mDeadZone = 0;
        mIsEnabled = false;

        mOrientation = 0;
        mRatio = 4.0F / 3F;

        mBound = new Rect();

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setColor(0xcc000000);
        mPaint.setStyle(Paint.Style.FILL);

        mPressedPaint = new Paint();
        mPressedPaint.setStyle(Paint.Style.STROKE);
        mPressedPaint.setStrokeWidth(10);
        mPressedPaint.setColor(0xfff4a8d9);

        mDetector = new ScaleGestureDetector(ctx, this);
    }

    private void debugLog(String message) {
    }

    /**
     * The old bitmap is recycled before it is replaced. If the new bitmap is missing or empty,
     * mSrcRect stays null and nothing is drawn, but the tick is still registered. Passing null
     * clears the rect and unregisters the tick.
     */
    public void setTimeStamp(TimeStampManager.TimeStamp t) {
        mTimeStamp = t;
        mSrcRect = null;
        if (mRenderBitmmap != null) {
            mRenderBitmmap.recycle();
            mRenderBitmmap = null;
        }
        if (t != null) {
            mRenderBitmmap = t.getTimeStampBitmap(getContext(), new Date());
            if (mRenderBitmmap != null && mRenderBitmmap.getWidth() > 0
                    && mRenderBitmmap.getHeight() > 0) {
                mSrcRect = new Rect(0, 0, mRenderBitmmap.getWidth(), mRenderBitmmap.getHeight());
                // Nulled so that layout recenters the new stamp if the view has no size yet.
                mDrawRect = null;
                // if the renderer is already layouted, let's adjust the new
                // draw rect
                if (getWidth() > 0 && getHeight() > 0) {
                    resetDrawRect();
                }
            }
            if (mTimeTickHelper != null) {
                mTimeTickHelper.register(mTimeTick);
            }
        } else {
            mDrawRect = null;
            if (mTimeTickHelper != null) {
                mTimeTickHelper.unregister(mTimeTick);
            }
        }
    }

    public void updateDrawRect(Rect rect) {
        AppSettings.writeTimeStampDrawRect(getContext(), rect);
    }

    /**
     * Keeps the current rect when nothing has been stored.
     */
    public void restoreDrawRectIfNeeded() {
        Rect rect = AppSettings.readTimeStampDrawRect(getContext());
        if (rect != null) {
            mDrawRect = rect;
        }
    }

    public void clearDrawRect() {
        updateDrawRect(null);
        // resetDrawRect reads mSrcRect, so this needs a timestamp with a valid bitmap once the
        // view is laid out.
        resetDrawRect();
    }

    public TimeStampManager.TimeStamp getTimestamp() {
        return mTimeStamp;
    }

    /**
     * update and make the bound height equals to ratio
     */
    private void trimHeight(Rect bound, float ratio) {
        // new height offset by centerY of its original bound
        int dY = (int) (bound.width() * ratio / 2);
        // trim the height so it math ratio
        int top = bound.centerY() - dY;
        // Example: a 1080x1920 view centered at y 960 with ratio 4/3 gives dY 720, so the band
        // runs from 240 to 1680.
        int bottom = bound.centerY() + dY;
        bound.top = top;
        bound.bottom = bottom;
    }

    public void setRatio(float ratio) {
        // The bound is rebuilt from the full view and then trimmed. layout calls this each time,
        // so the band follows the view's size.
        mRatio = ratio;
        mBound.left = 0;
        mBound.right = getWidth();
        mBound.top = 0;
        mBound.bottom = getHeight();
        // calculate a new bond based on the picture ratio.
        trimHeight(mBound, ratio);
        update();
    }

    public void setOrientation(int orientation) {
        // Same orientation is a no-op; a hidden renderer stores the value without redrawing.
        if (orientation == mOrientation) {
            return;
        }
        mOrientation = orientation;
        if (isVisible()) {
            update();
        }
    }

    public void setEnabled(boolean enabled) {
        mIsEnabled = enabled;
    }

    public boolean isEnabled() {
        return mIsEnabled;
    }

    @Override
    public boolean needRedraw() {
        return false;
    }

    /**
     * Scales the on-screen rect, taken from the picture bound's top, to the bitmap's size by the
     * width ratio alone. Example: a 1080-wide view and a 4320-wide photo give ratio 4, so left 100
     * becomes 400. The rotation is the same reversal that onDraw uses.
     */
    public void drawOnBitmap(final Bitmap bitmap, int orientation) {
        if (bitmap == null) {
            return;
        }
        Canvas canvas = new Canvas(bitmap);
        if (mRenderBitmmap != null && mSrcRect != null && mDrawRect != null) {
            float ratio = bitmap.getWidth() / (float) getWidth();
            final Rect dest = new Rect();
            dest.left = (int) (mDrawRect.left * ratio);
            // Stamp edges are scaled by the width ratio alone, so the picture band's aspect must
            // match the photo for the vertical placement to line up.
            dest.top = (int) ((mDrawRect.top - mBound.top) * ratio);
            dest.right = (int) (mDrawRect.right * ratio);
            dest.bottom = (int) ((mDrawRect.bottom - mBound.top) * ratio);
            canvas.save();
            canvas.rotate((360 - orientation) % 360,
                    dest.centerX(), dest.centerY());
            canvas.drawBitmap(mRenderBitmmap, mSrcRect, dest, null /* paint */);
            canvas.restore();
        }
    }

    private void resetDrawRect() {
        final int width = getWidth();
        final int height = getHeight();
        if (width <= 0 || height <= 0) {
            // let's wait for layout to do the reset.
            return;
        }
        int drawWidth = (int) (width * DEFAULT_SCALE);
        // Height follows the bitmap aspect. Example: a 1080-wide view gives drawWidth 756, and a
        // 400x100 bitmap gives drawHeight 189. The rect is then centered, so its left edge is 162.
        int drawHeight = mSrcRect.height() * drawWidth / mSrcRect.width();
        mDrawRect = new Rect(0, 0, drawWidth, drawHeight);
        mDrawRect.offsetTo((width - drawWidth) / 2, (height - drawHeight) / 2);
        update();
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (mRenderBitmmap != null && mSrcRect != null && mDrawRect != null) {
            // rotate reverse direction
            int orientation = (360 - mOrientation) % 360;
            canvas.save();
            canvas.rotate(orientation, mDrawRect.centerX(),
                    mDrawRect.centerY());
            canvas.drawBitmap(mRenderBitmmap, mSrcRect, mDrawRect, null /* paint */);
            if (mIsPressed) {
                drawPressedRect(canvas, mDrawRect);
            }
            canvas.restore();

            // paint extra bars top and bottom
            if (mBound != null && mBound.width() > 0 && mBound.height() > 0
                    && mBound.height() != getHeight()) {
                Rect other = new Rect(mBound);
                other.top = 0;
                other.bottom = mBound.top;
                canvas.drawRect(other, mPaint);

                other.top = mBound.bottom;
                other.bottom = getHeight();
                canvas.drawRect(other, mPaint);
            }
        }
    }

    // draw the rect in 4 angle with 4 line
    private void drawPressedRect(Canvas canvas, Rect dest) {
        int left = dest.left;
        int top = dest.top;
        int right = dest.right;
        int bottom = dest.bottom;
        // every corner part is 1/6 of the height of the rect
        int height = dest.height() / 6;
        // The path is reused across draws and reset each time; each corner's two arms share one
        // length.
        if (mPath == null) {
            mPath = new Path();
        }
        mPath.reset();
        mPath.moveTo(left, top + height);
        mPath.lineTo(left, top);
        mPath.lineTo(left + height, top);

        mPath.moveTo(left, bottom - height);
        mPath.lineTo(left, bottom);
        mPath.lineTo(left + height, bottom);

        mPath.moveTo(right - height, top);
        mPath.lineTo(right, top);
        mPath.lineTo(right, top + height);

        mPath.moveTo(right, bottom - height);
        mPath.lineTo(right, bottom);
        mPath.lineTo(right - height, bottom);

        canvas.drawPath(mPath, mPressedPaint);
    }

    private Paint mPaint;
    private Paint mPressedPaint;
    /**
     * Lazily created and reused, so no Rect or Path is allocated on each touch or draw.
     */
    private Rect mHitRect;
    private Path mPath;

    @Override
    public void layout(int left, int top, int right, int bottom) {
        super.layout(left, top, right, bottom);
        // Only a missing rect is recentered, so a restored or dragged position survives relayout;
        // the picture band is then recomputed for the new size.
        if (mSrcRect != null && mDrawRect == null) {
            resetDrawRect();
        }

        setRatio(mRatio);
    }

    @Override
    public boolean handlesTouch() {
        return true;
    }

    /**
     * Size limits are applied before position. Example: at width 1080 the minimum is 216, so a
     * 150-wide rect is scaled by 1.44. With roughly set, as in dragging, the stamp may hang half
     * its own size past each edge; otherwise it is kept fully inside. The extra -1 keeps right and
     * bottom strictly below the limit.
     */
    private void checkValidDrawRect(boolean roughly) {
        if (mDrawRect == null || mDrawRect.width() == 0 || mDrawRect.height() == 0) {
            return;
        }
        final int width = getWidth();
        final int height = getHeight();
        // keep the size within the renderer's limits
        if (mDrawRect.width() < width * MIN_SCALE) {
            float scale = width * MIN_SCALE / mDrawRect.width();
            scaleDrawRect(scale);
        }
        if (mDrawRect.width() > width) {
            float scale = (float) width / mDrawRect.width();
            scaleDrawRect(scale);
        }
        if (mDrawRect.height() > height) {
            float scale = (float) height / mDrawRect.height();
            scaleDrawRect(scale);
        }
        int restricL = roughly ? (-mDrawRect.width() / 2) : 0;
        int restricR = roughly ? width + mDrawRect.width() / 2 : width;
        int restricT = roughly ? (-mDrawRect.height() / 2) : 0;
        int restricB = roughly ? height + mDrawRect.height() / 2 : height;

        if (mDrawRect.left < restricL) {
            mDrawRect.offset(-(mDrawRect.left - restricL), 0);
        }
        if (mDrawRect.right >= restricR) {
            mDrawRect.offset(restricR - mDrawRect.right - 1, 0);
        }
        if (mDrawRect.top < restricT) {
            mDrawRect.offset(0, -(mDrawRect.top - restricT));
        }
        if (mDrawRect.bottom >= restricB) {
            mDrawRect.offset(0, restricB - mDrawRect.bottom - 1);
        }
    }

    private void scaleDrawRect(float scale) {
        // Keeps the center and scales the width, then rebuilds the half-height from the bitmap
        // aspect, so the rect regains the bitmap's shape. mRenderBitmmap must be non-null.
        // Example: a 400-wide rect scaled by 1.5 gives margin 300, and a 400x100 bitmap gives
        // heightHalf 75.
        int margin = (int) (mDrawRect.width() * scale / 2);
        int heightHalf = mRenderBitmmap.getHeight() * margin / mRenderBitmmap.getWidth();
        int left = mDrawRect.centerX() - margin;
        int right = mDrawRect.centerX() + margin;
        int top = mDrawRect.centerY() - heightHalf;
        int bottom = mDrawRect.centerY() + heightHalf;
        mDrawRect.left = left;
        mDrawRect.right = right;
        mDrawRect.top = top;
        mDrawRect.bottom = bottom;
    }

    // roughly test if these point hit on the rotate rect
    private boolean hitTest(int x, int y) {
        Rect target = mDrawRect;
        // check whether the rect is rotated sideways
        if (mOrientation % 180 == 0) {
            target = mDrawRect;
        } else {
            // if it is, which means the corners of the rect is inverted, so
            // let's measure it.
            // for example, the width of a rotated rect will be the height of
            // its origin and height-->width
            int width = mDrawRect.height() / 2;
            int height = mDrawRect.width() / 2;
            int cX = mDrawRect.centerX();
            int cY = mDrawRect.centerY();
            if (mHitRect == null) {
                mHitRect = new Rect();
            }
            mHitRect.left = cX - width;
            mHitRect.right = cX + width;
            mHitRect.top = cY - height;
            mHitRect.bottom = cY + height;
            target = mHitRect;
        }
        return target.contains(x, y);
    }

    @Override
    public boolean onTouchEvent(MotionEvent evt) {
        int x = (int) evt.getX();
        int y = (int) evt.getY();
        int action = evt.getActionMasked();
        // A new gesture clears both press flags; only a DOWN on the stamp claims the gesture.
        if (action == MotionEvent.ACTION_DOWN) {
            debugLog("MotionEvent.ACTION_DOWN");
            mIsSecPressed = false;
            mIsPressed = false;
            if (mDrawRect != null && hitTest(x, y)) {
                mIsPressed = true;
                mIsScaling = false;
                mDown.x = x;
                mDown.y = y;
                // The detector gets the DOWN too, so it tracks the pinch from its first pointer.
                mDetector.onTouchEvent(evt);
                return true;
            }
        } else if (MotionEvent.ACTION_POINTER_DOWN == evt.getActionMasked()) {
            // Only the newly added pointer is hit-tested; it must also land on the stamp to count
            // as a pinch on it.
            int first = evt.getActionIndex();
            x = (int) evt.getX(first);
            y = (int) evt.getY(first);
            debugLog("MotionEvent.ACTION_POINTER_DOWN, x:" + x + " y:" + y);
            if (mDrawRect != null && hitTest(x, y)) {
                mIsSecPressed = true;
                boolean preState = mIsPressed;
                mIsPressed = false;
                if (preState) {
                    update();
                }
            }
        }

        // Gestures that did not start on the stamp are left for other handlers.
        if (!mIsPressed && !mIsSecPressed) {
            return false;
        }

        mDetector.onTouchEvent(evt);

        // While a second pointer is down or a pinch is active, events are consumed without moving
        // the stamp.
        if (mIsSecPressed || mIsScaling) {
            return true;
        }

        if (MotionEvent.ACTION_POINTER_DOWN == evt.getActionMasked()) {
            return true;
        }

        // Lifting either finger of a pinch ends the press, so the remaining finger does not drag
        // the stamp.
        if (MotionEvent.ACTION_POINTER_UP == evt.getActionMasked()) {
            debugLog("MotionEvent.ACTION_POINTER_UP");
            mIsSecPressed = false;
            mIsPressed = false;
            update();
            return true;
        }

        if (!mIsPressed) {
            return false;
        }

        if (action == MotionEvent.ACTION_MOVE) {
            debugLog("MotionEvent.ACTION_MOVE");
            int canvasOffsetX = x - mDown.x;
            int canvasOffsetY = y - mDown.y;

            if (mDrawRect != null) {
                // The offset is the delta since the last event, then clamped loosely so the stamp
                // may sit partly off screen.
                mDrawRect.offset(canvasOffsetX, canvasOffsetY);
                checkValidDrawRect(true);
                update();
                mDown.x = x;
                mDown.y = y;
            }
            return true;
        } else if (action == MotionEvent.ACTION_UP) {
            debugLog("MotionEvent.ACTION_UP");
            // Position is saved only when the finger lifts, not on each move.
            updateDrawRect(mDrawRect);
            mIsPressed = false;
            update();
            return true;
        } else if (action == MotionEvent.ACTION_CANCEL) {
            Log.d(TAG, "MotionEvent.ACTION_CANCEL");
        }
        return false;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        float scaleFactor = detector.getScaleFactor();
        if (mDrawRect != null) {
            float scale = scaleFactor;
            // Scale changes are magnified by 2.5 around 1. Example: factor 1.1 gives 1.25 and 0.9
            // gives 0.75. A step that would go below 20% of the width is dropped whole. After a
            // step, the stamp is clamped fully inside the view.
            scale += (scaleFactor - 1.0F) * 1.5F;

            if (mDrawRect.width() * scale < getWidth() * MIN_SCALE) {
                return true;
            }
            scaleDrawRect(scale);
            checkValidDrawRect(false);
            update();
        }
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        debugLog("onScaleBegin");
        // Setting this flag makes onTouchEvent stop dragging for the rest of the pinch.
        mIsScaling = true;
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        debugLog("onScaleEnd");
        mIsScaling = false;
        // A resize is saved once, when the pinch ends.
        updateDrawRect(mDrawRect);
    }

}
