/*
 * Draws a pencil-sketch look by running a Sobel edge detector over the 3x3 neighbourhood that
 * GLFilter3x3TextureSampling supplies. Each of the eight neighbours is reduced to a weighted
 * luminance, the horizontal and vertical gradients are combined into one magnitude, and that
 * magnitude is inverted so strong edges come out dark on a light background. onInit looks up the
 * two extra uniforms once, and onPreDraw uploads the grayscale flag and the edge strength before
 * every draw.
 */
package com.android.jcam.gl;

import android.opengl.GLES20;

public class GLFilterSketch extends GLFilter3x3TextureSampling {

    /**
     * Grayscale mode writes the inverted magnitude alone; colour mode mixes 60% sketch into 40% of
     * the original colour and keeps its alpha. Example: h = 0.3, v = 0.4, edgeStrength 1 gives
     * length 0.5, so mag = 1 - 0.5 = 0.5, a mid grey.
     */
    public static final String SKETCH_FRAGMENT_SHADER = "" +
            "precision highp float;\n\n" +
            "varying vec2 textureCoordinate;\n" +
            "varying vec2 leftTextureCoordinate;\n" +
            "varying vec2 rightTextureCoordinate;\n\n" +
            "varying vec2 topTextureCoordinate;\n" +
            "varying vec2 topLeftTextureCoordinate;\n" +
            "varying vec2 topRightTextureCoordinate;\n\n" +
            "varying vec2 bottomTextureCoordinate;\n" +
            "varying vec2 bottomLeftTextureCoordinate;\n" +
            "varying vec2 bottomRightTextureCoordinate;\n\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform int isGrayScale;\n" +
            "uniform float edgeStrength;\n\n" +
            "const highp vec3 W = vec3(0.2125, 0.7154, 0.0721);\n\n" +
            "void main()\n" +
            "{\n" +
            "   lowp vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);\n" +
            "   \n" +
            "   float bottomLeftIntensity = dot(texture2D(inputImageTexture, bottomLeftTextureCoordinate).rgb, W);\n" +
            "   float topRightIntensity = dot(texture2D(inputImageTexture, topRightTextureCoordinate).rgb, W);\n" +
            "   float topLeftIntensity = dot(texture2D(inputImageTexture, topLeftTextureCoordinate).rgb, W);\n" +
            "   float bottomRightIntensity = dot(texture2D(inputImageTexture, bottomRightTextureCoordinate).rgb, W);\n" +
            "   float leftIntensity = dot(texture2D(inputImageTexture, leftTextureCoordinate).rgb, W);\n" +
            "   float rightIntensity = dot(texture2D(inputImageTexture, rightTextureCoordinate).rgb, W);\n" +
            "   float bottomIntensity = dot(texture2D(inputImageTexture, bottomTextureCoordinate).rgb, W);\n" +
            "   float topIntensity = dot(texture2D(inputImageTexture, topTextureCoordinate).rgb, W);\n" +
            "   float h = -topLeftIntensity - 2.0 * topIntensity - topRightIntensity + bottomLeftIntensity + 2.0 * bottomIntensity + bottomRightIntensity;\n" +
            "   float v = -bottomLeftIntensity - 2.0 * leftIntensity - topLeftIntensity + bottomRightIntensity + 2.0 * rightIntensity + topRightIntensity;\n" +
            "   \n" +
            "   float mag = (length(vec2(h, v)) * edgeStrength);\n" +
            "   mag = 1.0 - mag;\n" +
            "   \n" +
            "   if (isGrayScale == 1) {\n" +
            "       gl_FragColor = vec4(vec3(mag), 1.0);\n" +
            "   } else {\n" +
            "       vec3 sketch = vec3(mag);\n" +
            "       gl_FragColor = vec4(mix(textureColor.rgb, sketch, 0.6), textureColor.a);\n" +
            "   }\n" +
            "}\n";

    /**
     * Uniform locations are read in onInit, so they are only valid after the program is built.
     */
    private int mIsGrayScaleUniformLoc;
    private int mEdgeStrengthUniformLoc;

    private boolean mIsGrayScale;

    public GLFilterSketch() {
        this(true);
    }

    /**
     * Defaults to grayscale output when the no-argument constructor is used.
     */
    public GLFilterSketch(boolean isGrascale) {
        super(SKETCH_FRAGMENT_SHADER);

        // 0.0027777778 is 1/360, so neighbours are sampled one 360th of the texture-coordinate
        // range apart in each axis, whatever the real image size.
        setTexelWidth(0.0027777778F);
        setTexelHeight(0.0027777778F);

        mIsGrayScale = isGrascale;
    }

    @Override
    protected void onInit() {
        super.onInit();
        mEdgeStrengthUniformLoc = GLES20.glGetUniformLocation(getProgram(), "edgeStrength");
        mIsGrayScaleUniformLoc = GLES20.glGetUniformLocation(getProgram(), "isGrayScale");
    }

    @Override
    protected void onPreDraw() {
        super.onPreDraw();

        setInteger(mIsGrayScaleUniformLoc, mIsGrayScale ? 1 : 0);

        // Strength is 1.0 unless a value range is supported, in which case it becomes 0.5 plus the
        // current value; for example, a value of 0.5 gives 1.0 and a value of 1.0 gives 1.5, which
        // makes edges darker.
        float gradient = 1.0F;
        if (isSupportValueRange()) {
            gradient = 0.5F + getValue();
        }
        setFloat(mEdgeStrengthUniformLoc, gradient);
    }
}
