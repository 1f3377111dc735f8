/*
 * Asks the user to confirm deleting a task list view, with a fixed title, yes/no buttons, and a
 * message built from the "TaskListViewName" argument. The static deleteTaskListView then does the
 * deletion, refuses predefined views, and shows a toast for either outcome.
 */
package com.solroria.taskstodo.ui.tasklistview;

import android.content.Context;
import android.widget.Toast;

import com.solroria.dialog.ALSDialogFragmentMessage;
import com.solroria.taskstodo.R;
import com.solroria.taskstodo.db.TaskListView;
import com.solroria.taskstodo.db.TaskDatabase;
import com.solroria.taskstodo.ui.common.MasterDetailsHost;

import java.text.MessageFormat;

/**
 * This dialog asks the user if he really wants to delete a task list view.
 *
 */
public class DialogFragmentDeleteTaskListView extends ALSDialogFragmentMessage {

    public DialogFragmentDeleteTaskListView() {
        super();
        withArg("TitleTextResource", R.string.EditTaskListViews_DeleteDialog_Title);
        setYesNoButtons();
    }

    @Override
    public final CharSequence getMessage() {
        // The caller must set "TaskListViewName" before showing the dialog; MessageFormat puts it
        // into the question pattern in place of {0}.
        final CharSequence name = getArguments().getCharSequence("TaskListViewName");
        return MessageFormat.format(getString(R.string.EditTaskListViews_DeleteDialog_Question), name);
    }

    /**
     * Deletes the specified task list view and displays a message.
     */
    public static void deleteTaskListView(final Context activity, final TaskDatabase db, final MasterDetailsHost<?> host, final TaskListView taskListView) {
        // A null view does nothing and shows no toast.
        if (taskListView != null) {
            if (!taskListView.isPredefined()) {
                db.delete(taskListView);
                // The host is optional; with null, only the database row is deleted and the
                // details pane stays open.
                if(host != null){
                    host.closeDetails();
                }

                // Feedback for the user.
                final String message = MessageFormat.format(activity.getString(R.string.EditTaskListViews_TaskListViewDeleted), taskListView.getName());
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
            }
            else {
                // Feedback for the user.
                final String message = MessageFormat.format(activity.getString(R.string.DeleteSelectedItems_PredefinedTaskListView), taskListView.getName());
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
