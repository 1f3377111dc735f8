/*
 * Declares an empty final class with no members or behavior.
 */
package com.solroria.taskstodo.ui.dialog;

public final class BackupDialogs {
}
