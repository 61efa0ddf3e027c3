/*
 * Makes an ImageButton that cycles through a list of icons, one per click. The list comes from a
 * typed-array resource named in the imageIds layout attribute. Each change of index sets the icon
 * and tells the listener. Only the two-argument constructor loads the list.
 */
package com.android.jcam.ui;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageButton;

import com.infinityApp.sweet_selfie_camera_photo.R;

public class MultiToggleButton extends ImageButton {
    private static final String TAG = MultiToggleButton.class.getSimpleName();

    public MultiToggleButton(android.content.Context context) {
        super(context);
    }

    public MultiToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.MultiToggleButton);

        Resources res = context.getResources();
        // The attribute holds a typed-array resource of icon ids, and 0 means no icons.
        mImageIds = getIds(res, a.getResourceId(R.styleable.MultiToggleButton_imageIds, 0));

        // Shows the first icon at inflation, before any listener can be set.
        if (mImageIds != null && mImageIds.length > 0) {
            setSelectIndex(0);
        }

        a.recycle();
    }

    public MultiToggleButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public static interface OnSelectedChangeListener {
        public void onSelectedChange(int index);
    }

    private int[] mImageIds;

    public void setOnSelectedChangeListener(OnSelectedChangeListener l) {
        mSelectedChangeListener = l;
    }

    /**
     * Click listeners run before the index moves, so they still see the old index. It wraps from
     * the last icon back to 0. With one icon or none, the index stays put.
     */
    public boolean performClick() {
        boolean invoked = super.performClick();
        if (mImageIds != null && mImageIds.length > 1) {
            mSelectIndex++;
            if (mSelectIndex >= mImageIds.length) {
                mSelectIndex = 0;
            }
            setSelectIndex(mSelectIndex);
        }
        return invoked;
    }

    /**
     * Selected index of current icon
     */
    private int mSelectIndex = 0;
    private OnSelectedChangeListener mSelectedChangeListener;

    public int getSelectIndex() {
        return mSelectIndex;
    }

    public void setSelectIndex(int index) {
        // Needs mImageIds to be loaded. An index out of range falls back to 0, and the listener is
        // told even when the index did not change.
        if (index < 0 || index >= mImageIds.length) {
            index = 0;
        }

        int id = mImageIds[index];
        setImageResource(id);
        mSelectIndex = index;
        if (mSelectedChangeListener != null) {
            mSelectedChangeListener.onSelectedChange(mSelectIndex);
        }
    }

    private int[] getIds(Resources res, int iconsRes) {
        // If no icons are provided, we're done
        if (iconsRes == 0) {
            return null;
        }

        // Load icons
        int[] ids;
        TypedArray ta = res.obtainTypedArray(iconsRes);

        int count = ta.length();
        ids = new int[count];
        for (int i = 0; i < ids.length; i++) {
            // An entry that is not a resource reference gives 0.
            ids[i] = ta.getResourceId(i, 0);
        }

        ta.recycle();
        return ids;
    }
}
