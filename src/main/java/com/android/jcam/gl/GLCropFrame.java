/*
 * Draws only a pixel rectangle of the input. setCropSize turns that rectangle into normalized
 * texture coordinates and sizes the output framebuffer to the crop.
 */
package com.android.jcam.gl;

import java.nio.FloatBuffer;

/**
 * 裁剪框
 */
public class GLCropFrame extends GLFrameBase {

    private FloatBuffer mTexCoordsBuffer;

    public GLCropFrame() {
        mTexCoordsBuffer = GlUtil.createFloatBuffer(FULL_RECTANGLE_TEX_COORDS);
    }

    @Override
    public void setOutputSize(int width, int height) {
        // Only records the size without calling the parent. The framebuffer is sized later by
        // setCropSize. This must run before setCropSize, because the divisions there use these
        // values; a size of zero gives Infinity or NaN coordinates.
        mWidth = width;
        mHeight = height;
    }

    public void setCropSize(int left, int top, int right, int bottom) {
        // Even indices hold x and odd indices hold y. For example, with output 1000×800 and crop
        // (100, 200, 600, 600), x runs from 0.1 to 0.6, y from 0.25 to 0.75, and the framebuffer
        // becomes 500×400.
        float[] coords = FULL_RECTANGLE_TEX_COORDS.clone();

        coords[0] = left / (float) mWidth;
        coords[2] = right / (float) mWidth;
        coords[4] = coords[0];
        coords[6] = coords[2];

        coords[1] = top / (float) mHeight;
        coords[3] = coords[1];
        coords[5] = bottom / (float) mHeight;
        coords[7] = coords[5];

        mTexCoordsBuffer.clear();
        mTexCoordsBuffer = GlUtil.createFloatBuffer(coords);
        mOutputFrameBuffer.prepareFrameBuffer(right - left, bottom - top);
    }


    @Override
    public FloatBuffer getTexCoordArray() {
        return mTexCoordsBuffer;
    }
}
