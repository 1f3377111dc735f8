/*
 * Supplies the folder-specific parts of CategorySync for a Toodledo session. The mapper relates
 * folder ids and names to local categories, and the overrides fetch folders and create, rename or
 * delete them. Each change is counted in the session's sync result. Renames are settled with the
 * session's lastSyncEnd, the time the previous sync ended on this device.
 */
package com.solroria.taskstodo.sync.toodledo.adapter;

import com.solroria.taskstodo.db.Category;
import com.solroria.taskstodo.db.CategoryCursor;
import com.solroria.taskstodo.db.TaskDatabase;
import com.solroria.taskstodo.sync.CategorySync;
import com.solroria.toodledo.FolderApi;
import com.solroria.toodledo.FolderInfo;
import com.solroria.util.AppLog;
import com.solroria.util.IoUtils;
import com.solroria.util.ObjectUtils;
import com.solroria.util.StringUtils;

import java.util.Date;
import java.util.List;

import org.json.JSONException;

/**
 * Folders of the remote task service are the categories: matched by id, else by name, then
 * created, renamed or deleted on the side that lacks the change.
 */
final class FolderSync extends CategorySync<Long, FolderInfo> {
    /**
     * Kept with its concrete type to reach client, database and lastSyncEnd.
     */
    private final ToodledoSyncSession session;

    FolderSync(final ToodledoSyncSession session) {
        super(session);
        this.session = session;
    }

    @Override
    protected CategoryMapper getMapper() {
        return new CategoryMapper() {
            @Override
            public String toServerName(final String localName) {
                // Names are trimmed and upper-cased for the current locale before being compared
                // with folder names, so " Work " becomes "WORK".
                return StringUtils.toUpperCaseLocale(StringUtils.trimOrNull(localName));
            }

            @Override
            public Long getServerId(final FolderInfo folder) {
                return folder.id;
            }

            @Override
            public boolean isKnownLocally(final Long id) {
                // True when any local category carries this folder id. The cursor is closed even
                // when isEmpty throws.
                final CategoryCursor categories = session.database.getCategoriesByToodledoId(id);
                try {
                    return !categories.isEmpty();
                } finally {
                    IoUtils.closeQuietly(categories);
                }
            }

            @Override
            public Long getLocalServerId(final Category local) {
                return local.getToodledoId();
            }

            @Override
            public String getServerName(final FolderInfo folder) {
                // A null folder yields "--" rather than failing.
                return folder == null ? "--" : folder.name;
            }

            @Override
            public Category createLocalCategory(final String name, final FolderInfo folder) {
                return new Category(name, folder.id);
            }

            @Override
            public void linkCategory(final Category local, final FolderInfo folder) {
                local.setToodledoId(folder.id);
            }
        };
    }

    @Override
    protected TaskDatabase.SyncSource getSyncSource() {
        return TaskDatabase.SyncSource.Toodledo;
    }

    @Override
    protected void uploadCategory(final Category local) throws JSONException {
        // The id the service returns for the new folder links the category before it is saved, so
        // the next sync matches it by id.
        local.setToodledoId(FolderApi.addFolder(session.client, false, local.getName()).id);
        session.database.saveCategory(session.context, local);
        session.syncResult.stats.numInserts++;
    }

    @Override
    protected void handleDeletedLocal(final Category local, final FolderInfo folder) {
        // The folder is null when the server has no match. The local category is deleted either
        // way.
        if (folder != null) {
            FolderApi.deleteFolder(session.client, false, folder.id);
        }
        session.database.delete(local, TaskDatabase.SyncSource.Toodledo);
        session.syncResult.stats.numDeletes++;
    }

    /** A name changed since the last sync goes up; otherwise the folder's name comes down. */
    @Override
    protected void updateLocalCategory(final Category local, final FolderInfo folder) throws JSONException {
        // Equal trimmed names leave both sides untouched and count nothing.
        if (!ObjectUtils.equalsNullSafe(StringUtils.trimOrNull(local.getName()), folder.name)) {
            // lastSyncEnd is in milliseconds, as Date expects. If the last sync ended at 1000, a
            // change at 1000 sends the local name up and a change at 999 takes the folder's name.
            // Before the first sync lastSyncEnd is 0, so any local name goes up.
            if (!local.getChanged().before(new Date(session.lastSyncEnd))) {
                // The local name is sent untrimmed.
                FolderApi.editFolder(session.client, false, folder.id, local.getName(), null, null);
            } else {
                local.setName(folder.name);
                session.database.saveCategory(session.context, local);
            }
            AppLog.fine("Synced folder " + folder.name);
            session.syncResult.stats.numEntries++;
        }
    }

    @Override
    protected List<FolderInfo> fetchServerCategories() throws JSONException {
        return FolderApi.getFolders(session.client, false);
    }
}
