/*
 * Adds a second colour and a gradation direction to the single-colour filter, for shaders that
 * declare color2 and direction uniforms. The setters only store values on the Java side, and
 * onPreDraw uploads them before each draw. The uniform locations are resolved once in onInit.
 */
package com.android.jcam.gl;

import android.opengl.GLES20;

public class GLFilterTwoColor extends GLFilterColor {

    public enum GradationDirection {
        /**
         * These integers are what the shader's direction uniform receives: 0 for horizontal, 1 for
         * vertical.
         */
        HORIZONTAL(0), VERTICAL(1);

        int mDirection;

        GradationDirection(int direction) {
            mDirection = direction;
        }

        public int getValue() {
            return mDirection;
        }
    }

    /**
     * Stored as RGBA floats in 0..1; until it is set, the second colour is transparent black.
     */
    private float[] mColor2 = new float[] {
            0.0F, 0.0F, 0.0F, 0.0F
    };

    private GradationDirection mDirection = GradationDirection.HORIZONTAL;

    private int mColor2UniformLoc;
    private int mDirectionUniformLoc;

    public GLFilterTwoColor(String fragmentShader) {
        super(fragmentShader);
    }

    public void setDirection(GradationDirection direction) {
        mDirection = direction;
    }

    /**
     * Unpacks RGB from bits 16-23, 8-15 and 0-7; for example, 0xFF8040 gives r = 1.0, g ≈ 0.502
     * and b ≈ 0.251, while alpha comes from getColorA.
     */
    public void setColor2(int color) {
        mColor2[0] = ((color >> 16) & 0xFF) / 255.0F;
        mColor2[1] = ((color >> 8) & 0xFF) / 255.0F;
        mColor2[2] = (color & 0xFF) / 255.0F;
        mColor2[3] = getColorA(color);
    }

    /**
     * This overload always makes the second colour fully opaque.
     */
    public void setColor2(float r, float g, float b) {
        mColor2[0] = r;
        mColor2[1] = g;
        mColor2[2] = b;
        mColor2[3] = 1.0F;
    }

    /**
     * Returns the live array, so writes to it change the uniform uploaded on the next draw.
     */
    public float[] getColor2() {
        return mColor2;
    }

    @Override
    protected void onInit() {
        super.onInit();
        mColor2UniformLoc = GLES20.glGetUniformLocation(getProgram(), "color2");
        mDirectionUniformLoc = GLES20.glGetUniformLocation(getProgram(), "direction");
    }

    @Override
    protected void onPreDraw() {
        super.onPreDraw();
        GLES20.glUniform4f(mColor2UniformLoc, mColor2[0], mColor2[1], mColor2[2], mColor2[3]);
        setInteger(mDirectionUniformLoc, mDirection.getValue());
        GlUtil.checkGlError("mColorAttr");
    }
}
