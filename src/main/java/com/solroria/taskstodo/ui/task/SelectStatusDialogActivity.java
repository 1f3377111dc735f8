package com.solroria.taskstodo.ui.task;

import android.os.Bundle;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.solroria.dialog.ALSDialogFragment;
import com.solroria.dialog.ALSDialogFragmentSingleChoiceList;
import com.solroria.dialog.ItemChoiceListener;
import com.solroria.taskstodo.R;
import com.solroria.taskstodo.db.Task;
import com.solroria.taskstodo.db.TaskDatabase;
import com.solroria.taskstodo.db.TaskState;
import com.solroria.util.AppLog;
import com.solroria.util.IoUtils;

import java.text.MessageFormat;

/**
 * Activity that opens a single-choice dialog for changing one task's state and ends when that
 * dialog is done. onCreate looks up the task from the ITEM_TO_EDIT_ID extra and shows the dialog
 * with the task's title and its current state preselected. The chosen index comes back through
 * onItemChosen, which applies the matching TaskState, saves the task, shows a toast and finishes.
 */
public class SelectStatusDialogActivity extends SherlockFragmentActivity implements ItemChoiceListener {

	private TaskDatabase taskDatabase = null;
	/**
	 * -1 when the intent carries no ITEM_TO_EDIT_ID extra.
	 */
	private Long taskIdToEdit = -1L;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		taskDatabase = TaskDatabase.getInstance(this);
		taskIdToEdit = getIntent().getLongExtra("ITEM_TO_EDIT_ID", -1L);

		Task task = taskDatabase.getTask(taskIdToEdit);
		// The dialog is shown only when a task with this id exists; otherwise the activity ends.
		if (task != null) {
			DialogFragmentChooseState dialogFragmentTaskState = new DialogFragmentChooseState();
			// Request code 16 is set with no target fragment; onItemChosen checks this code to
			// recognise the dialog's result.
			dialogFragmentTaskState.setTargetFragment(null, 16);
			dialogFragmentTaskState.withArgs("TitleText", task.getTitle(), ALSDialogFragmentSingleChoiceList.selectedItemKey,
					task.getState().name());
			dialogFragmentTaskState.showTagged(getSupportFragmentManager());
		} else {
			finish();
		}
	}

	@Override
	public final void onPositiveClick(ALSDialogFragment dialog, int whichButton) {
	}

	@Override
	public final void onNegativeClick(ALSDialogFragment dialog, int whichButton) {
	}

	@Override
	public final void onNeutralClick(ALSDialogFragment dialog) {
	}

	@Override
	public final void onDismissed() {
		// A dismissed dialog ends the activity.
		finish();
	}

	@Override
	public final void onCancelled() {
	}

	@Override
	public final void onItemChosen(int selectedIndex, ALSDialogFragment dialogFragment, int requestCode) {
		switch (requestCode) {
		case 16: {
			AppLog.debug("setTaskState " + taskIdToEdit + " " + selectedIndex);
			TaskDatabase database = TaskDatabase.getInstance(this);
			try {
				// The task is loaded again rather than reused from onCreate. If it no longer
				// exists, nothing is saved and no toast is shown.
				Task task = database.getTask(taskIdToEdit);
				if (task != null) {
					TaskState.apply(this, task, TaskState.fromOrdinal(selectedIndex));
					database.saveTask(this, task);
					Toast.makeText(this, MessageFormat.format(getString(R.string.EditTask_TaskSaved), task.getTitle()),
							Toast.LENGTH_LONG).show();
				}
			} finally {
				// Runs even when applying the state or saving throws.
				IoUtils.closeQuietly(database);
			}
			finish();
			break;
		}
		default:
			break;
		}
	}
}
