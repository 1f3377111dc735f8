package com.solroria.taskstodo.sync.toodledo.adapter;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import com.solroria.taskstodo.db.TaskDatabase;
import com.solroria.util.IoUtils;

/**
 * Prepares an account of the remote task service for a full sync: the time of its last sync is
 * forgotten and no task or folder counts as synced, so the next sync matches everything again.
 */
public final class ToodledoAdapterSetup {

    /** Account user data: the server time of the last finished sync, in seconds. */
    public static final String LAST_SYNC = "com.solroria.taskstodo.toodledo.last_sync";
    /** Account user data: when the last finished sync ended, in milliseconds of this device. */
    public static final String LAST_SYNC_END = "com.solroria.taskstodo.toodledo.last_sync_end";

    public static void setup(final Context context, final Account account) {
        resetSyncState(context, account);
    }

    public static void resetSyncState(final Context context, final Account account) {
        if (account != null) {
            AccountManager.get(context).setUserData(account, LAST_SYNC, null);
        }
        TaskDatabase database = null;
        try {
            database = TaskDatabase.getInstance(context);
            TaskDatabase.execute("update T_TASK set A_TOODLEDOSYNCED = null", new Object[0]);
            TaskDatabase.execute("update T_CATEGORY set A_TOODLEDOID = null", new Object[0]);
        } finally {
            IoUtils.closeQuietly(database);
        }
    }
}
