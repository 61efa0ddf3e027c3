package com.renlarex.engine;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;

import com.renlarex.jdk.datastruct.JBitmap;
import com.renlarex.jdk.jni.JFaceDetectorJNI;
import com.renlarex.jdk.util.BitmapUtil;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

/**
 * The type Engine processor.
 */
public class EngineProcessor{

    private static final String TAG = "EngineProcessor";

    private static final int BLUR_INTENSITY = 1;
    private static final int VIGNETTING_INTENSITY = 5;


    /**
     * The constant BLUR_RADIUS.
     */
    public static float BLUR_RADIUS = 0.4f;

    private JFilterEffect mFilter;
    private ArrayList<BaseEngine> mEngineList = new ArrayList<BaseEngine>();
    
    private int mFilterId = JFilterEffect.ID_NONE;
    private boolean mPostLomo = false;
    private boolean mPostBlur = false;
    private boolean mEnableBlur = true;
    private boolean mUseColor = true;

    /**
     * Blur area is kept in normalized 0..1 coordinates. With BLUR_RADIUS 0.4 the default is a
     * centered box from 0.1 to 0.9 on both axes, and getAbsoluteRect scales it to pixels.
     */
    private RectF mBlurRect = new RectF(0.5f - BLUR_RADIUS, 0.5f - BLUR_RADIUS
            , 0.5f + BLUR_RADIUS, 0.5f + BLUR_RADIUS);


    private int mColor1;
    private int mColor2;
    private int mContrast2;
    private int mPostColor;
    private int mBrightness;
    private int mContrast;
    private int mSaturation;
    private int mHue;

    /**
     * The M flip h.
     */
    protected boolean mFlipH = false;
    private int mProcessCount = 0;
    private long mProcessEngineTime = 0L;

    /**
     * Instantiates a new Engine processor.
     */
    public EngineProcessor() {
    }

    /**
     * Start.
     */
    public synchronized void start(){
        Log.v(TAG,"start()");
        for(BaseEngine engine : mEngineList){
            // The face detector native side is initialized only when an engine with exactly this
            // tag is already in the list, so engines added after start() do not trigger it.
            if(engine.getTag().equals("FaceDtector")){
                JFaceDetectorJNI.initialize();
            }
        }

        // The filter is created once and kept across repeated start() calls. stop() destroys it
        // and sets it to null so a later start() creates a fresh one.
        if (mFilter == null) {
            mFilter = new JFilterEffect();
            mFilter.create();
        }
    }

    /**
     * Stop.
     */
    public synchronized void stop(){
        Log.v(TAG,"stop()");
        // Engines are released before the filter is destroyed. Any thread blocked on this lock
        // then finds mFilter null, and postProcess skips its work.
        releaseAllEngine();

        if(mFilter != null) {
            mFilter.destroy();
            mFilter = null;
        }

    }

    /**
     * Destroy.
     */
    public synchronized void destroy(){
    }

    /**
     * Set engine base engine.
     *
     * @param engine the engine
     * @return the base engine
     */
    public BaseEngine setEngine(BaseEngine engine){
        return setEngine(engine, true);
    }

    /**
     * Set engine base engine.
     *
     * @param engine    the engine
     * @param autoStart the auto start
     * @return the base engine
     */
    public BaseEngine setEngine(BaseEngine engine, boolean autoStart){
        // Replaces the whole engine list, and it also resets mFilterId to ID_NONE. Set the filter
        // id again after calling this. The autoStart value is passed on but never used to start
        // anything.
        releaseAllEngine();
        return addEngine(engine, autoStart);
    }

    private BaseEngine addEngine(BaseEngine engine){
        return addEngine(engine, true);
    }

    private BaseEngine addEngine(BaseEngine engine, boolean autoStart){
        int priority = 10;
        return addEngine(engine, autoStart, priority);
    }

    private BaseEngine addEngine(BaseEngine engine, boolean autoStart, int priority){
        Log.v(TAG,"addEngine(), engine = "+engine + ", priority = " + priority+", start = "+autoStart);
        BaseEngine retV = engine;

        synchronized (this) {
            if(engine != null){
                // Every engine added here gets the same priority of 10, and the list order is the
                // order of insertion. Engines therefore run in the order they were added.
                engine.setPriority(priority);
                engine.create();
                mEngineList.add(engine);
            }
        }
        return retV;
    }

    private BaseEngine releaseEngine(BaseEngine engine){

        synchronized (this) {
            if(engine != null){
                engine.destroy();
                mEngineList.remove(engine);
                // This only clears the local reference, so the method always returns null.
                engine = null;
            }
        }
        return engine;
    }

    /**
     * Release all engine.
     */
    public void releaseAllEngine(){
        synchronized (this) {
            // Releasing the engines also turns off the color filter, so isEmptyEngine() becomes
            // true unless lomo or blur post-processing is set.
            mFilterId = JFilterEffect.ID_NONE;

            synchronized (this) {
                // releaseEngine removes from mEngineList, so iterate over a copy
                for (BaseEngine engine:  new ArrayList<BaseEngine>(mEngineList)) {
                    releaseEngine(engine);
                }
                mEngineList.clear();
            }
        }
    }

    /**
     * Is empty engine boolean.
     *
     * @return the boolean
     */
    public boolean isEmptyEngine(){
        // Capture processing is skipped when this is true. Any one of an engine, a filter id, lomo
        // or blur makes the capture get decoded and re-encoded.
        return (mEngineList.isEmpty() && (mFilterId == JFilterEffect.ID_NONE) && !mPostLomo && !mPostBlur);
    }

    /**
     * Check engine tag boolean.
     *
     * @param tag the tag
     * @return the boolean
     */
    public boolean checkEngineTag(String tag){
        boolean retV = false;

        if (tag != null) {
            for(BaseEngine engine : mEngineList){
                if(tag.equals(engine.getTag())){
                    retV = true;
                    break;
                }
            }
        }

        return retV;
    }

    /**
     * Need preview render boolean.
     *
     * @return the boolean
     */
    public boolean needPreviewRender(){
        boolean retV = false;

        for(BaseEngine engine: mEngineList){
            if(engine.needRenderMode()){
                retV = true;
                break;
            }
        }

        return retV;
    }

    /**
     * Sets flip horizontal.
     *
     * @param enable the enable
     */
    public void setFlipHorizontal(boolean enable){
        mFlipH = enable;
        for(BaseEngine engine: mEngineList){
            // The flag is stored before it is pushed to the engines, because setBlurRect reads
            // mFlipH to mirror x. Engines added later do not receive this value.
            engine.setFlipHorizontal(enable);
        }
    }

    /**
     * Process image boolean.
     *
     * @param bitmap the bitmap
     * @return the boolean
     */
    public boolean processImage( Bitmap bitmap){
        boolean retV = false;

        synchronized (this) {
            if (bitmap != null){
                long time = System.currentTimeMillis();
                synchronized (this) {
                    for(BaseEngine engine : mEngineList) {
                        // A negative result is only logged during preview and image processing.
                        // The remaining engines, the filter and post-processing still run on the
                        // bitmap.
                        int val = engine.processImage(bitmap, 0);
                        if(val < 0){
                            Log.e(TAG,"Precess Preview Raw get Error. engine: "+engine.getTag()+", val: "+val);
                            // error케이스 처리 필요.
                        }
                    }
                }

                // Order matters: engines run first, then the color filter, then vignette and blur.
                // Each step works on the output of the one before it.
                if (mFilterId != JFilterEffect.ID_NONE){
                    applyFilter(bitmap, mFilterId);
                }

                postProcess(bitmap);

                mProcessCount++;
                long duraTime = System.currentTimeMillis() - time;

                mProcessEngineTime += duraTime;
                // The average time is logged every 100 frames, and then both counters are reset.
                // The two processing paths share these counters, so the average mixes their
                // timings.
                if(mProcessCount % 100 == 0){
                    Log.v(TAG,"processPreview() spend time = "+ (mProcessEngineTime / mProcessCount));
                    mProcessCount = 0;
                    mProcessEngineTime = 0L;
                }
                retV = true;
            }
        }

        return retV;
    }

    /**
     * Process preview.
     *
     * @param bitmap the bitmap
     * @return boolean boolean
     */
    public boolean processPreview( JBitmap bitmap){
        boolean retV = false;

        synchronized (this) {
            if(bitmap != null) {
                long time = System.currentTimeMillis();
                synchronized (this) {
                    for(BaseEngine engine : mEngineList) {
                        int val = engine.processPreview(bitmap);
                        if(val < 0){
                            Log.e(TAG,"Precess Preview Raw get Error. engine: "+engine.getTag()+", val: "+val);
                            // error케이스 처리 필요.
                        }
                    }
                }

                if (mFilterId != JFilterEffect.ID_NONE){
                    applyFilter(bitmap, mFilterId);
                }

                postProcess(bitmap);

                mProcessCount++;
                long duraTime = System.currentTimeMillis() - time;

                mProcessEngineTime += duraTime;
                if(mProcessCount % 100 == 0){
                    Log.v(TAG,"processPreview() spend time = "+ (mProcessEngineTime / mProcessCount));
                    mProcessCount = 0;
                    mProcessEngineTime = 0L;
                }

                retV = true;
            }
        }
        return retV;
    }

    /**
     * Sets brightness.
     *
     * @param value the value
     */
    public void setBrightness(int value){
        mBrightness = value;
    }

    /**
     * Sets contrast.
     *
     * @param value the value
     */
    public void setContrast(int value){
        mContrast = value;
    }

    /**
     * Sets contrast.
     *
     * @param value the value
     */
    public void setContrast2(int value){
        mContrast2 = value;
    }

    /**
     * Sets saturation.
     *
     * @param value the value
     */
    public void setSaturation(int value){
        mSaturation = value;
    }

    /**
     * Sets hue.
     *
     * @param value the value
     */
    public void setHue(int value){
        mHue = value;
    }

    /**
     * Sets filter id.
     *
     * @param filterId 필터 id. JFilterEffect API에서 정의한 값을 사용한다.
     */
    public void setFilterId(int filterId) {
        this.mFilterId = filterId;
    }

    /**
     * Sets post lomo.
     *
     * @param postLomo the post lomo
     */
    public void setPostLomo(boolean postLomo) {
        this.mPostLomo = postLomo;
    }

    /**
     * Sets post blur.
     *
     * @param set the set
     */
    public void setPostBlur(boolean set){
        mPostBlur = set;
    }

    /**
     * Enable blur.
     *
     * @param enable the enable
     */
    public void enableBlur(boolean enable) {
        this.mEnableBlur = enable;
    }

    /**
     * Sets lomo color.
     *
     * @param color the color
     */
    public void setLomoColor(int color) {
        this.mPostColor = color;
    }

    /**
     * Sets color 1.
     *
     * @param filterColor1 the filter color 1
     */
    public void setColor1(int filterColor1) {
        this.mColor1 = filterColor1;
    }

    /**
     * Sets color 2.
     *
     * @param filterColor2 the filter color 2
     */
    public void setColor2(int filterColor2) {
        this.mColor2 = filterColor2;
    }

    /**
     * Use color.
     *
     * @param withColor the with color
     */
    public void useColor(boolean withColor) {
        this.mUseColor = withColor;
    }

    /**
     * Sets blur rect.
     *
     * @param xPoint        the x point
     * @param yPoint        the y point
     * @param screenWidth   the screen width
     * @param screenHeight  the screen height
     * @param faceRatioSize the face ratio size
     */
    public void setBlurRect(int xPoint, int yPoint, int screenWidth,
                            int screenHeight, float faceRatioSize) {
        float width = screenWidth;
        float height = screenHeight;
        float rx = 0; 
        if(mFlipH){
            // Mirrors x when the preview is flipped. For example, with width 1000 and xPoint 300,
            // rx becomes 700.
            rx = screenWidth - xPoint;
        } else {
            rx = xPoint;
        }
        
        float ry = yPoint;
        // The rect is centered on the point in normalized units, with half-size faceRatioSize on
        // both axes. The values are not clamped, so they can fall below 0 or above 1. Example:
        // rx=700, w=1000, ratio 0.2 gives a left of 0.5 and a right of 0.9.
        mBlurRect.left = rx/width - faceRatioSize;
        mBlurRect.top = ry/height - faceRatioSize;
        mBlurRect.right = rx/width + faceRatioSize;
        mBlurRect.bottom = ry/height + faceRatioSize;
    }

    private Rect getAbsoluteRect(int bitmapWidth, int bitmapHeight) {
        Rect rect = new Rect();

        float w = bitmapWidth;
        float h = bitmapHeight;

        rect.left = (int)(mBlurRect.left * w);
        rect.top = (int)(mBlurRect.top * h);
        rect.right = (int)(mBlurRect.right * w);
        rect.bottom = (int)(mBlurRect.bottom * h);

        int width = rect.width();
        int height = rect.height();

        // Squares the rect by growing its shorter side around the same center. For example,
        // 400x200 becomes 400x400 with top and bottom each moved by 100. The result may extend
        // past the bitmap edges. An odd difference leaves the rect one pixel short of square.
        if (width > height) {
            int diff = (width - height) / 2;
            rect.top -= diff;
            rect.bottom += diff;
        } else if (width < height) {
            int diff = (height - width) / 2;
            rect.left -= diff;
            rect.right += diff;
        }
        return rect;
    }

    /**
     * Post process.
     *
     * @param bitmap the bitmap
     */
    public synchronized void postProcess(JBitmap bitmap) {
        if (mFilter != null) {
            if (mPostLomo) {
                mFilter.colorVignetting(bitmap, VIGNETTING_INTENSITY, mPostColor);
            }

            // Blur needs both mPostBlur and mEnableBlur, so enableBlur(false) suppresses it
            // without changing the post-blur setting.
            if (mPostBlur && mEnableBlur) {
                mFilter.variableBlur(bitmap, getAbsoluteRect(bitmap.width, bitmap.height), BLUR_INTENSITY);
            }
        }
    }

    /**
     * Post process.
     *
     * @param bitmap the bitmap
     */
    public synchronized void postProcess(Bitmap bitmap) {
        if (mFilter != null) {
            if (mPostLomo) {
                mFilter.colorVignetting(bitmap, VIGNETTING_INTENSITY, mPostColor);
            }

            if (mPostBlur && mEnableBlur) {
                mFilter.variableBlur(bitmap, getAbsoluteRect(bitmap.getWidth(), bitmap.getHeight()), BLUR_INTENSITY);
            }
        }
    }

    /**
     * Apply filter.
     *
     * @param bitmap   the bitmap
     * @param filterId the filter id
     * @param roi      the roi
     */
    public synchronized void applyFilter(JBitmap bitmap, int filterId, Rect roi){
        // These overloads have no null check on mFilter, so they must only be called between
        // start() and stop().
        mFilter.apply(bitmap, filterId, roi);
    }

    /**
     * Apply filter.
     *
     * @param bitmap   the bitmap
     * @param filterId the filter id
     * @param roi      the roi
     */
    public synchronized void applyFilter(Bitmap bitmap, int filterId, Rect roi){
        mFilter.apply(bitmap, filterId, roi);
    }

    /**
     * Apply filter.
     *
     * @param bitmap the bitmap
     */
    public synchronized void applyFilter(JBitmap bitmap) {
        if (mFilterId != JFilterEffect.ID_NONE) {
            mFilter.apply(bitmap, mFilterId);
        }
    }

    /**
     * Apply filter.
     *
     * @param bitmap the bitmap
     */
    public synchronized void applyFilter(Bitmap bitmap) {
        if (mFilterId != JFilterEffect.ID_NONE) {
            mFilter.apply(bitmap, mFilterId);
        }
    }

    /**
     * Apply filter.
     *
     * @param srcBmp   the src bmp
     * @param filterId the filter id
     */
    public synchronized void applyFilter(JBitmap srcBmp, int filterId){
        // This overload is safe to call before start() or after stop(), because it skips the
        // filter when mFilter is null.
        if ((mFilter != null) && (filterId != JFilterEffect.ID_NONE)) {
            mFilter.apply(srcBmp, filterId);
        }
    }

    /**
     * Apply filter.
     *
     * @param srcBmp   the src bmp
     * @param filterId the filter id
     */
    public synchronized void applyFilter(Bitmap srcBmp, int filterId){
        if ((mFilter != null) && (filterId != JFilterEffect.ID_NONE)) {
            mFilter.apply(srcBmp, filterId);
        }
    }

    /**
     * This always returns true and ignores filterId.
     */
    private boolean isSupportedAdjust(int filterId) {
        return true;
    }

    /**
     * Draw overlay.
     *
     * @param canvas the canvas
     */
    public void drawOverlay(Canvas canvas) {
        synchronized (this) {
            for(BaseEngine engine : mEngineList) {
                engine.drawOverlay(canvas);
            }
        }
    }

    /**
     * Process capture byte [ ].
     *
     * @param data          the data
     * @param imageFormat   the image format
     * @return the byte [ ]
     */
    public byte[] processCapture(byte[] data, int imageFormat) {
        byte[] retV = data;

        if (imageFormat == ImageFormat.JPEG) {
            // Non-JPEG data and configurations with nothing to do are returned unchanged, as the
            // same array that was passed in.
            if (!isEmptyEngine()) {
                Bitmap bitmap = BitmapUtil.loadBitmap(data);
                if (bitmap != null) {
                    long time = System.currentTimeMillis();
                    // Synchronized like the preview path, so setEngine or releaseAllEngine waits
                    // until the engines are done with the capture.
                    synchronized (this) {
                        for (BaseEngine engine : mEngineList) {
                            int val = engine.processImage(bitmap, 0);
                            if(val < 0){
                                Log.e(TAG,"Process Image get Error. engine: "+engine.getTag()+", val: "+val);
                                // Unlike preview, an engine error aborts the whole capture and returns
                                // the original JPEG bytes.
                                bitmap.recycle();
                                return retV;
                            }
                        }
                    }

                    if (mFilterId != JFilterEffect.ID_NONE) {
                        applyFilter(bitmap, mFilterId);
                    }

                    postProcess(bitmap);

                    Log.i(TAG,"processCapture(), spend time = "+(System.currentTimeMillis() - time));

                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // The result is re-encoded at quality 90. The bitmap is recycled right after
                    // compressing and must not be used afterwards.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, baos);
                    bitmap.recycle();

                    retV = baos.toByteArray();
                }
            }
        }

        return retV;
    }
}
