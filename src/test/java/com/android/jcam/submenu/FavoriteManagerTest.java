/*
 * Checks FavoriteManager's favourite filter ids. It covers the default list, adding and removing,
 * order-free comparison with equal, and checkValidation dropping unknown and repeated ids.
 */
package com.android.jcam.submenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FavoriteManagerTest {
    private final Context mContext = RuntimeEnvironment.getApplication();

    @Test
    public void defaultListThenAddAndRemove() {
        assertEquals(Arrays.asList(130, 201, 209), FavoriteManager.getFavoriteList(mContext));
        // The result is where the id went: 19 at the end (3), then 0 at the front (0), as the list
        // at 426 shows.
        assertEquals(3, FavoriteManager.addFavorite(mContext, 19));
        assertEquals(0, FavoriteManager.addFavorite(mContext, 0));
        FavoriteManager.removeFavoriteId(mContext, 201);
        assertEquals(Arrays.asList(0, 130, 209, 19), FavoriteManager.getFavoriteList(mContext));
        // equal ignores order: the same four ids, shuffled, still match.
        assertTrue(FavoriteManager.equal(mContext, new ArrayList<>(Arrays.asList(19, 209, 0, 130))));
    }

    @Test
    public void staleIdsArePruned() {
        FavoriteManager.setFavoriteList(mContext, new ArrayList<>(Arrays.asList(130, 7, 2201, 7)));
        // Id 7 is unknown and both copies go; 130 and 2201 stay in their order.
        FavoriteManager.checkValidation(mContext);
        assertEquals(Arrays.asList(130, 2201), FavoriteManager.getFavoriteList(mContext));
    }
}
