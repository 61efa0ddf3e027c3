/*
 * Builds SnsController over the sns_menu layout in a Robolectric activity with six share targets
 * registered. It checks which ids fill the four buttons and the submenu, that the fourth button
 * opens the submenu and its close button hides it, and that sharing from the submenu starts an
 * intent carrying the photo. A new controller then shows that target first.
 */
package com.android.jcam.submenu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.android.jcam.ui.ImageMenuView;
import com.infinityApp.sweet_selfie_camera_photo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SnsControllerTest {
    /**
     * The fixed uri the listener hands out, compared later with the started intent's stream extra.
     */
    private static final Uri PHOTO = Uri.parse("content://com.valrivio.photoapp.fileprovider/photo.jpg");

    @Test
    public void shareTargetsKeepMostRecentFirst() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // six share apps installed: share, facebook, instagram, whatsapp, messenger, wechat
        for (int id = SnsMenu.SNS_SHARE; id <= SnsMenu.SNS_WECHAT; id++) {
            ResolveInfo info = new ResolveInfo();
            info.activityInfo = new ActivityInfo();
            info.activityInfo.packageName = "app" + id;
            info.activityInfo.name = "Share";
            // A ResolveInfo registered for the exact intent getIntentById builds makes that target
            // resolve, as if installed.
            shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                    SnsManager.getIntentById(activity, id, null), info);
        }
        activity.setContentView(R.layout.sns_menu);
        View root = activity.findViewById(android.R.id.content);
        newController(activity, root);
        // three direct buttons, the fourth opens the rest
        assertButtons(root, 0, 1, 2, SnsMenu.SNS_MORE);
        assertSubMenu(root, 3, 4, 5);

        tap(root.findViewById(R.id.btn_share4));
        assertEquals(View.VISIBLE, root.findViewById(R.id.submenu_sns).getVisibility());
        root.findViewById(R.id.btn_submenu_close).performClick();
        assertEquals(View.GONE, root.findViewById(R.id.submenu_sns).getVisibility());

        // sharing to messenger from the submenu puts it first
        tap(((ViewGroup) root.findViewById(R.id.sns_container)).getChildAt(1));
        Intent shared = shadowOf(activity).getNextStartedActivity();
        // The package comes from the intent SnsManager built, not from the app4 name given to the
        // fake resolver.
        assertEquals("com.facebook.orca", shared.getPackage());
        assertEquals(PHOTO, shared.getParcelableExtra(Intent.EXTRA_STREAM));

        // A fresh controller reads the new order: 4 leads, 0 and 1 shift right, 2 takes the last
        // direct slot, and 3 joins 5 in the submenu.
        newController(activity, root);
        assertButtons(root, 4, 0, 1, SnsMenu.SNS_MORE);
        assertSubMenu(root, 2, 3, 5);
    }

    private static SnsController newController(Activity activity, View root) {
        SnsController controller = new SnsController(activity, root);
        controller.setOnShareIntentListener(new SubMenuListener.OnShareIntentListener() {
            @Override
            public boolean onReadyToShare() {
                return true;
            }

            @Override
            public Uri getShareUri() {
                return PHOTO;
            }
        });
        return controller;
    }

    private static void tap(View view) {
        // A down and an up 10 ms apart at (1, 1) in the view's own coordinates.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    private static void assertButtons(View root, int... ids) {
        // Checks only as many buttons as ids are given, in this order.
        int[] buttons = {R.id.btn_share1, R.id.btn_share2, R.id.btn_share3, R.id.btn_share4};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(ids[i], ((ImageMenuView) root.findViewById(buttons[i])).getItem().mId);
        }
    }

    private static void assertSubMenu(View root, int... ids) {
        ViewGroup container = root.findViewById(R.id.sns_container);
        // The submenu must hold exactly these ids, no extra children.
        assertEquals(ids.length, container.getChildCount());
        for (int i = 0; i < ids.length; i++) {
            assertEquals(ids[i], ((ImageMenuView) container.getChildAt(i)).getItem().mId);
        }
    }
}
