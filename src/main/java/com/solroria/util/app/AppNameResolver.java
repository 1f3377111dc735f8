/*
 * Resolves an application name. It first looks up a string resource through a field named
 * OutputDir in the package's generated R$string class, found by reflection. If that is not
 * possible, it uses the app label with every non-letter character removed.
 */
package com.solroria.util.app;

import android.util.Log;

import java.lang.reflect.Field;

public final class AppNameResolver {

    public static String getAppName() {
        String packageName = App.getAppPackage();
        String appName;
        if (App.context != null && packageName != null) {
            try {
                // Any failure from here on, such as a missing class or field, is logged and falls
                // through to the label. A resource string that is blank after trimming also falls
                // through.
                Class<?> classR = Class.forName(packageName + ".R$string");
                Field field = classR.getDeclaredField("OutputDir");
                int result = field.getInt(null);
                appName = App.context.getString(result);
                if (appName != null && !"".equals(appName.trim()))
                    return appName;
            } catch (Exception e) {
                Log.wtf("App.getAppName", e);
            }
        }
        // Fall back to the app label, letters only.
        appName = App.getAppLabel().replaceAll("[^a-zA-Z]", "");
        return appName;
    }
}
