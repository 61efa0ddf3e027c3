/*
 * Exercises CaptureView composing captured bitmaps into a grid of cells, and its logo drawing,
 * under Robolectric native graphics. setScreenLayout takes two cell counts and an aspect. Each
 * setCapturedBitmap counts only after increaseCaptureCount, and it returns true once the grid is
 * complete.
 */
package com.android.jcam.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.infinityApp.sweet_selfie_camera_photo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CaptureViewTest {
    private final CaptureView mView = new CaptureView(RuntimeEnvironment.getApplication());

    private static Bitmap shot(int w, int h, int color) {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    @Test
    public void multiShotGridIsComposedCellByCell() {
        // Two cells side by side: a 100x80 grid with the first shot on the left half and the
        // second on the right.
        mView.setScreenLayout(2, 1, 4f / 3f);
        assertFalse(mView.setCapturedBitmap(shot(100, 80, Color.RED))); // no shot counted yet
        mView.increaseCaptureCount();
        assertFalse(mView.setCapturedBitmap(shot(100, 80, Color.RED)));
        mView.increaseCaptureCount();
        // The second counted shot completes both cells, so the call returns true.
        assertTrue(mView.setCapturedBitmap(shot(100, 80, Color.BLUE)));
        Bitmap grid = mView.getCapturedBitmap();
        assertEquals(100, grid.getWidth());
        assertEquals(80, grid.getHeight());
        assertEquals(Color.RED, grid.getPixel(25, 40));
        assertEquals(Color.BLUE, grid.getPixel(75, 40));

        // a square grid is drawn at twice the first shot's size; cells not yet taken stay empty
        mView.setScreenLayout(2, 2, 1f);
        mView.increaseCaptureCount();
        assertFalse(mView.setCapturedBitmap(shot(100, 100, Color.GREEN)));
        grid = mView.getCapturedBitmap();
        assertEquals(200, grid.getWidth());
        assertEquals(Color.GREEN, grid.getPixel(50, 50));
        // The fourth cell has no shot yet and stays fully transparent, pixel value 0.
        assertEquals(0, grid.getPixel(150, 150));

        // one shot fills every cell when captured at once
        mView.setCaptureAtOnce(true);
        // Three cells across 90 pixels, 30 each: x 15 lies in the first cell and 75 in the third,
        // both filled by one shot.
        mView.setScreenLayout(3, 1, 1f);
        mView.increaseCaptureCount();
        assertTrue(mView.setCapturedBitmap(shot(90, 60, Color.RED)));
        grid = mView.getCapturedBitmap();
        assertEquals(Color.RED, grid.getPixel(15, 30));
        assertEquals(Color.RED, grid.getPixel(75, 30));
    }

    @Test
    public void logoKeepsItsAspect() {
        // a placeholder 24 wide and 32 tall, drawn a quarter of the width wide
        mView.setLogoImage(R.drawable.ic_screenlayout_4to3);
        Bitmap photo = shot(400, 400, 0);
        // Logo spans x 16 to 116 and y 16 to 149, so (60, 140) is inside, (60, 160) below it, and
        // (125, 60) right of it.
        mView.drawLogo(photo, 0);
        // margin 16, width 100, so height 133
        assertTrue(Color.alpha(photo.getPixel(60, 140)) > 0);
        assertEquals(0, photo.getPixel(60, 160));
        assertEquals(0, photo.getPixel(125, 60));
    }
}
