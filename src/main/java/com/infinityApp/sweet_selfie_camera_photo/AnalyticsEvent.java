package com.infinityApp.sweet_selfie_camera_photo;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.Locale;

/**
 * Label sent with the app's analytics events: the user's country and the app version.
 */
public class AnalyticsEvent {

    /** Empty without a context (a detached fragment passes null). */
    public static String getLabelText(Context context) {
        if (context == null) {
            return "";
        }
        Locale locale = context.getResources().getConfiguration().locale;
        String version = "";
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        // Country code, " v", then versionName; when the package lookup fails the version stays
        // empty, giving a label like "US v".
        return locale.getCountry() + " v" + version;
    }
}
