/*
 * Drives EngineProcessor end to end: a preview frame goes through a PreviewRenderer to a captured
 * bitmap, and a JPEG goes through processCapture with and without a filter. The last test checks
 * the order between releaseAllEngine and a capture still running on another thread. Filter 23 is
 * the one these assertions expect to turn red into grey. The frame helpers, the sizes and the grey
 * check come from FilterProcessorTest.
 */
package com.renlarex.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ImageFormat;

import com.renlarex.jdk.datastruct.JBitmap;
import com.renlarex.preview.PreviewRenderer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EngineProcessorTest {

    @Test
    public void previewFrameThroughRendererToCapture() {
        EngineProcessor engine = new EngineProcessor();
        // The engine is configured and started before the renderer is given it and started at the
        // 16x12 preview size.
        engine.setFilterId(23);
        engine.start();
        PreviewRenderer renderer = new PreviewRenderer(RuntimeEnvironment.getApplication(), null);
        renderer.setEngineProcessor(engine);
        renderer.start(FilterProcessorTest.previewSize(), ImageFormat.NV21);
        renderer.processPreviewFrame(FilterProcessorTest.frame(Color.RED, Color.RED));
        Bitmap captured = renderer.CreateCapturedBitmap(false);
        renderer.stop();
        assertEquals(FilterProcessorTest.W, captured.getWidth());
        int p = captured.getPixel(3, 3);
        // Grey alone would accept black, so red above 40 shows the red frame became a lit grey;
        // the hex pixel is the failure message.
        assertTrue(Integer.toHexString(p), FilterProcessorTest.isGrey(p) && Color.red(p) > 40);
    }

    @Test
    public void processCaptureFiltersTheJpeg() {
        Bitmap photo = Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.rgb(200, 60, 40));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.JPEG, 95, out);
        byte[] jpeg = out.toByteArray();

        EngineProcessor engine = new EngineProcessor();
        engine.start();
        // With no filter set, processCapture is expected to hand back the very same array, not a
        // re-encoded copy.
        assertSame(jpeg, engine.processCapture(jpeg, ImageFormat.JPEG));
        engine.setFilterId(23);
        byte[] result = engine.processCapture(jpeg, ImageFormat.JPEG);
        // The filtered result must still decode as a JPEG of the original 32-pixel width.
        Bitmap decoded = BitmapFactory.decodeByteArray(result, 0, result.length);
        assertEquals(32, decoded.getWidth());
        assertTrue(FilterProcessorTest.isGrey(decoded.getPixel(16, 12)));
        engine.stop();
    }

    @Test
    public void releaseWaitsForTheEnginesOfACapture() throws Exception {
        Bitmap photo = Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.JPEG, 95, out);
        CountDownLatch inCapture = new CountDownLatch(1);
        AtomicBoolean destroyedInCapture = new AtomicBoolean();
        EngineProcessor engine = new EngineProcessor();
        // The engine flags itself busy for the 300 ms that processImage sleeps, and destroy
        // records whether it was called in that window. mBusy is volatile because the capture
        // thread writes it and the releasing thread reads it.
        engine.setEngine(new BaseEngine() {
            volatile boolean mBusy;
            public String getTag() { return "slow"; }
            public int processPreview(JBitmap frame) { return 0; }
            public int destroy() { destroyedInCapture.set(mBusy); return 0; }
            public int processImage(Bitmap bitmap, int orientation) {
                mBusy = true;
                inCapture.countDown();
                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                }
                mBusy = false;
                return 0;
            }
        });
        AtomicReference<Throwable> failure = new AtomicReference<>();
        // Exceptions on this thread would not fail the test by themselves, so they are kept and
        // asserted on the main thread.
        Thread capture = new Thread(() -> {
            try {
                engine.processCapture(out.toByteArray(), ImageFormat.JPEG);
            } catch (Throwable t) {
                failure.set(t);
            }
        });
        capture.start();
        // Waiting on the latch makes releaseAllEngine run while processImage is mid-sleep.
        inCapture.await();
        engine.releaseAllEngine();
        // Joining before the checks lets the capture finish, so both flags are final.
        capture.join();
        // Passing needs destroy held back until processImage has returned, and the capture must
        // end without throwing.
        assertFalse(destroyedInCapture.get());
        assertNull(failure.get());
    }
}
