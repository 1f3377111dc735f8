/*
 * Pushes local task changes to Google Tasks and, for edited tasks, reconciles them with the remote
 * copy. pushDeletions removes remote copies of locally deleted tasks and then the local rows.
 * pushNew and pushEdits select tasks by their Google Tasks id and change times, and hand each one
 * to createRemoteTask or syncExistingTask. syncExistingTask decides per task which side is newer:
 * a newer local task is written to its list or moved between lists, and a newer remote task
 * overwrites the local row. All methods share the session's database, client and result counters;
 * methods that resolve categories throw UnsyncedCategoryException when a category has no usable
 * remote list.
 */
package com.solroria.taskstodo.sync.gtasks.adapter;

import com.solroria.taskstodo.alarm.TaskAlarm;
import com.solroria.taskstodo.db.Category;
import com.solroria.taskstodo.db.Task;
import com.solroria.taskstodo.db.TaskCursor;
import com.solroria.taskstodo.db.TaskDatabase;
import com.solroria.util.AppLog;
import com.solroria.util.ObjectUtils;
import com.solroria.util.TimeUtils;
import com.google.api.client.http.HttpResponseException;
import com.google.api.client.http.HttpStatusCodes;

import java.util.Date;
import java.util.List;

/**
 * Helper methods for syncing tasks.
 */
public final class GTasksTaskSync {

    /**
     * Handles only tasks that are deleted locally and linked to a remote task; unlinked deleted
     * tasks are not touched.
     */
    static void pushDeletions(final GTasksSyncSession session)
            throws HttpResponseException {
        AppLog.info("Removing deleted tasks from Google Tasks");
        final TaskDatabase database = session.database;

        final TaskCursor cursor = new TaskCursor(database,
                TaskDatabase
                        .query(
                                "Select * from T_TASK where A_DELETED is not null and A_GTASKSID is not null",
                                null));

        final List<Task> tasks = cursor.toList(true);
        AppLog.fine("Found " + tasks.size()
                + " deleted tasks");

        for (final Task task : tasks) {
            AppLog.fine("Sending deletion request for task "
                    + task.getId() + " / " + task.getTitle());
            // The list id comes from the task's category or "@default"; a false result means the
            // task was not found, which is logged and does not stop the local deletion.
            final boolean deleted = session.service.removeTaskFromAnyList(
                    GTasksChangeFetcher.getListId(task), task.getGTasksId());
            if (!deleted) {
                AppLog.ignored("Ignoring errors while deleting task "
                        + task.getTitle() + " from list "
                        + GTasksChangeFetcher.getListId(task)
                        + ". The task was not found on Google Tasks.");
            }
            // The local row is removed whether or not the remote removal found the task, so a task
            // missing on the server is not retried on a later sync.
            database.delete(task, TaskDatabase.SyncSource.GTasks);
            AppLog.fine(
                    "Deleted task " + task.getId()
                            + " / "
                            + task.getTitle() + ". "
                            + "The user deleted it locally.");
            session.syncResult.stats.numDeletes++;
        }
    }

    /** Always returns false. */
    static boolean pushEdits(final GTasksSyncSession session)
            throws UnsyncedCategoryException, HttpResponseException {
        AppLog.info("Syncing locally edited tasks to Google Tasks");
        final TaskDatabase database = session.database;

        // Selects linked tasks changed after the start of the last sync and never marked synced or
        // changed since; for example, start 5000, changed 6000, synced 5500 is selected, while
        // synced 6500 is not.
        final TaskCursor cursor = new TaskCursor(database,
                TaskDatabase
                        .query(
                                "Select * from T_TASK where A_GTASKSID is not null and A_CHANGED > ? and ( A_GTASKSSYNCED is null or A_CHANGED > A_GTASKSSYNCED)",
                                new String[] { ""
                                        + session
                                                .getStartOfLastSync() }));

        final List<Task> tasks = cursor.toList(true);
        AppLog.fine("Found " + tasks.size()
                + " locally edited tasks");

        for (final Task task : tasks) {
            // Look up the task and its list on Google Tasks
            final GoogleTasksClient.TaskWithList taskAndList = session.service.findTaskWithList(
                    task.getCategory() == null ? null : task.getCategory().getGTasksId(),
                    task.getGTasksId());
            if (taskAndList != null) {
                final List<Category> remoteCategories = database.getCategoriesByGtasksId(
                        taskAndList.listId).toList();
                // That list must map to exactly one local category; zero or several abort the
                // whole push with UnsyncedCategoryException, and later tasks are not processed.
                if (remoteCategories.size() != 1) {
                    throw new UnsyncedCategoryException(
                            taskAndList.listId + " "
                                    + remoteCategories.size() + " times");
                }
                syncExistingTask(session, taskAndList.task, remoteCategories.get(0),
                        task);
            } else {
                AppLog.error("Google Tasks found no task with id "
                        + task.getGTasksId() + " (" + task.getTitle()
                        + "). Recreating the task on Google Task.");
                // Clearing the stale id makes createRemoteTask insert a fresh copy and store the
                // id Google assigns.
                task.setGTasksId(null);
                // Treat same as newly created tasks
                createRemoteTask(session, task);
            }
        }
        return false;
    }

    static void pushNew(final GTasksSyncSession session)
            throws UnsyncedCategoryException {
        AppLog.info("Syncing new tasks to Google Tasks");
        final TaskDatabase database = session.database;

        // Tasks never linked to Google Tasks and not deleted locally.
        final TaskCursor cursor = new TaskCursor(database,
                TaskDatabase.query("Select * from T_TASK where A_GTASKSID is null and A_DELETED is null ",
                        null));

        final List<Task> tasks = cursor.toList(true);
        AppLog.info("Found " + tasks.size() + " new tasks");

        for (final Task task : tasks) {
            createRemoteTask(session, task);
        }
    }

    /**
     * Builds a remote task from the local fields, inserts it into the category's list (the default
     * category when the task has none), and then links and saves the local task with the new id.
     */
    private static void createRemoteTask(final GTasksSyncSession session,
            final Task localTask) throws UnsyncedCategoryException {
        final com.google.api.services.tasks.model.Task remoteTask = new com.google.api.services.tasks.model.Task();
        remoteTask.setStatus(GTasksConverter.toRemoteStatus(localTask));
        remoteTask.setUpdated(TimeUtils.formatRfc3339(localTask.getChanged().getTime()));
        remoteTask.setParent(localTask == null ? null
                : localTask.getGTasksParent());
        remoteTask.setTitle(localTask.getTitle());
        remoteTask.setDeleted(localTask.getRemoteDeleted());
        // A completion time is sent only when the task is completed and has a completion date.
        remoteTask.setCompleted(localTask.isCompleted() == false ? null
                : localTask.getCompleted() == null ? null
                        : TimeUtils.formatRfc3339(localTask.getCompleted().getTime()));
        // Only the calendar day of the due date survives the conversion.
        remoteTask.setDue(GTasksConverter.toRfc3339(localTask.getDue()));
        remoteTask.setNotes(localTask.getNote());
        remoteTask.setPosition(localTask.getGTasksPosition());
        remoteTask.setHidden(localTask.getGTasksHidden());
        final Category category = localTask.getCategory() == null ? session
                .getDefaultCategory() : localTask.getCategory();

        // Reaches requireRemoteId only when the id is null, so that call always throws here,
        // naming the category.
        if (category.getGTasksId() == null) {
            requireRemoteId(category);
        }

        final com.google.api.services.tasks.model.Task response = session.service.insertTask(
                category.getGTasksId(), remoteTask);
        // Storing the category as well means a task that had none is saved under the default
        // list's category.
        localTask.setGTasksId(response.getId());
        localTask.setCategory(category);
        TaskAlarm.ensureId(localTask);

        localTask.touch();
        session.database.updateTask(session.context, localTask);

        AppLog.fine("Created task " + localTask.getId()
                + " / " + localTask.getTitle() + " on Google Tasks");
        session.syncResult.stats.numInserts++;
    }

    /**
     * Throws UnsyncedCategoryException with the category name when it has no Google Tasks id;
     * otherwise does nothing.
     */
    private static void requireRemoteId(final Category category)
            throws UnsyncedCategoryException {
        if (category.getGTasksId() == null) {
            throw new UnsyncedCategoryException(category.getName());
        }
    }

    /**
     * Reconciles one linked task with its remote copy found in the list of remoteCat, letting the
     * newer side win and writing only when something relevant differs.
     */
    static void syncExistingTask(final GTasksSyncSession session,
            final com.google.api.services.tasks.model.Task remoteTask, final Category remoteCat, final Task task)
            throws UnsyncedCategoryException, HttpResponseException {
        if (remoteCat == null) {
            throw new IllegalStateException("remoteCat is null");
        }
        // Ties go to the local side: a local change time equal to the remote updated time counts
        // as newer.
        final boolean localTaskIsNewer = !task.getChanged().before(
                TimeUtils.parseRfc3339Date(remoteTask.getUpdated()));
        if (localTaskIsNewer) {
            // Cloning keeps the remote-only fields such as id, parent, position and hidden, while
            // the fields set below are overwritten with local values.
            final com.google.api.services.tasks.model.Task remoteTaskNew = remoteTask != null ? remoteTask
                    .clone() : new com.google.api.services.tasks.model.Task();
            remoteTaskNew.setStatus(GTasksConverter.toRemoteStatus(task));
            remoteTaskNew.setUpdated(TimeUtils.formatRfc3339(task.getChanged().getTime()));
            remoteTaskNew.setTitle(task.getTitle());
            remoteTaskNew.setDeleted(task.getRemoteDeleted());
            remoteTaskNew.setCompleted(task.isCompleted() == false ? null
                    : task.getCompleted() == null ? null
                            : TimeUtils.formatRfc3339(task.getCompleted().getTime()));
            remoteTaskNew.setDue(GTasksConverter.toRfc3339(task.getDue()));
            remoteTaskNew.setNotes(task.getNote());

            // The target list is the task's category, or the default category when it has none; a
            // category without a remote id aborts with UnsyncedCategoryException.
            final Category category = task.getCategory() != null ? task
                    .getCategory() : session.getDefaultCategory();
            if (category.getGTasksId() == null) {
                requireRemoteId(category);
            }
            final String listId = category.getGTasksId();

            com.google.api.services.tasks.model.Task remoteTaskResult = null;
            if (ObjectUtils.equalsNullSafe(remoteCat.getGTasksId(), listId)) {
                // Task stays in the same list
                final boolean relevantChange = remoteTask == null ? remoteTaskNew != null
                        : remoteTaskNew != null ? !ObjectUtils.equalsNullSafe(
                                remoteTask.getStatus(), remoteTaskNew.getStatus())
                                || !ObjectUtils.equalsNullSafe(remoteTask.getTitle(),
                                        remoteTaskNew.getTitle())
                                || !ObjectUtils.equalsNullSafe(
                                        remoteTask.getDeleted() == null ? false
                                                : remoteTask.getDeleted(),
                                        remoteTaskNew.getDeleted() == null ? false
                                                : remoteTaskNew.getDeleted())
                                || !GTasksConverter.sameTimestamp(remoteTask.getCompleted(),
                                        remoteTaskNew.getCompleted())
                                || !GTasksConverter.sameTimestamp(remoteTask.getDue(),
                                        remoteTaskNew.getDue())
                                || !ObjectUtils.equalsNullSafe(remoteTask.getNotes(),
                                        remoteTaskNew.getNotes())
                                || !ObjectUtils.equalsNullSafe(remoteTask.getId(),
                                        remoteTaskNew.getId()) : false;
                // An update is sent only when at least one compared field differs; an unchanged
                // task costs no remote call.
                if (relevantChange) {
                    remoteTaskResult = session.service.updateTask(listId,
                            remoteTaskNew.getId(), remoteTaskNew);
                    AppLog.fine("Synced task " + task.getId()
                            + " / " + task.getTitle()
                            + " to Google Tasks");
                } else {
                    AppLog.fine("No relevant changes detected for Google Tasks task "
                            + remoteTask.getId()
                            + " / "
                            + remoteTask.getTitle() + ".");
                }
            } else {
                // Delete from old list
                try {
                    // Moving to another list is a delete from the old list followed by an insert
                    // into the new one. An HttpResponseException with status 404 is logged and the
                    // insert still happens; any other is rethrown.
                    session.service.deleteTask(remoteCat.getGTasksId(),
                            task.getGTasksId());
                } catch (final HttpResponseException e) {
                    AppLog.info("Error deleting task "
                            + task.getTitle() + " from list "
                            + listId, e);
                    if (e.getStatusCode() != HttpStatusCodes.STATUS_CODE_NOT_FOUND) {
                        throw e;
                    }
                }
                // Add to new list, forcing creation of new id
                remoteTaskNew.setId(null);
                remoteTaskResult = session.service.insertTask(
                        listId, remoteTaskNew);
                AppLog.fine("Synced task " + task.getId()
                        + " / " + task.getTitle()
                        + " to Google Tasks. Moved to other list");
            }

            // The local row is saved only when the remote id changed, as after a move to another
            // list (stored "a", result "b"), or when the task had no category; a plain update
            // returning the same id saves nothing.
            if (remoteTaskResult != null
                    && (ObjectUtils.equalsNullSafe(remoteTaskResult.getId(),
                            task.getGTasksId()) == false || task.getCategory() == null)) {
                task.setGTasksId(remoteTaskResult.getId());
                task.setCategory(task.getCategory() == null ? session
                        .getDefaultCategory() : task.getCategory());
                TaskAlarm.ensureId(task);
                task.touch();
                session.database.updateTask(session.context, task);
                session.syncResult.stats.numEntries++;
            }

        } else {
            // A remote deletion is dated with the remote updated time, and this one value fills
            // the general, Toodledo and Google Tasks deletion fields alike.
            final Date remoteDeleted =
                    remoteTask.getDeleted() == null
                            || remoteTask.getDeleted() == false ? null
                            : TimeUtils.parseRfc3339Date(remoteTask.getUpdated());

            // Title, notes, category, ids, parent, position and hidden come from the remote copy;
            // priority, repetition, alarm and the Toodledo fields stay local. The local state is
            // kept when the remote status equals what it maps to (WAITING against "needsAction");
            // otherwise the remote status is parsed, so "completed" gives DONE.
            final Task taskNew = new Task(task.getId(), remoteTask.getTitle(),
                    remoteCat,
                    task.getPrio(),
                    ObjectUtils.equalsNullSafe(remoteTask.getStatus(),
                            GTasksConverter.toRemoteStatus(task)) ? task
                            .getTaskState() : GTasksConverter.parseStatus(remoteTask.getStatus()),
                    remoteTask.getNotes(),
                    GTasksConverter.combineDateTime(task.getDue(), remoteTask.getDue()),
                    task.getDueWholeDay(),
                    task.getRepetition(),
                    task.getAlarm(),
                    task.getAlarmNotificationId(),
                    remoteTask.getCompleted() == null ? task.getCompleted()
                            : TimeUtils.parseRfc3339Date(remoteTask.getCompleted()),
                    remoteDeleted,
                    task.getParent(),

                    task.getToodledoId(),
                    task.getToodledoParent(),
                    task.getToodledoSynced(),
                    remoteDeleted,

                    remoteTask.getId(),
                    remoteTask.getParent(),
                    remoteTask.getPosition(),
                    remoteTask.getHidden(),
                    task.getGTasksSynced(),
                    remoteDeleted,

                    task.getCreated(),
                    new Date() // modified
                    );
            // Gives the rebuilt task an alarm id before the comparison, so a task that lacked one
            // also differs on that field.
            TaskAlarm.ensureId(taskNew);
            // Every field is compared except the change time, which taskNew sets to now and would
            // otherwise always differ; a null title or note equals an empty one.
            final boolean relevantChange = task == null ? true

                    : !ObjectUtils.equalsNullSafe(task.getId(),
                            taskNew.getId())
                            || !ObjectUtils.equalsNullSafe(
                                    task.getTitle() == null ? "" : task
                                            .getTitle(),
                                    taskNew.getTitle() == null ? ""
                                            : taskNew.getTitle())
                            || !ObjectUtils.equalsNullSafe(task.getCategory(),
                                    taskNew.getCategory())
                            || !ObjectUtils.equalsNullSafe(task.getPrio(),
                                    taskNew.getPrio())
                            || !ObjectUtils.equalsNullSafe(
                                    task.getTaskState(),
                                    taskNew.getTaskState())
                            || !ObjectUtils.equalsNullSafe(
                                    task.getNote() == null ? ""
                                            : task.getNote(),
                                    taskNew.getNote() == null ? ""
                                            : taskNew.getNote())
                            || !ObjectUtils.equalsNullSafe(task.getDue(),
                                    taskNew.getDue())
                            || !ObjectUtils.equalsNullSafe(
                                    task.getDueWholeDay(),
                                    taskNew.getDueWholeDay())
                            || !ObjectUtils.equalsNullSafe(
                                    task.getRepetition(),
                                    taskNew.getRepetition())
                            || !ObjectUtils.equalsNullSafe(task.getAlarm(),
                                    taskNew.getAlarm())
                            || !ObjectUtils.equalsNullSafe(
                                    task.getAlarmNotificationId(),
                                    taskNew.getAlarmNotificationId())
                            || !ObjectUtils.equalsNullSafe(
                                    task.getCompleted(),
                                    taskNew.getCompleted())
                            || !ObjectUtils.equalsNullSafe(
                                    task.getDeleted(),
                                    taskNew.getDeleted())
                            || !ObjectUtils.equalsNullSafe(task.getParent(),
                                    taskNew.getParent())
                            || !ObjectUtils.equalsNullSafe(
                                    task.getToodledoId(),
                                    taskNew.getToodledoId())
                            || !ObjectUtils.equalsNullSafe(
                                    task.getToodledoParent(),
                                    taskNew.getToodledoParent())
                            || !ObjectUtils.equalsNullSafe(
                                    task.getToodledoSynced(),
                                    taskNew.getToodledoSynced())
                            || !ObjectUtils
                                    .equalsNullSafe(task.getToodledoDeleted(),
                                            taskNew.getToodledoDeleted())
                            || !ObjectUtils.equalsNullSafe(task.getGTasksId(),
                                    taskNew.getGTasksId())
                            || !ObjectUtils.equalsNullSafe(
                                    task.getGTasksParent(),
                                    taskNew.getGTasksParent())
                            || !ObjectUtils.equalsNullSafe(
                                    task.getGTasksPosition(),
                                    taskNew.getGTasksPosition())
                            || !ObjectUtils.equalsNullSafe(
                                    task.getGTasksHidden(),
                                    taskNew.getGTasksHidden())
                            || !ObjectUtils.equalsNullSafe(
                                    task.getGTasksSynced(),
                                    taskNew.getGTasksSynced())
                            || !ObjectUtils
                                    .equalsNullSafe(task.getGTasksDeleted(),
                                            taskNew.getGTasksDeleted())
                            || !ObjectUtils.equalsNullSafe(task.getCreated(),
                                    taskNew.getCreated());
            if (relevantChange) {
                // The alarm is refreshed from the new values before saving, so a due or alarm
                // change from the server takes effect locally.
                TaskAlarm.fromTask(taskNew).refresh(session.context);
                taskNew.touch();
                session.database.updateTask(session.context, taskNew);
                AppLog.fine("Synced task " + taskNew.getId()
                        + " / " + taskNew.getTitle()
                        + ". Changed locally only.");
                session.syncResult.stats.numEntries++;
            } else {
                AppLog.fine("No relevant changes detected for Tasks To Do task "
                        + task.getId() + " / " + task.getTitle() + ".");
            }
        }
    }
}
