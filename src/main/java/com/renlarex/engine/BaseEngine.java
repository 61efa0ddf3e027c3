package com.renlarex.engine;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.renlarex.jdk.datastruct.JBitmap;

/**
 * An engine in EngineProcessor's list: it gets each preview frame and each captured image, and may
 * draw over the preview. Results below 0 are errors.
 */
public abstract class BaseEngine {

    protected int mPriority;
    /**
     * Off until setFlipHorizontal; an engine reporting coordinates mirrors them when set, as
     * FaceDetector does.
     */
    protected boolean mFlipH = false;

    public abstract String getTag();

    public void setPriority(int priority) {
        mPriority = priority;
    }

    /**
     * The defaults do nothing and report 0, success.
     */
    public int create() {
        return 0;
    }

    public int destroy() {
        return 0;
    }

    /** True when the engine needs the preview drawn by the processor (it changes the frame). */
    public boolean needRenderMode() {
        return false;
    }

    public void setFlipHorizontal(boolean flip) {
        mFlipH = flip;
    }

    public int processImage(Bitmap bitmap, int orientation) {
        return 0;
    }

    /**
     * The one step every engine must supply; FaceDetector returns its face count here.
     */
    public abstract int processPreview(JBitmap frame);

    public void drawOverlay(Canvas canvas) {
    }
}
