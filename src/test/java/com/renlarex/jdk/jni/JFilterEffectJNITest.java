/*
 * Checks the filter effects of JFilterEffectJNI on 20x20 frames. Each adjustment must move a known
 * colour in the stated direction or to exact values. Vignetting must darken the corners but keep
 * the centre, and variable blur must change only pixels outside a rect. Every preset id in the
 * list must change a uniform colour. Frames are built and read back through BitmapUtil.
 */
package com.renlarex.jdk.jni;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;

import com.renlarex.jdk.datastruct.JBitmap;
import com.renlarex.jdk.util.BitmapUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class JFilterEffectJNITest {
    private static final int W = 20, H = 20;
    /**
     * Every id here is expected to return 0 from apply and to change the pixels.
     */
    private static final int[] FILTER_IDS = {19, 23, 24, 26, 44, 54, 56, 59, 60, 86, 88, 90, 99, 101, 102, 128,
            130, 132, 201, 203, 206, 209, 211, 221, 224, 225, 303, 305, 2018, 2019, 2021, 2053, 2201};

    /** An RGBA frame of one colour, or a black and white checkerboard. */
    private static JBitmap frame(int colour, boolean checkers) {
        JBitmap f = new JBitmap(W, H, 259, 0);
        int[] px = new int[W * H];
        for (int i = 0; i < px.length; i++) {
            // In the checkerboard, a pixel is black when its column plus row is even, so
            // neighbours always differ and any blur shows.
            px[i] = !checkers ? colour : ((i % W + i / W) % 2 == 0 ? Color.BLACK : Color.WHITE);
        }
        BitmapUtil.setPixels(f, px);
        return f;
    }

    private static int[] pixels(JBitmap f) {
        int[] px = new int[W * H];
        BitmapUtil.getPixels(f, px);
        return px;
    }

    private static int sum(int p) {
        return Color.red(p) + Color.green(p) + Color.blue(p);
    }

    @Test
    public void adjustmentsDoWhatTheySay() {
        int colour = Color.rgb(150, 100, 60);
        JBitmap f = frame(colour, false);
        JFilterEffectJNI.brightness(f, 150);
        // Brightness 150 is expected to add 50 to each channel: 150, 100, 60 become 200, 150, 110.
        assertEquals(Color.rgb(200, 150, 110), pixels(f)[0]);
        f = frame(colour, false);
        JFilterEffectJNI.contrast(f, 150);
        // The expected values fit 128 + (c − 128) × 1.5 per channel: 150 → 161, 100 → 86, 60 → 26.
        assertEquals(Color.rgb(161, 86, 26), pixels(f)[0]);
        f = frame(colour, false);
        JFilterEffectJNI.saturation(f, 0);
        int grey = pixels(f)[0];
        assertTrue(Color.red(grey) == Color.green(grey) && Color.green(grey) == Color.blue(grey));
        f = frame(colour, false);
        JFilterEffectJNI.brightnessGamma(f, 50);
        assertTrue(sum(pixels(f)[0]) > sum(colour));
        Bitmap bitmap = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        // glow works on an Android Bitmap rather than on a JBitmap.
        JFilterEffectJNI.glow(bitmap, 100);
        assertTrue(sum(bitmap.getPixel(5, 5)) > sum(colour));
    }

    @Test
    public void vignettingDarkensCornersAndBlurSparesTheRect() {
        JBitmap f = frame(Color.rgb(200, 200, 200), false);
        JFilterEffectJNI.colorVignetting(f, 5, Color.BLACK);
        int[] px = pixels(f);
        // Index W*H/2 + W/2 = 210 is row 10, column 10, the centre. The corner must lose more than
        // 150 of summed channel value against it.
        assertTrue(sum(px[0]) < sum(px[W * H / 2 + W / 2] ) - 150);
        assertEquals(Color.rgb(200, 200, 200), px[W * H / 2 + W / 2]);

        JBitmap board = frame(0, true);
        Rect rect = new Rect(5, 5, 15, 15);
        JFilterEffectJNI.variableBlur(board, rect, 1);
        int[] before = pixels(frame(0, true)), after = pixels(board);
        // Rect.contains counts left and top as inside, so columns and rows 5 to 14 must be
        // untouched and every pixel outside must change.
        for (int i = 0; i < px.length; i++) {
            boolean inside = rect.contains(i % W, i / W);
            assertEquals("pixel " + i, inside, before[i] == after[i]);
        }
    }

    @Test
    public void presetsByFilterId() {
        int colour = Color.rgb(180, 90, 40);
        int[] original = pixels(frame(colour, false));
        for (int id : FILTER_IDS) {
            JBitmap f = frame(colour, false);
            assertEquals(0, JFilterEffectJNI.apply(f, id));
            assertFalse("filter " + id, Arrays.equals(original, pixels(f)));
        }
        JBitmap f = frame(colour, false);
        assertEquals(0, JFilterEffectJNI.apply(f, 0));
        // Id 0 succeeds and id 7 fails with -1, and neither is expected to change the pixels.
        assertEquals(-1, JFilterEffectJNI.apply(f, 7));
        assertArrayEquals(original, pixels(f));

        // mono inside the rect only, on an Android bitmap
        Bitmap bitmap = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        // Only the left half, columns 0 to 9, is filtered: (2, 2) must be grey and (15, 2) must
        // keep its exact colour.
        JFilterEffectJNI.apply(bitmap, 23, new Rect(0, 0, 10, H));
        int mono = bitmap.getPixel(2, 2);
        assertEquals(Color.red(mono), Color.blue(mono));
        assertEquals(colour, bitmap.getPixel(15, 2));
    }
}
