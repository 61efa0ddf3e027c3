/*
 * Gives 3x3 neighbourhood filters their shader base. The vertex shader works out the centre
 * coordinate and its eight neighbours once per vertex, and a subclass's fragment shader reads
 * them. The texel sizes are plain fields: onInit looks up their uniform locations after the
 * program exists, and onPreDraw uploads the current values before each draw, so the setters take
 * effect at the next draw.
 */
package com.android.jcam.gl;

import android.opengl.GLES20;

/**
 * Base for shaders that read a pixel's eight neighbours: the vertex shader hands them over as
 * varyings, texelWidth and texelHeight apart.
 */
public class GLFilter3x3TextureSampling extends GLFilterBase {

    /**
     * Each neighbour is one texel step away on each axis. With texelWidth 1/720 and a centre x of
     * 0.5, left reads x 0.5 - 0.00139 and right reads 0.5 + 0.00139. Top is the centre minus h.
     */
    public static final String THREE_X_THREE_TEXTURE_SAMPLING_VERTEX_SHADER = "" +
            "attribute vec4 position;\n" +
            "attribute vec4 inputTextureCoordinate;\n" +
            "\n" +
            "uniform highp float texelWidth;\n" +
            "uniform highp float texelHeight;\n" +
            "\n" +
            "varying vec2 textureCoordinate;\n" +
            "varying vec2 leftTextureCoordinate;\n" +
            "varying vec2 rightTextureCoordinate;\n" +
            "\n" +
            "varying vec2 topTextureCoordinate;\n" +
            "varying vec2 topLeftTextureCoordinate;\n" +
            "varying vec2 topRightTextureCoordinate;\n" +
            "\n" +
            "varying vec2 bottomTextureCoordinate;\n" +
            "varying vec2 bottomLeftTextureCoordinate;\n" +
            "varying vec2 bottomRightTextureCoordinate;\n" +
            "\n" +
            "void main()\n" +
            "{\n" +
            "    gl_Position = position;\n" +
            "\n" +
            "    vec2 w = vec2(texelWidth, 0.0);\n" +
            "    vec2 h = vec2(0.0, texelHeight);\n" +
            "\n" +
            "    textureCoordinate = inputTextureCoordinate.xy;\n" +
            "    leftTextureCoordinate = textureCoordinate - w;\n" +
            "    rightTextureCoordinate = textureCoordinate + w;\n" +
            "\n" +
            "    topTextureCoordinate = textureCoordinate - h;\n" +
            "    topLeftTextureCoordinate = textureCoordinate - h - w;\n" +
            "    topRightTextureCoordinate = textureCoordinate - h + w;\n" +
            "\n" +
            "    bottomTextureCoordinate = textureCoordinate + h;\n" +
            "    bottomLeftTextureCoordinate = textureCoordinate + h - w;\n" +
            "    bottomRightTextureCoordinate = textureCoordinate + h + w;\n" +
            "}";

    private int mTexelWidthUniformLoc;
    private int mTexelHeightUniformLoc;
    /**
     * Both are 0 until set, which puts all nine coordinates on the centre pixel.
     */
    private float mTexelWidth;
    private float mTexelHeight;

    public GLFilter3x3TextureSampling(String fragmentShader) {
        super(THREE_X_THREE_TEXTURE_SAMPLING_VERTEX_SHADER, fragmentShader);
    }

    /**
     * In texture units: 1/360 is one texel of a 360-wide texture.
     */
    public void setTexelWidth(float texelWidth) {
        mTexelWidth = texelWidth;
    }

    public void setTexelHeight(float texelHeight) {
        mTexelHeight = texelHeight;
    }

    @Override
    protected void onInit() {
        super.onInit();
        // Must follow super.onInit(), which builds the program that getProgram() returns.
        mTexelWidthUniformLoc = GLES20.glGetUniformLocation(getProgram(), "texelWidth");
        mTexelHeightUniformLoc = GLES20.glGetUniformLocation(getProgram(), "texelHeight");
    }

    @Override
    protected void onPreDraw() {
        super.onPreDraw();
        // Sent on every draw, so the setters only need to store fields between draws.
        setFloat(mTexelWidthUniformLoc, mTexelWidth);
        setFloat(mTexelHeightUniformLoc, mTexelHeight);
    }
}
