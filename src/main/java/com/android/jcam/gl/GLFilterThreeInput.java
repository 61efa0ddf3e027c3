/*
 * Extends the two-input filter with a third texture for fragment shaders that read
 * inputImageTexture3. The third texture is bound to texture unit 2 and shares the first input's
 * texture coordinates. setInputFrameBuffer routes texture ids by index, and
 * nextAvailableTextureIndex tells a chaining caller which slot to fill next: 1 until the second
 * texture is set, then 2. onPostDraw resets that flag, so each frame fills the slots again in the
 * same order.
 */
package com.android.jcam.gl;

import android.opengl.GLES20;

public class GLFilterThreeInput extends GLFilterTwoInput {

    private static final String TAG = "GLFilterThreeInput";

    private static final String VERTEX_SHADER = "" +
            "attribute vec4 position;\n" +
            "attribute vec4 inputTextureCoordinate;\n" +
            "attribute vec4 inputTextureCoordinate2;\n" +
            "attribute vec4 inputTextureCoordinate3;\n" +
            " \n" +
            "varying vec2 textureCoordinate;\n" +
            "varying vec2 textureCoordinate2;\n" +
            "varying vec2 textureCoordinate3;\n" +
            " \n" +
            "void main()\n" +
            "{\n" +
            "    gl_Position = position;\n" +
            "    textureCoordinate = inputTextureCoordinate.xy;\n" +
            "    textureCoordinate2 = inputTextureCoordinate2.xy;\n" +
            "    textureCoordinate3 = inputTextureCoordinate3.xy;\n" +
            "}";

    private int mFilterInputTextureUniform3;
    /**
     * Stays 0 until a third texture is supplied, so unit 2 is bound to no texture until then.
     */
    private int mFilterSourceTexture3 = 0;

    private boolean mHasSetSecondTexture = false;
    /**
     * -1 when the fragment shader never reads textureCoordinate3 and the compiler drops it.
     */
    private int mTexCoordsAttr3;

    public GLFilterThreeInput(String fragmentShader) {
        super(VERTEX_SHADER, fragmentShader);
    }

    @Override
    protected void onInit() {
        super.onInit();
        mTexCoordsAttr3 = GLES20.glGetAttribLocation(getProgram(), "inputTextureCoordinate3");
        mFilterInputTextureUniform3 = GLES20.glGetUniformLocation(getProgram(), "inputImageTexture3");
        checkGlError("three input filter onInit");
    }

    @Override
    protected void onPreDraw() {
        super.onPreDraw();
        if (mTexCoordsAttr3 >= 0) {
            // Uses the same coordinate array as the first input, so all three textures are sampled
            // at the same positions.
            GLES20.glVertexAttribPointer(mTexCoordsAttr3, getCoordsPerVertex(), GLES20.GL_FLOAT, false, 0, getTexCoordArray());
            GLES20.glEnableVertexAttribArray(mTexCoordsAttr3);
        }

        GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mFilterSourceTexture3);
        // The sampler value 2 must match GL_TEXTURE2 above, or the shader would read the wrong
        // unit.
        GLES20.glUniform1i(mFilterInputTextureUniform3, 2);
    }

    @Override
    protected void onPostDraw() {
        super.onPostDraw();
        if (mTexCoordsAttr3 >= 0) {
            GLES20.glDisableVertexAttribArray(mTexCoordsAttr3);
        }
        // Unbinds unit 2 so a later filter does not sample this texture by accident.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        checkGlError("onPostDraw");
        // The next frame's chained inputs start again at slot 1.
        mHasSetSecondTexture = false;
    }

    @Override
    public void setInputFrameBuffer(int textureId, int index) {
        // Any index other than 0 or 1, including negative ones, is routed to the third texture.
        if (index == 0) {
            mFilterSourceTexture = textureId;
        } else if (index == 1) {
            mFilterSourceTexture2 = textureId;
            mHasSetSecondTexture = true;
        } else {
            mFilterSourceTexture3 = textureId;
        }
    }

    @Override
    public int nextAvailableTextureIndex() {
        return mHasSetSecondTexture ? 2 : 1;
    }
}
