/*
 * Takes camera preview frames as byte arrays, wraps each one in an NV21 JBitmap with the current
 * rotation, and passes it to a FaceDetector. Detection results come back through onFaceDetected,
 * where eye positions are converted before they go to the caller's callback. start() creates the
 * detector and stop() destroys it, so frames are processed only between the two calls and only
 * after setPreviewSize gives a positive size. When USE_PROCESS_THREAD is set, frames go to a
 * ProcessorThread instead of being handled on the caller's thread.
 */
package com.renlarex.preview;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;

import com.renlarex.engine.FaceDetector;
import com.renlarex.jdk.datastruct.JBitmap;
import com.renlarex.jdk.datastruct.J_FaceDetectorInfo;

import java.util.Date;

/**
 * 
 * Camera Preview 로직에서 사용되는 클래스
 * 
 */
public class PreviewCallbackProcessor implements FaceDetector.Callback {

	// ////////////////////////////////////////////////// LOG Setting
	private static final boolean USE_PROCESS_THREAD = false;

	private static final String TAG = PreviewCallbackProcessor.class
			.getSimpleName();

	protected static final boolean PRINT_FUNC_PROFILING = false;
	protected Camera.Size mPreviewSize;
	// ////////////////////////////////////////////////// Instance Variable
	protected boolean mStarted = false;
	protected boolean mFlipH = false;

	protected int mPreviewWidth;
	protected int mPreviewHeight;
	protected JBitmap mRawContext = null;

	protected int mDisplayOrientation = 0; // Activity의 display orientation
	protected int mOrientation; // display orientation을 더한 회전 각도
	/**
	 * Cached JBitmap orientation (0 to 3) computed by setOrientation; processPreviewFrame picks
	 * this value or mJOrientationFlip depending on mFlipH.
	 */
	protected int mJOrientation = 0;
	protected int mJOrientationFlip = 0;

	private FaceDetector mFaceDetector;
	private FaceDetector.Callback mFaceDetectorCallback;
	// Nullcallback
	private FaceDetector.Callback mDummyCallback = new FaceDetector.Callback() {
		@Override
		public void onFaceDetected(J_FaceDetectorInfo faceInfo) {

		}
	};

	private ProcessorThread mThread = null;

	/**
	 * Hands frames to the worker through curFrame and newFrame, guarded by the thread's own
	 * monitor; run() sleeps in wait() until nextFrame calls notify().
	 */
	class ProcessorThread extends Thread {

		private static final String TAG = "ProcessorThread";
		private byte[] frameBuffer = null;
		private byte[] curFrame;
		private boolean newFrame = false;

		Date start = new Date();
		int fcount = 0;

		/**
		 * The first three frames that arrive are discarded before any frame is handed over.
		 */
		private int mSkipFrameCount = 3;

		final void nextFrame(byte[] frame) {
			if (isInterrupted() == true) {
				return;
			}

			// 바로 버림.
			if (mSkipFrameCount > 0) {

				mSkipFrameCount--;
				return;
			}

			// thread가 대기중일 때만 frame을 넘김
			if (this.getState() != Thread.State.WAITING) {
				// A frame that arrives while the worker is busy is dropped, not queued, so at most
				// one frame is in progress.
				return;
			}

			// 공유객체에 접근
			synchronized (this) {
				// Only the array reference is stored; the bytes are not copied.
				curFrame = frame;
				newFrame = true;
				notify();
			}
		}

		private void joinAndStop() {
			if (isAlive()) {
				Log.v(TAG, "Thread interrupted!!");
				synchronized (this) {
					// The interrupt wakes run() out of wait(); it catches InterruptedException and
					// leaves the loop, which lets join() return.
					interrupt();
				}
				try {
					join();
					Log.v(TAG, "Thread joined");
				} catch (InterruptedException e) {
					Log.e(TAG, "Cannot stop the thread: " + this.getName(), e);
				}
				synchronized (this) {
					newFrame = false;
					curFrame = null;
				}
			}

		}

		/**
		 * Returns 0 except on every 50th call, when it returns frames per second for that interval
		 * and resets; for example, 50 frames in 2.5 s gives 20.
		 */
		private int checkFps() {

			int result = 0;
			fcount++;
			if (fcount % 50 == 0) {
				double sec = ((new Date()).getTime() - start.getTime()) / 1000.0;

				result = (int) (fcount / sec);

				start = new Date();
				fcount = 0;
			}
			return result;
		}

		public void run() {

			this.setName(TAG);
			while (mStarted == true) {
				try {
					synchronized (this) {
						wait();
					}
				} catch (InterruptedException e) {
					Log.i(TAG, "ProcessorThread.run(), InterruptedException!");
					break;
				}

				synchronized (this) {
					newFrame = false;
					// The reference is taken under the lock so that nextFrame cannot replace
					// curFrame halfway through the handover.
					frameBuffer = curFrame;
				}

				long s1 = System.currentTimeMillis();
				if (frameBuffer != null) {
					processPreviewFrame(frameBuffer);
				}

				if (PRINT_FUNC_PROFILING) {
					funcProfiling(s1, "process preview");
				}
			}
		}

	}

	public PreviewCallbackProcessor(Context ctx) {
	}

	public synchronized void start() {
		Log.v(TAG, "start()");
		if (mStarted == false) {
			mStarted = true;
			if (mFaceDetector == null) {
				// The detector is built only once per start; stop() sets it to null, so the next
				// start() builds a new one.
				mFaceDetector = new FaceDetector(mFaceDetectorCallback);
				mFaceDetector.create();
				mFaceDetector.setCallback(this);
				mFaceDetector.setFlipHorizontal(mFlipH);
			}

			if (USE_PROCESS_THREAD) {
				startProcessorThread();
			}

		}

	}

	/**
	 * Not synchronized as a whole, so the processing thread can be joined; the detector is
	 * destroyed under the lock of processPreviewFrame(), so never while a frame is being processed.
	 */
	public void stop() {
		Log.v(TAG, "stop()");
		if (mStarted) {
			mStarted = false;

			synchronized (this) {
				if (mFaceDetector != null) {
					mFaceDetector.destroy();
					mFaceDetector = null;
				}
			}

			if (USE_PROCESS_THREAD) {
				stopProcessorThread();
			}
			mRawContext = null;
		}

	}

	public void setFaceDetectorCallback(FaceDetector.Callback callback) {
		mFaceDetectorCallback = callback;
	}

	@Override
	public void onFaceDetected(J_FaceDetectorInfo faceInfo) {
		if (mFaceDetectorCallback != null) {

			// Positions are converted only when at least one face was found.
			if (faceInfo.numDetectedFaces > 0) {

				faceInfo.convertEyePosition(mPreviewWidth, mPreviewHeight,
						mDisplayOrientation);
			}

			mFaceDetectorCallback.onFaceDetected(faceInfo);
		}

	}

	public void setPreviewSize(int width, int height) {
		mPreviewWidth = width;
		mPreviewHeight = height;
	}

	public void setFlipHorizontal(boolean flipH) {
		Log.d(TAG, "setFlipHorizontal: flipH [" + flipH + "]");

		mFlipH = flipH;
		if (mFaceDetector != null) {
			mFaceDetector.setFlipHorizontal(mFlipH);
		}

	}

	public void setDisplayOrientation(int orientation) {
		mDisplayOrientation = orientation;
	}

	public void setOrientation(int orientation) {
		// Adds the display rotation to the given angle and wraps the sum; for example, 90 + 270 =
		// 360, which becomes 0.
		mOrientation = (orientation + mDisplayOrientation) % 360;

		mJOrientation = convertAngleToOrientation(mOrientation, false);
		mJOrientationFlip = convertAngleToOrientation(mOrientation, true);
	}

	// 회전 각도를 JBitmap의 orientation 값(0~3)으로 변환한다.
	protected int convertAngleToOrientation(int orientation, boolean flipH) {
		int jOrientation;
		if (orientation < 45) {
			jOrientation = 0;
		} else if (orientation < 135) {
			if (flipH) {
				jOrientation = 1;
			} else {
				jOrientation = 3;
			}
		} else if (orientation < 225) {
			jOrientation = 2;
		} else if (orientation < 315) {
			if (flipH) {
				jOrientation = 3;
			} else {
				jOrientation = 1;
			}
		} else {
			jOrientation = 0;
		}

		return jOrientation;

	}

	public synchronized void processPreviewFrame(byte[] data) {
		long s1 = System.currentTimeMillis();

		// Frames that arrive before the size is set, or after stop(), are ignored.
		if (mFaceDetector != null && mPreviewWidth > 0 && mPreviewHeight > 0) {
			// YUV로 넘어옴.
			JBitmap rawContext = new JBitmap(mPreviewWidth, mPreviewHeight,
					JBitmap.FORMAT_NV21, data);
			rawContext.orientation = mFlipH ? mJOrientationFlip
					: mJOrientation;
			mFaceDetector.processPreview(rawContext);

		}

		if (PRINT_FUNC_PROFILING) {
			funcProfiling(s1, ".processPreviewFrame时间=");
		}

	}

	public void onPreviewFrame(byte[] data) {
		if (USE_PROCESS_THREAD) {
			// When the worker is not running, the frame is dropped.
			if (mThread != null && mThread.isAlive()) {
				mThread.nextFrame(data);
			}

		} else {
			// Runs on the caller's thread while holding this object's lock, so stop() cannot
			// destroy the detector in the middle of a frame.
			processPreviewFrame(data);
		}

	}

	private void startProcessorThread() {
		if (mThread == null) {
			mThread = new ProcessorThread();
			mThread.setPriority(Thread.MAX_PRIORITY);
		}

		// A Thread can be started only once; stopProcessorThread sets mThread to null, so a later
		// start creates a fresh one.
		if (mThread.isAlive() == false) {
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
	 * Returns the start time unchanged and logs nothing.
	 */
	protected long funcProfiling(long s1, String tag) {
		return s1;
	}
}
