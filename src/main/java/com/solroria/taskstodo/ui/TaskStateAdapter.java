/*
 * Drag-sortable adapter over all TaskState values, filling each row's optional icon, title and
 * check mark.
 */
package com.solroria.taskstodo.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.solroria.taskstodo.R;
import com.solroria.taskstodo.db.TaskState;

/**
 * Shows every TaskState value. Drag reordering changes only the display mapping.
 */
public final class TaskStateAdapter extends DragSortAdapter<TaskState> {

	public TaskStateAdapter(Context context) {
		super(context, R.layout.taskstate_list_entry, TaskState.values());
	}

	public TaskStateAdapter(Context context, int resId) {
		super(context, resId, TaskState.values());
	}

	@Override
	protected final View bindView(View view, ViewGroup parent, int taskStateItemPosition, TaskState taskState) {
		ImageView iconView = (ImageView)view.findViewById(R.id.TaskStateImage);
		if (iconView != null) {
			// The icon is made neither focusable nor clickable, so touches go to the list row
			// instead of the image.
			iconView.setImageResource(taskState.iconRes);
			iconView.setFocusable(false);
			iconView.setClickable(false);
		}

		TextView textView = (TextView)view.findViewById(android.R.id.text1);
		if (textView != null) {
			textView.setText(taskState.titleRes);
		}

		if (textView instanceof CheckedTextView) {
			CheckedTextView checkedTextView = (CheckedTextView)textView;
			boolean checked;
			// The check is compared with the underlying state index, and any parent that is not a
			// Spinner is cast to ListView.
			if (parent instanceof Spinner) {
				checked = taskStateItemPosition == ((Spinner)parent).getSelectedItemPosition();
			} else {
				checked = taskStateItemPosition == ((ListView)parent).getCheckedItemPosition();
			}
			checkedTextView.setChecked(checked);
		}

		return view;
	}
}
