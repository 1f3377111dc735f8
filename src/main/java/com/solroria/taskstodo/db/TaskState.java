package com.solroria.taskstodo.db;

import android.content.Context;

import java.util.Date;

/**
 * Changes a task's state together with its completion date.
 */
public final class TaskState {

    private TaskState() {
    }

    /**
     * Setting DONE stamps the completion date unless the task was already done; any other state
     * clears it.
     */
    public static void apply(Context context, Task task, TaskState2 state) {
        if (state == TaskState2.DONE) {
            if (!task.isCompleted() || task.getCompleted() == null) {
                task.setCompleted(new Date());
            }
        } else {
            task.setCompleted(null);
        }
        task.setTaskState(Integer.valueOf(state.ordinal()));
    }
}
