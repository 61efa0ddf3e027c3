/*
 * Static tables for the filter menu: the menu items, and the few filters sold for points. getItems
 * hands out the shared item array; getPaidItem searches the paid table by filter id.
 */
package com.android.jcam.submenu;

import com.android.jcam.ui.ImageMenuItem;
import com.infinityApp.sweet_selfie_camera_photo.R;

/**
 * The filter menu: one item per filter id. The ids are the ones ScreenLayoutMenu's default
 * multi-filter sets and FavoriteManager's default list name; the GL catalogue and the engine's
 * presets key on the same ids.
 */
public class FilterMenu {
    /**
     * Each item has a filter id, no image (INVALID_ID) and a name string per id. Every id here has
     * a case in GLFilterType.getFilterSet, so none of them yields null there.
     */
    private static final ImageMenuItem[] ITEMS = {
            new ImageMenuItem(19, ImageMenuItem.INVALID_ID, R.string.filter_19),
            new ImageMenuItem(23, ImageMenuItem.INVALID_ID, R.string.filter_23),
            new ImageMenuItem(24, ImageMenuItem.INVALID_ID, R.string.filter_24),
            new ImageMenuItem(26, ImageMenuItem.INVALID_ID, R.string.filter_26),
            new ImageMenuItem(44, ImageMenuItem.INVALID_ID, R.string.filter_44),
            new ImageMenuItem(54, ImageMenuItem.INVALID_ID, R.string.filter_54),
            new ImageMenuItem(56, ImageMenuItem.INVALID_ID, R.string.filter_56),
            new ImageMenuItem(59, ImageMenuItem.INVALID_ID, R.string.filter_59),
            new ImageMenuItem(60, ImageMenuItem.INVALID_ID, R.string.filter_60),
            new ImageMenuItem(86, ImageMenuItem.INVALID_ID, R.string.filter_86),
            new ImageMenuItem(88, ImageMenuItem.INVALID_ID, R.string.filter_88),
            new ImageMenuItem(90, ImageMenuItem.INVALID_ID, R.string.filter_90),
            new ImageMenuItem(99, ImageMenuItem.INVALID_ID, R.string.filter_99),
            new ImageMenuItem(101, ImageMenuItem.INVALID_ID, R.string.filter_101),
            new ImageMenuItem(102, ImageMenuItem.INVALID_ID, R.string.filter_102),
            new ImageMenuItem(128, ImageMenuItem.INVALID_ID, R.string.filter_128),
            new ImageMenuItem(130, ImageMenuItem.INVALID_ID, R.string.filter_130),
            new ImageMenuItem(132, ImageMenuItem.INVALID_ID, R.string.filter_132),
            new ImageMenuItem(201, ImageMenuItem.INVALID_ID, R.string.filter_201),
            new ImageMenuItem(203, ImageMenuItem.INVALID_ID, R.string.filter_203),
            new ImageMenuItem(206, ImageMenuItem.INVALID_ID, R.string.filter_206),
            new ImageMenuItem(209, ImageMenuItem.INVALID_ID, R.string.filter_209),
            new ImageMenuItem(211, ImageMenuItem.INVALID_ID, R.string.filter_211),
            new ImageMenuItem(221, ImageMenuItem.INVALID_ID, R.string.filter_221),
            new ImageMenuItem(224, ImageMenuItem.INVALID_ID, R.string.filter_224),
            new ImageMenuItem(225, ImageMenuItem.INVALID_ID, R.string.filter_225),
            new ImageMenuItem(303, ImageMenuItem.INVALID_ID, R.string.filter_303),
            new ImageMenuItem(305, ImageMenuItem.INVALID_ID, R.string.filter_305),
            new ImageMenuItem(2018, ImageMenuItem.INVALID_ID, R.string.filter_2018),
            new ImageMenuItem(2019, ImageMenuItem.INVALID_ID, R.string.filter_2019),
            new ImageMenuItem(2021, ImageMenuItem.INVALID_ID, R.string.filter_2021),
            new ImageMenuItem(2053, ImageMenuItem.INVALID_ID, R.string.filter_2053),
            new ImageMenuItem(2201, ImageMenuItem.INVALID_ID, R.string.filter_2201),
    };

    /**
     * Filters sold for points, as {filter id, item id, price}; the others are free
     * (FilterItemManager.DEFAULT_ITEM_ID).
     */
    private static final int[][] PAID_ITEMS = {
            {2053, 1, 30},
            {2201, 2, 50},
    };

    /**
     * Returns the shared array itself, not a copy, so writing into it changes the menu for every
     * caller.
     */
    public static ImageMenuItem[] getItems() {
        return ITEMS;
    }

    /** {item id, price} of a filter sold for points, or null for a free one. */
    public static int[] getPaidItem(int filterId) {
        // Linear scan; if an id were listed twice, the first row would win. getPaidItem(2201)
        // gives {2, 50} and getPaidItem(19) gives null.
        for (int[] item : PAID_ITEMS) {
            if (item[0] == filterId) {
                // A new array on each call, so callers cannot change the table.
                return new int[]{item[1], item[2]};
            }
        }
        return null;
    }
}
