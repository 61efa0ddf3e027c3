/*
 * Checks PreviewCallbackProcessor in two ways. Each NV21 frame fed to onPreviewFrame must produce
 * one face report to the callback, even when no face is found. stop must block until the callback
 * for a frame has returned.
 */
package com.renlarex.preview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.renlarex.jdk.datastruct.J_FaceDetectorInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PreviewCallbackProcessorTest {

    @Test
    public void eachFrameReportsItsFaces() {
        List<J_FaceDetectorInfo> found = new ArrayList<>();
        PreviewCallbackProcessor processor = new PreviewCallbackProcessor(RuntimeEnvironment.getApplication());
        processor.setFaceDetectorCallback(found::add);
        processor.setFlipHorizontal(true);
        processor.start();
        processor.setDisplayOrientation(90);
        processor.setOrientation(0);
        processor.setPreviewSize(16, 12);
        // 16 × 12 × 3 / 2 = 288 bytes is the NV21 size: 192 luma bytes and 96 interleaved chroma
        // bytes.
        byte[] grey = new byte[16 * 12 * 3 / 2];
        Arrays.fill(grey, (byte) 128);
        processor.onPreviewFrame(grey);
        // The report is expected by the time stop returns, so the count is read after it.
        processor.stop();
        assertEquals(1, found.size());
        assertEquals(16, found.get(0).previewWidth);
        assertEquals(0, found.get(0).numDetectedFaces);
    }

    @Test
    public void stopWaitsForTheFrameBeingProcessed() throws Exception {
        CountDownLatch inFrame = new CountDownLatch(1);
        AtomicBoolean frameDone = new AtomicBoolean();
        PreviewCallbackProcessor processor = new PreviewCallbackProcessor(RuntimeEnvironment.getApplication());
        processor.setFaceDetectorCallback(faceInfo -> {
            inFrame.countDown();
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
            }
            frameDone.set(true);
        });
        processor.start();
        processor.setPreviewSize(16, 12);
        // The frame arrives on its own thread, so stop can be called from the main thread while
        // the frame is being handled.
        Thread camera = new Thread(() -> processor.onPreviewFrame(new byte[16 * 12 * 3 / 2]));
        camera.start();
        // The latch makes stop start while the callback is inside its 300 ms sleep.
        inFrame.await();
        processor.stop();
        // This is checked before join, so it holds only if stop itself waited for the callback to
        // finish.
        assertTrue(frameDone.get());
        camera.join();
    }
}
