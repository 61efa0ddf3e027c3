package com.android.jcam.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.android.gms.ads.NativeExpressAdView;
import com.infinityApp.sweet_selfie_camera_photo.AnalyticsTrackers;
import com.infinityApp.sweet_selfie_camera_photo.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BannerFragmentTest {
    @After
    public void tearDown() {
        AdBalanceMixerTest.noFill();
    }

    /** The banner events' actions, e.g. "AD Banner: error|Banner-AdMob". */
    private static List<String> bannerEvents() {
        List<String> events = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(AnalyticsTrackers.TAG)) {
            String[] parts = item.msg.split(" \\| ");
            events.add(parts[0] + "|" + parts[1]);
        }
        ShadowLog.clear();
        return events;
    }

    private static ViewGroup addBanner(FragmentActivity activity, int containerId) {
        BannerFragment fragment = new BannerFragment();
        Bundle args = new Bundle();
        args.putBoolean(BannerFragment.LOAD_AD, true);
        fragment.setArguments(args);
        activity.getSupportFragmentManager().beginTransaction().add(containerId, fragment).commitNow();
        AdBalanceMixerTest.idleAll();
        return (ViewGroup) fragment.getView().findViewById(R.id.adViewContainer);
    }

    @Test
    public void bannerTriesBothNetworksInTurnThenShowsTheHouseBanner() {
        AdBalanceMixerTest.noFill();
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ShadowLog.clear();

        ViewGroup container = addBanner(activity, android.R.id.content);
        List<String> events = bannerEvents();
        assertEquals(new HashSet<String>(Arrays.asList("AD Banner: error|Banner-AdMob",
                "AD Banner: error|Banner-Facebook", "AD Banner: show|Banner-Pinkie")), new HashSet<String>(events));
        assertEquals(1, container.getChildCount());
        assertTrue(container.getChildAt(0) instanceof ImageView);

        // the next banner starts with the other network
        addBanner(activity, android.R.id.content);
        assertNotEquals(events.get(0), bannerEvents().get(0));
    }

    @Test
    public void admobBannerLoadsWithAnAppContextAndBearsAMissingView() {
        Context app = RuntimeEnvironment.getApplication();
        List<String> failed = new ArrayList<String>();
        AdMobBanner banner = new AdMobBanner(app, new NativeExpressAdView(app), new AdUnit.OnAdListener() {
            public void onLoaded(AdUnit adUnit) {}
            public void onLoadFailed(AdUnit adUnit) { failed.add(adUnit.getTag()); }
            public void onDialogCanceled(AdUnit adUnit) {}
            public void onClicked(AdUnit adUnit) {}
            public void onNotifyNetworkError(AdUnit adUnit, boolean isNetworkError) {}
        });
        assertTrue(banner.load());
        AdBalanceMixerTest.idleAll();
        assertEquals(Arrays.asList("AdMobBanner"), failed);

        AdMobBanner noView = new AdMobBanner(app, null, null);
        noView.onResume();
        noView.onPause();
        noView.onDestroy();
    }

    @Test
    public void settingsBannerGoesWithItsView() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        BannerFragmentHScroll fragment = new BannerFragmentHScroll();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        ShadowLog.clear();
        activity.getSupportFragmentManager().beginTransaction().remove(fragment).commitNow();
        AdBalanceMixerTest.idleAll();
        // the request's "no fill" no longer reaches the removed fragment
        assertTrue(bannerEvents().isEmpty());
    }
}
