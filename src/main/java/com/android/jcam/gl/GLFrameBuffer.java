/*
 * Owns one offscreen render target: a framebuffer object with an RGBA texture as its colour
 * attachment, so one pass can draw into it and a later pass can sample the texture.
 * prepareFrameBuffer builds both on the GL thread and rebuilds them only when the size changes.
 * destroy frees them through deleteFrameBuffer and zeroes the size, while init only clears the
 * fields.
 */
package com.android.jcam.gl;

import android.opengl.GLES20;

public class GLFrameBuffer {
    private static final String TAG = "GLFrameBuffer";
    protected int mWidth;
    protected int mHeight;

    private int mFrameBuffer;
    protected int mInputTexture;

    public GLFrameBuffer() {
        init();
    }

    public int getFrameBuffer() {
        return mFrameBuffer;
    }

    public int getTexture() {
        return mInputTexture;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    /**
     * Checks only the stored size, which is 0 after init or after deletion.
     */
    public boolean isValid() {
        return mWidth != 0 && mHeight != 0;
    }


    /**
     * With an unchanged size this makes no GL call, so it can run every frame; on success it
     * leaves both the texture and framebuffer bindings at 0.
     */
    public void prepareFrameBuffer(int width, int height) {
        // if size is changed, delete exist texture and frame buffer.
        if (width != mWidth || height != mHeight) {
            deleteFrameBuffer();
            mWidth = width;
            mHeight = height;

            // generate frame buffer
            int[] frameBuffers = new int[1];
            GLES20.glGenFramebuffers(1, frameBuffers, 0);
            mFrameBuffer = frameBuffers[0];
            // Texture of width by height with null pixel data, attached below as colour attachment
            // 0 at mip level 0.
            mInputTexture = GlUtil.createImageTexture(null, width, height, GLES20.GL_RGBA);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFrameBuffer);
            GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, mInputTexture, 0);
            GlUtil.checkGlError("glTexImage2D");

            int status = GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER);
            // An incomplete target, for example a 0 size, is deleted (which also unbinds it) and
            // throws, so a later call with the same size tries again.
            if (status != GLES20.GL_FRAMEBUFFER_COMPLETE) {
                deleteFrameBuffer();
                throw new RuntimeException("Framebuffer not complete, status=" + status + ", width:" + width
                        + " height:" + height);
            }
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, GLFrameBase.NO_TEXTURE);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, GLFrameBase.NO_FRAMEBUFFER);
            GlUtil.checkGlError("prepareFrameBuffer");

        }
    }

    /**
     * Clears the fields without deleting any GL object.
     */
    public void init() {
        mWidth = 0;
        mHeight = 0;
        mFrameBuffer = 0;
        mInputTexture = 0;
    }

    public void destroy() {
        deleteFrameBuffer();
    }

    /**
     * Only positive names are deleted; the size is then zeroed, so the next prepareFrameBuffer
     * with any nonzero size allocates again.
     */
    private void deleteFrameBuffer() {
        int[] arr = new int[1];

        // delete old input texture
        if (mInputTexture > 0) {
            arr[0] = mInputTexture;
            GLES20.glDeleteTextures(1, arr, 0);
            mInputTexture = 0;
        }

        // delete old frame buffer
        if (mFrameBuffer > 0) {
            arr[0] = mFrameBuffer;
            GLES20.glDeleteFramebuffers(1, arr, 0);
            mFrameBuffer = 0;
        }

        mWidth = 0;
        mHeight = 0;
    }

}
