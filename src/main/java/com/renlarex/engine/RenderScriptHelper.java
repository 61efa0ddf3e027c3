/*
 * Converts NV21 YUV frames to RGBA with the RenderScript YUV-to-RGB intrinsic, either into a
 * caller's byte array or into an ARGB_8888 Bitmap. The constructor creates the RenderScript
 * context and the intrinsic once. Both public convert methods share one input and one output
 * allocation, sized to the last frame, and rebuild them when the frame size changes. Private
 * helpers then copy the frame in, run the intrinsic and copy the result out. destroy releases the
 * context, the intrinsic and the allocations, and resets the cached size.
 */
package com.renlarex.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Element;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.ScriptIntrinsicYuvToRGB;
import android.support.v8.renderscript.Type;
import android.util.Log;

import com.renlarex.jdk.datastruct.JBitmap;

/**
 * The type Render script helper.
 */
public class RenderScriptHelper {

	private static final String TAG = "Yuv2RgbConverter";

    private RenderScript mRs;
    private ScriptIntrinsicYuvToRGB mYuvToRgbIntrinsic;

    /**
     * Shared by both convert paths and always sized mRsWidth by mRsHeight; the input holds NV21
     * bytes and the output holds RGBA pixels.
     */
    private Allocation mAllocIn;
    private Allocation mAllocOut;

    /**
     * Size of the current allocations; zero together with null allocations forces the next convert
     * call to rebuild them.
     */
    private int mRsWidth = 0;
    private int mRsHeight = 0;

    /**
     * Instantiates a new Render script helper.
     *
     * @param context the context
     */
    public RenderScriptHelper(Context context) {

        if(mRs == null){
            try{
                mRs = RenderScript.create(context);
            } catch(Exception e){
                Log.e(TAG,"RenderScript.create() error!!");
            }

            // If RenderScript.create throws, the error is only logged and both mRs and the
            // intrinsic stay null.
            if(mRs != null){
                if(mYuvToRgbIntrinsic == null){
                    // The intrinsic emits RGBA_8888 elements, which matches the element type of
                    // mAllocOut.
                    mYuvToRgbIntrinsic = ScriptIntrinsicYuvToRGB.create( mRs, Element.RGBA_8888(mRs) );
                }
            }
        }
    }

    /**
     * Destroy.
     */
    public void destroy(){
        if(mRs != null){
            mRs.destroy();
            mRs = null;
        }

        if(mYuvToRgbIntrinsic != null){
            mYuvToRgbIntrinsic.destroy();
            mYuvToRgbIntrinsic = null;
        }

        if(mAllocIn != null){
            mAllocIn.destroy();
            mAllocIn = null;
        }
        if(mAllocOut != null){
            mAllocOut.destroy();
            mAllocOut = null;
        }

        // Clearing the cached size together with the nulled allocations makes the next convert
        // call take the rebuild branch.
        mRsWidth = 0;
        mRsHeight = 0;

    }

    /**
     * Convert yuv 2 rgb byte [ ].
     *
     * @param outRgb the out rgb
     * @param inYuv  the in yuv
     * @param width  the width
     * @param height the height
     * @return the byte [ ]
     */
    public byte[] convertYuv2Rgb(byte[] outRgb, byte[] inYuv, int width, int height) {
        // The allocations are rebuilt only when the size changes or they were released. Reusing
        // them between frames avoids allocating on every call. The old allocations are
        // destroyed before they are replaced.
        if( (mAllocIn == null) || (mAllocOut == null) || (mRsWidth != width) || (mRsHeight != height) ) {
            Log.d(TAG,"Allocation create");
            if(mAllocIn != null) mAllocIn.destroy();
            if(mAllocOut != null) mAllocOut.destroy();
            mRsWidth = width;
            mRsHeight = height;

            // With the NV21 YUV format set, the input type holds luma plus interleaved chroma, so
            // inYuv must be width*height*3/2 bytes, for example 640x480 gives 460800.
            Type.Builder yuvType = new Type.Builder(mRs,Element.U8(mRs))
                    .setX(mRsWidth) //w
                    .setY(mRsHeight) //h
                    .setYuvFormat(ImageFormat.NV21);

            mAllocIn = Allocation.createTyped( mRs,yuvType.create(),Allocation.USAGE_SCRIPT );

            // One RGBA pixel of four bytes per position, so outRgb must hold width*height*4 bytes,
            // for example 640x480 gives 1228800.
            Type.Builder rgbType = new Type.Builder(mRs,Element.RGBA_8888(mRs))
                    .setX(mRsWidth) //w
                    .setY(mRsHeight); //h

            mAllocOut = Allocation.createTyped( mRs,rgbType.create(),Allocation.USAGE_SCRIPT );
        }

        return convertYuvToRgbIntrinsic(outRgb, inYuv, width, height);
    }


    /**
     * Convert yuv 2 rgb bitmap.
     *
     * @param outBitmap the out bitmap
     * @param jbmp      the jbmp
     * @return the bitmap
     */
    public Bitmap convertYuv2Rgb(Bitmap outBitmap, JBitmap jbmp) {
        // Uses the same cache as the byte-array path, so frames that alternate between two sizes
        // rebuild the allocations on every call.
        if( (mAllocIn == null) || (mAllocOut == null) || (mRsWidth != jbmp.width) || (mRsHeight != jbmp.height) ) {
            Log.d(TAG,"Allocation create");
            if(mAllocIn != null) mAllocIn.destroy();
            if(mAllocOut != null) mAllocOut.destroy();
            mRsWidth = jbmp.width;
            mRsHeight = jbmp.height;

            Type.Builder yuvType = new Type.Builder(mRs,Element.U8(mRs))
                    .setX(mRsWidth) //w
                    .setY(mRsHeight) //h
                    .setYuvFormat(ImageFormat.NV21);

            mAllocIn = Allocation.createTyped( mRs,yuvType.create(),Allocation.USAGE_SCRIPT );

            Type.Builder rgbType = new Type.Builder(mRs,Element.RGBA_8888(mRs))
                    .setX(mRsWidth) //w
                    .setY(mRsHeight); //h

            mAllocOut = Allocation.createTyped( mRs,rgbType.create(),Allocation.USAGE_SCRIPT );
        }

        return convertYuvToRgbIntrinsic(jbmp.imageData, jbmp.width, jbmp.height, outBitmap);
    }


    private byte[] convertYuvToRgbIntrinsic( byte[] outRgb, byte[] inYuv, int width, int height ) {

        // The order matters: the input is filled first, bound to the intrinsic, run over every
        // output cell, and only then copied out.
        mAllocIn.copyFrom(inYuv);

        mYuvToRgbIntrinsic.setInput(mAllocIn);
        mYuvToRgbIntrinsic.forEach(mAllocOut);

        mAllocOut.copyTo(outRgb);
        return outRgb;
    }


    private Bitmap convertYuvToRgbIntrinsic(byte[] data, int width, int height, Bitmap outBitmap) {
        mAllocIn.copyFrom(data);
        mYuvToRgbIntrinsic.setInput( mAllocIn );
        mYuvToRgbIntrinsic.forEach( mAllocOut );

        // A caller-supplied bitmap is reused as is, so it must be ARGB_8888 at the allocation size
        // for copyTo to fit.
        if (outBitmap == null) {
            outBitmap = Bitmap.createBitmap( width, height, Bitmap.Config.ARGB_8888);
        }

        mAllocOut.copyTo( outBitmap );

        return outBitmap;
    }

}
