/*
 * Mixes the second input's colour over the first, per pixel, with a weight of overlay alpha times
 * mMix, and keeps the first input's alpha. mMix is stored at construction and uploaded to
 * mixturePercent before each draw. Subclasses pass their own shader, which uses the same uniform
 * name.
 */
package com.android.jcam.gl;

import android.opengl.GLES20;

/**
 * Lays the second input over the first by its alpha, scaled by the mix.
 */
public class GLFilterBlendAlpha extends GLFilterTwoInput {
    /**
     * With overlay alpha 0.5 and mix 0.8 the weight is 0.4, so a base red of 1.0 under an overlay
     * red of 0.0 becomes 0.6. A fully transparent overlay leaves the base as it is.
     */
    public static final String FRAGMENT_SHADER = "" +
            "precision highp float;\n" +
            " varying highp vec2 textureCoordinate;\n" +
            " varying highp vec2 textureCoordinate2;\n" +
            "\n" +
            " uniform sampler2D inputImageTexture;\n" +
            " uniform sampler2D inputImageTexture2;\n" +
            " uniform lowp float mixturePercent;\n" +
            "\n" +
            " void main()\n" +
            " {\n" +
            "     lowp vec4 base = texture2D(inputImageTexture, textureCoordinate);\n" +
            "     lowp vec4 overlay = texture2D(inputImageTexture2, textureCoordinate2);\n" +
            "     gl_FragColor = vec4(mix(base.rgb, overlay.rgb, overlay.a * mixturePercent), base.a);\n" +
            " }";

    /**
     * Protected so that GLFilterBlendDissolve can change it; a new value reaches the shader at the
     * next onPreDraw.
     */
    protected float mMix;
    private int mMixUniformLoc;

    public GLFilterBlendAlpha(float mix) {
        this(FRAGMENT_SHADER, mix);
    }

    protected GLFilterBlendAlpha(String fragmentShader, float mix) {
        super(fragmentShader);
        mMix = mix;
    }

    @Override
    protected void onInit() {
        super.onInit();
        mMixUniformLoc = GLES20.glGetUniformLocation(getProgram(), "mixturePercent");
    }

    @Override
    protected void onPreDraw() {
        super.onPreDraw();
        setFloat(mMixUniformLoc, mMix);
    }
}
