/*
 * Exposes the task, category and task-list-view tables as a ContentProvider under an authority
 * that depends on the pro or free build. A UriMatcher maps each collection path and its "/#" item
 * form to a code, and the same codes are registered again under a "nosynctonet/" prefix. Each of
 * query, insert, update and delete switches on that code to choose the table and, for item URIs,
 * adds an _id condition. Writes that change rows notify observers, and a flag derived from the
 * request URI tells the resolver whether to request a network sync.
 */
package com.solroria.taskstodo.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import com.solroria.taskstodo.ui.TaskSortOrder;
import com.solroria.util.AppConfig;
import com.solroria.util.StringUtils;

public class TasksContentProvider extends ContentProvider {

    /**
     * Path prefix that marks a request as local only. It does not change the table chosen, only
     * the sync flag passed to notifyChange.
     */
    private static final String NO_SYNC_TO_NET = "nosynctonet";

    private static final int TASKS_ALL = 1;
    private static final int TASKS_SINGLE = 2;
    private static final int CATEGORIES_ALL = 3;
    private static final int CATEGORIES_SINGLE = 4;
    private static final int TASKLISTVIEWS_ALL = 5;
    private static final int TASKLISTVIEWS_SINGLE = 6;

    /**
     * Static fields are set in textual order, so authority must come before the URIs built from
     * it. getAuthority is a static method and can therefore be called here.
     */
    public static final String authority = getAuthority();
    public static final Uri baseUri = Uri.parse("content://" + authority);
    public static final Uri tasksUri = Uri.withAppendedPath(baseUri, "tasks");
    public static final Uri categoriesUri = Uri.withAppendedPath(baseUri, "categories");
    public static final Uri tasklistviewsUri = Uri.withAppendedPath(baseUri, "tasklistviews");

    public static final Uri noSyncTasksUri = Uri.withAppendedPath(baseUri, NO_SYNC_TO_NET + "/" + "tasks");
    public static final Uri noSyncCategoriesUri = Uri.withAppendedPath(baseUri, NO_SYNC_TO_NET + "/" + "categories");
    public static final Uri noSyncTasklistviewsUri = Uri.withAppendedPath(baseUri, NO_SYNC_TO_NET + "/" + "tasklistviews");
    
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    private static boolean syncToNet(Uri uri) {
        return !uri.toString().contains(NO_SYNC_TO_NET);
    }
    
    private static String getAuthority() {
        if (AppConfig.isPro()) {
            return "com.solroria.taskstodo.tasksprovider";
        } else {
            return "com.solroria.taskstodo.tasksprovider.free";
        }
    }
    
    static {
        // Each path is registered twice, with and without the prefix, under the same code. Every
        // method therefore treats both forms alike.
        uriMatcher.addURI(getAuthority(), "tasks", TASKS_ALL);
        uriMatcher.addURI(getAuthority(), "tasks/#", TASKS_SINGLE);
        uriMatcher.addURI(getAuthority(), "categories", CATEGORIES_ALL);
        uriMatcher.addURI(getAuthority(), "categories/#", CATEGORIES_SINGLE);
        uriMatcher.addURI(getAuthority(), "tasklistviews", TASKLISTVIEWS_ALL);
        uriMatcher.addURI(getAuthority(), "tasklistviews/#", TASKLISTVIEWS_SINGLE);

        uriMatcher.addURI(getAuthority(), NO_SYNC_TO_NET + "/" + "tasks", TASKS_ALL);
        uriMatcher.addURI(getAuthority(), NO_SYNC_TO_NET + "/" + "tasks/#", TASKS_SINGLE);
        uriMatcher.addURI(getAuthority(), NO_SYNC_TO_NET + "/" + "categories", CATEGORIES_ALL);
        uriMatcher.addURI(getAuthority(), NO_SYNC_TO_NET + "/" + "categories/#", CATEGORIES_SINGLE);
        uriMatcher.addURI(getAuthority(), NO_SYNC_TO_NET + "/" + "tasklistviews", TASKLISTVIEWS_ALL);
        uriMatcher.addURI(getAuthority(), NO_SYNC_TO_NET + "/" + "tasklistviews/#", TASKLISTVIEWS_SINGLE);
    }

    /**
     * Set in onCreate and used by every data method, so none of them can run before onCreate.
     */
    private DatabaseHelper helper = null;

    @Override
    public boolean onCreate() {
        // The application context is used, not the provider's own context.
        helper = DatabaseHelper.getInstance(getContext().getApplicationContext());
        return true;
    }

    @Override
    public String getType(Uri uri) {
        // Collection URIs give a "dir" type and item URIs an "item" type. Unmatched URIs throw
        // rather than return null.
        switch (uriMatcher.match(uri)) {
        case TASKS_ALL:
            return "vnd.android.cursor.dir/vnd.als.taskstodo.tasks";
        case TASKS_SINGLE:
            return "vnd.android.cursor.item/vnd.als.taskstodo.tasks";
        case CATEGORIES_ALL:
            return "vnd.android.cursor.dir/vnd.als.taskstodo.categories";
        case CATEGORIES_SINGLE:
            return "vnd.android.cursor.item/vnd.als.taskstodo.categories";
        case TASKLISTVIEWS_ALL:
            return "vnd.android.cursor.dir/vnd.als.taskstodo.tasklistviews";
        case TASKLISTVIEWS_SINGLE:
            return "vnd.android.cursor.item/vnd.als.taskstodo.tasklistviews";
        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        // Set only for TASKS_ALL, so only the task list falls back to the default task order when
        // sortOrder is blank. Other URIs pass sortOrder through unchanged, and null leaves the
        // order to SQLite.
        boolean defaultOrder = false;
        switch (uriMatcher.match(uri)) {
        case TASKS_ALL:
            qb.setTables("T_TASK");
            defaultOrder = true;
            break;
        case TASKS_SINGLE:
            qb.setTables("T_TASK");
            // The "#" pattern matches only digits, so the last segment added to the where clause
            // is numeric.
            qb.appendWhere("_id=" + uri.getLastPathSegment());
            break;
        case CATEGORIES_ALL:
            qb.setTables("T_CATEGORY");
            break;
        case CATEGORIES_SINGLE:
            qb.setTables("T_CATEGORY");
            qb.appendWhere("_id=" + uri.getLastPathSegment());
            break;
        case TASKLISTVIEWS_ALL:
            qb.setTables("T_TASKLISTVIEW");
            break;
        case TASKLISTVIEWS_SINGLE:
            qb.setTables("T_TASKLISTVIEW");
            qb.appendWhere("_id=" + uri.getLastPathSegment());
            break;
        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }

        String orderBy;
        // For example, tasks queried with a sortOrder of "  " use TaskSortOrder.DEFAULT_ORDER,
        // while categories queried with "  " pass the blank string on.
        if (defaultOrder && StringUtils.isBlank(sortOrder)) {
            orderBy = TaskSortOrder.DEFAULT_ORDER.getOrderClause();
        } else {
            orderBy = sortOrder;
        }

        SQLiteDatabase db = helper.getWritableDatabase();

        Cursor cursor = qb.query(db, projection, selection, selectionArgs, null, null, orderBy);
        // Lets the cursor be told when notifyChange is later called for this URI.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues initialValues) {
        String table;
        Uri contentUri;

        // One timestamp serves both stamps, so a new row gets equal A_CREATED and A_CHANGED unless
        // the caller supplies them. Caller values win.
        Long now = System.currentTimeMillis();
        ContentValues values;
        if (initialValues == null) {
            values = new ContentValues();
        } else {
            // Works on a copy, so the stamps added here are never added to the caller's object.
            values = new ContentValues(initialValues);
        }
        if (!values.containsKey("A_CREATED")) {
            values.put("A_CREATED", now);
        }
        if (!values.containsKey("A_CHANGED")) {
            values.put("A_CHANGED", now);
        }
            
        switch (uriMatcher.match(uri)) {
        case TASKS_ALL:
        // An item URI inserts just like the collection URI, and its id segment is ignored.
        case TASKS_SINGLE:
            table = "T_TASK";
            contentUri = TasksContentProvider.tasksUri;
            break;
        case CATEGORIES_ALL:
        case CATEGORIES_SINGLE:
            table = "T_CATEGORY";
            contentUri = TasksContentProvider.categoriesUri;
            break;
        case TASKLISTVIEWS_ALL:
        case TASKLISTVIEWS_SINGLE:
            table = "T_TASKLISTVIEW";
            contentUri = TasksContentProvider.tasklistviewsUri;
            break;
        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }

        SQLiteDatabase db = helper.getWritableDatabase();

        // Returns -1 on failure, so the check below treats any value of 0 or less as an error.
        long rowId = db.insert(table, "A_CHANGED", values);
        if (rowId > 0) {
            // The returned URI always uses the synced base path. For example, an insert through
            // noSyncTasksUri that creates row 7 returns .../tasks/7, and notifyChange is still
            // told not to sync.
            Uri returnedUri = ContentUris.withAppendedId(contentUri, rowId);
            getContext().getContentResolver().notifyChange(returnedUri, null, syncToNet(uri));

            return returnedUri;
        }

        // The failure is thrown rather than returned as null.
        throw new SQLException("Failed to insert row into " + uri);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = helper.getWritableDatabase();

        int count = 0;

        String id;

        switch (uriMatcher.match(uri)) {
        case TASKS_ALL:
            count = db.delete("T_TASK", selection, selectionArgs);
            break;
        case TASKS_SINGLE:
            id = uri.getLastPathSegment();
            // The caller's selection is wrapped in parentheses after the id condition. For
            // example, "_id=5" with "A_DELETED IS NULL" becomes "_id=5 AND (A_DELETED IS NULL)",
            // so an OR inside the selection cannot widen the match.
            count = db.delete("T_TASK", "_id=" + id
                    + (!StringUtils.isBlank(selection) ? " AND (" + selection + ")" : ""), selectionArgs);
            break;
        case CATEGORIES_ALL:
            count = db.delete("T_CATEGORY", selection, selectionArgs);
            break;
        case CATEGORIES_SINGLE:
            id = uri.getLastPathSegment();
            count = db.delete("T_CATEGORY",
                    "_id=" + id + (!StringUtils.isBlank(selection) ? " AND (" + selection + ")" : ""),
                    selectionArgs);
            break;
        case TASKLISTVIEWS_ALL:
            count = db.delete("T_TASKLISTVIEW", selection, selectionArgs);
            break;
        case TASKLISTVIEWS_SINGLE:
            id = uri.getLastPathSegment();
            count = db.delete("T_TASKLISTVIEW",
                    "_id=" + id + (!StringUtils.isBlank(selection) ? " AND (" + selection + ")" : ""),
                    selectionArgs);
            break;
        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // Observers are notified only when rows were removed. Unlike insert, this uses the request
        // URI, so a prefixed URI notifies its own path.
        if (count != 0) {
            getContext().getContentResolver().notifyChange(uri, null, syncToNet(uri));
        }

        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = helper.getWritableDatabase();

        int count = 0;

        String id;

        switch (uriMatcher.match(uri)) {
        case TASKS_ALL:
            count = db.update("T_TASK", values, selection, selectionArgs);
            break;
        case TASKS_SINGLE:
            id = uri.getLastPathSegment();
            // Uses the same id and parenthesized-selection rule as delete. Unlike insert, it sets
            // no stamps, so A_CHANGED changes only if the caller includes it.
            count = db.update("T_TASK", values, "_id=" + id
                    + (!StringUtils.isBlank(selection) ? " AND (" + selection + ")" : ""), selectionArgs);
            break;
        case CATEGORIES_ALL:
            count = db.update("T_CATEGORY", values, selection, selectionArgs);
            break;
        case CATEGORIES_SINGLE:
            id = uri.getLastPathSegment();
            count = db.update("T_CATEGORY", values, "_id=" + id
                    + (!StringUtils.isBlank(selection) ? " AND (" + selection + ")" : ""), selectionArgs);
            break;
        case TASKLISTVIEWS_ALL:
            count = db.update("T_TASKLISTVIEW", values, selection, selectionArgs);
            break;
        case TASKLISTVIEWS_SINGLE:
            id = uri.getLastPathSegment();
            count = db.update("T_TASKLISTVIEW", values, "_id=" + id
                    + (!StringUtils.isBlank(selection) ? " AND (" + selection + ")" : ""), selectionArgs);
            break;
        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // No notification is sent when nothing matched, for example an update of a missing id that
        // returns 0.
        if (count != 0) {
            getContext().getContentResolver().notifyChange(uri, null, syncToNet(uri));
        }

        return count;
    }

}
