/*
 * Stretches or squeezes each colour channel around 0.5 by one factor, uploaded before each draw.
 * Results are clamped to 0..1 and alpha is kept.
 */
package com.android.jcam.gl;

import android.opengl.GLES20;

/**
 * Scales the distance from mid grey: 1 keeps the image, above 1 is harder, below 1 flatter.
 */
public class GLFilterContrast extends GLFilterBase {
    /**
     * With contrast 1.4, a channel of 0.7 becomes 0.2 * 1.4 + 0.5 = 0.78 and a channel of 0.3
     * becomes 0.22. A value of 0.5 never moves.
     */
    public static final String FRAGMENT_SHADER = "" +
            "precision highp float;\n" +
            " varying highp vec2 textureCoordinate;\n" +
            " uniform sampler2D inputImageTexture;\n" +
            " uniform mediump float contrast;\n" +
            "\n" +
            " void main()\n" +
            " {\n" +
            "     lowp vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);\n" +
            "     gl_FragColor = vec4(clamp((textureColor.rgb - vec3(0.5)) * contrast + vec3(0.5), 0.0, 1.0), textureColor.a);\n" +
            " }";

    private float mContrast;
    private int mContrastLoc;

    public GLFilterContrast(float contrast) {
        super(FRAGMENT_SHADER);
        mContrast = contrast;
    }

    /** A level from 0 (unchanged) to 100 (twice as hard): 40 scales by 1.4. */
    public GLFilterContrast(int level) {
        // The overload chosen matters: new GLFilterContrast(1) is level 1 (factor 1.01), while new
        // GLFilterContrast(1f) is factor 1. Float division keeps levels below 100 from truncating
        // to 0.
        this(1f + level / 100f);
    }

    @Override
    protected void onInit() {
        super.onInit();
        mContrastLoc = GLES20.glGetUniformLocation(getProgram(), "contrast");
    }

    @Override
    protected void onPreDraw() {
        super.onPreDraw();
        setFloat(mContrastLoc, mContrast);
    }
}
