/*
 * Runs one sync of the Toodledo account from the settings in a fixed order. Folders come first.
 * Next, the deletions and changes the service reports since session.lastSync are applied locally.
 * Then local deletions are sent and removed, and new and edited tasks are pushed in batches. A
 * remote change overwrites only a local task not edited since its last sync, so on a conflict the
 * local version is kept and pushed in the last step.
 */
package com.solroria.taskstodo.sync.toodledo.adapter;

import android.accounts.Account;
import android.content.Context;
import android.content.SyncResult;

import com.solroria.taskstodo.alarm.TaskAlarm;
import com.solroria.taskstodo.db.Task;
import com.solroria.taskstodo.db.TaskCursor;
import com.solroria.taskstodo.db.TaskDatabase;
import com.solroria.taskstodo.sync.BaseSyncAdapter;
import com.solroria.taskstodo.sync.toodledo.ToodledoSettings;
import com.solroria.toodledo.TaskApi;
import com.solroria.toodledo.ToodledoException;
import com.solroria.toodledo.ToodledoTask;
import com.solroria.util.AppLog;
import com.solroria.util.IoUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;

/**
 * Syncs the account of the remote task service: folders first; then what the service deleted or
 * changed since the last sync comes down (a task changed on both sides keeps the local version),
 * and local deletions, new and edited tasks go up.
 */
public final class ToodledoSyncAdapter extends BaseSyncAdapter<ToodledoSyncSession> {

    public ToodledoSyncAdapter(final Context context) {
        super(context);
    }

    @Override
    protected ToodledoSyncSession createSyncer(final Context context, final Account account,
            final String authority, final SyncResult syncResult) {
        return new ToodledoSyncSession(context, account, syncResult);
    }

    @Override
    public void performSync(final Account account, final String authority) throws ToodledoException, JSONException {
        final ToodledoSyncSession session = syncer;
        final TaskDatabase db = session.database;
        // Folders sync first, so folder ids are linked before tasks refer to them.
        new FolderSync(session).syncCategories();

        // lastSync is in seconds, 0 before the first sync. A deleted id with no local task is
        // skipped.
        for (final Long id : TaskApi.getDeletedTasks(session.client, false, session.lastSync).toodledoIds) {
            final Task local = byRemoteId(db, id);
            if (local != null) {
                db.delete(local, TaskDatabase.SyncSource.Toodledo);
                session.syncResult.stats.numDeletes++;
            }
        }
        for (final ToodledoTask remote : TaskApi.getTasks(session.client, false, session.lastSync, null, null, null,
                TaskApi.FIELDS).tasks) {
            final Task local = byRemoteId(db, remote.taskId);
            // A new task starts from defaults. A locally edited task is left alone here, and the
            // edit push below sends its local version instead.
            if (local == null || !isEdited(local)) {
                fromRemote(session, remote, local == null ? Task.createDefault(session.context) : local);
            }
        }
        // Stop is checked only here, so a stop skips every upload but keeps what was already
        // downloaded.
        if (session.isStopped()) {
            return;
        }

        final List<Long> deletedIds = new ArrayList<Long>();
        // Only locally deleted tasks that carry a service id are sent.
        final List<Task> deleted = query(db, "A_DELETED is not null and A_TOODLEDOID is not null");
        for (final Task task : deleted) {
            deletedIds.add(task.getToodledoId());
        }
        // Ids go in slices of 50, so for 120 ids the calls cover 0–49, 50–99 and 100–119. Math.min
        // keeps the last slice inside the list.
        for (int i = 0; i < deleted.size(); i += 50) {
            TaskApi.deleteTasks(session.client, false, deletedIds.subList(i, Math.min(i + 50, deleted.size())));
        }
        // Local rows are removed only after every delete call has returned. If a call throws, the
        // rows stay and are sent again next sync.
        for (final Task task : deleted) {
            db.delete(task, TaskDatabase.SyncSource.Toodledo);
            session.syncResult.stats.numDeletes++;
        }

        // New tasks: no service id and not deleted.
        push(session, query(db, "A_TOODLEDOID is null and A_DELETED is null"), true);
        // Edited tasks are those never synced or changed after their sync, the same rule as
        // isEdited.
        push(session, query(db, "A_TOODLEDOID is not null and A_DELETED is null"
                + " and (A_TOODLEDOSYNCED is null or A_CHANGED > A_TOODLEDOSYNCED)"), false);
    }

    /** Sends the tasks in batches of 50; each one the service took is marked synced. */
    private static void push(final ToodledoSyncSession session, final List<Task> tasks, final boolean add) {
        for (int i = 0; i < tasks.size(); i += 50) {
            final List<Task> batch = tasks.subList(i, Math.min(i + 50, tasks.size()));
            final List<ToodledoTask> remote = new ArrayList<ToodledoTask>();
            for (final Task task : batch) {
                // Each task is merged onto a blank ToodledoTask that carries only its service id,
                // which is null for a new task.
                remote.add(TaskConverter.mergeTask(session.context, session.database, new ToodledoTask(
                        task.getToodledoId(), null, null, null, null, null, null, null, null, null, null, null,
                        null, null, null, false), task));
            }
            final List<TaskApi.AddEditResult> results = add
                    ? TaskApi.addTasks(session.client, false, remote, TaskApi.FIELDS)
                    : TaskApi.editTasks(session.client, false, remote, TaskApi.FIELDS);
            // Result j is matched to batch task j by position, which assumes the service answers
            // in request order.
            for (int j = 0; j < results.size(); j++) {
                if (results.get(j).task != null) {
                    final Task task = batch.get(j);
                    // For an add, this stores the id the service assigned. The synced time set
                    // next is what the edit query compares A_CHANGED against.
                    task.setToodledoId(results.get(j).task.taskId);
                    task.setToodledoSynced(new Date());
                    session.database.saveTask(session.context, task);
                    if (add) {
                        session.syncResult.stats.numInserts++;
                    } else {
                        session.syncResult.stats.numUpdates++;
                    }
                } else {
                    // A rejected task keeps its old state, so the same queries select it again
                    // next sync. It counts as skipped.
                    AppLog.error("Not synced: " + results.get(j));
                    session.syncResult.stats.numSkippedEntries++;
                }
            }
        }
    }

    /** Takes the service's version of the task into the local one (new or not edited since its sync). */
    private static void fromRemote(final ToodledoSyncSession session, final ToodledoTask remote, final Task task) {
        final Context context = session.context;
        final TaskConverter.MetaInfo meta = TaskConverter.decodeMeta(remote.meta);
        task.setTitle(TaskConverter.chooseTitle(context, remote.title, task.getTitle()));
        task.setCategory(TaskConverter.findCategory(session.database, remote.folderId));
        // Fields the service left out read as -1: no date, no time.
        final Long dueTime = remote.dueTime > 0 ? remote.dueTime : null;
        task.setDue(remote.dueDate > 0 ? TaskConverter.combineDateTime(remote.dueDate, dueTime) : null);
        task.setDueWholeDay(TaskConverter.isZeroTime(dueTime));
        task.setTaskState(TaskConverter.codeToStatus(remote.status, remote.completed));
        // A null or non-positive completion date means not completed.
        task.setCompleted(remote.completed == null || remote.completed <= 0 ? null
                : TaskConverter.combineLocalDate(remote.completed, null));
        // A negative priority is passed on as null.
        task.setPrio(TaskConverter.priorityToLocal(context, remote.priority < 0 ? null : remote.priority));
        task.setNote(TaskConverter.chooseNote(remote.note, task.getNote()));
        task.setRepetition(TaskConverter.getRepetition(meta));
        task.setAlarm(TaskConverter.getAlarm(meta));
        task.setToodledoId(remote.taskId);
        TaskAlarm.ensureId(task);
        // Marks when the task was taken from the service; isEdited compares the task's change time
        // against this.
        task.setToodledoSynced(new Date());
        session.database.saveTask(context, task);
        session.syncResult.stats.numEntries++;
    }

    private static boolean isEdited(final Task task) {
        // Equal change and sync times count as not edited, because after() is strict.
        return task.getToodledoSynced() == null || task.getChanged().after(task.getToodledoSynced());
    }

    private static Task byRemoteId(final TaskDatabase db, final Long id) {
        final TaskCursor cursor = db.getTasksByToodledoId(id);
        try {
            // Only the first match is used; null means no local task has this id.
            return cursor.first();
        } finally {
            IoUtils.closeQuietly(cursor);
        }
    }

    private static List<Task> query(final TaskDatabase db, final String where) {
        // The where text becomes part of the SQL, and every caller here passes a fixed string.
        return new TaskCursor(db, TaskDatabase.query("Select * from T_TASK where " + where)).toList(true);
    }

    @Override
    protected Account getAccount() {
        return ToodledoSettings.getAccount(context);
    }

    @Override
    protected int getNotificationId() {
        // These ids differ from each other and from the Google Tasks adapter's -100 and -101.
        return -102;
    }

    @Override
    protected int getErrorNotificationId() {
        return -103;
    }
}
