package com.solroria.taskstodo.ui.task;

import android.content.Context;
import android.database.Cursor;

import java.util.Date;

/**
 * The widgets' reader of the task list's rows (T_TASK's columns plus the category name as A_NAME):
 * the getters read the row the cursor is on.
 */
public final class TaskCursor {
    private final Cursor cursor;

    public TaskCursor(final Cursor cursor) {
        this.cursor = cursor;
    }

    /** The tasks the task list shows for this task list view. */
    public static Cursor query(final Context context, final int taskListViewId) {
        return TaskListFragment.query(context, taskListViewId, null);
    }

    private int column(final String name) {
        return cursor.getColumnIndexOrThrow(name);
    }

    public Long getId() {
        return cursor.getLong(column("_id"));
    }

    public String getTitle() {
        return cursor.getString(column("A_TITLE"));
    }

    public int getPriority() {
        return cursor.getInt(column("A_PRIO"));
    }

    /** The task state ordinal, or defaultState when the task has none. */
    public int getState(final int defaultState) {
        final int index = column("A_TASKSTATE");
        return cursor.isNull(index) ? defaultState : cursor.getInt(index);
    }

    /** The category name. */
    public String getCategory() {
        return cursor.getString(column("A_NAME"));
    }

    public Date getDueDate() {
        final int index = column("A_DUE");
        return cursor.isNull(index) ? null : new Date(cursor.getLong(index));
    }

    /** True when the due date is a whole day without a time. */
    public boolean isDateOnly() {
        return cursor.getInt(column("A_DUEWHOLEDAY")) > 0;
    }

    public String getAlarm() {
        return cursor.getString(column("A_ALARM"));
    }

    public String getRepetition() {
        return cursor.getString(column("A_REPETITION"));
    }
}
