/*
 * Base for filters whose shader takes one RGBA "color" and an "opacity". Color setters store 0..1
 * floats, and both uniforms are looked up after the program is built and uploaded before every
 * draw.
 */
package com.android.jcam.gl;

import android.opengl.GLES20;

public class GLFilterColor extends GLFilterBase {
    private static final String TAG = "GLFilterColor";

    protected int mColorUniformLoc;
    protected int mOpacityUniformLoc;

    private float mOpacity = 1.0f;
    /**
     * Transparent black until setColor is called.
     */
    private float mColor[] = {0.0f, 0.0f, 0.0f, 0.0f};

    public GLFilterColor(String fragmentShader) {
        super(fragmentShader);
    }

    public GLFilterColor setOpacity(float opacity) {
        mOpacity = opacity;
        return this;
    }

    /**
     * Treats the int as packed ARGB. For example, 0xFF336699 gives red 0x33/255 = 0.2.
     */
    public static float getColorR(int color) {
        return ((color >> 16) & 0xFF) / 255.0f;
    }

    public static float getColorG(int color) {
        return ((color >> 8) & 0xFF) / 255.0f;
    }

    public static float getColorB(int color) {
        return (color & 0xFF) / 255.0f;
    }

    /**
     * The mask after the arithmetic shift removes the sign bits, so 0xFF...... yields 1.0 rather
     * than a negative value.
     */
    public static float getColorA(int color) {
        return ((color >> 24) & 0xFF) / 255.0f;
    }

    public void setColor(int color) {
        mColor[0] = getColorR(color);
        mColor[1] = getColorG(color);
        mColor[2] = getColorB(color);
        mColor[3] = getColorA(color);
    }

    public void setColor(float r, float g, float b) {
        mColor[0] = r;
        mColor[1] = g;
        mColor[2] = b;
        mColor[3] = 1.0f; // alpha
    }

    /**
     * Returns the internal array, so edits to it change the next uploaded color.
     */
    public float[] getColor() {
        return mColor;
    }

    @Override
    protected void onInit() {
        super.onInit();

        mOpacityUniformLoc = GLES20.glGetUniformLocation(getProgram(), "opacity");
        mColorUniformLoc = GLES20.glGetUniformLocation(getProgram(), "color");
    }

    @Override
    protected void onPreDraw() {
        super.onPreDraw();

        float opacity = mOpacity;
        // With value range supported, the strength scales opacity; for example, opacity 0.8 with
        // value 0.5 uploads 0.4.
        if (isSupportValueRange()) {
            opacity *= getValue();
        }
        setFloat(mOpacityUniformLoc, opacity);

        GLES20.glUniform4f(mColorUniformLoc, mColor[0], mColor[1], mColor[2], mColor[3]);
        GlUtil.checkGlError("mColorAttr");
    }
}
