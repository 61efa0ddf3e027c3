/*
 * Stand-in for the AOSP camera's RenderOverlay, which can't be had here: the view OverlayRenderers
 * draw on. It lays each out to its own size, draws the visible ones in the order added and hands a
 * touch to the first visible one that handles touch and takes it.
 */
package com.android.camera.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

public class RenderOverlay extends View {
    private final ArrayList<OverlayRenderer> mRenderers = new ArrayList<OverlayRenderer>();

    public RenderOverlay(Context context) {
        super(context);
    }

    public RenderOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addRenderer(OverlayRenderer renderer) {
        mRenderers.add(renderer);
        renderer.setOverlay(this);
        if (getWidth() > 0) {
            renderer.layout(0, 0, getWidth(), getHeight());
        }
        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        for (OverlayRenderer renderer : mRenderers) {
            renderer.layout(0, 0, right - left, bottom - top);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        boolean redraw = false;
        for (OverlayRenderer renderer : mRenderers) {
            if (renderer.isVisible()) {
                renderer.onDraw(canvas);
                redraw |= renderer.needRedraw();
            }
        }
        if (redraw) {
            invalidate();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        for (OverlayRenderer renderer : mRenderers) {
            if (renderer.isVisible() && renderer.handlesTouch() && renderer.onTouchEvent(event)) {
                return true;
            }
        }
        return false;
    }
}
