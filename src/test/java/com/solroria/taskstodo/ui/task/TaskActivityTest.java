/*
 * Exercises the main task screen in Robolectric: a pager with a page per visible list view,
 * search, multi-select delete, the action mode surviving a rebuild of the pages, the main menu,
 * hiding a list view, and the page query behind search. Every test starts from the three tasks
 * saveTasks stores. start() builds the activity and settle() runs the main looper until the
 * activity's and current page's loaders finish, since lists fill in only after their queries.
 * Pages come from the pager adapter's current fragment, and rows are rendered by asking the list
 * adapter for a view.
 */
package com.solroria.taskstodo.ui.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.view.ActionMode;
import com.solroria.dialog.ALSDialogFragment;
import com.solroria.taskstodo.db.Category;
import com.solroria.taskstodo.db.Task;
import com.solroria.taskstodo.db.TaskListView;
import com.solroria.taskstodo.db.TaskDatabase;
import com.solroria.taskstodo.preferences.PreferencesMainSinceHoneycombActivity;
import com.solroria.taskstodo.ui.common.TTDListFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class TaskActivityTest
{
  private TaskDatabase db;

  @Before
  public void saveTasks()
  {
    db = TaskDatabase.getInstance(RuntimeEnvironment.getApplication());
    for (String title : new String[]{"Buy milk", "Call the plumber", "Water the plants"}) {
      final Task task = new Task();
      task.setTitle(title);
      // saveTask's result is asserted, so a failed save fails setup.
      assertTrue(db.saveTask(RuntimeEnvironment.getApplication(), task));
    }
  }

  private static ActivityController<TaskActivity> start() throws InterruptedException
  {
    final ActivityController<TaskActivity> controller = Robolectric.buildActivity(TaskActivity.class).setup();
    settle(controller.get());
    return controller;
  }

  /**
   * The loaders query on background threads: runs the main looper until they are done.
   */
  private static void settle(TaskActivity activity) throws InterruptedException
  {
    // At most 500 rounds of 10 ms (about 5 s), returning early once a page exists and neither
    // loader manager has a loader running; running out returns quietly, leaving the assertions to
    // fail.
    for (int i = 0; i < 500; i++) {
      shadowOf(Looper.getMainLooper()).idle();
      final TaskListFragment page = currentPage(activity);
      if (!activity.getSupportLoaderManager().hasRunningLoaders() && page != null && !page.getLoaderManager().hasRunningLoaders()) {
        return;
      }
      Thread.sleep(10);
    }
  }

  private static TaskListFragment currentPage(TaskActivity activity)
  {
    final ViewPager pager = (ViewPager)activity.findViewById(com.solroria.taskstodo.R.id.pager);
    // The current fragment can be null before the pages are built, which settle checks for.
    return (TaskListFragment)((TaskListPagerAdapter)pager.getAdapter()).getCurrentFragment();
  }

  private static String titleAt(ListView list, int position)
  {
    // Renders the row with no recycled view, so it works for rows that are not on screen.
    final TextView title = (TextView)list.getAdapter().getView(position, null, list).findViewById(com.solroria.taskstodo.R.id.Title);
    return title.getText().toString();
  }

  @Test
  public void mainScreenHasAPagePerVisibleListViewAndShowsSavedTasks() throws Exception
  {
    final TaskActivity activity = start().get();
    final ViewPager pager = (ViewPager)activity.findViewById(com.solroria.taskstodo.R.id.pager);
    // The page count must equal the visible rows in T_TASKLISTVIEW, counted straight from the
    // table.
    assertEquals(TaskDatabase.queryInt("SELECT COUNT(*) FROM T_TASKLISTVIEW WHERE A_VISIBLE <> 0"), pager.getAdapter().getCount());
    assertTrue(pager.getAdapter().getCount() > 1);

    // The first page is list view 0, which shows every task.
    final ListView list = currentPage(activity).getListView();
    assertEquals(3, list.getAdapter().getCount());
    final StringBuilder titles = new StringBuilder();
    for (int p = 0; p < 3; p++) {
      titles.append(titleAt(list, p)).append('|');
    }
    // Row order is not checked, only that the titles are present.
    assertTrue(titles.toString(), titles.indexOf("Buy milk|") >= 0 && titles.indexOf("Water the plants|") >= 0);
  }

  @Test
  public void searchNarrowsTheCurrentPage() throws Exception
  {
    final ActivityController<TaskActivity> controller = start();
    // newIntent delivers the search to the running activity; plum matches only the plumber task.
    controller.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "plum"));
    settle(controller.get());

    final ListView list = currentPage(controller.get()).getListView();
    assertEquals(1, list.getAdapter().getCount());
    assertEquals("Call the plumber", titleAt(list, 0));
  }

  @Test
  public void multiSelectDeleteRemovesTheCheckedTasks() throws Exception
  {
    final TaskActivity activity = start().get();
    final TaskListFragment page = currentPage(activity);
    final ListView list = page.getListView();
    // A long click on row 0 starts a selection and a click on row 1 adds to it.
    list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, list.getAdapter().getItemId(0));
    list.performItemClick(list.getChildAt(1), 1, list.getAdapter().getItemId(1));
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(page.isSelecting());

    // Delete in the selection's action mode, then Yes in the confirmation.
    final Field modeField = TTDListFragment.class.getDeclaredField("actionMode");
    modeField.setAccessible(true);
    ((ActionMode)modeField.get(page)).getMenu().performIdentifierAction(902, 0);
    shadowOf(Looper.getMainLooper()).idle();
    final ALSDialogFragment confirmation = (ALSDialogFragment)page.getFragmentManager().findFragmentByTag(ALSDialogFragment.tagFor(7));
    confirmation.getView().findViewById(com.solroria.utils.R.id.PositiveButton).performClick();
    settle(activity);

    // Two of the three tasks are gone from the table and the list, and the action mode field is
    // cleared.
    assertEquals(1, TaskDatabase.queryInt("SELECT COUNT(*) FROM T_TASK"));
    assertEquals(1, list.getAdapter().getCount());
    assertNull(modeField.get(page));
  }

  @Test
  public void aSelectionKeepsItsActionModeWhenThePagesAreBuiltAgain() throws Exception
  {
    final ActivityController<TaskActivity> controller = start();
    final TaskListFragment before = currentPage(controller.get());
    final ListView list = before.getListView();
    list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, list.getAdapter().getItemId(0));

    // a list view saved while the main screen was stopped: its pages come back from their saved state
    controller.pause().stop();
    // Saving list view 0 unchanged while stopped makes the pages be built again on return.
    db.save(controller.get(), db.getTaskListView(0L));
    controller.restart().resume();
    // Waits, up to 200 rounds, until the pager reports a different fragment object.
    for (int i = 0; i < 200 && currentPage(controller.get()) == before; i++) {
      settle(controller.get());
      Thread.sleep(10);
    }
    final TaskListFragment page = currentPage(controller.get());
    assertTrue(page != before && page.isSelecting());
    final Field modeField = TTDListFragment.class.getDeclaredField("actionMode");
    modeField.setAccessible(true);
    assertNotNull(modeField.get(page));
  }

  @Test
  public void mainMenuOpensSettingsHelpAndBackup() throws Exception
  {
    final TaskActivity activity = start().get();
    // Each click is judged by its effect: the next started activity, then a fragment tagged help,
    // then a toast.
    shadowOf(activity).clickMenuItem(1007);
    assertEquals(PreferencesMainSinceHoneycombActivity.class.getName(),
        shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

    shadowOf(activity).clickMenuItem(1008);
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(activity.getSupportFragmentManager().findFragmentByTag("help").isAdded());

    shadowOf(activity).clickMenuItem(1006);
    // Picks item 0 of the latest alert dialog, after which the toast must mention records saved to
    // tasks_.
    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
    assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("records saved to tasks_"));
  }

  @Test
  public void hidingTheShownLastPageLeavesTheOtherPages() throws Exception
  {
    final ActivityController<TaskActivity> controller = start();
    final ViewPager pager = (ViewPager)controller.get().findViewById(com.solroria.taskstodo.R.id.pager);
    final int pages = pager.getAdapter().getCount();
    // Shows the last page, so the list view being hidden is the one on screen.
    pager.setCurrentItem(pages - 1);
    settle(controller.get());

    // hidden in "Task list views", then back to the main screen
    controller.pause().stop();
    // The visible row with the highest A_ORDER is the last page.
    final TaskListView last = db.getTaskListView((long)TaskDatabase.queryInt("SELECT _id FROM T_TASKLISTVIEW WHERE A_VISIBLE <> 0 ORDER BY A_ORDER DESC LIMIT 1"));
    last.setVisible(false);
    db.save(controller.get(), last);
    controller.restart().resume();
    // the list views reload on a background thread
    for (int i = 0; i < 200 && pager.getAdapter().getCount() == pages; i++) {
      settle(controller.get());
      Thread.sleep(10);
    }
    // Only the hidden page is gone.
    assertEquals(pages - 1, pager.getAdapter().getCount());
  }

  private static int found(String query)
  {
    // Runs TaskListFragment's page query directly with 0 and the search text, without a screen,
    // and closes the cursor even if getCount throws.
    final Cursor rows = TaskListFragment.query(RuntimeEnvironment.getApplication(), 0, query);
    try {
      return rows.getCount();
    } finally {
      rows.close();
    }
  }

  @Test
  public void searchSplitsWordsAsTheIndexDoesAndFollowsACategorysRenameAndDeletion()
  {
    final Category garden = new Category("Garden");
    db.saveCategory(RuntimeEnvironment.getApplication(), garden);
    final Task task = new Task();
    task.setTitle("Send the e-mail to the plumber's office");
    task.setCategory(garden);
    db.saveTask(RuntimeEnvironment.getApplication(), task);
    // Hyphenated and apostrophe words are found as typed.
    assertEquals(1, found("e-mail"));
    assertEquals(1, found("plumber's"));

    garden.setName("Allotment");
    db.saveCategory(RuntimeEnvironment.getApplication(), garden);
    // Search matches the category name in any case and follows its rename.
    assertEquals(1, found("allotment"));
    assertEquals(0, found("garden"));
    db.delete(garden, TaskDatabase.SyncSource.TasksToDo);
    // Once the category is deleted, its name no longer finds the task.
    assertEquals(0, found("allotment"));
  }
}
