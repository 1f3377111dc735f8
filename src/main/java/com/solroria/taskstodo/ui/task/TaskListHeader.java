/*
 * A header bar above the task list that shows three counts, each against the total number of
 * tasks: tasks in the adapter, uncompleted tasks, and due tasks. The observer from createObserver
 * refreshes the counts each time the adapter's data changes and shows "?/?" when the data is
 * invalidated. Visibility follows the show-header preference, and in updateCounts also the
 * suppressed flag.
 */
package com.solroria.taskstodo.ui.task;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solroria.taskstodo.R;
import com.solroria.taskstodo.db.TaskDatabase;
import com.solroria.taskstodo.preferences.AppPreferences;
import com.solroria.util.DisplayUtils;

public class TaskListHeader extends LinearLayout {

	protected TextView filterLabel = null;
	protected TextView dueLabel = null;
	protected TextView uncompletedLabel = null;
	protected TextView filterField = null;
	protected TextView uncompletedField = null;
	protected TextView dueField = null;
	protected boolean suppressed = false;

	public TaskListHeader(final Context context, final AttributeSet attrs) {
		// Only the context reaches the superclass; the layout attributes are not passed on.
		super(context);
		this.setId(R.id.taskListHeader);
		LayoutInflater inflater = (LayoutInflater)this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.task_list_header, this, true);
		filterLabel = (TextView) this.findViewById(R.id.Filter);
		dueLabel = (TextView) this.findViewById(R.id.Due);
		uncompletedLabel = (TextView) this.findViewById(R.id.Uncompleted);
		filterField = (TextView) this.findViewById(R.id.FilterField);
		uncompletedField = (TextView) this.findViewById(R.id.UncompletedField);
		dueField = (TextView) this.findViewById(R.id.DueField);
	}

	protected final void updateCounts(final android.support.v4.widget.CursorAdapter adapter) {
		if (AppPreferences.isShowHeader(getContext()) && !suppressed) {
			// The database instance is fetched before the static getTaskCounts call, and its
			// return value is not used.
			TaskDatabase.getInstance(getContext());
			final TaskDatabase.TaskCounts taskCounts = TaskDatabase.getTaskCounts();
			// Adjust size
			final float size = Math.min(17.55f/DisplayUtils.getFontScale(getContext()), 12.0f * AppPreferences.getFontScale(getContext()));
			filterLabel.setTextSize(size);
			dueLabel.setTextSize(size);
			uncompletedLabel.setTextSize(size);
			filterField.setTextSize(size);
			uncompletedField.setTextSize(size);
			dueField.setTextSize(size);
			// Update texts
			filterField.setText((adapter == null ? "?" : adapter.getCount()) + "/" + taskCounts.total);
			uncompletedField.setText(taskCounts.uncompleted + "/" + taskCounts.total);
			dueField.setText(taskCounts.due + "/" + taskCounts.total);
			this.setVisibility(VISIBLE);
		}
		else {
			this.setVisibility(GONE);
		}
	}

	public final DataSetObserver createObserver(final android.support.v4.widget.CursorAdapter adapter) {
		return new DataSetObserver() {
			@Override
			public final void onChanged() {
				updateCounts(adapter);
			}

			@Override
			public final void onInvalidated() {
				filterField.setText("?/?");
				uncompletedField.setText("?/?");
				dueField.setText("?/?");
				// Unlike updateCounts, this checks only the preference and not the suppressed
				// flag.
				setVisibility(AppPreferences.isShowHeader(getContext()) ? VISIBLE : GONE);
			}
		};
	}

	/**
	 * The new value takes effect at the next updateCounts call.
	 */
	public void setSuppressed(final boolean suppressed) {
		this.suppressed = suppressed;
	}
}
