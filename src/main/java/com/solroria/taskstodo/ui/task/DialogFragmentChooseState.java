/*
 * Single-choice list dialog for picking a TaskState. The TaskStateAdapter is built on the first
 * getAdapter call and kept, so findItemPosition looks up the same instance.
 */
package com.solroria.taskstodo.ui.task;

import android.widget.ListAdapter;

import com.solroria.dialog.ALSDialogFragmentSingleChoiceList;
import com.solroria.taskstodo.R;
import com.solroria.taskstodo.db.TaskState;
import com.solroria.taskstodo.ui.TaskStateAdapter;

public class DialogFragmentChooseState extends ALSDialogFragmentSingleChoiceList<TaskState> {

    private TaskStateAdapter stateAdapter = null;

    public DialogFragmentChooseState() {
        super();
        withArg("TitleTextResource", R.string.TaskListAdapter_Taskstate);
    }

    @Override
    protected final ListAdapter getAdapter() {
        if (stateAdapter == null) {
            // Built with getActivity() as context, which is null while the fragment is detached.
            stateAdapter = new TaskStateAdapter(getActivity());
        }
        return stateAdapter;
    }

    @Override
    protected final int findItemPosition(String name) {
        // name must match a TaskState constant, or valueOf throws IllegalArgumentException. The
        // adapter must already exist from the getter above.
        return stateAdapter.getPosition(TaskState.valueOf(name));
    }
}
