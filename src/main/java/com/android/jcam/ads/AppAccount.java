package com.android.jcam.ads;

import com.valrivio.photoapp.data.PreferData;

/**
 * The account the ad services know the user by: the app's logged-in user (empty when nobody is
 * logged in).
 */
public class AppAccount {
    /**
     * Read on each call, so a later login or logout shows at once.
     */
    public static String getUserId() {
        return PreferData.getLoginID();
    }
}
