/*
 * Checks BitmapUtil's conversions and geometry on a 4x4 frame of four solid 2x2 blocks, so each
 * result can be read off by block colour. Conversions take the destination first and report 0 on
 * success. NV21 round trips are checked with a small per-channel tolerance; exact operations are
 * checked with equality.
 */
package com.renlarex.jdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.renlarex.jdk.datastruct.JBitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BitmapUtilTest {
    private static final int RED = 0xffc83228, GREEN = 0xff3cb446, BLUE = 0xff2846c8, GREY = 0xff808080;

    /** A 4x4 RGBA frame of four 2x2 blocks: red, green / blue, grey. */
    private static JBitmap blocks() {
        JBitmap f = new JBitmap(4, 4, 259, 0);
        int[] px = new int[16];
        for (int i = 0; i < 16; i++) {
            int x = i % 4, y = i / 4;
            px[i] = y < 2 ? (x < 2 ? RED : GREEN) : (x < 2 ? BLUE : GREY);
        }
        BitmapUtil.setPixels(f, px);
        return f;
    }

    private static int[] pixels(JBitmap f) {
        int[] px = new int[f.width * f.height];
        BitmapUtil.getPixels(f, px);
        return px;
    }

    private static void assertNear(int expected, int actual) {
        // Each of the four bytes (blue, green, red, then alpha by shift) is compared, and a
        // difference of up to 3 is allowed for the drift of the colour conversion.
        for (int shift = 0; shift < 32; shift += 8) {
            assertTrue(Integer.toHexString(actual) + " vs " + Integer.toHexString(expected),
                    Math.abs((expected >>> shift & 0xff) - (actual >>> shift & 0xff)) <= 3);
        }
    }

    @Test
    public void nv21ToRgbaAndBack() {
        JBitmap rgba = blocks();
        // NV21 stores one chroma pair per 2x2 pixels, and the blocks line up with those pairs, so
        // each block's colour can survive the round trip.
        JBitmap nv21 = new JBitmap(4, 4, 1026, 0);
        assertEquals(0, BitmapUtil.convert(nv21, rgba));
        JBitmap back = new JBitmap(4, 4, 259, 0);
        BitmapUtil.convert(back, nv21);
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        // The same NV21 data also goes to an Android Bitmap, which must match within the same
        // tolerance.
        BitmapUtil.convert(bitmap, nv21);
        int[] before = pixels(rgba), after = pixels(back);
        for (int i = 0; i < 16; i++) {
            assertNear(before[i], after[i]);
            assertNear(before[i], bitmap.getPixel(i % 4, i / 4));
        }
    }

    @Test
    public void cropResizeRotateFlip() {
        JBitmap src = blocks();
        JBitmap part = new JBitmap(2, 2, 259, 0);
        // The bottom-right 2x2 block is the grey one.
        assertEquals(0, BitmapUtil.crop(part, src, new Rect(2, 2, 4, 4)));
        assertEquals(GREY, pixels(part)[0]);
        // This rect reaches past the 4x4 source, so crop refuses with -1.
        assertEquals(-1, BitmapUtil.crop(part, src, new Rect(3, 3, 5, 5)));

        JBitmap half = new JBitmap(2, 2, 259, 0);
        // Halving keeps one pixel per uniform block, so the colours come out exact: red, green,
        // blue, then grey.
        assertEquals(0, BitmapUtil.resize(half, src));
        assertEquals(RED, pixels(half)[0]);
        assertEquals(GREEN, pixels(half)[1]);
        assertEquals(BLUE, pixels(half)[2]);

        // a quarter turn clockwise puts the top-left block top-right; three more bring it back
        JBitmap wide = new JBitmap(4, 2, 259, 0);
        BitmapUtil.crop(wide, src, new Rect(0, 0, 4, 2));
        JBitmap tall = new JBitmap(2, 4, 259, 0), again = new JBitmap(4, 2, 259, 0);
        // Rotation steps are quarter turns clockwise: new (1, 0) takes old (0, 0), which is red,
        // and new (1, 3) takes old (3, 0), which is green.
        assertEquals(0, BitmapUtil.rotate(tall, wide, 1));
        assertEquals(RED, pixels(tall)[1]);
        assertEquals(GREEN, pixels(tall)[7]);
        // a half turn into a target sized for a quarter turn (as the preview makes it) takes the turned size
        JBitmap turned = new JBitmap(2, 4, 259, 0);
        // After the half turn the target becomes 4x2, and index 7, the bottom-right pixel (3, 1),
        // takes old (0, 0), which is red.
        assertEquals(0, BitmapUtil.rotate(turned, wide, 2));
        assertEquals(4, turned.width);
        assertEquals(RED, pixels(turned)[7]);
        BitmapUtil.rotate(again, tall, 3);
        // Comparing as strings gives a readable failure message that lists every pixel.
        assertEquals(java.util.Arrays.toString(pixels(wide)), java.util.Arrays.toString(pixels(again)));

        // flipH mirrors in place: the green block moves to the top-left and the grey block to the
        // bottom-left.
        BitmapUtil.flipH(src);
        assertEquals(GREEN, pixels(src)[0]);
        assertEquals(GREY, pixels(src)[12]);
    }

    @Test
    public void nv21ColourTravelsWithItsPixels() {
        JBitmap nv21 = new JBitmap(4, 4, 1026, 0), turned = new JBitmap(4, 4, 1026, 0);
        BitmapUtil.convert(nv21, blocks());
        // Turning the square clockwise moves blue from the bottom-left to the top-left, red to the
        // top-right, grey to the bottom-left and green to the bottom-right. The colours only match
        // if chroma turns together with luma.
        BitmapUtil.rotate(turned, nv21, 1);
        int[] px = pixels(turned);
        assertNear(BLUE, px[0]);
        assertNear(RED, px[3]);
        assertNear(GREY, px[12]);
        assertNear(GREEN, px[15]);

        Bitmap bitmap = Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(RED);
        bitmap.setPixel(0, 0, BLUE);
        // This rotate takes degrees and returns a new bitmap: 4x2 becomes 2x4, and the top-left
        // blue pixel lands at the top-right.
        Bitmap rotated = BitmapUtil.rotate(bitmap, 90);
        assertEquals(2, rotated.getWidth());
        assertEquals(BLUE, rotated.getPixel(1, 0));
    }
}
