/*
 * Builds every filter the filter menu offers through GLFilterType.getFilterSet and checks that
 * each draws a frame of its input size. It also checks that each call makes a new object, that ids
 * 0 and 12345 give null, and that each listed filter class is reached from some menu id by walking
 * nested groups. Further tests cover how GLFilterHolga feeds its inner outputs to its overlay, how
 * GLFilterThreeInput fills its texture slots, and values of GLFilterToneCurve's table.
 */
package com.android.jcam.gl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.PointF;
import android.opengl.GLES20;

import com.android.jcam.submenu.FilterMenu;
import com.android.jcam.ui.ImageMenuItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Robolectric fakes GL: programs, textures and framebuffers get ids but nothing is drawn, so these
 * follow the filters' wiring, not their pixels.
 */
@RunWith(RobolectricTestRunner.class)
public class GLFilterTypeTest {
    private final Context mContext = RuntimeEnvironment.getApplication();

    @Test
    public void everyMenuFilterDrawsToAFrameOfItsInputSize() {
        List<GLFilterBase> reached = new ArrayList<>();
        for (ImageMenuItem item : FilterMenu.getItems()) {
            GLFilterBase filter = GLFilterType.getFilterSet(mContext, item.mId);
            // A second call for the same id must return a distinct object, not a cached one.
            assertNotSame(filter, GLFilterType.getFilterSet(mContext, item.mId));
            filter.setOutputSize(72, 128);
            // The input texture has no pixel data; under the fake GL only its id and 72x128 size
            // matter.
            filter.setInputFrameBuffer(GlUtil.createImageTexture(null, 72, 128, GLES20.GL_RGBA));
            filter.draw();
            GLFrameBuffer out = filter.getOutputFrame();
            // A nonzero texture id shows the output frame was really allocated, not left empty.
            assertTrue("filter " + item.mId, out.getWidth() == 72 && out.getHeight() == 128 && out.getTexture() != 0);
            // Inner filters of groups are gathered too, so classes used only inside a group still
            // count as reached.
            collect(filter, reached);
        }
        assertNull(GLFilterType.getFilterSet(mContext, 0));
        assertNull(GLFilterType.getFilterSet(mContext, 12345));

        // Each class here must be an instance of some filter gathered above, or the test names the
        // class that no id reaches.
        for (Class<?> type : Arrays.asList(GLFilterCold.class, GLFilterVivid.class, GLFilterPhotoshop.class,
                GLFilterColorGrayScale.class, GLFilterColorLinear.class, GLFilterColorOverlay.class,
                GLFilterColorScreen.class, GLFilterColorSoftLight.class, GLFilterColorSelective.class,
                GLFilterBlendExclusion.class, GLBlendColorHue.class, GLFilterSketch.class, GLFilterCircle.class,
                GLFilterGlow.class, GLFilterHolga.class, GLFilterLove.class, GLFilterFood.class, GLFilterNight.class,
                GLFilterSoftElegance.class, GLFilterDehaze.class, GLFilterBilateralBlur.class,
                GLFilterOverlayImage.class, GLFilterGaussianSelectiveBlur.class, GLFilterTwoPass.class,
                GLFilterTextureSampling.class)) {
            boolean found = false;
            for (GLFilterBase filter : reached) {
                // The |= keeps found true once any gathered filter matches.
                found |= type.isInstance(filter);
            }
            assertTrue(type.getSimpleName() + " is reached from no id", found);
        }
    }

    /**
     * Adds the filter, then recurses depth first into each GLFilterGroup's mFilters, so groups
     * nested in groups are walked too.
     */
    private static void collect(GLFilterBase filter, List<GLFilterBase> into) {
        into.add(filter);
        if (filter instanceof GLFilterGroup) {
            for (GLFilterBase child : ((GLFilterGroup) filter).mFilters) {
                collect(child, into);
            }
        }
    }

    @Test
    public void holgaOverlaysTheBlurredCopy() {
        GLFilterHolga holga = new GLFilterHolga();
        holga.setOutputSize(72, 128);
        holga.setInputFrameBuffer(GlUtil.createImageTexture(null, 72, 128, GLES20.GL_RGBA));
        holga.draw();
        // The fourth inner filter is the two-input overlay; its first source must be the second
        // filter's output and its second the third's.
        GLFilterTwoInput overlay = (GLFilterTwoInput) holga.mFilters.get(3);
        assertEquals(holga.mFilters.get(1).getOutputTexture(), overlay.mFilterSourceTexture);
        assertEquals(holga.mFilters.get(2).getOutputTexture(), overlay.mFilterSourceTexture2);
    }

    @Test
    public void threeInputTakesChainedInputsInSlotsOneThenTwo() throws Exception {
        GLFilterThreeInput compose = new GLFilterThreeInput(GLFilterNight.COMPOSITING_FRAGMENT_SHADER);
        Field third = GLFilterThreeInput.class.getDeclaredField("mFilterSourceTexture3");
        third.setAccessible(true);
        // With no draw yet, the first chained input lands in slot 2 and the next in slot 3.
        compose.setInputFrameBuffer(5);
        compose.setInputFrameBuffer(6);
        assertEquals(5, compose.mFilterSourceTexture2);
        assertEquals(6, third.getInt(compose));
        // a drawn frame starts the next one's chain at slot 1 again
        compose.setOutputSize(72, 128);
        compose.draw();
        compose.setInputFrameBuffer(7);
        assertEquals(7, compose.mFilterSourceTexture2);
    }

    @Test
    public void toneCurvePassesThroughItsPointsAndIsFlatBeyondThem() {
        // Points are given out of order. 0.2 * 255 = 51 maps to 0 and 68 maps to 128. Input 10
        // lies left of the lowest point and stays at its level 0, and 255 maps to 255.
        int[] curve = GLFilterToneCurve.getCurve(new PointF[]{new PointF(1.0f, 1.0f),
                new PointF(68f / 255f, 128f / 255f), new PointF(0.2f, 0.0f)});
        assertArrayEquals(new int[]{0, 0, 128, 255}, new int[]{curve[10], curve[51], curve[68], curve[255]});
        // Just the two end points give the identity curve, so 100 stays 100.
        int[] identity = GLFilterToneCurve.getCurve(new PointF[]{new PointF(0f, 0f), new PointF(1f, 1f)});
        assertEquals(100, identity[100]);
    }
}
