package com.solroria.taskstodo.sync.gtasks.adapter;

/**
 * A task refers to a category that has no Google Tasks list yet (or to a list known locally not
 * exactly once). The sync stops; the next category sync links the list.
 */
public final class UnsyncedCategoryException extends Exception {
    public UnsyncedCategoryException(final String category) {
        super("Category not synced with Google Tasks: " + category);
    }
}
