/*
 * Turns camera preview frames into filtered images for an on-screen renderer and for still
 * captures. Frames arrive in onPreviewFrame and are passed to one worker thread, which takes a
 * frame only when it is idle and then runs processPreviewFrame: optional NV21-to-RGBA conversion,
 * a 1:1 crop, rotation for the display orientation, either per-cell division filters or the single
 * filter, then vignette, glow and blur post-processing. The processed frame stays in mRawContext,
 * and in a grid multi-capture it is also composed into mMultiCaptureContext, so capturePreview and
 * CreateCapturedBitmap can snapshot it. Call start before frames arrive, and call setRenderer
 * before the first frame or any setter that forwards to the renderer; destroy drops the buffers.
 */
package com.renlarex.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.util.Log;

import com.android.jcam.util.ScreenLayoutUtil;
import com.renlarex.jdk.datastruct.JBitmap;
import com.renlarex.jdk.util.BitmapUtil;
import com.renlarex.preview.RenderPreview;

import java.util.Arrays;
import java.util.Date;

/**
 * The synchronized mutators share this object's monitor with processPreviewFrame, so layout,
 * division and RGB-mode changes never interleave with a frame being processed; the plain setters
 * are not serialized this way.
 */
public class FilterProcessor implements Camera.PreviewCallback
{
    /**
     * When true, funcProfiling logs how long each pipeline step took; while false, each
     * funcProfiling call returns its start time unchanged.
     */
    protected static final boolean PRINT_FUNC_PROFILING = false;
    private static final String TAG = "JFilterProcessor";
    
    /**
     * While false, processPreviewFrame and getImageRotation use mIsRotated to decide whether the
     * grid axes and the image rotation are swapped.
     */
    public static final boolean ROTATE_VIEW = false;
    private static final int VIGNETTING_INTENSITY = 5;
    /**
     * Half the size of the initial blur square, in fractions of the image size: 0.4 gives 0.1 to
     * 0.9 on both axes. It is read only when mBlurRect is initialised, so a later change affects
     * only new instances.
     */
    public static float BLUR_RADIUS = 0.4f;   
    private static final int BLUR_INTENSITY = 1;    

    /**
     * When true, frames are converted to RGBA before filtering even if the renderer takes NV21.
     * The frame is then converted back to NV21 before rendering.
     */
    public boolean EFFECT_BY_RGB = false;
    private JFilterEffect   mFilter;
    
    private int             mFilterId = JFilterEffect.ID_NONE;
    public enum LomoType { NONE, CIRCLE, RECTANGLE };
    private LomoType        mPostLomo = LomoType.NONE;
    private boolean         mPostBlur = false;

    /**
     * When non-null, applyFilter runs the contrast, gamma, brightness and saturation adjustments
     * from this setting instead of the filter id.
     */
    public  FilterSetting   mFilterSetting;
    /**
     * The blur runs only when both this flag and mPostBlur are set.
     */
    private boolean         mEnableBlur = true;
    /**
     * Blur area as fractions of image width and height; getAbsoluteRect scales it to pixels for
     * each frame.
     */
    private RectF           mBlurRect = new RectF(0.5f - BLUR_RADIUS, 
                                                  0.5f - BLUR_RADIUS, 
                                                  0.5f + BLUR_RADIUS, 
                                                  0.5f + BLUR_RADIUS);

    private Camera.Size     mPreviewSize;
    private RenderPreview.RenderType mRenderType;
    private RenderPreview   mRenderer;
    /**
     * The latest processed frame, or only the current cell in multi-capture. It wraps the reused
     * work buffers or the camera array, so the next frame overwrites its pixels.
     */
    private JBitmap         mRawContext       = null;
    private JBitmap         mCropContext      = null;
    /**
     * The full composed grid image from the most recent frame, used by CreateCapturedBitmap in
     * multi-capture mode.
     */
    private JBitmap         mMultiCaptureContext = null;
    private byte[]          mMultiCaptureBuffer = null;
    /**
     * Work buffers kept across frames. Each one is reallocated only when the needed byte size
     * changes.
     */
    private byte[]          mCropBuffer       = null;
    private byte[]          mRgbBuffer        = null;
    private byte[]          mYuvBuffer        = null;
    private byte[]          mRotateBuffer     = null;

    private int             mLomoParam;

    private int             mDisplayOrientation = 0; // 0 ~ 359 display orientation
    protected int           mJOrientation       = 0; // 0 ~ 3 image rotation
    protected int           mJOrientationFlip   = 0; // 0 ~ 3 with flipH

    // ratio & division
    private ScreenLayoutUtil.ScreenLayout mScreenLayoutRatio = ScreenLayoutUtil.ScreenLayout.Ratio_4to3;
    /**
     * Grid dimensions. The division arrays hold mRow*mCol slots, and a null bitmap slot means that
     * cell has not been captured yet.
     */
    private int             mRow = 1;
    private int             mCol = 1;
    /**
     * For each cell, the mFlipH value at the time of capture. restore uses it to decide whether a
     * cell must be mirrored.
     */
    private Boolean[]       mDivisionFlipped = new Boolean[mRow*mCol];
    private JBitmap[]       mDivisionBitmaps = new JBitmap[mRow*mCol];
    /**
     * Filter id for each cell, used only in division-filter mode. Cells whose index is past the
     * array's end stay unfiltered.
     */
    private int[]           mDivisionFilterIds;
    private boolean         mIsDivisionFilter = false;
    protected boolean       mFlipH = false;
    private boolean         mIsRotated = false;
    /**
     * Captured cells and flip flags held between backup and restore.
     */
    JBitmap[]  mBackupBitmaps;
    Boolean[]  mBackupFlipped;

    // process engine parameter
    private boolean         mStarted = false;
    /**
     * Running count and total time for applyAllfilters. They are reset after every 100 calls, once
     * the average has been logged.
     */
    private int             mProcessCount = 0;
    private long            mProcessEngineTime = 0;
    protected int           mOrientation;

    private RenderScriptHelper mRsHelper;
    private ProcessorThread mThread = null;    
 
    /**
     * Creates the filter engine and RenderScript helper on the first call only, and starts the
     * worker thread. After stop has dropped the thread, calling this again creates a new one.
     */
    public synchronized void start(Context context, Camera.Size previewSize)
    {
        Log.v(TAG, "start()");
        // Must be set before the thread starts, because the worker's loop exits as soon as it
        // reads mStarted as false.
        mStarted = true;
        mPreviewSize = previewSize;
        if (mFilter == null)
        {
            mFilter = new JFilterEffect();
            // create singleton instance
            JFilterEffect.create();
        }
        
        if (mRsHelper == null)
        {
            mRsHelper = new RenderScriptHelper(context);
        }
        startProcessorThread();
    }

    /**
     * Clears mStarted and then interrupts and joins the worker, so frame processing has ended by
     * the time this returns. Not synchronized: joining while holding this object's monitor could
     * block a worker that is waiting to enter processPreviewFrame.
     */
    public void stop()
    {
        Log.v(TAG, "stop()");
        if (mStarted)
        {
            mStarted = false;

            stopProcessorThread();
            
            // NOTE : Do not reset values because it can be referenced after stop() until destroy()
        }
    }
    
    /**
     * Drops every work buffer and captured cell, so the next frame allocates buffers again. The
     * JFilterEffect singleton is destroyed only if this instance created mFilter; after that,
     * postProcess does nothing.
     */
    public void destroy() 
    {
        mFilterId = JFilterEffect.ID_NONE;
        releaseDivisionBitmaps();
        if ( mFilter != null )
        {
            // destroy singleton instance
            JFilterEffect.destroy();
            mFilter = null;
        }
        mRawContext       = null;
        mCropContext      = null;
        mMultiCaptureContext = null;
        mMultiCaptureBuffer  = null;
        mCropBuffer       = null;
        mRgbBuffer        = null;
        mYuvBuffer        = null;
        mRotateBuffer     = null;

        if (mRsHelper != null)
        {
            mRsHelper.destroy();
            mRsHelper = null;
        }
    }   
    
    // effect method RGB / YUV
    public synchronized void effectByRgb(boolean rgb)
    {
        EFFECT_BY_RGB = rgb;
    }

    // ratio & division
    public synchronized void setScreenLayoutRatio(ScreenLayoutUtil.ScreenLayout layout)
    {
        mScreenLayoutRatio = layout;
        // Needs setRenderer to have been called first, because the renderer is used directly.
        mRenderer.adjustRatioBy1to1(layout == ScreenLayoutUtil.ScreenLayout.Ratio_1to1);
    }
    
    // screen layout
    public synchronized void setScreenLayoutDivision(int col, int row)
    {
        mRow = row;
        mCol = col;
        // if mRow and mCol is changed, release division bitmap and re-alloc.
        releaseDivisionBitmaps();
        mDivisionBitmaps = new JBitmap[mRow*mCol];
        mDivisionFlipped = new Boolean[mRow*mCol];
    }
    
    /**
     * Nulls the pixel data of each captured cell and clears its slot. The array keeps its length,
     * so it can be refilled.
     */
    private void releaseDivisionBitmaps()
    {
        if (mDivisionBitmaps != null)
        {
            for (int i = 0; i < mDivisionBitmaps.length; i++)
            {
                JBitmap bitmap = mDivisionBitmaps[i];
                if (bitmap != null)
                {
                    bitmap.imageData = null;
                    mDivisionBitmaps[i] = null;
                }
            }
        }
    }

    public synchronized void setDivisionFilterMode(boolean isDivision)
    {
        mIsDivisionFilter = isDivision;
    }

    public boolean isDivisionFilterMode()
    {
        return mIsDivisionFilter;
    }

    public synchronized void setDivisionFilterIds(int[] filterIds)
    {
        mDivisionFilterIds = filterIds;
    }
    
    /**
     * Fits a rectangle of the current layout ratio inside the given size, splits it into mCol by
     * mRow cells, and returns the index of the first cell that contains the point. Returns -1 when
     * the point lies outside every cell.
     */
    public int getDivisionIndexByPoint(int imageWidth, int imageHeight, float x,
            float y)
    {
        RectF imageRect = ScreenLayoutUtil.getRectfByRatio(imageWidth, imageHeight,
                ScreenLayoutUtil.getRatio(mScreenLayoutRatio));
        RectF[] divRects = ScreenLayoutUtil.makeDivisionRectf(imageRect, mCol, mRow,
                false);
        for (int i = 0; i < divRects.length; i++)
        {
            RectF rect = divRects[i];
            if (rect.contains(x, y))
            {
                return i;
            }
        }
        return -1;
    }
    
    public Rect getValidRect(int w, int h)
    {
        // Only the case where both sizes are zero returns null. A single zero dimension is still
        // passed to getRectByRatio.
        if (w == 0 && h == 0)
        {
            return null;
        }
        else
        {
            return ScreenLayoutUtil.getRectByRatio(w, h, ScreenLayoutUtil.getRatio(mScreenLayoutRatio));
        }
    }
    
    /**
     * True only when there is no base filter, no lomo and no post blur. mFilterSetting and
     * mEnableBlur are not considered.
     */
    public boolean isFilterEmpty()
    {
        return (mFilterId == JFilterEffect.ID_NONE) && (mPostLomo == LomoType.NONE) && mPostBlur == false;
    }
    
    // setter
    public void setFlipHorizontal(boolean flipH) 
    {
        mFlipH = flipH;
        mRenderer.setFlipHorizontal(flipH);
    }

    public void setFilterId(int filterId) 
    { 
        mFilterId = filterId;
    }

    public void setPostLomo(LomoType lomo)
    {
        mPostLomo = lomo;
    }
    
    public void setPostBlur(boolean set)
    {
        mPostBlur = set;
    }
    
    public void enableBlur(boolean set)
    {
        mEnableBlur = set;
    }
    
    public void setLomoParam(int param)
    {
        mLomoParam = param;
    }
    
    /**
     * Converts a touch point into a normalized blur centre and mirrors x when the preview is
     * flipped. Example: width 1000, touchX 300 and flipH give x 700, a centre of 0.7, and with
     * radius 0.1 a left of 0.6 and a right of 0.8. The radius applies to each axis as a fraction,
     * so the rect is square in pixels only on square images.
     */
    public void setBlurRect(int touchX, int touchY, int width, int height, float radius)
    {
        float x = mFlipH ? (width-touchX) : touchX;
        float y = touchY;
        mBlurRect.left  = x/width  - radius;
        mBlurRect.top   = y/height - radius;
        mBlurRect.right = x/width  + radius;
        mBlurRect.bottom= y/height + radius;
    }
    
    /**
     * Scales mBlurRect to pixels and grows the shorter side around its centre to make a square.
     * Example: 0.1 to 0.9 on 1000x600 gives 100..900 by 60..540, so w=800 and h=480; diff_half is
     * 160, and the result runs from -100 to 700 vertically. It can therefore extend past the
     * image, and an odd difference loses one pixel.
     */
    private Rect getAbsoluteRect(int width, int height)
    {
        Rect rect = new Rect();
        rect.left   = (int) (mBlurRect.left  * width);
        rect.top    = (int) (mBlurRect.top   * height);
        rect.right  = (int) (mBlurRect.right * width);
        rect.bottom = (int) (mBlurRect.bottom* height);
        // enlarge short side for square shape
        int w = rect.width();
        int h = rect.height();
        if(w > h)
        {
            int diff_half = (w-h)/2;
            rect.top    -= diff_half;
            rect.bottom += diff_half;
        }
        else if(w < h)
        {
            int diff_half = (h-w)/2;
            rect.left  -= diff_half;
            rect.right += diff_half;
        }
        return rect;
    }

    
    // apply filter
    public boolean applyAllfilters(Bitmap bitmap) 
    {
        boolean applied = false;
        
        if (bitmap != null) {
            long start = System.currentTimeMillis();

            // Because of this guard, a FilterSetting adjustment runs here only when a filter id is
            // set as well.
            if (mFilterId != JFilterEffect.ID_NONE) 
            {
                applyFilter(bitmap, mFilterId);
            }
            postProcess(bitmap);
            applied = true;

            mProcessCount++;
            long spend = System.currentTimeMillis() - start;
            mProcessEngineTime += spend;
            if ((mProcessCount % 100) == 0) 
            {
                Log.v(TAG, "processPreview() spend time = " + (mProcessEngineTime / mProcessCount));
                mProcessCount = 0;
                mProcessEngineTime = 0;
            }
        }
        return applied;
    }
    
    public boolean applyAllfilters(JBitmap bitmap)
    {
        boolean applied = false;
        
        if(bitmap != null) {
            long start = System.currentTimeMillis();

            if (mFilterId != JFilterEffect.ID_NONE) 
            {
                applyFilter(bitmap, mFilterId);
            }
            postProcess(bitmap);
            applied = true;

            mProcessCount++;
            long spend = System.currentTimeMillis() - start;
            mProcessEngineTime += spend;
            if ((mProcessCount % 100) == 0) 
            {
                Log.v(TAG, "processPreview() spend time = " + (mProcessEngineTime / mProcessCount));
                mProcessCount = 0;
                mProcessEngineTime = 0;
            }
        }
        return applied;
    }
    
    /**
     * Does nothing until start has created mFilter. Circle and rectangle lomo are exclusive, and
     * the blur runs after either of them, on the same bitmap in place.
     */
    public void postProcess(JBitmap bitmap)
    {
        if(mFilter != null)
        {
            if(mPostLomo == LomoType.CIRCLE)
            {
                JFilterEffect.colorVignetting(bitmap, VIGNETTING_INTENSITY, mLomoParam);
            }
            else if(mPostLomo == LomoType.RECTANGLE)
            {
                JFilterEffect.glow(bitmap, mLomoParam);
            }
            if(mPostBlur && mEnableBlur) JFilterEffect.variableBlur(bitmap, getAbsoluteRect(bitmap.width, bitmap.height), BLUR_INTENSITY);
        }
    }
    
    public void postProcess(Bitmap bitmap)
    {
        if(mFilter != null)
        {
            if(mPostLomo == LomoType.CIRCLE)
            {
                JFilterEffect.colorVignetting(bitmap, VIGNETTING_INTENSITY, mLomoParam);
            }
            else if(mPostLomo == LomoType.RECTANGLE)
            {
                JFilterEffect.glow(bitmap, mLomoParam);
            }
            if(mPostBlur && mEnableBlur) JFilterEffect.variableBlur(bitmap, getAbsoluteRect(bitmap.getWidth(), bitmap.getHeight()), BLUR_INTENSITY);
        }
    }
    
    /**
     * Applies the filter only inside validRect and ignores mFilterSetting. processPreviewFrame
     * uses it to give each division cell its own filter.
     */
    public void applyFilter(JBitmap bitmap, int filterId, Rect validRect)
    {
        JFilterEffect.apply(bitmap, filterId, validRect);
    }
    
    public void applyFilter(Bitmap bitmap, int filterId, Rect validRect)
    {
        JFilterEffect.apply(bitmap, filterId, validRect);
    }
    
    public void applyFilter(JBitmap bitmap)
    {
        applyFilter(bitmap, mFilterId);
    }
    
    public void applyFilter(Bitmap bitmap) 
    {
        applyFilter(bitmap, mFilterId);
    }

    /**
     * With no FilterSetting, the guard tests the mFilterId field, not the filterId argument. A
     * caller passing an id while the field is ID_NONE therefore gets no effect.
     */
    public void applyFilter(JBitmap bitmap, int filterId) 
    {
        if (mFilterSetting == null)
        {
            if (mFilterId != JFilterEffect.ID_NONE)
            {
                JFilterEffect.apply(bitmap, filterId);
            }
        }
        else
        {
            preAdjust(bitmap);
        }
    }
    
    public void applyFilter(Bitmap bitmap, int filterId) 
    {
        if (mFilterSetting == null)
        {
            if (mFilterId != JFilterEffect.ID_NONE)
            {
                JFilterEffect.apply(bitmap, filterId);
            }
        }
        else
        {
            preAdjust(bitmap);
        }
    }
    
    /**
     * Each adjustment works in place on the previous one's output, so changing the order changes
     * the result. mFilterSetting must be non-null, and the callers check this.
     */
    private void preAdjust(JBitmap bitmap)
    {
        JFilterEffect.contrast(bitmap, mFilterSetting.getContrast());
        JFilterEffect.brightnessGamma(bitmap, mFilterSetting.getBrightnessGamma());
        JFilterEffect.brightness(bitmap, mFilterSetting.getBrightness());
        JFilterEffect.saturation(bitmap, mFilterSetting.getSaturation());
    }
    
    private void preAdjust(Bitmap bitmap)
    {
        JFilterEffect.contrast(bitmap, mFilterSetting.getContrast());
        JFilterEffect.brightnessGamma(bitmap, mFilterSetting.getBrightnessGamma());
        JFilterEffect.brightness(bitmap, mFilterSetting.getBrightness());
        JFilterEffect.saturation(bitmap, mFilterSetting.getSaturation());
    }
    
    /**
     * The flipH argument is not used. The result is mDisplayOrientation only when mIsRotated is
     * set; otherwise it is 0.
     */
    public int  getImageRotation(boolean flipH)
    {
        return ( ROTATE_VIEW ? 0 : (mIsRotated ? mDisplayOrientation : 0));
    }
    
    public int getOrientation()
    {
        return mOrientation;
    }
    
    /**
     * Java's remainder keeps the sign, so a negative input such as -90 stays -90 and maps to
     * orientation 0.
     */
    public void setOrientation(int degrees) 
    {
        // device orientation
        int rotation = degrees % 360;
        mOrientation = rotation;
        // set image orientation 
        mJOrientation     = convertAngleToOrientation(rotation, false);
        mJOrientationFlip = convertAngleToOrientation(rotation, true);
    }
    
    public void setDisplayOrientation(int orientation)
    {
        // set display orientation
        mDisplayOrientation = orientation;
        mRenderer.setDisplayOrientation(orientation);
    }
    
    /**
     * Snaps an angle to the nearest quarter turn, with boundaries at 45, 135, 225 and 315.
     * Example: 100 gives 3 without flip and 1 with flip, and 45 already counts as the 90-degree
     * quadrant.
     */
    private int convertAngleToOrientation(int angle, boolean bFlip)
    {
        int orientation = 0;
        if (angle < 45)
            orientation = 0;
        else if (angle < 135)
            orientation = bFlip ? 1 : 3;
        else if (angle < 225)
            orientation = 2;
        else if (angle < 315)
            orientation = bFlip ? 3 : 1;
        else
            orientation = 0;
        return orientation;
    }
    
    /**
     * Reverses convertAngleToOrientation when called with the opposite flip flag: orientation 3
     * with bFlip true gives 90, matching an angle of 90 converted without flip. Values outside
     * 0..3 give 0.
     */
    protected int convertOrientationToAngle(int orientation, boolean bFlip)
    {
        int angle = 0;
        switch(orientation)
        {
        case 0:
            angle = 0;
            break;
        case 1:
            angle = bFlip ? 270 : 90;
            break;
        case 2:
            angle = 180;
            break;
        case 3:
            angle = bFlip ? 90 : 270;
            break;
        }
        return angle;
    }
        
    /**
     * Caches the render type that processPreviewFrame uses to choose between RGBA and NV21 output.
     */
    public void setRenderer(RenderPreview renderer)
    {
        mRenderer = renderer;
        mRenderType = renderer.getRenderType();
    }
    
    /**
     * Moves the captured cells out of the live arrays and leaves those arrays null. Until they are
     * recreated, processPreviewFrame shows the live image in every cell.
     */
    public synchronized void backup()
    {
        mBackupBitmaps = mDivisionBitmaps;
        mDivisionBitmaps = null;
        mBackupFlipped = mDivisionFlipped;
        mDivisionFlipped = null;
    }
    
    /**
     * Copies cells back only when live arrays exist again, for example after
     * setScreenLayoutDivision; otherwise the backup is simply dropped. It walks the live length,
     * so the backup must be at least as long.
     */
    public synchronized void restore()
    {
        if(mDivisionBitmaps != null && mBackupBitmaps != null)
        {
            for (int i = 0; i < mDivisionBitmaps.length; i++)
            {
                mDivisionBitmaps[i] = mBackupBitmaps[i];
                // mFlipH is a primitive, so this comparison unboxes and compares values. Example:
                // a cell captured with flip true, restored while mFlipH is false, is mirrored and
                // marked false.
                if (mBackupFlipped[i] == null || mBackupFlipped[i] == mFlipH)
                {
                    mDivisionFlipped[i] = mBackupFlipped[i];
                }
                else if (mDivisionBitmaps[i] != null)
                {
                    BitmapUtil.flipH(mDivisionBitmaps[i]);
                    mDivisionFlipped[i] = !mBackupFlipped[i];
                }
            }
        }
        mBackupBitmaps = null;
        mBackupFlipped = null;
    }
    
    
    /**
     * Single mode returns 1 and stores nothing, because the capture is read from mRawContext
     * later. In multi-capture, the newest cell is cloned into the first empty slot and its 1-based
     * position is returned. Example: on a 2x2 grid with two cells filled, this returns 3; when
     * every slot is full it returns 5, and it returns 0 while the arrays are null after backup. A
     * frame must already have been processed.
     */
    public synchronized int capturePreview()
    {
        int captureCount = 1;
        if (isMultiCapture())
        { // ratio & capture maximum
            if (mDivisionBitmaps != null)
            {
                for (int i = 0; i < mDivisionBitmaps.length; i++)
                {
                    if (mDivisionBitmaps[i] == null)
                    {
                        mDivisionBitmaps[i] = mRawContext.clone();
                        mDivisionFlipped[i] = mFlipH;
                        return captureCount;
                    }
                    captureCount++;
                }
                return captureCount;
            }
            captureCount = 0;
        }
        return captureCount;
    }
    
    /**
     * Converts the captured frame to ARGB_8888, applies mirroring or a 180-degree turn with a
     * matrix, and then rotates by the device orientation.
     */
    public synchronized Bitmap CreateCapturedBitmap(boolean selfieFlip)
    {
        // convert JBitmap to android Bitmap
        JBitmap capture = isMultiCapture() ? mMultiCaptureContext : mRawContext;
        Bitmap bitmap = Bitmap.createBitmap(capture.width, capture.height, Bitmap.Config.ARGB_8888);
        BitmapUtil.convert(bitmap, capture);

        // flip only when both flipH and selfieFlip are set
        boolean flipH = mFlipH && selfieFlip;
        
        // rotate 180 degrees for flipH without selfieFlip, depending on device orientation
        boolean portraitFlip = false;
        if(mIsRotated)
        { 
            // True only when the stored angle is not an exact multiple of 180 (for example 90 or
            // 100), and only in the unrotated branch below.
            portraitFlip = !selfieFlip && mFlipH && (mOrientation % 180 == 0);
        }
        else
        {
            portraitFlip = !selfieFlip && mFlipH && (mOrientation % 180 != 0);
        }
        
        // display window matrix
        RectF imageRectf   = new RectF(0,0,bitmap.getWidth(),bitmap.getHeight());
        // The display rect equals the image rect, so setRectToRect maps to identity and the matrix
        // carries only the flips.
        RectF displayRectf = imageRectf;
        Matrix matrix = new Matrix();
        prepareMatrix(matrix, imageRectf, displayRectf, flipH, portraitFlip);
        Bitmap flipped = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);

        // rotate portrait   
        int degrees = convertOrientationToAngle((mFlipH) ? mJOrientation : mJOrientationFlip, mFlipH);
        if (degrees != 0)
        {
            Bitmap rotated = BitmapUtil.rotate(flipped, degrees);
            // rotate may return its input. The source is recycled only when it differs, so the
            // returned bitmap is never recycled.
            if (rotated != flipped)
            {
                flipped.recycle();
            }
            flipped = rotated;
        }
        return flipped;
    }
    
    public synchronized boolean isCaptureDone()
    {
        if (isMultiCapture())
        {
            for (JBitmap bitmap : mDivisionBitmaps)
            {
                if (bitmap == null)
                    return false;
            }
        }
        else
        {
            if (mRawContext == null)
                return false;
        }
        return true;
    }

    /**
     * Division-filter mode uses the grid for per-cell filters on one frame, so a grid counts as
     * multi-capture only outside that mode and with more than one cell.
     */
    private boolean isMultiCapture() 
    {
        return !mIsDivisionFilter && (mRow*mCol) > 1;
    }

    private void prepareMatrix(Matrix matrix, RectF canvas, RectF window, boolean flipH)
    {
        prepareMatrix(matrix, canvas, window, flipH, false);
    }
    
    /**
     * flipH mirrors around the window's vertical centre line. flipV turns the image 180 degrees
     * about the centre; together with flipH, this gives a vertical mirror.
     */
    private void prepareMatrix(Matrix matrix, RectF canvas, RectF window, boolean flipH, boolean flipV)
    {
        matrix.reset(); // set identity
        matrix.setRectToRect(canvas, window, Matrix.ScaleToFit.FILL);
        if( flipH )
        {
            matrix.postScale(-1, 1, window.centerX(), 0);
        }
        if( flipV )
        {
            matrix.postRotate(180, window.centerX(), window.centerY());
        }
    }

    private void findFaces(byte[] frame)
    {
    }
    
    /**
     * Runs on the worker thread, holding this object's monitor for the whole frame.
     */
    public synchronized void processPreviewFrame(byte[] frame)
    {
        int imageWidth  = mPreviewSize.width;
        int imageHeight = mPreviewSize.height;
        // A rotated image has its axes swapped, so the grid's column and row counts are swapped to
        // match.
        boolean isRotated = ROTATE_VIEW ? false : mIsRotated;
        int colRot = (isRotated) ? mRow : mCol;
        int rowRot = (isRotated) ? mCol : mRow;
        boolean flipH = mFlipH;
        RenderPreview.RenderType renderType = mRenderType;

        long start = System.currentTimeMillis();
        
        // convert frame to RGB if needed
        JBitmap image;
        if (EFFECT_BY_RGB || (renderType == RenderPreview.RenderType.RGBA_32))
        {
            // 4 bytes per RGBA pixel. Example: 640x480 needs 1,228,800 bytes.
            int bufferSize = imageWidth * imageHeight * 4;
            if (mRgbBuffer == null || mRgbBuffer.length != bufferSize)
            {
                Log.d(TAG, "rgb buffer new alloc");
                mRgbBuffer = new byte[bufferSize];
            }
            if (mRsHelper != null)
            {
                mRsHelper.convertYuv2Rgb(mRgbBuffer, frame, imageWidth, imageHeight);
            }
            image = new JBitmap(imageWidth, imageHeight,
                    JBitmap.FORMAT_RGBA, mRgbBuffer); // RGBA
        }
        else
        {
            // YUV format
            image = new JBitmap(imageWidth, imageHeight, JBitmap.FORMAT_NV21, frame);
        }
        start = funcProfiling(start, "convertYuv2Rgb");

        // crop for 1:1
        if (mScreenLayoutRatio == ScreenLayoutUtil.ScreenLayout.Ratio_1to1)
        {
            Rect cropRect = ScreenLayoutUtil
                    .getRectByRatio(image.width, image.height,
                            ScreenLayoutUtil.getRatio(mScreenLayoutRatio));
            int bufSize = JBitmap.getImageSize(cropRect.width(),
                    cropRect.height(), image.imageFormat);
            if (mCropBuffer == null || mCropBuffer.length != bufSize)
            {
                Log.d(TAG, "crop buffer new alloc");
                mCropBuffer = new byte[bufSize];
            }
            JBitmap cropImage = new JBitmap(cropRect.width(), cropRect.height(),
                    image.imageFormat, image.orientation, mCropBuffer);
            // check success
            if (BitmapUtil.crop(cropImage, image, cropRect) == 0) 
            {
                image = cropImage;
            }
            start = funcProfiling(start, "crop for ratio 1:1");
        }

        // rotate for portrait
        if ((mDisplayOrientation % 360 != 0))
        {
            if (mRotateBuffer == null || mRotateBuffer.length != image.imageData.length)
            {
                Log.d(TAG, "rotate buffer new alloc");
                mRotateBuffer = new byte[image.imageData.length];
            }
            JBitmap target = new JBitmap(image.height, image.width, image.imageFormat, 0,
                    mRotateBuffer);
            BitmapUtil
                    .rotate(target, image,
                            convertAngleToOrientation(mDisplayOrientation, !flipH));
            image = target;
            start = funcProfiling(start, "rotate()");
        }
        
        // Each cell of the same frame is filtered in place with its own id, and the single filter
        // is skipped. Post-processing still applies to the whole frame below.
        if (mIsDivisionFilter)
        {
            Rect imageRect = new Rect(0, 0, image.width, image.height);
            Rect[] divisionRects = ScreenLayoutUtil.makeDivisionRect(imageRect, rowRot,
                    colRot, isRotated);
            for (int i = 0; i < divisionRects.length; i++)
            {
                int index =  i;
                // getFlipHIndex uses the unswapped mCol. Example: with 2 columns, cell 0 takes the
                // filter for index 1.
                if (flipH)
                {
                    // filter list target index
                    index = getFlipHIndex(i, mCol, mRow);
                }
                Rect rect = divisionRects[i];
                if (mDivisionFilterIds != null && index < mDivisionFilterIds.length)
                {
                    applyFilter(image, mDivisionFilterIds[index], rect);
                }
            }
            
            start = funcProfiling(start, "crop and applyFilter for filter division()");
        }
        else
        {
            // Shrinks the live image to the size of one grid cell before filtering.
            if (isMultiCapture())
            {
                image = getCropContextDivision(image, colRot, rowRot);
                start = funcProfiling(start, "crop for capture division()");
            }
            
            // apply filter
            if (image != null)
            {
                applyFilter(image);
                start = funcProfiling(start, "applyFilter()");
            }
        }
        
        if (image != null)
        {
            postProcess(image);
            funcProfiling(start, "postProcess()");
            
            // Set before composition, so in multi-capture it holds the single cell that
            // capturePreview clones.
            mRawContext = image;
            if (isMultiCapture())
            {
                // Example: a 320x240 cell on a 2x2 grid gives a 640x480 target.
                int width = image.width * colRot;
                int height = image.height * rowRot;
                // combine Multi-Capture-Buffer & Division Apply
                int bufSize = JBitmap.getImageSize(width, height, image.imageFormat);
                if (mMultiCaptureBuffer == null || mMultiCaptureBuffer.length != bufSize)
                {
                    Log.d(TAG, "multicapture buffer new alloc");
                    mMultiCaptureBuffer = new byte[bufSize];
                    // initial buffer value
                    Arrays.fill(mMultiCaptureBuffer, (byte)0x80);
                }

                JBitmap target = new JBitmap(width, height, image.imageFormat,
                        mMultiCaptureBuffer);
                Rect targetRect = new Rect(0, 0, target.width, target.height);
                Rect[] divisionRects = ScreenLayoutUtil
                        .makeDivisionRect(targetRect, rowRot, colRot, isRotated);
                for (int i = 0; i < divisionRects.length; i++)
                {
                    int index =  i;
                    if (flipH)
                    {
                        // filter list target index
                        index = getFlipHIndex(i, mCol, mRow);
                    }
                    Rect rect = divisionRects[i];
                    // Empty slots show the live cell and captured slots show their stored bitmap.
                    // The index is mirrored when the preview is flipped.
                    if (mDivisionBitmaps == null || mDivisionBitmaps[index] == null)
                    {
                        BitmapUtil.copyRect(target, image, rect);
                    }
                    else
                    {
                        JBitmap bitmap = mDivisionBitmaps[index];
                        BitmapUtil.copyRect(target, bitmap, rect);
                    }
                }
                image = target;
                mMultiCaptureContext = image;
            }
            
            // YUV renderer needs an NV21 image
            if (renderType == RenderPreview.RenderType.YUV_NV21 && image.imageFormat != JBitmap.FORMAT_NV21)
            {
                int bufferSize = JBitmap.getImageSize(image.width, image.height,
                        JBitmap.FORMAT_NV21);
                if (mYuvBuffer == null || mYuvBuffer.length != bufferSize)
                {
                    Log.d(TAG, "yuv buffer new alloc");
                    mYuvBuffer = new byte[bufferSize];
                }
                JBitmap yuvImage = new JBitmap(image.width, image.height,
                        JBitmap.FORMAT_NV21, mYuvBuffer);
                BitmapUtil.convert(yuvImage, image);
                image = yuvImage;
                // In YUV render mode the captured raw context becomes the NV21 copy, so a single
                // capture uses the format that was rendered. A multi-capture keeps the processed
                // cell, which capturePreview clones into a slot of the grid's format.
                if (!isMultiCapture())
                {
                    mRawContext = image;
                }
            }
            // render preview
            mRenderer.render(image);
        }
    }

    /**
     * When the column and row counts match (for example 2x2), nothing is narrowed and the whole
     * frame is halved: 640x480 becomes 320x240. Otherwise the rect is narrowed and cropped.
     * Example: 2 columns on a width of 640 pass (640-320)/2=160 to narrowRect. If the resize or
     * crop fails, the full image is returned.
     */
    private JBitmap getCropContextDivision(JBitmap image, int division_col,
            int division_row)
    {
        // crop
        Rect imageRect = new Rect(0, 0, image.width, image.height);
        Rect cropRect = new Rect(imageRect);
        if (division_col != division_row)
        {
            if (division_col > 1)
            {
                ScreenLayoutUtil.narrowRect(cropRect,
                        (image.width - (image.width / division_col)) / 2, 0);
            }
            if (division_row > 1)
            {
                ScreenLayoutUtil.narrowRect(cropRect, 0,
                        (image.height - (image.height / division_row)) / 2);
            }
        }

        // resize or crop
        if (imageRect.width() == cropRect.width() && 
            imageRect.height() == cropRect.height())
        {
            // 1/2 resize
            int cropWidth = cropRect.width() / 2;
            int cropHeight = cropRect.height() / 2;
            // The result aliases mCropContext, which is reused and overwritten on each frame.
            mCropContext = createJBitmapIfNeeded(mCropContext, cropWidth, cropHeight, image);

            // check success
            if (BitmapUtil.resize(mCropContext, image) == 0) 
            {
                image = mCropContext;
            }
        }
        else
        {
            // crop
            int cropWidth = cropRect.width();
            int cropHeight = cropRect.height();
            mCropContext = createJBitmapIfNeeded(mCropContext, cropWidth, cropHeight, image);

            // check success
            if (BitmapUtil.crop(mCropContext, image, cropRect) == 0) 
            {
                image = mCropContext;
            }
        }
        return image;
    }
    
    /**
     * Reuses target unless its size or format differs from what is needed. A new bitmap takes its
     * format and orientation from image.
     */
    private JBitmap createJBitmapIfNeeded(JBitmap target, int width, int height, JBitmap image)
    {
        if (target == null || (width != target.width || height != target.height)
                || target.imageFormat != image.imageFormat)
        {
            Log.d(TAG, "createJBitmapIfNeeded");
            target = new JBitmap(width, height, image.imageFormat, image.orientation);
        }
        return target;
    }

    /**
     * Mirrors the column within the same row, and rows is not used. Example: with 3 columns, index
     * 3 (row 1, column 0) gives 2+3=5.
     */
    private int getFlipHIndex(int index, int cols, int rows)
    {
        int col = index % cols; // column index
        int xflip = (cols - col - 1) + (index / cols) * cols;
        return xflip;
    }
    
    /**
     * Mirrors the row within the same column. Example: with 2 columns and 2 rows, index 1 gives
     * x=1, y=1, so 3.
     */
    private int getFlipVIndex(int index, int cols, int rows)
    {
        int col = index % cols; // column index
        int x = col;
        int y = rows - (index / cols) - 1;
        return x + y * cols;
    }
    
    /**
     * Returns the current time when logging is on, so successive calls measure consecutive steps.
     */
    private long funcProfiling(long start, String function)
    {
        if (PRINT_FUNC_PROFILING) 
        {
            long until = System.currentTimeMillis();
            Log.v(TAG, function + " spend time = " + (until - start));
            return until;
        }
        return start;
    }
        
    // Processor Thread
    private void startProcessorThread()
    {
        if(mThread == null)
        {
            mThread = new ProcessorThread();       
            mThread.setPriority(Thread.MAX_PRIORITY);
        }
        
        if(!mThread.isAlive())
            mThread.start();
    }
    
    /**
     * Blocks until the worker exits, then drops it so the next start creates a fresh thread.
     */
    private void stopProcessorThread()
    {
        if(mThread != null)
        {
            mThread.joinAndStop();
            mThread = null;
        }
    }

    // Processor Thread
    class ProcessorThread extends Thread
    {
        private static final String TAG = "ProcessorThread";
        /**
         * Holds the array reference passed to onPreviewFrame; no copy is made here.
         */
        private byte[] curFrame;
        private byte[] frameBuffer = null;
        private boolean newFrame = false;

        // fps check
        Date start = new Date();
        int fcount = 0;
        
        /**
         * The first three delivered frames are ignored before any frame is processed.
         */
        private int mSkipFrameCount = 3;
        
        public void run()
        {
            this.setName("ProcessorThread");
            long then = 0;
            // stop clears mStarted and interrupts the thread; the interrupt breaks wait and ends
            // run.
            while (mStarted)
            {
                try
                {
                    synchronized (this)
                    {
                        wait();
                    }
                }
                catch (InterruptedException e)
                {
                    Log.i(TAG, "ProcessorThread.run(), InterruptedException!");
                    return;
                }

                // take the new frame
                synchronized (this)
                {
                    // Read under the same monitor that nextFrame writes under.
                    newFrame = false;
                    frameBuffer = curFrame;
                }
                
                then = System.currentTimeMillis();
                if(frameBuffer != null)
                    processPreviewFrame(frameBuffer);
            }
        }

        /**
         * Called on the camera callback thread. Once the thread is interrupted, frames are
         * ignored.
         */
        final void nextFrame(byte[] frame)
        {
            // no more frames
            if (isInterrupted())
                return;
            
            // skip the first few frames
            if (mSkipFrameCount > 0)
            {
                mSkipFrameCount--;
                return;
            }

            // check if last frame has been processed
            if(getState() == Thread.State.WAITING)
            {
                // process frame
                synchronized (this)
                {
                    curFrame = frame;
                    newFrame = true;
                    notify();
                }
            }
        }
        
        /**
         * Every 50th call returns the average frames per second since the last reset; other calls
         * return 0. Example: 50 frames in 2000 ms give 25.
         */
        private int checkFps()
        {
            int fps = 0;
            fcount++;
            if (fcount % 50 == 0) {
                Date now = new Date();
                double dur = now.getTime() - start.getTime();
                double dfps = fcount / (dur / 1000d);
                fps = (int)dfps;
                start = now;
                fcount = 0;
            }            
            return fps;
        }

        /**
         * Interrupts under the monitor and waits for run to end. If the caller is interrupted
         * while joining, it logs the error and still clears the pending frame.
         */
        private void joinAndStop()
        {
            if (this.isAlive())
            {
                Log.v(TAG, "Thread interrupted!!");
                synchronized (this)
                {
                    this.interrupt();
                }

                // wait for stopping 
                try
                {
                    this.join();
                    Log.v(TAG, "Thread joined");
                }
                catch (InterruptedException e)
                {
                    Log.e(TAG, "Cannot stop the thread: " + getName(), e);
                }
                
                synchronized (this)
                {
                    newFrame = false;
                    curFrame =  null;
                }
            }
        }
    }

    // Camera.PreviewCallback
    @Override
    public void onPreviewFrame(byte[] data, Camera camera)
    {
        // Frames that arrive before start or after stop, while there is no worker, are ignored.
        if (mThread != null)
        {
            mThread.nextFrame(data);
        }
    }

}// end of class FilterProcessor
