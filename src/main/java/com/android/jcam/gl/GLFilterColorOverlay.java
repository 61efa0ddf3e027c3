/*
 * Applies an overlay blend of a two-color gradient onto the input frame. The shader builds the
 * gradient color per pixel, as the linear filter does. It then blends each RGB channel with a
 * premultiplied-alpha overlay formula, and opacity fades between the source and the result. Colors
 * and direction are held by GLFilterTwoColor.
 */
package com.android.jcam.gl;

public class GLFilterColorOverlay extends GLFilterTwoColor {
    /**
     * Each channel takes one of two branches. When twice the base value is below base alpha, it
     * uses the multiply-like branch; otherwise it uses the screen-like branch. Both branches add
     * the (1 - alpha) cross terms. With both alphas 1 and blend 0.5, base 0.2 gives 2*0.5*0.2 =
     * 0.2. Base 0.8 gives 1 - 2*(0.2)*(0.5) = 0.8.
     */
    public static final String FRAGMENT_SHADER = "" +
            "precision highp float;\n" +
            " varying highp vec2 textureCoordinate;\n" +
            " \n" +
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
            "     mediump float ra;\n" +
            "     if (2.0 * base.r < base.a) {\n" +
            "         ra = 2.0 * blend.r * base.r + blend.r * (1.0 - base.a) + base.r * (1.0 - blend.a);\n" +
            "     } else {\n" +
            "         ra = blend.a * base.a - 2.0 * (base.a - base.r) * (blend.a - blend.r) + blend.r * (1.0 - base.a) + base.r * (1.0 - blend.a);\n" +
            "     }\n" +
            "     \n" +
            "     mediump float ga;\n" +
            "     if (2.0 * base.g < base.a) {\n" +
            "         ga = 2.0 * blend.g * base.g + blend.g * (1.0 - base.a) + base.g * (1.0 - blend.a);\n" +
            "     } else {\n" +
            "         ga = blend.a * base.a - 2.0 * (base.a - base.g) * (blend.a - blend.g) + blend.g * (1.0 - base.a) + base.g * (1.0 - blend.a);\n" +
            "     }\n" +
            "     \n" +
            "     mediump float ba;\n" +
            "     if (2.0 * base.b < base.a) {\n" +
            "         ba = 2.0 * blend.b * base.b + blend.b * (1.0 - base.a) + base.b * (1.0 - blend.a);\n" +
            "     } else {\n" +
            "         ba = blend.a * base.a - 2.0 * (base.a - base.b) * (blend.a - blend.b) + blend.b * (1.0 - base.a) + base.b * (1.0 - blend.a);\n" +
            "     }\n" +
            "     \n" +
            "     vec3 blended = vec3(ra, ga, ba);\n" +
            "     vec3 frag = mix(base.rgb, blended, opacity);\n" +
            "     gl_FragColor = vec4(frag, 1.0);\n" +
            " }";

    /**
     * Sets both gradient ends to the same color, so the overlay color is flat across the frame.
     */
    public GLFilterColorOverlay(float r, float g, float b) {
        super(FRAGMENT_SHADER);
        setColor(r, g, b);
        setColor2(r, g, b);
    }

    public GLFilterColorOverlay(int color) {
        this(color, color);
    }

    public GLFilterColorOverlay(int color, int color2) {
        this(color, color2, GradationDirection.HORIZONTAL);
    }

    /**
     * The first argument becomes color2 (reached at gradation 1) and the second becomes color
     * (reached at gradation 0). The direction chooses whether x or y drives the gradation.
     */
    public GLFilterColorOverlay(int color, int color2, GradationDirection direction) {
        super(FRAGMENT_SHADER);
        setColor2(color);
        setColor(color2);
        setDirection(direction);
    }
}
