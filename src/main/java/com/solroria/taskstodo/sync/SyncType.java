package com.solroria.taskstodo.sync;

/**
 * Kind of synchronization account.
 */
public enum SyncType {

    Toodledo,
    GTasks,

    /**
     * Stands for no single kind. Callers treat it as every configured kind.
     */
    NotSpecified;

}
