package com.android.jcam.submenu;

import android.app.Activity;
import android.view.View;

import com.android.jcam.ui.ImageMenuItem;

/**
 * Base of a menu bar whose extra items open in a submenu layout found under the root view.
 */
public abstract class SubMenuController {
    protected Activity mActivity;
    protected View mRootView;

    public SubMenuController(Activity activity, View root) {
        mActivity = activity;
        mRootView = root;
    }

    /** The layout that showSubMenu shows and hides. */
    protected abstract View getSubMenuLayout();

    /** A click on open shows the submenu, one on close hides it; either may be null. */
    public void setShowMenuTrigger(View open, View close) {
        if (open != null) {
            open.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showSubMenu(true);
                }
            });
        }
        if (close != null) {
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showSubMenu(false);
                }
            });
        }
    }

    public void showSubMenu(boolean show) {
        View layout = getSubMenuLayout();
        // getSubMenuLayout may return null; then showing or hiding does nothing.
        if (layout != null) {
            // GONE, not INVISIBLE, so the hidden submenu takes no space in the layout.
            layout.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /** The index of the item with that id, or -1. */
    protected int getItemIndexById(ImageMenuItem[] items, int id) {
        // items and each entry must be non-null; with repeated ids the first match wins.
        for (int i = 0; i < items.length; i++) {
            if (items[i].mId == id) {
                return i;
            }
        }
        return -1;
    }
}
