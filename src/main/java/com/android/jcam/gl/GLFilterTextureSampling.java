/*
 * Renders a separable sample in two draws with one program. The first draw writes into a private
 * frame buffer with only a horizontal offset, and the second reads that buffer's texture and
 * writes into the output with only a vertical offset. setOutputSize must run before drawing so the
 * private buffer matches the output size. init and destroy create and release that buffer together
 * with the base filter's resources.
 */
package com.android.jcam.gl;

import android.opengl.GLES20;

/**
 * Separable sampling filter: one draw offsets horizontally into a frame buffer of its own, a second
 * offsets vertically over that result into the output.
 */
public class GLFilterTextureSampling extends GLFilterBase {

    private static final String TAG = "GLFilterTextureSampling";

    private int mTexelWidthOffsetLocation;
    private int mTexelHeightOffsetLocation;

    /**
     * The offset scale in texture units before division; it stays 0 until setTexlOffsetRatio is
     * called, and at 0 both passes sample with no offset.
     */
    private float mRatio;
    private GLFrameBuffer mFirstPassFrameBuffer = new GLFrameBuffer();

    public GLFilterTextureSampling(String vertexShader, String fragmentShader) {
        super(vertexShader, fragmentShader);
    }

    public void setTexlOffsetRatio(float ratio) {
        mRatio = ratio;
    }

    @Override
    public void setOutputSize(int width, int height) {
        super.setOutputSize(width, height);
        // Keeping the first-pass buffer the same size as the output lets both passes cover the
        // same pixels one to one.
        mFirstPassFrameBuffer.prepareFrameBuffer(width, height);
    }

    @Override
    public void init() {
        super.init();
        mFirstPassFrameBuffer.init();
    }

    @Override
    public void destroy() {
        mFirstPassFrameBuffer.destroy();
        super.destroy();
    }

    @Override
    protected void onInit() {
        super.onInit();
        mTexelWidthOffsetLocation = GLES20.glGetUniformLocation(getProgram(), "texelWidthOffset");
        checkGlError("texelWidthOffset");
        mTexelHeightOffsetLocation = GLES20.glGetUniformLocation(getProgram(), "texelHeightOffset");
        checkGlError("texelHeightOffset");
    }

    @Override
    protected void drawSelf() {
        // Builds the program lazily on the first draw if init has not already done it.
        if (!isInitialized()) {
            onInit();
            checkGlError("onInit - " + this.getClass().getSimpleName());
        }

        GLES20.glUseProgram(getProgram());
        checkGlError("glUseProgram");

        // onPreDraw runs once, before the first pass, so whatever it binds feeds the horizontal
        // pass.
        onPreDraw();

        // When a value range is supported, the ratio is scaled by the current value; for example,
        // ratio 2 with value 0.5 gives 1 before division by FRACTION_OF_WIDTH.
        float ratio = mRatio;
        if (isSupportValueRange()) {
            ratio = mRatio * getValue();
        }
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFirstPassFrameBuffer.getFrameBuffer());
        setFloat(mTexelWidthOffsetLocation, ratio / FRACTION_OF_WIDTH); // Fixme: 720 need to be the width of source texture.
        checkGlError("mTexelWidthOffsetLocation");
        // A zero vertical offset keeps the first pass purely horizontal.
        setFloat(mTexelHeightOffsetLocation, 0.0F);
        checkGlError("mTexelHeightOffsetLocation");
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, getVertexCount());
        checkGlError("glDrawArrays");

        // The second pass reads the first pass's result and draws into the output.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, getOutputFrameBuffer());
        // Binds the first-pass texture to whichever texture unit is active, so the vertical pass
        // samples the horizontal result rather than the original input.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mFirstPassFrameBuffer.getTexture());
        setFloat(mTexelWidthOffsetLocation, 0.0F);
        checkGlError("mTexelWidthOffsetLocation");
        setFloat(mTexelHeightOffsetLocation, ratio / FRACTION_OF_WIDTH); // FIXME: 720 need to be the height of source texture.
        checkGlError("mTexelHeightOffsetLocation");
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, getVertexCount());
        checkGlError("glDrawArrays");

        // onPostDraw runs only after both passes have finished.
        onPostDraw();
    }
}
