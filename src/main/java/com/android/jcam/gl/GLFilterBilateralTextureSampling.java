/*
 * Single bilateral sampling pass. At init it looks up three uniforms by name. Before each draw it
 * uploads the stored ratios as texel offsets and uploads the normalization factor. The shader must
 * declare texelWidthOffset, texelHeightOffset and distanceNormalizationFactor.
 */
package com.android.jcam.gl;

import android.opengl.GLES20;

class GLFilterBilateralTextureSampling extends GLFilterBase {
    private int mTexelWidthOffsetLocation;
    private int mTexelHeightOffsetLocation;
    /**
     * Sampling steps as multiples of a 1/720 texel; 0 disables sampling along that axis.
     */
    private float mRatioWidth;
    private float mRatioHeight;
    private float mDistanceNormalizationFactor;
    private int mDistanceNormalizationFactorUniform;

    public GLFilterBilateralTextureSampling(String vs, String fs) {
        super(vs, fs);
    }

    protected void setRatio(float w, float h) {
        mRatioWidth = w;
        mRatioHeight = h;
    }

    public void setDistanceNormalizationFactor(float newValue) {
        mDistanceNormalizationFactor = newValue;
    }

    @Override
    protected void onInit() {
        super.onInit();

        // Runs after super.onInit, because the lookup needs the linked program from getProgram.
        mTexelWidthOffsetLocation = GLES20.glGetUniformLocation(getProgram(), "texelWidthOffset");
        checkGlError("texelWidthOffset");
        mTexelHeightOffsetLocation = GLES20.glGetUniformLocation(getProgram(), "texelHeightOffset");
        checkGlError("texelHeightOffset");
        mDistanceNormalizationFactorUniform = GLES20.glGetUniformLocation(getProgram(),
                "distanceNormalizationFactor");
        checkGlError("distanceNormalizationFactor");
    }

    @Override
    protected void onPreDraw() {
        super.onPreDraw();

        // Copies the fields into locals so each draw uses one consistent set of values.
        final float ratioWidth = mRatioWidth;
        final float ratioHeight = mRatioHeight;
        final float distanceNormalizationFactor = mDistanceNormalizationFactor;

        // For example, a ratio of 2 uploads 2/720 ≈ 0.00278 as the horizontal offset.
        setFloat(mTexelWidthOffsetLocation, ratioWidth / FRACTION_OF_WIDTH);
        checkGlError("mTexelWidthOffsetLocation");
        setFloat(mTexelHeightOffsetLocation, ratioHeight / FRACTION_OF_WIDTH);
        checkGlError("mTexelHeightOffsetLocation");
        setFloat(mDistanceNormalizationFactorUniform, distanceNormalizationFactor);
        checkGlError("mDistanceNormalizationFactorUniform");
    }
}
