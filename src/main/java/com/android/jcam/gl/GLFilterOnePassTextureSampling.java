/*
 * Single-pass sampling filter that gives its fragment shader a sampling step for each axis.
 * Subclasses store the ratios with setRatio. onInit looks up the texelWidthOffset and
 * texelHeightOffset uniforms once the program exists, and every onPreDraw uploads both ratios
 * divided by FRACTION_OF_WIDTH.
 */
package com.android.jcam.gl;

import android.opengl.GLES20;

class GLFilterOnePassTextureSampling extends GLFilterBase {
    private float mRatioWidth;
    private float mRatioHeight;
    private int mTexelWidthOffsetLocation;
    private int mTexelHeightOffsetLocation;

    /**
     * Instantiates a new GL filter one pass texture sampling.
     *
     * @param vertexShader   the vertexShader
     * @param fragmentShader the fragmentShader
     */
    public GLFilterOnePassTextureSampling(final String vertexShader, final String fragmentShader) {
        super(vertexShader, fragmentShader);
    }

    /**
     * set texel size ratio
     *
     * @param texelWidthRatio  the texelWidthRatio
     * @param texelHeightRatio the texelHeightRatio
     */
    protected void setRatio(final float texelWidthRatio, final float texelHeightRatio) {
        mRatioWidth = texelWidthRatio;
        mRatioHeight = texelHeightRatio;
    }

    @Override
    protected void onInit() {
        // Runs first because it creates the program whose uniform locations are queried below.
        super.onInit();
        mTexelWidthOffsetLocation = GLES20.glGetUniformLocation(getProgram(), "texelWidthOffset");
        checkGlError("texelWidthOffset");
        mTexelHeightOffsetLocation = GLES20.glGetUniformLocation(getProgram(), "texelHeightOffset");
        checkGlError("texelHeightOffset");
    }

    @Override
    protected void onPreDraw() {
        super.onPreDraw();
        float texelSizeWidth = mRatioWidth;
        float texelSizeHeight = mRatioHeight;
        // Both axes are divided by the same FRACTION_OF_WIDTH constant, so equal ratios give equal
        // steps on both axes.
        setFloat(mTexelWidthOffsetLocation, texelSizeWidth / FRACTION_OF_WIDTH);
        checkGlError("mTexelWidthOffsetLocation");
        setFloat(mTexelHeightOffsetLocation, texelSizeHeight / FRACTION_OF_WIDTH);
        checkGlError("mTexelHeightOffsetLocation");
    }
}
