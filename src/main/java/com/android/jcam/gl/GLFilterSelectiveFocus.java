/*
 * Mixes a sharp input and a blurred input per pixel, by distance from a focus point. The circle,
 * the fade width and the aspect ratio are fields uploaded before each draw. setOutputSize keeps
 * the ratio in step with the output, so the circle stays round.
 */
package com.android.jcam.gl;

import android.graphics.PointF;
import android.opengl.GLES20;

/**
 * Keeps the first (sharp) input inside a circle and fades to the second (blurred) input outside
 * it. The radius is a fraction of the width; the point is in texture coordinates.
 */
public class GLFilterSelectiveFocus extends GLFilterTwoInput {
    /**
     * Both y values are remapped as 0.5 + (y - 0.5) * aspectRatio, so distances are measured in
     * widths; for a 720x1280 output (ratio 1.778), y 0.75 maps to 0.944. With the defaults, pixels
     * within 0.09375 of the point stay sharp, pixels beyond 0.1875 are fully blurred, and
     * smoothstep fades between them.
     */
    public static final String FRAGMENT_SHADER = "" +
            "precision highp float;\n" +
            " varying highp vec2 textureCoordinate;\n" +
            " varying highp vec2 textureCoordinate2;\n" +
            "\n" +
            " uniform sampler2D inputImageTexture;\n" +
            " uniform sampler2D inputImageTexture2;\n" +
            " uniform highp float excludeCircleRadius;\n" +
            " uniform highp vec2 excludeCirclePoint;\n" +
            " uniform highp float excludeBlurSize;\n" +
            " uniform highp float aspectRatio;\n" +
            "\n" +
            " void main()\n" +
            " {\n" +
            "     lowp vec4 sharp = texture2D(inputImageTexture, textureCoordinate);\n" +
            "     lowp vec4 blurred = texture2D(inputImageTexture2, textureCoordinate2);\n" +
            "     highp vec2 point = vec2(textureCoordinate2.x, textureCoordinate2.y * aspectRatio + 0.5 - 0.5 * aspectRatio);\n" +
            "     highp vec2 center = vec2(excludeCirclePoint.x, excludeCirclePoint.y * aspectRatio + 0.5 - 0.5 * aspectRatio);\n" +
            "     highp float d = distance(center, point);\n" +
            "     gl_FragColor = mix(sharp, blurred, smoothstep(excludeCircleRadius - excludeBlurSize, excludeCircleRadius, d));\n" +
            " }";

    private float mCircleRadius = 0.1875f;
    private PointF mCirclePoint = new PointF(0.5f, 0.5f);
    /**
     * The fade width: the ramp from sharp to blurred starts this far inside the radius.
     */
    private float mBlurSize = 0.09375f;
    private float mAspectRatio = 1.0f;
    private int mRadiusLoc;
    private int mPointLoc;
    private int mBlurSizeLoc;
    private int mAspectRatioLoc;

    public GLFilterSelectiveFocus() {
        super(FRAGMENT_SHADER);
    }

    public void setCircleRadius(float radius) {
        mCircleRadius = radius;
    }

    public void setCirclePoint(PointF point) {
        // The PointF itself is kept, so later changes to it show at the next draw.
        mCirclePoint = point;
    }

    @Override
    public void setOutputSize(int width, int height) {
        super.setOutputSize(width, height);
        // A zero or negative size keeps the previous ratio, which starts at 1.
        if (width > 0 && height > 0) {
            mAspectRatio = (float) height / width;
        }
    }

    @Override
    protected void onInit() {
        super.onInit();
        mRadiusLoc = GLES20.glGetUniformLocation(getProgram(), "excludeCircleRadius");
        mPointLoc = GLES20.glGetUniformLocation(getProgram(), "excludeCirclePoint");
        mBlurSizeLoc = GLES20.glGetUniformLocation(getProgram(), "excludeBlurSize");
        mAspectRatioLoc = GLES20.glGetUniformLocation(getProgram(), "aspectRatio");
    }

    @Override
    protected void onPreDraw() {
        super.onPreDraw();
        setFloat(mRadiusLoc, mCircleRadius);
        setPoint(mPointLoc, mCirclePoint);
        setFloat(mBlurSizeLoc, mBlurSize);
        setFloat(mAspectRatioLoc, mAspectRatio);
    }
}
