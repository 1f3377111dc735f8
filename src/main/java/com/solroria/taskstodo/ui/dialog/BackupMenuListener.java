/*
 * Handles the two-entry backup menu. Entry 0 exports the database at once and reports the outcome
 * in a toast. Entry 1 lists the backup files and opens a chooser whose clicks go to
 * BackupFileListener, which performs the import. Any other index does nothing.
 */
package com.solroria.taskstodo.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.solroria.taskstodo.R;
import com.solroria.taskstodo.backup.BackupManager;
import com.solroria.taskstodo.db.TaskDatabase;

import java.text.MessageFormat;

public final class BackupMenuListener implements DialogInterface.OnClickListener {

    final Context context;

    public BackupMenuListener(Context context) {
        this.context = context;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        // The database instance is looked up on each click and is passed on to the file listener
        // for a later import.
        TaskDatabase db=TaskDatabase.getInstance(context);
        final BackupManager.BackupResult result;
        final Dialog fileDialog;

        switch (which) {
            case 0: // Backup
                result = BackupManager.exportDatabase(context, db);
                if (result.hasError()) {
                    // On failure only the error message is formatted into {0}; on success {0} is
                    // the exported count and {1} the file name.
                    Toast.makeText(context, MessageFormat.format(context.getText(R.string.ExportError).toString(), result.errorMessage),
                            Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(context, MessageFormat.format(context.getText(R.string.ExportMessage).toString(),
                            result.count, result.fileName), Toast.LENGTH_LONG).show();
                }
                break;
            case 1: // Restore
                final String[] backupFiles = BackupManager.listBackupFiles();
                // A null or empty listing is treated the same way: a toast is shown and no chooser
                // is opened.
                if (backupFiles == null || backupFiles.length == 0) {
                    Toast.makeText(context, R.string.ImportNoBackupFilesFound, Toast.LENGTH_LONG).show();
                    fileDialog = null;
                } else {
                    // The same backupFiles array serves as the dialog items and as the listener's
                    // lookup table, which keeps the row indices aligned.
                    fileDialog = new AlertDialog.Builder(context).setItems(backupFiles, new BackupFileListener(context, db, backupFiles))
                            .setTitle(R.string.ChooseBackupFile).create();
                }
                if (fileDialog != null) {
                    fileDialog.show();
                }
                break;
        }
    }

}
