package com.android.jcam.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.NativeExpressAdView;
import com.infinityApp.sweet_selfie_camera_photo.R;
import com.onnuridmc.exelbid.ExelBidNative;
import com.tnkfactory.ad.NativeAdItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Korean users get all four networks. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ko")
public class AdBalanceMixerTest {
    private Activity mActivity;
    private AdBalanceMixer mMixer;

    static void noFill() {
        ExelBidNative.setTestFill(null, null);
        NativeAd.setTestFill(null, null, null, null, null, null);
        NativeAdItem.setTestFill(null, null);
        NativeExpressAdView.setTestFill(null);
    }

    /** Runs the main and the background loopers until the ad callbacks have settled. */
    static void idleAll() {
        for (int i = 0; i < 6; i++) {
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                shadowOf(looper).idle();
            }
        }
    }

    @Before
    public void setUp() {
        noFill();
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        if (mMixer != null) mMixer.onDestroy();
        noFill();
    }

    private Dialog showExitDialog() {
        assertTrue(mMixer.showExitDialog());
        idleAll();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void exitAdsComeExelBidFirstThenFacebookAndTnkInTurn() {
        ExelBidNative.setTestFill("exel", "exel text");
        NativeAd.setTestFill("fb title", "fb body", "fb social", "Install", null, null);
        NativeAdItem.setTestFill("tnk title", "tnk text");
        mMixer = new AdBalanceMixer(mActivity);
        mMixer.onResume();
        idleAll();

        Dialog dialog = showExitDialog();
        assertTrue(dialog instanceof AdExelBidDialog);
        ExelBidNative.setTestFill(null, null);
        dialog.cancel();
        idleAll();

        dialog = showExitDialog();
        assertTrue(dialog instanceof AdFacebookDialog);
        assertEquals("fb title", text(dialog, R.id.native_ad_title));
        assertEquals("fb body", text(dialog, R.id.native_ad_body));
        assertEquals("Install", text(dialog, R.id.native_ad_call_to_action));
        dialog.cancel();
        idleAll();

        dialog = showExitDialog();
        assertTrue(dialog instanceof AdDefaultDialog);
        assertEquals("tnk title", text(dialog, R.id.native_ad_title));
    }

    @Test
    public void withNoFillTheExitDialogShowsTheHouseAd() {
        mMixer = new AdBalanceMixer(mActivity);
        mMixer.onResume();
        idleAll();

        Dialog dialog = showExitDialog();
        assertTrue(dialog instanceof AdMobDialog);
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.dialog_main_image).getVisibility());
    }

    @Test
    public void houseExitPopupsButtonRunsItsAction() {
        AdDefaultDialog dialog = new AdDefaultDialog(mActivity);
        int[] clicks = new int[1];
        dialog.setCallToActionButton("Go", v -> clicks[0]++);
        dialog.show();
        dialog.findViewById(R.id.native_ad_call_to_action).performClick();
        assertEquals(1, clicks[0]);
    }
}
