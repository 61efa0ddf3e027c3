/*
 * Copies a texture to the output through a program whose vertex shader applies an MVP matrix to
 * positions and a texture matrix to texture coordinates, and whose fragment shader samples the
 * input unchanged. onInit looks up both matrix uniforms after the parent builds the program, and
 * onPreDraw uploads both matrices before every draw. Subclasses can pass their own shaders through
 * the two-argument constructor, but those shaders must still declare uMVPMatrix and uTexMatrix.
 */
package com.android.jcam.gl;

import android.opengl.GLES20;

public class GLSingleFrame extends GLFilterBase {

    private static final String TAG = "GLFrameSingle";

    protected int muMVPMatrixLoc;
    protected int muTexMatrixLoc;

    protected static final String VERTEX_SHADER =
                    "uniform mat4 uMVPMatrix;\n" +
                    "uniform mat4 uTexMatrix;\n" +
                    "attribute vec4 position;\n" +
                    "attribute vec4 inputTextureCoordinate;\n" +
                    " \n" +
                    "varying vec2 textureCoordinate;\n" +
                    " \n" +
                    "void main()\n" +
                    "{\n" +
                    "    gl_Position = uMVPMatrix * position;\n" +
                    "    textureCoordinate = (uTexMatrix * inputTextureCoordinate).xy;\n" +
                    "}";

    protected static final String FRAGMENT_SHADER =
                    "precision highp float;\n" +
                    "varying vec2 textureCoordinate;\n" +
                    "uniform sampler2D inputImageTexture;\n" +
                    "void main() {\n" +
                    "    gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                    "}\n";

    /**
     * Both matrices start as the shared identity array and are replaced by reference. A caller
     * that refills its own array, as the renderer does with its camera matrix each frame,
     * therefore changes what the next draw uploads.
     */
    protected float[] mMVPMatrix = IDENTITY_MATRIX;
    protected float[] mSTMatrix = IDENTITY_MATRIX;

    public GLSingleFrame(String vertexShader, String fragmentShader) {
        super(vertexShader, fragmentShader);
    }

    public GLSingleFrame() {
        this(VERTEX_SHADER, FRAGMENT_SHADER);
    }

    /**
     * Stores the texture matrix before passing the texture on, so the next draw uses both
     * together.
     */
    public void setInputFrameBuffer(int texture, float[] matrix) {
        mSTMatrix = matrix;
        setInputFrameBuffer(texture);
    }

    public void setTextureMatrix(float[] texMatrix) {
        mSTMatrix = texMatrix;
    }

    public void setTransformMatrix(float[] mvpMatrix) {
        mMVPMatrix = mvpMatrix;
    }

    @Override
    protected void onInit() {
        super.onInit();
        muMVPMatrixLoc = GLES20.glGetUniformLocation(getProgram(), "uMVPMatrix");
        GlUtil.checkLocation(muMVPMatrixLoc, "uMVPMatrix");
        muTexMatrixLoc = GLES20.glGetUniformLocation(getProgram(), "uTexMatrix");
        GlUtil.checkLocation(muTexMatrixLoc, "uTexMatrix");
    }

    @Override
    protected void onPreDraw() {
        // The parent's pre-draw step runs first, then both matrices are uploaded on each draw.
        super.onPreDraw();
        GLES20.glUniformMatrix4fv(muMVPMatrixLoc, 1, false, mMVPMatrix, 0);
        GLES20.glUniformMatrix4fv(muTexMatrixLoc, 1, false, mSTMatrix, 0);
    }
}
