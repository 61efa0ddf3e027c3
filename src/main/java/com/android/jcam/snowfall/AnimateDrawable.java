/*
 * Wraps another drawable and moves it by an Animation. Each draw asks the animation for its
 * transformation at the current animation time, applies the matrix to the canvas, draws the target
 * and restores the canvas. Alpha, colour filter and opacity are forwarded to the target. draw
 * never invalidates itself, so motion appears only while something keeps redrawing.
 */
package com.android.jcam.snowfall;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;

/**
 * Draws its target moved by the animation's transformation at the current animation time.
 */
public class AnimateDrawable extends Drawable {
    private final Drawable mTarget;
    private final Animation mAnimation;
    private final Transformation mTransformation = new Transformation();

    public AnimateDrawable(Drawable target, Animation animation) {
        mTarget = target;
        mAnimation = animation;
    }

    @Override
    public void draw(Canvas canvas) {
        // Save and restore keep the animation matrix from leaking into later drawing on the same
        // canvas.
        int save = canvas.save();
        // With no animation the target is drawn unmoved.
        if (mAnimation != null) {
            // Uses the animation clock, the time base Animation measures its start and duration
            // against.
            mAnimation.getTransformation(AnimationUtils.currentAnimationTimeMillis(), mTransformation);
            canvas.concat(mTransformation.getMatrix());
        }
        mTarget.draw(canvas);
        canvas.restoreToCount(save);
    }

    @Override
    public void setAlpha(int alpha) {
        mTarget.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mTarget.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return mTarget.getOpacity();
    }
}
