package com.solroria.taskstodo.db;

import android.content.Context;

import com.solroria.taskstodo.R;

import java.util.Date;

public enum TaskState {
    TODO(R.drawable.stop, R.drawable.stop, R.string.Taskstate_todo),
    STARTED(R.drawable.play, R.drawable.play, R.string.Taskstate_started),
    WAITING(R.drawable.pause, R.drawable.pause, R.string.Taskstate_waiting),
    DONE(R.drawable.check, R.drawable.check, R.string.Taskstate_done);

    public final int iconRes;
    public final int titleRes;

    TaskState(int iconRes, int alternateIconRes, int titleRes) {
        this.iconRes = iconRes;
        this.titleRes = titleRes;
    }

    public static TaskState fromOrdinal(int value) {
        // The value must be 0 to 3, otherwise the array access throws. Reordering the constants
        // changes which state each ordinal maps to.
        return TaskState.values()[value];
    }

    /**
     * Changes a task's state together with its completion date: setting DONE stamps the completion
     * date unless the task was already done; any other state clears it.
     */
    public static void apply(Context context, Task task, TaskState state) {
        if (state == TaskState.DONE) {
            if (!task.isCompleted() || task.getCompleted() == null) {
                task.setCompleted(new Date());
            }
        } else {
            task.setCompleted(null);
        }
        task.setTaskState(Integer.valueOf(state.ordinal()));
    }
}
