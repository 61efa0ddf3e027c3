/*
 * Drives MainActivity's other features, each through its own views, with JpegCamera taking every
 * picture. Work is posted to loopers besides the main one. So idleAll drains every looper several
 * times after each start or tap before anything is checked. Photos are found through the
 * mLastPhoto field, and other private fields are read by reflection as in the camera test.
 * TnkSession's points are static, and one test raises them.
 */
package com.valrivio.photoapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.jcam.AppSettings;
import com.android.jcam.ads.AdMobDialog;
import com.android.jcam.ads.FilterItemManager;
import com.android.jcam.submenu.FavoriteManager;
import com.android.jcam.submenu.SnsManager;
import com.android.jcam.submenu.SnsMenu;
import com.android.jcam.ui.ImageMenuView;
import com.tnkfactory.ad.TnkSession;
import com.valrivio.photoapp.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;

/** The parts MainActivity joins besides the camera: share, time stamp, filter items, exit and banner ads. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = MainActivityCameraTest.JpegCamera.class)
public class MainActivityPartsTest {
    @Before
    public void setUp() {
        // Reuses the camera test's setup so a back camera is registered.
        new MainActivityCameraTest().setUp();
    }

    @After
    public void tearDown() {
        // Points are reset after each test, so the 80 points granted below do not carry over to
        // the next one.
        TnkSession.setPoint(0);
    }

    private static MainActivity start() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        MainActivity act = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling after setup lets the ad and banner callbacks finish before a test looks at the
        // screen.
        idleAll();
        return act;
    }

    /** The main looper and the ad mixer's thread, until the ad callbacks have settled. */
    private static void idleAll() {
        // Six rounds over every looper. Work that one looper's task posts to another looper runs
        // only in a later round.
        for (int i = 0; i < 6; i++) {
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                shadowOf(looper).idle();
            }
        }
    }

    private static void touch(View v, int action, int x, int y) {
        long t = SystemClock.uptimeMillis();
        // Down time and event time are the same. The coordinates are in the view's own space.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    private static void tap(View v) {
        touch(v, MotionEvent.ACTION_DOWN, 5, 5);
        touch(v, MotionEvent.ACTION_UP, 5, 5);
        // Idles every looper, not just the main one, so ad-driven results of a tap are in place.
        idleAll();
    }

    private static Bitmap capture(MainActivity act) throws Exception {
        tap(act.findViewById(R.id.btn_shutter));
        long end = System.currentTimeMillis() + 5000;
        File photo = null;
        // Polls mLastPhoto, which MainActivity sets once the photo is saved, for up to five
        // seconds. If it is still null, getPath throws.
        while (photo == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            photo = field(act, "mLastPhoto");
        }
        return BitmapFactory.decodeFile(photo.getPath());
    }

    private static boolean isRed(int p) {
        // Red means the red channel is above 200 and green and blue are both below 60, which
        // leaves room for JPEG noise.
        return Color.red(p) > 200 && Color.green(p) < 60 && Color.blue(p) < 60;
    }

    @Test
    public void shareIntentCarriesTheSavedPhoto() throws Exception {
        // as on a device, the public Pictures folder lies in the external storage
        ShadowEnvironment.setExternalStorageDirectory(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getParentFile().toPath());
        // A resolvable app is registered for the share intent, so the share button finds a target
        // and starts a chooser around it.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "some.share.app";
        info.activityInfo.name = "Share";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                SnsManager.getIntentById(RuntimeEnvironment.getApplication(), SnsMenu.SNS_SHARE, null), info);
        MainActivity act = start();
        capture(act);

        tap(act.findViewById(R.id.btn_share1));
        Intent chooser = shadowOf(act).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The photo goes out as a content uri under the app's provider authority. Reading it back
        // through the resolver must give the red picture.
        assertEquals("com.valrivio.photoapp.fileprovider", uri.getAuthority());
        Bitmap shared = BitmapFactory.decodeStream(act.getContentResolver().openInputStream(uri));
        assertTrue(isRed(shared.getPixel(32, 24)));
    }

    @Test
    public void timeStampLandsInThePhotoWhereItWasDragged() throws Exception {
        MainActivity act = start();
        act.findViewById(R.id.btn_timestamp).performClick();
        View overlay = act.findViewById(R.id.render_overlay);
        // the new stamp is centred; drag it to the top left corner
        Rect rect = new Rect((Rect) field(field(act, "mTimeStamp"), "mDrawRect"));
        touch(overlay, MotionEvent.ACTION_DOWN, rect.centerX(), rect.centerY());
        // Moving the pointer by (centre - left, centre - top) brings the rect's left and top to 0.
        // For example, a rect at (100, 200)-(300, 260) is dragged from (200, 230) to (100, 30).
        touch(overlay, MotionEvent.ACTION_MOVE, rect.centerX() - rect.left, rect.centerY() - rect.top);
        touch(overlay, MotionEvent.ACTION_UP, rect.centerX() - rect.left, rect.centerY() - rect.top);
        // Once the drag ends, the stamp's rect is stored in AppSettings.
        Rect saved = AppSettings.readTimeStampDrawRect(act);
        assertEquals(0, saved.left);
        assertEquals(0, saved.top);

        Bitmap photo = capture(act);
        // The saved rect is in overlay pixels and the photo in picture pixels. A 64-wide photo
        // under a 320-wide overlay gives a scale of 0.2.
        float scale = photo.getWidth() / (float) overlay.getWidth();
        int stamped = 0;
        // At least one pixel inside the scaled stamp area must differ from the plain red.
        // Meanwhile the bottom-right corner, away from the stamp, stays red.
        for (int y = 0; y < (int) (saved.bottom * scale); y++) {
            for (int x = 0; x < (int) (saved.right * scale); x++) {
                stamped += isRed(photo.getPixel(x, y)) ? 0 : 1;
            }
        }
        assertTrue(stamped > 0);
        assertTrue(isRed(photo.getPixel(photo.getWidth() - 4, photo.getHeight() - 4)));
    }

    @Test
    public void lockedFilterIsRefusedWithTooFewPointsAndUnlockedWithEnough() throws Exception {
        MainActivity act = start();
        ViewGroup menu = (ViewGroup) act.findViewById(R.id.filter_menu);
        ImageMenuView locked = null;
        for (int i = 0; i < menu.getChildCount(); i++) {
            ImageMenuView item = (ImageMenuView) menu.getChildAt(i);
            if (item.getItem().mId == 2201) {
                locked = item;
            }
        }
        // The lock overlay shows for as long as item 2201 is not bought.
        View lock = locked.findViewById(R.id.overlay_add_item);
        assertEquals(View.VISIBLE, lock.getVisibility());

        // Tapping the locked item asks for confirmation. With zero points, confirming shows the
        // not-enough-points toast and changes nothing.
        tap(locked);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleAll();
        assertEquals(act.getString(R.string.not_enough_point), ShadowToast.getTextOfLatestToast());
        assertFalse(FilterItemManager.isPerchasedItem(act, 2201, 2));
        assertEquals(View.VISIBLE, lock.getVisibility());

        // With 80 points, confirming buys the item. The lock is hidden and the processor switches
        // to filter 2201.
        TnkSession.setPoint(80);
        tap(locked);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleAll();
        assertTrue(FilterItemManager.isPerchasedItem(act, 2201, 2));
        assertEquals(View.GONE, lock.getVisibility());
        assertEquals(2201, (int) (Integer) field(field(act, "mFilterProcessor"), "mFilterId"));

        // a long press marks a favourite
        touch(locked, MotionEvent.ACTION_DOWN, 5, 5);
        // Advancing the main looper by a second with no up event passes the long-press timeout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(FavoriteManager.getFavoriteList(act).contains(2201));
    }

    @Test
    public void backShowsTheHouseExitDialogAndItsExitButtonLeaves() {
        MainActivity act = start();
        // Back does not close the activity at once; it shows an AdMobDialog with its main image
        // visible.
        act.onBackPressed();
        idleAll();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof AdMobDialog && dialog.isShowing());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.dialog_main_image).getVisibility());
        assertFalse(act.isFinishing());

        // The right-hand button closes the dialog's activity.
        dialog.findViewById(R.id.dialog_button_right).performClick();
        assertTrue(act.isFinishing());
    }

    @Test
    public void bannerFallsBackToTheHouseBanner() {
        MainActivity act = start();
        ViewGroup banner = (ViewGroup) act.findViewById(R.id.adViewContainer);
        // Once start has settled, the banner container holds exactly one child, and it is a plain
        // ImageView.
        assertEquals(1, banner.getChildCount());
        assertTrue(banner.getChildAt(0) instanceof ImageView);
    }

    @SuppressWarnings("unchecked")
    private static <T> T field(Object o, String name) throws Exception {
        // Looks only at fields declared on the object's own class, as in the camera test. A wrong
        // name throws NoSuchFieldException.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(o);
    }
}
