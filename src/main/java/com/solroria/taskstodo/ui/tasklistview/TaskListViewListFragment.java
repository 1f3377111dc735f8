/*
 * Lists the stored task list views in A_ORDER order, with TaskListViewAdapter drawing the rows,
 * and adds Show and Hide actions to the selection mode of TTDListFragment. The loader restarts on
 * every resume, and the inflated layout sits inside a FrameLayout that refreshes the selection
 * whenever its visibility changes. While items are selected, each menu item is enabled from the
 * checked views' state as read again from the database. Show and Hide save the new visibility of
 * each checked view and then end the selection. Deleting removes only views that are not
 * predefined.
 */
package com.solroria.taskstodo.ui.tasklistview;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.support.v4.content.CursorLoader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.solroria.crash.CrashHandler;
import com.solroria.taskstodo.R;
import com.solroria.taskstodo.db.Category;
import com.solroria.taskstodo.db.TaskDatabase;
import com.solroria.taskstodo.db.TasksContentProvider;
import com.solroria.taskstodo.db.TaskListView;
import com.solroria.taskstodo.ui.common.TTDListFragment;

import java.text.MessageFormat;

public class TaskListViewListFragment extends TTDListFragment<TaskListView> {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The layout is wrapped instead of returned directly, so the wrapper's visibility callback
        // can reach refreshSelection.
        final View v = inflater.inflate(R.layout.tasklistview_list_fragment, container, false);

        // the selection is refreshed whenever the visibility of the wrapping layout changes
        final FrameLayout frameLayout = new FrameLayout(getActivity()) {
            @Override
            protected final void onVisibilityChanged(View changedView, int visibility) {
                super.onVisibilityChanged(changedView, visibility);
                refreshSelection();
            }
        };
        frameLayout.addView(v);
        return frameLayout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        try {
            // An error report is sent before the base setup runs; any Throwable from setup or
            // selection restore goes to reportError instead of escaping.
            CrashHandler.sendErrorReport(getActivity());

            super.onActivityCreated(savedInstanceState);

            restoreSelection(savedInstanceState);
        } catch (Throwable t) {
            CrashHandler.reportError(getActivity(), t);
        }
    }

    @Override
    public final void onSelectionMenuCreated(ActionMode mode, Menu menu) {
        super.onSelectionMenuCreated(mode, menu);
        // Ids 801 and 802 also serve as menu order and are matched again in onSelectionItemClicked
        // and onSelectionMenuPrepared.
        menu.add(0, 801, 801, R.string.Show)
            .setIcon(R.drawable.ic_action_eye_open)
            .setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        menu.add(0, 802, 802, R.string.Hide)
            .setIcon(R.drawable.ic_action_eye_closed)
            .setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
    }

    @Override
    public final boolean onSelectionItemClicked(ActionMode mode, MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
        case 801:
            // Show
            final long[] shown = getListView().getCheckedItemIds();
            {
                final TaskDatabase db = TaskDatabase.getInstance(getActivity());
                // Ids with no stored view are skipped, and each found view is saved on its own.
                for (long id : shown) {
                    final TaskListView t = db.getTaskListView(Long.valueOf(id));
                    if (t != null) {
                        t.setVisible(true);
                        db.save(getActivity(), t);
                    }
                }
                // Selection ends only after every checked view has been saved.
                stopSelection();
            }
            break;
        case 802:
            // Hide
            final long[] hidden = getListView().getCheckedItemIds();
            {
                final TaskDatabase db = TaskDatabase.getInstance(getActivity());
                // Mirrors the Show case, but sets every found view to hidden.
                for (long id : hidden) {
                    final TaskListView t = db.getTaskListView(Long.valueOf(id));
                    if (t != null) {
                        t.setVisible(false);
                        db.save(getActivity(), t);
                    }
                }
                stopSelection();
            }
            break;
        default:
            // Ids other than 801 and 802 go to the base class, whose result decides whether the
            // click counts as handled.
            handled = super.onSelectionItemClicked(mode, item);
            break;
        }

        return handled;
    }

    @Override
    public final void onSelectionMenuPrepared(ActionMode mode, Menu menu) {
        super.onSelectionMenuPrepared(mode, menu);
        {
            boolean allPredefined = true;

            // enabled only if at least one selected item is not predefined
            final MenuItem miDelete = menu.findItem(902);
            final long[] ids = getListView().getCheckedItemIds();
            final TaskDatabase db = TaskDatabase.getInstance(getActivity());
            for (long id : ids) {
                final TaskListView t = db.getTaskListView(Long.valueOf(id));
                if (t != null && !t.isPredefined()) {
                    allPredefined = false;
                    break;
                }
            }
            miDelete.setEnabled(!allPredefined);
        }
        {
            // Show is enabled only when some checked view is hidden; checking one visible view and
            // one hidden view enables it, and an empty selection disables it.
            boolean visible = true;

            // show
            final MenuItem miShow = menu.findItem(801);
            final long[] ids = getListView().getCheckedItemIds();
            final TaskDatabase db = TaskDatabase.getInstance(getActivity());
            for (long id : ids) {
                final TaskListView t = db.getTaskListView(Long.valueOf(id));
                if (t != null && !t.isVisible()) {
                    visible = false;
                    break;
                }
            }
            miShow.setEnabled(!visible);
        }
        {
            // Hide is enabled only when some checked view is visible, so a selection made only of
            // hidden views disables it.
            boolean invisible = true;

            // hide
            final MenuItem miHide = menu.findItem(802);
            final long[] ids = getListView().getCheckedItemIds();
            final TaskDatabase db = TaskDatabase.getInstance(getActivity());
            for (long id : ids) {
                final TaskListView t = db.getTaskListView(Long.valueOf(id));
                if (t != null && t.isVisible()) {
                    invisible = false;
                    break;
                }
            }
            miHide.setEnabled(!invisible);
        }
    }

    @Override
    protected final android.support.v4.widget.CursorAdapter createAdapter() {
        return new TaskListViewAdapter(getActivity());
    }

    @Override
    protected final int deleteItems(final long[] selected) {
        // Returns the sum of the counts from delete. Predefined views are kept, with
        // one toast naming each of them, and ids with no stored view add nothing.
        int count = 0;
        final TaskDatabase db = TaskDatabase.getInstance(getActivity());
        for (long id : selected) {
            final TaskListView taskListView = db.getTaskListView(Long.valueOf(id));
            if (taskListView != null) {
                if (taskListView.isPredefined()) {
                    // The message pattern receives the view's name as argument {0}, giving one
                    // short toast for each predefined view.
                    Toast.makeText(getActivity(), MessageFormat.format(getActivity().getString(R.string.DeleteSelectedItems_PredefinedTaskListView), taskListView.getName()), Toast.LENGTH_SHORT)
                        .show();
                } else {
                    // Adds whatever count delete returns for this view.
                    count += db.delete(taskListView);
                }
            }
        }
        return count;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarting loader 0 with this fragment as callbacks reloads the list on every resume.
        getLoaderManager().restartLoader(0, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // A null projection asks for all columns, including _id, A_VISIBLE and A_ORDER that the
        // adapter reads. Sorting by A_ORDER keeps list positions in stored order, which the
        // adapter's drop relies on.
        return new CursorLoader(getActivity(), TasksContentProvider.tasklistviewsUri, null, null, null, "A_ORDER");
    }
}
