package com.android.jcam.ads;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.android.jcam.AppSettings;
import com.infinityApp.sweet_selfie_camera_photo.R;
import com.tnkfactory.ad.TnkSession;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TNKFilterItemManagerTest {
    private final StringBuilder mResults = new StringBuilder();

    private final FilterItemManager.OnPurchaseItemListener mListener = new FilterItemManager.OnPurchaseItemListener() {
        @Override
        public void OnSuccess(String userId, String itemId, int itemCount, int remainingPoint, String unit) {
            mResults.append("bought ").append(itemId).append(", left ").append(remainingPoint).append(';');
        }

        @Override
        public void OnNotEnoughPoint(String userId, String itemId, int requiredPoint) {
            mResults.append("short ").append(itemId).append(';');
        }

        @Override
        public void OnError(String userId, String itemId, int requiredPoint, int errorCode) {
            mResults.append("error;");
        }
    };

    @After
    public void tearDown() {
        TnkSession.setPoint(0);
    }

    @Test
    public void buysWithEnoughPointsAndRefusesWhenShort() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TnkSession.setPoint(50);
        TNKFilterItemManager manager = new TNKFilterItemManager(activity);
        manager.init();

        manager.purchaseItem(3, 7, 30, 50, mListener);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("bought 7, left 20;", mResults.toString());
        assertEquals(20, AppSettings.readUserPoint(activity));

        manager.purchaseItem(4, 8, 30, 20, mListener);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("bought 7, left 20;short 8;", mResults.toString());
        assertEquals(activity.getString(R.string.not_enough_point), ShadowToast.getTextOfLatestToast());
        assertEquals(20, AppSettings.readUserPoint(activity));
    }
}
