/*
 * Blurs the whole image and then runs a selective-focus pass over the blurred result, using the
 * inherited GLFilterGroup draw so the two filters run in the order they were added.
 */
package com.android.jcam.gl;

import android.graphics.PointF;

public class GLFilterGaussianSelectiveBlur extends GLFilterGroup {

    private GLFilterGaussianBlur mBlur;
    private GLFilterSelectiveFocus mSelectiveFocusFilter;

    public GLFilterGaussianSelectiveBlur() {
        this(1.0f);
    }

    public GLFilterGaussianSelectiveBlur(float blurSize) {
        mBlur = new GLFilterGaussianBlur(blurSize);
        addFilter(mBlur);

        mSelectiveFocusFilter = new GLFilterSelectiveFocus();
        addFilter(mSelectiveFocusFilter);

        // The blur already got blurSize from its constructor; the circle defaults go through the
        // same setters callers use later.
        setBlurSize(blurSize);
        setCircleRadius(0.46875f);
        setCirclePoint(new PointF(0.5f, 0.5f));
    }

    public void setBlurSize(float size) {
        mBlur.setBlurSize(size);
    }

    public void setCircleRadius(float percent) {
        mSelectiveFocusFilter.setCircleRadius(percent);
    }

    public void setCirclePoint(final PointF point) {
        mSelectiveFocusFilter.setCirclePoint(point);
    }

}
