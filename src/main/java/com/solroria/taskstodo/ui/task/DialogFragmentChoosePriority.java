/*
 * Single-choice list dialog for picking a Priority, with a lazily created PriorityListAdapter
 * supplying the entries.
 */
package com.solroria.taskstodo.ui.task;

import android.widget.ListAdapter;

import com.solroria.dialog.ALSDialogFragmentSingleChoiceList;
import com.solroria.taskstodo.R;
import com.solroria.taskstodo.db.Priority;
import com.solroria.taskstodo.ui.PriorityListAdapter;

public class DialogFragmentChoosePriority extends ALSDialogFragmentSingleChoiceList<Priority> {

    private PriorityListAdapter priorityAdapter = null;

    public DialogFragmentChoosePriority() {
        super();
        withArg("TitleTextResource", R.string.EditTask_Priority);
    }

    @Override
    protected final ListAdapter getAdapter() {
        if (priorityAdapter == null) {
            priorityAdapter = new PriorityListAdapter(getActivity());
        }
        return priorityAdapter;
    }

    @Override
    protected final int findItemPosition(String name) {
        // name must be the name of a Priority constant, or valueOf throws
        // IllegalArgumentException. The adapter must already exist from getAdapter.
        return priorityAdapter.getPosition(Priority.valueOf(name));
    }
}
