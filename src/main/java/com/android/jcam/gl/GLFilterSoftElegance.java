/*
 * Builds a soft look by chaining four child filters over one source texture: a first colour
 * lookup, then a blur of that result, then an alpha blend of the sharp and blurred versions, then
 * a second colour lookup. The children are registered with the group and the last lookup is marked
 * as the group output, but draw wires their textures together by hand. Each step reads the output
 * texture of the step before it.
 */
package com.android.jcam.gl;

import android.content.Context;
import android.graphics.BitmapFactory;

import com.infinityApp.sweet_selfie_camera_photo.R;

public class GLFilterSoftElegance extends GLFilterGroup {

    private GLFilterGaussianBlur mGaussianBlurFilter;
    private GLFilterBlendAlpha mBlendAlphaFilter;
    private GLFilterImageLookup mLookupFilter1;
    private GLFilterImageLookup mLookupFilter2;

    private float mAmount;

    public GLFilterSoftElegance(Context context) {
        this(context, 0.5F);
    }

    public GLFilterSoftElegance(Context context, float amount) {
        super(null);

        // The blur radius and the 0.14 blend factor are fixed here, and setAmount does not change
        // them.
        mGaussianBlurFilter = new GLFilterGaussianBlur(2.0F);
        mBlendAlphaFilter = new GLFilterBlendAlpha(0.14F);
        mLookupFilter1 = new GLFilterImageLookup();
        mLookupFilter1.setBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.clookup_soft_elegance_1));
        mLookupFilter2 = new GLFilterImageLookup();
        mLookupFilter2.setBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.clookup_soft_elegance_2));

        // The addFilter order is not the drawing order; draw below chains the filters explicitly.
        addFilter(mGaussianBlurFilter);
        addFilter(mBlendAlphaFilter);
        addFilter(mLookupFilter1);
        addFilter(mLookupFilter2);

        // The group's result is read from the second lookup, which draw runs last.
        setOutputFilter(mLookupFilter2);

        setAmount(amount);
    }

    public void setAmount(float amount) {
        mAmount = amount;
    }

    @Override
    public synchronized void draw() {
        mLookupFilter1.setInputFrameBuffer(mFilterSourceTexture);
        mLookupFilter1.draw();
        int lutTexture = mLookupFilter1.getOutputTexture();

        // The blend receives the sharp lookup result on index 0 before the blur has run, because
        // that texture id is already known; the blurred copy follows on index 1.
        mBlendAlphaFilter.setInputFrameBuffer(lutTexture, 0);
        mGaussianBlurFilter.setInputFrameBuffer(lutTexture);
        mGaussianBlurFilter.draw();
        int blurTexture = mGaussianBlurFilter.getOutputTexture();
        mBlendAlphaFilter.setInputFrameBuffer(blurTexture, 1);
        mBlendAlphaFilter.draw();
        int softLightTexture = mBlendAlphaFilter.getOutputTexture();

        mLookupFilter2.setInputFrameBuffer(softLightTexture);
        mLookupFilter2.draw();
    }
}
