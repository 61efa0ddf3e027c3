/*
 * Places a TimeStampRenderer in a RenderOverlay laid out 1000 wide. It checks that a dragged
 * stamp's rectangle is saved in AppSettings, restored and cleared, and that a stamp drawn on a
 * picture keeps its place in the 4:3 picture area. It also checks that TimeTickHelper lets a
 * callback unregister itself during a tick.
 */
package com.android.jcam.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.MotionEvent;

import com.android.camera.ui.RenderOverlay;
import com.android.jcam.AppSettings;
import com.android.jcam.submenu.TimeStampManager;
import com.android.jcam.util.TimeTickHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TimeStampRendererTest {
    private final Context mContext = RuntimeEnvironment.getApplication();

    private TimeStampRenderer newRenderer() {
        // 800 tall by default; the picture test needs 1500.
        return newRenderer(800);
    }

    private TimeStampRenderer newRenderer(int height) {
        TimeStampRenderer renderer = new TimeStampRenderer(mContext, null);
        RenderOverlay overlay = new RenderOverlay(mContext);
        overlay.addRenderer(renderer);
        // Laying out the overlay gives the renderer the view size its default placement is worked
        // out from.
        overlay.layout(0, 0, 1000, height);
        renderer.setTimeStamp(new TimeStampManager.TimeStamp("yyyy.MM.dd HH:mm"));
        return renderer;
    }

    private static boolean touch(TimeStampRenderer renderer, int action, int x, int y) {
        // Built with both times at 0 and no meta state, since only position and action matter
        // here.
        return renderer.onTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    @Test
    public void draggedPlacementIsSavedAndRestored() {
        TimeStampRenderer renderer = newRenderer();
        // a new stamp is centred, 70% of the width wide: 150..850
        assertTrue(touch(renderer, MotionEvent.ACTION_DOWN, 500, 400));
        // Dragging by +100 in x moves left from 150 to 250; the 700 width is kept.
        touch(renderer, MotionEvent.ACTION_MOVE, 600, 450);
        touch(renderer, MotionEvent.ACTION_UP, 600, 450);
        Rect saved = AppSettings.readTimeStampDrawRect(mContext);
        assertEquals(250, saved.left);
        assertEquals(700, saved.width());

        TimeStampRenderer restored = newRenderer();
        // Loads the rectangle saved by the first renderer in place of the centred default.
        restored.restoreDrawRectIfNeeded();
        // inside the default placement but left of the saved one
        assertFalse(touch(restored, MotionEvent.ACTION_DOWN, 200, saved.centerY()));
        assertTrue(touch(restored, MotionEvent.ACTION_DOWN, 260, saved.centerY()));

        restored.clearDrawRect();
        // Clearing also removes the saved rectangle, not only the renderer's own.
        assertNull(AppSettings.readTimeStampDrawRect(mContext));
    }

    @Test
    public void stampKeepsItsPlaceInThePictureBelowTheTopBar() {
        // 1000x1500 leaves a 4:3 picture 1000x1333 from y 83; the centred stamp is centred in it
        TimeStampRenderer renderer = newRenderer(1500);
        Bitmap photo = Bitmap.createBitmap(1000, 1333, Bitmap.Config.ARGB_8888);
        renderer.drawOnBitmap(photo, 0);
        int top = -1, bottom = -1;
        for (int y = 0; y < photo.getHeight(); y++) {
            // Every second column is enough, since only which rows hold stamp pixels matters.
            for (int x = 0; x < photo.getWidth(); x += 2) {
                if (Color.alpha(photo.getPixel(x, y)) != 0) {
                    if (top < 0) top = y;
                    bottom = y;
                    break;
                }
            }
        }
        // The picture's centre row is 1333 / 2 = 666; the stamp's middle must lie within 40 rows
        // of it.
        assertTrue(Math.abs((top + bottom) / 2 - 666) < 40);
    }

    @Test
    public void aTickCallbackMayUnregisterItself() {
        TimeTickHelper helper = new TimeTickHelper(mContext);
        List<String> ran = new ArrayList<>();
        Runnable[] once = new Runnable[1];
        // Unregistering inside its own run: "once" must run on the first tick only, while the
        // other callback still runs on both ticks.
        once[0] = () -> { ran.add("once"); helper.unregister(once[0]); };
        helper.register(once[0]);
        helper.register(() -> ran.add("each"));
        helper.onReceive(mContext, new Intent(Intent.ACTION_TIME_TICK));
        helper.onReceive(mContext, new Intent(Intent.ACTION_TIME_TICK));
        assertEquals(Arrays.asList("once", "each", "each"), ran);
    }
}
