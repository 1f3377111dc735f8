package com.solroria.taskstodo.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.solroria.taskstodo.db.TaskState2;

/**
 * Shows a task's state with its icon. No state is shown as TODO.
 */
public class TaskstateButton extends Button {
	private TaskState2 state = TaskState2.TODO;

	public TaskstateButton(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		setTaskstate((Integer)null);
	}

	/**
	 * @param ordinal the stored state (a TaskState2 ordinal), or null for TODO
	 */
	public final void setTaskstate(final Integer ordinal) {
		state = ordinal == null ? TaskState2.TODO : TaskState2.fromOrdinal(ordinal.intValue());
		setText(state.titleRes);
		setCompoundDrawablesWithIntrinsicBounds(state.iconRes, 0, 0, 0);
	}

	public final TaskState2 getTaskstate() {
		return state;
	}
}
