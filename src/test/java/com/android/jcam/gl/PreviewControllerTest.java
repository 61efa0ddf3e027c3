/*
 * Drives PreviewController without GL and inspects its GLPreviewRenderer through private fields
 * read by reflection. It covers frame sizes swapped for sideways cameras, a multi-filter grid
 * built one filter per cell and left again, and a second GLMultiFilter grid replacing the first.
 * It also covers a replaced mask queued for deletion, a frame drawn after the surface is
 * destroyed, and where the slider value goes.
 */
package com.android.jcam.gl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.android.jcam.submenu.MaskMenu;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The controller's state rules, with no surface (init() without a view), as before GL starts.
 */
@RunWith(RobolectricTestRunner.class)
public class PreviewControllerTest {
    private PreviewController mController;
    private GLPreviewRenderer mRenderer;

    @Before
    public void setUp() throws Exception {
        mController = new PreviewController(RuntimeEnvironment.getApplication());
        mController.init();
        mRenderer = field(mController, "mRenderer");
    }

    @Test
    public void frameSizeIsSwappedWhenTheCameraIsSideways() {
        // 1280x720 at 90 degrees becomes 720x1280. 180 keeps the 1280 width, and 270 swaps again
        // to 720.
        mController.setFrameSize(1280, 720, 90);
        assertEquals(720, mRenderer.getFrameWidth());
        assertEquals(1280, mRenderer.getFrameHeight());
        mController.setFrameSize(1280, 720, 180);
        assertEquals(1280, mRenderer.getFrameWidth());
        mController.setFrameSize(1280, 720, 270);
        assertEquals(720, mRenderer.getFrameWidth());
    }

    @Test
    public void multiFilterGetsOneFilterPerCellAndChangesOneCell() throws Exception {
        mController.setFilterId(19);
        // A 2x2 grid with four ids, one per cell in order. Id 0 still yields a cell, a plain
        // GLFilterBase, though getFilterSet returns null for 0.
        mController.setMultiFilter(2, 2, new int[]{54, 132, 0, 206});
        assertTrue(mController.isMultiFilter());
        List<GLFilterBase> queue = field(mRenderer, "mFilterQueue");
        // The whole grid is one entry in the renderer's queue, not four.
        assertEquals(1, queue.size());
        GLMultiFilter multi = (GLMultiFilter) queue.get(0);
        assertTrue(multi.mFilters.get(0) instanceof GLFilterColorGrayScale);
        assertTrue(multi.mFilters.get(1) instanceof GLFilterNight);
        assertSame(GLFilterBase.class, multi.mFilters.get(2).getClass());
        assertTrue(multi.mFilters.get(3) instanceof GLFilterBilateralBlur);

        // Only cell 2 is rebuilt; cell 0 keeps its filter, as checked just after.
        mController.changeMultiFilterAt(2, 102);
        assertTrue(multi.mFilters.get(2) instanceof GLFilterHolga);
        assertTrue(multi.mFilters.get(0) instanceof GLFilterColorGrayScale);

        // leaving the grid puts the current single filter back
        mController.setMultiFrame(1, 1);
        assertFalse(mController.isMultiFilter());
        // Back to one entry, now the single filter again.
        assertEquals(1, queue.size());
        assertTrue(queue.get(0) instanceof GLFilterCold);
    }

    @Test
    public void aSecondGridReplacesTheFirstOne() {
        GLMultiFilter multi = new GLMultiFilter();
        multi.setMultiFilter(1, 1, new ArrayList<GLFilterBase>(Arrays.asList(new GLFilterCold())));
        List<GLFilterBase> grid = Arrays.asList(new GLFilterGrayscale(), new GLFilterContrast(1.3f));
        multi.setMultiFilter(2, 1, new ArrayList<>(grid));
        // The list equals exactly the second grid's two filters, so the first grid's filter was
        // dropped, not kept alongside.
        assertEquals(grid, multi.mFilters);
    }

    @Test
    public void aNewMaskQueuesTheOldOneForDeletion() throws Exception {
        mController.changeMask(MaskMenu.ITEMS[1]);
        GLFilterOverlayMask first = field(mRenderer, "mOverlayMaskFilter");
        mController.changeMask(MaskMenu.ITEMS[2]);
        List<GLFilterBase> deleteQueue = field(mRenderer, "mDeleteFilterQueue");
        // The mask from the first change must be waiting in the delete queue after the second.
        assertTrue(deleteQueue.contains(first));
    }

    @Test
    public void aFrameAfterTheSurfaceIsDestroyedDrawsNothing() {
        mController.setFrameSize(1280, 720, 90);
        mRenderer.onSurfaceCreated(null, null);
        mController.surfaceDestroyed(null);
        // No assertion: the test passes if drawing a frame after surfaceDestroyed throws nothing.
        mRenderer.onDrawFrame(null);
    }

    @Test
    public void sliderDrivesAFilterThatTakesItOrElseTheMix() throws Exception {
        GLFilterBlendDissolve mix = field(mRenderer, "mMixFilter");
        List<GLFilterBase> queue = field(mRenderer, "mFilterQueue");

        mController.setFilterId(19);
        // Filter 19 takes the value itself, so the mix stays at its full amount of 1.0.
        mController.setFilterValue(0.3f);
        assertEquals(0.3f, queue.get(0).getValue(), 0f);
        assertEquals(1.0f, mix.getAmount(), 0f);

        // the value stays when the filter changes
        mController.setFilterId(225);
        // Filter 225 leaves the value to the mix, which gets the 0.3 set earlier without a new
        // setFilterValue.
        assertEquals(0.3f, mix.getAmount(), 0f);
    }

    @SuppressWarnings("unchecked")
    private static <T> T field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(owner);
    }
}
