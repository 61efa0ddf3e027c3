/*
 * Draws the incoming frame, then for each detected face blends an animated mask sprite over it.
 * The sprite is centred between the eyes, turned with the eye line and scaled to the eye distance.
 * The sprite bitmap comes from a MaskMenu.MaskItem, is uploaded lazily in onPreDraw, and forms a
 * grid of frames that updateTextureMatrix steps through by time. draw reads faces from the copy
 * kept by setFaceInfo and builds each face's model matrix with updateFaceModelMatrix. It combines
 * that with the view and projection from setOutputSize and draws through mMaskFilter.
 */
package com.android.jcam.gl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.Log;

import com.android.jcam.submenu.MaskMenu;
import com.renlarex.jdk.datastruct.J_FaceDetectorInfo;

public class GLFilterOverlayMask extends GLFilterGroup {
    private static final String TAG = "GLFilterOverlayMask";
    private static boolean DEBUG_LOG_ENABLED = true;

    private MaskMenu.MaskItem mMaskItem;

    protected Context mContext;
    protected Bitmap mOverlayImage;
    protected int mBitmapTexture;

    /**
     * All four start as identity, so a draw before setOutputSize has no camera transform.
     */
    private float[] mModelMatrix = new float[16];
    private float[] mViewMatrix = new float[16];
    private float[] mProjectionMatrix = new float[16];
    private float[] mMVPMatrix = new float[16];

    // face information
    private boolean mAnimationPaused = false;
    /**
     * Private copy of the last accepted detection; drawing reads only this copy.
     */
    private J_FaceDetectorInfo mFaceInfo = new J_FaceDetectorInfo();
    private int mSkipCount = 0;

    /**
     * Draws the sprite with the per-face MVP and the atlas texture matrix.
     */
    private GLSingleFrame mMaskFilter;

    // animation
    private int mAniFramePerRow;   // count of images each row of atlas
    private int mAniFramePerCol;   // count of images each col of atlas
    private int mAniFrameIndex;    // current index of images
    private int mAniFrameCount;    // total count of images

    private long mAniTimeStamp;
    private static final long MASK_FRAME_INTERVAL = 1000L;

    /**
     * Instantiates a new gL filter overlay mask.
     *
     * @param context the context
     */
    public GLFilterOverlayMask(final Context context) {
        mContext = context;
        makeIdentityMatrix();
        mMaskFilter = new GLSingleFrame();
        mMaskFilter.setTexCoordArray(getTexFlipVerticalCoordVArray());
        addFilter(mMaskFilter);
    }

    @Override
    protected boolean isDebugLogEnabled() {
        return DEBUG_LOG_ENABLED;
    }

    public synchronized GLFilterOverlayMask setOverlayMask(MaskMenu.MaskItem maskItem) {
        debugLog(TAG, "setOverlayMask, mask id = " + maskItem.mId);

        // The old bitmap is recycled and its texture queued for deletion; zeroing the id makes
        // onPreDraw upload the new bitmap.
        clearResource();
        if (mBitmapTexture != 0) {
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

        mOverlayImage = maskItem.getBitmap(mContext);
        mMaskItem = maskItem;

        mAniFramePerRow = maskItem.mMaskAniRow;
        mAniFramePerCol = maskItem.mMaskAniCol;
        mAniFrameCount = maskItem.mMaskAniCount;
        // A zero timestamp makes the first draw show frame 0 at once.
        mAniFrameIndex = 0;
        mAniTimeStamp = 0;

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
     * start or pause animation
     *
     * @param paused if true, paused the animation
     */
    public void setAnimationPause(boolean paused) {
        mAnimationPaused = paused;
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

    public synchronized void setFaceInfo(J_FaceDetectorInfo faceInfo) {
        // A change from no faces to some faces is taken only on the second such call. The first
        // call raises mSkipCount to 1 and keeps 0 faces; the second raises it to 2, copies and
        // resets it. Calls without faces do not clear the count. Every other change, including
        // losing all faces, is copied at once.
        if (mFaceInfo.numDetectedFaces == 0 && faceInfo.numDetectedFaces > 0) {
            mSkipCount++;
            if (mSkipCount > 1) {
                mFaceInfo.copyFrom(faceInfo);
                mSkipCount = 0;
            }
        } else {
            mFaceInfo.copyFrom(faceInfo);
        }
    }

    @Override
    public synchronized void init() {
        super.init();
        // The texture is rebuilt lazily in onPreDraw, and faces are cleared so no mask is drawn
        // until setFaceInfo reports again.
        mBitmapTexture = 0;
        mFaceInfo.numDetectedFaces = 0;
    }

    @Override
    public synchronized void destroy() {
        debugLog(TAG, "destroy");
        clearResource();
        if (mBitmapTexture != 0) {
            GlUtil.deleteTexture(mBitmapTexture);
            mBitmapTexture = 0;
            debugLog(TAG, "GlUtil.deleteTexture(mBitmapTexture) = " + mBitmapTexture);
        }
        super.destroy();
    }

    @Override
    public void setOutputSize(int width, int height) {
        // Rebuilt only for a positive size that differs from the current mWidth and mHeight,
        // compared before super.setOutputSize runs.
        if (width > 0 && height > 0 && (width != mWidth || height != mHeight)) {
            // x spans −1..1 and y spans ±height/width, so a unit has the same length on both axes;
            // for 720x1280, y spans ±1.78.
            float ratio = (float) height / width;
            float left = -1.0f;
            float right = 1.0f;
            float bottom = -ratio;
            float top = ratio;
            float near = -2.0f;
            float far = 2.0f;
            Matrix.orthoM(mProjectionMatrix, 0, left, right, bottom, top, near, far);
            // Camera at z=1 looks at the origin with y up; the near/far range −2..2 keeps the z=0
            // sprite plane visible.
            Matrix.setLookAtM(mViewMatrix, 0, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f);
        }
        super.setOutputSize(width, height);
    }

    @Override
    public void setOutputFilter(GLFilterBase filter) {
        // we should not change the end filter
    }

    @Override
    protected void onInit() {
        super.onInit();
    }

    @Override
    protected synchronized void onPreDraw() {
        if (mBitmapTexture == 0 && mOverlayImage != null && !mOverlayImage.isRecycled()) {
            mBitmapTexture = GlUtil.createBitmapTexture(mOverlayImage);
            Log.d(TAG, "GlUtil.createBitmapTexture = " + mBitmapTexture);
        }
        super.onPreDraw();
    }

    @Override
    public synchronized void draw() {
        bindOutputFrameBuffer();
        drawSelf();

        if (mFaceInfo != null && mFaceInfo.numDetectedFaces > 0) {
            // Stepped once per draw, so every face shows the same atlas frame.
            updateTextureMatrix();

            GLES20.glEnable(GLES20.GL_BLEND);
            // Source factor ONE with ONE_MINUS_SRC_ALPHA blends the sprite as colours already
            // multiplied by alpha.
            GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);

            for (int faceIndex = 0; faceIndex < mFaceInfo.numDetectedFaces; faceIndex++) {
                // Returns without touching mModelMatrix when the bitmap, the item or the preview
                // size is missing.
                updateFaceModelMatrix(faceIndex, mMaskItem);
                // MVP = projection * view * model, built in two steps; a product must not be
                // written over one of its own operands.
                float viewModelMatrix[] = new float[16];
                Matrix.multiplyMM(viewModelMatrix, 0, mViewMatrix, 0, mModelMatrix, 0);
                Matrix.multiplyMM(mMVPMatrix, 0, mProjectionMatrix, 0, viewModelMatrix, 0);

                mMaskFilter.setTransformMatrix(mMVPMatrix);

                if (mBitmapTexture != 0) {
                    mMaskFilter.setInputFrameBuffer(mBitmapTexture, 0);
                    mMaskFilter.drawSelf();
                }

            }
            GLES20.glDisable(GLES20.GL_BLEND);
        }
    }

    public void updateTextureMatrix() {
        // All three atlas counts must be non-zero; otherwise the texture matrix is left as it is
        // and an error is logged on every draw.
        if (mAniFramePerCol != 0 && mAniFramePerRow != 0 && mAniFrameCount != 0) {

            // While paused, the last texture matrix stays in place and the sprite holds its
            // current frame.
            if (mAnimationPaused) {
                // do nothing
            } else {
                // Integer division: 10 frames give 100 ms each and 3 frames give 333 ms.
                long frame_interval = MASK_FRAME_INTERVAL / mAniFrameCount;
                long current = System.currentTimeMillis();
                if (current - mAniTimeStamp > frame_interval) {
                    float matrix[] = new float[16];
                    Matrix.setIdentityM(matrix, 0);

                    float per_col = 1.0f / mAniFramePerCol;
                    float per_row = 1.0f / mAniFramePerRow;

                    // texture translate
                    float transX = per_col * (mAniFrameIndex % mAniFramePerCol);
                    float transY = per_row * (mAniFrameIndex / mAniFramePerCol);   // ORIGIN IS LEFT UP

                    Matrix.translateM(matrix, 0, transX, transY, 0);
                    // Translate then scale maps texture coordinate (u, v) to (transX + u·per_col,
                    // transY + v·per_row), in that example (0.25+0.25u, 0.5+0.5v).
                    Matrix.scaleM(matrix, 0, per_col, per_row, 1);
                    mMaskFilter.setTextureMatrix(matrix);

                    mAniFrameIndex++;
                    if (mAniFrameIndex >= mAniFrameCount) {
                        mAniFrameIndex = 0;
                    }

                    mAniTimeStamp = System.currentTimeMillis();
                }
            }
        } else {
            Log.e(TAG, "updateTextureMatrix, col or row is 0");
        }
    }

    public void updateFaceModelMatrix(int faceIndex, MaskMenu.MaskItem item) {

        if (mOverlayImage != null && item != null) {
            if (mFaceInfo.previewWidth != 0 && mFaceInfo.previewHeight != 0) {
                PointF glViewCenter = new PointF(0.5f, 0.5f);
                // Dividing by the preview size gives 0..1 coordinates with y growing downward.
                PointF leftEye = new PointF(
                        (float) mFaceInfo.eyeLeft[faceIndex].x / mFaceInfo.previewWidth,
                        (float) mFaceInfo.eyeLeft[faceIndex].y / mFaceInfo.previewHeight
                );
                PointF rightEye = new PointF(
                        (float) mFaceInfo.eyeRight[faceIndex].x / mFaceInfo.previewWidth,
                        (float) mFaceInfo.eyeRight[faceIndex].y / mFaceInfo.previewHeight
                );
                PointF center = new PointF(
                        (leftEye.x + rightEye.x) / 2.0f,
                        (leftEye.y + rightEye.y) / 2.0f
                );
                // The midpoint becomes view units: x moves from 0..1 to −1..1, y is flipped so up
                // is positive and then scaled by height/width to match the projection. A midpoint
                // of (0.75, 0.25) in a 720x1280 output gives (0.5, 0.89).
                center.x = (center.x - glViewCenter.x) * 2.0f;    // gl view x from -1 to 1
                center.y = (center.y - glViewCenter.y) * (-2.0f); // gl view y of left up corner is 1
                center.y *= ((float) mHeight) / mWidth;

                float itemLeftEyeX = item.getLeftEyeX(mOverlayImage.getWidth());
                float itemRightEyeX = item.getRightEyeX(mOverlayImage.getWidth());
                float itemCenterY = item.getEyeY(mOverlayImage.getHeight());
                float itemCenterX = (itemLeftEyeX + itemRightEyeX) / 2.0f;

                PointF leftUp = new PointF(0, 0);
                PointF rightDown = new PointF(1, 1);
                PointF maskCenter = new PointF((leftUp.x + rightDown.x) / 2, (leftUp.y + rightDown.y) / 2);
                // Offset of the sprite's eye midpoint from the centre of the unit square; vertices
                // are shifted by it first.
                float dx = itemCenterX - maskCenter.x;
                float dy = itemCenterY - maskCenter.y;

                // translate center
                float translateCenterMatrix[] = new float[16];
                Matrix.setIdentityM(translateCenterMatrix, 0);
                Matrix.translateM(translateCenterMatrix, 0, dx, dy, 0);

                // scale & rotate
                float rotateScaleMatrix[] = new float[16];
                Matrix.setIdentityM(rotateScaleMatrix, 0);

                // rotate
                float angle = getFaceAngle(leftEye, rightEye);
                Matrix.rotateM(rotateScaleMatrix, 0, angle, 0, 0, 1);

                // scale
                float itemEyeLength = itemRightEyeX - itemLeftEyeX;
                // Eye distance in view units, with y scaled as for the centre; dividing by the
                // sprite's eye span makes the two spans match.
                double edge = Math.pow(leftEye.x - rightEye.x, 2);
                edge += Math.pow((leftEye.y - rightEye.y) * mHeight / mWidth, 2);
                float scaleWidth = (float) Math.sqrt(edge) / itemEyeLength;
                float scaleHeight = (float) Math.sqrt(edge) / itemEyeLength;

                // The height scale is divided by one frame's width/height ratio, so a 200x100
                // frame halves it and keeps the frame's shape.
                if (mOverlayImage != null && mAniFramePerCol > 0 && mAniFramePerRow > 0) {
                    float w = ((float) mOverlayImage.getWidth()) / mAniFramePerCol;
                    float h = ((float) mOverlayImage.getHeight()) / mAniFramePerRow;
                    float ratio = w / h;
                    scaleHeight /= ratio;
                }

                // A z scale of 0 flattens the sprite onto z=0.
                Matrix.scaleM(rotateScaleMatrix, 0, scaleWidth, scaleHeight, 0);
                float faceMatrix[] = new float[16];
                Matrix.setIdentityM(faceMatrix, 0);
                Matrix.translateM(faceMatrix, 0, center.x, center.y, 0);


                Matrix.setIdentityM(mModelMatrix, 0);
                float faceRotateScaleMatrix[] = new float[16];
                Matrix.multiplyMM(faceRotateScaleMatrix, 0, faceMatrix, 0, rotateScaleMatrix, 0);
                // Model = faceTranslate × rotateScale × translateCenter, so a vertex is shifted by
                // (dx, dy), then rotated and scaled, then moved to the face centre.
                Matrix.multiplyMM(mModelMatrix, 0, faceRotateScaleMatrix, 0, translateCenterMatrix, 0);// move center of mask
            } else {
                Log.e(TAG, "faceInfo preview width or height is zero");
                // do nothing if preview size invalid
            }
        } else {
            Log.e(TAG, "mask item or resource is null");
            // do nothing if item is hide or there is no resource
        }
    }

    private void makeIdentityMatrix() {
        Matrix.setIdentityM(mModelMatrix, 0);
        Matrix.setIdentityM(mViewMatrix, 0);
        Matrix.setIdentityM(mProjectionMatrix, 0);
        Matrix.setIdentityM(mMVPMatrix, 0);
    }

    /**
     * Roll angle from the eye line, negated for the GL y-up frame; 180 is added when the eyes are
     * reported in swapped x order. y is scaled to the units of x, as for the eye distance.
     */
    private float getFaceAngle(PointF leftEye, PointF rightEye) {
        double tan = (double) (rightEye.y - leftEye.y) * mHeight / mWidth
                / (rightEye.x - leftEye.x);
        double radian = Math.atan(tan);
        double degree = radianToDegree(radian);
        if (leftEye.x > rightEye.x) {
            degree += 180;
        }
        return (float) -degree;
    }

    private double radianToDegree(double radian) {
        return radian * 180.0 / Math.PI;
    }

}
