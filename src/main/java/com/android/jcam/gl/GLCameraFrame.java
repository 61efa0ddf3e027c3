package com.android.jcam.gl;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

/**
 * The first stage of the preview: draws the camera's external (OES) texture through the
 * SurfaceTexture's transform into an ordinary 2D framebuffer that the filters can read.
 */
public class GLCameraFrame extends GLSingleFrame {

    /**
     * samplerExternalOES needs the extension line first; without it the shader does not compile.
     */
    private static final String FRAGMENT_SHADER_EXT =
            "#extension GL_OES_EGL_image_external : require\n" +
            "precision mediump float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform samplerExternalOES inputImageTexture;\n" +
            "void main() {\n" +
            "    gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
            "}\n";

    public GLCameraFrame() {
        super(VERTEX_SHADER, FRAGMENT_SHADER_EXT);
    }

    /**
     * The base binds its source as a 2D texture, which an OES texture can't be: it binds none
     * there, and the source is bound to the external target here, on unit 0.
     */
    @Override
    protected void onPreDraw() {
        int texture = mFilterSourceTexture;
        mFilterSourceTexture = NO_TEXTURE;
        super.onPreDraw();
        // Restored so the source is still set for the next frame.
        mFilterSourceTexture = texture;
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, texture);
    }

    @Override
    protected void onPostDraw() {
        // Undoes the bind made in onPreDraw, on the same external target.
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, NO_TEXTURE);
        super.onPostDraw();
    }
}
