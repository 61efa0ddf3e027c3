/*
 * Keeps one hue family in color and turns the other pixels gray. The color uniform picks the
 * channel: the first positive component, checked in red, green, blue order. onPreDraw uploads that
 * color each frame, with an alpha taken from the filter's value when a value range is supported.
 */
package com.android.jcam.gl;

import android.opengl.GLES20;

public class GLFilterColorSelective extends GLFilterColor {

    /**
     * For red, a pixel stays colored only if r is at least g + 0.21 and at least b + 0.08. So r
     * 0.6, g 0.3, b 0.5 is kept, but r 0.5, g 0.3 turns gray. Gray pixels use Rec. 709 luma
     * weights, and an all-zero color changes nothing.
     */
    public static final String FRAGMENT_SHADER =
            "precision highp float;\n\n" +
            "varying vec2 textureCoordinate;\n" +
            "\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "\n" +
            " uniform vec4 color;\n" +
            " uniform mediump float opacity;\n" +
            "\n" +
            "const highp vec3 W = vec3(0.2125, 0.7154, 0.0721);\n" +
            "\n" +
            "void main()\n" +
            "{\n" +
            "  lowp vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);\n" +
            "  float luminance = dot(textureColor.rgb, W);\n" +
            "\n" +
            "  float r = textureColor.r;\n" +
            "  float g = textureColor.g;\n" +
            "  float b = textureColor.b;\n" +
            "  \n" +
            "  if (color.r > 0.0) {\n" +
            "      if (r < g+0.21 || r < b+0.08 ) {\n" +
            "          r = g = b = luminance;\n" +
            "      }\n" +
            "  } else if (color.g > 0.0) {\n" +
            "      if (g < r || g < b+0.05) {\n" +
            "          r = g = b = luminance;\n" +
            "      }\n" +
            "  \n" +
            "  } else if (color.b > 0.0) {\n" +
            "      if (b < r || b < g+0.07) {\n" +
            "          r = g = b = luminance;\n" +
            "      }\n" +
            "  \n" +
            "  }\n" +
            "  \n" +
            "  vec4 selectiveColor = vec4(r, g, b, textureColor.a);\n" +
            "  vec4 fragmentColor = clamp(selectiveColor, 0.0, 1.0);\n" +
            "  gl_FragColor = mix(textureColor, fragmentColor, opacity);;\n" +
            "}";

    /**
     * The default color has no positive channel, so no channel is selected and every pixel passes
     * through unchanged.
     */
    public GLFilterColorSelective() {
        this(0.0f, 0.0f, 0.0f);
    }

    public GLFilterColorSelective(float r, float g, float b) {
        super(FRAGMENT_SHADER);
        setColor(r, g, b);
    }

    @Override
    protected void onPreDraw() {
        super.onPreDraw();

        // The color from getColor is read by index 0 to 2; its fourth slot is replaced by the
        // computed alpha.
        float[] color = getColor();
        float alpha = 1.0f;
        // Alpha stays 1 unless a value range is supported and the value is below 1. In that case
        // alpha equals the value, so 0.4 gives 0.4.
        if (isSupportValueRange()) {
            float value = getValue();
            if (value < 1.0f) {
                alpha = value / 1.0f;
            }
        }

        GLES20.glUniform4f(mColorUniformLoc, color[0], color[1], color[2], alpha);
        // Checked right after the upload so that a bad uniform location is reported under this
        // tag.
        GlUtil.checkGlError("mColorAttr");
    }

}
