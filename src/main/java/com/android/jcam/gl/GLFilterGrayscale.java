/*
 * Replaces each pixel's colour with its weighted luminance in all three channels, keeping alpha.
 */
package com.android.jcam.gl;

/**
 * Luminance (Rec. 709 weights) in all three channels.
 */
public class GLFilterGrayscale extends GLFilterBase {
    /**
     * The weights sum to 1.0, so white stays white, and pure green becomes a grey of 0.7154.
     */
    public static final String FRAGMENT_SHADER = "" +
            "precision highp float;\n" +
            " varying highp vec2 textureCoordinate;\n" +
            " uniform sampler2D inputImageTexture;\n" +
            " const highp vec3 W = vec3(0.2125, 0.7154, 0.0721);\n" +
            "\n" +
            " void main()\n" +
            " {\n" +
            "     lowp vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);\n" +
            "     gl_FragColor = vec4(vec3(dot(textureColor.rgb, W)), textureColor.a);\n" +
            " }";

    public GLFilterGrayscale() {
        super(FRAGMENT_SHADER);
    }
}
