/*
 * Extends the base filter with a second texture input. setInputFrameBuffer puts index 0 in the
 * base source texture and every other index in mFilterSourceTexture2. onInit finds the second
 * coordinate attribute and sampler once the base program exists. onPreDraw runs the base setup
 * first, then binds the second texture on unit 1. onPostDraw unbinds it and makes unit 0 active
 * again before the base cleanup.
 */
package com.android.jcam.gl;

import android.opengl.GLES20;

/**
 * A filter with a second sampler, inputImageTexture2, on texture unit 1. Inside a group its
 * chained input goes to slot 1 and the group's source to slot 0.
 */
public class GLFilterTwoInput extends GLFilterBase {

    protected static final String VERTEX_SHADER = "" +
            "attribute vec4 position;\n" +
            "attribute vec4 inputTextureCoordinate;\n" +
            "attribute vec4 inputTextureCoordinate2;\n" +
            " \n" +
            "varying vec2 textureCoordinate;\n" +
            "varying vec2 textureCoordinate2;\n" +
            " \n" +
            "void main()\n" +
            "{\n" +
            "    gl_Position = position;\n" +
            "    textureCoordinate = inputTextureCoordinate.xy;\n" +
            "    textureCoordinate2 = inputTextureCoordinate2.xy;\n" +
            "}";

    /**
     * Stays NO_TEXTURE until something is routed to a non-zero index.
     */
    protected int mFilterSourceTexture2 = NO_TEXTURE;
    private int mFilterInputTextureUniform2;
    /**
     * -1 when the fragment shader never reads textureCoordinate2 and the compiler drops it.
     */
    private int mTexCoordsAttr2;

    public GLFilterTwoInput(String fragmentShader) {
        super(VERTEX_SHADER, fragmentShader);
    }

    protected GLFilterTwoInput(String vertexShader, String fragmentShader) {
        super(vertexShader, fragmentShader);
    }

    @Override
    public void setInputFrameBuffer(int textureId, int index) {
        // Any index other than 0, including 2 or a negative one, goes to the second slot.
        if (index == 0) {
            mFilterSourceTexture = textureId;
        } else {
            mFilterSourceTexture2 = textureId;
        }
    }

    @Override
    public int nextAvailableTextureIndex() {
        return 1;
    }

    @Override
    protected void onInit() {
        super.onInit();
        mTexCoordsAttr2 = GLES20.glGetAttribLocation(getProgram(), "inputTextureCoordinate2");
        mFilterInputTextureUniform2 = GLES20.glGetUniformLocation(getProgram(), "inputImageTexture2");
        checkGlError("two input filter onInit");
    }

    @Override
    protected void onPreDraw() {
        super.onPreDraw();
        if (mTexCoordsAttr2 >= 0) {
            // The second coordinates reuse the base texture-coordinate array, so both inputs are
            // sampled at the same positions.
            GLES20.glVertexAttribPointer(mTexCoordsAttr2, getCoordsPerVertex(), GLES20.GL_FLOAT, false, 0, getTexCoordArray());
            GLES20.glEnableVertexAttribArray(mTexCoordsAttr2);
        }
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mFilterSourceTexture2);
        // Points inputImageTexture2 at unit 1, where the texture was just bound.
        GLES20.glUniform1i(mFilterInputTextureUniform2, 1);
        checkGlError("two input filter onPreDraw");
    }

    @Override
    protected void onPostDraw() {
        if (mTexCoordsAttr2 >= 0) {
            GLES20.glDisableVertexAttribArray(mTexCoordsAttr2);
        }
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, NO_TEXTURE);
        // Makes unit 0 active again, so later binds by the base class or the next filter land on
        // unit 0 and not on unit 1.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        super.onPostDraw();
    }
}
