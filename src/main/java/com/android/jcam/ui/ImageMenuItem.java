/*
 * Holds a menu entry's id with an optional drawable and name resource, where INVALID_ID marks a
 * missing one.
 */
package com.android.jcam.ui;

import android.content.Context;
import android.graphics.Bitmap;

public class ImageMenuItem {
    public static final int INVALID_ID = -1;

    public int mId;
    public int mResId;
    public int mNameId;

    public ImageMenuItem(int id) {
        this(id, INVALID_ID);
    }

    public ImageMenuItem(int id, int resId) {
        this(id, resId, INVALID_ID);
    }

    public ImageMenuItem(int id, int resId, int nameId) {
        mId = id;
        mResId = resId;
        mNameId = nameId;
    }

    public String getName(Context context) {
        return hasName() ? context.getResources().getString(mNameId) : "";
    }

    public boolean hasName() {
        return mNameId != INVALID_ID;
    }

    /**
     * Returns no bitmap here, so ImageMenuView falls back to mResId.
     */
    public Bitmap getMenuBitmap(Context context) {
        return null;
    }

    public Bitmap getBitmap(Context context) {
        return null;
    }
}
