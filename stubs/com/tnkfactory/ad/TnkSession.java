/*
 * Stand-in for the TNK ad SDK's TnkSession, which can't be had here. It keeps the user's points
 * itself: 0 until setPoint() (what the offer wall would have paid out). A purchase costing more
 * than the points held is refused (transaction id -1). Answers come on the main thread.
 */
package com.tnkfactory.ad;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class TnkSession {
    private static String sUserName;
    private static int sPoint = 0;
    private static long sLastTransactionId = 0;

    public static synchronized void setUserName(Context context, String userName) {
        sUserName = userName;
    }

    public static synchronized void setPoint(int point) {
        sPoint = point;
    }

    public static void queryPoint(Context context, boolean showProgress, ServiceCallback callback) {
        synchronized (TnkSession.class) {
            answer(context, callback, Integer.valueOf(sPoint));
        }
    }

    /** Answers long[] {points held now, transaction id}; the id is -1 when the points fall short. */
    public static void purchaseItem(Context context, int cost, String itemName, boolean showProgress,
            ServiceCallback callback) {
        synchronized (TnkSession.class) {
            if (cost > sPoint) {
                answer(context, callback, new long[] {sPoint, -1});
            } else {
                sPoint -= cost;
                answer(context, callback, new long[] {sPoint, ++sLastTransactionId});
            }
        }
    }

    /** The offer wall: this stand-in has no offers to list. */
    public static void showAdList(Activity activity) {
        new AlertDialog.Builder(activity).setMessage("No offers").setPositiveButton(android.R.string.ok, null).show();
    }

    private static void answer(final Context context, final ServiceCallback callback, final Object data) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onReturn(context, data);
            }
        });
    }
}
