/*
 * Manages several exit-dialog ad units: it preloads the region-dependent units held in mAdQueue on
 * a background HandlerThread and, on exit, shows a loaded one by fixed priority, falling back to
 * the AdMob unit and then to a built-in promotional dialog. Loading is driven by mLoadAd, which
 * can refill mLoadQueue with unloaded units and then tries them one at a time until one starts
 * loading; each load failure moves on to the next unit. Loading stops once min(queue size, 2)
 * units are loaded, and is retried every 10 seconds when the network is down or the queue is
 * empty. The activity must forward lifecycle calls: onPause cancels and clears pending work,
 * onResume restarts loading and onDestroy quits the thread.
 */
package com.android.jcam.ads;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.view.View;

import com.android.jcam.AppSettings;
import com.android.jcam.util.AppUtil;
import com.android.jcam.util.NetworkUtil;
import com.infinityApp.sweet_selfie_camera_photo.AnalyticsTrackers;
import com.infinityApp.sweet_selfie_camera_photo.R;

import java.util.ArrayList;

/**
 * 광고 믹서 — 종료 시 ExelBid &gt; Facebook/Tnk(둘 다 있으면 번갈아) &gt; Tnk &gt; Google 순으로 광고를 보여준다. <br />
 * ExelBid와 Tnk는 한국에서만 사용되며, Facebook과 Google은 국가에 상관 없이 사용된다.
 * 단, 광고를 보여주지 못한 경우, default의 광고(Pinkie) 팝업이 보여진다. 이 클래스에서 모든 광고를 관리한다.
 */
public class AdBalanceMixer implements AdMixerInterface, AdUnit.OnAdListener {
    private static final String TAG = "AdBalanceMixer";
    /**
     * Target number of preloaded units, capped by the queue size: with three queued units the
     * target is 2, with one unit it is 1.
     */
    private static final int MINIMUM_AD_COUNT = 2;
    private static final long REQUEST_AD_INTERVAL = 1000 * 10; //in milliseconds
    /**
     * Bound to mHandlerThread's looper, so posted units and mLoadAd run off the UI thread; units
     * are Runnables posted directly.
     */
    private Handler mHandler;
    private HandlerThread mHandlerThread;

    private Activity mActivity;

    /**
     * Kept out of mAdQueue, so it is counted by neither getLoadedCount nor the load target.
     */
    private AdUnit mAdMobUnit;
    private AdUnit mFacebookUnit;
    private AdUnit mTnkUnit;
    private AdUnit mExelBidUnit;
    private AdDefaultDialog mDefaultCloseDialog;

    private boolean DEBUG_LOG = false;
    /**
     * Units in loading priority order, fixed after initAds; mLoadQueue holds the ones still
     * waiting to be tried in the current round, without duplicates.
     */
    private ArrayList<AdUnit> mAdQueue = new ArrayList<AdUnit>();
    private ArrayList<AdUnit> mLoadQueue = new ArrayList<AdUnit>();

    private boolean mIsNetworkException = false;
    /**
     * When true, the next mLoadAd run rebuilds mLoadQueue; startLoadExitAd sets it and loadNextAd
     * clears it, so a failure continues through the existing queue.
     */
    private boolean mIsNeedFillQueue = false;
    /**
     * Chooses which of mFacebookUnit and mTnkUnit is shown when both are loaded.
     */
    private boolean mIsShowFacebookFirst = true;
    /**
     * Cumulative failures counted while the AdMob unit is not loaded, compared with the queue size
     * to decide the fallback.
     */
    private int mLoadFailedCount = 0;


    private Runnable mLoadAd = new Runnable() {
        @Override
        public void run() {
            if (mIsNeedFillQueue) {
                fillLoadQueue();
            }
            loadAdInQueue();
        }
    };

    public AdBalanceMixer(Activity activity) {
        mActivity = activity;
        // The thread and its looper are ready before any unit can be posted.
        mHandlerThread = new HandlerThread("AdBalanceMixer");
        mHandlerThread.start();
        mHandler = new Handler(mHandlerThread.getLooper());
        initAds();
    }

    public void initAds() {
        mAdMobUnit = new AdMobUnit(mActivity, this);

        mFacebookUnit = new AdFacebookUnit(mActivity, this);
        // The two extra units exist only for Korean users; otherwise the queue holds only
        // mFacebookUnit and the load target is 1.
        if (AppUtil.isKorean(mActivity)) {
            mExelBidUnit = new AdExelBidUnit(mActivity, this);
            mTnkUnit = new AdTnkUnit(mActivity, this);
        }

        // The order of the adds sets the loading priority.
        if (mExelBidUnit != null) { mAdQueue.add(mExelBidUnit); }
        if (mFacebookUnit != null) { mAdQueue.add(mFacebookUnit); }
        if (mTnkUnit != null) { mAdQueue.add(mTnkUnit); }
        // Google은 큐에 넣지 않고 다른 광고가 모두 실패한 경우에만 로드
    }

    @Override
    public void onLoaded(AdUnit unit) {
    }

    @Override
    public void onLoadFailed(AdUnit unit) {
        // The queue advances first, then the fallback is checked; e.g. with three queued units the
        // third failure makes the count 3, and if none is loaded the AdMob unit is posted.
        loadNextAd();

        if (mAdMobUnit != null && !mAdMobUnit.isLoaded()) {
            ++mLoadFailedCount;
            if (mLoadFailedCount >= mAdQueue.size()) {
                if (getLoadedCount() == 0) {
                    mHandler.post(mAdMobUnit);
                }
            }
        }
    }

    @Override
    public void onDialogCanceled(AdUnit unit) {
        // Closing an ad dialog starts an immediate refill-and-load pass so units no longer loaded
        // are tried again.
        startLoadExitAd();
    }

    @Override
    public void onNotifyNetworkError(AdUnit unit, boolean isError) {
        mIsNetworkException = isError;
    }

    @Override
    public void onClicked(AdUnit unit) {
        // nothing to do
        debugLog("onClicked");
    }

    @Override
    public void onDestroy() {
        debugLog("onDestroy");

        if (mAdMobUnit != null) {
            mAdMobUnit.onDestroy();
        }

        mAdQueue.clear();
        mHandlerThread.quit();
    }

    @Override
    public void onPause() {
        debugLog("onPause");

        // Cancels in-flight loads first; clearLoadQueue then removes the runnables still waiting
        // on the handler.
        if (mAdMobUnit != null) {
            mAdMobUnit.onPause();
            mAdMobUnit.cancel();
        }
        for (AdUnit unit : mAdQueue) {
            if (unit != null) {
                unit.cancel();
            }
        }

        if (mDefaultCloseDialog != null && mDefaultCloseDialog.isShowing()) {
            mDefaultCloseDialog.dismiss();
        }

        clearLoadQueue();
    }

    @Override
    public void onResume() {
        debugLog("onResume");

        mIsNetworkException = false;

        if (mAdMobUnit != null) {
            mAdMobUnit.onResume();
        }

        for (AdUnit unit : mAdQueue) {
            if (unit != null) {
                // Clears each unit's mIsLoading flag before loadAllAds posts them all again.
                unit.mIsLoading = false;
            }
        }

        loadAllAds();
    }

    /**
     * Synchronized like the other methods that touch mLoadQueue, which loadAdInQueue reads on the
     * handler thread.
     */
    private synchronized void clearLoadQueue() {
        mLoadQueue.clear();
        if (mLoadAd != null) {
            mHandler.removeCallbacks(mLoadAd);
        }

        // 핸들러에 post 된 unit의 로드 작업을 제거
        for (AdUnit unit : mAdQueue) {
            if (unit != null) {
                mHandler.removeCallbacks(unit);
            }
        }
    }

    private void addLoadQueue(AdUnit unit) {
        if (!mLoadQueue.contains(unit)){
            mLoadQueue.add(unit);
        }
    }

    private synchronized void fillLoadQueue() {
        for (AdUnit unit : mAdQueue) {
            if (unit != null && !unit.isLoaded()) {
                addLoadQueue(unit);
            }
        }
    }

    private synchronized void loadAllAds() {
        // Posts every queued unit at once rather than going through mLoadQueue; skipped when the
        // target is already met.
        if (getLoadedCount() < Math.min(mAdQueue.size(), MINIMUM_AD_COUNT)) {
            for (AdUnit unit : mAdQueue) {
                if (unit != null) {
                    mHandler.post(unit);
                }
            }
        }
    }

    private void startLoadExitAd() {
        startLoadExitAd(0);
    }

    private synchronized void startLoadExitAd(long delay) {
        debugLog("startLoadExitAd, delay " + delay);

        // Marks that the next mLoadAd run must rebuild mLoadQueue from unloaded units.
        mIsNeedFillQueue = true;

        // Removing first keeps at most one mLoadAd pending, so a new call replaces an earlier
        // delayed one.
        mHandler.removeCallbacks(mLoadAd);
        if (delay > 0) {
            mHandler.postDelayed(mLoadAd, delay);
        } else {
            mHandler.post(mLoadAd);
        }        
    }

    private synchronized void loadNextAd() {
        mIsNeedFillQueue = false;
        // Empty queue: wait 10 seconds and refill; otherwise post at once without refilling so the
        // remaining units are tried.
        if (mLoadQueue == null || mLoadQueue.isEmpty()) {
            debugLog("loadNextAd, empty");
            startLoadExitAd(REQUEST_AD_INTERVAL);
        } else {
            debugLog("loadNextAd");
            mHandler.removeCallbacks(mLoadAd);
            mHandler.post(mLoadAd);
        }
    }

    private void loadAdInQueue() {
        debugLog("loadAdInQueue");

        int loadedCount = getLoadedCount();
        // Example: with three queued units and two loaded, 2 >= min(3, 2), so nothing is loaded.
        if (loadedCount >= Math.min(mAdQueue.size(), MINIMUM_AD_COUNT)) {
            debugLog("skip load");
        } else {
            if (!NetworkUtil.isNetworkAvailable(mActivity)) {
                Log.e(TAG, "network is not available, try again after " + REQUEST_AD_INTERVAL);
                startLoadExitAd(REQUEST_AD_INTERVAL);
            } else {
                synchronized (this) {
                    if (!mLoadQueue.isEmpty()) {
                        AdUnit unit;
                        // Pops units from the front until one's load() returns true or the queue
                        // runs out; units whose load() returns false are dropped for this round.
                        do {
                            if (mLoadQueue.isEmpty()) break;
                            unit = mLoadQueue.get(0);
                            mLoadQueue.remove(0);
                        } while (unit == null || !unit.load());
                    } else {
                        debugLog("load queue is empty, try to load ads after " + REQUEST_AD_INTERVAL);
                        startLoadExitAd(REQUEST_AD_INTERVAL);
                    }
                }
            }
        }
    }

    @Override
    public boolean showExitDialog() {
        debugLog("showExitDialog");

        if (mDefaultCloseDialog != null && mDefaultCloseDialog.isShowing()) {
            mDefaultCloseDialog.dismiss();
        }

        // Priority order: mExelBidUnit, then mFacebookUnit and mTnkUnit, then the AdMob unit, then
        // the default popup.
        boolean adFound = true;
        if (mExelBidUnit != null && mExelBidUnit.isLoaded()) {
            mExelBidUnit.display();
        } else if (mFacebookUnit != null && mFacebookUnit.isLoaded() && mTnkUnit != null && mTnkUnit.isLoaded()) {
            if (mIsShowFacebookFirst) mFacebookUnit.display();
            else mTnkUnit.display();

            // When both stay loaded, successive exits alternate, starting with mFacebookUnit.
            mIsShowFacebookFirst = !mIsShowFacebookFirst;
        } else if (mFacebookUnit != null && mFacebookUnit.isLoaded()) {
            mFacebookUnit.display();
            // After a solo mFacebookUnit display, the next time both are loaded mTnkUnit goes
            // first.
            mIsShowFacebookFirst = false;
        } else if (mTnkUnit != null && mTnkUnit.isLoaded()) {
            // Only this unit's display result is checked; a failed display leads to the default
            // popup.
            if (mTnkUnit.display()) {
                mIsShowFacebookFirst = true;
            } else {
                adFound = false;
            }
        } else if (mAdMobUnit != null) {
            // Chosen without an isLoaded check, and its display result does not change adFound.
            mAdMobUnit.display();
        } else {
            adFound = false;
        }

        if (!adFound) {
            showDefaultClosePopup();
        }

        // Returns true whichever branch ran.
        return true;
    }
    
    /**
     * Counts only mAdQueue units and builds the list of their tags for the debug log.
     */
    private int getLoadedCount() {
        int count = 0;
        String ads = "ads = ";
        for (AdUnit unit : mAdQueue) {
            if (unit != null && unit.isLoaded()) {
                ++count;
                ads += unit.getTag() + " ";
            }
        }

        debugLog("ad loaded count(" + count + ") " + ads);
        return count;
    }
    
    private void showDefaultClosePopup() {
        debugLog("showDefaultClosePopup");

        // Built once and reused; later calls only show it again.
        if (mDefaultCloseDialog == null) {
            mDefaultCloseDialog = new AdDefaultDialog(mActivity);
            mDefaultCloseDialog.showAdIndicator(false);
            mDefaultCloseDialog.setIcon(R.drawable.ic_pinkie);
            mDefaultCloseDialog.setTitle(R.string.name_pinkiecam);
            mDefaultCloseDialog.setDescription(R.string.pinkiecam_intro_text);
            mDefaultCloseDialog.setMainImage(R.drawable.popup_pinkiecam_sale);
            mDefaultCloseDialog.setCallToActionButton(mActivity.getString(R.string.go_to_the_page), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppSettings.linkToTopBanner(mActivity);
                    AnalyticsTrackers.sendEvent("AD Exit: clicked", "Pinkie", AdUnit.getLabelText(mActivity));
                }
            });
            mDefaultCloseDialog.setOnButtonRightClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The right button finishes the activity, while cancelling the dialog restarts
                    // ad loading.
                    mActivity.finish();
                    mDefaultCloseDialog.dismiss();
                }
            });
            mDefaultCloseDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    startLoadExitAd();
                }
            });
        }
        
        mDefaultCloseDialog.show();

        // Each display of the popup is reported as an analytics event.
        AnalyticsTrackers.sendEvent("AD Exit: show", "Pinkie", AdUnit.getLabelText(mActivity));
    }

    private void debugLog(String log) {
        // DEBUG_LOG is initialized to false, so nothing is logged unless it is changed.
        if (DEBUG_LOG) {
            Log.d(TAG, log);
        }
    }
}
