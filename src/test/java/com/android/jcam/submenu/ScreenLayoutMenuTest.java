/*
 * Checks, without the Android runtime, that each multi-filter layout's default set has one filter
 * id per cell, rows times columns. Each of those ids, and each id in the default favourites
 * string, must be a filter menu id.
 */
package com.android.jcam.submenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.jcam.ui.ImageMenuItem;

import org.junit.Test;

import java.util.HashSet;
import java.util.Set;

public class ScreenLayoutMenuTest {
    @Test
    public void everyMultiFilterCellGetsAFilterOfTheMenu() {
        Set<Integer> filters = new HashSet<>();
        for (ImageMenuItem item : FilterMenu.getItems()) {
            filters.add(item.mId);
        }
        for (ScreenLayoutMenu.ScreenLayoutItem item : ScreenLayoutMenu.MULTIFILTER_ITEMS) {
            int[] set = ScreenLayoutMenu.getDefaultMultiFilterSet(item);
            assertEquals(item.mRow * item.mCol, set.length);
            for (int id : set) {
                assertTrue("layout " + item.mId + " names filter " + id, filters.contains(id));
            }
        }
        // The default list is a single string of ids separated by spaces.
        for (String id : FavoriteManager.getDefaultList().split(" ")) {
            assertTrue(filters.contains(Integer.parseInt(id)));
        }
    }
}
