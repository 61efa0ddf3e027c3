/*
 * Drives a GLSurfaceView camera preview through a GLPreviewRenderer, passes filter, blur, lomo,
 * mask and face settings on to that renderer, and turns rendered frames into Bitmaps. Capture work
 * is queued onto the GL thread with queueEvent. There each frame is drawn through GLCaptureFrame
 * passes, read back as pixels, and handed to an OnCaptureListener on the UI thread. Single-filter
 * and multi-filter modes share the renderer's filter chain: mCurrentFilter and mCurrentValue let
 * the single filter be rebuilt after a multi-filter layout, and mIsMultiFilter records which mode
 * is active. renderFrame does offscreen work on a separate GLRenderThread made by
 * createRenderThread, and passes bitmaps in and out through that thread's result slot.
 */
package com.android.jcam.gl;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.TextureView;

import com.android.jcam.AppContants;
import com.android.jcam.AppSettings;
import com.android.jcam.submenu.MaskMenu;
import com.renlarex.jdk.datastruct.J_FaceDetectorInfo;

import java.nio.IntBuffer;
import java.util.ArrayList;

public class PreviewController implements SurfaceTexture.OnFrameAvailableListener, SurfaceHolder.Callback, GLPreviewRenderer.OnSurfaceTextureUpdatedListener {
    private static final String TAG = "PreviewController";

	private Context mContext;
    private GLSurfaceView mPreview;
    /**
     * Package-private; renderFrame queues work on it and uses its result slot to pass the input
     * bitmap in and the rendered bitmap out.
     */
    GLRenderThread mRenderThread;
    private TextureView.SurfaceTextureListener mListener;
    private GLPreviewRenderer mRenderer;
    /**
     * Last value given to setFilterValue; updateCurrentFilter reapplies it each time the single
     * filter is rebuilt.
     */
    private float mCurrentValue;
    private int mCurrentFilter;    
    /**
     * True only from setMultiFilter until the next setFilterId or setMultiFrame call;
     * changeMultiFilterAt acts only while it is set.
     */
    private boolean mIsMultiFilter;
    private GLMultiFilter mMultiFilter;
    /**
     * Set by surfaceCreated and cleared by surfaceDestroyed; capture requests made while it is
     * false are dropped without calling the listener.
     */
    private boolean mSurfaceCreated = false;

    public PreviewController(Context context) {
    	mContext = context;
    	mCurrentFilter = 0;
    	mIsMultiFilter = false;
    }

    public void init() {
        init(null, null);
    }

    /**
     * A new renderer is created even with a null view, as init() passes, so the renderer setters
     * still have a target. GL setup and callback registration happen only when a view is given and
     * OpenGL ES 2.0 is detected.
     */
    public void init(GLSurfaceView preview, TextureView.SurfaceTextureListener listener) {
        mPreview = preview;
        mRenderer = new GLPreviewRenderer(mContext, this);

        if (mPreview != null && GlUtil.detectOpenGLES20(mContext)) {
            mPreview.setDebugFlags(GLSurfaceView.DEBUG_CHECK_GL_ERROR | GLSurfaceView.DEBUG_LOG_GL_CALLS);
            mPreview.setEGLContextClientVersion(2);
            mPreview.setRenderer(mRenderer);
            // Frames are drawn only on requestRender, which onFrameAvailable issues for each new
            // camera frame.
            mPreview.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
            mPreview.getHolder().addCallback(this);
            mListener = listener;
        }
    }

    /**
     * Clears the renderer's filters and destroys the multi-filter; the renderer itself is
     * destroyed only in surfaceDestroyed.
     */
    public void destroy() {
    	if(mRenderer != null) {
    		mRenderer.clearFilters();
    	}
    	if(mMultiFilter != null) {
    		mMultiFilter.destroy();
    		mMultiFilter = null;    		
    	}
    	
    }

    public void setFrameSize(int width, int height, int displayOrientation) {
        if(mRenderer != null) {
        	// At 0 or 180 degrees the size passes as given; at 90 or 270 width and height swap, so
        	// a 1280x720 frame at 90 becomes 720x1280.
        	if(displayOrientation % 180 == 0) {
        		mRenderer.setFrameSize(width, height);
        	} else {
        		mRenderer.setFrameSize(height, width);
        	}
			mRenderer.setDisplayOrientation(displayOrientation);
        }
    }
    
    public void enablePostBlur(boolean toEnable) {
    	mRenderer.enablePostBlur(toEnable);
    }
    
    public void blockPostBlur(boolean toBlock) {
    	mRenderer.blockPostBlur(toBlock);
    }
    
    /**
     * Converts the pixel center to fractions of the given size, e.g. (540, 960) in 1080x1920 gives
     * (0.5, 0.5); the radius passes unchanged.
     */
    public void setBlurCenter(int x, int y, int width, int height, float radius) {
    	mRenderer.setBlurCenter((float)x / width, (float)y / height, radius);
    }
    
    public void setPostLomo(GLPreviewRenderer.LomoType type, int color) {
    	mRenderer.setPostLomo(type, color);
    }
    
    public void changeMask(MaskMenu.MaskItem item) {
    	mRenderer.changeMask(item);
    }
    
    public void setFaceInfo(J_FaceDetectorInfo faceInfo) {
    	mRenderer.setFaceInfo(faceInfo);
    }
    
    public void setFilterValue(float value) {
    	mCurrentValue = value;
        mRenderer.setFilterValue(value);    	
    }
    
    public void setSkinSmoothingAmount(float value) {
    	mRenderer.setSkinSmoothingAmount(value);
    }
    
    public void setScreenLayoutRatio(boolean isSquareRatio) {
    	mRenderer.setBoundarySquare(isSquareRatio);
    }

    public void setFilterId(int filterId) {
    	// Rebuilds the chain when the id changes, and also for the same id while a multi-filter is
    	// active, because the multi-filter replaced the single filter in the renderer.
    	if((mCurrentFilter != filterId) || mIsMultiFilter) {
    		mCurrentFilter = filterId;
    		// Filter chain changes are made under the renderer's lock, as in setMultiFrame,
    		// setMultiFilter and changeMultiFilterAt.
    		synchronized(mRenderer) {
				updateCurrentFilter();
    		}
    		mIsMultiFilter = false;
    	}
    }
    
    public void setMultiFrame(int col, int row) {
    	synchronized(mRenderer) {
    		// 반드시 MultiFilter를 해제후에 호출해야 한다.
    		if(mIsMultiFilter) {
    			// Restores the single filter chosen by setFilterId before the frame layout is
    			// applied.
    			updateCurrentFilter();
    		}
    		if(mRenderer != null) {
    			mRenderer.setMultiFrame(col, row);
    		}
    	}
    	
    	mIsMultiFilter = false;
    }

    public boolean isMultiFilter() {
    	return mIsMultiFilter;
    }
    
    public void setMultiFilter(int col, int row, int[] filterIds) {
        synchronized(mRenderer) {
            // The chain is reset and the frame layout set to 1x1 before the col by row
            // multi-filter is added as the only filter.
            mRenderer.resetFilters();
            if(mRenderer != null) {
                mRenderer.setMultiFrame(1, 1);
            }
            mMultiFilter = new GLMultiFilter();

            ArrayList<GLFilterBase> filterArray = new ArrayList<GLFilterBase>();
            // Builds one filter per id, in array order; how col and row map to these entries is up
            // to GLMultiFilter.setMultiFilter.
            for(int filterId : filterIds) {
                GLFilterBase filter = GLFilterType.getFilterSet(mContext,filterId);
                filterArray.add(filter);
            }

            mMultiFilter.setMultiFilter(col,row,filterArray);
            mRenderer.addFilter(mMultiFilter);
        }
        mIsMultiFilter = true;
    }

    public void changeMultiFilterAt(int index, int filterId) {
        synchronized(mRenderer) {
            // Does nothing unless setMultiFilter has been called and neither a single filter, a
            // frame layout nor destroy() has replaced or cleared it since.
            if(mIsMultiFilter && mMultiFilter != null) {
                GLFilterBase filter = GLFilterType.getFilterSet(mContext,filterId);
                mMultiFilter.setFilterAt(index, filter);
            }
        }
    }

    public void onPreviewStarted(boolean isStart) {
        mRenderer.onPreviewStarted(isStart);
    }

    public GLCaptureFrame.FlipMode getFlipMode(boolean isFrontCam, final int orientation) {
    	GLCaptureFrame.FlipMode flipMode = GLCaptureFrame.FlipMode.FLIP_NONE;
    	 
    	// Front-camera frames are flipped only when mirror mode is off: horizontally at 0 or 180
    	// degrees, vertically at 90 or 270. Back-camera frames get FLIP_NONE.
    	if(isFrontCam && AppSettings.readMirrorMode(mContext) == false) {
    		if(orientation % 180 == 0) {
    			flipMode = GLCaptureFrame.FlipMode.FLIP_H;
    		} else {
    			flipMode = GLCaptureFrame.FlipMode.FLIP_V;
    		}
    	}
    	
    	return flipMode;
    }

    
    public void capturePreview(final boolean isFrontCam, final int orientation, final OnCaptureListener listener) {
    	if(mSurfaceCreated == true) {
    		// Runs on the GL thread because it reads the renderer's capture frame buffer and
    		// issues GL draws.
    		mPreview.queueEvent(new Runnable() {
                @Override
                public void run() {
					GLFrameBuffer outFrame = mRenderer.getCaptureFrame();
					// A null frame or frame buffer id 0 means there is nothing to capture, and the
					// listener is not called.
					if(outFrame != null && outFrame.getFrameBuffer() != 0) {
						final int width = mPreview.getWidth();
						// Keeps the frame's aspect ratio at the view's width, e.g. a 720x1280
						// frame on a 1080-wide view gives 1080x1920.
						final int height = outFrame.getHeight() * width / outFrame.getWidth();
						
						GLCaptureFrame captureRenderer = new GLCaptureFrame(getFlipMode(isFrontCam, orientation));
						captureRenderer.setInputFrameBuffer(outFrame.getTexture());
						captureRenderer.setOutputSize(width, height);

						GLES20.glViewport(0, 0, width, height);
						captureRenderer.draw();
						final int[] resultPixels = captureRenderer.readPixels();
						captureRenderer.destroy();
						
		                runOnUiThread(new Runnable() {
		                    @Override
		                    public void run() {
		                    	// The bitmap is built on the UI thread from the pixels read on the
		                    	// GL thread; it has the same width and height as the readback.
		                    	Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		                    	bmp.copyPixelsFromBuffer(IntBuffer.wrap(resultPixels));
								if(listener != null) listener.onCapturedBitmap(bmp, orientation, false);
		                    }
		                });	
					}
                }
            });    		
    	}
    }
    
    public interface OnCaptureListener {
    	public void onCapturedBitmap(Bitmap bmp, int orientation, boolean isThumb);    	
    }
    
    public void captureBitmap(final Bitmap bmp, final boolean isThumb, final boolean isFrontCam, final int orientation, final OnCaptureListener listener) {
    	// Returns without calling the listener when the surface is missing or the bitmap is null
    	// or empty.
    	if(mSurfaceCreated == false || bmp == null || bmp.getWidth() == 0 || bmp.getHeight() == 0) return;

		Bitmap tempBitmap = bmp;
	    int srcWidth = bmp.getWidth();
        int srcHeight = bmp.getHeight();
	    int MAX_TEXTURE_SIZE = AppContants.MAX_TEXTURE_SIZE;

        // Downscales so the longer side equals MAX_TEXTURE_SIZE, keeping the aspect ratio with
        // integer division; 4000x3000 with a limit of 2048 gives 2048x1536. The caller's bitmap is
        // then recycled, so the caller must not use it after this call.
        if( (srcWidth > MAX_TEXTURE_SIZE) || (srcHeight > MAX_TEXTURE_SIZE) ){
            int dstWidth = MAX_TEXTURE_SIZE;
            int dstHeight = MAX_TEXTURE_SIZE;

            if( srcWidth > srcHeight ){
            	dstHeight = dstWidth*srcHeight/srcWidth;
            } else {
            	dstWidth = dstHeight*srcWidth/srcHeight;
            }

            tempBitmap = Bitmap.createScaledBitmap(bmp,dstWidth,dstHeight,true);
            bmp.recycle();
        }

        final Bitmap bitmap = tempBitmap;

        mPreview.queueEvent(new Runnable() {
            @Override
            public void run() {
            	// Texture id 0 means the upload failed, and the listener is then never called.
            	int bitmapTexture = GlUtil.createBitmapTexture(bitmap);
            	if(bitmapTexture == 0) return;

            	GLES20.glViewport(0, 0, bitmap.getWidth(), bitmap.getHeight());
				// The first pass copies the uploaded texture into a GLCaptureFrame output frame,
				// so the texture can be deleted at once and the filters read from a frame buffer.
				final GLCaptureFrame bitmapRenderer = new GLCaptureFrame();
				bitmapRenderer.setInputFrameBuffer(bitmapTexture);
				bitmapRenderer.setOutputSize(bitmap.getWidth(), bitmap.getHeight());
	            bitmapRenderer.draw();
				GlUtil.deleteTexture(bitmapTexture);
	            
                // Capture mode is on only for this processFilters call and is switched off again
                // before the flip pass.
                mRenderer.setCaptureMode(true);
	            GLFrameBuffer pictureFrame = mRenderer.processFilters(bitmapRenderer.getOutputFrame());
                mRenderer.setCaptureMode(false);

				// Applies the same flip that getFlipMode gives for this camera and orientation.
				GLCaptureFrame flipRenderer = new GLCaptureFrame(getFlipMode(isFrontCam, orientation));
                flipRenderer.setInputFrameBuffer(pictureFrame.getTexture());
                flipRenderer.setOutputSize(pictureFrame.getWidth(), pictureFrame.getHeight());
                flipRenderer.draw();

				pictureFrame = flipRenderer.getOutputFrame();
                int w = pictureFrame.getWidth();
                int h = pictureFrame.getHeight();
                final int[] resultPixels = GlUtil.readPixels(pictureFrame.getFrameBuffer(), w, h);
				bitmapRenderer.destroy();
				flipRenderer.destroy();

            	// If the filters changed the size, the input bitmap is recycled and a new bitmap
            	// of the output size receives the pixels. Otherwise the pixels are written back
            	// into the input bitmap, and the listener receives that bitmap.
            	if(bitmap.getWidth() != w || bitmap.getHeight() != h) {
            		bitmap.recycle();
            		Bitmap newbitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            		newbitmap.copyPixelsFromBuffer(IntBuffer.wrap(resultPixels));
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(listener != null) listener.onCapturedBitmap(newbitmap, orientation, isThumb);
                        }
                    });
            	} else {
            		bitmap.copyPixelsFromBuffer(IntBuffer.wrap(resultPixels));
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(listener != null) listener.onCapturedBitmap(bitmap, orientation, isThumb);
                        }
                    });
            	}
            	
            }
        });
    }

    /**
     * Rebuilds the chain as just the filter for mCurrentFilter and reapplies mCurrentValue; both
     * callers hold the renderer's lock.
     */
    private void updateCurrentFilter() {
		mRenderer.resetFilters();
		mRenderer.addFilter(GLFilterType.getFilterSet(mContext, mCurrentFilter));
        mRenderer.setFilterValue(mCurrentValue);
    }

    @Override
    public void onSurfaceTextureUpdated(final SurfaceTexture surface) {
		// Reads the GL limit before the listener calls move to the UI thread, since glGetIntegerv
		// needs the current GL context.
		setMaxTextureSize();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (surface != null) {
                    // Registering this controller makes each new camera frame trigger
                    // requestRender through onFrameAvailable.
                    surface.setOnFrameAvailableListener(PreviewController.this);
                }
                if (mListener != null) {
                    mListener.onSurfaceTextureUpdated(surface);
                }
            }
        });
    }

    @Override
    public void onSurfaceTextureAvailable(final SurfaceTexture surface, final int width, final int height) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onSurfaceTextureAvailable(surface, width, height);
                }
            }
        });
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surface) {
        if (mPreview != null) mPreview.requestRender();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    	Log.d(TAG, "surfaceCreated()");
        mSurfaceCreated = true;
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    	Log.d(TAG, "surfaceDestroyed()");
    	
    	if(mRenderer != null) {
    		mRenderer.destroy();
    	}
        mSurfaceCreated = false;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
    	Log.d(TAG, "surfaceChanged()");
    }

    /**
     * Without an Activity context the runnable runs at once on the calling thread, which may be
     * the GL thread.
     */
    private void runOnUiThread(Runnable runnable){
        if(mContext instanceof Activity){
            ((Activity)mContext).runOnUiThread(runnable);
        } else {
            runnable.run();
        }
    }
    
    /**
     * Stores the device's GL_MAX_TEXTURE_SIZE in AppContants, where captureBitmap and renderFrame
     * read it as the downscale limit; needs a current GL context.
     */
    private void setMaxTextureSize() {
        IntBuffer i = IntBuffer.allocate(1);
        GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, i);
    	AppContants.setMaxTextureSize(i.get());
    }

    public void createRenderThread() {
        mRenderThread = new GLRenderThread();
		// Reads the texture limit on the new thread's GL context before any renderFrame work is
		// queued.
		mRenderThread.queueEvent(new Runnable() {
			@Override
			public void run() {
				setMaxTextureSize();
			}
		});
    }

    public void destroyRenderThread() {
        if(mRenderThread != null) {
            mRenderThread.finish();
            mRenderThread = null;
        }
    }

    /**
     * Without a render thread the input bitmap is returned unchanged. With one, the bitmap is
     * downscaled to MAX_TEXTURE_SIZE if needed, filtered on the render thread with the given
     * filter and value, and the result is taken from the thread's result slot.
     */
    public Bitmap renderFrame(Bitmap bitmap, final int filterId, final float filterValue) {
        if (mRenderThread != null) {
            Bitmap tempBitmap = bitmap;
            int srcWidth = bitmap.getWidth();
            int srcHeight = bitmap.getHeight();
            int MAX_TEXTURE_SIZE = AppContants.MAX_TEXTURE_SIZE;

            if((srcWidth > MAX_TEXTURE_SIZE) || (srcHeight > MAX_TEXTURE_SIZE) ){
                int dstWidth = MAX_TEXTURE_SIZE;
                int dstHeight = MAX_TEXTURE_SIZE;

                if(srcWidth > srcHeight) {
                	dstHeight = dstWidth*srcHeight/srcWidth;
                } else {
                	dstWidth = dstHeight*srcWidth/srcHeight;
                }

                tempBitmap = Bitmap.createScaledBitmap(bitmap,dstWidth,dstHeight,true);
                Log.e("PreviewController", "for MAX_TEXTURE_SIZE" + MAX_TEXTURE_SIZE + ", resized to width(" + dstWidth + ") height(" +dstHeight+")");
            }

			final Bitmap inputBitmap = tempBitmap;
            // The input travels through the result slot; the runnable takes it and clears the
            // slot, so a failed upload leaves the slot null.
            mRenderThread.setResult(inputBitmap);

			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					// Filters added here are cleared again once the frame is processed or the
					// upload fails, so later calls start from an empty chain.
					mRenderer.addFilter(GLFilterType.getFilterSet(mContext, filterId));
					mRenderer.setFilterValue(filterValue);

					Bitmap bitmap = mRenderThread.getResult();
					mRenderThread.setResult(null);
					if (bitmap != null) {
						int bitmapTexture = GlUtil.createBitmapTexture(bitmap, false);
						if (bitmapTexture == 0) {
							mRenderer.clearFilters();
							return;
						}

						int w = bitmap.getWidth();
						int h = bitmap.getHeight();
						GLCaptureFrame bitmapRenderer = new GLCaptureFrame();
						bitmapRenderer.setInputFrameBuffer(bitmapTexture);
						bitmapRenderer.setOutputSize(w, h);

						GLES20.glViewport(0, 0, w, h);
						bitmapRenderer.draw();

						GLFrameBuffer pictureFrame = mRenderer.processFilters(bitmapRenderer.getOutputFrame());
						// A second pass without a flip mode copies the filtered frame into a
						// GLCaptureFrame output frame, which is then read back.
						GLCaptureFrame flipRenderer = new GLCaptureFrame();
						flipRenderer.setInputFrameBuffer(pictureFrame.getTexture());
						flipRenderer.setOutputSize(pictureFrame.getWidth(), pictureFrame.getHeight());
						flipRenderer.draw();
						pictureFrame = flipRenderer.getOutputFrame();

						mRenderer.clearFilters();
						int[] resultPixels = null;
						w = pictureFrame.getWidth();
						h = pictureFrame.getHeight();
						try {
							resultPixels = GlUtil.readPixels(pictureFrame.getFrameBuffer(), w, h);
						} catch (OutOfMemoryError error) {
							throw error;
						} finally {
							GlUtil.deleteTexture(bitmapTexture);
							bitmapRenderer.destroy();
							flipRenderer.destroy();
						}

						if (bitmap.getWidth() != w || bitmap.getHeight() != h) {
							Bitmap newbitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
							newbitmap.copyPixelsFromBuffer(IntBuffer.wrap(resultPixels));
							mRenderThread.setResult(newbitmap);
						} else {
							bitmap.copyPixelsFromBuffer(IntBuffer.wrap(resultPixels));
							mRenderThread.setResult(bitmap);
						}
					}
				}
			};

			Bitmap resultBitmap;
			try {
				// The result is read right after queueEvent returns, so the rendered bitmap
				// appears here only if the runnable has finished by then.
				mRenderThread.queueEvent(runnable);
			} catch (OutOfMemoryError error) {
				throw error;
			} finally {
				resultBitmap = mRenderThread.getResult();

				// recycle the scaled copy unless it became the result
				if (resultBitmap != inputBitmap && inputBitmap != bitmap && inputBitmap != null) {
					inputBitmap.recycle();
				}
			}
			return resultBitmap;
        }
        return bitmap;
    }
}
