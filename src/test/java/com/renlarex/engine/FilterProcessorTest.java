/*
 * Exercises FilterProcessor with a PreviewRenderer on a 16x12 preview. NV21 frames go in through
 * processPreviewFrame and CreateCapturedBitmap gives the result, which is checked for the filter,
 * rotation, the square layout and two-cell multi-capture with backup and restore. setUp gives each
 * test a freshly started processor, which is stopped and destroyed afterwards. The static helpers
 * are shared with EngineProcessorTest.
 */
package com.renlarex.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;

import com.android.jcam.util.ScreenLayoutUtil;
import com.renlarex.jdk.datastruct.JBitmap;
import com.renlarex.jdk.util.BitmapUtil;
import com.renlarex.preview.PreviewRenderer;
import com.renlarex.preview.RenderPreview;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FilterProcessorTest {
    /**
     * The frame size is used by the helpers and by the expected capture sizes; the frame's halves
     * split at column 8.
     */
    static final int W = 16, H = 12;

    private FilterProcessor mProcessor = new FilterProcessor();

    /** An NV21 preview frame: left half one colour, right half another. */
    static byte[] frame(int left, int right) {
        // Pixels are written through BitmapUtil.setPixels, and only the raw imageData bytes are
        // returned, the form processPreviewFrame takes.
        JBitmap f = new JBitmap(W, H, 1026, 0);
        int[] px = new int[W * H];
        for (int i = 0; i < px.length; i++) {
            px[i] = i % W < W / 2 ? left : right;
        }
        BitmapUtil.setPixels(f, px);
        return f.imageData;
    }

    /**
     * Camera.Size is a non-static inner class, so one is built through an opened camera, which is
     * released at once.
     */
    static Camera.Size previewSize() {
        Camera camera = Camera.open();
        Camera.Size size = camera.new Size(W, H);
        camera.release();
        return size;
    }

    static boolean isGrey(int p) {
        // Channels within 2 of one another count as grey, leaving room for rounding in the colour
        // conversions.
        return Math.abs(Color.red(p) - Color.blue(p)) <= 2 && Math.abs(Color.red(p) - Color.green(p)) <= 2;
    }

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        mProcessor.setRenderer(new PreviewRenderer(context, null));
        // The renderer is set before start, and start receives the 16x12 preview size.
        mProcessor.start(context, previewSize());
    }

    @After
    public void tearDown() {
        mProcessor.stop();
        mProcessor.destroy();
    }

    @Test
    public void previewFrameThroughFilterToCapture() {
        mProcessor.setFilterId(23);
        mProcessor.processPreviewFrame(frame(Color.RED, Color.RED));
        Bitmap captured = mProcessor.CreateCapturedBitmap(false);
        assertEquals(W, captured.getWidth());
        assertEquals(H, captured.getHeight());
        int p = captured.getPixel(3, 3);
        assertTrue(Integer.toHexString(p), isGrey(p) && Color.red(p) > 40);
    }

    @Test
    public void portraitAndSquareLayouts() {
        // A 90-degree orientation swaps the sides: the capture is 12 wide and 16 tall, with the
        // frame's left half (red) at the top and its right half (blue) at the bottom.
        mProcessor.setDisplayOrientation(90);
        mProcessor.processPreviewFrame(frame(Color.RED, Color.BLUE));
        Bitmap captured = mProcessor.CreateCapturedBitmap(false);
        assertEquals(H, captured.getWidth());
        assertEquals(W, captured.getHeight());
        assertTrue(Color.red(captured.getPixel(H / 2, 2)) > 200);
        assertTrue(Color.blue(captured.getPixel(H / 2, W - 3)) > 200);

        // The 1:1 layout is expected to cut the 12x16 portrait to a 12x12 square, the length of
        // the shorter side.
        mProcessor.setScreenLayoutRatio(ScreenLayoutUtil.ScreenLayout.Ratio_1to1);
        mProcessor.processPreviewFrame(frame(Color.RED, Color.BLUE));
        captured = mProcessor.CreateCapturedBitmap(false);
        assertEquals(H, captured.getWidth());
        assertEquals(H, captured.getHeight());
    }

    /** A renderer that takes NV21 frames, as a YUV preview does. */
    private void useYuvRenderer() {
        // This renderer only reports the NV21 render type and a 16x12 size; its render draws
        // nothing.
        mProcessor.setRenderer(new RenderPreview() {
            public RenderType getRenderType() { return RenderType.YUV_NV21; }
            public void setDisplayOrientation(int orientation) { }
            public void setFlipHorizontal(boolean flip) { }
            public int getWidth() { return W; }
            public int getHeight() { return H; }
            public void render(JBitmap jbmp) { }
            public void adjustRatioBy1to1(boolean to1By1) { }
        });
    }

    @Test
    public void multiCaptureFillsItsCellOnTheYuvRendererWithRgbEffect() {
        useYuvRenderer();
        mProcessor.effectByRgb(true);
        // The assertions read this two-cell division as a left and a right half.
        mProcessor.setScreenLayoutDivision(2, 1);
        mProcessor.processPreviewFrame(frame(Color.RED, Color.RED));
        // One cell is expected to be captured, and it holds the red frame.
        assertEquals(1, mProcessor.capturePreview());
        mProcessor.backup();
        mProcessor.setScreenLayoutDivision(2, 1);
        mProcessor.processPreviewFrame(frame(Color.GREEN, Color.GREEN));
        // After restore, the left cell still holds the red capture while the right cell shows the
        // live green frame.
        mProcessor.restore();
        mProcessor.processPreviewFrame(frame(Color.GREEN, Color.GREEN));
        Bitmap captured = mProcessor.CreateCapturedBitmap(false);
        assertTrue(Color.red(captured.getPixel(2, H / 2)) > 200);
        assertTrue(Color.green(captured.getPixel(W - 3, H / 2)) > 200);
    }

    @Test
    public void multiCaptureFrameAfterBackupShowsTheLiveFrame() {
        // With nothing captured yet, every cell of the division shows the live frame, so both
        // halves come out red.
        mProcessor.setScreenLayoutDivision(2, 1);
        mProcessor.backup();
        mProcessor.processPreviewFrame(frame(Color.RED, Color.RED));
        Bitmap captured = mProcessor.CreateCapturedBitmap(false);
        assertTrue(Color.red(captured.getPixel(2, H / 2)) > 200);
        assertTrue(Color.red(captured.getPixel(W - 3, H / 2)) > 200);
    }

    @Test
    public void multiCaptureKeepsItsGridWhenTheEffectFormatChanges() {
        useYuvRenderer();
        mProcessor.effectByRgb(true);
        mProcessor.setScreenLayoutDivision(2, 1);
        mProcessor.processPreviewFrame(frame(Color.RED, Color.RED));
        // The capture is expected to stay 16 wide after the effect format switches between frames.
        mProcessor.effectByRgb(false);
        mProcessor.processPreviewFrame(frame(Color.RED, Color.RED));
        assertEquals(W, mProcessor.CreateCapturedBitmap(false).getWidth());
    }
}
