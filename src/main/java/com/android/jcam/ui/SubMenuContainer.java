package com.android.jcam.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.android.jcam.submenu.SubMenuListener;
import com.infinityApp.sweet_selfie_camera_photo.R;

/**
 * A row of ImageMenuViews built from items; a tap on one, and a fling over the row, go to the
 * listener.
 */
public class SubMenuContainer extends LinearLayout implements ImageMenuView.OnMenuClickedListener {
    private SubMenuListener.OnSubMenuListener mListener;
    private GestureDetector mDetector;

    public SubMenuContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // The listener is read at fling time, so it may be set after construction; without
                // one the fling is not consumed.
                return mListener != null
                        && mListener.onFling(SubMenuContainer.this, e1, e2, velocityX, velocityY);
            }
        });
    }

    public void setOnSubMenuChangedListener(SubMenuListener.OnSubMenuListener listener) {
        mListener = listener;
    }

    /** Replaces the cells with one per item; null leaves the row empty. */
    public void buildItems(ImageMenuItem[] items) {
        // Cleared first, so rebuilding replaces the row instead of adding to it.
        removeAllViews();
        if (items == null) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (ImageMenuItem item : items) {
            // attachToRoot false returns the cell itself with this row's layout params; addView
            // below adds it once.
            ImageMenuView view = (ImageMenuView) inflater.inflate(R.layout.image_menu_view, this, false);
            view.setItem(item);
            view.setOnMenuClickedListener(this);
            addView(view);
            // Cells built before a listener is set get no onUpdateMenu.
            if (mListener != null) {
                mListener.onUpdateMenu(view);
            }
        }
    }

    @Override
    public void onMenuClicked(ImageMenuView view, ImageMenuItem menuItem) {
        if (mListener != null) {
            mListener.onMenuChanged(view, menuItem, true);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Watches the gesture only; the cells still get every event.
        mDetector.onTouchEvent(ev);
        return false;
    }
}
