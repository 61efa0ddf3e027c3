/*
 * Tints the input frame with a two-color linear gradient. The shader mixes the two color uniforms
 * along one texture axis, keeps a quarter of that gradient over each pixel, and then uses opacity
 * to fade between the original pixel and the tinted one. GLFilterTwoColor holds the colors and the
 * direction.
 */
package com.android.jcam.gl;

public class GLFilterColorLinear extends GLFilterTwoColor {
    /**
     * With opacity 1, base red 0.8 and gradient red 0.0, blended red is mix(0.8, 0.0, 0.25) = 0.6.
     * Output alpha is forced to 1.0.
     */
    public static final String FRAGMENT_SHADER = "" +
            "precision highp float;\n" +
            " varying highp vec2 textureCoordinate;\n" +
            " uniform sampler2D inputImageTexture;\n" +
            " \n" +
            " uniform vec4 color;\n" +
            " uniform vec4 color2;\n" +
            " uniform int direction;\n" +
            " uniform mediump float opacity;\n" +
            " \n" +
            " void main()\n" +
            " {\n" +
            "     mediump vec4 base = texture2D(inputImageTexture, textureCoordinate);\n" +
            "     float gradation = (direction == 0) ? textureCoordinate.x : textureCoordinate.y;" +
            "     mediump vec4 blend = mix(color, color2, gradation);\n" +
            "     \n" +
            "     vec3 blended = mix(base.rgb, blend.rgb, 0.25);\n" +
            "     vec3 frag = mix(base.rgb, blended, opacity);\n" +
            "     gl_FragColor = vec4(frag, 1.0);\n" +
            " }";

    public GLFilterColorLinear(float r, float g, float b) {
        super(FRAGMENT_SHADER);
        setColor(r, g, b);
    }

    /**
     * Both gradient ends get the same color, so mix returns that color everywhere and the tint is
     * uniform.
     */
    public GLFilterColorLinear(int color) {
        this(color, color);
    }

    public GLFilterColorLinear(int color, int color2) {
        this(color, color2, GradationDirection.HORIZONTAL);
    }

    /**
     * The first argument goes to color2, which the shader reaches at gradation 1. The second goes
     * to color, which it reaches at gradation 0.
     */
    public GLFilterColorLinear(int color, int color2, GradationDirection direction) {
        super(FRAGMENT_SHADER);
        setColor2(color);
        setColor(color2);
        setDirection(direction);
    }
}
