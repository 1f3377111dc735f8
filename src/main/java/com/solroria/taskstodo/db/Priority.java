package com.solroria.taskstodo.db;

import com.solroria.taskstodo.R;

/**
 * A task's priority, stored as its ordinal: VERY_HIGH is 0, LOW is 3.
 */
public enum Priority {
    VERY_HIGH(R.string.Priority_VeryHigh),
    HIGH(R.string.Priority_High),
    NORMAL(R.string.Priority_Normal),
    LOW(R.string.Priority_Low);

    public final int titleRes;

    Priority(int titleRes) {
        this.titleRes = titleRes;
    }

    public static Priority fromOrdinal(int value) {
        return Priority.values()[value];
    }
}
