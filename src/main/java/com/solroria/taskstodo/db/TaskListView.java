package com.solroria.taskstodo.db;

import android.content.Context;

import com.solroria.taskstodo.App;
import com.solroria.util.AppLog;
import com.solroria.util.TimeUtils;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * A task list view: a named, ordered filter and sort over the tasks. The predefined ones carry
 * their A_PREDEFINEDINDEX.
 */
public class TaskListView extends AbstractFolder<TaskListView> implements Cloneable {

	public TaskListView(Long id, Integer predefinedIndex, Integer order, String name, Integer nameResource, boolean visible, String icon,
			String background, boolean filter_ShowAllTasks, boolean filter_DueDate_None, boolean filter_DueDate_Overdue,
			boolean filter_DueDate_Due, boolean filter_DueDate_FutureShow, boolean filter_DueDate_FutureAll, long filter_DueDate_FutureCount,
			int filter_DueDate_FutureUnit, boolean filter_TaskState_NotStarted, boolean filter_TaskState_Started,
			boolean filter_TaskState_Waiting, boolean filter_TaskState_Done, boolean filter_Category_ShowAll,
			boolean filter_Category_ShowWithoutCategory, String filter_Category_DisplayedCategories, String sort_Criteria1,
			String sort_Criteria2, String sort_Criteria3, Date created, Date changed) {
		super(id, predefinedIndex, order, name, nameResource, visible, icon, background, filter_ShowAllTasks, filter_DueDate_None,
				filter_DueDate_Overdue, filter_DueDate_Due, filter_DueDate_FutureShow, filter_DueDate_FutureAll,
				filter_DueDate_FutureCount, filter_DueDate_FutureUnit, filter_TaskState_NotStarted, filter_TaskState_Started,
				filter_TaskState_Waiting, filter_TaskState_Done, filter_Category_ShowAll, filter_Category_ShowWithoutCategory,
				filter_Category_DisplayedCategories, sort_Criteria1, sort_Criteria2, sort_Criteria3, created, changed);
	}

	/**
	 * A new visible list view that shows every task, with the table's defaults.
	 */
	public TaskListView() {
		this(null, null, null, null, null, true, null, null, true, true, true, true, true, true, 1, 0, true, true, true, true,
				true, true, null, null, null, null, new Date(), new Date());
	}

	public final boolean isPredefined() {
		return getPredefinedIndex() != null;
	}

	/**
	 * Readies a new list view for its insert: no id, new time stamps, placed after all others.
	 */
	public final void prepareForInsert() {
		setId(null);
		created = new Date();
		changed = created;
		Integer last = TaskDatabase.queryInteger("SELECT MAX(A_ORDER) FROM T_TASKLISTVIEW");
		setOrder(last == null ? 0 : last + 1);
	}

	/**
	 * Tells the list view loaders that the list views are about to change.
	 */
	public static void onBeforeInsert() {
		App.getContext().getContentResolver().notifyChange(TasksContentProvider.tasklistviewsUri, null, false);
	}

	/**
	 * The list views filter by category, so their loaders reload after a category came or went.
	 */
	public static void onCategoriesChanged() {
		App.getContext().getContentResolver().notifyChange(TasksContentProvider.tasklistviewsUri, null, false);
	}

	/**
	 * Whether a list view with this id exists.
	 */
	public static boolean isValidListId(int listId) {
		TaskDatabase.getInstance(App.getContext());
		return TaskDatabase.queryBoolean("SELECT EXISTS (SELECT * FROM T_TASKLISTVIEW WHERE _id=?)", listId + "");
	}

	/**
	 * The category ids of a comma-joined list such as A_FILTER_CATEGORY_DISPLAYEDCATEGORIES holds;
	 * null gives an empty set, and entries that are no number are skipped.
	 */
	public static Set<Long> parseIds(Context context, String ids) {
		Set<Long> result = new HashSet<Long>();
		if (ids != null) {
			for (String id : ids.split(",")) {
				try {
					result.add(Long.valueOf(id.trim()));
				} catch (NumberFormatException e) {
					AppLog.ignored(e);
				}
			}
		}
		return result;
	}

	public final CharSequence getChangedText(Context context) {
		return TimeUtils.formatDate(context, getChanged(), null);
	}

	public final CharSequence getCreatedText(Context context) {
		return TimeUtils.formatDate(context, getCreated(), null);
	}

	// shallow copy through Object.clone()
	public final TaskListView copy() {
		try {
			return (TaskListView) super.clone();
		} catch (Exception e) {
			AppLog.ignored(e);

			throw new IllegalStateException(e);
		}
	}

	@Override
	public String toString() {
		return getId() + " / " + getName();
	}
}
