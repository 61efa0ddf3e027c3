/*
 * Draws a continuous fall of small image flakes over the view, redrawn every frame. The
 * constructor loads and sizes six base drawables once. Each size change, and each orientation
 * change that `setDeviceOrientation` accepts, runs `resetSnowFall`. That method rebuilds the
 * off-screen bitmap, the start coordinates and one infinitely repeating `TranslateAnimation` per
 * flake, each wrapped in an `AnimateDrawable`. `onDraw` paints every flake into that bitmap at its
 * start coordinates, copies the bitmap to the screen and calls `invalidate()`, which schedules the
 * next frame without end.
 */
package com.android.jcam.snowfall;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;

import com.android.camera.util.CameraUtil;
import com.infinityApp.sweet_selfie_camera_photo.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class SnowFallView extends View {
    private static final String TAG = "SnowFallView";

    private static final int SNOW_SIZE_DP = 15;
    private static final int SNOW_SIZE_UP_DP = 1;
    private static final int DURATION = 3;

    private int snow_flake_count = 10;

    private final List<Drawable> drawables = new ArrayList<Drawable>();
    /**
     * Base drawables reused round-robin by `resetSnowFall` (flake i uses entry i % 6), so several
     * flakes share one `Drawable` instance.
     */
    private final Drawable snow_flake[] = new Drawable[6];

    /**
     * One {x, y} start position per flake, set in `resetSnowFall` and read by `onDraw`; its length
     * always equals `snow_flake_count`.
     */
    private int[][] coords;

    private SnowFallState mState = SnowFallState.STOP;
    private Bitmap mBitmap;
    private Canvas mCanvas;

    private int mDeviceOrientation;
    private static final int ORIENTATION_SKIP_DURATION = 1000;
    /**
     * Time of the first report of a differing orientation, or 0 when no change is pending.
     */
    private long mOrientationSkinTimeStamp;


    public SnowFallView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusable(true);
        setFocusableInTouchMode(true);

        final int snow_flake_size_dp = SNOW_SIZE_DP;
        final int snow_flake_size_up_dp = SNOW_SIZE_UP_DP;

        int snow_flake_size = CameraUtil.dpToPixel(snow_flake_size_dp);
        int snow_flake_size_up = CameraUtil.dpToPixel(snow_flake_size_up_dp);

        final int[] alphas = new int[] { 0xFFFFFFFF, 0xCCFFFFFF, 0x55FFFFFF };
        final int[] snow_flake_res = new int[] {
                R.drawable.home_macroncolor1,
                R.drawable.home_macroncolor2,
                R.drawable.home_macroncolor3,
                R.drawable.home_macroncolor4,
                R.drawable.home_macroncolor5,
                R.drawable.home_macroncolor6,
        };

        // Each drawable is one dp step larger than the previous one, so the six sizes run from 15
        // dp to 20 dp, and all are drawn at alpha 150 of 255.
        for(int i = 0; i < snow_flake.length; i++) {
            final int size = snow_flake_size + (i * snow_flake_size_up);
            Resources res = context.getResources();
            Drawable drawable = res.getDrawable(snow_flake_res[i]);
            drawable.setBounds(0, 0, size,size );
            drawable.setAlpha(150);
            snow_flake[i] = drawable;
        }
    }

    public static enum SnowFallState {
        STOP,
        PAUSE,
        PLAY,
    }

    public void setSnowFallState(SnowFallState state) {
        mState = state;
    }

    /**
     * Debounces orientation reports. A new value is applied only when it is reported again more
     * than 1000 ms after the first differing report. Example: a report of 90 at t=0 stores t, and
     * a report of 90 at t=1200 applies it and rebuilds the fall. Reporting the current orientation
     * in between clears the pending timestamp, so the wait starts over.
     */
    public void setDeviceOrientation(int orientation) {
        if (orientation != mDeviceOrientation) {
            if (mOrientationSkinTimeStamp == 0) {
                mOrientationSkinTimeStamp = System.currentTimeMillis();
            } else {
                long timeStamp = System.currentTimeMillis();
                if (timeStamp - mOrientationSkinTimeStamp > ORIENTATION_SKIP_DURATION) {
                    mDeviceOrientation = orientation;
                    resetSnowFall();
                    mOrientationSkinTimeStamp = 0;
                }
            }
        } else {
            mOrientationSkinTimeStamp = 0;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resetSnowFall();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The shared bitmap is cleared to transparent before each frame. Without this, earlier
        // flake positions would leave trails. `onDraw` requires `onSizeChanged` to have created
        // `mBitmap` first.
        mBitmap.eraseColor(0);
        for(int i = 0; i < snow_flake_count; i++) {
            final Drawable drawable = drawables.get(i);

            mCanvas.save();
            mCanvas.translate(coords[i][0], coords[i][1]);
            drawable.draw(mCanvas);
            mCanvas.restore();
        }

        canvas.drawBitmap(mBitmap, 0, 0, null);
        // Requesting a redraw from inside `onDraw` keeps the animation running continuously.
        invalidate();
    }

    /**
     * Requires a width and height larger than the biggest flake and at least 5 px. Otherwise
     * `createBitmap` or `Random.nextInt` receives a non-positive value and throws.
     */
    private void resetSnowFall() {
        int orientation = mDeviceOrientation;
        final int w = getWidth();
        final int h = getHeight();

        if(null != mBitmap && !mBitmap.isRecycled()) {
            mBitmap.recycle();
        }
        mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        mCanvas = new Canvas(mBitmap);

        final Random rand = new Random();
        final Interpolator interpolator = new LinearInterpolator();
        // One flake per 40 px of the longer side, so a 1080x1920 view gets 48 flakes.
        snow_flake_count = Math.max(w, h) / 40;
        coords = new int[snow_flake_count][];
        drawables.clear();
        for (int i = 0; i < snow_flake_count; i ++) {
            final Drawable snow_flake_drawable = snow_flake[i % snow_flake.length];
            final int snow_flake_size = snow_flake_drawable.getBounds().width();

            // The duration in ms grows with height. For h=1920 it lies between 5760 and 15359 ms.
            final int duration = h * DURATION + rand.nextInt(h * 5);
            float fromXDelta = 0;
            float toXDelta = 0;
            float fromYDelta = 0;
            float toYDelta = 0;

            // A random delay of up to h*20 ms spreads the flakes' first appearance so they do not
            // all enter together.
            int startOffest = rand.nextInt(h * 20);

            // Picks the travel direction from the orientation in quarter turns. For 0 and any
            // unmatched value, the flake starts above the top edge and falls by h plus its size.
            // For 1, it starts left of the view and moves right. For 2, it starts at the bottom
            // and moves up. For 3, it starts at the right and moves left.
            switch (orientation / 90) {
            case 1:
                coords[i] = new int[] { -snow_flake_size, rand.nextInt(h - snow_flake_size) };
                fromXDelta = 0;
                toXDelta = w + snow_flake_size;
                fromYDelta = 0;
                toYDelta = w / 10 - rand.nextInt(w / 5);
                break;
            case 2:
                coords[i] = new int[] { rand.nextInt(w - snow_flake_size), - snow_flake_size };
                fromXDelta = h / 10 - rand.nextInt(h / 5);
                toXDelta = 0;
                fromYDelta = h + snow_flake_size;
                toYDelta = 0;
                break;
            case 3:
                coords[i] = new int[] { -snow_flake_size, rand.nextInt(h - snow_flake_size) };
                fromXDelta = w + snow_flake_size;
                toXDelta = 0;
                fromYDelta = w / 10 - rand.nextInt(w / 5);
                toYDelta = 0;
                break;
            default:
                coords[i] = new int[] { rand.nextInt(w - snow_flake_size), - snow_flake_size };
                fromXDelta = 0;
                // The sideways drift lies in the range (-h/10, h/10], because `nextInt(h/5)`
                // returns a value from 0 to h/5-1.
                toXDelta = h / 10 - rand.nextInt(h / 5);
                fromYDelta = 0;
                toYDelta = h + snow_flake_size;
            }

            final Animation animation = new TranslateAnimation(
                    fromXDelta, toXDelta, fromYDelta, toYDelta
            );

            animation.setDuration(duration);
            animation.setRepeatCount(Animation.INFINITE);
            // The float constructor uses absolute deltas, so the sizes passed here do not change
            // the resolved movement.
            animation.initialize(10, 10, 10, 10);
            animation.setInterpolator(interpolator);

            drawables.add(new AnimateDrawable(snow_flake_drawable, animation));
            animation.setStartOffset(startOffest);
            // `startNow` marks the current time as the start, and the start offset set just before
            // it delays the first run.
            animation.startNow();
        }
    }
}
