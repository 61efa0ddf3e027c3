/*
 * Shows the camera preview in a TextureView and passes each raw NV21 frame to an EngineProcessor
 * on a dedicated worker thread. start() builds frame descriptors from the preview size and
 * launches the worker. CameraPreviewCallback hands frames to processPreviewFrameAsync, which
 * passes one frame at a time to ProcessorThread. The worker then calls processPreviewFrame with
 * the current orientation and flip. stop() clears the running flag, ends the worker and drops the
 * descriptors, so start() must run before frames, zoom or getPreviewBitmap take effect.
 */
package com.renlarex.preview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.Log;
import android.view.TextureView;

import com.android.camera.CameraManager;
import com.renlarex.engine.EngineProcessor;
import com.renlarex.jdk.datastruct.JBitmap;
import com.renlarex.jdk.jni.JAndroidBitmapJNI;

import java.util.Date;

public class CameraPreview extends TextureView {
	public static final String TAG = "CameraPreview";
	private static final boolean CHECK_FPS = true;
	private static final boolean USE_THREAD = true;
	private static final int MAX_PREVIEW_BUFFER = 2;
	public static final boolean PROCESS_IN_PREVIEWCALLBACK = true;
	protected static final boolean PRINT_FUNC_PROFILING = false; 
	
	public static interface OnPreviewStartedListener {
		void onPreviewStarted();
	}
		
	protected OnPreviewStartedListener mListener;
	protected EngineProcessor mEngineProcessor = null;
	protected JBitmap mRawContext = null;
	/**
	 * Orientation index 0..3 computed from mOrientation; mJOrientationFlip uses the flipped
	 * mapping and is chosen when mFlipH is set.
	 */
	protected int mJOrientation = 0;
	protected int mJOrientationFlip = 0;
	protected int mOrientation;
	protected Camera.Size mPreviewSize;
	Camera.PreviewCallback mParentPreviewCallback = null;
	public CameraPreviewCallback mPreviewCallback = new CameraPreviewCallback();
	protected float mZoom = 1.0f;
	protected Matrix mZoomMatrix = new Matrix();
	protected JBitmap mCropContext = null;
	
	protected boolean mFlipH = false;
	protected boolean mStarted = false;
	
	public CameraPreview(Context context, AttributeSet attrs) {
    	super(context, attrs);    	
	}
	
	public void setOnPreviewStartedListener(OnPreviewStartedListener l) {
		mListener = l;
	}
	
	public void setEngineProcessor(EngineProcessor engProcessor) {
		mEngineProcessor = engProcessor;
	}
	
	public void setFlipHorizontal(boolean bFlip) {
		if (mEngineProcessor != null) {
			mEngineProcessor.setFlipHorizontal(bFlip);
		}
		mFlipH = bFlip;
	}
	
	public void start(Camera.Size size, int pixelFormat) {
		Log.v(TAG, "start()");
		
		PixelFormat pxFormat = new PixelFormat();
		PixelFormat.getPixelFormatInfo(pixelFormat, pxFormat);
		mPreviewSize = size;		
		// Descriptor with no pixel buffer of its own; processPreviewFrame attaches each incoming
		// frame's array to it rather than copying.
		mRawContext = new JBitmap(size.width, size.height, JBitmap.FORMAT_NV21, mJOrientation, null);
		// YUV 4:2:0 frame: 1.5 bytes per pixel
		byte[] buf = new byte[size.width * size.height * 3 / 2];
		mCropContext = new JBitmap(size.width, size.height, JBitmap.FORMAT_NV21, mJOrientation, buf);
		if (USE_THREAD) {
			startProcessorThread();
		}
		mStarted = true;
	}
	
	public synchronized void stop() {
		Log.v(TAG, "stop()");
		// Cleared first, so the worker's run loop exits after the current frame instead of waiting
		// again.
		mStarted = false;		
		stopProcessorThread();
		mRawContext = null;
		mCropContext = null;
	}
	
	public void zoomTo(float scale) {
		// Values below 1 are clamped, so zoom never shrinks the image; 0.5 becomes 1.0.
		if (scale < 1.0f) {
			mZoom = 1.0f;
		} else {
			mZoom = scale;
		}
		updateZoomMatrix();
	}
	
	private void updateZoomMatrix() {
		// Before start() there is no frame size, so the matrix keeps its previous value.
		if (mRawContext == null) {
			return;
		}
				
		float srcW, srcH;
		float dstW, dstH;
		
		RectF dstRect;
		RectF srcRect;
		
		srcW = mRawContext.width;
		srcH = mRawContext.height;
		
		dstW = srcW / mZoom;
		dstH = srcH / mZoom;
		
		dstRect = new RectF(0.f, 0.f, srcW, srcH);
		srcRect = new RectF(0.f, 0.f, dstW, dstH);
		
		// Centres the crop; a 640x480 frame at zoom 2 gives a 320x240 source offset by (160, 120),
		// which the matrix scales by 2 onto the full frame.
		srcRect.offset((dstRect.width() - srcRect.width()) / 2.0f, (dstRect.height() - srcRect.height()) / 2.0f);	
		mZoomMatrix.reset();
		mZoomMatrix.setRectToRect(srcRect, dstRect, Matrix.ScaleToFit.CENTER);
	}
	
	public void setPreviewCallback(Camera.PreviewCallback parentCallback) {
		mParentPreviewCallback = parentCallback;
	}
	
	public void setOrientation(int orientation) {
		// Positive angles land in 0..359; a negative angle stays negative and falls into the first
		// bucket below, giving index 0.
		orientation = orientation % 360;
		mOrientation = orientation;
		mJOrientation = convertAngleToOrientation(mOrientation, false);
		mJOrientationFlip = convertAngleToOrientation(mOrientation, true);
	}
	
	/**
	 * Rounds the angle to the nearest quarter turn; the 90 and 270 buckets swap when flipped, so
	 * 100 degrees gives 3, or 1 with bFlip.
	 */
	protected int convertAngleToOrientation(int orientation, boolean bFlip) {
		int iOrientation = 0;
		if (orientation < 45){
			iOrientation = 0;	
		} else if (orientation < 135){
			iOrientation = bFlip? 1 : 3;				
		} else if (orientation < 225){
			iOrientation = 2;				
		} else if (orientation < 315){
			iOrientation = bFlip? 3 : 1;				
		} else {
			iOrientation = 0;				
		}
		return iOrientation;
	}
	/**
	 * This reverses convertAngleToOrientation for the opposite flip flag. Indexes outside 0..3 give 0.
	 */
	protected int convertOrientationToAngle(int iOrientation, boolean bFlip) {
		int orientation = 0;
        switch(iOrientation){
        case 0: 
        	orientation = 0; 
        	break; 
        case 1 : 
        	orientation = bFlip? 270 : 90;
        	break; 
        case 2 : 
        	orientation = 180; 
        	break; 
        case 3 : 
        	orientation = bFlip? 90 : 270;
        	break; 
        }
		return orientation;
	}
	
	public int getOrientation(){
		return mOrientation;
	}
	public int getJOrientation(){
		return mJOrientation;
	}
	
	public Bitmap getPreviewBitmap() {
		// Needs start() to have run, since size and the last frame's data come from mRawContext.
		Bitmap bitmap = Bitmap.createBitmap(mRawContext.width, mRawContext.height, Bitmap.Config.ARGB_8888);
		if (bitmap == null)
			return null;
		JAndroidBitmapJNI.convert(bitmap, mRawContext);
		return bitmap;
	}
	
	public void processPreviewFrameAsync(byte[] data) {
		if (USE_THREAD) {
			// Frames arriving before start() or after stop() have no worker and are dropped.
			if (mThread != null) {
				mThread.nextFrame(data);
			}
		}
	}
	
	public void processPreviewFrame(byte[] data) {
		// One shared descriptor is reused, so its data and orientation are overwritten on every
		// call.
		JBitmap rawContext = mRawContext;
		
		if (mEngineProcessor != null) {
			rawContext.imageData = data;
			if (mFlipH) {
				rawContext.orientation = mJOrientationFlip;				
			}else {
				rawContext.orientation = mJOrientation;
			}
			if (mZoom > 1.0f) {
			}
			
			mEngineProcessor.processPreview(rawContext);
		}
	}
	
    private ProcessorThread mThread = null;  	
    private void startProcessorThread() {
        if (mThread == null) {
        	mThread = new ProcessorThread();
            // A new instance is built after each stop(), because a finished Thread cannot be
            // restarted.
            mThread.setPriority(Thread.MAX_PRIORITY);
        }
        if (!mThread.isAlive()) {
            mThread.start();
        }
    }
	
    private void stopProcessorThread() {
        if (mThread != null) {
            mThread.joinAndStop();
            mThread = null;
        }
    }
    
    /**
     * Single-slot hand-off: curFrame and newFrame are guarded by this thread's monitor, and frames
     * are kept only while the worker is idle.
     */
    class ProcessorThread extends Thread {
    	private static final String TAG = "ProcessorThread";
    	private byte[] curFrame;
    	private boolean newFrame = false;
    	Date start = new Date();
    	int fcount = 0;
    	private int mSkipFrameCount = 3;
    	
    	private void joinAndStop() {
            if (this.isAlive()) {
                // Emptying the slot under the lock keeps a pending frame from being processed
                // after the interrupt.
                synchronized (this) {
                    newFrame = false;
                    curFrame = null;
                }
                
                Log.v(TAG, "Thread interrupted!!");
                this.interrupt();
                try {
                    // Waits at most one second, so the thread may still be finishing a frame when
                    // this returns.
                    this.join(1000);
                    Log.v(TAG, "stopPreviewRender(), thread joined");
                } catch (InterruptedException ie) {
                	Log.e(TAG, "Cannot stop the thread: " + this.getName(), ie);
                }
            }
    	}
    	
    	/**
    	 * Returns 0 except on every 50th call, which gives the average rate since the last report;
    	 * 50 frames over 2000 ms gives 25.
    	 */
    	private int checkFps() {
    		int fps = 0;
    		fcount ++;
    		if (fcount % 50 == 0) {
        		Date now = new Date();
        		double dur = now.getTime() - start.getTime();	  
        		fps = (int) (fcount / (dur / 1000.0));
        		start = new Date();
        		fcount = 0;    		
    		}
    		return fps;
    	}
    	
    	public void run() {
    		this.setName(TAG);
    		while(mStarted) {
    			while (!newFrame) {
    				try {
						synchronized(this) {
							// Waits on its own monitor; nextFrame notifies it, and the interrupt
							// from joinAndStop ends the thread.
							wait();
						}
					} catch (InterruptedException ie) {
						Log.i(TAG, "ProcessorThread.run(), InterruptedException!");
						return;
					}
    			}
    			
    			byte[] buf;
    			synchronized(this) {
    				newFrame = false;
    				buf = curFrame;
    			}
    			System.currentTimeMillis();
    			if (buf == null)
    				continue;
    			
    			// Runs outside the lock; while busy the thread is not WAITING, so nextFrame drops
    			// frames arriving meanwhile.
    			processPreviewFrame(buf);
    		}
    	}

    	final void nextFrame(byte[] data) {
    		// The first three frames after the worker is created are discarded.
    		if (mSkipFrameCount > 0) {
    			mSkipFrameCount--;
    			return;
    		}
    		if (!isInterrupted() && this.getState() == Thread.State.WAITING) {
				synchronized(this) {
					curFrame = data;
					newFrame = true;
	        		notify();
				}
    		}
    	}    	   	
    }

	public class CameraPreviewCallback {
		public static final String TAG = "CameraPreviewCallback";
		Date start = new Date();
    	int fcount = 0;
    	
		/**
		 * Logs the average callback rate every 100 frames; 100 frames in 4000 ms logs 25.
		 */
		private void printFps() {
    		fcount ++;
    		if (fcount % 100 == 0) {
        		Date now = new Date();
        		double dur = now.getTime() - start.getTime();	  
        		int fps = (int) (fcount / (dur / 1000.0));
        		Log.i(TAG, TAG  + ", fps:" + fps);
        		start = new Date();
        		fcount = 0;
    		}     		
		}
		
		public void onPreviewFrame(byte[] data, CameraManager.CameraProxy camera) {   
			if (CameraPreview.PROCESS_IN_PREVIEWCALLBACK) {
				processPreviewFrameAsync(data); 
			}
			
			if (mParentPreviewCallback != null) {
			}
			
			if (CHECK_FPS) {
				printFps();
			}
		}
	}	
}
