/*
 * Checks ScreenLayoutUtil's ratio lookup, its centred ratio box and its grid division against
 * rectangles worked out by hand.
 */
package com.android.jcam.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.graphics.Rect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScreenLayoutUtilTest {
    @Test
    public void ratioBoxIsCentredOnTheLongSide() {
        // The ratios are compared with zero delta, so getRatio must return exactly these float
        // quotients.
        assertEquals(4f / 3f, ScreenLayoutUtil.getRatio(ScreenLayoutUtil.ScreenLayout.Ratio_4to3), 0f);
        assertEquals(1f, ScreenLayoutUtil.getRatio(ScreenLayoutUtil.ScreenLayout.Ratio_1to1), 0f);
        // Landscape 1600x900 keeps the full height: the width is 900 × 4/3 = 1200, centred with
        // (1600 − 1200) / 2 = 200 on each side.
        assertEquals(new Rect(200, 0, 1400, 900), ScreenLayoutUtil.getRectByRatio(1600, 900, 4f / 3f));
        // Portrait 720x1440 keeps the full width: the height is 720 × 4/3 = 960, centred from
        // (1440 − 960) / 2 = 240.
        assertEquals(new Rect(0, 240, 720, 1200), ScreenLayoutUtil.getRectByRatio(720, 1440, 4f / 3f));
    }

    @Test
    public void gridCellsAreEvenAndTheLastOnesClipped() {
        // 101 / 3 = 33 rounds up to 34; the last column ends at the rect's own edge
        Rect[] cells = ScreenLayoutUtil.makeDivisionRect(new Rect(10, 0, 111, 61), 2, 3, false);
        // Rows here are 30 tall, and the second row runs on to the rect's bottom at 61.
        assertArrayEquals(new Rect[]{
                new Rect(10, 0, 44, 30), new Rect(44, 0, 78, 30), new Rect(78, 0, 111, 30),
                new Rect(10, 30, 44, 61), new Rect(44, 30, 78, 61), new Rect(78, 30, 111, 61)}, cells);
        // rotated: column by column, bottom row first
        Rect[] rotated = ScreenLayoutUtil.makeDivisionRect(new Rect(10, 0, 111, 61), 2, 3, true);
        assertArrayEquals(new Rect[]{cells[3], cells[0], cells[4], cells[1], cells[5], cells[2]}, rotated);
    }
}
