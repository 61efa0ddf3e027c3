/*
 * Screen-blends a two-color gradient over the input frame. Per pixel, the shader mixes the two
 * colors along one axis, screens the result onto the source RGB, and fades with opacity. Colors
 * and direction come from GLFilterTwoColor.
 */
package com.android.jcam.gl;

public class GLFilterColorScreen extends GLFilterTwoColor {
    /**
     * Screen is 1 - (1 - blend) * (1 - base), so it can only lighten. Base 0.5 and blend 0.5 give
     * 1 - 0.25 = 0.75. Blend alpha is ignored here, and output alpha is 1.0.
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
            "     mediump vec3 whiteColor = vec3(1.0);\n" +
            "     vec3 blended = whiteColor - ((whiteColor - blend.rgb) * (whiteColor - base.rgb));\n" +
            "     vec3 frag = mix(base.rgb, blended, opacity);\n" +
            "     gl_FragColor = vec4(frag, 1.0);\n" +
            " }";

    public GLFilterColorScreen(float r, float g, float b) {
        super(FRAGMENT_SHADER);
        setColor(r, g, b);
    }

    public GLFilterColorScreen(int color) {
        this(color, color);
    }

    public GLFilterColorScreen(int color, int color2) {
        this(color, color2, GradationDirection.HORIZONTAL);
    }

    /**
     * Arguments are stored swapped: the first is color2 (gradation 1) and the second is color
     * (gradation 0).
     */
    public GLFilterColorScreen(int color, int color2, GradationDirection direction) {
        super(FRAGMENT_SHADER);
        setColor2(color);
        setColor(color2);
        setDirection(direction);
    }
}
