/*
 * Stand-in for Google's push client (GCM), which can't be had here. There is no push service:
 * register() only records the sender; the registration id stays empty until a push client hands
 * one to GCMBaseIntentService (setRegistrationId).
 */
package com.google.android.gcm;

import android.content.Context;

public final class GCMRegistrar {
    private static final String PREFS = "com.google.android.gcm";

    private GCMRegistrar() {
    }

    /**
     * Empty here; the real check throws where GCM is unsupported.
     */
    public static void checkDevice(Context context) {
    }

    public static void checkManifest(Context context) {
    }

    public static String getRegistrationId(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("regId", "");
    }

    static void setRegistrationId(Context context, String regId) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("regId", regId).apply();
    }

    public static void register(Context context, String... senderIds) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString("senderId", senderIds.length > 0 ? senderIds[0] : "").apply();
    }
}
