package com.android.jcam.submenu;

import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;

import com.android.jcam.ui.ImageMenuItem;
import com.android.jcam.ui.ImageMenuView;

public class SubMenuListener {
    /** What a SubMenuContainer reports: a chosen item, each cell it builds, and a fling over it. */
    public interface OnSubMenuListener {
        /**
         * userInteraction is true when a tap picked the item; SubMenuContainer always passes true.
         */
        void onMenuChanged(ImageMenuView view, ImageMenuItem item, boolean userInteraction);

        /**
         * Called for each new cell right after it joins the row.
         */
        void onUpdateMenu(ImageMenuView view);

        boolean onFling(View view, MotionEvent e1, MotionEvent e2, float velocityX, float velocityY);
    }

    /** The screen that has the photo to share: it gets it ready, then hands its URI. */
    public interface OnShareIntentListener {
        boolean onReadyToShare();

        Uri getShareUri();
    }
}
