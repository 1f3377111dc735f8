/*
 * Runs one Google Tasks sync for the account stored in the settings. createSyncer builds the
 * session and marks its start. performSync first syncs categories, then pushes local deletions,
 * new tasks and edits, and last applies each task the server changed. A changed task known locally
 * by its Google Tasks id is merged, and an unknown one is created unless the server marks it
 * deleted. Unchecked I/O failures are unwrapped back to IOException, and a missing list link
 * becomes GTasksSyncException.
 */
package com.solroria.taskstodo.sync.gtasks.adapter;

import android.accounts.Account;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.content.Context;
import android.content.SyncResult;

import com.solroria.taskstodo.db.Task;
import com.solroria.taskstodo.db.TaskCursor;
import com.solroria.taskstodo.preferences.DefaultTaskPreferences;
import com.solroria.taskstodo.sync.BaseSyncAdapter;
import com.solroria.taskstodo.sync.gtasks.GTasksPrefs;
import com.solroria.toodledo.ToodledoException;
import com.solroria.util.AppLog;
import com.solroria.util.IoUtils;
import com.solroria.util.TimeUtils;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Date;

import org.json.JSONException;

/**
 * Syncs the Google account of the settings: lists and categories first, then local deletions, new
 * and edited tasks go up, then the tasks changed on the server since the last sync come down.
 */
public final class GTasksSyncAdapter extends BaseSyncAdapter<GTasksSyncSession> {

    public GTasksSyncAdapter(final Context context) {
        super(context);
    }

    @Override
    protected GTasksSyncSession createSyncer(final Context context, final Account account,
            final String authority, final SyncResult syncResult)
            throws AuthenticatorException, OperationCanceledException, IOException {
        final GTasksSyncSession session = new GTasksSyncSession(context, account, "GTasks", syncResult);
        // The start is marked here, before performSync makes any server call.
        session.markSyncStart();
        return session;
    }

    @Override
    public void performSync(final Account account, final String authority)
            throws ToodledoException, IOException, JSONException, GTasksSyncException {
        final GTasksSyncSession session = syncer;
        try {
            // Categories sync before any task step, so tasks are pushed and fetched against the
            // lists as they stand after it.
            new CategoryAdapter(session).syncCategories();
            GTasksTaskSync.pushDeletions(session);
            GTasksTaskSync.pushNew(session);
            GTasksTaskSync.pushEdits(session);
            for (final GTasksChangeFetcher.ChangedTask changed : GTasksChangeFetcher.fetchChanges(session)) {
                // The stop check runs once per changed task, so a stop ends the sync between tasks
                // and keeps the tasks already saved.
                if (session.isStopped()) {
                    return;
                }
                // The cursor is closed in finally even when first() throws.
                final TaskCursor cursor = session.database.getTasksByGtasksId(changed.task.getId());
                final Task local;
                try {
                    local = cursor.first();
                } finally {
                    IoUtils.closeQuietly(cursor);
                }
                if (local != null) {
                    GTasksTaskSync.syncExistingTask(session, changed.task, changed.category, local);
                } else if (!Boolean.TRUE.equals(changed.task.getDeleted())) {
                    createLocalTask(session, changed);
                }
            }
        } catch (final UncheckedIOException e) {
            // Rethrows the carried IOException, so the caller sees the declared checked type.
            throw e.getCause();
        } catch (final UnsyncedCategoryException e) {
            throw new GTasksSyncException(e);
        }
    }

    /** A task first seen on the server becomes a local task in the category of its list. */
    private static void createLocalTask(final GTasksSyncSession session,
            final GTasksChangeFetcher.ChangedTask changed) {
        final com.google.api.services.tasks.model.Task remote = changed.task;
        final Date now = new Date();
        // The server's id is stored on the new task, so later fetches find it through
        // getTasksByGtasksId instead of creating it again.
        final Task task = new Task(null, remote.getTitle(), changed.category,
                DefaultTaskPreferences.getDefaultPriority(session.context),
                GTasksConverter.parseStatus(remote.getStatus()), remote.getNotes(),
                GTasksConverter.combineDateTime(null, remote.getDue()), Boolean.TRUE, null, null, null,
                TimeUtils.parseRfc3339Date(remote.getCompleted()), null, null,
                null, null, null, null,
                remote.getId(), remote.getParent(), remote.getPosition(), remote.getHidden(), null, null,
                now, now);
        session.database.saveTask(session.context, task);
        AppLog.fine("Created task " + task.getId() + " / " + task.getTitle() + " from Google Tasks");
        session.syncResult.stats.numInserts++;
    }

    @Override
    protected Account getAccount() {
        return GTasksPrefs.getAccount(context);
    }

    @Override
    protected int getNotificationId() {
        // These two ids differ from each other and from the Toodledo adapter's -102 and -103.
        return -100;
    }

    @Override
    protected int getErrorNotificationId() {
        return -101;
    }
}
