/*
 * Recolors the image with a tint while keeping each pixel's brightness. The tint is a horizontal
 * or vertical gradient of two colors, and the result is mixed with the input by opacity. Colors,
 * direction and opacity are uploaded by GLFilterTwoColor and GLFilterColor.
 */
package com.android.jcam.gl;

/**
 * 灰度渐变模式
 */

public class GLFilterColorGrayScale extends GLFilterTwoColor {
    /**
     * Rescales the tint so its luminance matches the pixel's, then clamps to 0..1. For example,
     * red (1, 0, 0) has luminance 0.2125; a pixel of luminance 0.1 gives r ≈ 0.47, and one of 0.5
     * gives 2.35, clamped to 1.
     */
    public static final String FRAGMENT_SHADER = "" +
            "precision highp float;\n" +
            "\n" +
            "varying vec2 textureCoordinate;\n" +
            "\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "\n" +
            "uniform vec4 color;\n" +
            " uniform vec4 color2;\n" +
            " uniform int direction;\n" +
            " uniform mediump float opacity;\n" +
            "\n" +
            "const highp vec3 W = vec3(0.2125, 0.7154, 0.0721);\n" +
            "\n" +
            "void main()\n" +
            "{\n" +
            "    lowp vec4 base = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    float gradation = (direction == 0) ? textureCoordinate.x : textureCoordinate.y;" +
            "    mediump vec4 blend = mix(color, color2, gradation);\n" +  // color
            "    float colorLuminance = dot(blend.rgb, W);\n" +
            "    float luminance = dot(base.rgb, W);\n" +
            "    \n" +
            "    vec3 blended = vec3(blend.rgb * luminance / colorLuminance);\n" +
            "    blended = clamp(blended, 0.0, 1.0);\n" +
            "    vec3 frag = mix(base.rgb, blended, opacity);\n" +
            "    gl_FragColor = vec4(frag, 1.0);\n" +
            "}";

    /**
     * Both ends get the same color, so no gradient appears.
     */
    public GLFilterColorGrayScale(float r, float g, float b) {
        super(FRAGMENT_SHADER);
        setColor(r, g, b);
        setColor2(r, g, b);
    }

    public GLFilterColorGrayScale(int color) {
        this(color, color);
    }

    public GLFilterColorGrayScale(int color1, int color2) {
        this(color1, color2, GradationDirection.HORIZONTAL);
    }

    /**
     * Since the shader mixes from "color" to "color2", color2 (stored as "color") appears at
     * coordinate 0 and color1 at coordinate 1.
     */
    public GLFilterColorGrayScale(int color1, int color2, GradationDirection direction) {
        super(FRAGMENT_SHADER);

        setColor2(color1);
        setColor(color2);
        setDirection(direction);
    }

    @Override
    protected void onPreDraw() {
        super.onPreDraw();
    }
}
