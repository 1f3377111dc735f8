/*
 * Static checks that compare the device's API level, Build.VERSION.SDK_INT, against three platform
 * release codes; each returns true at or above that release.
 */
package com.solroria.util;

import android.os.Build;

public final class SdkVersion {
    public static boolean isAtLeastFroyo() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
    }

    public static boolean isAtLeastHoneycomb() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    public static boolean isAtLeastIceCreamSandwich() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }
}
