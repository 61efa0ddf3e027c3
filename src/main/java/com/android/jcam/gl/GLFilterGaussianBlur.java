/*
 * Blurs in two separable passes through the two-pass base class, which runs this shader pair with
 * a horizontal step and then a vertical one. The vertex shader spreads nine sample coordinates
 * along the step. The fragment shader sums them with fixed, symmetric weights.
 */
package com.android.jcam.gl;

/**
 * Separable nine-tap Gaussian blur: a horizontal pass, then a vertical one. The blur size is the
 * tap spacing in texels of a 720-wide frame.
 */
public class GLFilterGaussianBlur extends GLFilterTwoPassTextureSampling {

    /**
     * Taps sit from -4 to +4 steps around the pixel, so the blur reaches four times the step on
     * each side. The step comes in through texelWidthOffset and texelHeightOffset.
     */
    public static final String VERTEX_SHADER = "" +
            "attribute vec4 position;\n" +
            "attribute vec4 inputTextureCoordinate;\n" +
            "\n" +
            "uniform float texelWidthOffset;\n" +
            "uniform float texelHeightOffset;\n" +
            "\n" +
            "varying vec2 blurCoordinates[9];\n" +
            "\n" +
            "void main()\n" +
            "{\n" +
            "    gl_Position = position;\n" +
            "    vec2 step = vec2(texelWidthOffset, texelHeightOffset);\n" +
            "    for (int i = 0; i < 9; i++) {\n" +
            "        blurCoordinates[i] = inputTextureCoordinate.xy + step * float(i - 4);\n" +
            "    }\n" +
            "}";

    /**
     * The weights 0.18 + 2*(0.15 + 0.12 + 0.09 + 0.05) add up to 1.0, so a flat colour passes
     * through unchanged.
     */
    public static final String FRAGMENT_SHADER = "" +
            "precision mediump float;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "\n" +
            "varying highp vec2 blurCoordinates[9];\n" +
            "\n" +
            "void main()\n" +
            "{\n" +
            "    lowp vec4 sum = texture2D(inputImageTexture, blurCoordinates[4]) * 0.18;\n" +
            "    sum += (texture2D(inputImageTexture, blurCoordinates[3]) + texture2D(inputImageTexture, blurCoordinates[5])) * 0.15;\n" +
            "    sum += (texture2D(inputImageTexture, blurCoordinates[2]) + texture2D(inputImageTexture, blurCoordinates[6])) * 0.12;\n" +
            "    sum += (texture2D(inputImageTexture, blurCoordinates[1]) + texture2D(inputImageTexture, blurCoordinates[7])) * 0.09;\n" +
            "    sum += (texture2D(inputImageTexture, blurCoordinates[0]) + texture2D(inputImageTexture, blurCoordinates[8])) * 0.05;\n" +
            "    gl_FragColor = sum;\n" +
            "}";

    public GLFilterGaussianBlur() {
        this(1.0f);
    }

    public GLFilterGaussianBlur(float blurSize) {
        super(VERTEX_SHADER, FRAGMENT_SHADER);
        setBlurSize(blurSize);
    }

    /**
     * Only forwards the size to the base class's offset ratio; the base sets the step from that
     * ratio.
     */
    public void setBlurSize(float blurSize) {
        setTexlOffsetRatio(blurSize);
    }
}
