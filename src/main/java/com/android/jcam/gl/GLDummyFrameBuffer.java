/*
 * Wraps an existing texture id and size as a framebuffer object. Here prepareFrameBuffer and
 * destroy only record or zero those fields.
 */
package com.android.jcam.gl;

public class GLDummyFrameBuffer extends GLFrameBuffer {
    public GLDummyFrameBuffer(int inputTexId, int width, int height) {
        mInputTexture = inputTexId;
        mWidth = width;
        mHeight = height;
    }

    @Override
    public void prepareFrameBuffer(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    @Override
    public void destroy() {
        mInputTexture = 0;
        mWidth = 0;
        mHeight = 0;
    }
}
