/*
 * Holds the state for one sync run of one account and is the base that service-specific adapters
 * subclass to implement performSync. The constructor switches off the database's change
 * notifications and change tracking through static TaskDatabase setters, and close() switches them
 * on again. After close() switches them back on, it sends one round of change notices and closes
 * the database. Every session must therefore be closed, or the switches stay off for the whole
 * process. stop() and isStopped() share an atomic flag so another thread can ask a running sync to
 * end.
 */
package com.solroria.taskstodo.sync;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SyncResult;

import com.solroria.taskstodo.AppSyncNotifier;
import com.solroria.taskstodo.db.TaskDatabase;
import com.solroria.taskstodo.db.TasksContentProvider;

import java.io.Closeable;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Base class for all synchronization adapters (Toodledo, Google tasks etc.).
 */
public abstract class SyncSession implements Closeable {

    /**
     * The flag is atomic so a stop() call from another thread is seen by the sync thread that
     * checks isStopped().
     */
    private final AtomicBoolean stopped = new AtomicBoolean(false);

    public final String description;
    public final Context context;
    public final Account account;
    public final SyncResult syncResult;
    public final AccountManager accountManager;
    public final TaskDatabase database;

    public SyncSession(Context context, Account account,
            String description, SyncResult syncResult) {
        super();

        this.context = context;
        this.account = account;
        this.description = description;
        this.syncResult = syncResult;

        accountManager = AccountManager.get(context);
        database = TaskDatabase.getInstance(context);
        // switched off while the session runs, switched on again in close()
        TaskDatabase.setChangeNotificationsEnabled(false);
        TaskDatabase.setChangeTrackingEnabled(false);
    }

    public abstract void performSync();

    public boolean canSync() {
        return true;
    }

    public final String getDescription() {
        return describeAccount(account, description);
    }

    /**
     * For an account named "user1" of type "com.google" with the description "GTasks", the result
     * is "user1 - com.google / GTasks". A null account or description prints as "--".
     */
    public static String describeAccount(Account account, String description) {
        return new StringBuilder().
                append(account == null ? "--" : (account.name + " - " + account.type)).append(" / ").
                append(description == null ? "--" : description).toString();
    }

    @Override
    public void close() {
        if (database != null) {
            TaskDatabase.setChangeNotificationsEnabled(true);
            TaskDatabase.setChangeTrackingEnabled(true);
            // The app-level notifier and the content observers on baseUri each get one notice for
            // all the changes made during the session. The false argument to notifyChange means no
            // network sync is requested.
            AppSyncNotifier.notifyChanged(context, null, true);
            context.getContentResolver().notifyChange(TasksContentProvider.baseUri, null, false);

            // The database is closed last, after the notifications have gone out.
            database.close();
        }
    }

    /**
     * Called after a sync that ran to its end: keeps the periodic sync of an account that syncs
     * automatically in place, so the next check for changes comes one interval later.
     */
    public void scheduleRetryCheck() {
        // Accounts with automatic sync off get no periodic entry here.
        if (ContentResolver.getSyncAutomatically(account, TasksContentProvider.authority)) {
            AddPeriodicSyncWrapper.addPeriodicSync(context, account);
        }
    }

    public final boolean isStopped() {
        return stopped.get();
    }

    /**
     * This only sets the flag. The running performSync has to check isStopped() and return on its
     * own.
     */
    public final void stop() {
        stopped.set(true);
    }

}
