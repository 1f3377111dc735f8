/*
 * Collects the tasks Google Tasks reports as new, changed or deleted, across every non-deleted
 * local category that is linked to a list. fetchChanges asks the client once per such category and
 * merges the answers by remote task id. A task seen in more than one list therefore comes back
 * once, paired with the local category of the list whose version was kept. A 400 response skips
 * that list, and other HTTP errors end the whole fetch. getListId supplies the list id used when
 * addressing a task's remote copy.
 */
package com.solroria.taskstodo.sync.gtasks.adapter;

import com.solroria.taskstodo.db.Category;
import com.solroria.taskstodo.db.CategoryCursor;
import com.solroria.taskstodo.db.Task;
import com.solroria.util.AppLog;
import com.solroria.util.TimeUtils;
import com.google.api.client.http.HttpResponseException;
import com.google.api.client.http.HttpStatusCodes;

import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class GTasksChangeFetcher {

    /**
     * Pairs a remote task with the local category of the list it was reported in.
     */
    public static final class ChangedTask {
        public final Category category;
        public final com.google.api.services.tasks.model.Task task;

        public ChangedTask(final Category listCategory,
                final com.google.api.services.tasks.model.Task task) {
            super();
            category = listCategory;
            this.task = task;
        }
    }

    public static Collection<ChangedTask> fetchChanges(
            final GTasksSyncSession session)
            throws HttpResponseException {
        // Keyed by remote task id so a repeated task yields one entry; LinkedHashMap keeps
        // first-seen order, and replacing a value keeps the key's original position.
        final Map<String, ChangedTask> updatedTasks = new LinkedHashMap<String, ChangedTask>();
        AppLog.info("Retrieving new/deleted/changed tasks from Google Tasks");
        final CategoryCursor categories = session.database.getCategories();
        for (final Category listCategory : categories.toList()) {
            // Deleted categories and categories never linked to a Google Tasks list are skipped,
            // so their tasks are never requested.
            if (listCategory.isDeleted() == false
                    && listCategory.getGTasksId() != null) {
                try {
                    // The stored start of the last sync is passed as the client's time bound; it
                    // is 0 before any recorded sync or after resetSyncState.
                    final List<com.google.api.services.tasks.model.Task> tasks = session.service
                            .listTasks(listCategory.getGTasksId(),
                                    session.getStartOfLastSync());
                    AppLog.info("Retrieved " + tasks.size()
                            + " new/deleted/changed tasks from Google Tasks for category "
                            + listCategory.getName());
                    for (final com.google.api.services.tasks.model.Task t : tasks) {
                        // Merge rules for a repeated id: a non-deleted version beats a deleted one
                        // whichever came first, two deletions keep the first, and two live
                        // versions keep the later updated time.
                        final ChangedTask old = updatedTasks.get(t.getId());
                        if (old == null) {
                            updatedTasks.put(t.getId(), new ChangedTask(
                                    listCategory, t));
                        } else {
                            // No two active versions of same task
                            if (isRemoteDeleted(t) && isRemoteDeleted(old.task)) {
                                // The first deletion stays, together with the category it was
                                // reported under.
                                AppLog.warning("Ignoring deletion of task "
                                        + t.getId() + " / " + t.getTitle()
                                        + ". Already reported as deleted. ");
                            } else if (isRemoteDeleted(t) == false
                                    && isRemoteDeleted(old.task)) {
                                // Replace the earlier reported deletion with the non-deleted version.
                                AppLog.warning("Ignoring deletion of task "
                                        + old.task.getId() + " / " + old.task.getTitle()
                                        + ". Google already reported a non-deleted version. ");
                                // The entry is replaced, so the task is now paired with this
                                // list's category.
                                updatedTasks.put(t.getId(), new ChangedTask(
                                        listCategory, t));
                            } else if (isRemoteDeleted(t)
                                    && isRemoteDeleted(old.task) == false) {
                                // Reported deletion. We have a non-deleted version but discard the deletion.
                                AppLog.warning("Ignoring deletion of task "
                                        + t.getId() + " / " + t.getTitle()
                                        + ". Google reported a non-deleted version. ");
                            } else if (isRemoteDeleted(t) == false
                                    && isRemoteDeleted(old.task) == false) {
                                // Take newer version
                                final Date updated = TimeUtils.parseRfc3339Date(t.getUpdated());
                                final Date updatedOld = TimeUtils.parseRfc3339Date(old.task.getUpdated());
                                // With equal updated times the later-seen version wins, because
                                // not-before includes equality; when the later version's parsed
                                // time is null, the earlier one is kept.
                                if (updated != null && !updated.before(updatedOld)) {
                                    updatedTasks.put(t.getId(), new ChangedTask(
                                            listCategory, t));
                                    AppLog.warning("Ignoring older changes of task "
                                            + old.task.getId() + " / " + old.task.getTitle()
                                            + ". Google reported a newer version. ");
                                } else {
                                    AppLog.warning("Ignoring older changes of task "
                                            + t.getId() + " / " + t.getTitle()
                                            + ". Google already reported a newer version. ");
                                }
                            }
                        }
                    }
                } catch (final HttpResponseException e) {
                    // An HttpResponseException with status 400 skips only this category; any other aborts the whole
                    // fetch.
                    if (e.getStatusCode() != HttpStatusCodes.STATUS_CODE_BAD_REQUEST) {
                        throw e;
                    } else {
                        AppLog.info("Ignoring tasklist "
                                + listCategory.getName(), e);
                    }
                }
            }
        }
        // Returns the map's values in first-seen order; empty when no category qualifies or no
        // list reported anything.
        return updatedTasks.values();
    }

    /**
     * Only Boolean.TRUE counts as deleted; null and false both mean not deleted.
     */
    private static boolean isRemoteDeleted(final com.google.api.services.tasks.model.Task t) {
        return (t.getDeleted() != null && t.getDeleted());
    }

    public static String getListId(final Task task) {
        final Category category = task.getCategory();
        return category == null || category.getGTasksId() == null ? "@default"
                : category.getGTasksId();
    }

}
