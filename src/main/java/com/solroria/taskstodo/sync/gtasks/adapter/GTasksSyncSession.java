/*
 * Holds the state of one Google Tasks sync run: the authenticated client, the run's start time,
 * and a lazily cached default list id and category. The start and end of the last completed sync
 * are kept in the default SharedPreferences. markSyncStart should precede performSync, which
 * stores the marked time as the start and the current time as the end. Fetching and pushing read
 * these values as time bounds; resetSyncState zeroes them and clears the stored links, so the next
 * run treats every category as unlinked and every task as unsynced.
 */
package com.solroria.taskstodo.sync.gtasks.adapter;

import android.accounts.Account;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SyncResult;
import android.preference.PreferenceManager;

import com.solroria.taskstodo.db.Category;
import com.solroria.taskstodo.db.TaskDatabase;
import com.solroria.taskstodo.sync.SyncSession;
import com.solroria.util.AppLog;
import com.solroria.util.IoUtils;

import java.io.IOException;
import java.util.List;

public final class GTasksSyncSession extends SyncSession {
    /**
     * Stays 0 unless markSyncStart was called, and performSync then stores 0 as the start of the
     * last sync.
     */
    private long syncStartMillis = 0L;
    /**
     * This cache and the one below are filled on first use and never refreshed during the session.
     */
    private Category defaultCategory = null;
    private String defaultCategoryId = null;
    final GoogleTasksClient service;

    public GTasksSyncSession(final Context context,
            final Account account, final String description,
            final SyncResult syncResult) throws AuthenticatorException,
            OperationCanceledException, IOException {
        super(context, account, description, syncResult);
        service = new GoogleTasksClient(context, account);
    }

    @Override
    public final boolean canSync() {
        return true;
    }

    /**
     * 0 when no sync has been recorded or after resetSyncState; used as the lower time bound for
     * remote changes and for selecting locally edited tasks.
     */
    public final long getStartOfLastSync() {
        final SharedPreferences preferences = PreferenceManager
                .getDefaultSharedPreferences(context);
        return preferences.getLong(
                "com.solroria.taskstodo.gtasks.start_of_last_sync", 0L);
    }

    /**
     * Compared with a category's change time to decide which side wins a name conflict.
     */
    public final long getEndOfLastSync() {
        final SharedPreferences preferences = PreferenceManager
                .getDefaultSharedPreferences(context);
        return preferences.getLong(
                "com.solroria.taskstodo.gtasks.end_of_last_sync", 0L);
    }

    public final void markSyncStart() {
        syncStartMillis = System.currentTimeMillis();
    }

    @Override
    public final void performSync() {
        // Writes now as the end of the last sync and the marked time as its start, in two separate
        // commits.
        final SharedPreferences preferences = PreferenceManager
                .getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("com.solroria.taskstodo.gtasks.end_of_last_sync",
                System.currentTimeMillis());
        editor.commit();

        editor = preferences.edit();
        editor.putLong("com.solroria.taskstodo.gtasks.start_of_last_sync", syncStartMillis);
        editor.commit();
    }

    public static void resetSyncState(final Context context) {
        final SharedPreferences preferences = PreferenceManager
                .getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("com.solroria.taskstodo.gtasks.end_of_last_sync", 0L);
        editor.commit();

        editor = preferences.edit();
        editor.putLong("com.solroria.taskstodo.gtasks.start_of_last_sync", 0L);
        editor.commit();

        // Only the database handle is opened here; the updates run through the static execute, and
        // the handle is closed in every case.
        TaskDatabase database = null;
        try {
            database = TaskDatabase.getInstance(context);
            TaskDatabase
                    .execute(
                            "update T_TASK set A_GTASKSSYNCED  = null",
                            new Object[0]);
            TaskDatabase.execute(
                    "update T_CATEGORY set A_GTASKSID  = null",
                    new Object[0]);
        } finally {
            IoUtils.closeQuietly(database);
        }
    }

    public final Category getDefaultCategory()
            throws UnsyncedCategoryException {
        // Exactly one local category must carry the default list's id; zero or several raise
        // UnsyncedCategoryException with "@default" and nothing is cached, so the next call
        // repeats the lookup.
        if (defaultCategory == null) {
            final String categoryId = getDefaultCategoryId();
            final List<Category> categories = database.getCategoriesByGtasksId(
                    categoryId).toList();
            if (categories.size() != 1) {
                AppLog.error("Found " + categories.size()
                        + " categories with Google Tasks id "
                        + categoryId + ". Restarting sync.");
                throw new UnsyncedCategoryException(
                        "@default");
            }
            defaultCategory = categories.get(0);
        }
        return defaultCategory;
    }

    public final String getDefaultCategoryId() {
        if (defaultCategoryId == null) {
            // The @default list is fetched from Google Tasks at most once per session once it
            // succeeds.
            defaultCategoryId = service.getTaskList("@default").getId();
        }
        return defaultCategoryId;
    }

}
