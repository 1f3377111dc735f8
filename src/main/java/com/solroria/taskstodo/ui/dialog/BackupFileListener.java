/*
 * Handles a click on one entry of a backup-file list dialog. It imports the chosen file into the
 * task database through BackupManager, then shows a long toast. The toast carries either the error
 * text or a success summary built from the import result.
 */
package com.solroria.taskstodo.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.solroria.taskstodo.R;
import com.solroria.taskstodo.backup.BackupManager;
import com.solroria.taskstodo.db.TaskDatabase;

import java.text.MessageFormat;

final class BackupFileListener implements DialogInterface.OnClickListener {

    BackupFileListener(Context context, TaskDatabase database, String[] backupFiles) {
        this.context = context;
        this.database = database;
        this.backupFiles = backupFiles;
    }

    final Context context;
    final TaskDatabase database;
    final String[] backupFiles;

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        final BackupManager.BackupResult result;
        // which is the clicked row and is used directly as an index, so backupFiles must be the
        // same array, in the same order, that was given to the dialog as its items.
        result = BackupManager.importDatabase(context, database, backupFiles[which]);
        if (result.hasError()) {
            // MessageFormat fills the pattern's placeholders in argument order: {0} count, {1}
            // total, {2} file name, {3} error text; the success pattern uses only the first three.
            Toast.makeText(context, MessageFormat.format(context.getText(R.string.ImportError).toString(), result.count,
                    result.total, result.fileName, result.errorMessage), Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(context, MessageFormat.format(context.getText(R.string.ImportMessage).toString(),
                    result.count, result.total, result.fileName), Toast.LENGTH_LONG).show();
        }
    }
}
