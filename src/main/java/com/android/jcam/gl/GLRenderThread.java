/*
 * Owns a HandlerThread with an EGL display, context and pbuffer made current on it. The
 * constructor starts the thread and creates the context through queueEvent, so later events run
 * with that context current. queueEvent blocks the caller until the event has run. mResult passes
 * a bitmap from an event back to the caller. finish releases EGL on the thread and then quits it;
 * after that, posts fail and queueEvent logs and returns without running the event.
 */
package com.android.jcam.gl;

import android.graphics.Bitmap;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;

import java.util.concurrent.CountDownLatch;

/**
 * A thread of its own holding an offscreen (1x1 pbuffer) EGL14 context of OpenGL ES 2, for
 * rendering bitmaps through the filters without a surface. Events run there one at a time.
 */
public class GLRenderThread {
    private static final String TAG = "GLRenderThread";

    private final HandlerThread mThread;
    private final Handler mHandler;
    private EGLDisplay mEglDisplay = EGL14.EGL_NO_DISPLAY;
    private EGLContext mEglContext = EGL14.EGL_NO_CONTEXT;
    private EGLSurface mEglSurface = EGL14.EGL_NO_SURFACE;
    /**
     * Volatile so a bitmap written on the GL thread is visible to any thread that reads it.
     */
    private volatile Bitmap mResult;

    public GLRenderThread() {
        mThread = new HandlerThread(TAG);
        mThread.start();
        mHandler = new Handler(mThread.getLooper());
        // Waits for creation, so the constructor returns with the context current on the thread,
        // or with the failure logged.
        queueEvent(new Runnable() {
            @Override
            public void run() {
                createContext();
            }
        });
    }

    /**
     * Runs the runnable on this thread and returns once it has run; what it throws is thrown
     * again here.
     */
    public void queueEvent(final Runnable runnable) {
        // Runs inline on its own thread, because waiting on a latch that only this thread can
        // count down would never end.
        if (Looper.myLooper() == mThread.getLooper()) {
            runnable.run();
            return;
        }
        final CountDownLatch done = new CountDownLatch(1);
        // A one-slot array lets the inner runnable hand its throwable out to the waiting caller.
        final Throwable[] thrown = new Throwable[1];
        boolean posted = mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    runnable.run();
                } catch (RuntimeException | Error e) {
                    thrown[0] = e;
                } finally {
                    done.countDown();
                }
            }
        });
        if (!posted) {
            Log.e(TAG, "queueEvent after finish");
            return;
        }
        try {
            done.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (thrown[0] instanceof Error) throw (Error) thrown[0];
        if (thrown[0] != null) throw (RuntimeException) thrown[0];
    }

    public void setResult(Bitmap bitmap) {
        mResult = bitmap;
    }

    public Bitmap getResult() {
        return mResult;
    }

    /**
     * Releases the context on its thread, then ends the thread.
     */
    public void finish() {
        queueEvent(new Runnable() {
            @Override
            public void run() {
                releaseContext();
            }
        });
        // quitSafely lets messages already queued run first. The release has already finished,
        // because queueEvent waited for it.
        mThread.quitSafely();
    }

    private void createContext() {
        mEglDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        // version[0] receives the major version and version[1] the minor.
        if (mEglDisplay == null || !EGL14.eglInitialize(mEglDisplay, version, 0, version, 1)) {
            Log.e(TAG, "unable to initialize EGL14");
            return;
        }
        int[] attribs = {
                EGL14.EGL_RED_SIZE, 8,
                EGL14.EGL_GREEN_SIZE, 8,
                EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_ALPHA_SIZE, 8,
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL14.EGL_SURFACE_TYPE, EGL14.EGL_PBUFFER_BIT,
                EGL14.EGL_NONE
        };
        EGLConfig[] configs = new EGLConfig[1];
        int[] numConfigs = new int[1];
        // Asks for a single config with 8 bits per RGBA channel, ES2 rendering and pbuffer
        // support.
        if (!EGL14.eglChooseConfig(mEglDisplay, attribs, 0, configs, 0, 1, numConfigs, 0) || numConfigs[0] == 0) {
            Log.e(TAG, "unable to find an ES2 EGLConfig");
            return;
        }
        int[] contextAttribs = {EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE};
        mEglContext = EGL14.eglCreateContext(mEglDisplay, configs[0], EGL14.EGL_NO_CONTEXT, contextAttribs, 0);
        int[] surfaceAttribs = {EGL14.EGL_WIDTH, 1, EGL14.EGL_HEIGHT, 1, EGL14.EGL_NONE};
        mEglSurface = EGL14.eglCreatePbufferSurface(mEglDisplay, configs[0], surfaceAttribs, 0);
        // A failure is only logged, with the EGL error in hex; no exception is thrown.
        if (!EGL14.eglMakeCurrent(mEglDisplay, mEglSurface, mEglSurface, mEglContext)) {
            Log.e(TAG, "eglMakeCurrent failed: 0x" + Integer.toHexString(EGL14.eglGetError()));
        }
    }

    private void releaseContext() {
        if (mEglDisplay != null && mEglDisplay != EGL14.EGL_NO_DISPLAY) {
            EGL14.eglMakeCurrent(mEglDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
            EGL14.eglDestroySurface(mEglDisplay, mEglSurface);
            EGL14.eglDestroyContext(mEglDisplay, mEglContext);
            EGL14.eglTerminate(mEglDisplay);
        }
        // Reset so that a second release skips the EGL calls.
        mEglDisplay = EGL14.EGL_NO_DISPLAY;
        mEglContext = EGL14.EGL_NO_CONTEXT;
        mEglSurface = EGL14.EGL_NO_SURFACE;
    }
}
