/*
 * Checks that GLRenderThread.queueEvent runs a runnable on a separate thread named GLRenderThread
 * and blocks until it has finished. It also checks that an exception thrown there is thrown again
 * from queueEvent in the caller.
 */
package com.android.jcam.gl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GLRenderThreadTest {
    @Test
    public void queueEventRunsOnItsThreadAndReturnsWhenDone() {
        final Thread[] ranOn = new Thread[1];
        GLRenderThread thread = new GLRenderThread();
        thread.queueEvent(new Runnable() {
            @Override
            public void run() {
                try {
                    // The sleep makes the check meaningful: had queueEvent returned before run
                    // ended, ranOn[0] would still be null below.
                    Thread.sleep(50);
                } catch (InterruptedException ignored) {
                }
                ranOn[0] = Thread.currentThread();
            }
        });
        assertNotSame(Thread.currentThread(), ranOn[0]);
        assertEquals("GLRenderThread", ranOn[0].getName());
        try {
            thread.queueEvent(new Runnable() {
                @Override
                public void run() {
                    throw new IllegalStateException("from the GL thread");
                }
            });
            // Reaching this line means the exception from the GL thread was not passed back.
            assertTrue("not thrown again", false);
        } catch (IllegalStateException expected) {
        }
        // Stops the render thread so it does not outlive the test.
        thread.finish();
    }
}
