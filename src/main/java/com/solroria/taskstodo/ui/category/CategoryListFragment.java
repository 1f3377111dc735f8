/*
 * Lists categories that are not marked deleted, ordered by name, using a CursorLoader that
 * restarts on every resume. CategoryCursorAdapter fills each row, marks the default category and
 * scales fonts by the user's font scale. deleteItems deletes the chosen ids with change
 * notifications held back and sends one notification at the end. The inflated layout is wrapped in
 * a FrameLayout that refreshes the selection whenever visibility changes.
 */
package com.solroria.taskstodo.ui.category;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.support.v4.content.CursorLoader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.solroria.crash.CrashHandler;
import com.solroria.taskstodo.AppSyncNotifier;
import com.solroria.taskstodo.R;
import com.solroria.taskstodo.db.Category;
import com.solroria.taskstodo.db.TaskDatabase;
import com.solroria.taskstodo.db.TasksContentProvider;
import com.solroria.taskstodo.preferences.AppPreferences;
import com.solroria.taskstodo.ui.common.TTDListFragment;

public class CategoryListFragment extends TTDListFragment<Category> {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.category_list_fragment, container, false);

		// refresh selection when visibility changes
		FrameLayout result = new FrameLayout(getActivity()) {
			@Override
			protected final void onVisibilityChanged(View changedView, int visibility) {
				super.onVisibilityChanged(changedView, visibility);
				refreshSelection();
			}
		};
		result.addView(root);
		return result;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		try {
			// Any throwable during setup is passed to CrashHandler instead of being thrown to the
			// framework.
			CrashHandler.sendErrorReport(getActivity());

			super.onActivityCreated(savedInstanceState);
			restoreSelection(savedInstanceState);
		} catch (Throwable t) {
			CrashHandler.reportError(getActivity(), t);
		}
	}

	@Override
	protected final android.support.v4.widget.CursorAdapter createAdapter() {
		return new CategoryCursorAdapter(
				getActivity(), R.layout.category_list_item,
				new String[]{"A_NAME"},
				new int[]{android.R.id.text1});
	}

	@Override
	protected final int deleteItems(long[] itemIds) {
		int count = 0;
		TaskDatabase db = TaskDatabase.getInstance(getActivity());
		try {
			// Per-delete notifications are turned off during the loop; finally turns them back on
			// even after an error, then sends one sync notice and one content change on baseUri.
			// Ids with no category are skipped, and count adds up each delete's result.
			TaskDatabase.setChangeNotificationsEnabled(false);
			for (long categoryId : itemIds) {
				Category category = db.getCategory(categoryId);
				if (category != null) {
					count += db.delete(category, TaskDatabase.SyncSource.TasksToDo);
				}
			}
		} finally {
			TaskDatabase.setChangeNotificationsEnabled(true);
			AppSyncNotifier.notifyChanged(getActivity(), null, true);
			getActivity().getContentResolver().notifyChange(TasksContentProvider.baseUri, null, true);
		}
		return count;
	}

	final class CategoryCursorAdapter extends SimpleCursorAdapter {

		public CategoryCursorAdapter(Context context, int layout, String[] from, int[] to) {
			// The adapter starts with no cursor.
			super(context, layout, null, from, to);
		}

		@Override
		public final void bindView(View row, Context context, Cursor cursor) {
			super.bindView(row, context, cursor);

			TextView nameView = (TextView)row.findViewById(android.R.id.text1);

			TextView defaultView = (TextView)row.findViewById(R.id.isDefault);
			// getColumnIndex finds A_DEFAULTCATEGORY because the loader's null projection returns
			// every column.
			if (cursor.getInt(cursor.getColumnIndex("A_DEFAULTCATEGORY")) != 0) {
				// mark default category with special label
				defaultView.setText("(" + context.getText(R.string.default_label) + ")");
				defaultView.setVisibility(View.VISIBLE);
			} else {
				defaultView.setVisibility(View.GONE);
			}

			// scale font sizes by the font scale preference
			float fontScale = AppPreferences.getFontScale(context);
			// The base sizes are in sp; with a scale of 1.5 the name is 33 and the default label
			// 21.
			nameView.setTextSize(fontScale * 22);
			defaultView.setTextSize(fontScale * 14);
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// Restarting loader 0 on each resume requeries the list with fresh data.
		getLoaderManager().restartLoader(0, null, this);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		return new CursorLoader(getActivity(), TasksContentProvider.categoriesUri, null, "A_DELETED IS NULL", null, "A_NAME");
	}

}
