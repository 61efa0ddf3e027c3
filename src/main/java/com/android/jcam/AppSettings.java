/*
 * Reads and writes the camera part's settings in one private SharedPreferences file, with one key
 * per setting and every write done through apply(). The map and list settings are turned into text
 * by the write methods and parsed back by the matching read methods, so each pair's format must
 * change together. When a key was never written, reads fall back to fixed defaults, or to
 * FavoriteManager's default list for favourites.
 */
package com.android.jcam;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.net.Uri;

import com.android.jcam.submenu.FavoriteManager;
import com.infinityApp.sweet_selfie_camera_photo.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The camera part's settings, kept in SharedPreferences. Lists are stored as ids joined by single
 * spaces; purchased items as "filterId:itemId" pairs.
 */
public class AppSettings {
    public static final int UNKNOWN_USER_POINT = -1;

    private static final String PREF_NAME = "jcam_settings";
    private static final String KEY_MIRROR_MODE = "mirror_mode";
    private static final String KEY_USER_POINT = "user_point";
    private static final String KEY_BONUS_USER_POINT = "bonus_user_point";
    private static final String KEY_PURCHASED_ITEMS = "purchased_items";
    private static final String KEY_SNS_LIST = "sns_list";
    private static final String KEY_FAVORITES = "favorites";
    private static final String KEY_TIME_STAMP_DRAW_RECT = "time_stamp_draw_rect";

    /**
     * Every accessor opens the same file by name, so all keys here share one store, and
     * MODE_PRIVATE keeps it to this app.
     */
    private static SharedPreferences pref(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static boolean readMirrorMode(Context context) {
        return pref(context).getBoolean(KEY_MIRROR_MODE, false);
    }

    /** UNKNOWN_USER_POINT until the ad service has reported the points once. */
    public static int readUserPoint(Context context) {
        return pref(context).getInt(KEY_USER_POINT, UNKNOWN_USER_POINT);
    }

    public static void writeUserPoint(Context context, int point) {
        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // read right after this sees the new points.
        pref(context).edit().putInt(KEY_USER_POINT, point).apply();
    }

    public static int readBonusUserPoint(Context context) {
        return pref(context).getInt(KEY_BONUS_USER_POINT, 0);
    }

    public static void writeBonusUserPoint(Context context, int point) {
        pref(context).edit().putInt(KEY_BONUS_USER_POINT, point).apply();
    }

    /** Filter id to purchased item id; never null. */
    public static HashMap<Integer, Integer> readPurchasedItems(Context context) {
        HashMap<Integer, Integer> map = new HashMap<Integer, Integer>();
        // An unset or empty value splits into one empty string, which has no colon and is skipped,
        // giving an empty map. For "3:7 5:2" the map is {3=7, 5=2}.
        for (String pair : pref(context).getString(KEY_PURCHASED_ITEMS, "").split(" ")) {
            int colon = pair.indexOf(':');
            // A pair that starts with a colon is skipped too. A non-numeric side makes
            // Integer.parseInt throw NumberFormatException.
            if (colon > 0) {
                map.put(Integer.parseInt(pair.substring(0, colon)), Integer.parseInt(pair.substring(colon + 1)));
            }
        }
        return map;
    }

    public static void writePurchasedItems(Context context, HashMap<Integer, Integer> items) {
        StringBuilder sb = new StringBuilder();
        // HashMap order is unspecified, so the stored order may differ between writes, but
        // readPurchasedItems rebuilds the same map. An empty map is stored as an empty string.
        for (Integer filterId : items.keySet()) {
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(filterId).append(':').append(items.get(filterId));
        }
        pref(context).edit().putString(KEY_PURCHASED_ITEMS, sb.toString()).apply();
    }

    public static String readSnsList(Context context, String defaultList) {
        return pref(context).getString(KEY_SNS_LIST, defaultList);
    }

    public static void writeSnsList(Context context, String list) {
        pref(context).edit().putString(KEY_SNS_LIST, list).apply();
    }

    /** FavoriteManager's default list until favourites are written; never null. */
    public static ArrayList<Integer> readFavorites(Context context) {
        ArrayList<Integer> favorites = new ArrayList<Integer>();
        String list = pref(context).getString(KEY_FAVORITES, FavoriteManager.getDefaultList());
        // Empty tokens, from an empty value or repeated spaces, are skipped, and list order is
        // kept, so "4 9" gives [4, 9].
        for (String id : list.split(" ")) {
            if (id.length() > 0) {
                favorites.add(Integer.parseInt(id));
            }
        }
        return favorites;
    }

    public static void writeFavorites(Context context, ArrayList<Integer> favorites) {
        StringBuilder sb = new StringBuilder();
        // Ids are joined by spaces in list order, the format readFavorites splits. An empty list
        // is stored as an empty string, which reads back as an empty list rather than the default.
        for (Integer id : favorites) {
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(id);
        }
        pref(context).edit().putString(KEY_FAVORITES, sb.toString()).apply();
    }

    /** null when no placement was saved. */
    public static Rect readTimeStampDrawRect(Context context) {
        // Parses the text that writeTimeStampDrawRect stored with flattenToString.
        return Rect.unflattenFromString(pref(context).getString(KEY_TIME_STAMP_DRAW_RECT, ""));
    }

    /** A null rect clears the saved placement. */
    public static void writeTimeStampDrawRect(Context context, Rect rect) {
        if (rect == null) {
            pref(context).edit().remove(KEY_TIME_STAMP_DRAW_RECT).apply();
        } else {
            pref(context).edit().putString(KEY_TIME_STAMP_DRAW_RECT, rect.flattenToString()).apply();
        }
    }

    /** Opens the promotion page of the house banner in a browser. */
    public static void linkToTopBanner(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(context.getString(R.string.top_banner_url)));
        // This flag is needed when the context is not an Activity, because starting an activity
        // from such a context without a new task is refused.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
