/*
 * Process-wide configuration read through a static Context: settings from the cfg.properties
 * asset, package version and label, and whether the app is the pro or free edition. That edition
 * flag, derived from App.getAppName, decides whether ads are enabled, which ad and license
 * managers are loaded by reflection and which license suffix is shown. setContext must run before
 * the first call that reads the asset or the package info.
 */
package com.solroria.util;

import android.content.Context;
import android.content.pm.PackageManager;

import com.solroria.lic.License;
import com.solroria.lic.LicMgrNOP;
import com.solroria.util.app.App;
import com.solroria.utils.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public final class AppConfig {
    private static Properties properties = null;
    public static android.content.Context context = null;
    /**
     * Holds only a manager loaded by reflection; volatile so other threads see it once set.
     */
    private static volatile AdMgr adMgr = null;

    public static void setContext(final android.content.Context context) {
        AppConfig.context = context;
    }

    /**
     * Loads at most once and caches the result; if the asset cannot be opened or read, the empty
     * or partly filled set stays cached, so later lookups return their defaults.
     */
    private static synchronized Properties loadProperties() {
        if (properties == null) {
            properties = new Properties();
            InputStream inputStream = null;
            try {
                inputStream = context.getAssets().open("cfg.properties");
                if (inputStream == null) {
                    System.out.println("No asset");
                }
                if (inputStream != null) {
                    properties.load(inputStream);
                }
            } catch (IOException e) {
            } finally {
                IoUtils.closeQuietly(inputStream);
            }
        }
        return properties;
    }

    public static String getConfig(final String key) {
        return loadProperties().getProperty(key);
    }

    public static boolean shouldShowProLinks() {
        // Pro links show when this setting, defaulting to true, is on and the app is the free
        // edition.
        final String showProLinksInFree = loadProperties().getProperty("ShowProLinksInFree", "true");
        return Boolean.parseBoolean(showProLinksInFree) && !isPro();
    }

    public static int getVersionCode() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (final PackageManager.NameNotFoundException e) {
            AppLog.ignored(e);
            return -1;
        }
    }

    public static String getVersionName() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (final PackageManager.NameNotFoundException e) {
            AppLog.ignored(e);
            return "Unknown";
        }
    }

    public static String getProProductName() {
        try {
            final PackageManager pm = context.getPackageManager();
            final String pkgName = pm.getPackageInfo(context.getPackageName(), 0).packageName;
            // A name ending in free has every free replaced by pro, e.g. a.b.free becomes a.b.pro;
            // any other name gets .pro appended.
            return pkgName.endsWith("free") ? pkgName.replaceAll("free", "pro") : pkgName + ".pro";
        } catch (final PackageManager.NameNotFoundException e) {
            AppLog.ignored(e);
            return "";
        }
    }

    public static String getAppLabel() {
        String appLabel = "Unknown";
        try {
            final PackageManager pm = context.getPackageManager();
            final int labelRes = pm.getPackageInfo(context.getPackageName(), 0).applicationInfo.labelRes;
            if (labelRes != 0) {
                appLabel = context.getString(labelRes);
                // The label is returned in its pro form, every Free replaced by Pro.
                appLabel = appLabel.replaceAll("Free", "Pro");
            }
        } catch (final PackageManager.NameNotFoundException e) {
            AppLog.ignored(e);
        } catch (RuntimeException e) {
            // A dead package manager is tolerated and leaves the label Unknown; any other runtime
            // failure propagates.
            if (e.getMessage() != null && e.getMessage().contains("Package manager has died")) {
                AppLog.ignored(e);
            } else {
                throw e;
            }
        }
        return appLabel;
    }

    public static AdMgr getAdMgr() {
        AdMgr result;
        // Only a manager loaded by reflection is cached; the no-op fallback is created anew on
        // each call.
        if (adMgr != null) {
            result = adMgr;
        } else if (!isAdsEnabled()) {
            result = new AdMgrNOP();
        } else {
            final String adMgrClass = "com.solroria.util.AdMgrAdMop";
            try {
                AppLog.info("Ads " + adMgrClass);
                // Loading by name lets a build without the ad class still run: the lookup throws
                // and the no-op manager is used.
                final Class<?> clazz = Class.forName(adMgrClass);

                if (clazz != null) {
                    result = (AdMgr) clazz.newInstance();
                    adMgr = result;
                } else {
                    result = new AdMgrNOP();
                }
            } catch (final Exception e) {
                AppLog.ignored(e);
                result = new AdMgrNOP();
            }
        }
        return result;
    }

    public static boolean isAdsEnabled() {
        final boolean isAdEnabledProp = Boolean.parseBoolean(loadProperties().getProperty("AdEnabled", "false"));
        // The free edition always has ads; the pro edition only when AdEnabled is true, which
        // defaults to false.
        return isAdEnabledProp || !isPro();
    }

    public static boolean isAdTest() {
        return Boolean.parseBoolean(loadProperties().getProperty("AdTest", "true"));
    }

    public static License getLicMgr(final Context context) {
        try {
            // Pro builds get LicMgrAndroid through its Context constructor; the free edition, or
            // any reflection failure, gets LicMgrNOP.
            final String licMgrClassName = isPro() ? "com.solroria.lic.LicMgrAndroid" : "com.solroria.lic.LicMgrNOP";
            final Class<?> clazz = Class.forName(licMgrClassName);
            if (clazz != null) {
                return (License) clazz.getConstructor(Context.class).newInstance(context);
            }
        } catch (final Exception e) {
            AppLog.ignored(e);
        }
        return new LicMgrNOP();
    }

    public static String getLicSuffix() {
        final String licSuffix;
        if (!isPro()) {
            licSuffix = "";
        } else {
            // Pro builds show the licensed wording only when the state is OK; any other state
            // shows the unknown wording.
            final License.LicenseState licState = getLicMgr(context).getState();
            AppLog.info("License: " + licState.toString());
            switch (licState) {
                case OK:
                    licSuffix = " (" + context.getString(R.string.license_state_licensed) + ")";
                    break;
                default:
                    licSuffix = " (" + context.getString(R.string.license_state_unknown) + ")";
                    break;
            }
        }
        return licSuffix;
    }

    public static boolean isPro() {
        // Pro is any app name not ending in Free, so an unexpected name counts as pro.
        return !App.getAppName().endsWith("Free");
    }
}
