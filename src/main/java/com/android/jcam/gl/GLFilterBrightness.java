/*
 * Shifts every colour channel by one offset, given in levels from 0 to 255 and uploaded before
 * each draw. Alpha is kept.
 */
package com.android.jcam.gl;

import android.opengl.GLES20;

/**
 * Adds brightness levels out of 255 to each channel; 0 keeps the image.
 */
public class GLFilterBrightness extends GLFilterBase {
    /**
     * A brightness of 51 adds 51/255 = 0.2, so 0.5 becomes 0.7 and 0.9 clamps to 1.0. Negative
     * values darken, and results clamp at 0.
     */
    public static final String FRAGMENT_SHADER = "" +
            "precision highp float;\n" +
            " varying highp vec2 textureCoordinate;\n" +
            " uniform sampler2D inputImageTexture;\n" +
            " uniform mediump float brightness;\n" +
            "\n" +
            " void main()\n" +
            " {\n" +
            "     lowp vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);\n" +
            "     gl_FragColor = vec4(clamp(textureColor.rgb + vec3(brightness / 255.0), 0.0, 1.0), textureColor.a);\n" +
            " }";

    private float mBrightness;
    private int mBrightnessLoc;

    public GLFilterBrightness(float brightness) {
        super(FRAGMENT_SHADER);
        mBrightness = brightness;
    }

    /**
     * Only stores the value; the shader sees it at the next onPreDraw.
     */
    public void setBrightness(float brightness) {
        mBrightness = brightness;
    }

    @Override
    protected void onInit() {
        super.onInit();
        // Looked up after super.onInit() has built the program.
        mBrightnessLoc = GLES20.glGetUniformLocation(getProgram(), "brightness");
    }

    @Override
    protected void onPreDraw() {
        super.onPreDraw();
        setFloat(mBrightnessLoc, mBrightness);
    }
}
