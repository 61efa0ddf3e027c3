/*
 * Fills up to four share buttons and an overflow submenu with the share targets installed on the
 * device, ordered by the priority list that SnsManager stores. The constructor builds the buttons
 * once. Clicks from the buttons and from the submenu container both arrive at onMenuChanged. It
 * either opens the overflow submenu, or asks the OnShareIntentListener for a ready URI, launches
 * the target's share intent and moves that target to the front of the saved order.
 */
package com.android.jcam.submenu;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.android.jcam.ui.ImageMenuItem;
import com.android.jcam.ui.ImageMenuView;
import com.android.jcam.ui.SubMenuContainer;
import com.infinityApp.sweet_selfie_camera_photo.R;

import java.util.ArrayList;

public class SnsController extends SubMenuController implements SubMenuListener.OnSubMenuListener,
        ImageMenuView.OnMenuClickedListener {
    private static final String TAG = "SnsController";
    private static final ImageMenuItem[] MENU_ITEMS = SnsMenu.ITEMS;

    protected SubMenuListener.OnShareIntentListener mListener;
    private SubMenuContainer mSnsContainer;
    /**
     * Holds every target in priority order, installed or not; onMenuChanged reorders this array in
     * place and saves it.
     */
    private ImageMenuItem[] mItems = null;

    public void setOnShareIntentListener(SubMenuListener.OnShareIntentListener listener) {
        mListener = listener;
    }

    public SnsController(Activity activity, View root) {
        super(activity, root);
        initUI();
    }

    /**
     * The container lookup runs only once, but the buttons are rebuilt on every call.
     */
    private void initUI() {
        if (mSnsContainer == null) {
            mSnsContainer = (SubMenuContainer) mRootView.findViewById(R.id.sns_container);
            mSnsContainer.setOnSubMenuChangedListener(this);
        }

        buildSnsItems();
        setShowMenuTrigger(null, getSubMenuLayout().findViewById(R.id.btn_submenu_close));
    }

    /**
     * Binds one item to the button with the given view id and makes that button visible; a missing
     * view is skipped and null is returned.
     */
    private ImageMenuView setItemToView(int resId, ImageMenuItem item) {
        ImageMenuView v = (ImageMenuView) mRootView.findViewById(resId);
        if (v != null) {
            v.setItem(item);
            v.setOnMenuClickedListener(this);
            v.setVisibility(View.VISIBLE);
        }
        return v;
    }

    private void buildSnsItems() {

        // Keep only the installed targets, in stored priority order
        mItems = getSnsListByPriority();
        ArrayList<ImageMenuItem> itemList = new ArrayList<ImageMenuItem>();

        // Availability is checked against intents built with no URI, so this step only asks
        // whether some activity can receive the target's intent.
        for (int i = 0; i < mItems.length; i++) {
            if (SnsManager.isSnsAvailable(mActivity, mItems[i].mId)) {
                itemList.add(mItems[i]);
            }
        }

        // With no installed target, no button is bound and the container is not built.
        if (!itemList.isEmpty()) {
            ImageMenuItem[] items = new ImageMenuItem[itemList.size()];
            itemList.toArray(items);

            int snsCount = items.length;
            ImageMenuItem[] toSnsMenu = null;
            if (snsCount >= 1) {
                setItemToView(R.id.btn_share1, items[0]);
            }

            if (snsCount >= 2) {
                setItemToView(R.id.btn_share2, items[1]);
            }

            if (snsCount >= 3) {
                setItemToView(R.id.btn_share3, items[2]);
            }

            if (snsCount == 4) {
                setItemToView(R.id.btn_share4, items[3]);
            } else if (snsCount > 4) {
                // The fourth slot opens a submenu with the remaining targets
                ImageMenuItem more = SnsMenu.getMoreItem();
                setItemToView(R.id.btn_share4, more);

                // For example, with six installed targets, buttons one to three take items 0 to 2,
                // the fourth button shows the more item and the submenu receives items 3 to 5.
                // With four or fewer targets, toSnsMenu stays null when it is passed to
                // buildItems.
                toSnsMenu = new ImageMenuItem[snsCount - 3];
                for (int i = 3; i < snsCount; i++) {
                    toSnsMenu[i - 3] = items[i];
                }
            }

            mSnsContainer.buildItems(toSnsMenu);
        }
    }

    private ImageMenuItem[] getSnsListByPriority() {
        ImageMenuItem[] menuItems = null;

        ArrayList<Integer> sortedSnsList = SnsManager.getSnsList(mActivity, MENU_ITEMS);

        // The stored order is used only if it lists exactly as many ids as MENU_ITEMS; otherwise
        // the default order is saved and returned.
        if (sortedSnsList == null || sortedSnsList.size() != MENU_ITEMS.length) {
            SnsManager.setSnsList(mActivity, MENU_ITEMS);
            // Returns a copy because onMenuChanged reorders mItems in place, which would otherwise
            // reorder the shared SnsMenu.ITEMS.
            return MENU_ITEMS.clone();
        }

        menuItems = new ImageMenuItem[sortedSnsList.size()];

        for (int i = 0; i < sortedSnsList.size(); i++) {

            boolean itemOk = false;
            int id = sortedSnsList.get(i);
            for (int j = 0; j < MENU_ITEMS.length; j++) {
                if (id == MENU_ITEMS[j].mId) {
                    menuItems[i] = MENU_ITEMS[j];
                    itemOk = true;
                    break;
                }
            }

            // A stored id with no matching item discards the whole stored order and restores the
            // default one.
            if (!itemOk) {
                Log.e(TAG, "could not find the SNS item for sorting");
                SnsManager.setSnsList(mActivity, MENU_ITEMS);
                return MENU_ITEMS.clone();
            }
        }

        return menuItems;
    }

    public void initialize() {
    }

    @Override
    protected View getSubMenuLayout() {
        return mRootView.findViewById(R.id.submenu_sns);
    }

    @Override
    public void onMenuClicked(ImageMenuView view, ImageMenuItem item) {
        onMenuChanged(view, item, true);
    }

    @Override
    public void onMenuChanged(ImageMenuView view, ImageMenuItem item, boolean userInteraction) {
        Log.d(TAG, "onSubMenuChanged()");
        if (item == null) {
            return;
        }

        // The overflow item carries no share action; it only opens the submenu that buildSnsItems
        // filled.
        if (item.mId == SnsMenu.SNS_MORE) {
            showSubMenu(true);
        } else {
            // onReadyToShare must return true before getShareUri is asked for a URI; a missing
            // listener cancels the share.
            if (mListener == null || !mListener.onReadyToShare()) {
                Log.e(TAG, "failed to ready to share");
                return;
            }
            Uri uri = mListener.getShareUri();
            if (uri != null) {
                Intent intent = SnsManager.getIntentById(mActivity, item.mId, uri);
                if (intent != null) {
                    // The generic share target is wrapped in a system chooser so that the user
                    // picks the receiving app.
                    if (item.mId == SnsMenu.SNS_SHARE) {
                        intent = Intent.createChooser(intent,
                                mActivity.getString(R.string.share_as_photo));
                    }
                    mActivity.startActivity(intent);

                    // Sort mItems for next time
                    mItems = SnsManager.sortbySelectedIndex(mItems, getItemIndexById(mItems, item.mId));
                    SnsManager.setSnsList(mActivity, mItems);
                }
            } else {
                Log.e(TAG, "share uri is null");
            }
        }
    }

    @Override
    public void onUpdateMenu(ImageMenuView view) {
    }

    @Override
    public boolean onFling(View view, MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {
        return false;
    }
}
