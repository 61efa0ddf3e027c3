package com.android.jcam.gl;

import android.content.Context;

/**
 * Skin smoothing: an edge-keeping (bilateral) blur of the frame, cross-faded over the frame by
 * the amount; 0 leaves the frame as it is, and the renderer then skips this stage.
 */
public class GLFilterSkinSmoothingPlus extends GLFilterGroup {

    private GLFilterBlendDissolve mMixFilter;

    public GLFilterSkinSmoothingPlus(Context context, float amount) {
        super(null);
        addFilter(new GLFilterBilateralBlur(context, 4.0f));
        // a two-input filter: the group gives it the frame in slot 0, the blur in slot 1
        mMixFilter = new GLFilterBlendDissolve(amount);
        addFilter(mMixFilter);
    }

    public void setAmount(float amount) {
        // Takes effect at the next draw; 1 shows only the blurred frame.
        mMixFilter.setAmount(amount);
    }

    public float getAmount() {
        return mMixFilter.getAmount();
    }
}
