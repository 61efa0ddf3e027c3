/*
 * Runs an inner-glow fragment shader loaded from a raw resource, feeding it a radius, a colour and
 * the output size before each draw.
 */
package com.android.jcam.gl;

import android.content.Context;
import android.opengl.GLES20;

import com.infinityApp.sweet_selfie_camera_photo.R;

public class GLFilterGlow extends GLFilterBase {
    // glow value
    private float mRadius;

    public GLFilterGlow(Context context) {
        super(GlUtil.readTextFileFromRawResource(context, R.raw.innerglow));
        mRadius = 0.1f;
    }

    public void setRadius(float radius) {
        mRadius = radius;
    }

    @Override
    public void setOutputSize(int width, int height) {
        super.setOutputSize(width, height);
    }

    @Override
    protected void onInit() {
        super.onInit();
    }

    @Override
    protected void onPreDraw() {
        super.onPreDraw();

        // Each uniform location is looked up from the linked program on every draw; the glow
        // colour is fixed here to opaque black, RGBA (0, 0, 0, 1).
        int glowColorLocation =  GLES20.glGetUniformLocation(getProgram(), "glowColor");
        GLES20.glUniform4f(glowColorLocation, 0.0f, 0.0f, 0.0f, 1.0f);


        int glowLocation = GLES20.glGetUniformLocation(getProgram(), "glow");
        // mRadius starts at 0.1 and changes only through setRadius; a new value reaches the shader
        // on the next draw.
        setFloat(glowLocation, mRadius);

        int widthLocation = GLES20.glGetUniformLocation(getProgram(), "pixelWidth");
        // Pixel dimensions are sent as floats, so a 1080-wide output uploads 1080.0.
        setFloat(widthLocation, mWidth);

        int heightLocation = GLES20.glGetUniformLocation(getProgram(), "pixelHeight");
        setFloat(heightLocation, mHeight);
    }

}
