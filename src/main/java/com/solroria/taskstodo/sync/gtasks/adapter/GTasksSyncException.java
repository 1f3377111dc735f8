package com.solroria.taskstodo.sync.gtasks.adapter;

/**
 * Checked exception wrapping a failure raised during Google Tasks sync.
 */
public final class GTasksSyncException extends Exception {
    public GTasksSyncException(final Throwable throwable) {
        super(throwable);
    }
}
