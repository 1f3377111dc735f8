package com.solroria.taskstodo.db;

import com.solroria.taskstodo.R;

public enum TaskState2 {
    TODO(R.drawable.stop, R.drawable.stop, R.string.Taskstate_todo),
    STARTED(R.drawable.play, R.drawable.play, R.string.Taskstate_started),
    WAITING(R.drawable.pause, R.drawable.pause, R.string.Taskstate_waiting),
    DONE(R.drawable.check, R.drawable.check, R.string.Taskstate_done);

    public final int iconRes;
    public final int titleRes;

    TaskState2(int iconRes, int alternateIconRes, int titleRes) {
        this.iconRes = iconRes;
        this.titleRes = titleRes;
    }

    public static TaskState2 fromOrdinal(int value) {
        // The value must be 0 to 3, otherwise the array access throws. Reordering the constants
        // changes which state each ordinal maps to.
        return TaskState2.values()[value];
    }
}
