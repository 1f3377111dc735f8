/*
 * Shows the tasks of one saved task list view as a page, loaded through TaskListLoader from the
 * SQL that query builds out of the view's filters, a search and the view's sort criteria. The view
 * id travels in the fragment arguments, and the search query is read when a loader is created. The
 * loader reloads when a change is reported on TasksContentProvider.baseUri, which is the notice
 * deleteItems sends after a batch delete. A TaskListHeader watches the adapter for counts and is
 * refreshed again on resume.
 */
package com.solroria.taskstodo.ui.task;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solroria.crash.CrashHandler;
import com.solroria.taskstodo.AppSyncNotifier;
import com.solroria.taskstodo.R;
import com.solroria.taskstodo.db.Task;
import com.solroria.taskstodo.db.TaskListView;
import com.solroria.taskstodo.db.TaskDatabase;
import com.solroria.taskstodo.db.TasksContentProvider;
import com.solroria.taskstodo.ui.TaskSortOrder;
import com.solroria.taskstodo.ui.common.TTDListFragment;
import com.solroria.util.StringUtils;
import com.solroria.widget.VisibilityChangedCallbackLinearLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * One page of the main screen: the tasks of one task list view, narrowed by a search.
 */
public class TaskListFragment extends TTDListFragment<Task>
{
  public static TaskListFragment newInstance(int taskListViewId)
  {
    final TaskListFragment fragment = new TaskListFragment();
    final Bundle args = new Bundle();
    // The id goes into the arguments, which the framework keeps when it recreates the fragment.
    args.putInt("taskListViewId", taskListViewId);
    fragment.setArguments(args);
    return fragment;
  }

  public final int getTaskListViewId()
  {
    // Returns 0 when the argument is missing, as Bundle.getInt defaults to 0.
    return getArguments().getInt("taskListViewId");
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    // The layout's root must be a VisibilityChangedCallbackLinearLayout, or the cast below fails;
    // the fragment becomes its visibility listener.
    final View view = inflater.inflate(R.layout.task_list_fragment, container, false);
    ((VisibilityChangedCallbackLinearLayout)view).setVisibilityListener(this);
    return view;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState)
  {
    // Any failure while wiring the header or restoring the selection is reported through
    // CrashHandler instead of being thrown on.
    try {
      super.onActivityCreated(savedInstanceState);
      final TaskListHeader header = (TaskListHeader)getView().findViewById(R.id.taskListHeader);
      // The observer from the header lets its counts follow every data change of the adapter.
      getCursorAdapter().registerDataSetObserver(header.createObserver(getCursorAdapter()));
      restoreSelection(savedInstanceState);
    } catch (Throwable t) {
      CrashHandler.reportError(getActivity(), t);
    }
  }

  /** The header follows the settings on return from them, not only the next change of data. */
  @Override
  public void onResume()
  {
    super.onResume();
    ((TaskListHeader)getView().findViewById(R.id.taskListHeader)).updateCounts(getCursorAdapter());
  }

  @Override
  protected final CursorAdapter createAdapter()
  {
    return new TaskListAdapter(getActivity());
  }

  @Override
  protected final int deleteItems(long[] itemIds)
  {
    int count = 0;
    final TaskDatabase db = TaskDatabase.getInstance(getActivity());
    try {
      // One change notice after the loop instead of one per task.
      TaskDatabase.setChangeNotificationsEnabled(false);
      for (long taskId : itemIds) {
        final Task task = db.getTask(taskId);
        // Ids whose task no longer exists are skipped, so the returned count can be lower than
        // itemIds.length.
        if (task != null) {
          count += db.delete(task, TaskDatabase.SyncSource.TasksToDo);
        }
      }
    } finally {
      // The finally block runs even when a delete throws, so notifications are switched back on
      // and listeners still hear of the deletes already done.
      TaskDatabase.setChangeNotificationsEnabled(true);
      AppSyncNotifier.notifyChanged(getActivity(), null, true);
      // This notice on baseUri is the one the cursors of TaskListLoader listen to, so the list
      // reloads.
      getActivity().getContentResolver().notifyChange(TasksContentProvider.baseUri, null, true);
    }
    return count;
  }

  @Override
  public Loader<Cursor> onCreateLoader(int id, Bundle args)
  {
    // The current searchQuery is copied into the loader, so a changed search takes effect only
    // with a new loader.
    return new TaskListLoader(getActivity(), getTaskListViewId(), searchQuery);
  }

  /**
   * Loads the page's tasks and loads again when the provider reports a change.
   */
  static final class TaskListLoader extends CursorLoader
  {
    /**
     * Observer registered on each cursor this loader returns; on a change it forces a new load.
     */
    private final ForceLoadContentObserver observer = new ForceLoadContentObserver();
    private final int taskListViewId;
    private final String searchQuery;

    TaskListLoader(Context context, int taskListViewId, String searchQuery)
    {
      super(context);
      this.taskListViewId = taskListViewId;
      this.searchQuery = searchQuery;
    }

    @Override
    public Cursor loadInBackground()
    {
      final Cursor cursor = query(getContext(), taskListViewId, searchQuery);
      // getCount makes the cursor run its query here on the background thread instead of later on
      // the UI thread.
      cursor.getCount();
      cursor.registerContentObserver(observer);
      // Listening on baseUri ties reloads to the provider's change notices, such as the one
      // deleteItems sends.
      cursor.setNotificationUri(getContext().getContentResolver(), TasksContentProvider.baseUri);
      return cursor;
    }
  }

  /**
   * The tasks of a task list view: its category, due date and state filter, sorted by its three
   * sort criteria. A search query keeps the tasks whose title, note or category has words starting
   * with the query's words. The rows are T_TASK's columns plus the category name as A_NAME.
   */
  public static Cursor query(Context context, int taskListViewId, String searchQuery)
  {
    final TaskDatabase db = TaskDatabase.getInstance(context);
    final TaskListView view = db.getTaskListView((long)taskListViewId);
    // Bound values are appended in the same order as the "?" placeholders they fill, so each
    // filter adds its values exactly where it appends its SQL text, ORDER BY ones last.
    final List<String> args = new ArrayList<String>();
    final StringBuilder sql = new StringBuilder(
      "SELECT T_TASK.*, cat.A_NAME AS A_NAME FROM T_TASK LEFT JOIN T_CATEGORY cat ON T_TASK.A_CATEGORY = cat._id WHERE T_TASK.A_DELETED IS NULL");

    final Calendar day = Calendar.getInstance();
    day.set(Calendar.HOUR_OF_DAY, 0);
    day.set(Calendar.MINUTE, 0);
    day.set(Calendar.SECOND, 0);
    day.set(Calendar.MILLISECOND, 0);
    // Local midnight today and tomorrow, as strings ready for binding.
    final String todayStart = String.valueOf(day.getTimeInMillis());
    day.add(Calendar.DAY_OF_MONTH, 1);
    final String tomorrowStart = String.valueOf(day.getTimeInMillis());

    // With no view for the id, no filter is applied and the default sort criteria are used.
    if (view != null) {
      if (!view.isFilterCategoryShowAll()) {
        final StringBuilder ids = new StringBuilder();
        final String displayed = view.getFilterCategoryDisplayedCategories();
        // A null list counts as empty; blank entries between commas are skipped, so "3, ,5" binds
        // "3" and "5".
        for (String categoryId : (displayed == null ? "" : displayed).split(",")) {
          if (!StringUtils.isBlank(categoryId)) {
            ids.append(ids.length() == 0 ? "?" : ",?");
            args.add(categoryId.trim());
          }
        }
        // Example: ids "3,5" with tasks without category allowed give "AND (T_TASK.A_CATEGORY IN
        // (?,?) OR T_TASK.A_CATEGORY IS NULL)".
        sql.append(" AND (T_TASK.A_CATEGORY IN (").append(ids).append(")")
           .append(view.isFilterCategoryShowWithoutCategory() ? " OR T_TASK.A_CATEGORY IS NULL)" : ")");
      }
      if (!view.isFilterShowAllTasks()) {
        final List<String> due = new ArrayList<String>();
        // The chosen due groups are joined with OR; with none chosen the condition becomes "0",
        // which matches no task.
        if (view.isFilterDueDateNone()) {
          due.add("T_TASK.A_DUE IS NULL");
        }
        if (view.isFilterDueDateOverdue()) {
          due.add("T_TASK.A_DUE < ?");
          args.add(todayStart);
        }
        if (view.isFilterDueDateDue()) {
          due.add("(T_TASK.A_DUE >= ? AND T_TASK.A_DUE < ?)");
          args.add(todayStart);
          args.add(tomorrowStart);
        }
        if (view.isFilterDueDateFutureShow()) {
          // The lower bound tomorrowStart is bound first, for both the open-ended and the limited
          // form.
          args.add(tomorrowStart);
          if (view.isFilterDueDateFutureAll()) {
            due.add("T_TASK.A_DUE >= ?");
          }
          else {
            // Units of the count: days, weeks, months, years.
            final int[] units = {Calendar.DAY_OF_MONTH, Calendar.WEEK_OF_YEAR, Calendar.MONTH, Calendar.YEAR};
            // day is at tomorrow's midnight here, so a count of 2 in unit 1 (weeks) ends the range
            // two weeks after the start of tomorrow.
            day.add(units[view.getFilterDueDateFutureUnit()], (int)view.getFilterDueDateFutureCount());
            due.add("(T_TASK.A_DUE >= ? AND T_TASK.A_DUE < ?)");
            args.add(String.valueOf(day.getTimeInMillis()));
          }
        }
        sql.append(" AND (").append(due.isEmpty() ? "0" : StringUtils.join(due, " OR ")).append(")");

        // The array index is the state value bound into the IN list: not started 0, started 1,
        // waiting 2, done 3.
        final boolean[] states = {view.isFilterTaskStateNotStarted(), view.isFilterTaskStateStarted(),
                                  view.isFilterTaskStateWaiting(), view.isFilterTaskStateDone()};
        final StringBuilder stateIds = new StringBuilder();
        for (int state = 0; state < states.length; state++) {
          if (states[state]) {
            stateIds.append(stateIds.length() == 0 ? "?" : ",?");
            args.add(String.valueOf(state));
          }
        }
        sql.append(" AND T_TASK.A_TASKSTATE IN (").append(stateIds).append(")");
      }
    }

    if (!StringUtils.isBlank(searchQuery)) {
      final StringBuilder match = new StringBuilder();
      // split at the characters where the index splits text, so "e-mail" is two words there too
      for (String word : searchQuery.toLowerCase(Locale.getDefault()).split("[^\\p{L}\\p{N}]+")) {
        if (word.length() > 0) {
          // Each word becomes a prefix term of the full-text match, so "Buy Milk" gives "buy*
          // milk*".
          match.append(match.length() == 0 ? "" : " ").append(word).append('*');
        }
      }
      // A query with no letters or digits adds no condition.
      if (match.length() > 0) {
        sql.append(" AND T_TASK._id IN (SELECT docid FROM T_FULLTEXT_TASK WHERE T_FULLTEXT_TASK MATCH ?)");
        args.add(match.toString());
      }
    }

    sql.append(" ORDER BY ");
    // There are always three criteria; a missing one uses the default for its position.
    final String[] criteria = view == null ? new String[3] : new String[]{view.getSortCriteria1(), view.getSortCriteria2(), view.getSortCriteria3()};
    for (int i = 0; i < criteria.length; i++) {
      final SortCriteriaState state = criteria[i] == null ? SortCriteriaState.defaultSortCriteria[i] : SortCriteriaState.fromString(criteria[i]);
      sql.append(orderClause(state, args, todayStart, tomorrowStart)).append(", ");
    }
    // The default order ends the clause as the final tie breaker.
    sql.append(TaskSortOrder.DEFAULT_ORDER.getOrderClause());

    return TaskDatabase.query(sql.toString(), args.toArray(new String[args.size()]));
  }

  /**
   * Mode 0 (due) sorts by the due groups overdue, today, future, none in their dragged order, then
   * by due date; mode 3 (state) by the dragged order of the states; the others by their column
   * with empty values last unless emptyAtFront.
   */
  private static String orderClause(SortCriteriaState state, List<String> args, String todayStart, String tomorrowStart)
  {
    // sortMode indexes criteriaKeys for the column; the category name is taken from the joined cat
    // table.
    final String column = SortCriteria.criteriaKeys[state.sortMode];
    final String expression = "A_NAME".equals(column) ? "cat.A_NAME" : "T_TASK." + column;
    final String direction = state.sortOrder == 1 ? " DESC" : " ASC";
    // Name, title and note compare without regard to case.
    final String text = ("A_NAME".equals(column) || "A_TITLE".equals(column) || "A_NOTE".equals(column)) ? " COLLATE NOCASE" : "";
    switch (state.sortMode) {
      case 0:
        args.add(todayStart);
        args.add(tomorrowStart);
        // Groups are no date 3, before today 0, today 1, later 2, ranked by positionOrder and then
        // by due date in the chosen direction; the two placeholders are why todayStart and
        // tomorrowStart were just added to args.
        return groupRank("CASE WHEN T_TASK.A_DUE IS NULL THEN 3 WHEN T_TASK.A_DUE < ? THEN 0 WHEN T_TASK.A_DUE < ? THEN 1 ELSE 2 END",
                         state.positionOrder) + ", " + expression + direction;

      case 3:
        // Only the dragged order of the values counts here; sortOrder is not applied.
        return groupRank(expression, state.positionOrder);

      default:
        // Example: with emptyAtFront false, NULL ranks 1 and values rank 0, so tasks without a
        // value follow all others.
        return "CASE WHEN " + expression + " IS NULL THEN " + (state.emptyAtFront ? 0 : 1) + " ELSE " + (state.emptyAtFront ? 1 : 0) + " END, " +
               expression + text + direction;
    }
  }

  /**
   * positionOrder[p] is the group shown at position p.
   */
  private static String groupRank(String groupExpression, int[] positionOrder)
  {
    if (positionOrder == null) {
      // Without a stored order the group values sort as they are.
      return groupExpression;
    }
    final StringBuilder rank = new StringBuilder("CASE ").append(groupExpression);
    for (int position = 0; position < positionOrder.length; position++) {
      // Example: positionOrder {1, 0, 2, 3} gives "WHEN 1 THEN 0 WHEN 0 THEN 1 ...", so today's
      // tasks come before overdue ones.
      rank.append(" WHEN ").append(positionOrder[position]).append(" THEN ").append(position);
    }
    return rank.append(" END").toString();
  }
}
