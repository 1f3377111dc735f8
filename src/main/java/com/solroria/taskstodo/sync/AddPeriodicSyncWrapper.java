package com.solroria.taskstodo.sync;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Bundle;

import com.solroria.taskstodo.db.TasksContentProvider;
import com.solroria.taskstodo.sync.gtasks.GTasksPrefs;
import com.solroria.taskstodo.sync.toodledo.ToodledoSettings;

/**
 * Periodic syncs of the tasks provider, every sync interval minutes of the account's kind (Google
 * accounts use the Google Tasks interval, others the Toodledo one).
 */
public final class AddPeriodicSyncWrapper {

    static final String GOOGLE_ACCOUNT_TYPE = "com.google";
    static final String TOODLEDO_ACCOUNT_TYPE = "com.solroria.taskstodo.toodledo.account";

    public static void addPeriodicSync(Context context, Account account) {
        int minutes = GOOGLE_ACCOUNT_TYPE.equals(account.type) ? GTasksPrefs.getSyncInterval(context)
                : ToodledoSettings.getSyncInterval(context);
        ContentResolver.addPeriodicSync(account, TasksContentProvider.authority, new Bundle(), minutes * 60L);
    }

    public static void removePeriodicSync(Context context, SyncType syncType, Account account) {
        ContentResolver.removePeriodicSync(account, TasksContentProvider.authority, new Bundle());
    }

    /** Removes the periodic syncs of every account of the kind. */
    public static void removeAllPeriodicSyncs(Context context, SyncType syncType) {
        String type = syncType == SyncType.GTasks ? GOOGLE_ACCOUNT_TYPE : TOODLEDO_ACCOUNT_TYPE;
        for (Account account : AccountManager.get(context).getAccountsByType(type)) {
            removePeriodicSync(context, syncType, account);
        }
    }
}
