package com.solroria.taskstodo.ui.task;

import android.content.Context;
import android.database.Cursor;

import com.solroria.taskstodo.db.Task2;
import com.solroria.taskstodo.db.TaskDatabase;
import com.solroria.taskstodo.db.TaskDatabaseBase;
import com.solroria.util.StringUtils2;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Set;

/**
 * The tasks of one task list view, as the task list shows them: the view's filter and its three
 * sort criteria, over T_TASK joined with its category (alias cat, column A_NAME). The getters read
 * the row the cursor is on.
 */
public final class TaskCursor {
    /** Index of each due group in R.array.task_list_due_groups, the items a due sort orders. */
    private static final int DUE_OVERDUE = 0, DUE_TODAY = 1, DUE_FUTURE = 2, DUE_NONE = 3;

    private final Cursor cursor;

    public TaskCursor(final Cursor cursor) {
        this.cursor = cursor;
    }

    public static Cursor query(final Context context, final int taskListViewId) {
        return query(context, taskListViewId, null);
    }

    /**
     * @param search words the tasks' title, note or category must hold (T_FULLTEXT_TASK), or null
     */
    public static Cursor query(final Context context, final int taskListViewId, final String search) {
        final Task2 view = TaskDatabase.getInstance(context).getTaskListView((long) taskListViewId);
        final List<String> args = new ArrayList<String>();
        final StringBuilder sql = new StringBuilder(
                "SELECT T_TASK.*, cat.A_NAME FROM T_TASK LEFT JOIN T_CATEGORY cat ON T_TASK.A_CATEGORY = cat._id WHERE T_TASK.A_DELETED IS NULL");

        // start and end of today, in milliseconds
        final Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        final long startOfToday = day.getTimeInMillis();
        day.add(Calendar.DAY_OF_MONTH, 1);
        final long endOfToday = day.getTimeInMillis() - 1;

        if (view != null && !view.isFilterShowAllTasks()) {
            sql.append(" AND (0");
            if (view.isFilterDueDateNone()) sql.append(" OR T_TASK.A_DUE IS NULL");
            if (view.isFilterDueDateOverdue()) {
                sql.append(" OR T_TASK.A_DUE < ?");
                args.add(String.valueOf(startOfToday));
            }
            if (view.isFilterDueDateDue()) {
                sql.append(" OR T_TASK.A_DUE BETWEEN ? AND ?");
                args.add(String.valueOf(startOfToday));
                args.add(String.valueOf(endOfToday));
            }
            if (view.isFilterDueDateFutureShow()) {
                sql.append(" OR T_TASK.A_DUE > ?");
                args.add(String.valueOf(endOfToday));
                if (!view.isFilterDueDateFutureAll()) {
                    // future unit: 0 day, 1 week, 2 month, 3 year
                    final int[] units = { Calendar.DAY_OF_MONTH, Calendar.WEEK_OF_YEAR, Calendar.MONTH, Calendar.YEAR };
                    day.add(units[view.getFilterDueDateFutureUnit()], (int) view.getFilterDueDateFutureCount());
                    sql.append(" AND T_TASK.A_DUE < ?");
                    args.add(String.valueOf(day.getTimeInMillis()));
                }
            }
            sql.append(") AND T_TASK.A_TASKSTATE IN (-1");
            final boolean[] states = { view.isFilterTaskStateNotStarted(), view.isFilterTaskStateStarted(),
                    view.isFilterTaskStateWaiting(), view.isFilterTaskStateDone() };
            for (int state = 0; state < states.length; state++) {
                if (states[state]) {
                    sql.append(",?");
                    args.add(String.valueOf(state));
                }
            }
            sql.append(")");
            if (!view.isFilterCategoryShowAll()) {
                sql.append(" AND (").append(view.isFilterCategoryShowWithoutCategory() ? "T_TASK.A_CATEGORY IS NULL" : "0");
                final Set<Long> categories = Task2.parseIds(context, view.getFilterCategoryDisplayedCategories());
                for (final Long category : categories) {
                    sql.append(" OR T_TASK.A_CATEGORY = ?");
                    args.add(String.valueOf(category));
                }
                sql.append(")");
            }
        }
        if (!StringUtils2.isBlank(search)) {
            sql.append(" AND T_TASK._id IN (SELECT docid FROM T_FULLTEXT_TASK WHERE T_FULLTEXT_TASK MATCH ?)");
            args.add(StringUtils2.toLowerCaseLocale(search.trim()) + "*");
        }

        sql.append(" ORDER BY ");
        final String[] criteria = view == null ? new String[3]
                : new String[] { view.getSortCriteria1(), view.getSortCriteria2(), view.getSortCriteria3() };
        for (int i = 0; i < criteria.length; i++) {
            final SortCriteriaState state = criteria[i] != null ? SortCriteriaState.fromString(criteria[i])
                    : SortCriteriaState.defaultSortCriteria[i];
            final String column = "T_TASK." + SortCriteria.criteriaKeys[state.sortMode];
            final String direction = state.sortOrder == 1 ? " DESC, " : ", ";
            switch (state.sortMode) {
                case 0: // due: by the order of the due groups, then by date
                    final int[] rank = ranks(state.positionOrder);
                    sql.append("CASE WHEN T_TASK.A_DUE IS NULL THEN ").append(rank[DUE_NONE])
                            .append(" WHEN T_TASK.A_DUE < ? THEN ").append(rank[DUE_OVERDUE])
                            .append(" WHEN T_TASK.A_DUE <= ? THEN ").append(rank[DUE_TODAY])
                            .append(" ELSE ").append(rank[DUE_FUTURE]).append(" END, ")
                            .append(column).append(direction);
                    args.add(String.valueOf(startOfToday));
                    args.add(String.valueOf(endOfToday));
                    break;
                case 3: // state: by the order of the state groups
                    final int[] stateRank = ranks(state.positionOrder);
                    sql.append("CASE T_TASK.A_TASKSTATE");
                    for (int s = 0; s < stateRank.length; s++) {
                        sql.append(" WHEN ").append(s).append(" THEN ").append(stateRank[s]);
                    }
                    sql.append(" END, ");
                    break;
                default:
                    final String sortColumn = state.sortMode == 2 ? "cat.A_NAME" : column;
                    // empty values last, unless the criterion puts them at the front
                    sql.append("CASE WHEN ").append(sortColumn).append(" IS NULL THEN ")
                            .append(state.emptyAtFront ? "0 ELSE 1" : "1 ELSE 0").append(" END, ")
                            .append(sortColumn).append(direction);
            }
        }
        sql.append("T_TASK._id");
        return TaskDatabaseBase.query(sql.toString(), args.toArray(new String[args.size()]));
    }

    /** The rank of each item, from the display order (position to item index) of a drag list. */
    private static int[] ranks(final int[] positionOrder) {
        final int[] rank = new int[positionOrder.length];
        for (int position = 0; position < positionOrder.length; position++) {
            rank[positionOrder[position]] = position;
        }
        return rank;
    }

    private int column(final String name) {
        return cursor.getColumnIndexOrThrow(name);
    }

    public Long getId() {
        return cursor.getLong(column("_id"));
    }

    public String getTitle() {
        return cursor.getString(column("A_TITLE"));
    }

    public int getPriority() {
        return cursor.getInt(column("A_PRIO"));
    }

    /** The task state ordinal, or defaultState when the task has none. */
    public int getState(final int defaultState) {
        final int index = column("A_TASKSTATE");
        return cursor.isNull(index) ? defaultState : cursor.getInt(index);
    }

    /** The category name. */
    public String getCategory() {
        return cursor.getString(column("A_NAME"));
    }

    public Date getDueDate() {
        final int index = column("A_DUE");
        return cursor.isNull(index) ? null : new Date(cursor.getLong(index));
    }

    /** True when the due date is a whole day without a time. */
    public boolean isDateOnly() {
        return cursor.getInt(column("A_DUEWHOLEDAY")) > 0;
    }

    public String getAlarm() {
        return cursor.getString(column("A_ALARM"));
    }

    public String getRepetition() {
        return cursor.getString(column("A_REPETITION"));
    }
}
