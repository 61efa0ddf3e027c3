/*
 * Blends the two inputs linearly across all four channels, alpha included. It reuses the parent's
 * mixturePercent uniform and its upload for the amount.
 */
package com.android.jcam.gl;

/**
 * Cross-fades from the first input (amount 0) to the second (amount 1).
 */
public class GLFilterBlendDissolve extends GLFilterBlendAlpha {
    /**
     * An amount of 0.25 gives 75% of the first input and 25% of the second. Unlike the parent, the
     * overlay's alpha plays no part.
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
            "     gl_FragColor = mix(base, overlay, mixturePercent);\n" +
            " }";

    public GLFilterBlendDissolve(float amount) {
        super(FRAGMENT_SHADER, amount);
    }

    /**
     * Takes effect at the next draw, when the parent's onPreDraw uploads mMix.
     */
    public void setAmount(float amount) {
        mMix = amount;
    }

    public float getAmount() {
        return mMix;
    }
}
