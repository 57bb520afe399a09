package io.fabric.sdk.android;

import android.content.Context;

/**
 * Stand-in for Fabric (crash reporting is not rebuilt here): it only records that its kits were
 * started; nothing is sent anywhere.
 */
public final class Fabric {

    private static Kit[] kits = new Kit[0];

    private Fabric() {
    }

    public static void with(Context context, Kit... started) {
        kits = started;
    }

    public static boolean isInitialized() {
        return kits.length > 0;
    }
}
