package com.solroria.taskstodo.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.solroria.taskstodo.db.TaskState2;

/**
 * Shows a task's state with its icon.
 */
public class TaskstateButton extends Button {
	private TaskState2 state = TaskState2.TODO;

	public TaskstateButton(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		setTaskstate(TaskState2.TODO);
	}

	/**
	 * @param ordinal a TaskState2 ordinal
	 */
	public final void setTaskstate(final int ordinal) {
		setTaskstate(TaskState2.fromOrdinal(ordinal));
	}

	public final void setTaskstate(final TaskState2 state) {
		this.state = state;
		setText(state.titleRes);
		setCompoundDrawablesWithIntrinsicBounds(state.iconRes, 0, 0, 0);
	}

	public final TaskState2 getTaskstate() {
		return state;
	}
}
