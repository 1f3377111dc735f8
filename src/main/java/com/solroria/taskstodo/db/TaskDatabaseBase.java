/*
 * Maps tasks, categories and task list views to and from the T_TASK, T_CATEGORY and T_TASKLISTVIEW
 * SQLite tables through a single helper shared by every instance. Reads either return an open
 * cursor wrapped in a TaskCursor, CategoryCursor or TaskListViewCursor, or fetch one row and close
 * the cursor before returning. Writes copy each object's fields into ContentValues, storing dates
 * as epoch milliseconds and the category as its id. The save methods first run an EXISTS query on
 * the object's id, then update that row or insert a new one and write the generated id back into
 * the object. The static helpers use the shared helper field, so a subclass instance must have
 * been constructed before any of them runs.
 */
package com.solroria.taskstodo.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.Closeable;

/**
 * Abstract base for database access classes; subclasses reach the protected write and delete
 * methods, while the static query helpers can be called from anywhere once the helper field is
 * set.
 */
public abstract class TaskDatabaseBase implements Closeable {
    /**
     * Static, so one helper and its database connection serve all instances; it is null until the
     * first constructor call, and any static method called before then fails with a
     * NullPointerException.
     */
    protected static DatabaseHelper dbHelper = null;

    /**
     * Sets the shared helper only on the first construction; later instances reuse it and ignore
     * their own context.
     */
    protected TaskDatabaseBase(Context context) {
        synchronized(this) {
            if(dbHelper == null) {
                // The application context is kept rather than the caller's context, so the shared
                // helper does not hold on to an activity or other short-lived context.
                dbHelper = DatabaseHelper.getInstance(context.getApplicationContext());
            }
        }
    }

    /**
     * Empty body: closing an instance leaves the shared helper and its database open for other
     * instances.
     */
    @Override
    public void close() {
    }

    /**
     * Returns the raw cursor open; the caller owns it and must close it. Positional arguments fill
     * the "?" placeholders in order.
     */
    static public Cursor query(String sql, String... selectionArgs) {
        return dbHelper.getWritableDatabase().rawQuery(sql, selectionArgs);
    }

    /**
     * Reads column 0 of the first row as an int; a result with no rows gives 0, so callers cannot
     * tell an empty result from a stored zero.
     */
    static public int queryInt(String sql, String... selectionArgs) {
        Cursor cursor = dbHelper.getWritableDatabase().rawQuery(sql, selectionArgs);
        try {
            if(!cursor.moveToFirst()) {
                return 0;
            }

            return cursor.getInt(0);
        } finally {
            cursor.close();
        }
    }

    /**
     * Reads column 0 of the first row as a flag, where any non-zero value is true and an empty
     * result is false; the EXISTS checks below rely on this, since SELECT EXISTS yields 1 or 0.
     */
    static public boolean queryBoolean(String sql, String... selectionArgs) {
        Cursor cursor = dbHelper.getWritableDatabase().rawQuery(sql, selectionArgs);
        try {
            if(!cursor.moveToFirst()) {
                return false;
            }

            return cursor.getInt(0) != 0;
        } finally {
            cursor.close();
        }
    }

    /**
     * Like queryInt, but returns null when there is no row, so an empty result stays
     * distinguishable from 0.
     */
    static public Integer queryInteger(String sql, String... selectionArgs) {
        Cursor cursor = dbHelper.getWritableDatabase().rawQuery(sql, selectionArgs);
        try {
            if(!cursor.moveToFirst()) {
                return null;
            }

            return cursor.getInt(0);
        } finally {
            cursor.close();
        }
    }

    /**
     * Returns null on an empty result; otherwise column 0 of the first row read as a long.
     */
    static public Long queryLong(String sql, String... selectionArgs) {
        Cursor cursor = dbHelper.getWritableDatabase().rawQuery(sql, selectionArgs);
        try {
            if(!cursor.moveToFirst()) {
                return null;
            }

            return cursor.getLong(0);
        } finally {
            cursor.close();
        }
    }

    /**
     * Returns null on an empty result; otherwise column 0 of the first row read as a string.
     */
    static public String queryString(String sql, String... selectionArgs) {
        Cursor cursor = dbHelper.getWritableDatabase().rawQuery(sql, selectionArgs);
        try {
            if(!cursor.moveToFirst()) {
                return null;
            }

            return cursor.getString(0);
        } finally {
            cursor.close();
        }
    }

    /**
     * Returns every task ordered by _id as an open TaskCursor; the caller must close it.
     */
    public final TaskCursor getTasks() {
        Cursor cursor = dbHelper.getWritableDatabase().rawQuery("SELECT * FROM T_TASK order by _id", null);
        return new TaskCursor(this, cursor);
    }

    /**
     * Looks up one task by primary key and closes the cursor itself. A null id is matched with "is
     * null" because "=?" never matches a NULL column in SQL.
     */
    public final Task getTask(Long id) {
        final String TABLESQL = "SELECT * FROM T_TASK ";
        // For id 5 the SQL is "SELECT * FROM T_TASK WHERE _id=?" with the argument "5"; for null
        // it is "... WHERE _id is null " with no arguments.
        String sql = TABLESQL + "WHERE _id" + (id == null ? " is null " : "=?");
        Cursor cursor = dbHelper.getWritableDatabase().rawQuery(sql, id == null ? null : new String[] { id+"" });
        try {
            // first() has to read the row while the cursor is open, since the finally block closes
            // it right after.
            return new TaskCursor(this, cursor).first();
        } finally {
            cursor.close();
        }
    }

    /**
     * Same null-or-equals pattern as getTask, but returns all matching rows as an open cursor the
     * caller must close.
     */
    public final TaskCursor getTasksByState(Integer taskState) {
        final String TABLESQL = "SELECT * FROM T_TASK ";
        String sql = TABLESQL + "WHERE A_TASKSTATE" + (taskState == null ? " is null " : "=?");
        // The state is bound as text, e.g. 2 becomes "2"; SQLite's column affinity lets it compare
        // equal to a stored integer.
        Cursor cursor = dbHelper.getWritableDatabase().rawQuery(sql, taskState == null ? null : new String[] { taskState+"" });
        return new TaskCursor(this, cursor);
    }

    /**
     * Open cursor of tasks whose alarm notification id matches, or whose column is NULL when the
     * argument is null.
     */
    public final TaskCursor getTasksByAlarmNotificationId(Long alarmNotificationId) {
        final String TABLESQL = "SELECT * FROM T_TASK ";
        String sql = TABLESQL + "WHERE A_ALARMNOTIFICATIONID" + (alarmNotificationId == null ? " is null " : "=?");
        Cursor cursor = dbHelper.getWritableDatabase().rawQuery(sql, alarmNotificationId == null ? null : new String[] { alarmNotificationId+"" });
        return new TaskCursor(this, cursor);
    }

    /**
     * Open cursor of tasks matching the given Toodledo id, or having none when the argument is
     * null.
     */
    public final TaskCursor getTasksByToodledoId(Long toodledoId) {
        final String TABLESQL = "SELECT * FROM T_TASK ";
        String sql = TABLESQL + "WHERE A_TOODLEDOID" + (toodledoId == null ? " is null " : "=?");
        Cursor cursor = dbHelper.getWritableDatabase().rawQuery(sql, toodledoId == null ? null : new String[] { toodledoId+"" });
        return new TaskCursor(this, cursor);
    }

    /**
     * Open cursor of tasks matching the given Google Tasks id string, or having none when it is
     * null.
     */
    public final TaskCursor getTasksByGtasksId(String gtasksId) {
        final String TABLESQL = "SELECT * FROM T_TASK ";
        String sql = TABLESQL + "WHERE A_GTASKSID" + (gtasksId == null ? " is null " : "=?");
        Cursor cursor = dbHelper.getWritableDatabase().rawQuery(sql, gtasksId == null ? null : new String[] { gtasksId+"" });
        return new TaskCursor(this, cursor);
    }

    /**
     * Returns all categories ordered by _id as an open CategoryCursor owned by the caller.
     */
    public final CategoryCursor getCategories() {
        Cursor cursor = dbHelper.getWritableDatabase().rawQuery("SELECT * FROM T_CATEGORY order by _id", null);
        return new CategoryCursor(this, cursor);
    }

    /**
     * Single-category lookup by id; the cursor is closed after first() has read the row.
     */
    public final Category getCategory(Long id) {
        final String TABLESQL = "SELECT * FROM T_CATEGORY ";
        String sql = TABLESQL + "WHERE _id" + (id == null ? " is null " : "=?");
        Cursor cursor = dbHelper.getWritableDatabase().rawQuery(sql, id == null ? null : new String[] { id+"" });
        try {
            return new CategoryCursor(this, cursor).first();
        } finally {
            cursor.close();
        }
    }

    /**
     * Appending "" leaves a non-null name unchanged; a null name selects categories whose name
     * column is NULL.
     */
    public final CategoryCursor getCategoriesByName(String name) {
        final String TABLESQL = "SELECT * FROM T_CATEGORY ";
        String sql = TABLESQL + "WHERE A_NAME" + (name == null ? " is null " : "=?");
        Cursor cursor = dbHelper.getWritableDatabase().rawQuery(sql, name == null ? null : new String[] { name+"" });
        return new CategoryCursor(this, cursor);
    }

    /**
     * Binds "1" because booleans written through ContentValues are stored as 1 or 0, so this
     * matches categories saved with isDefaultCategory() true.
     */
    public final CategoryCursor getDefaultCategories() {
        final String TABLESQL = "SELECT * FROM T_CATEGORY ";
        String sql = TABLESQL + "WHERE A_DEFAULTCATEGORY=?";
        Cursor cursor = dbHelper.getWritableDatabase().rawQuery(sql, new String[] { "1" });
        return new CategoryCursor(this, cursor);
    }

    /**
     * Open cursor of categories matching the Toodledo id, or having none when it is null.
     */
    public final CategoryCursor getCategoriesByToodledoId(Long toodledoId) {
        final String TABLESQL = "SELECT * FROM T_CATEGORY ";
        String sql = TABLESQL + "WHERE A_TOODLEDOID" + (toodledoId == null ? " is null " : "=?");
        Cursor cursor = dbHelper.getWritableDatabase().rawQuery(sql, toodledoId == null ? null : new String[] { toodledoId+"" });
        return new CategoryCursor(this, cursor);
    }

    /**
     * Open cursor of categories matching the Google Tasks id, or having none when it is null.
     */
    public final CategoryCursor getCategoriesByGtasksId(String gtasksId) {
        final String TABLESQL = "SELECT * FROM T_CATEGORY ";
        String sql = TABLESQL + "WHERE A_GTASKSID" + (gtasksId == null ? " is null " : "=?");
        Cursor cursor = dbHelper.getWritableDatabase().rawQuery(sql, gtasksId == null ? null : new String[] { gtasksId+"" });
        return new CategoryCursor(this, cursor);
    }

    /**
     * Single task list view by id, read through TaskListViewCursor and closed before returning.
     */
    public final TaskListView getTaskListView(Long id) {
        final String TABLESQL = "SELECT * FROM T_TASKLISTVIEW ";
        String sql = TABLESQL + "WHERE _id" + (id == null ? " is null " : "=?");
        Cursor cursor = dbHelper.getWritableDatabase().rawQuery(sql, id == null ? null : new String[] { id+"" });
        try {
            return new TaskListViewCursor(this, cursor).first();
        } finally {
            cursor.close();
        }
    }

    /**
     * Inserts the task as a new row and stores the generated row id back into the task; returns
     * false when the insert fails.
     */
    protected boolean insertTask(Context context, Task task) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("A_TITLE", task.getTitle());
        // Only the category's id is stored, so the category should already have an id, normally
        // from being saved first.
        values.put("A_CATEGORY", task.getCategory() == null ? null : task.getCategory().getId());
        values.put("A_PRIO", task.getPrio());
        values.put("A_TASKSTATE", task.getTaskState());
        values.put("A_NOTE", task.getNote());
        // Dates go in as epoch milliseconds via getTime(); a null date becomes a NULL column.
        values.put("A_DUE", task.getDue() == null ? null : task.getDue().getTime());
        values.put("A_DUEWHOLEDAY", task.getDueWholeDay());
        values.put("A_REPETITION", task.getRepetition());
        values.put("A_ALARM", task.getAlarm());
        values.put("A_ALARMNOTIFICATIONID", task.getAlarmNotificationId());
        values.put("A_COMPLETED", task.getCompleted() == null ? null : task.getCompleted().getTime());
        values.put("A_DELETED", task.getDeleted() == null ? null : task.getDeleted().getTime());
        values.put("A_PARENT", task.getParent());
        values.put("A_TOODLEDOID", task.getToodledoId());
        values.put("A_TOODLEDOPARENT", task.getToodledoParent());
        values.put("A_TOODLEDOSYNCED", task.getToodledoSynced() == null ? null : task.getToodledoSynced().getTime());
        values.put("A_TOODLEDODELETED", task.getToodledoDeleted() == null ? null : task.getToodledoDeleted().getTime());
        values.put("A_GTASKSID", task.getGTasksId());
        values.put("A_GTASKSPARENT", task.getGTasksParent());
        values.put("A_GTASKSPOSITION", task.getGTasksPosition());
        values.put("A_GTASKSHIDDEN", task.getGTasksHidden());
        values.put("A_GTASKSSYNCED", task.getGTasksSynced() == null ? null : task.getGTasksSynced().getTime());
        values.put("A_GTASKSDELETED", task.getGTasksDeleted() == null ? null : task.getGTasksDeleted().getTime());
        values.put("A_CREATED", task.getCreated() == null ? null : task.getCreated().getTime());
        values.put("A_CHANGED", task.getChanged() == null ? null : task.getChanged().getTime());
        // SQLiteDatabase.insert returns -1 on failure, so the task's id is overwritten with -1 in
        // that case. A_CHANGED is the column used to allow inserting a row when no values are
        // given.
        task.setId(db.insert("T_TASK", "A_CHANGED", values));

        // Compared with equals against -1L because the id is a boxed Long.
        return !task.getId().equals(-1L);
    }

    /**
     * Writes every mapped column of the existing row whose _id equals the task's id and returns
     * the number of rows changed, 0 when no row has that id.
     */
    protected int updateTask(Context context, Task task) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("A_TITLE", task.getTitle());
        values.put("A_CATEGORY", task.getCategory() == null ? null : task.getCategory().getId());
        values.put("A_PRIO", task.getPrio());
        values.put("A_TASKSTATE", task.getTaskState());
        values.put("A_NOTE", task.getNote());
        values.put("A_DUE", task.getDue() == null ? null : task.getDue().getTime());
        values.put("A_DUEWHOLEDAY", task.getDueWholeDay());
        values.put("A_REPETITION", task.getRepetition());
        values.put("A_ALARM", task.getAlarm());
        values.put("A_ALARMNOTIFICATIONID", task.getAlarmNotificationId());
        values.put("A_COMPLETED", task.getCompleted() == null ? null : task.getCompleted().getTime());
        values.put("A_DELETED", task.getDeleted() == null ? null : task.getDeleted().getTime());
        values.put("A_PARENT", task.getParent());
        values.put("A_TOODLEDOID", task.getToodledoId());
        values.put("A_TOODLEDOPARENT", task.getToodledoParent());
        values.put("A_TOODLEDOSYNCED", task.getToodledoSynced() == null ? null : task.getToodledoSynced().getTime());
        values.put("A_TOODLEDODELETED", task.getToodledoDeleted() == null ? null : task.getToodledoDeleted().getTime());
        values.put("A_GTASKSID", task.getGTasksId());
        values.put("A_GTASKSPARENT", task.getGTasksParent());
        values.put("A_GTASKSPOSITION", task.getGTasksPosition());
        values.put("A_GTASKSHIDDEN", task.getGTasksHidden());
        values.put("A_GTASKSSYNCED", task.getGTasksSynced() == null ? null : task.getGTasksSynced().getTime());
        values.put("A_GTASKSDELETED", task.getGTasksDeleted() == null ? null : task.getGTasksDeleted().getTime());
        values.put("A_CREATED", task.getCreated() == null ? null : task.getCreated().getTime());
        values.put("A_CHANGED", task.getChanged() == null ? null : task.getChanged().getTime());
        // The id is bound as text, e.g. 12 becomes "12".
        return db.update("T_TASK", values, "_id=?", new String[] { task.getId()+"" });
    }

    /**
     * A null task gives false without querying. A task with a null id binds the text "null", which
     * matches no row, so it also gives false.
     */
    static public boolean taskExists(Task task) {
        final String TABLESQL = "SELECT EXISTS ";
        return task == null ? false : queryBoolean(TABLESQL + "(SELECT * FROM T_TASK WHERE _id=? )", task.getId()+"");
    }

    /**
     * Existing rows are updated and count as saved only if at least one row changed; anything
     * else, including a task with a null id, is inserted and gets a new id.
     */
    protected boolean saveTask(Context context, Task task) {
        return taskExists(task) ?
                updateTask(context, task) > 0 :
                insertTask(context, task);
    }

    /**
     * Inserts the category and stores its generated id, or -1 when the insert fails, which also
     * makes the result false.
     */
    static private boolean insertCategory(Category category) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("A_NAME", category.getName());
        values.put("A_DELETED", category.getDeleted() == null ? null : category.getDeleted().getTime());
        // The boolean is stored as 1 or 0, which is what getDefaultCategories queries for.
        values.put("A_DEFAULTCATEGORY", category.isDefaultCategory());
        values.put("A_TOODLEDOID", category.getToodledoId());
        values.put("A_TOODLEDODELETED", category.getToodledoDeleted() == null ? null : category.getToodledoDeleted().getTime());
        values.put("A_GTASKSID", category.getGTasksId());
        values.put("A_GTASKSDELETED", category.getGTasksDeleted() == null ? null : category.getGTasksDeleted().getTime());
        values.put("A_CREATED", category.getCreated() == null ? null : category.getCreated().getTime());
        values.put("A_CHANGED", category.getChanged() == null ? null : category.getChanged().getTime());
        // A_CHANGED is the column allowed to be NULL if no values were given; the returned row id,
        // or -1, replaces the category's id.
        category.setId(db.insert("T_CATEGORY", "A_CHANGED", values));

        return !category.getId().equals(-1L);
    }

    /**
     * Rewrites all mapped category columns for the row with this category's id; returns the number
     * of rows changed.
     */
    static private int updateCategory(Category category) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("A_NAME", category.getName());
        values.put("A_DELETED", category.getDeleted() == null ? null : category.getDeleted().getTime());
        values.put("A_DEFAULTCATEGORY", category.isDefaultCategory());
        values.put("A_TOODLEDOID", category.getToodledoId());
        values.put("A_TOODLEDODELETED", category.getToodledoDeleted() == null ? null : category.getToodledoDeleted().getTime());
        values.put("A_GTASKSID", category.getGTasksId());
        values.put("A_GTASKSDELETED", category.getGTasksDeleted() == null ? null : category.getGTasksDeleted().getTime());
        values.put("A_CREATED", category.getCreated() == null ? null : category.getCreated().getTime());
        values.put("A_CHANGED", category.getChanged() == null ? null : category.getChanged().getTime());
        return db.update("T_CATEGORY", values, "_id=?", new String[] { category.getId()+"" });
    }

    /**
     * Same EXISTS check as taskExists: false for a null category or an id with no row.
     */
    static public boolean categoryExists(Category category) {
        final String TABLESQL = "SELECT EXISTS ";
        return category == null ? false : queryBoolean(TABLESQL + "(SELECT * FROM T_CATEGORY WHERE _id=? )", category.getId()+"");
    }

    /**
     * Update when the id already has a row, otherwise insert; the context argument is not passed
     * on.
     */
    protected boolean saveCategory(Context context, Category category) {
        return categoryExists(category) ?
                updateCategory(category) > 0 :
                insertCategory(category);
    }

    /**
     * Inserts a task list view with its display settings, filter flags and three sort criteria,
     * and stores the generated id back into it.
     */
    static private boolean insertTaskListView(TaskListView taskListView) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("A_PREDEFINEDINDEX", taskListView.getPredefinedIndex());
        values.put("A_ORDER", taskListView.getOrder());
        values.put("A_NAME", taskListView.getName());
        values.put("A_NAMERESOURCE", taskListView.getNameResource());
        values.put("A_VISIBLE", taskListView.isVisible());
        values.put("A_ICON", taskListView.getIcon());
        values.put("A_BACKGROUND", taskListView.getBackground());
        values.put("A_FILTER_SHOWALLTASKS", taskListView.isFilterShowAllTasks());
        values.put("A_FILTER_DUEDATE_NONE", taskListView.isFilterDueDateNone());
        values.put("A_FILTER_DUEDATE_OVERDUE", taskListView.isFilterDueDateOverdue());
        values.put("A_FILTER_DUEDATE_DUE", taskListView.isFilterDueDateDue());
        values.put("A_FILTER_DUEDATE_FUTURESHOW", taskListView.isFilterDueDateFutureShow());
        values.put("A_FILTER_DUEDATE_FUTUREALL", taskListView.isFilterDueDateFutureAll());
        // The count and unit are boxed explicitly so that ContentValues picks its Long and Integer
        // put overloads.
        values.put("A_FILTER_DUEDATE_FUTURECOUNT", Long.valueOf(taskListView.getFilterDueDateFutureCount()));
        values.put("A_FILTER_DUEDATE_FUTUREUNIT", Integer.valueOf(taskListView.getFilterDueDateFutureUnit()));
        values.put("A_FILTER_TASKSTATE_NOTSTARTED", taskListView.isFilterTaskStateNotStarted());
        values.put("A_FILTER_TASKSTATE_STARTED", taskListView.isFilterTaskStateStarted());
        values.put("A_FILTER_TASKSTATE_WAITING", taskListView.isFilterTaskStateWaiting());
        values.put("A_FILTER_TASKSTATE_DONE", taskListView.isFilterTaskStateDone());
        values.put("A_FILTER_CATEGORY_SHOWALL", taskListView.isFilterCategoryShowAll());
        values.put("A_FILTER_CATEGORY_SHOWWITHOUTCATEGORY", taskListView.isFilterCategoryShowWithoutCategory());
        values.put("A_FILTER_CATEGORY_DISPLAYEDCATEGORIES", taskListView.getFilterCategoryDisplayedCategories());
        values.put("A_SORT_CRITERIA1", taskListView.getSortCriteria1());
        values.put("A_SORT_CRITERIA2", taskListView.getSortCriteria2());
        values.put("A_SORT_CRITERIA3", taskListView.getSortCriteria3());
        values.put("A_CREATED", taskListView.getCreated() == null ? null : taskListView.getCreated().getTime());
        values.put("A_CHANGED", taskListView.getChanged() == null ? null : taskListView.getChanged().getTime());
        // The returned row id, or -1 when the insert fails, becomes the view's id.
        taskListView.setId(db.insert("T_TASKLISTVIEW", "A_CHANGED", values));

        return !taskListView.getId().equals(-1L);
    }

    /**
     * Rewrites every mapped column of the T_TASKLISTVIEW row with this view's id and returns how
     * many rows changed.
     */
    static private int updateTaskListView(TaskListView taskListView) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("A_PREDEFINEDINDEX", taskListView.getPredefinedIndex());
        values.put("A_ORDER", taskListView.getOrder());
        values.put("A_NAME", taskListView.getName());
        values.put("A_NAMERESOURCE", taskListView.getNameResource());
        values.put("A_VISIBLE", taskListView.isVisible());
        values.put("A_ICON", taskListView.getIcon());
        values.put("A_BACKGROUND", taskListView.getBackground());
        values.put("A_FILTER_SHOWALLTASKS", taskListView.isFilterShowAllTasks());
        values.put("A_FILTER_DUEDATE_NONE", taskListView.isFilterDueDateNone());
        values.put("A_FILTER_DUEDATE_OVERDUE", taskListView.isFilterDueDateOverdue());
        values.put("A_FILTER_DUEDATE_DUE", taskListView.isFilterDueDateDue());
        values.put("A_FILTER_DUEDATE_FUTURESHOW", taskListView.isFilterDueDateFutureShow());
        values.put("A_FILTER_DUEDATE_FUTUREALL", taskListView.isFilterDueDateFutureAll());
        values.put("A_FILTER_DUEDATE_FUTURECOUNT", Long.valueOf(taskListView.getFilterDueDateFutureCount()));
        values.put("A_FILTER_DUEDATE_FUTUREUNIT", Integer.valueOf(taskListView.getFilterDueDateFutureUnit()));
        values.put("A_FILTER_TASKSTATE_NOTSTARTED", taskListView.isFilterTaskStateNotStarted());
        values.put("A_FILTER_TASKSTATE_STARTED", taskListView.isFilterTaskStateStarted());
        values.put("A_FILTER_TASKSTATE_WAITING", taskListView.isFilterTaskStateWaiting());
        values.put("A_FILTER_TASKSTATE_DONE", taskListView.isFilterTaskStateDone());
        values.put("A_FILTER_CATEGORY_SHOWALL", taskListView.isFilterCategoryShowAll());
        values.put("A_FILTER_CATEGORY_SHOWWITHOUTCATEGORY", taskListView.isFilterCategoryShowWithoutCategory());
        values.put("A_FILTER_CATEGORY_DISPLAYEDCATEGORIES", taskListView.getFilterCategoryDisplayedCategories());
        values.put("A_SORT_CRITERIA1", taskListView.getSortCriteria1());
        values.put("A_SORT_CRITERIA2", taskListView.getSortCriteria2());
        values.put("A_SORT_CRITERIA3", taskListView.getSortCriteria3());
        values.put("A_CREATED", taskListView.getCreated() == null ? null : taskListView.getCreated().getTime());
        values.put("A_CHANGED", taskListView.getChanged() == null ? null : taskListView.getChanged().getTime());
        return db.update("T_TASKLISTVIEW", values, "_id=?", new String[] { taskListView.getId()+"" });
    }

    /**
     * False for a null view; otherwise the EXISTS result for its id, where a null id becomes the
     * text "null" and matches nothing.
     */
    static public boolean taskListViewExists(TaskListView taskListView) {
        final String TABLESQL = "SELECT EXISTS ";
        return taskListView == null ? false : queryBoolean(TABLESQL + "(SELECT * FROM T_TASKLISTVIEW WHERE _id=? )", taskListView.getId()+"");
    }

    /**
     * Chooses update or insert by the existence check, following the same pattern as saveTask and
     * saveCategory.
     */
    protected boolean saveTaskListView(Context context, TaskListView taskListView) {
        return taskListViewExists(taskListView) ?
                updateTaskListView(taskListView) > 0 :
                insertTaskListView(taskListView);
    }

    /**
     * Deletes the row with the task's id and returns the number of rows removed, 0 when none had
     * that id.
     */
    protected int deleteTask(Task task) {
        return dbHelper.getWritableDatabase().delete("T_TASK", "_id = ?", new String[] { task.getId()+"" });
    }

    /**
     * Deletes the category row by id and returns the number of rows removed; tasks storing that id
     * in A_CATEGORY are not changed here.
     */
    static protected int deleteCategory(Category category) {
        return dbHelper.getWritableDatabase().delete("T_CATEGORY", "_id = ?", new String[] { category.getId()+"" });
    }

    /**
     * Deletes the task list view row by id; returns the count of rows removed.
     */
    static protected int deleteTaskListView(TaskListView taskListView) {
        return dbHelper.getWritableDatabase().delete("T_TASKLISTVIEW", "_id = ?", new String[] { taskListView.getId()+"" });
    }
}
