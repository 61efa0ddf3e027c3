/*
 * Builds a row of dot images, one per page, in a holder and marks the current page by the views'
 * selected state. create must run before pageChanged, which selects by child index.
 */
package com.android.jcam.ui;

import android.app.Activity;
import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.infinityApp.sweet_selfie_camera_photo.R;

public class ViewPagerIndicator {

    private LinearLayout mHolder;

    public void create(Activity activity, LinearLayout holder, int selected, int pageCount) {
        mHolder = holder;
        Resources resources = activity.getResources();
        int size = resources.getDimensionPixelSize(R.dimen.page_indicator_circle_size);
        int margin = resources.getDimensionPixelSize(R.dimen.page_indicator_circle_margin);
        for (int i = 0; i < pageCount; ++i) {
            ImageView imageView = new ImageView(activity);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.setMargins(margin, 0, margin, 0);
            imageView.setLayoutParams(params);
            imageView.setImageResource(R.drawable.page_indicator);
            imageView.setSelected(i == selected);
            mHolder.addView(imageView);
        }
        mHolder.invalidate();
    }

    /**
     * Child indexes match page numbers only if the holder has no children other than the dots.
     */
    public void pageChanged(int newPage) {
        int childCount = mHolder.getChildCount();
        for (int i = 0; i < childCount; ++i) {
            View view = mHolder.getChildAt(i);
            view.setSelected(i == newPage);
        }
    }
}
