/*
 * Turns camera NV21 preview frames into filtered RGBA bitmaps and draws them on the view, either
 * as one image or as a grid of cells. processPreviewFrame converts each frame with a RenderScript
 * intrinsic into a reused byte buffer, optionally crops it to 1:1 and rotates it, applies the
 * engine filters per cell or to the whole image, copies the result into mBitmap and then calls
 * renderPreview. In multi-capture mode, capturePreview freezes the current mBitmap into the next
 * empty grid cell, and CreateCapturedBitmap composes the cells into one rotated output bitmap.
 * start must run before frames arrive, because it creates the RenderScript context and the
 * intrinsic. destroy releases the buffers, bitmaps and RenderScript objects. Most state changes
 * and frame handling are synchronized on the instance, so a layout change cannot land in the
 * middle of a frame.
 */
package com.renlarex.preview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Element;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.ScriptIntrinsicBlur;
import android.support.v8.renderscript.ScriptIntrinsicYuvToRGB;
import android.support.v8.renderscript.Type;
import android.util.AttributeSet;
import android.util.Log;

import com.android.camera.util.CameraUtil;
import com.android.jcam.util.ScreenLayoutUtil;
import com.renlarex.jdk.datastruct.JBitmap;
import com.renlarex.jdk.util.BitmapUtil;

public class PreviewRenderer extends CameraPreview implements RenderPreview {

    public static final String TAG = "PreviewRenderer";
    public static final boolean ROTATE_VIEW = false;

    public boolean EFFECT_BY_RGB = true;

    /**
     * Off-screen target. When mUseRenderBitmap is true, renderPreview draws into this canvas and
     * then copies mRenderBitmap onto the view at the top-left of the ratio rectangle.
     */
    private Canvas mRenderCanvas = null;
    private Bitmap mRenderBitmap = null;

    /**
     * Latest processed frame in ARGB_8888. It is resized only through createBitmapIfNeeded, and it
     * is the source for live drawing and for capture snapshots.
     */
    private Bitmap mBitmap = null;

    /**
     * Scratch buffers kept across frames and reallocated only when the needed length changes.
     * mRgbBuffer needs width*height*4 bytes, for example 640x480 gives 1,228,800.
     */
    private byte[] mCropBuffer = null;
    private byte[] mRotateBuffer = null;
    private byte[] mRgbBuffer = null;

    private Paint mFramePaint = new Paint();
    private static final int BACKGROUD_COLOR = 0xff000000;
    private Paint mBackgroundPaint = new Paint();

    /**
     * Outline colour for captured cells. Cell i is drawn with CAPTURED_COLOR +
     * i*CAPTURED_COLOR_INCREASE, so cell 0 is 0xff888888 and cell 2 is 0xff989898, which tells
     * neighbouring cells apart.
     */
    private static final int CAPTURED_COLOR = 0xff888888;
    private static final int CAPTURED_COLOR_INCREASE = 0x00080808;
    /**
     * Three dp converted to pixels once, when the class is loaded.
     */
    private static final int CAPTURED_STROKE = CameraUtil.dpToPixel(3);

    private Paint mCapturedPaint = new Paint();

    private boolean mFullSizeMode = true;

    /**
     * Reused for every draw call. setDisplayOrientation nulls it, and renderPreview allocates a
     * new one on its next pass.
     */
    private Matrix mDisplayMatrix = new Matrix();
    /**
     * Degrees. Any value that is not a multiple of 360 turns on the rotate step in
     * processPreviewFrame.
     */
    private int mDisplayOrientation = 0;
    private float mPreviewRatio = 4.0f / 3.0f;
    /**
     * When true, grid rows and columns are swapped for filtering and drawing, and
     * makeDivisionRectf stores the cells in rotated order.
     */
    private boolean mIsRotated = false;

    /**
     * Ratio_1to1 crops both the frame and the display rectangle to a centred square; any other
     * value keeps the full size.
     */
    private ScreenLayoutUtil.ScreenLayout mScreenLayoutRatio = ScreenLayoutUtil.ScreenLayout.Ratio_4to3;

    /**
     * Grid dimensions. Both per-cell arrays below always have mRow*mCol slots and are reallocated
     * together by setScreenLayoutDivision.
     */
    private int mRow = 1;
    private int mCol = 1;

    /**
     * Per-cell mFlipH value recorded at capture time, so each snapshot is drawn with the mirroring
     * it was taken with.
     */
    private Boolean[] mDivisionFlipped = new Boolean[mRow * mCol];
    /**
     * Frozen snapshot per cell. A null slot means the cell is not captured yet and shows the live
     * frame instead.
     */
    private Bitmap[] mDivisionBitmaps = new Bitmap[mRow * mCol];

    /**
     * In division-filter mode every cell shows the live frame through its own filter id, taken
     * from mDivisionFilterIds by cell index. This mode also turns off multi-capture.
     */
    private boolean mIsDivisionFilter = false;
    private int[] mDivisionFilterIds;

    private boolean mUseRenderBitmap = false;

    private RenderScript mRs;

    // 可以處理YUV格式資料
    private ScriptIntrinsicYuvToRGB mYuvToRgbIntrinsic;
    /**
     * Typed for mRsWidth x mRsHeight: NV21 bytes in, RGBA_8888 out. Both are recreated together
     * whenever the frame size changes.
     */
    private Allocation mAllocIn;
    private Allocation mAllocOut;

    private int mRsWidth = 0;
    private int mRsHeight = 0;

    public PreviewRenderer(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The outline paint strokes the cell rectangle rather than filling it, so the snapshot
        // under it stays visible.
        mBackgroundPaint.setColor(BACKGROUD_COLOR);
        mCapturedPaint.setColor(CAPTURED_COLOR);
        mCapturedPaint.setStrokeWidth(CAPTURED_STROKE);
        mCapturedPaint.setStyle(Paint.Style.STROKE);
    }

    /**
     * Recycles each live bitmap and clears its slot. The array keeps its length, so the same cells
     * can be filled again.
     */
    private void releaseDivisionBitmaps() {
        if (mDivisionBitmaps != null) {
            for (int i = 0; i < mDivisionBitmaps.length; i++) {
                Bitmap bm = mDivisionBitmaps[i];
                if (bm != null) {
                    if (!bm.isRecycled()) {
                        bm.recycle();
                    }
                    mDivisionBitmaps[i] = null;
                }
            }
        }
    }

    Bitmap[] mBackupBitmaps;
    Boolean[] mBackupFlipped;

    /**
     * Moves both per-cell arrays aside and leaves the live fields null. While they are null,
     * processPreviewFrame returns early without drawing.
     */
    public synchronized void backup() {
        mBackupBitmaps = mDivisionBitmaps;
        mDivisionBitmaps = null;
        mBackupFlipped = mDivisionFlipped;
        mDivisionFlipped = null;
    }

    /**
     * Copies saved cells back only if setScreenLayoutDivision has created new arrays since backup;
     * otherwise the saved arrays are simply dropped. Copying stops at the shorter length: backing
     * up 4 cells and restoring into a 2-cell grid keeps only cells 0 and 1.
     */
    public synchronized void restore() {

        if (mDivisionBitmaps != null && mBackupBitmaps != null) {
            for (int i = 0; i < mDivisionBitmaps.length; i++) {
                if (i < mBackupBitmaps.length) {
                    mDivisionBitmaps[i] = mBackupBitmaps[i];
                }
            }
        }
        mBackupBitmaps = null;

        if (mDivisionFlipped != null && mBackupFlipped != null) {
            for (int i = 0; i < mDivisionFlipped.length; i++) {
                if (i < mBackupFlipped.length) {
                    mDivisionFlipped[i] = mBackupFlipped[i];
                }
            }
        }
        mBackupFlipped = null;
    }

    @Override
    public synchronized  void stop() {
        super.stop();
    }

    /**
     * Frees everything that start and frame processing allocate. Resetting mRsWidth and mRsHeight
     * to 0 makes the next conversion rebuild its allocations instead of reusing destroyed ones.
     */
    public synchronized void destroy() {
        Log.v(TAG, "destroy()");
        releaseDivisionBitmaps();

        if (mBitmap != null) {
            mBitmap.recycle();
            mBitmap = null;
        }

        mRenderCanvas = null;
        if (mRenderBitmap != null) {
            mRenderBitmap.recycle();
            mRenderBitmap = null;
        }
        mCropBuffer = null;
        mRotateBuffer = null;
        mRgbBuffer = null;

        if (mRs != null) {
            mRs.destroy();
            mRs = null;
        }

        if (mYuvToRgbIntrinsic != null) {
            mYuvToRgbIntrinsic.destroy();
            mYuvToRgbIntrinsic = null;
        }

        if (mAllocIn != null) {
            mAllocIn.destroy();
            mAllocIn = null;
        }

        if (mAllocOut != null) {
            mAllocOut.destroy();
            mAllocOut = null;
        }

        mRsWidth = 0;
        mRsHeight = 0;
    }

    @Override
    public synchronized void start(Camera.Size previewSize, int previewFormat) {
        // The superclass runs first. The RenderScript context and the YUV intrinsic are created
        // only when absent, so they survive stop/start cycles until destroy.
        super.start(previewSize, previewFormat);
        Log.v(TAG, "start()");

        if (mRs == null) {
            mRs = RenderScript.create(this.getContext());
        }

        if (mYuvToRgbIntrinsic == null) {
            mYuvToRgbIntrinsic = ScriptIntrinsicYuvToRGB.create(mRs, Element.RGBA_8888(mRs));
        }
    }

    public synchronized void effectByRgb(boolean effectByRgb) {
        EFFECT_BY_RGB = effectByRgb;
    }

    public synchronized void setDisplayOrientation(int orientation) {
        mDisplayOrientation = orientation;
        // Dropping the matrix makes renderPreview allocate a fresh one on its next draw.
        mDisplayMatrix = null;
    }

    @Override
    public RenderType getRenderType() {
        return RenderType.RGBA_32;
    }

    /** Draws a frame another processor (FilterProcessor) has filtered. */
    @Override
    public synchronized void render(JBitmap jbmp) {
        // Reuses mBitmap when the size matches. The stored column and row counts are passed
        // unswapped, unlike the swapped pair processPreviewFrame passes.
        mBitmap = createBitmapIfNeeded(mBitmap, jbmp.width, jbmp.height);
        BitmapUtil.convert(mBitmap, jbmp);
        renderPreview(mCol, mRow, mIsRotated);
    }

    @Override
    public void adjustRatioBy1to1(boolean to1By1) {
        setScreenLayoutRatio(to1By1 ? ScreenLayoutUtil.ScreenLayout.Ratio_1to1 : ScreenLayoutUtil.ScreenLayout.Ratio_4to3);
    }

    public synchronized void setPreviewRatio(float previewRatio) {
        mPreviewRatio = previewRatio;
    }

    public synchronized void setScreenLayoutRatio(ScreenLayoutUtil.ScreenLayout screenLayoutRatio) {
        mScreenLayoutRatio = screenLayoutRatio;
    }

    /**
     * Arguments come column-first. Any captured cells are recycled, and both arrays restart empty
     * at the new size.
     */
    public synchronized void setScreenLayoutDivision(int col, int row) {
        mRow = row;
        mCol = col;

        releaseDivisionBitmaps();
        mDivisionBitmaps = new Bitmap[row * col];
        mDivisionFlipped = new Boolean[row * col];
    }
    public synchronized void setDivisionFilterMode(boolean enable) {
        mIsDivisionFilter = enable;
    }
    public boolean isDivisionFilterMode() {
        return mIsDivisionFilter;
    }
    public synchronized void setDivisionFilterIds(int[] filterIds) {
        mDivisionFilterIds = filterIds;
    }

    /**
     * In multi-capture mode the capture is done only when every cell holds a snapshot, so a 2x2
     * grid needs four capturePreview calls. Otherwise it is done as soon as any frame bitmap
     * exists.
     */
    public synchronized boolean isCaptureDone() {
        boolean done = false;
        if (isMultiCapture()) {
            for (Bitmap b: mDivisionBitmaps) {
                if (b == null) {
                    return false;
                }
            }
            done = true;
        } else {
            Bitmap bitmap = mUseRenderBitmap ? mRenderBitmap : mBitmap;
            done = (bitmap != null);
        }
        return done;
    }

    private boolean isMultiCapture() {
        // A 1x1 grid, or any grid in division-filter mode, is never multi-capture.
        return !mIsDivisionFilter && mRow * mCol > 1;
    }

    /**
     * Fills only the first empty cell on each call, with an immutable bitmap made from mBitmap
     * plus the current mirror flag. Once every cell is full, further calls do nothing.
     */
    public synchronized void capturePreview() {
        if (isMultiCapture() && mBitmap != null && mDivisionBitmaps != null) {
            for (int i = 0; i < mDivisionBitmaps.length; i++) {
                if (mDivisionBitmaps[i] == null) {
                    mDivisionBitmaps[i] = Bitmap.createBitmap(mBitmap);
                    mDivisionFlipped[i] = mFlipH;
                    break;
                }
            }
        }
    }

    /**
     * Callers should check isCaptureDone first, because the source bitmap is used without a null
     * check. For a single image the frame is flipped or turned 180 degrees before the final
     * orientation rotation. Example: mFlipH true, isSelfie false, mIsRotated false, mOrientation
     * 90 gives isFlip false and isRotate true. In multi-capture the cells are drawn into a bitmap
     * the size of the ratio rectangle.
     */
    public synchronized Bitmap CreateCapturedBitmap(boolean isSelfie) {

        Matrix m = new Matrix();
        Bitmap cb;
        if (!isMultiCapture()) {
            Bitmap bitmap = mUseRenderBitmap ? mRenderBitmap : mBitmap;

            boolean isFlip = false;
            if (mFlipH) {
                // For a mirrored frame the flip depends on which buffer is captured: the
                // off-screen bitmap is flipped for non-selfie captures, and mBitmap for selfie
                // ones.
                isFlip = mUseRenderBitmap ? !isSelfie : isSelfie;
            }

            boolean isRotate = false;
            if (!mIsRotated) {
                isRotate = !isSelfie && mFlipH && mOrientation % 180 != 0;
            } else {
                isRotate = !isSelfie && mFlipH && mOrientation % 180 == 0;
            }

            RectF bitmapRectf = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
            RectF displayRectf = bitmapRectf;
            prepareMatrix(m, bitmapRectf, displayRectf, isFlip, isRotate);

            cb = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, false);
        } else {
            RectF bounds = getRectfByRatio(this.getWidth(), this.getHeight());
            bounds.offsetTo(0, 0);

            cb = Bitmap.createBitmap((int) bounds.width(), (int) bounds.height(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(cb);
            // The grid dimensions are swapped when mIsRotated, matching the layout renderPreview
            // was given by processPreviewFrame.
            RectF[] divRectfs = makeDivisionRectf(bounds, mIsRotated ? mRow : mCol, mIsRotated ? mCol : mRow, mIsRotated);

            for (int i = 0; i < divRectfs.length; i++) {
                Bitmap cellBitmap = mDivisionBitmaps[i];
                if (cellBitmap != null) {
                    // The non-short-circuit & still unboxes mDivisionFlipped[i]. That slot is set
                    // in the same capturePreview call as the bitmap, so it is non-null here.
                    boolean isFlip = isSelfie & mDivisionFlipped[i];

                    boolean isRotate = false;
                    if (!mIsRotated) {
                        isRotate = !isSelfie && mDivisionFlipped[i] && mOrientation % 180 != 0;
                    } else {
                        isRotate = !isSelfie && mDivisionFlipped[i] && mOrientation % 180 == 0;
                    }

                    RectF bitmapRectf = new RectF(0, 0, cellBitmap.getWidth(), cellBitmap.getHeight());
                    prepareMatrix(m, bitmapRectf, divRectfs[i], isFlip, isRotate);
                    canvas.drawBitmap(cellBitmap, m, mFramePaint);
                }
            }
        }

        // The angle comes from the plain or the mirrored orientation depending on mFlipH. If
        // BitmapUtil.rotate returns a new object, the unrotated bitmap is recycled straight away.
        int degree = mFlipH ? convertOrientationToAngle(mJOrientation, true) : convertOrientationToAngle(mJOrientationFlip, false);
        if (degree != 0) {
            Bitmap newBitmap = BitmapUtil.rotate(cb, degree);
            if (newBitmap != cb) {
                cb.recycle();
            }
            cb = newBitmap;
        }

        return cb;
    }

    public int getImageRotation(boolean isSelfie) {
        // Reports the view rotation in whole degrees only when mIsRotated; the isSelfie argument
        // does not change the result.
        return mIsRotated ? (int)getRotation() : 0;
    }

    /**
     * Maps a touch point to a grid cell index in unrotated order, or -1 when it falls outside
     * every cell. Example: a 1080x1440 view in 1:1 mode gives bounds (0,180,1080,1260), and a 2x2
     * grid has 540-pixel cells, so (600,300) lands in row 0, column 1, which is index 1.
     */
    public int getDivisionIndexByPoint(float x, float y) {
        int viewWidth = getWidth();
        int viewHeight = getHeight();

        // At 90 or 270 degrees of view rotation the on-screen width and height are swapped before
        // the layout is computed.
        if ((getRotation() % 180.0f) != 0.0f) {
            int tmp = viewWidth;
            viewWidth = viewHeight;
            viewHeight = tmp;
        }

        RectF bounds = getRectfByRatio(viewWidth, viewHeight);
        RectF[] rect = makeDivisionRectf(bounds, mCol, mRow, false);

        for (int i = 0; i < rect.length; i++) {
            RectF r = rect[i];

            if (r.contains(x, y)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (changed) {
            int w = r - l;
            int h = b - t;

            Log.d(TAG, "PreviewRenderer.onLayout(), width(" + w + ") height(" + h + ")");
        }

        super.onLayout(changed, l, t, r, b);
    }

    /**
     * A new JBitmap takes its format and orientation from org and is allocated only when the size
     * differs.
     */
    private JBitmap createJBitmapIfNeeded(JBitmap j, int width, int height, JBitmap org) {
        if (j == null || width != j.width || height != j.height) {
            Log.d(TAG, "createJBitmapIfNeeded");
            j = new JBitmap(width, height, org.imageFormat, org.orientation);
        }
        return j;
    }

    /**
     * The old bitmap is recycled before it is replaced, so a caller must not keep using the
     * reference it passed in.
     */
    private Bitmap createBitmapIfNeeded(Bitmap bitmap, int width, int height) {
        if (bitmap == null || width != bitmap.getWidth() || height != bitmap.getHeight()) {
            Log.d(TAG, "createBitmapIfNeeded");
            if (bitmap != null) {
                bitmap.recycle();
            }
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        return bitmap;
    }

    private void initRenderBitmap(int displayWidth, int displayHeight) {
        if (displayWidth != 0 && displayHeight != 0) {
            RectF bounds = getRectfByRatio(displayWidth, displayHeight);
            bounds.offsetTo(0, 0);

            Bitmap renderBitmap = createBitmapIfNeeded(mRenderBitmap, (int) bounds.width(), (int) bounds.height());
            if (renderBitmap != mRenderBitmap) {
                mRenderBitmap = renderBitmap;
                mRenderCanvas = new Canvas(mRenderBitmap);
            }
        }
    }

    private void blurBitmapIntrinsic(Bitmap bitmap) {
        float radius = 5.0f;

        Allocation tmpIn = Allocation.createFromBitmap(mRs, bitmap);
        ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(mRs, Element.U8_4(mRs));
        theIntrinsic.setInput(tmpIn);

        theIntrinsic.setRadius(radius);
        theIntrinsic.forEach(mAllocOut);
        mAllocOut.copyTo(bitmap);
    }

    /**
     * Assumes the allocations already match this size; convertYuv2Rgb ensures that. A new
     * destination bitmap is created only when dst is null.
     */
    private Bitmap convertYuvToRgbIntrinsic(byte[] src, int width, int height, Bitmap dst) {
        mAllocIn.copyFrom(src);
        mYuvToRgbIntrinsic.setInput(mAllocIn);
        mYuvToRgbIntrinsic.forEach(mAllocOut);

        if (dst == null) {
            dst = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }

        mAllocOut.copyTo(dst);
        return dst;
    }

    /**
     * dst must hold at least width*height*4 bytes, because the whole RGBA allocation is copied
     * into it.
     */
    private byte[] convertYuvToRgbIntrinsic(byte[] dst, byte[] src, int width, int height) {
        mAllocIn.copyFrom(src);
        mYuvToRgbIntrinsic.setInput(mAllocIn);
        mYuvToRgbIntrinsic.forEach(mAllocOut);

        mAllocOut.copyTo(dst);
        return dst;
    }

    private byte[] convertYuv2Rgb(byte[] dst, byte[] src, int width, int height) {

        // The allocations are rebuilt only when they are missing or the frame size changes. The
        // input is typed as NV21 so the intrinsic can read the chroma planes.
        if (mAllocIn == null || mAllocOut == null || mRsWidth != width || mRsHeight != height) {
            Log.d(TAG, "Allocation create");
            if (mAllocIn != null) mAllocIn.destroy();
            if (mAllocOut != null) mAllocOut.destroy();

            mRsWidth = width;
            mRsHeight = height;

            Type.Builder yuvType, rgbaType;

            yuvType = new Type.Builder(mRs, Element.U8(mRs)).setX(mRsWidth).setY(mRsHeight).setYuvFormat(ImageFormat.NV21);
            mAllocIn = Allocation.createTyped(mRs, yuvType.create(), Allocation.USAGE_SCRIPT);

            rgbaType = new Type.Builder(mRs, Element.RGBA_8888(mRs)).setX(mRsWidth).setY(mRsHeight);
            mAllocOut = Allocation.createTyped(mRs, rgbaType.create(), Allocation.USAGE_SCRIPT);
        }

        return convertYuvToRgbIntrinsic(dst, src, width, height);
    }

    private Bitmap convertYuv2Rgb(Bitmap dst, JBitmap src) {
        if (mAllocIn == null || mAllocOut == null || mRsWidth != src.width || mRsHeight != src.height) {
            Log.d(TAG, "Allocation create");
            if (mAllocIn != null) mAllocIn.destroy();
            if (mAllocOut != null) mAllocOut.destroy();

            mRsWidth = src.width;
            mRsHeight = src.height;

            Type.Builder yuvType, rgbaType;

            yuvType = new Type.Builder(mRs, Element.U8(mRs)).setX(mRsWidth).setY(mRsHeight).setYuvFormat(ImageFormat.NV21);
            mAllocIn = Allocation.createTyped(mRs, yuvType.create(), Allocation.USAGE_SCRIPT);

            rgbaType = new Type.Builder(mRs, Element.RGBA_8888(mRs)).setX(mRsWidth).setY(mRsHeight);
            mAllocOut = Allocation.createTyped(mRs, rgbaType.create(), Allocation.USAGE_SCRIPT);
        }

        return convertYuvToRgbIntrinsic(src.imageData, src.width, src.height, dst);
    }

    @Override
    public synchronized void processPreviewFrame(byte[] data) {
        // Skips the frame when there is no data, capture has not started, or the cell arrays are
        // set aside by backup.
        if (data == null || !mStarted || mDivisionBitmaps == null) {
            Log.e(TAG, "bad status, s = " + mStarted  + ", d" + (mDivisionBitmaps != null));
            return;
        }

        long t0 = System.currentTimeMillis();

        // prepare to apply filter
        int filterCol = mIsRotated ? mRow : mCol;
        // When mIsRotated, columns and rows swap for everything in this method, including the call
        // to renderPreview.
        int filterRow = mIsRotated ? mCol : mRow;
        boolean isFlip = mFlipH;

        // Four bytes per pixel for RGBA.
        int length = mPreviewSize.width * mPreviewSize.height * 4;

        if (mRgbBuffer == null || mRgbBuffer.length != length) {
            Log.d(TAG, "rgb buffer new alloc");
            mRgbBuffer = new byte[length];
        }

        // convert
        convertYuv2Rgb(mRgbBuffer, data, mPreviewSize.width, mPreviewSize.height);
        // fill
        JBitmap jBitmapRgb = new JBitmap(mPreviewSize.width, mPreviewSize.height, JBitmap.FORMAT_RGBA,
                                            isFlip ? mJOrientationFlip : mJOrientation, mRgbBuffer);

        t0 = funcProfiling(t0, "convertYuv2Rgb");

        // Centre-crops to a square. For example a 640x480 frame crops to (80,0,560,480), which is
        // 480x480. If the crop reports an error, the uncropped frame goes on.
        if (mScreenLayoutRatio == ScreenLayoutUtil.ScreenLayout.Ratio_1to1) {
            Rect cropBounds = getRectByRatio(jBitmapRgb.width, jBitmapRgb.height);

            int bufferSize = JBitmap.getImageSize(cropBounds.width(), cropBounds.height(), jBitmapRgb.imageFormat);

            if (mCropBuffer == null || mCropBuffer.length != bufferSize) {
                Log.d(TAG, "crop buffer new alloc");
                mCropBuffer = new byte[bufferSize];
            }

            JBitmap jBitmapCropped = new JBitmap(cropBounds.width(), cropBounds.height(), jBitmapRgb.imageFormat, jBitmapRgb.orientation,
                    mCropBuffer);
            int err = BitmapUtil.crop(jBitmapCropped, jBitmapRgb, cropBounds);

            if (err == 0) {
                jBitmapRgb = jBitmapCropped;
            }

            t0 = funcProfiling(t0, "crop for ratio 1:1");
        }

        // Rotation swaps width and height but keeps the byte count, so the rotate buffer is sized
        // from the current image data and reused. It is filled with 0xff only when first
        // allocated.
        if (mDisplayOrientation % 360 != 0) {
            int rotatedWidth = jBitmapRgb.height;
            int rotatedHeight = jBitmapRgb.width;

            if (mRotateBuffer == null || mRotateBuffer.length != jBitmapRgb.imageData.length) {
                Log.d(TAG, "rotate buffer new alloc");
                mRotateBuffer = new byte[jBitmapRgb.imageData.length];

                // paint white
                for (int i = 0; i < mRotateBuffer.length; i++) {
                    mRotateBuffer[i] = (byte)0xff;
                }
            }

            JBitmap jBitmapRotated = new JBitmap(rotatedWidth, rotatedHeight, jBitmapRgb.imageFormat, 0, mRotateBuffer);
            // The orientation code is derived with the mirror sense inverted from isFlip.
            BitmapUtil.rotate(jBitmapRotated, jBitmapRgb, convertAngleToOrientation(mDisplayOrientation, !isFlip));
            jBitmapRgb = jBitmapRotated;

            t0 = funcProfiling(t0, "rotate()");
        }

        // Each cell rectangle is filtered in place with its own id. When the frame is mirrored,
        // the index is mirrored horizontally so each filter stays with the cell it appears in on
        // screen.
        if (mIsDivisionFilter) {
            Rect[] divRect = makeDivisionRect(new Rect(0, 0, jBitmapRgb.width, jBitmapRgb.height), filterRow, filterCol, mIsRotated);

            for (int i = 0; i < divRect.length; i++) {
                int idx = isFlip ? getFlipHIndex(i, mCol, mRow) : i;
                Rect r = divRect[i];

                mEngineProcessor.applyFilter(jBitmapRgb, mDivisionFilterIds[idx], r);
            }

            t0 = funcProfiling(t0, "crop and applyFilter for filter division()");
        } else {
            // For a non-square grid the frame is centre-cropped to one cell's size, so each cell
            // shows a frame shaped like the cell.
            if (filterRow != filterCol) {
                jBitmapRgb = getCropContextDivision(jBitmapRgb, filterCol, filterRow);

                t0 = funcProfiling(t0, "crop for capture division()");
            }

            if (jBitmapRgb != null) {
                mEngineProcessor.applyFilter(jBitmapRgb);

                t0 = funcProfiling(t0, "applyFilter()");
            }
        }

        // Runs after filtering, on whichever image (cropped, rotated or full) is being shown.
        mEngineProcessor.postProcess(jBitmapRgb);
        t0 = funcProfiling(t0, "postProcess()");


        // Copies the processed pixels into the Android bitmap that renderPreview and
        // capturePreview read.
        mBitmap = createBitmapIfNeeded(mBitmap, jBitmapRgb.width, jBitmapRgb.height);
        BitmapUtil.convert(mBitmap, jBitmapRgb);

        t0 = funcProfiling(t0, "convert rawContext to Android bitmap()");

        // screen layout
        renderPreview(filterCol, filterRow, mIsRotated);
    }

    /**
     * Draws onto the view canvas, or onto the off-screen canvas when mUseRenderBitmap is true.
     * Each grid cell shows its captured snapshot if there is one and the live mBitmap otherwise.
     * The finally block unlocks and posts the canvas even on the early return.
     */
    private void renderPreview(int filterCol, int filterRow, boolean isRotated) {
        long t0 = System.currentTimeMillis();

        Canvas canvas = null;
        try {
            canvas = lockCanvas();

            Canvas c = mUseRenderBitmap ? mRenderCanvas : canvas;
            if (c == null) {
                return;
            }

            int width = getWidth();
            int height = getHeight();

            // The background is always painted on the view canvas, even when the frame itself goes
            // to the off-screen bitmap.
            canvas.drawColor(BACKGROUD_COLOR);
            t0 = funcProfiling(t0, "draw background");

            if (mDisplayMatrix == null) {
                mDisplayMatrix = new Matrix();
            }

            RectF displayRectf = getRectfByRatio(width, height);

            // The offset is saved before the rectangle is moved to the origin, so the off-screen
            // bitmap can later be blitted back at the ratio rectangle's position.
            float l = displayRectf.left;
            float t = displayRectf.top;

            if (mUseRenderBitmap) {
                displayRectf.offsetTo(0, 0);
            }

            if (!isMultiCapture()) {
                Bitmap bitmap = mBitmap;
                boolean localFlip = mFlipH;

                if (bitmap != null) {
                    RectF bitmapRectf = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());

                    prepareMatrix(mDisplayMatrix, bitmapRectf, displayRectf, localFlip);
                    c.drawBitmap(bitmap, mDisplayMatrix, mFramePaint);
                }
            } else {
                RectF[] divRect = makeDivisionRectf(displayRectf, filterCol, filterRow, mIsRotated);

                for (int i = 0; i < divRect.length; i++) {
                    RectF r = divRect[i];

                    boolean localFlip = mFlipH;
                    Bitmap bitmap = mBitmap;

                    if (mDivisionBitmaps[i] != null) {
                        bitmap = mDivisionBitmaps[i];

                        // In division-filter mode every cell keeps the live mirror flag, so stored
                        // flags are ignored.
                        if (!mIsDivisionFilter && mDivisionFlipped[i] != null) {
                            localFlip = mDivisionFlipped[i];
                        }
                    }

                    if (bitmap != null) {
                        RectF bitmapRectf = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());

                        prepareMatrix(mDisplayMatrix, bitmapRectf, r, localFlip);
                        c.drawBitmap(bitmap, mDisplayMatrix, mFramePaint);

                        // Only cells that have a snapshot, outside filter mode, get an outline.
                        if (!mIsDivisionFilter && mDivisionBitmaps[i] != null) {
                            mCapturedPaint.setColor(CAPTURED_COLOR + i * CAPTURED_COLOR_INCREASE);

                            // make a inner rect
                            int offset = CAPTURED_STROKE / 2;

                            c.drawRect(r.left + offset, r.top + offset, r.right - offset, r.bottom - offset, mCapturedPaint);
                        }
                    }
                }
            }
            t0 = funcProfiling(t0, "draw preview bitmap");

            if (mUseRenderBitmap) {
                canvas.drawBitmap(mRenderBitmap, l, t, mFramePaint);
            }
            t0 = funcProfiling(t0, "[use render bitmap]draw render bitmap");

        } finally {
            if (canvas != null) {
                unlockCanvasAndPost(canvas);
            }
        }
    }

    /**
     * Paints the whole view with the background colour and posts it.
     */
    public void clearScreen() {
        Canvas canvas = null;
        try {
            canvas = this.lockCanvas();

            canvas.drawColor(BACKGROUD_COLOR);
        } finally {
            if (canvas != null) {
                unlockCanvasAndPost(canvas);
            }
        }
    }

    /**
     * Mirrors a cell index horizontally within its row. Example: with 3 columns, index 3 (row 1,
     * column 0) maps to 5.
     */
    private int getFlipHIndex(int idx, int col, int row) {

        int x = idx % col;
        int tx = (idx / col) * col;
        int tidx = tx + (col - x - 1);

        return tidx;
    }

    private int getFlipVIndex(int idx, int col, int row) {
        int x = idx % col;
        int y = row - (idx / col) - 1;
        int tidx = y * col + x;

        return tidx;
    }

    /**
     * Trims the frame symmetrically to one cell's width and height. Example: width 1000 with 2
     * columns trims 250 per side to 500, then 2 more per side to reach 496, a multiple of 16. The
     * result goes into the reused mCropContext, and the original frame is returned when nothing
     * changed or the crop fails.
     */
    private JBitmap getCropContextDivision(JBitmap context, int col, int row) {
        Rect before = new Rect(0, 0, context.width, context.height);
        Rect crop = new Rect(before);

        if (col > 1) {
            narrowRect(crop, (context.width - context.width / col) / 2, 0);

            // align the cropped width to 16
            if ((crop.width() % 16) != 0) {
                narrowRect(crop, (crop.width() % 16) / 2, 0);
            }
        }

        if (row > 1) {
            narrowRect(crop, 0, (context.height - context.height / row) / 2);
        }

        if (before.left != crop.left || before.top != crop.top || before.right != crop.right || before.bottom != crop.bottom) {
            int width = crop.width();
            int height = crop.height();
            mCropContext = createJBitmapIfNeeded(mCropContext, width, height, context);

            int err = BitmapUtil.crop(mCropContext, context, crop);

            if (err == 0) {
                context = mCropContext;
            }
        }

        return context;
    }

    /**
     * Full view size, or a centred square in 1:1 mode. Example: 1920x1080 becomes
     * (420,0,1500,1080).
     */
    public RectF getRectfByRatio(int width, int height) {

        RectF bounds = new RectF(0, 0, width, height);

        switch (mScreenLayoutRatio) {
            case Ratio_1to1:
                if (width > height) {
                    narrowRect(bounds, (width - height) / 2, 0);
                } else {
                    narrowRect(bounds, 0,(height - width) / 2);
                }
                break;
            default:
                break;
        }

        return bounds;
    }

    /**
     * Integer version of getRectfByRatio, used on frame pixel sizes.
     */
    public Rect getRectByRatio(int width, int height) {

        Rect bounds = new Rect(0, 0, width, height);

        switch (mScreenLayoutRatio) {
            case Ratio_1to1:
                if (width > height) {
                    narrowRect(bounds, (width - height) / 2, 0);
                } else {
                    narrowRect(bounds, 0,(height - width) / 2);
                }
                break;
            default:
                break;
        }

        return bounds;
    }

    /**
     * Shrinks symmetrically by w on each horizontal side and h on each vertical side. Zero or
     * negative amounts leave that axis unchanged.
     */
    private Rect narrowRect(Rect rect, int w, int h) {
        if (w > 0) {
            rect.left += w;
            rect.right -= w;
        }

        if (h > 0) {
            rect.top += h;
            rect.bottom -= h;
        }

        return rect;
    }

    private RectF narrowRect(RectF rect, int w, int h) {
        if (w > 0) {
            rect.left += w;
            rect.right -= w;
        }

        if (h > 0) {
            rect.top += h;
            rect.bottom -= h;
        }

        return rect;
    }

    /**
     * Takes the row count before the column count, the reverse of makeDivisionRectf. Integer
     * division leaves any leftover pixels uncovered at the right and bottom edges. In rotated
     * order with 2 rows, cell (0,0) goes to index 1 and cell (1,0) to index 0.
     */
    public static Rect[] makeDivisionRect(Rect layout, int row, int col, boolean isRotated) {

        Rect[] divArray = new Rect[row * col];

        int divW = layout.width() / col;
        int divH = layout.height() / row;

        for (int r = 0; r < row; r++) {
            for (int c = 0; c < col; c++) {
                Rect rect = new Rect();
                rect.left = layout.left + divW * c;
                rect.top = layout.top + divH * r;
                rect.right = layout.left + divW * (c + 1);
                rect.bottom = layout.top + divH * (r + 1);

                if (isRotated) {
                    // cell (r, c) goes to (c, row - r - 1)
                    divArray[row * c + (row - r - 1)] = rect;
                } else {
                    divArray[r * col + c] = rect;
                }
            }
        }

        return divArray;
    }

    /**
     * The layout width and height are truncated to whole pixels before the cell sizes are divided
     * out.
     */
    private RectF[] makeDivisionRectf(RectF layout, int col, int row, boolean isRotated) {
        RectF[] divArray = new RectF[row * col];

        int divW = (int) layout.width() / col;
        int divH = (int) layout.height() / row;

        for (int r = 0; r < row; r++) {
            for (int c = 0; c < col; c++) {
                RectF rect = new RectF();
                rect.left = layout.left + divW * c;
                rect.top = layout.top + divH * r;
                rect.right = layout.left + divW * (c + 1);
                rect.bottom = layout.top + divH * (r + 1);

                if (isRotated) {
                    // cell (r, c) goes to (c, row - r - 1)
                    divArray[row * c + (row - r - 1)] = rect;
                } else {
                    divArray[r * col + c] = rect;
                }
            }
        }

        return divArray;
    }

    private void prepareMatrix(Matrix m, RectF bitmapBounds, RectF displayBounds, boolean isFlip) {
        prepareMatrix(m, bitmapBounds, displayBounds, isFlip, false);
    }

    /**
     * Stretches the bitmap to fill the display rectangle without keeping its aspect ratio. The
     * mirror is applied afterwards, around the rectangle's centre x, so it flips within the
     * destination cell. The 180-degree rotation comes last, about the rectangle's centre.
     */
    private void prepareMatrix(Matrix m, RectF bitmapBounds, RectF displayBounds, boolean isFlip, boolean isRotate) {
        m.reset();

        m.setRectToRect(bitmapBounds, displayBounds, Matrix.ScaleToFit.FILL);

        if (isFlip) {
            // scale then postScale
            m.postScale(-1, 1, displayBounds.centerX(), 0);
        }

        if (isRotate) {
            m.postRotate(180, displayBounds.centerX(), displayBounds.centerY());
        }
    }

    /**
     * Returns the timestamp it was given, so the callers' t0 values stay unchanged.
     */
    private long funcProfiling(long t, String msg) {
        return t;
    }
}
