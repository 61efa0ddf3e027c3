/*
 * Renders into its output framebuffer and reads the pixels back. The texture coordinates are
 * always flipped vertically, while the vertex quad comes from the FlipMode chosen once in the
 * constructor.
 */
package com.android.jcam.gl;

import java.nio.FloatBuffer;

public class GLCaptureFrame extends GLFrameBase {
    public enum FlipMode {
        FLIP_NONE, FLIP_H, FLIP_V
    }

    private FloatBuffer mVertexArray;

    public GLCaptureFrame() {
        this(FlipMode.FLIP_NONE);
    }

    /**
     * The mode only picks one of the shared static vertex buffers. It cannot be changed after
     * construction.
     */
    public GLCaptureFrame(FlipMode flipMode) {
        switch (flipMode) {
            case FLIP_H:
                mVertexArray = FULL_RECTANGLE_FLIP_BUF;
                break;
            case FLIP_V:
                mVertexArray = FULL_RECTANGLE_FLIP_V_BUF;
                break;
            case FLIP_NONE:
            default:
                mVertexArray = FULL_RECTANGLE_BUF;
                break;
        }
    }

    @Override
    public void destroy() {
        super.destroy();
    }

    /**
     * 读取输出帧缓冲的像素数据
     */
    public int[] readPixels() {
        // Reads back the framebuffer at the current mWidth × mHeight. Output size and drawing must
        // happen before this call.
        return GlUtil.readPixels(mOutputFrameBuffer.getFrameBuffer(), mWidth, mHeight);
    }

    @Override
    public FloatBuffer getVertexArray() {
        return mVertexArray;
    }

    @Override
    public FloatBuffer getTexCoordArray() {
        // The texture coordinates stay vertically flipped for every FlipMode.
        return FULL_RECTANGLE_TEX_FLIP_V_BUF;
    }
}
