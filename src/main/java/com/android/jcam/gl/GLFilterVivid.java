/*
 * Applies a vivid-light blend of one uniform colour over every pixel, using the BlendVividLight
 * function expected by GLFilterPhotoshop's shader setup. The colour's alpha sets how strongly the
 * result covers the image.
 */
package com.android.jcam.gl;

import android.content.Context;

public class GLFilterVivid extends GLFilterPhotoshop {

    /**
     * With blend alpha 0.25, the output is 75% of the original pixel plus 25% of the blended
     * colour, and alpha 0 leaves the image unchanged.
     */
    private static final String FRAGMENT_SHADER = "" +
            "varying highp vec2 textureCoordinate;\n" +
            " \n" +
            " uniform sampler2D inputImageTexture;\n" +
            " \n" +
            " uniform vec4 color;\n" +
            " \n" +
            " void main()\n" +
            " {\n" +
            "     mediump vec4 base = texture2D(inputImageTexture, textureCoordinate);\n" +
            "     mediump vec4 blend = color;\n" +
            "     \n" +
            "     vec4 blendedColor = vec4(BlendVividLight(base, blend), 1.0);\n" +
            "     vec4 fragmentColor = (1.0 - blend.a) * base + blend.a * blendedColor;\n" +
            "     gl_FragColor = fragmentColor;\n" +
            " }";

    public GLFilterVivid(Context context) {
        super(context, FRAGMENT_SHADER);
    }
}
