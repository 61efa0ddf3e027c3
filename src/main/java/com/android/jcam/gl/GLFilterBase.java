/*
 * Base pass for the filter chain. It holds the vertex and texture quads, an optional strength
 * value for subclasses, and a queue of GL tasks. The queue is filled by addGLRunnable, drained at
 * the start of each onPreDraw, and emptied by init. The constructors fill in a pass-through vertex
 * shader, and a pass-through fragment shader when none is given.
 */
package com.android.jcam.gl;

import android.opengl.GLES20;

import java.nio.FloatBuffer;
import java.util.ArrayList;

public class GLFilterBase extends GLFrameBase {
    private static final String TAG = "GLFilterBase";

    public static final float DEFAULT_VALUE = 1.0f;
    /**
     * Reference width that subclasses divide by to turn ratios into texel offsets. For example,
     * the bilateral passes divide by it.
     */
    protected static final float FRACTION_OF_WIDTH = 720.0f;

    private FloatBuffer mVertexArray;
    private FloatBuffer mTexCoordArray;

    /**
     * Strength value. Subclasses only apply it when supportValueRange(true) has been set.
     */
    private float mValue = DEFAULT_VALUE;
    private boolean mIsSupportValueRange = false;

    /**
     * Created lazily. Every access is guarded by this object's lock through the synchronized
     * methods.
     */
    private ArrayList<Runnable> mGLRunnables;

    public GLFilterBase(String vshader, String fshader) {
        super(vshader, fshader);
        mVertexArray = FULL_RECTANGLE_BUF;
        mTexCoordArray = FULL_RECTANGLE_TEX_BUF;
    }

    /**
     * Pass-through filter that copies the input texture unchanged.
     */
    public GLFilterBase() {
        this("attribute vec4 position;\n" +
                        "attribute vec4 inputTextureCoordinate;\n" +
                        " \n" +
                        "varying vec2 textureCoordinate;\n" +
                        " \n" +
                        "void main()\n" +
                        "{\n" +
                        "    gl_Position = position;\n" +
                        "    textureCoordinate = inputTextureCoordinate.xy;\n" +
                        "}",
                "" +
                        "varying highp vec2 textureCoordinate;\n" +
                        " \n" +
                        "uniform sampler2D inputImageTexture;\n" +
                        " \n" +
                        "void main()\n" +
                        "{\n" +
                        "     gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                        "}");
    }

    public GLFilterBase(String fshader) {
        this("attribute vec4 position;\n" +
                "attribute vec4 inputTextureCoordinate;\n" +
                " \n" +
                "varying vec2 textureCoordinate;\n" +
                " \n" +
                "void main()\n" +
                "{\n" +
                "    gl_Position = position;\n" +
                "    textureCoordinate = inputTextureCoordinate.xy;\n" +
                "}", fshader);
    }


    /**
     * Queued tasks run once, in insertion order, on the next onPreDraw, and are then discarded.
     */
    public synchronized void addGLRunnable(Runnable runnable) {
        if (mGLRunnables == null) {
            mGLRunnables = new ArrayList<>();
        }
        mGLRunnables.add(runnable);
    }

    /**
     * Returns this so the setting can be chained right after construction.
     */
    public GLFilterBase supportValueRange(boolean isSupport) {
        mIsSupportValueRange = isSupport;
        return this;
    }

    public boolean isSupportValueRange() {
        return mIsSupportValueRange;
    }

    /**
     * Change the output region.
     *
     * @param left   relative position of left edge of an region to screen in range [0,1]
     * @param top    relative position of top edge of an region to screen in range [0,1]
     * @param right  relative position of right edge of an region to screen in range [0,1]
     * @param bottom relative position of bottom edge of an region to screen in range [0,1]
     */
    public void setRegion(float left, float top, float right, float bottom) {
        // Only the exact full region (0, 0, 1, 1) reuses the shared static buffers; anything else
        // allocates new ones.
        if (left == 0 && bottom == 0 && top == 1 && right == 1) {
            mVertexArray = FULL_RECTANGLE_BUF;
            mTexCoordArray = FULL_RECTANGLE_TEX_BUF;
        } else {
            // Vertex coordinate ordering:
            //      Bottom-left -> bottom-right -> top-left -> top-right.
            float vertRectCoords[] = {
                    left * 2.0f - 1.0f, bottom * 2.0f - 1.0f,    // left-bottom
                    right * 2.0f - 1.0f, bottom * 2.0f - 1.0f,  // right-bottom
                    left * 2.0f - 1.0f, top * 2.0f - 1.0f,  // left-top
                    right * 2.0f - 1.0f, top * 2.0f - 1.0f,     // right-top
            };

            // Texture coordinate ordering:
            //      Bottom-left -> bottom-right -> top-left -> top-right
            float texRectCoords[] = {
                    left, bottom,
                    right, bottom,
                    left, top,
                    right, top,
            };


            mTexCoordArray = GlUtil.createFloatBuffer(texRectCoords);
            mVertexArray = GlUtil.createFloatBuffer(vertRectCoords);
        }
    }

    public float getValue() {
        return mValue;
    }

    public void setValue(float value) {
        mValue = value;
    }

    /**
     * Binds the handle returned by getOutputFrameBuffer, so later GL draws go into this filter's
     * output.
     */
    protected void bindOutputFrameBuffer() {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, getOutputFrameBuffer());
    }

    @Override
    public synchronized void init() {
        // Tasks queued before init are dropped, so queue work only after init.
        super.init();
        if (mGLRunnables != null) {
            mGLRunnables.clear();
        }
    }

    @Override
    protected synchronized void onPreDraw() {
        // Runs before the parent pre-draw step. A task must not call addGLRunnable from inside
        // run, because changing the list during the loop throws ConcurrentModificationException.
        if (mGLRunnables != null && !mGLRunnables.isEmpty()) {
            for (Runnable r : mGLRunnables) {
                r.run();
            }
            mGLRunnables.clear();
        }
        super.onPreDraw();
    }

    @Override
    public FloatBuffer getVertexArray() {
        return mVertexArray;
    }

    @Override
    public FloatBuffer getTexCoordArray() {
        return mTexCoordArray;
    }

    /**
     * Replaces the texture quad until the next setRegion call overwrites it.
     */
    public void setTexCoordArray(FloatBuffer buffer) {
        mTexCoordArray = buffer;
    }
}
