/*
 * Keeps the process-wide state that the screens share. onCreate stores the instance for
 * getInstance and initialises CameraUtil. Static fields hold the resumed activity and other
 * cross-screen values. addNet creates the NetManager on first use and queues requests into it.
 * clearManager drops that manager, so the next addNet starts a new one. Uploader wraps one title
 * request and decides whether it goes through that queue or is sent directly on a fresh NetTask.
 */
package com.valrivio.photoapp;

import android.app.Application;
import android.app.NotificationManager;
import android.app.PendingIntent;

import com.android.camera.util.CameraUtil;
import com.valrivio.photoapp.activity.BaseActivity;
import com.valrivio.photoapp.data.MultiData;
import com.valrivio.photoapp.data.NetManager;
import com.valrivio.photoapp.data.NetTask;
import com.valrivio.photoapp.data.PreferData;

import java.io.File;

public class App extends Application {
    /**
     * Set in onCreate, so getInstance returns null only before the Application has been created.
     */
    private static App sInstance;

    public static int opMode = 0;
    /**
     * Updated by BaseActivity.onResume to whichever screen was resumed last.
     */
    public static BaseActivity myact;
    public static int mCurrentPackage = -1;
    public static int mCurrentPackageCount = 0;
    public static PendingIntent pendingIntent_gcm;
    public static NotificationManager pushmanager;

    public int[] albumcode, albumprice, albumsize;
    public String[] albumname;
    public Uploader uploader;

    private NetManager mNetManager;
    private boolean mInAppMode;

    public static App getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        CameraUtil.initialize(this);
    }

    public void addNet(MultiData data) {
        // The manager is created on demand, and again after clearManager has nulled it. Requests
        // queued in a dropped manager are no longer reachable through getNetManager.
        if (mNetManager == null) {
            mNetManager = new NetManager();
        }
        mNetManager.add(data);
    }

    public NetManager getNetManager() {
        // Null until the first addNet, and again after clearManager.
        return mNetManager;
    }

    public void clearManager() {
        mNetManager = null;
    }

    public void setInAppMode(boolean inApp) {
        mInAppMode = inApp;
    }

    public void deleteCache() {
        // Passing false empties the cache directory but keeps the directory itself.
        deleteFiles(getCacheDir(), false);
    }

    private static void deleteFiles(File dir, boolean self) {
        // Depth-first: each entry is emptied before it is deleted, since File.delete fails on a
        // non-empty directory. listFiles returns null for a plain file, which ends the recursion
        // there. Example: cache/a/b.txt deletes b.txt, then a, and keeps cache.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                deleteFiles(f, true);
            }
        }
        if (self) {
            dir.delete();
        }
    }

    public void clearUpload() {
        uploader = null;
    }

    /** Sends a title (2109); NetManager sends it again through here while it fails. */
    public static class Uploader {
        /**
         * Built once per Uploader, so a resend repeats exactly the same request.
         */
        private final MultiData mData;
        /**
         * False until the first uploadTitle. It decides between queueing the request and sending
         * it directly.
         */
        private boolean mSent = false;

        public Uploader(BaseActivity act, String title) {
            // The request arguments in order are the command, the logged-in index as text, and the
            // title.
            String[] temp = {"ADD_TITLE", "" + PreferData.getLoginIDX(), title};
            mData = new MultiData(temp.length);
            mData.setCode(2109);
            mData.setActivity(act);
            mData.setData(temp);
        }

        public void uploadTitle() {
            if (!mSent) {
                // The flag is set before queueing, so any later call takes the direct-send branch.
                mSent = true;
                getInstance().addNet(mData);
            } else {
                // the failed request still heads the queue: send it again in its place
                NetTask task = new NetTask();
                task.setData(mData);
                task.execute();
            }
        }
    }
}
