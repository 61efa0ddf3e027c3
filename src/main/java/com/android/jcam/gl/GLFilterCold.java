/*
 * Cools the image by adding fixed amounts to green and blue, scaled by a strength uniform and
 * leaving red and alpha untouched.
 */
package com.android.jcam.gl;

import android.opengl.GLES20;

public class GLFilterCold extends GLFilterBase {
    /**
     * At value 1 the shader adds 25/255 ≈ 0.098 to green and 40/255 ≈ 0.157 to blue.
     */
    private static final String FRAGMENT_SHADER = "precision highp float;\n" +
            " varying highp vec2 textureCoordinate;\n" +
            " \n" +
            " uniform sampler2D inputImageTexture;\n" +
            " uniform float value;\n" +
            " \n" +
            " void main()\n" +
            " {\n" +
            "     lowp vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);\n" +
            "     \n" +
            "     float biasG = 25.0/255.0*value;\n" +
            "     float biasB = 40.0/255.0*value;\n" +
            "     gl_FragColor = vec4(textureColor.r, textureColor.g+biasG, textureColor.b+biasB, textureColor.w);\n" +
            " }";

    private int mMixUniformLoc;

    public GLFilterCold() {
        super(FRAGMENT_SHADER);
    }

    @Override
    protected void onInit() {
        super.onInit();

        mMixUniformLoc = GLES20.glGetUniformLocation(getProgram(), "value");
    }

    @Override
    protected void onPreDraw() {
        super.onPreDraw();

        // Full strength unless value range is supported. Then the value over DEFAULT_VALUE (1)
        // scales the shift, so 0.5 halves both additions.
        float mixFactor = 1.0f;
        if (isSupportValueRange()) {
            mixFactor = getValue() / DEFAULT_VALUE;
        }
        setFloat(mMixUniformLoc, mixFactor);
    }
}
