/*
 * Blends each pixel towards vignetteColor by a smoothstep of its distance from the texture centre,
 * keeping the pixel's alpha. The colour is set in Java and uploaded on every draw.
 */
package com.android.jcam.gl;

import android.opengl.GLES20;

/**
 * Fades the image towards the vignette colour (black at first) from 0.3 to 0.75 away from the
 * centre; the lomo stage's circle.
 */
public class GLFilterVignette extends GLFilterBase {
    /**
     * Distance is measured in texture coordinates, so on a non-square frame the fade is elliptical
     * in pixels. A corner at about 0.707 from the centre gets t = (0.707-0.3)/0.45 ≈ 0.90, so
     * smoothstep ≈ 0.97, almost full colour.
     */
    public static final String FRAGMENT_SHADER = "" +
            "precision highp float;\n" +
            " varying highp vec2 textureCoordinate;\n" +
            " uniform sampler2D inputImageTexture;\n" +
            " uniform lowp vec3 vignetteColor;\n" +
            "\n" +
            " void main()\n" +
            " {\n" +
            "     lowp vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);\n" +
            "     lowp float percent = smoothstep(0.3, 0.75, distance(textureCoordinate, vec2(0.5)));\n" +
            "     gl_FragColor = vec4(mix(textureColor.rgb, vignetteColor, percent), textureColor.a);\n" +
            " }";

    /**
     * RGB in 0..1; black until setVignetteColor is called.
     */
    private float[] mVignetteColor = {0.0f, 0.0f, 0.0f};
    private int mVignetteColorLoc;

    public GLFilterVignette() {
        super(FRAGMENT_SHADER);
    }

    /**
     * Takes the colour's rgb (0xRRGGBB); alpha is not read.
     */
    public void setVignetteColor(int color) {
        mVignetteColor = new float[]{GLFilterColor.getColorR(color), GLFilterColor.getColorG(color),
                GLFilterColor.getColorB(color)};
    }

    @Override
    protected void onInit() {
        super.onInit();
        mVignetteColorLoc = GLES20.glGetUniformLocation(getProgram(), "vignetteColor");
    }

    @Override
    protected void onPreDraw() {
        super.onPreDraw();
        // Uploaded on every draw, so a colour change shows on the next frame.
        setFloatVec3(mVignetteColorLoc, mVignetteColor);
    }
}
