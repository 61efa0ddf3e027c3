/*
 * Stand-in for the AOSP camera's OverlayRenderer, which can't be had here: something drawn on a
 * RenderOverlay view, laid out to its size and, if it handles touch, given its touches.
 */
package com.android.camera.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;

public abstract class OverlayRenderer {
    private RenderOverlay mOverlay;
    private boolean mVisible;
    protected int mLeft, mTop, mRight, mBottom;

    void setOverlay(RenderOverlay overlay) {
        mOverlay = overlay;
    }

    public void setVisible(boolean visible) {
        mVisible = visible;
        update();
    }

    public boolean isVisible() {
        return mVisible;
    }

    public boolean handlesTouch() {
        return false;
    }

    public boolean onTouchEvent(MotionEvent evt) {
        return false;
    }

    public abstract void onDraw(Canvas canvas);

    /** True keeps the overlay drawing frame after frame. */
    public boolean needRedraw() {
        return false;
    }

    public void layout(int left, int top, int right, int bottom) {
        mLeft = left;
        mTop = top;
        mRight = right;
        mBottom = bottom;
    }

    /** The overlay's context; null until the renderer is added to one. */
    protected Context getContext() {
        return mOverlay != null ? mOverlay.getContext() : null;
    }

    public int getWidth() {
        return mRight - mLeft;
    }

    public int getHeight() {
        return mBottom - mTop;
    }

    /** Asks the overlay to draw again. */
    protected void update() {
        if (mOverlay != null) {
            mOverlay.invalidate();
        }
    }
}
