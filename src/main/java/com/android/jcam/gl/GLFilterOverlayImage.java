/*
 * Alpha-blends a bitmap decoded from an app resource over the filter input, at mix strength 1. The
 * bitmap stays on the CPU until the next onPreDraw uploads it and binds it as the second input.
 * Replacing the resource recycles the old bitmap and queues deletion of the old texture through
 * addGLRunnable. synchronized methods guard the bitmap and texture id that callers and the draw
 * path share.
 */
package com.android.jcam.gl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.util.Log;

public class GLFilterOverlayImage extends GLFilterBlendAlpha {
    private static final String TAG = "GLFilterOverlayImage";

    /**
     * Instantiates a new gL filter overlay image.
     *
     * @param context the context
     */
    public GLFilterOverlayImage(final Context context) {
        super(1.0f);
        mContext = context;
    }

    protected Context mContext;

    /**
     * Sets the overlay resource.
     *
     * @param res the res
     * @return the GL filter overlay image
     */
    public synchronized GLFilterOverlayImage setOverlayResource(final int res) {
        clearResource();
        if (mBitmapTexture != 0) {
            // The id is captured now because mBitmapTexture is zeroed before the queued runnable
            // runs; the zero makes onPreDraw upload the new bitmap.
            final int deleteTexture = mBitmapTexture;
            addGLRunnable(new Runnable() {
                @Override
                public void run() {
                    GlUtil.deleteTexture(deleteTexture);
                    debugLog(TAG, "GlUtil.deleteTexture(deleteTexture) = " + deleteTexture);
                }
            });

            mBitmapTexture = 0;
        }

        // decodeResource returns null when decoding fails, which leaves isEnabled false.
        mOverlayImage = BitmapFactory.decodeResource(mContext.getResources(), res);
        return this;
    }

    /**
     * Checks if is enabled.
     *
     * @return true, if is enabled
     */
    public synchronized boolean isEnabled() {
        return mOverlayImage != null;
    }

    /**
     * Clear resource.
     */
    public synchronized void clearResource() {
        if (mOverlayImage != null) {
            if (!mOverlayImage.isRecycled()) {
                mOverlayImage.recycle();
            }
            mOverlayImage = null;
        }
    }

    @Override
    public synchronized void destroy() {
        clearResource();
        if (mBitmapTexture != 0) {
            GlUtil.deleteTexture(mBitmapTexture);
            mBitmapTexture = 0;
            debugLog(TAG, "GlUtil.deleteTexture(mBitmapTexture) = " + mBitmapTexture);
        }
        super.destroy();
    }

    /**
     * The overlay material.
     */
    protected Bitmap mOverlayImage;

    /**
     * The overlay bitmap texture.
     */
    protected int mBitmapTexture;

    /**
     * The texture coordinate attribute of the overlay.
     */
    protected int mTexCoordsAttr2;

    @Override
    protected void onInit() {
        super.onInit();
        // Zeroed after program setup so that the bitmap is uploaded again on the next draw.
        mBitmapTexture = 0;
        mTexCoordsAttr2 = GLES20.glGetAttribLocation(getProgram(), "inputTextureCoordinate2");
        checkGlError("inputTextureCoordinate2");
    }


    @Override
    protected synchronized void onPreDraw() {
        super.onPreDraw();

        // Lazy upload on the drawing path, done only while the id is 0 and the bitmap is still
        // usable.
        if (mBitmapTexture == 0 && mOverlayImage != null && !mOverlayImage.isRecycled()) {
            mBitmapTexture = GlUtil.createBitmapTexture(mOverlayImage);
            Log.d(TAG, "GlUtil.createBitmapTexture = " + mBitmapTexture);
        }

        // The overlay always takes texture index 1, next to the frame at index 0.
        setInputFrameBuffer(mBitmapTexture, 1);

        checkGlError("createBitmapTexture");

        // The overlay is sampled through the second coordinate attribute with vertically flipped
        // coordinates.
        GLES20.glVertexAttribPointer(mTexCoordsAttr2,
                getCoordsPerVertex(),
                GLES20.GL_FLOAT,
                false,
                0,
                getTexFlipVerticalCoordVArray());
        GLES20.glEnableVertexAttribArray(mTexCoordsAttr2);
        checkGlError("onInit");
    }

    @Override
    public int nextAvailableTextureIndex() {
        return 0;
    }

}
