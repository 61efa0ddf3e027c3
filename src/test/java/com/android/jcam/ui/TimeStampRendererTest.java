package com.android.jcam.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;

import com.android.camera.ui.RenderOverlay;
import com.android.jcam.AppSettings;
import com.android.jcam.submenu.TimeStampManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TimeStampRendererTest {
    private final Context mContext = RuntimeEnvironment.getApplication();

    private TimeStampRenderer newRenderer() {
        TimeStampRenderer renderer = new TimeStampRenderer(mContext, null);
        RenderOverlay overlay = new RenderOverlay(mContext);
        overlay.addRenderer(renderer);
        overlay.layout(0, 0, 1000, 800);
        renderer.setTimeStamp(new TimeStampManager.TimeStamp("yyyy.MM.dd HH:mm"));
        return renderer;
    }

    private static boolean touch(TimeStampRenderer renderer, int action, int x, int y) {
        return renderer.onTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    @Test
    public void draggedPlacementIsSavedAndRestored() {
        TimeStampRenderer renderer = newRenderer();
        // a new stamp is centred, 70% of the width wide: 150..850
        assertTrue(touch(renderer, MotionEvent.ACTION_DOWN, 500, 400));
        touch(renderer, MotionEvent.ACTION_MOVE, 600, 450);
        touch(renderer, MotionEvent.ACTION_UP, 600, 450);
        Rect saved = AppSettings.readTimeStampDrawRect(mContext);
        assertEquals(250, saved.left);
        assertEquals(700, saved.width());

        TimeStampRenderer restored = newRenderer();
        restored.restoreDrawRectIfNeeded();
        // inside the default placement but left of the saved one
        assertFalse(touch(restored, MotionEvent.ACTION_DOWN, 200, saved.centerY()));
        assertTrue(touch(restored, MotionEvent.ACTION_DOWN, 260, saved.centerY()));

        restored.clearDrawRect();
        assertNull(AppSettings.readTimeStampDrawRect(mContext));
    }
}
