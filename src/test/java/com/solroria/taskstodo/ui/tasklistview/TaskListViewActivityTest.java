/*
 * Tests the task list view screen of TaskListViewActivity under Robolectric. The tests create a
 * view with a filter and a sort through the editor's dialogs, reorder and hide views in the list,
 * try to delete predefined views, and hide or show several views at once. A fresh activity and the
 * shared TaskDatabase are set up before each test. Helpers save tasks, read a view's stored order
 * and wait until the list's loader shows an expected row count, and most checks read the database
 * back rather than the views.
 */
package com.solroria.taskstodo.ui.tasklistview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.actionbarsherlock.view.ActionMode;
import com.solroria.dialog.ALSDialogFragmentMessage;
import com.solroria.taskstodo.R;
import com.solroria.taskstodo.db.Task;
import com.solroria.taskstodo.db.TaskListView;
import com.solroria.taskstodo.db.TaskDatabase;
import com.solroria.taskstodo.ui.common.TTDListFragment;
import com.solroria.taskstodo.ui.task.TaskCursor;
import com.solroria.widget.WrappingDragSortListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * The task list view screen: the editor with its sort and filter dialogs, the list with its
 * drag-and-drop order, eye buttons and multi-select delete.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskListViewActivityTest {
    private TaskListViewActivity activity;
    private TaskDatabase db;

    @Before
    public void start() {
        // Each test starts with a new activity built through the full setup lifecycle.
        activity = Robolectric.buildActivity(TaskListViewActivity.class).setup().get();
        db = TaskDatabase.getInstance(activity);
    }

    /**
     * Runs every task queued on the main looper, such as fragment transactions and listener
     * callbacks.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the list fragment once its adapter shows the given number of rows. It polls up to
     * 200 times, 20 ms apart (about four seconds), because loader results arrive from a background
     * thread and are then delivered on the main looper. If the count is never reached it returns
     * the fragment anyway, and the caller's assertions decide.
     */
    private TaskListViewListFragment list(int views) {
        TaskListViewListFragment fragment = (TaskListViewListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.masterFragment);
        // the loader reads on a background thread
        for (int i = 0; i < 200 && fragment.getCursorAdapter().getCount() != views; i++) {
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Wraps the interruption so the helper needs no throws clause.
                throw new RuntimeException(e);
            }
        }
        return fragment;
    }

    /**
     * Idles first so a dialog fragment that was just shown is committed, then returns its view by
     * tag.
     */
    private View dialogView(String tag) {
        idle();
        return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getView();
    }

    /**
     * Starts from Task.createDefault so every other field holds its default and only the title and
     * numeric state differ.
     */
    private void task(String title, int state) {
        Task task = Task.createDefault(activity);
        task.setTitle(title);
        task.setTaskState(state);
        db.saveTask(activity, task);
    }

    private int order(long id) {
        return db.getTaskListView(id).getOrder();
    }

    @Test
    public void aViewWithAFilterAndASortListsItsTasksInThatOrder() {
        // Once "a done" is filtered out, titles b, c, d sort the same way as their states 0, 1, 2,
        // so descending title and descending state give the same expected list.
        task("b open", 0);
        task("a done", 3);
        task("d waiting", 2);
        task("c started", 1);

        activity.openNewItem(false);
        ((EditText) activity.findViewById(R.id.EditTaskListViews_NameField)).setText("Not done");

        // Clicking showAllTasks and then taskStateDone must exclude done tasks, which drops "a
        // done" from the result.
        activity.findViewById(R.id.FilterButton).performClick();
        View filter = dialogView("filter");
        filter.findViewById(R.id.showAllTasks).performClick();
        filter.findViewById(R.id.taskStateDone).performClick();
        filter.findViewById(R.id.PositiveButton).performClick();

        activity.findViewById(R.id.SortButton).performClick();
        // Sets the first sort criterion to spinner position 4 and its order to position 1. The
        // idle between the two lets the criterion spinner's selection callback run before the
        // order is changed.
        View first = dialogView("sortBy").findViewById(R.id.criteria1);
        ((Spinner) first.findViewById(R.id.criteriaSpinner)).setSelection(4);
        idle();
        ((Spinner) first.findViewById(R.id.sortOrder)).setSelection(1);
        dialogView("sortBy").findViewById(R.id.PositiveButton).performClick();
        idle();

        // Menu item 905 must store the new view, which is then found by its name, so no other view
        // may be called "Not done".
        shadowOf(activity).clickMenuItem(905);
        idle();
        Cursor views = TaskDatabase.query("SELECT _id FROM T_TASKLISTVIEW WHERE A_NAME = ?", "Not done");
        assertTrue(views.moveToFirst());
        int viewId = views.getInt(0);
        views.close();

        // TaskCursor.query reads the tasks of the stored view by id, so the row order below is the
        // order that view's settings produce.
        Cursor page = TaskCursor.query(activity, viewId);
        List<String> titles = new ArrayList<String>();
        while (page.moveToNext()) {
            titles.add(page.getString(page.getColumnIndex("A_TITLE")));
        }
        page.close();
        assertEquals("[d waiting, c started, b open]", titles.toString());
    }

    @Test
    public void anEmptySortListTakesNoHeight() {
        // Measured at an exact width of 480 px with an unconstrained height, a
        // WrappingDragSortListView with an empty adapter must report zero height.
        WrappingDragSortListView list = new WrappingDragSortListView(activity);
        list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, new ArrayList<String>()));
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        assertEquals(0, list.getMeasuredHeight());
    }

    @Test
    public void dropReordersAndTheEyeButtonHidesAView() {
        // Waits until exactly the predefined views are listed, one for each entry in
        // predefinedViewNameIds.
        TaskListViewListFragment fragment = list(TaskDatabase.predefinedViewNameIds.length);
        ListView listView = fragment.getListView();
        TaskListViewAdapter adapter = (TaskListViewAdapter) fragment.getCursorAdapter();
        long firstId = adapter.getItemId(0), secondId = adapter.getItemId(1), thirdId = adapter.getItemId(2);

        // Dropping position 0 onto position 2 moves the first view to the end and shifts the next
        // two up, so the stored orders become 2, 0 and 1.
        adapter.drop(0, 2);
        assertEquals(2, order(firstId));
        assertEquals(0, order(secondId));
        assertEquals(1, order(thirdId));

        // Builds row 1 straight from the adapter; its eye button must switch the view at that
        // position from visible to hidden in the database.
        View row = adapter.getView(1, null, listView);
        assertTrue(db.getTaskListView(adapter.getItemId(1)).isVisible());
        row.findViewById(R.id.isVisible).performClick();
        assertFalse(db.getTaskListView(adapter.getItemId(1)).isVisible());
    }

    @Test
    public void aPredefinedViewCannotBeDeleted() {
        // A user view saved next to the predefined ones, with prepareForInsert called before save.
        TaskListView mine = new TaskListView();
        mine.setName("Mine");
        mine.prepareForInsert();
        db.save(activity, mine);
        // Expects one row more than the predefined views, with a predefined view first and the new
        // one last.
        TaskListViewListFragment fragment = list(TaskDatabase.predefinedViewNameIds.length + 1);
        TaskListViewAdapter adapter = (TaskListViewAdapter) fragment.getCursorAdapter();
        int last = adapter.getCount() - 1;
        TaskListView predefined = db.getTaskListView(adapter.getItemId(0));
        assertTrue(predefined.isPredefined());
        assertEquals("Mine", db.getTaskListView(adapter.getItemId(last)).getName());

        // multi-select both, then confirm the delete
        fragment.onItemLongClick(fragment.getListView(), null, 0, adapter.getItemId(0));
        // Long clicks select both rows. The delete is then confirmed by calling onPositiveClick
        // directly with a bare message dialog and request code 7, so no dialog is shown.
        fragment.onItemLongClick(fragment.getListView(), null, last, adapter.getItemId(last));
        fragment.onPositiveClick(new ALSDialogFragmentMessage(), 7);
        // Only the user view is deleted; the predefined one survives, and a toast built from the
        // PredefinedTaskListView message names it.
        assertNotNull(db.getTaskListView(predefined.getId()));
        assertNull(db.getTaskListView(mine.getId()));
        assertTrue(ShadowToast.showedToast(MessageFormat.format(activity.getString(R.string.DeleteSelectedItems_PredefinedTaskListView),
                predefined.getName())));

        // the editor's delete keeps it too
        DialogFragmentDeleteTaskListView.deleteTaskListView(activity, db, activity, predefined);
        // DialogFragmentDeleteTaskListView.deleteTaskListView must leave the predefined view in
        // place as well.
        assertNotNull(db.getTaskListView(predefined.getId()));
    }

    @Test
    public void multiSelectHidesAndShowsTheCheckedViews() throws Exception {
        TaskListViewListFragment fragment = list(TaskDatabase.predefinedViewNameIds.length);
        TaskListViewAdapter adapter = (TaskListViewAdapter) fragment.getCursorAdapter();
        long firstId = adapter.getItemId(0), secondId = adapter.getItemId(1), thirdId = adapter.getItemId(2);
        // actionMode is private in TTDListFragment, so reflection reads it to reach the contextual
        // menu and to see when the mode has ended.
        Field modeField = TTDListFragment.class.getDeclaredField("actionMode");
        modeField.setAccessible(true);

        // Two long clicks check rows 0 and 1 and leave row 2 unchecked.
        fragment.onItemLongClick(fragment.getListView(), null, 0, firstId);
        fragment.onItemLongClick(fragment.getListView(), null, 1, secondId);
        ((ActionMode) modeField.get(fragment)).getMenu().performIdentifierAction(802, 0);
        // Menu action 802 must hide only the checked views and end the action mode, which leaves
        // the field null.
        assertFalse(db.getTaskListView(firstId).isVisible());
        assertFalse(db.getTaskListView(secondId).isVisible());
        assertTrue(db.getTaskListView(thirdId).isVisible());
        assertNull(modeField.get(fragment));

        // A new selection of row 1 alone, followed by action 801, shows that view again while row
        // 0 stays hidden.
        fragment.onItemLongClick(fragment.getListView(), null, 1, secondId);
        ((ActionMode) modeField.get(fragment)).getMenu().performIdentifierAction(801, 0);
        assertTrue(db.getTaskListView(secondId).isVisible());
        assertFalse(db.getTaskListView(firstId).isVisible());
    }
}
