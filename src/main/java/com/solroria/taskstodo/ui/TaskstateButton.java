package com.solroria.taskstodo.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.solroria.taskstodo.db.TaskState;

/**
 * Shows a task's state with its icon.
 */
public class TaskstateButton extends Button {
	private TaskState state = TaskState.TODO;

	public TaskstateButton(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		setTaskstate(TaskState.TODO);
	}

	/**
	 * @param ordinal a TaskState ordinal
	 */
	public final void setTaskstate(final int ordinal) {
		// The state is resolved from a stored ordinal through TaskState.fromOrdinal.
		setTaskstate(TaskState.fromOrdinal(ordinal));
	}

	public final void setTaskstate(final TaskState state) {
		this.state = state;
		setText(state.titleRes);
		// The icon sits left of the text; the zeros leave the other sides without a drawable.
		setCompoundDrawablesWithIntrinsicBounds(state.iconRes, 0, 0, 0);
	}

	public final TaskState getTaskstate() {
		return state;
	}
}
