/*
 * Moves each pixel between its luminance grey and its own colour by one factor, uploaded before
 * each draw. Results are clamped to 0..1 and alpha is kept.
 */
package com.android.jcam.gl;

import android.opengl.GLES20;

/**
 * Saturation: 1 keeps the colours, 0 is grey, above 1 is more vivid.
 */
public class GLFilterSaturation extends GLFilterBase {
    /**
     * mix extrapolates past 1: with a luminance of 0.5 and saturation 1.5, a channel of 0.8
     * becomes 0.5 + 1.5*0.3 = 0.95, and a channel of 0.2 becomes 0.05.
     */
    public static final String FRAGMENT_SHADER = "" +
            "precision highp float;\n" +
            " varying highp vec2 textureCoordinate;\n" +
            " uniform sampler2D inputImageTexture;\n" +
            " uniform mediump float saturation;\n" +
            " const highp vec3 W = vec3(0.2125, 0.7154, 0.0721);\n" +
            "\n" +
            " void main()\n" +
            " {\n" +
            "     lowp vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);\n" +
            "     gl_FragColor = vec4(clamp(mix(vec3(dot(textureColor.rgb, W)), textureColor.rgb, saturation), 0.0, 1.0), textureColor.a);\n" +
            " }";

    private float mSaturation;
    private int mSaturationLoc;

    /**
     * The class has no setter, so the factor is fixed at construction.
     */
    public GLFilterSaturation(float saturation) {
        super(FRAGMENT_SHADER);
        mSaturation = saturation;
    }

    @Override
    protected void onInit() {
        super.onInit();
        mSaturationLoc = GLES20.glGetUniformLocation(getProgram(), "saturation");
    }

    @Override
    protected void onPreDraw() {
        super.onPreDraw();
        setFloat(mSaturationLoc, mSaturation);
    }
}
