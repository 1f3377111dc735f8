/*
 * Plugs Google Tasks task lists into the generic category sync. The mapper links a local Category
 * to a TaskList through the stored Google Tasks id, and the overridden hooks fetch, delete, rename
 * and create lists through the session's client. Local lookups and saves go through the session's
 * database, and inserts, deletions and renames bump the session's sync result counters. Renames
 * are settled by comparing the category's change time with the end of the last sync, and the
 * account's default list is never deleted remotely.
 */
package com.solroria.taskstodo.sync.gtasks.adapter;

import com.solroria.taskstodo.db.Category;
import com.solroria.taskstodo.db.CategoryCursor;
import com.solroria.taskstodo.db.TaskDatabase;
import com.solroria.taskstodo.sync.CategorySync;
import com.solroria.util.AppLog;
import com.solroria.util.IoUtils;
import com.solroria.util.ObjectUtils;
import com.solroria.util.StringUtils;
import com.google.api.services.tasks.model.TaskList;

import java.util.Date;
import java.util.List;

/**
 * Adapts CategorySync to the Google Tasks session, with remote entries of type TaskList keyed by
 * String ids.
 */
public final class CategoryAdapter extends CategorySync<String, TaskList> {

    /**
     * The same object handed to the superclass, kept here as GTasksSyncSession so its client,
     * database, sync times and counters are reachable without casting.
     */
    protected final GTasksSyncSession session;

    public CategoryAdapter(final GTasksSyncSession session) {
        super(session);
        this.session = session;
    }

    @Override
    protected final CategoryMapper getMapper() {
        // A new anonymous mapper is built on each call; it keeps no state of its own and reads the
        // database through the enclosing session.
        return new CategoryMapper() {
            @Override
            public final String getServerName(final TaskList remoteCategory) {
                // A null list yields the placeholder "--" instead of failing; the other mapper
                // methods dereference their TaskList without such a check.
                return remoteCategory == null ? "--" : remoteCategory.getTitle();
            }

            @Override
            public final String getServerId(final TaskList remoteCategory) {
                return remoteCategory.getId();
            }

            @Override
            public final void linkCategory(final Category category,
                    final TaskList remoteCategory) {
                category.setGTasksId(remoteCategory.getId());
            }

            @Override
            public Category createLocalCategory(final String name,
                    final TaskList remoteCategory) {
                return new Category(name, remoteCategory.getId());
            }

            @Override
            public boolean isKnownLocally(final String remoteId) {
                // A remote id counts as known when the lookup by Google Tasks id returns at least
                // one local category.
                return hasLocalCategory(remoteId);
            }

            private boolean hasLocalCategory(final String remoteId) {
                // The cursor is closed in the finally block, so it is released even when isEmpty
                // throws.
                final CategoryCursor categories = session.database
                        .getCategoriesByGtasksId(remoteId);
                try {
                    return !categories.isEmpty();
                } finally {
                    IoUtils.closeQuietly(categories);
                }
            }

            @Override
            public String getLocalServerId(final Category category) {
                return category.getGTasksId();
            }

            @Override
            public String toServerName(final String name) {
                // The name is trimmed before conversion, so leading and trailing spaces never
                // affect the server name.
                return StringUtils.toUpperCaseLocale(StringUtils.trimOrNull(name));
            }

        };
    }

    @Override
    protected final List<TaskList> fetchServerCategories() {
        return session.service.listTaskLists();
    }

    @Override
    protected final TaskDatabase.SyncSource getSyncSource() {
        return TaskDatabase.SyncSource.GTasks;
    }

    @Override
    protected final void handleDeletedLocal(final Category category,
            final TaskList remoteCategory) {
        // The list that Google Tasks reports as @default is kept: all three deletion marks are
        // cleared and the category is saved, so it shows up locally again instead of being
        // removed.
        if (remoteCategory != null
                && ObjectUtils.equalsNullSafe(
                        session.getDefaultCategoryId(), remoteCategory.getId())) {
            AppLog.ignored("Tried to delete the default list, which cannot be deleted. Undeleting it.");
            category.setDeleted(null);
            category.setToodledoDeleted(null);
            category.setGTasksDeleted(null);
            session.database.saveCategory(session.context, category);
        } else {
            // With no remote list only the local row is removed; in both cases the deletion is
            // counted once.
            if (remoteCategory != null) {
                session.service.deleteTaskList(remoteCategory.getId());
                AppLog.fine("Deleted list and category " + category.getName()
                        + ". The user deleted it locally.");
            }
            session.database.delete(category, TaskDatabase.SyncSource.GTasks);
            session.syncResult.stats.numDeletes++;
        }
    }

    @Override
    protected final void updateLocalCategory(final Category category,
            final TaskList remoteCategory) {
        // Names are compared after trimming, so a difference only in surrounding spaces triggers
        // no update in either direction.
        if (ObjectUtils.equalsNullSafe(StringUtils.trimOrNull(category.getName()),
                StringUtils.trimOrNull(remoteCategory.getTitle())) == false) {
            // Ties go to the local side: a category changed exactly at the end of the last sync
            // (both 5000 ms, say) counts as newer, and its name is pushed to Google Tasks;
            // otherwise the remote title overwrites the local name.
            boolean localIsNewer = !category.getChanged().before(
                    new Date(session.getEndOfLastSync()));
            if (localIsNewer) {
                AppLog.fine("Changing list name '" + remoteCategory.getTitle()
                        + "' on Google Tasks to '"
                        + StringUtils.trimOrNull(category.getName()) + "'");
                remoteCategory.setTitle(StringUtils.trimOrNull(category.getName()));
                session.service.updateTaskList(remoteCategory.getId(), remoteCategory);
            } else {
                AppLog.fine("Changing category name '" + category.getName()
                        + "' in Tasks To Do to '"
                        + StringUtils.trimOrNull(remoteCategory.getTitle()) + "'");
                category.setName(StringUtils.trimOrNull(remoteCategory.getTitle()));
                session.database.saveCategory(session.context, category);
            }
            // Counted once, whichever side was changed.
            session.syncResult.stats.numEntries++;
        }
    }

    @Override
    protected final void uploadCategory(final Category category) {
        // The title is sent untrimmed, unlike in updateLocalCategory; storing and saving the id
        // that Google assigns makes later syncs find this category as linked.
        final TaskList remoteCategory = new TaskList();
        remoteCategory.setTitle(category.getName());
        final TaskList response = session.service
                .insertTaskList(remoteCategory);
        AppLog.fine("Created list " + remoteCategory.getTitle()
                + " on Google Tasks");
        session.syncResult.stats.numInserts++;
        category.setGTasksId(response.getId());
        session.database.saveCategory(
                session.context, category);
    }

}
