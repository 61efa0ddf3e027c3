/*
 * Applies the exclusion blend of one fixed color over the input. The result is mixed with the
 * input by the opacity that GLFilterColor uploads before each draw.
 */
package com.android.jcam.gl;

/**
 * 排除模式
 */

public class GLFilterBlendExclusion extends GLFilterColor {
    /**
     * With both alphas 1 this reduces to blend + base − 2·blend·base. A white blend over base 0.2
     * gives 1 + 0.2 − 0.4 = 0.8, inverting the base, while any blend over base 0.5 stays at 0.5.
     * Output alpha is the base alpha.
     */
    public static final String FRAGMENT_SHADER = "precision highp float;\n" +
            " varying highp vec2 textureCoordinate;\n" +
            " varying highp vec2 textureCoordinate2;\n" + // TODO: This is not used
            "\n" +
            " uniform sampler2D inputImageTexture;\n" +
            " \n" +
            " uniform vec4 color;\n" +
            " uniform mediump float opacity;\n" +
            " \n" +
            " void main()\n" +
            " {\n" +
            "     mediump vec4 base = texture2D(inputImageTexture, textureCoordinate);\n" +
            "     mediump vec4 blend = color;\n" +
            "     \n" +
            "     //     Dca = (Sca.Da + Dca.Sa - 2.Sca.Dca) + Sca.(1 - Da) + Dca.(1 - Sa)\n" +
            "     \n" +
            "     vec4 blended = vec4((blend.rgb * base.a + base.rgb * blend.a - 2.0 * blend.rgb * base.rgb) + blend.rgb * (1.0 - base.a) + base.rgb * (1.0 - blend.a), base.a);\n" +  // exclusion
            "     gl_FragColor = mix(base, blended, opacity);\n" +
            " }";

    /**
     * Components are expected in 0..1, and alpha is fixed at 1.
     */
    public GLFilterBlendExclusion(float r, float g, float b) {
        super(FRAGMENT_SHADER);
        setColor(r, g, b);
    }

    /**
     * Alpha comes from the top byte of the packed ARGB int.
     */
    public GLFilterBlendExclusion(int color) {
        super(FRAGMENT_SHADER);
        setColor(color);
    }
}
