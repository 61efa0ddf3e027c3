/*
 * Stand-in for Facebook Audience Network's AdSettings, which can't be had here: it keeps the
 * devices registered as test devices.
 */
package com.facebook.ads;

import java.util.HashSet;
import java.util.Set;

public class AdSettings {
    private static final Set<String> sTestDevices = new HashSet<String>();

    public static synchronized void addTestDevice(String deviceIdHash) {
        sTestDevices.add(deviceIdHash);
    }
}
