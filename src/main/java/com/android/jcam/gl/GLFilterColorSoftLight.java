/*
 * Soft-light blends a two-color gradient onto the input frame. The shader interpolates the two
 * color uniforms along the chosen axis. It applies a premultiplied-alpha soft-light formula to the
 * whole vec4, then fades the RGB between source and result with opacity.
 */
package com.android.jcam.gl;

public class GLFilterColorSoftLight extends GLFilterTwoColor {
    /**
     * Dividing by base.a un-premultiplies the base. With both alphas 1 and base 0.5, blend 0.5
     * gives 0.5*(0.5 + 2*0.5*0.5) = 0.5, and blend 1.0 gives 0.5*(0.5 + 1.0) = 0.75.
     */
    public static final String FRAGMENT_SHADER = "" +
            "precision highp float;\n" +
            "varying highp vec2 textureCoordinate;\n" +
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
            "     vec4 blended = base * (blend.a * (base / base.a) + (2.0 * blend * (1.0 - (base / base.a)))) + blend * (1.0 - base.a) + base * (1.0 - blend.a);\n" +
            "     vec3 frag = mix(base.rgb, blended.rgb, opacity);\n" +
            "     gl_FragColor = vec4(frag, 1.0);\n" +
            " }";

    /**
     * Both ends get the same color, so the soft-light color is constant over the frame.
     */
    public GLFilterColorSoftLight(float r, float g, float b) {
        super(FRAGMENT_SHADER);
        setColor(r, g, b);
        setColor2(r, g, b);
    }

    public GLFilterColorSoftLight(int color) {
        this(color, color);
    }

    public GLFilterColorSoftLight(int color, int color2) {
        this(color, color2, GradationDirection.HORIZONTAL);
    }

    /**
     * Stored swapped: the first argument is color2 (gradation 1) and the second is color
     * (gradation 0).
     */
    public GLFilterColorSoftLight(int color, int color2, GradationDirection direction) {
        super(FRAGMENT_SHADER);
        setColor2(color);
        setColor(color2);
        setDirection(direction);
    }
}
