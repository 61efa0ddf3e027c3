/*
 * Applies an overlay blend to each channel. It has no parameters and keeps the first input's
 * alpha.
 */
package com.android.jcam.gl;

/**
 * Overlay blend: the second input multiplies the first's shadows and screens its highlights.
 */
public class GLFilterBlendOverlay extends GLFilterTwoInput {
    /**
     * step(0.5, base) picks the formula per channel: a base under 0.5 uses 2*base*overlay,
     * otherwise the screen form is used. Base 0.25 with overlay 0.5 gives 0.25, and base 0.75 with
     * overlay 0.5 gives 1 - 2*0.25*0.5 = 0.75, so a mid-grey overlay changes nothing.
     */
    public static final String FRAGMENT_SHADER = "" +
            "precision highp float;\n" +
            " varying highp vec2 textureCoordinate;\n" +
            " varying highp vec2 textureCoordinate2;\n" +
            "\n" +
            " uniform sampler2D inputImageTexture;\n" +
            " uniform sampler2D inputImageTexture2;\n" +
            "\n" +
            " void main()\n" +
            " {\n" +
            "     mediump vec4 base = texture2D(inputImageTexture, textureCoordinate);\n" +
            "     mediump vec4 overlay = texture2D(inputImageTexture2, textureCoordinate2);\n" +
            "     mediump vec3 multiplied = 2.0 * base.rgb * overlay.rgb;\n" +
            "     mediump vec3 screened = 1.0 - 2.0 * (1.0 - base.rgb) * (1.0 - overlay.rgb);\n" +
            "     gl_FragColor = vec4(mix(multiplied, screened, step(0.5, base.rgb)), base.a);\n" +
            " }";

    public GLFilterBlendOverlay() {
        super(FRAGMENT_SHADER);
    }
}
