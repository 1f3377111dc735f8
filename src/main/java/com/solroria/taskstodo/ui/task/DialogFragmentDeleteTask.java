/*
 * Yes/no confirmation dialog asking whether to delete the task named in the TaskName argument. A
 * static helper performs the deletion, closes any open details pane and shows a short toast naming
 * the deleted task.
 */
package com.solroria.taskstodo.ui.task;

import android.content.Context;
import android.widget.Toast;

import com.solroria.dialog.ALSDialogFragmentMessage;
import com.solroria.taskstodo.R;
import com.solroria.taskstodo.db.Task;
import com.solroria.taskstodo.db.TaskDatabase;
import com.solroria.taskstodo.ui.common.MasterDetailsHost;

import java.text.MessageFormat;

public class DialogFragmentDeleteTask extends ALSDialogFragmentMessage {

    @Override
    public final CharSequence getMessage() {
        // The TaskName argument is passed as the first format argument to the localized question
        // pattern.
        return MessageFormat.format(getString(R.string.EditTask_DeleteDialog_Question), getArguments().getCharSequence("TaskName"));
    }

    public DialogFragmentDeleteTask() {
        super();
        withArgs("TitleTextResource", R.string.EditTask_DeleteDialog_Title);
        setYesNoButtons();
    }

    public static void deleteTask(Context context, TaskDatabase taskDatabase, MasterDetailsHost<?> masterDetailsHost, Task task) {
        // A null task makes the call do nothing: nothing is deleted and no toast appears.
        if (task != null) {
            taskDatabase.delete(task, TaskDatabase.SyncSource.TasksToDo);

            // The host is optional; without one, only the database delete and the toast happen.
            if (masterDetailsHost != null) {
                masterDetailsHost.closeDetails();
            }

            Toast.makeText(context,
                    MessageFormat.format(context.getString(R.string.EditTask_TaskDeleted), task.getTitle()),
                    Toast.LENGTH_SHORT).show();
        }
    }
}
