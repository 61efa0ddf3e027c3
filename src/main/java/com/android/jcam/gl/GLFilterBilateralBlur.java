/*
 * Edge-preserving blur built from two passes of the same shader pair, added to the group in order.
 * The first pass samples along x, the second along y, and both use the same distance normalization
 * factor.
 */
package com.android.jcam.gl;

import android.content.Context;

import com.infinityApp.sweet_selfie_camera_photo.R;

/**
 * 双边模糊滤镜
 */
public class GLFilterBilateralBlur extends GLFilterGroup {
    protected GLFilterBilateralTextureSampling mFilter1;
    protected GLFilterBilateralTextureSampling mFilter2;

    public GLFilterBilateralBlur(Context context) {
        this(context, 1.0f);
    }

    public GLFilterBilateralBlur(Context context, float amount) {
        super(null);

        String vs = GlUtil.readTextFileFromRawResource(context, R.raw.bilateral_blur_vertex_shader);
        String fs = GlUtil.readTextFileFromRawResource(context, R.raw.bilateral_blur_fragment_shader);
        mFilter1 = new GLFilterBilateralTextureSampling(vs, fs);
        addFilter(mFilter1);

        mFilter2 = new GLFilterBilateralTextureSampling(vs, fs);
        addFilter(mFilter2);

        setBlurSize(amount);
        // Default normalization factor of 10 applies until setDistanceNormalizationFactor is
        // called.
        setDistanceNormalizationFactor(10.0f);
    }

    /**
     * Sets the blur size.
     */
    protected void setBlurSize(float size) {
        setTexlOffsetRatio(size);
    }

    /**
     * Splits the blur into a horizontal step (ratio, 0) and a vertical step (0, ratio). Each step
     * is later divided by 720, so an amount of 1 means offsets of 1/720 in texture units.
     */
    private void setTexlOffsetRatio(float ratio) {
        mFilter1.setRatio(ratio, 0.0f);
        mFilter2.setRatio(0.0f, ratio);
    }

    public void setDistanceNormalizationFactor(float newValue) {
        mFilter1.setDistanceNormalizationFactor(newValue);
        mFilter2.setDistanceNormalizationFactor(newValue);
    }

}
