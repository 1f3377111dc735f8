/*
 * Provides the abstract entry point that the app uses for all sync actions. The process holds one
 * instance, created on first use from the class name in AppConfig's "SyncModules" entry and loaded
 * by reflection. When that entry is missing or the class cannot be created, NoOpSyncModule is
 * used, so callers always get an object. notifyAccountsChanged lets implementations announce
 * account changes by broadcast.
 */
package com.solroria.taskstodo.sync;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.solroria.util.AppConfig;
import com.solroria.util.AppLog;

import java.util.Collections;
import java.util.List;

public abstract class SyncModule {

    protected SyncModule() {
    }

    private static SyncModule instance = null;

    /**
     * synchronized makes concurrent first calls create a single instance. After that, the
     * configuration is never read again for the life of the process.
     */
    public static synchronized SyncModule getInstance() {
        if (instance == null) {
            // first, check if an implementation of a sync module is configured
            String syncModuleClassName = AppConfig.getConfig("SyncModules");
            if (syncModuleClassName == null) {
                instance = new NoOpSyncModule(); // by default, all synchronization actions are disabled
                return instance;
            }
            try {
                Class cl = Class.forName(syncModuleClassName);
                // The named class must extend SyncModule and have an accessible no-argument
                // constructor. Otherwise the exception is caught below.
                instance = (SyncModule)cl.newInstance();
            } catch (Exception ignored) {
                AppLog.ignored(ignored);
                // A module that can't be loaded leaves sync disabled instead of no module at all.
                instance = new NoOpSyncModule();
            }
        }

        return instance;
    }

    public static void notifyAccountsChanged(Context context) {
        // The broadcast carries no extras, so receivers have to read the account state again
        // themselves.
        context.sendBroadcast(new Intent("com.solroria.taskstodo.ACCOUNTS_CHANGED"));
    }

    public final boolean hasSyncTypes(Context context) {
        List<SyncType> syncTypes = getSyncTypes(context);
        // A null list from a subclass counts the same as an empty one.
        return syncTypes != null && !syncTypes.isEmpty();
    }

    public abstract boolean isConfigured(Context context);

    public abstract List<SyncType> getSyncTypes(Context context);

    public abstract void startSync(Context context, SyncType syncType);

    public abstract void stopSyncType(Context context, SyncType syncType);

    public abstract void showAccountChooser(Activity activity, SyncType syncType, boolean showNoAccountDialog);

    /**
     * Reports that nothing is configured and no types exist, and ignores every action.
     */
    protected static final class NoOpSyncModule extends SyncModule {

        @Override
        public final boolean isConfigured(Context context) {
            return false;
        }

        @Override
        public final List<SyncType> getSyncTypes(Context context) {
            return Collections.emptyList();
        }

        @Override
        public final void startSync(Context context, SyncType syncType) {
        }

        @Override
        public final void stopSyncType(Context context, SyncType syncType) {
        }

        @Override
        public final void showAccountChooser(Activity activity, SyncType syncType, boolean showNoAccountDialog) {
        }

    }

}
