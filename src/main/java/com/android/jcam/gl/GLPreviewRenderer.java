/*
 * Renders the camera preview on a GLSurfaceView render thread. onSurfaceCreated sets up every
 * frame and filter object and creates the texture and SurfaceTexture the camera writes into, then
 * hands that SurfaceTexture to the listener. Each onDrawFrame latches the newest image, frees
 * queued objects, and draws the image into an offscreen frame. It then runs processFilters (skin
 * smoothing, user filters blended by the mix amount, selective blur, overlay mask, square crop,
 * lomo) and optionally tiles the result into a grid. Last, it draws the result into the window
 * fitted to the surface width. Setters come from other threads: the filter list and the delete
 * queue each lock themselves, and changeMask shares the renderer lock with the filter stage of
 * onDrawFrame.
 */
package com.android.jcam.gl;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.util.Log;

import com.android.jcam.submenu.MaskMenu;
import com.renlarex.jdk.datastruct.J_FaceDetectorInfo;

import java.util.ArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GLPreviewRenderer implements GLSurfaceView.Renderer {

    private static final String TAG = "GLPreviewRender";

    final double RESIZE_RATE = 1.0;

    private Context mContext;

    private int mSurfaceWidth;
    private int mSurfaceHeight;
    private int mDisplayOrientation;
    private int mTextureId;
    private int mFrameWidth;
    private int mFrameHeight;

    private boolean mIsSquare;
    /**
     * Frames reach the screen only while this is true, as set through onPreviewStarted.
     */
    private boolean mIsPreviewStarted = false;
    private boolean mIsBlurEnable;
    private boolean mIsBlurBlocked;
    private float mBlurRadius;
    private PointF mBlurCenter;

    private boolean mIsLomoEnable;

    /**
     * Refilled from the SurfaceTexture each frame and handed by reference to the camera frame
     * draw.
     */
    private final float[] mSTMatrix = new float[16];
    private SurfaceTexture mSurfaceTexture;
    private OnSurfaceTextureUpdatedListener mListener;

    private GLCameraFrame mCameraFrame = new GLCameraFrame();
    private GLSingleFrame mSingleFrame = new GLSingleFrame();
    private GLMultiFrame mMultiFrame = new GLMultiFrame();
    private GLCropFrame mCropFrame = new GLCropFrame();

    /**
     * Caller-supplied filters, run in list order on every frame and guarded by locking the list
     * itself.
     */
    private ArrayList<GLFilterBase> mFilterQueue = new ArrayList<>();
    /**
     * Filters waiting to be destroyed on the GL thread at the start of the next frame. This list's
     * lock also guards mDeleteTextureQueue.
     */
    private ArrayList<GLFilterBase> mDeleteFilterQueue = new ArrayList<>();
    private ArrayList<Integer> mDeleteTextureQueue = new ArrayList<>();

    /**
     * Blends the frame from before the user filters with the frame after them. An amount of 1.0,
     * the initial value, skips the blend.
     */
    private GLFilterBlendDissolve mMixFilter;
    private GLFilterSkinSmoothingPlus mSkinSmoothingFilter;

    private GLFilterGaussianSelectiveBlur mBlurFilter = new GLFilterGaussianSelectiveBlur();
    private GLFilterVignette mVignetteFilter = new GLFilterVignette();
    private GLFilterGlow mGlowFilter;
    /**
     * Points at either the vignette filter or the glow filter, as chosen by setPostLomo.
     */
    private GLFilterBase mLomoFilter;
    private GLFilterOverlayMask mOverlayMaskFilter;

    /**
     * The last valid frame after the filter chain, taken before grid tiling. It is null until the
     * first drawn frame after a surface is created.
     */
    private GLFrameBuffer mCaptureFrame;


    public enum LomoType {
        NONE,
        CIRCLE,
        RECTANGLE,
    }

    public GLPreviewRenderer(Context context, OnSurfaceTextureUpdatedListener l) {
        // The blur center defaults to the middle of the frame in normalized coordinates.
        mBlurCenter = new PointF(0.5f, 0.5f);
        mContext = context;
        mListener = l;

        mMixFilter = new GLFilterBlendDissolve(1.0f);
        // With an amount of 0, processFilters skips skin smoothing until a larger amount is set.
        mSkinSmoothingFilter = new GLFilterSkinSmoothingPlus(context, 0.0f);
        mGlowFilter = new GLFilterGlow(context);
    }

    public void destroy() {
        // Only drops the references. onDrawFrame sees the null surface texture and stops drawing
        // until onSurfaceCreated makes a new one.
        mSurfaceTexture = null;
        mTextureId = 0;
    }

    public void setFrameSize(int width, int height) {
        mFrameWidth = width;
        mFrameHeight = height;
    }

    public void setDisplayOrientation(int orientation) {
        mDisplayOrientation = orientation;
    }

    public int getFrameWidth() {
        return mFrameWidth;
    }

    public int getFrameHeight() {
        return mFrameHeight;
    }

    public void setBoundarySquare(boolean isSquare) {
        mIsSquare = isSquare;
    }

    public void setMultiFrame(int col, int row) {
        mMultiFrame.setMultiFrame(col, row);
    }

    public void enablePostBlur(boolean enable) {
        mIsBlurEnable = enable;
    }

    public void blockPostBlur(boolean block) {
        mIsBlurBlocked = block;
    }

    public void setBlurCenter(float centerX, float centerY, float radius) {
        mBlurCenter.x = centerX;
        mBlurCenter.y = centerY;
        mBlurRadius = radius;
        mBlurFilter.setCircleRadius(mBlurRadius);
        // The vertical coordinate is flipped, so a centerY of 0.2 reaches the filter as 0.8.
        mBlurFilter.setCirclePoint(new PointF(centerX, 1.0f - centerY));
    }

    public void setPostLomo(final LomoType lomoType, int value) {
        if (lomoType == LomoType.CIRCLE) {
            mIsLomoEnable = true;
            mVignetteFilter.setVignetteColor(value);
            mLomoFilter = mVignetteFilter;
        } else if (lomoType == LomoType.RECTANGLE) {
            mIsLomoEnable = true;
            // The value is divided by 100, so 50 gives a glow radius of 0.5.
            mGlowFilter.setRadius((float) value /100);
            mLomoFilter = mGlowFilter;
        } else {
            // NONE only clears the flag. The last lomo filter stays assigned but is not drawn.
            mIsLomoEnable = false;
        }
    }

    /**
     * Mask id 0 always means no mask. A removed or replaced mask filter goes to the delete queue so
     * it is destroyed on the GL thread in onPreDraw, not on the calling thread.
     */
    public synchronized void changeMask(MaskMenu.MaskItem maskItem) {
        boolean isAvailable = maskItem.isMaskReady();
        boolean isMultiFrame = maskItem.isFrameReady();
        if (maskItem.mId == 0) {
            isAvailable = false;
        }

        if (isAvailable) {
            if (mOverlayMaskFilter != null) {
                synchronized (mDeleteFilterQueue) {
                    mDeleteFilterQueue.add(mOverlayMaskFilter);
                }
            }
            mOverlayMaskFilter = new GLFilterOverlayMask(mContext);
            mOverlayMaskFilter.setOverlayMask(maskItem);
        } else {
            if (mOverlayMaskFilter != null) {
                synchronized (mDeleteFilterQueue) {
                    mDeleteFilterQueue.add(mOverlayMaskFilter);
                    mOverlayMaskFilter = null;
                }
            }
        }
    }

    public void setFaceInfo(J_FaceDetectorInfo info) {
        // Reads the field once, so a concurrent changeMask that sets it to null between the check
        // and the call cannot cause a null dereference.
        GLFilterOverlayMask maskFilter = mOverlayMaskFilter;
        if (maskFilter != null) {
            maskFilter.setFaceInfo(info);
        }
    }

    public void setSkinSmoothingAmount(float amount) {
        mSkinSmoothingFilter.setAmount(amount);
    }

    public void setFilterValue(float value) {
        synchronized (mFilterQueue) {
            boolean isSupportValueRange = false;
            for (GLFilterBase filter : mFilterQueue) {
                if (filter != null && filter.isSupportValueRange()) {
                    filter.setValue(value);
                    isSupportValueRange = true;
                }
            }

            // If any filter took the value, the mix is set to 1.0 and the filtered frame is used
            // as is. Otherwise the value becomes the blend amount: for example, 0.3 is below 1.0,
            // so processFilters runs the blend.
            float newValue = isSupportValueRange ? 1.0f : value;
            if (mMixFilter != null) {
                mMixFilter.setAmount(newValue);
            }
        }
    }

    public void clearFilters() {
        ArrayList<GLFilterBase> resetFilters = mFilterQueue;
        synchronized (mFilterQueue) {
            // Filters are destroyed here only off the main thread. On the main thread they are
            // just removed from the list, without destroy.
            if (Looper.myLooper() != Looper.getMainLooper()) {
                for (GLFilterBase filter : resetFilters) {
                    filter.destroy();
                }
            }
            resetFilters.clear();
        }

        // Uses the same single read of the mask field as setFaceInfo.
        GLFilterOverlayMask maskFilter = mOverlayMaskFilter;
        if (maskFilter != null) {
            maskFilter.clearResource();
        }
    }

    public void resetFilters() {
        synchronized (mFilterQueue) {
            if (!mFilterQueue.isEmpty()) {
                // Locks are nested filter list first, then delete queue. The moved filters are
                // destroyed later on the GL thread by onPreDraw.
                synchronized (mDeleteFilterQueue) {
                    mDeleteFilterQueue.addAll(mFilterQueue);
                }
                mFilterQueue.clear();
            }
        }
    }

    public void addFilters(ArrayList<GLFilterBase> filters) {
        // Null or empty input is ignored. New filters run after the ones already queued.
        if (filters == null || filters.isEmpty()) return;

        synchronized (mFilterQueue) {
            mFilterQueue.addAll(filters);
        }
    }

    public void addFilter(GLFilterBase filter) {
        if (filter == null) return;

        synchronized (mFilterQueue) {
            mFilterQueue.add(filter);
        }
    }

    public GLFrameBuffer getCaptureFrame() {
        return mCaptureFrame;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        Log.d(TAG, "onSurfaceCreated()");

        // Runs on the GL thread when a context is made, so every frame and filter object,
        // including queued user filters and any mask, has its GL state set up here.
        mCameraFrame.init();
        mSingleFrame.init();
        mMultiFrame.init();
        mCropFrame.init();
        mMixFilter.init();
        mSkinSmoothingFilter.init();
        mBlurFilter.init();
        mVignetteFilter.init();
        mGlowFilter.init();
        if (mOverlayMaskFilter != null) {
            mOverlayMaskFilter.init();
        }

        synchronized (mFilterQueue) {
            for (GLFilterBase filter : mFilterQueue ) {
                filter.init();
            }
        }

        synchronized (mDeleteFilterQueue) {
            // Pending deletions are dropped without calling destroy.
            mDeleteFilterQueue.clear();
        }

        // getCaptureFrame returns null until the next frame is drawn on the new surface.
        mCaptureFrame = null;

        if (mSurfaceTexture != null) {
            // The previous SurfaceTexture is released before a new one replaces it.
            mSurfaceTexture.release();
        }

        // Create the texture object that receives the camera preview.
        mTextureId = GlUtil.createTextureObject();

        // Create a SurfaceTexture backed by that texture in this EGL context.
        mSurfaceTexture = new SurfaceTexture(mTextureId);
        if (mListener != null) {
            mListener.onSurfaceTextureUpdated(mSurfaceTexture);
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        Log.d(TAG, "onSurfaceChanged(), width = " + width + ", height = " + height);

        // The surface size is used only at the end of onDrawFrame, to fit the final image.
        mSurfaceWidth = width;
        mSurfaceHeight = height;

        if (mListener != null) {
            mListener.onSurfaceTextureAvailable(mSurfaceTexture, width, height);
        }
    }

    public void onPreviewStarted(boolean start) {
        mIsPreviewStarted = start;
    }

    public void setCaptureMode(boolean isCaptureMode) {
        GLFilterOverlayMask maskFilter = mOverlayMaskFilter;
        if (maskFilter != null) {
            // The capture-mode flag is passed on as the mask animation's pause state.
            maskFilter.setAnimationPause(isCaptureMode);
        }
    }

    public GLFrameBuffer processFilters(GLFrameBuffer frame) {
        // inputFrame marks the frame fed to the user filters, after skin smoothing if it ran, so
        // the mix blend compares the frame before and after those filters only.
        GLFrameBuffer inputFrame = frame;
        GLFrameBuffer outputFrame = inputFrame;

        // Each stage runs only on a valid frame and replaces outputFrame with its own output, so a
        // stage that is off leaves the frame unchanged.
        if (mSkinSmoothingFilter.getAmount() > 0 && outputFrame.isValid()) {
            mSkinSmoothingFilter.setOutputSize(outputFrame.getWidth(), outputFrame.getHeight());
            mSkinSmoothingFilter.setInputFrameBuffer(outputFrame.getTexture());
            mSkinSmoothingFilter.draw();
            outputFrame = mSkinSmoothingFilter.getOutputFrame();
            inputFrame = outputFrame;
        }

        synchronized (mFilterQueue) {
            for (GLFilterBase filter : mFilterQueue) {
                // An invalid frame stops the chain, and the remaining filters are skipped.
                if (!outputFrame.isValid()) break;

                filter.setOutputSize(outputFrame.getWidth(), outputFrame.getHeight());
                filter.setInputFrameBuffer(outputFrame.getTexture());
                filter.draw();
                outputFrame = filter.getOutputFrame();
            }

            // Blend the unfiltered frame with the filtered one by the mix amount
            if (outputFrame != inputFrame) {
                // The blend runs only when some filter changed the frame and the amount is below
                // 1.0. The unfiltered frame is input 0 and the filtered frame is input 1.
                if (mMixFilter != null && mMixFilter.getAmount() < 1.0f) {
                    mMixFilter.setOutputSize(outputFrame.getWidth(), outputFrame.getHeight());
                    mMixFilter.setInputFrameBuffer(inputFrame.getTexture(), 0);
                    mMixFilter.setInputFrameBuffer(outputFrame.getTexture(), 1);
                    mMixFilter.draw();
                    outputFrame = mMixFilter.getOutputFrame();
                }
            }
        }

        // blockPostBlur suppresses the blur without changing the enablePostBlur setting.
        if (mIsBlurEnable && !mIsBlurBlocked && outputFrame.isValid()) {
            mBlurFilter.setOutputSize(outputFrame.getWidth(), outputFrame.getHeight());
            mBlurFilter.setInputFrameBuffer(outputFrame.getTexture());
            mBlurFilter.draw();
            outputFrame = mBlurFilter.getOutputFrame();
        }

        if (mOverlayMaskFilter != null && mOverlayMaskFilter.isEnabled()) {
            outputFrame = drawFilter(mOverlayMaskFilter, outputFrame);
        }

        if (mIsSquare && outputFrame.isValid()) {
            // Keeps the middle width-by-width region of a taller frame. A 1080 by 1440 frame gives
            // a margin of 180, so rows 180 to 1260 are kept and the viewport is 1080 by 1080.
            int margin = (outputFrame.getHeight() - outputFrame.getWidth()) / 2;

            GLES20.glViewport(0, 0, outputFrame.getWidth(), outputFrame.getWidth());
            mCropFrame.setInputFrameBuffer(outputFrame.getTexture());
            mCropFrame.setOutputSize(outputFrame.getWidth(), outputFrame.getHeight());
            mCropFrame.setCropSize(0, margin, outputFrame.getWidth(), outputFrame.getHeight() - margin);
            mCropFrame.draw();
            outputFrame = mCropFrame.getOutputFrame();
        }

        // Lomo runs last, after the square crop, so it applies to the cropped image.
        if (mIsLomoEnable && mLomoFilter != null && outputFrame.isValid()) {
            mLomoFilter.setOutputSize(outputFrame.getWidth(), outputFrame.getHeight());
            mLomoFilter.setInputFrameBuffer(outputFrame.getTexture());
            mLomoFilter.draw();
            outputFrame = mLomoFilter.getOutputFrame();
        }

        return outputFrame;
    }

    private GLFrameBuffer drawFilter(GLFilterBase filter, GLFrameBuffer inputFrame) {
        filter.setOutputSize(inputFrame.getWidth(), inputFrame.getHeight());
        filter.setInputFrameBuffer(inputFrame.getTexture());
        filter.draw();
        return filter.getOutputFrame();
    }

    private void onPreDraw() {
        // Runs at the start of every frame on the GL thread, so filters and textures queued from
        // other threads are freed in the rendering context.
        synchronized (mDeleteFilterQueue) {
            if (!mDeleteFilterQueue.isEmpty()) {
                for (GLFrameBase filter : mDeleteFilterQueue) {
                    filter.destroy();
                }
                mDeleteFilterQueue.clear();
            }

            if (!mDeleteTextureQueue.isEmpty()) {
                for (int texture : mDeleteTextureQueue) {
                    GlUtil.deleteTexture(texture);
                }
                mDeleteTextureQueue.clear();
            }
        }
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
        GLES20.glClear(GLES20.GL_DEPTH_BUFFER_BIT | GLES20.GL_COLOR_BUFFER_BIT);

        // Latches the newest camera image first, so the transform matrix read next matches it.
        // destroy() may drop the surface texture from another thread, so one reference is used.
        SurfaceTexture surfaceTexture = mSurfaceTexture;
        if (surfaceTexture != null) {
            surfaceTexture.updateTexImage();
            surfaceTexture.getTransformMatrix(mSTMatrix);
        }

        // Deletions run before the early returns below, so queued objects are freed even while
        // nothing is drawn.
        onPreDraw();

        // Until setFrameSize gives a nonzero size, the screen is only cleared.
        if (mFrameWidth == 0 || mFrameHeight == 0) {
            Log.w(TAG, "frame size is zero");
            return;
        }

        if (surfaceTexture == null || !mIsPreviewStarted) {
            return;
        }

        int w = mFrameWidth;
        int h = mFrameHeight;
        GLES20.glViewport(0, 0, w, h);

        // The camera texture is drawn into an offscreen frame at the frame size, using the
        // transform matrix just read.
        mCameraFrame.setOutputSize(w, h);
        mCameraFrame.setInputFrameBuffer(mTextureId, mSTMatrix);
        mCameraFrame.draw();
        GLFrameBuffer outputFrame = mCameraFrame.getOutputFrame();

        // Locks the renderer so changeMask cannot swap the mask filter while the chain runs.
        synchronized (this) {
            outputFrame = processFilters(outputFrame);

            w = outputFrame.getWidth();
            h = outputFrame.getHeight();

            if (outputFrame.isValid()) {
                // The capture frame is stored before tiling, so it holds a single image even in
                // grid mode.
                mCaptureFrame = outputFrame;

                if (mMultiFrame.isMultiFrames()) {
                    GLES20.glViewport(0, 0, w, h);
                    mMultiFrame.setOutputSize(w, h);
                    mMultiFrame.setInputFrameBuffer(outputFrame.getTexture());
                    mMultiFrame.draw();
                    outputFrame = mMultiFrame.getOutputFrame();

                    w = outputFrame.getWidth();
                    h = outputFrame.getHeight();
                }
            }
        }

        if (outputFrame.isValid()) {
            // Fit the frame to the surface width, centered vertically
            int viewWidth = mSurfaceWidth;
            // Fits the image to the surface width and centers it vertically. A 1080 by 2340
            // surface and a 1080 by 1440 frame give a height of 1440 and y = 450.
            int viewHeight = mSurfaceWidth * h / w;

            int x = 0;
            int y = (mSurfaceHeight - viewHeight) / 2;

            GLES20.glViewport(x, y, viewWidth, viewHeight);

            // Framebuffer 0 is the window surface, so this last draw is what appears on screen.
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
            mSingleFrame.setInputFrameBuffer(outputFrame.getTexture());
            mSingleFrame.draw();
        }
    }


    public interface OnSurfaceTextureUpdatedListener {

        /**
         * Called from onSurfaceChanged on the GL thread, with the surface size.
         */
        void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height);

        /**
         * Called from onSurfaceCreated on the GL thread each time a new SurfaceTexture is made.
         */
        void onSurfaceTextureUpdated(SurfaceTexture surface);

    }
}
