package com.solroria.taskstodo.sync.gtasks.adapter;

import com.solroria.taskstodo.db.Category;
import com.solroria.taskstodo.db.CategoryCursor;
import com.solroria.taskstodo.db.Task;
import com.solroria.util.AppLog;
import com.solroria.util.TimeUtils;
import com.google.a.a.c.g;
import com.google.a.b.a.a.a.a_2;

import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class GTasksChangeFetcher {

    /**
     * Pairs a remote task with the local category of the list it was fetched from.
     */
    public static final class ChangedTask {
        public final Category category;
        public final a_2 task;

        public ChangedTask(final Category listCategory,
                final a_2 task) {
            super();
            category = listCategory;
            this.task = task;
        }
    }

    /**
     * Collects remote changes since the start of the last sync from every non-deleted category
     * that has a remote id. Results are keyed by remote task id, so a task reported by several
     * lists appears once; LinkedHashMap keeps first-seen order.
     */
    public static Collection<ChangedTask> fetchChanges(
            final GTasksSyncSession session)
            throws g {
        final Map<String, ChangedTask> updatedTasks = new LinkedHashMap<String, ChangedTask>();
        AppLog.info("Retrieving new/deleted/changed tasks from Google Tasks");
        final CategoryCursor categories = session.database.getCategories();
        for (final Category listCategory : categories.toList()) {
            if (listCategory.isDeleted() == false
                    && listCategory.getGTasksId() != null) {
                try {
                    final List<a_2> tasks = session.service
                            .listTasks(listCategory.getGTasksId(),
                                    session.getStartOfLastSync());
                    AppLog.info("Retrieved " + tasks.size()
                            + " new/deleted/changed tasks from Google Tasks for category "
                            + listCategory.getName());
                    for (final a_2 t : tasks) {
                        // When a task id repeats, a non-deleted version always beats a deleted
                        // one. Between two non-deleted versions the later updated time wins, a tie
                        // goes to the one seen later, and a later version whose updated time does
                        // not parse is dropped.
                        final ChangedTask old = updatedTasks.get(t.id);
                        if (old == null) {
                            updatedTasks.put(t.id, new ChangedTask(
                                    listCategory, t));
                        } else {
                            // No two active versions of same task
                            if (isRemoteDeleted(t) && isRemoteDeleted(old.task)) {
                                AppLog.warning("Ignoring deletion of task "
                                        + t.id + " / " + t.title
                                        + ". Already reported as deleted. ");
                            } else if (isRemoteDeleted(t) == false
                                    && isRemoteDeleted(old.task)) {
                                // Replace the earlier reported deletion with the non-deleted version.
                                AppLog.warning("Ignoring deletion of task "
                                        + old.task.id + " / " + old.task.title
                                        + ". Google already reported a non-deleted version. ");
                                updatedTasks.put(t.id, new ChangedTask(
                                        listCategory, t));
                            } else if (isRemoteDeleted(t)
                                    && isRemoteDeleted(old.task) == false) {
                                // Reported deletion. We have a non-deleted version but discard the deletion.
                                AppLog.warning("Ignoring deletion of task "
                                        + t.id + " / " + t.title
                                        + ". Google reported a non-deleted version. ");
                            } else if (isRemoteDeleted(t) == false
                                    && isRemoteDeleted(old.task) == false) {
                                // Take newer version
                                final Date updated = TimeUtils.parseRfc3339Date(t.updated);
                                final Date updatedOld = TimeUtils.parseRfc3339Date(old.task.updated);
                                if (updated != null && !updated.before(updatedOld)) {
                                    updatedTasks.put(t.id, new ChangedTask(
                                            listCategory, t));
                                    AppLog.warning("Ignoring older changes of task "
                                            + old.task.id + " / " + old.task.title
                                            + ". Google reported a newer version. ");
                                } else {
                                    AppLog.warning("Ignoring older changes of task "
                                            + t.id + " / " + t.title
                                            + ". Google already reported a newer version. ");
                                }
                            }
                        }
                    }
                } catch (final g e) {
                    // A g whose a.f is 400 skips only this category; any other aborts the whole
                    // fetch.
                    if (e.a.f != 400) {
                        throw e;
                    } else {
                        AppLog.info("Ignoring tasklist "
                                + listCategory.getName(), e);
                    }
                }
            }
        }
        return updatedTasks.values();
    }

    /**
     * A null deleted flag counts as not deleted.
     */
    private static boolean isRemoteDeleted(final a_2 t) {
        return (t.deleted != null && t.deleted);
    }

    public static String getListId(final Task task) {
        final Category category = task.getCategory();
        return category == null || category.getGTasksId() == null ? "@default"
                : category.getGTasksId();
    }

}
