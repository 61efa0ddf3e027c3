/*
 * Defines the selectable screen layouts as two static tables of ScreenLayoutItem, each entry
 * pairing a unique integer id and an icon with an aspect ratio and a grid of columns and rows.
 * MULTICAPTURE_ITEMS holds the grids flagged as single-filter, and MULTIFILTER_ITEMS holds the
 * grids flagged as multi-filter. getDefaultMultiFilterSet maps a multi-filter item's id to one
 * starting filter id per grid cell. The item's mId, set through the ImageMenuItem constructor, is
 * the only key that ties a table entry to its default set, so an id constant, its table entry and
 * its switch case must be changed together.
 */
package com.android.jcam.submenu;

import android.util.Log;

import com.android.jcam.ui.ImageMenuItem;
import com.android.jcam.util.ScreenLayoutUtil;
import com.infinityApp.sweet_selfie_camera_photo.R;

public class ScreenLayoutMenu {
    private static final String TAG = "ScreenLayoutMenu";

    /**
     * Ids are grouped by range so that none repeat across both tables: plain 4:3 grids use 0 to 6,
     * plain 1:1 grids use 10 to 16, multi-filter 4:3 grids use 101 to 112 and multi-filter 1:1
     * grids use 211 to 222. In each name the first number is the column count and the second is
     * the row count, matching the col, row order of the ScreenLayoutItem constructor.
     */
    static final int LAYOUT_4to3 = 0;
    static final int LAYOUT_4to3_2by1 = 1;
    static final int LAYOUT_4to3_3by1 = 2;
    static final int LAYOUT_4to3_1by2 = 3;
    static final int LAYOUT_4to3_1by3 = 4;
    static final int LAYOUT_4to3_2by2 = 5;
    static final int LAYOUT_4to3_3by3 = 6;
    /**
     * The _F ids are the ones getDefaultMultiFilterSet switches on; an _F id that has no case
     * there gets a null set.
     */
    static final int LAYOUT_4to3_2by1_F = 101;
    static final int LAYOUT_4to3_3by1_F = 102;
    static final int LAYOUT_4to3_4by1_F = 103;
    static final int LAYOUT_4to3_5by1_F = 104;
    static final int LAYOUT_4to3_6by1_F = 105;
    static final int LAYOUT_4to3_1by2_F = 106;
    static final int LAYOUT_4to3_1by3_F = 107;
    static final int LAYOUT_4to3_1by4_F = 108;
    static final int LAYOUT_4to3_1by5_F = 109;
    static final int LAYOUT_4to3_1by6_F = 110;
    static final int LAYOUT_4to3_2by2_F = 111;
    static final int LAYOUT_4to3_3by3_F = 112;

    static final int LAYOUT_1to1 = 10;
    static final int LAYOUT_1to1_2by1 = 11;
    static final int LAYOUT_1to1_3by1 = 12;
    static final int LAYOUT_1to1_1by2 = 13;
    static final int LAYOUT_1to1_1by3 = 14;
    static final int LAYOUT_1to1_2by2 = 15;
    static final int LAYOUT_1to1_3by3 = 16;
    static final int LAYOUT_1to1_2by1_F = 211;
    static final int LAYOUT_1to1_3by1_F = 212;
    static final int LAYOUT_1to1_4by1_F = 213;
    static final int LAYOUT_1to1_5by1_F = 214;
    static final int LAYOUT_1to1_6by1_F = 215;
    static final int LAYOUT_1to1_1by2_F = 216;
    static final int LAYOUT_1to1_1by3_F = 217;
    static final int LAYOUT_1to1_1by4_F = 218;
    static final int LAYOUT_1to1_1by5_F = 219;
    static final int LAYOUT_1to1_1by6_F = 220;
    static final int LAYOUT_1to1_2by2_F = 221;
    static final int LAYOUT_1to1_3by3_F = 222;

    /**
     * A menu entry that adds layout data to the id and icon of ImageMenuItem; the grid's cell
     * count is mCol * mRow, for example 3 for a 3by1 entry. Its fields are public and writable,
     * and each entry of the static tables is one shared instance.
     */
    public static class ScreenLayoutItem extends ImageMenuItem {
        public ScreenLayoutUtil.ScreenLayout mRatio;

        public int mRow;
        public int mCol;
        public boolean mIsMultiFilter;

        /**
         * Takes the column count before the row count, so new ScreenLayoutItem(LAYOUT_4to3_2by1,
         * ..., 2, 1, false) gives mCol 2 and mRow 1; swapping the two arguments would transpose
         * the grid without any error.
         */
        public ScreenLayoutItem(int id, int resId,
                ScreenLayoutUtil.ScreenLayout ratio,
                int col, int row, boolean isMultiFilter) {
            super(id, resId);
            mRatio = ratio;
            mRow = row;
            mCol = col;
            mIsMultiFilter = isMultiFilter;
        }
    };

    /**
     * Seven 4:3 grids followed by seven 1:1 grids, all with mIsMultiFilter false; the 1by1 entries
     * are the undivided frame. None of these ids has a case in getDefaultMultiFilterSet, so
     * passing one of them returns null.
     */
    public static final ScreenLayoutItem[] MULTICAPTURE_ITEMS = {
            new ScreenLayoutItem(LAYOUT_4to3,
                    R.drawable.ic_screenlayout_4to3,
                    ScreenLayoutUtil.ScreenLayout.Ratio_4to3,
                    1, 1, false),
            new ScreenLayoutItem(LAYOUT_4to3_2by1,
                    R.drawable.ic_screenlayout_4to3_2by1,
                    ScreenLayoutUtil.ScreenLayout.Ratio_4to3,
                    2, 1, false),
            new ScreenLayoutItem(LAYOUT_4to3_3by1,
                    R.drawable.ic_screenlayout_4to3_3by1,
                    ScreenLayoutUtil.ScreenLayout.Ratio_4to3,
                    3, 1, false),
            new ScreenLayoutItem(LAYOUT_4to3_1by2,
                    R.drawable.ic_screenlayout_4to3_1by2,
                    ScreenLayoutUtil.ScreenLayout.Ratio_4to3,
                    1, 2, false),
            new ScreenLayoutItem(LAYOUT_4to3_1by3,
                    R.drawable.ic_screenlayout_4to3_1by3,
                    ScreenLayoutUtil.ScreenLayout.Ratio_4to3,
                    1, 3, false),
            new ScreenLayoutItem(LAYOUT_4to3_2by2,
                    R.drawable.ic_screenlayout_4to3_2by2,
                    ScreenLayoutUtil.ScreenLayout.Ratio_4to3,
                    2, 2, false),
            new ScreenLayoutItem(LAYOUT_4to3_3by3,
                    R.drawable.ic_screenlayout_4to3_3by3,
                    ScreenLayoutUtil.ScreenLayout.Ratio_4to3,
                    3, 3, false),

            new ScreenLayoutItem(LAYOUT_1to1,
                    R.drawable.ic_screenlayout_1to1,
                    ScreenLayoutUtil.ScreenLayout.Ratio_1to1,
                    1, 1, false),
            new ScreenLayoutItem(LAYOUT_1to1_2by1,
                    R.drawable.ic_screenlayout_1to1_2by1,
                    ScreenLayoutUtil.ScreenLayout.Ratio_1to1,
                    2, 1, false),
            new ScreenLayoutItem(LAYOUT_1to1_3by1,
                    R.drawable.ic_screenlayout_1to1_3by1,
                    ScreenLayoutUtil.ScreenLayout.Ratio_1to1,
                    3, 1, false),
            new ScreenLayoutItem(LAYOUT_1to1_1by2,
                    R.drawable.ic_screenlayout_1to1_1by2,
                    ScreenLayoutUtil.ScreenLayout.Ratio_1to1,
                    1, 2, false),
            new ScreenLayoutItem(LAYOUT_1to1_1by3,
                    R.drawable.ic_screenlayout_1to1_1by3,
                    ScreenLayoutUtil.ScreenLayout.Ratio_1to1,
                    1, 3, false),
            new ScreenLayoutItem(LAYOUT_1to1_2by2,
                    R.drawable.ic_screenlayout_1to1_2by2,
                    ScreenLayoutUtil.ScreenLayout.Ratio_1to1,
                    2, 2, false),
            new ScreenLayoutItem(LAYOUT_1to1_3by3,
                    R.drawable.ic_screenlayout_1to1_3by3,
                    ScreenLayoutUtil.ScreenLayout.Ratio_1to1,
                    3, 3, false),
    };

    /**
     * Seven 4:3 and seven 1:1 multi-filter grids, all with mIsMultiFilter true, listed by grid
     * shape rather than by id. Each id here has a case in getDefaultMultiFilterSet whose array
     * length equals mCol * mRow, for example four ids for the 2by2 entries and two for the 2by1
     * entries.
     */
    public static final ScreenLayoutItem[] MULTIFILTER_ITEMS = {
            new ScreenLayoutItem(LAYOUT_4to3_2by1_F,
                    R.drawable.ic_screenlayout_f_4to3_2by1,
                    ScreenLayoutUtil.ScreenLayout.Ratio_4to3,
                    2, 1, true),
            new ScreenLayoutItem(LAYOUT_4to3_1by2_F,
                    R.drawable.ic_screenlayout_f_4to3_1by2,
                    ScreenLayoutUtil.ScreenLayout.Ratio_4to3,
                    1, 2, true),
            new ScreenLayoutItem(LAYOUT_4to3_3by1_F,
                    R.drawable.ic_screenlayout_f_4to3_3by1,
                    ScreenLayoutUtil.ScreenLayout.Ratio_4to3,
                    3, 1, true),
            new ScreenLayoutItem(LAYOUT_4to3_1by3_F,
                    R.drawable.ic_screenlayout_f_4to3_1by3,
                    ScreenLayoutUtil.ScreenLayout.Ratio_4to3,
                    1, 3, true),
            new ScreenLayoutItem(LAYOUT_4to3_4by1_F,
                    R.drawable.ic_screenlayout_f_4to3_4by1,
                    ScreenLayoutUtil.ScreenLayout.Ratio_4to3,
                    4, 1, true),
            new ScreenLayoutItem(LAYOUT_4to3_1by4_F,
                    R.drawable.ic_screenlayout_f_4to3_1by4,
                    ScreenLayoutUtil.ScreenLayout.Ratio_4to3,
                    1, 4, true),
            new ScreenLayoutItem(LAYOUT_4to3_2by2_F,
                    R.drawable.ic_screenlayout_f_4to3_2by2,
                    ScreenLayoutUtil.ScreenLayout.Ratio_4to3,
                    2, 2, true),

            new ScreenLayoutItem(LAYOUT_1to1_2by1_F,
                    R.drawable.ic_screenlayout_f_1to1_2by1,
                    ScreenLayoutUtil.ScreenLayout.Ratio_1to1,
                    2, 1, true),
            new ScreenLayoutItem(LAYOUT_1to1_1by2_F,
                    R.drawable.ic_screenlayout_f_1to1_1by2,
                    ScreenLayoutUtil.ScreenLayout.Ratio_1to1,
                    1, 2, true),
            new ScreenLayoutItem(LAYOUT_1to1_3by1_F,
                    R.drawable.ic_screenlayout_f_1to1_3by1,
                    ScreenLayoutUtil.ScreenLayout.Ratio_1to1,
                    3, 1, true),
            new ScreenLayoutItem(LAYOUT_1to1_1by3_F,
                    R.drawable.ic_screenlayout_f_1to1_1by3,
                    ScreenLayoutUtil.ScreenLayout.Ratio_1to1,
                    1, 3, true),
            new ScreenLayoutItem(LAYOUT_1to1_4by1_F,
                    R.drawable.ic_screenlayout_f_1to1_4by1,
                    ScreenLayoutUtil.ScreenLayout.Ratio_1to1,
                    4, 1, true),
            new ScreenLayoutItem(LAYOUT_1to1_1by4_F,
                    R.drawable.ic_screenlayout_f_1to1_1by4,
                    ScreenLayoutUtil.ScreenLayout.Ratio_1to1,
                    1, 4, true),
            new ScreenLayoutItem(LAYOUT_1to1_2by2_F,
                    R.drawable.ic_screenlayout_f_1to1_2by2,
                    ScreenLayoutUtil.ScreenLayout.Ratio_1to1,
                    2, 2, true),
    };

    // Returns the filter ids initially assigned to each cell of a multi-filter layout
    public static final int[] getDefaultMultiFilterSet(ScreenLayoutItem item) {
        // A new array is allocated on every call, so a caller can edit the returned set without
        // changing what later calls return.
        int[] defaultSet;
        // Dispatches on the item id alone; mRatio, mCol and mRow are not read, so each array has
        // the right length only because its case was written to match its grid's cell count.
        switch (item.mId) {
            case LAYOUT_4to3_1by2_F:
                defaultSet = new int[]{305,
                        225};
                break;
            // One id per cell, so three ids for the single-column, three-row grid.
            case LAYOUT_4to3_1by3_F:
                defaultSet = new int[]{2021,
                        132, 201};
                break;
            case LAYOUT_4to3_1by4_F:
                defaultSet = new int[]{60,
                        59, 128,
                        99};
                break;
            case LAYOUT_4to3_2by1_F:
                defaultSet = new int[]{203,
                        24};
                break;
            // Four ids for the two-by-two grid; the 1:1 2by2 case below uses the same four ids in
            // the same order.
            case LAYOUT_4to3_2by2_F:
                defaultSet = new int[]{54,
                        132,
                        56,
                        206};
                break;
            case LAYOUT_4to3_3by1_F:
                defaultSet = new int[]{54,
                        2201,
                        303};
                break;
            // Four ids for the four-column, single-row grid, in cell order.
            case LAYOUT_4to3_4by1_F:
                defaultSet = new int[]{2018,
                        2019,
                        224,
                        2053};
                break;
            case LAYOUT_1to1_1by2_F:
                defaultSet = new int[]{132,
                        211};
                break;
            case LAYOUT_1to1_1by3_F:
                defaultSet = new int[]{19,
                        86,
                        88};
                break;
            case LAYOUT_1to1_1by4_F:
                defaultSet = new int[]{24,
                        23,
                        19,
                        26};
                break;
            case LAYOUT_1to1_2by1_F:
                defaultSet = new int[]{19,
                        221};
                break;
            case LAYOUT_1to1_2by2_F:
                defaultSet = new int[]{54,
                        132,
                        56,
                        206};
                break;
            case LAYOUT_1to1_3by1_F:
                defaultSet = new int[]{90,
                        132,
                        86};
                break;
            case LAYOUT_1to1_4by1_F:
                defaultSet = new int[]{102,
                        101,
                        2201,
                        44};
                break;
            // Reached for every MULTICAPTURE_ITEMS entry and for any _F id without a case, such as
            // LAYOUT_4to3_3by3_F; the null result is only logged, not thrown, so callers must
            // check for it.
            default:
                defaultSet = null;
                Log.e(TAG, "default multi filters are null");
                break;
        }
        return defaultSet;
    }
}
