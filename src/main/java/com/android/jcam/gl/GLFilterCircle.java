/*
 * Feeds the output height ÷ width into the aspectRatio uniform of a shader loaded from a raw
 * resource. The ratio is updated on each setOutputSize and uploaded before every draw.
 */
package com.android.jcam.gl;

import android.content.Context;
import android.opengl.GLES20;

import com.infinityApp.sweet_selfie_camera_photo.R;

public class GLFilterCircle extends GLFilterBase {

    protected float mAspectRatio = 1.0f;

    private int mAspectRatioUniformLoc;

    public GLFilterCircle(Context context) {
        super(GlUtil.readTextFileFromRawResource(context, R.raw.circle_fragment_shader));
    }

    @Override
    public void setOutputSize(int width, int height) {
        super.setOutputSize(width, height);
        // Zero or negative sizes keep the previous ratio and avoid division by zero. For example,
        // 1080×1920 gives about 1.778.
        if (width > 0 && height > 0) {
            mAspectRatio = (float) height / (float) width;
        }
    }

    @Override
    protected void onInit() {
        super.onInit();
        mAspectRatioUniformLoc = GLES20.glGetUniformLocation(getProgram(), "aspectRatio");
    }

    @Override
    protected void onPreDraw() {
        super.onPreDraw();

        setFloat(mAspectRatioUniformLoc, mAspectRatio);
    }
}
