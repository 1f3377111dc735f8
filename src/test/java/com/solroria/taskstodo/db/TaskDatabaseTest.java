/*
 * Tests TaskDatabase and TasksContentProvider on the application context. The tests cover saving
 * tasks and categories, and keeping the full-text index in step with task titles and category
 * names. They also cover the predefined list views and their ordering, inserting, updating and
 * deleting through provider URIs, deletes that depend on a task's remote id, and how applying a
 * task state sets or clears the completion date. setUp takes the shared TaskDatabase instance
 * before each test.
 */
package com.solroria.taskstodo.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import org.robolectric.RuntimeEnvironment;

import com.solroria.taskstodo.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The data layer as the app uses it: TaskDatabase for the screens, widgets and sync, the content
 * provider for the list loaders.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskDatabaseTest {
    private Context context;
    private TaskDatabase db;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        db = TaskDatabase.getInstance(context);
    }

    /**
     * Builds from Task.createDefault, then sets the title and category. Nothing is saved here.
     */
    private Task newTask(String title, Category category) {
        Task task = Task.createDefault(context);
        task.setTitle(title);
        task.setCategory(category);
        return task;
    }

    @Test
    public void taskIsSavedWithItsCategoryAndIndexed() {
        Category work = new Category("Work");
        assertTrue(db.saveCategory(context, work));
        Task task = newTask("Write Report", work);
        task.setNote("Quarterly");
        assertTrue(db.saveTask(context, task));

        Task read = db.getTask(task.getId());
        assertEquals("Write Report", read.getTitle());
        assertEquals("Work", read.getCategoryName());
        assertEquals(work.getId(), read.getCategory().getId());
        // The task read back must be equivalent to the one that was saved.
        assertTrue(read.isEquivalentTo(task));

        // "work" appears only in the category name, so this match shows the category is indexed
        // together with the task.
        Cursor fts = TaskDatabase.query("SELECT docid FROM T_FULLTEXT_TASK WHERE T_FULLTEXT_TASK MATCH ?", "work");
        assertTrue(fts.moveToFirst());
        assertEquals(task.getId().longValue(), fts.getLong(0));
        fts.close();
        assertEquals(1, TaskDatabase.queryInt("SELECT COUNT(*) FROM T_FULLTEXT_TASK WHERE T_FULLTEXT_TASK MATCH ?", "report"));

        // Saving under a new title must replace the indexed text, not add to it, and must update
        // the task row without adding a second one.
        task.setTitle("Read Book");
        assertTrue(db.saveTask(context, task));
        assertEquals(0, TaskDatabase.queryInt("SELECT COUNT(*) FROM T_FULLTEXT_TASK WHERE T_FULLTEXT_TASK MATCH ?", "report"));
        assertEquals(1, TaskDatabase.queryInt("SELECT COUNT(*) FROM T_TASK"));
    }

    @Test
    public void predefinedListViewsExist() {
        // Id 0 is the predefined list that shows all tasks.
        TaskListView all = db.getTaskListView(0L);
        assertTrue(all.isPredefined());
        assertEquals(context.getString(R.string.TaskListView_All), all.getName());
        assertTrue(all.isFilterShowAllTasks());
        assertTrue(TaskListView.isValidListId(0));
        assertFalse(TaskListView.isValidListId(99));
        // Predefined views take ids 0 to length-1. Each view's index and name resource match its
        // position in the array.
        for (int i = 0; i < TaskDatabase.predefinedViewNameIds.length; i++) {
            TaskListView view = db.getTaskListView((long) i);
            assertEquals(Integer.valueOf(i), view.getPredefinedIndex());
            assertEquals(Integer.valueOf(TaskDatabase.predefinedViewNameIds[i]), view.getNameResource());
        }
    }

    @Test
    public void newListViewGoesLastAndMoves() {
        TaskListView view = new TaskListView();
        view.setName("Mine");
        view.prepareForInsert();
        assertTrue(db.save(context, view));
        int last = TaskDatabase.predefinedViewNameIds.length;
        // A new view's order equals the number of predefined views, placing it after them. With 5
        // predefined views, for example, it gets order 5.
        assertEquals(Integer.valueOf(last), db.getTaskListView(view.getId()).getOrder());

        // Moving from position last to 0 shifts the others down by one. The new view gets 0, view
        // 0 gets 1, and the last predefined view (id last-1) moves from last-1 to last.
        db.moveTaskListView(context, last, 0);
        assertEquals(Integer.valueOf(0), db.getTaskListView(view.getId()).getOrder());
        assertEquals(Integer.valueOf(1), db.getTaskListView(0L).getOrder());
        assertEquals(Integer.valueOf(last), db.getTaskListView((long) last - 1).getOrder());
    }

    @Test
    public void providerQueriesInsertsUpdatesAndDeletesByUri() {
        ContentResolver resolver = context.getContentResolver();
        assertEquals("vnd.android.cursor.dir/vnd.als.taskstodo.tasks", resolver.getType(TasksContentProvider.tasksUri));

        ContentValues values = new ContentValues();
        values.put("A_TITLE", "From provider");
        // The returned URI ends in the new row's id, which parseId extracts.
        Uri uri = resolver.insert(TasksContentProvider.tasksUri, values);
        long id = ContentUris.parseId(uri);
        assertEquals("From provider", db.getTask(id).getTitle());

        values.put("A_TITLE", "Renamed");
        Uri noSync = ContentUris.withAppendedId(TasksContentProvider.noSyncTasksUri, id);
        // Updating the same row through the noSync URI must report one changed row.
        assertEquals(1, resolver.update(noSync, values, null, null));

        Cursor cursor = resolver.query(noSync, null, null, null, null);
        // TaskCursor turns the provider's rows into Task objects. first gives the single task at
        // this URI.
        TaskCursor tasks = new TaskCursor(db, cursor);
        assertEquals("Renamed", tasks.first().getTitle());
        tasks.close();

        assertEquals(1, resolver.delete(uri, null, null));
        assertNull(db.getTask(id));
    }

    @Test
    public void deleteKeepsARowTheSyncStillHasToPush() {
        Task local = newTask("Local", null);
        Task synced = newTask("Synced", null);
        // Giving the task a remote id changes how delete treats it.
        synced.setGTasksId("remote-1");
        db.saveTask(context, local);
        db.saveTask(context, synced);

        // A task with no remote id is removed at once, and delete returns a row count of 1.
        assertEquals(1, db.delete(local, TaskDatabase.SyncSource.TasksToDo));
        assertNull(db.getTask(local.getId()));

        // Deleted from the app's side, the task with a remote id stays as a row with A_DELETED
        // set. It no longer counts in the task totals.
        db.delete(synced, TaskDatabase.SyncSource.TasksToDo);
        Task marked = db.getTask(synced.getId());
        assertNotNull(marked.getDeleted());
        assertEquals(1, TaskDatabase.queryInt(
                "SELECT COUNT(*) FROM T_TASK WHERE A_DELETED is not null and A_GTASKSID is not null"));
        assertEquals(0, TaskDatabase.getTaskCounts().total);

        // Deleting again with the GTasks source removes the row for good.
        db.delete(marked, TaskDatabase.SyncSource.GTasks);
        assertNull(db.getTask(synced.getId()));
    }

    @Test
    public void doneStampsTheCompletionDate() {
        Task task = newTask("Finish", null);
        // Applying DONE sets the completed flag and stamps a date. Moving back to STARTED clears
        // both.
        TaskState.apply(context, task, TaskState.DONE);
        assertTrue(task.isCompleted());
        assertNotNull(task.getCompleted());
        TaskState.apply(context, task, TaskState.STARTED);
        assertFalse(task.isCompleted());
        assertNull(task.getCompleted());
    }
}
