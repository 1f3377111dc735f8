package com.solroria.util.app;

import android.app.Application;
import android.content.Context;

import com.solroria.util.AppConfig;

/**
 * Base application: holds the process-wide context and names the app.
 */
public class App extends Application {
    public static Context context = null;

    /**
     * Runs before any content provider is created, so AppConfig has its context from the start.
     */
    @Override
    protected void attachBaseContext(final Context base) {
        super.attachBaseContext(base);
        context = this;
        AppConfig.setContext(this);
    }

    public static String getAppName() {
        return AppNameResolver.getAppName();
    }

    public static String getAppPackage() {
        return context == null ? null : context.getPackageName();
    }

    public static String getAppLabel() {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    public static String getLogTag() {
        return context == null ? "App" : getAppName();
    }
}
