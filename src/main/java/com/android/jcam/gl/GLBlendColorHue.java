/*
 * Defines a color blend filter. Its GLSL program comes from the raw resource
 * blend_color_hue_fragment_shader, and its tint color comes from the constructor. GLFilterColor
 * uploads that color as the "color" uniform before every draw, together with "opacity".
 */
package com.android.jcam.gl;

import android.content.Context;

import com.infinityApp.sweet_selfie_camera_photo.R;

/**
 * 色相混合模式
 */
public class GLBlendColorHue extends GLFilterColor {
    /**
     * Overlay-style blend. The tint is a horizontal or vertical mix of "color" and "color2",
     * chosen by "direction". Each channel then takes the multiply branch when 2·base < base alpha,
     * and the screen branch otherwise. For example, with both alphas 1 and blend.r 0.5: base.r 0.2
     * gives 2·0.5·0.2 = 0.2, and base.r 0.8 gives 1 − 2·0.2·0.5 = 0.8. The result is mixed with
     * the base by opacity, and alpha is forced to 1.
     */
    public static final String FRAGMENT_SHADER = "precision highp float;\n" +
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
            "     float gradation = (direction == 0) ? textureCoordinate.x : textureCoordinate.y; " +
            "    mediump vec4 blend = mix(color, color2, gradation);\n" +   // overlay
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

    public GLBlendColorHue(Context context, int color) {
        // The shader text is read from the resource here, so the resource must be present when the
        // filter is constructed.
        super(GlUtil.readTextFileFromRawResource(context,
                R.raw.blend_color_hue_fragment_shader));
        // Splits the packed ARGB int into 0..1 floats. For example, 0xFF804000 becomes roughly
        // (0.502, 0.251, 0, 1).
        setColor(color);
    }
}
