package com.solroria.taskstodo.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.solroria.taskstodo.AppSyncNotifier;
import com.solroria.taskstodo.R;
import com.solroria.taskstodo.alarm.TaskAlarm;
import com.solroria.util.TimeUtils;

import java.util.Date;

/**
 * The app's access to tasks, categories and task list views. Writes notify the provider URIs and
 * the widgets, unless notifications are switched off (the sync does so while it runs).
 */
public class TaskDatabase extends FullTextTaskIndexer {

    /** Where a change comes from: the app itself or one of the sync services. */
    public enum SyncSource {
        TasksToDo, GTasks, Toodledo
    }

    public enum AppVariant {
        TasksToDo
    }

    /** Counts of the tasks not deleted, for the task list header. */
    public static final class TaskCounts {
        public final int total;
        public final int uncompleted;
        public final int due;

        TaskCounts(int total, int uncompleted, int due) {
            this.total = total;
            this.uncompleted = uncompleted;
            this.due = due;
        }
    }

    /** Name resources of the predefined task list views, by A_PREDEFINEDINDEX. */
    public static final int[] predefinedViewNameIds = {
        R.string.TaskListView_All, R.string.TaskListView_Uncompleted, R.string.TaskListView_DueToday,
        R.string.TaskListView_Completed
    };

    private static TaskDatabase instance = null;

    private static boolean notificationsEnabled = true;

    private static boolean changeTrackingEnabled = true;

    private final Context context;

    private TaskDatabase(Context context) {
        super(context);
        this.context = context;
        dbHelper = DatabaseHelper.getInstance(context);
    }

    public static synchronized TaskDatabase getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        if (instance == null || instance.context != appContext) {
            instance = new TaskDatabase(appContext);
        }
        return instance;
    }

    public static void setChangeNotificationsEnabled(boolean enabled) {
        notificationsEnabled = enabled;
    }

    /**
     * While off (during a sync), deleting a task or category removes its row even when it has a
     * remote id.
     */
    public static void setChangeTrackingEnabled(boolean enabled) {
        changeTrackingEnabled = enabled;
    }

    /** The database that execute and query work on, for a transaction around several calls. */
    public static SQLiteDatabase getWritableDatabase() {
        return dbHelper.getWritableDatabase();
    }

    public static void execute(String sql, Object... bindArgs) {
        dbHelper.getWritableDatabase().execSQL(sql, bindArgs);
    }

    public static TaskCounts getTaskCounts() {
        final String notDeleted = "SELECT COUNT(*) FROM T_TASK WHERE A_DELETED IS NULL";
        final String uncompleted = notDeleted + " AND (A_TASKSTATE IS NULL OR A_TASKSTATE<>?)";
        String done = TaskState.DONE.ordinal() + "";
        return new TaskCounts(queryInt(notDeleted), queryInt(uncompleted, done),
                queryInt(uncompleted + " AND A_DUE<=?", done, TimeUtils.getTodayEndMillis() + ""));
    }

    public static TaskAlarm findAlarmByNotificationId(Context context, long alarmNotificationId) {
        TaskCursor cursor = getInstance(context).getTasksByAlarmNotificationId(alarmNotificationId);
        Task task = cursor.first();
        cursor.close();
        return task == null ? null : TaskAlarm.fromTask(task);
    }

    /**
     * Saves the task and sets or cancels its alarm; an alarm label that changed on the way is saved
     * too.
     */
    @Override
    public boolean saveTask(Context context, Task task) {
        TaskAlarm.ensureId(task);
        boolean result = super.saveTask(context, task);
        if (result) {
            if (TaskAlarm.fromTask(task).save(context)) {
                updateTask(context, task);
            }
            notifyChanged(TasksContentProvider.tasksUri, task);
        }
        return result;
    }

    /** A category saved as the default takes the flag from every other one. */
    public boolean saveCategory(Context context, Category category) {
        if (category.isDefaultCategory()) {
            execute("UPDATE T_CATEGORY SET A_DEFAULTCATEGORY = 0", new Object[0]);
        }
        boolean result = super.saveCategory(context, category);
        if (result) {
            notifyChanged(TasksContentProvider.categoriesUri, null);
        }
        return result;
    }

    public boolean save(Context context, TaskListView taskListView) {
        boolean result = saveTaskListView(context, taskListView);
        if (result) {
            notifyChanged(TasksContentProvider.tasklistviewsUri, null);
        }
        return result;
    }

    /**
     * A task with a remote id, deleted in the app, is only marked deleted, so that the sync can
     * delete the remote copy; otherwise its row goes.
     */
    public int delete(Task task, SyncSource source) {
        TaskAlarm.fromTask(task).cancel(context);
        int count;
        if (changeTrackingEnabled && source == SyncSource.TasksToDo
                && (task.getGTasksId() != null || task.getToodledoId() != null)) {
            task.setDeleted(new Date());
            count = updateTask(context, task);
        } else {
            count = deleteTask(task);
        }
        notifyChanged(TasksContentProvider.tasksUri, task);
        return count;
    }

    /** Same rule as for tasks. */
    public int delete(Category category, SyncSource source) {
        int count;
        if (changeTrackingEnabled && source == SyncSource.TasksToDo
                && (category.getGTasksId() != null || category.getToodledoId() != null)) {
            category.setDeleted(new Date());
            count = super.saveCategory(context, category) ? 1 : 0;
        } else {
            indexCategoryName(category, null);
            count = deleteCategory(category);
        }
        notifyChanged(TasksContentProvider.categoriesUri, null);
        return count;
    }

    public int delete(TaskListView taskListView) {
        int count = deleteTaskListView(taskListView);
        notifyChanged(TasksContentProvider.tasklistviewsUri, null);
        return count;
    }

    /**
     * Moves the list view with order fromOrder to toOrder; the ones in between shift by one.
     */
    public void moveTaskListView(Context context, int fromOrder, int toOrder) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put("A_ORDER", -1);
            db.update("T_TASKLISTVIEW", values, "A_ORDER=?", new String[] { fromOrder + "" });
            if (fromOrder < toOrder) {
                db.execSQL("UPDATE T_TASKLISTVIEW SET A_ORDER=A_ORDER-1 WHERE A_ORDER>? AND A_ORDER<=?", new Object[] { fromOrder, toOrder });
            } else {
                db.execSQL("UPDATE T_TASKLISTVIEW SET A_ORDER=A_ORDER+1 WHERE A_ORDER>=? AND A_ORDER<?", new Object[] { toOrder, fromOrder });
            }
            values.put("A_ORDER", toOrder);
            db.update("T_TASKLISTVIEW", values, "A_ORDER=?", new String[] { "-1" });
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        notifyChanged(TasksContentProvider.tasklistviewsUri, null);
    }

    private void notifyChanged(android.net.Uri uri, Task task) {
        if (notificationsEnabled) {
            context.getContentResolver().notifyChange(uri, null, true);
            AppSyncNotifier.notifyChanged(context, task, true);
        }
    }
}
