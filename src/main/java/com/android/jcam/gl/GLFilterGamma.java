/*
 * Applies a power curve to each colour channel, with the exponent uploaded before each draw. Alpha
 * is kept.
 */
package com.android.jcam.gl;

import android.opengl.GLES20;

/**
 * Each channel raised to the power gamma; below 1 brightens, above 1 darkens.
 */
public class GLFilterGamma extends GLFilterBase {
    /**
     * A channel of 0.25 becomes 0.5 with gamma 0.5 and 0.0625 with gamma 2. Gamma 1 leaves it
     * unchanged, and 1 maps to itself for any gamma.
     */
    public static final String FRAGMENT_SHADER = "" +
            "precision highp float;\n" +
            " varying highp vec2 textureCoordinate;\n" +
            " uniform sampler2D inputImageTexture;\n" +
            " uniform mediump float gamma;\n" +
            "\n" +
            " void main()\n" +
            " {\n" +
            "     lowp vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);\n" +
            "     gl_FragColor = vec4(clamp(pow(textureColor.rgb, vec3(gamma)), 0.0, 1.0), textureColor.a);\n" +
            " }";

    private float mGamma;
    private int mGammaLoc;

    /**
     * The class has no setter, so the exponent stays fixed for the filter's life.
     */
    public GLFilterGamma(float gamma) {
        super(FRAGMENT_SHADER);
        mGamma = gamma;
    }

    @Override
    protected void onInit() {
        super.onInit();
        mGammaLoc = GLES20.glGetUniformLocation(getProgram(), "gamma");
    }

    @Override
    protected void onPreDraw() {
        super.onPreDraw();
        setFloat(mGammaLoc, mGamma);
    }
}
