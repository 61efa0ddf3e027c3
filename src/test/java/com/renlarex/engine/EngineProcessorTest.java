package com.renlarex.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ImageFormat;

import com.renlarex.preview.PreviewRenderer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EngineProcessorTest {

    @Test
    public void previewFrameThroughRendererToCapture() {
        EngineProcessor engine = new EngineProcessor();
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
        assertSame(jpeg, engine.processCapture(jpeg, ImageFormat.JPEG));
        engine.setFilterId(23);
        byte[] result = engine.processCapture(jpeg, ImageFormat.JPEG);
        Bitmap decoded = BitmapFactory.decodeByteArray(result, 0, result.length);
        assertEquals(32, decoded.getWidth());
        assertTrue(FilterProcessorTest.isGrey(decoded.getPixel(16, 12)));
        engine.stop();
    }
}
