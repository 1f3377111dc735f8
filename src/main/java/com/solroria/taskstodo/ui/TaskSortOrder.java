/*
 * Lists the task sort orders, each as a sequence of column names turned into an SQL ORDER BY
 * clause when the constant is built. Each column sorts its nulls last. Category names use the cat.
 * prefix and all other columns use T_TASK. An order that contains the due column is marked
 * uncacheable, so getOrderClause rebuilds it on every call with the current time zone offset.
 * fromIndex maps an integer back to a constant by declaration position.
 */
package com.solroria.taskstodo.ui;

import android.provider.BaseColumns;
import android.text.format.DateUtils;

import com.solroria.util.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

public enum TaskSortOrder {
	DUE_PRIORITY_TASKSTATE_TITLE_CREATIONDATE(
			"A_DUE",
			"A_PRIO",
			"A_TASKSTATE",
			"A_TITLE",
			"A_CREATED",
			BaseColumns._ID),
	DUE_TITLE_PRIORITY_TASKSTATE_CREATIONDATE(
			"A_DUE",
			"A_TITLE",
			"A_PRIO",
			"A_TASKSTATE",
			"A_CREATED",
			BaseColumns._ID),
	DUE_CATEGORY_PRIORITY_TITLE_CREATIONDATE(
			"A_DUE",
			"A_NAME",
			"A_PRIO",
			"A_TITLE",
			"A_CREATED",
			BaseColumns._ID),
	PRIORITY_DUE_TASKSTATE_TITLE_CREATIONDATE(
			"A_PRIO",
			"A_DUE",
			"A_TASKSTATE",
			"A_TITLE",
			"A_CREATED",
			BaseColumns._ID),
	PRIORITY_CATEGORY_DUE_TASKSTATE_TITLE_CREATIONDATE(
			"A_PRIO",
			"A_NAME",
			"A_DUE",
			"A_TASKSTATE",
			"A_TITLE",
			"A_CREATED",
			BaseColumns._ID),
	TASKSTATE_DUE_PRIORITY_TITLE_CREATIONDATE(
			"A_TASKSTATE",
			"A_DUE",
			"A_PRIO",
			"A_TITLE",
			"A_CREATED",
			BaseColumns._ID),
	TITLE_DUE_PRIORITY_CREATIONDATE(
			"A_TITLE",
			"A_DUE",
			"A_PRIO",
			"A_CREATED",
			BaseColumns._ID),
	CATEGORY_PRIORITY_DUE_TITLE_CREATIONDATE(
			"A_NAME",
			"A_PRIO",
			"A_DUE",
			"A_TITLE",
			"A_CREATED",
			BaseColumns._ID),
	CATEGORY_DUE_PRIORITY_TITLE_CREATIONDATE(
			"A_NAME",
			"A_DUE",
			"A_PRIO",
			"A_TITLE",
			"A_CREATED",
			BaseColumns._ID),
	CATEGORY_TITLE_DUE_PRIORITY_CREATIONDATE(
			"A_NAME",
			"A_TITLE",
			"A_DUE",
			"A_PRIO",
			"A_CREATED",
			BaseColumns._ID),
	CATEGORY_TASKSTATE_DUE_PRIORITY_CREATIONDATE(
			"A_NAME",
			"A_TASKSTATE",
			"A_DUE",
			"A_PRIO",
			"A_CREATED",
			BaseColumns._ID),
	CHANGEDATE(
			"A_CHANGED",
			BaseColumns._ID),
	CREATIONDATE(
			"A_CREATED",
			BaseColumns._ID);

	private boolean sortsByCategory = false;

	/**
	 * Due date first, then priority, state, title, creation date and row id.
	 */
	public static final TaskSortOrder DEFAULT_ORDER = DUE_PRIORITY_TASKSTATE_TITLE_CREATIONDATE;

	private String[] columns;
	private String orderClause;
	/**
	 * Stays true unless buildOrderClause meets an A_DUE column; the constructor runs it once, so
	 * the flag is settled before any getOrderClause call.
	 */
	private boolean cacheable = true;

	private TaskSortOrder(String... columns) {
		this.columns = columns;
		orderClause = buildOrderClause(columns);
	}

	private String buildOrderClause(String... columns) {
		List<String> orderClauseParts = new ArrayList<String>();
		for (String column : columns) {
			if ("A_NAME".equals(column)) {
				this.sortsByCategory = true;
				// This clause refers to the alias cat, so it only works in queries that join the
				// category table under that name.
				orderClauseParts.add("CASE WHEN cat." + column + " IS NULL THEN 1 ELSE 0 END, cat." + column); // sort empty after non-empty
			} else if ("A_DUE".equals(column)) {
				// Whole-day due dates are moved to the last millisecond of their local day, so
				// they sort after timed tasks on that day. For example, with offset 0 and a stored
				// due of 43200000, SQLite divides the two integers without remainder: (43200000 +
				// 86400000) / 86400000 = 1, and 1 * 86400000 - 1 = 86399999.
				this.cacheable = false;
				// Taken on every build, so a rebuilt clause follows a change of time zone or
				// daylight saving time.
				final long timeZoneOffset = TimeZone.getDefault().getOffset(System.currentTimeMillis());
				// sort whole-day due dates by their day in the default time zone
				orderClauseParts.add("CASE WHEN T_TASK."+column+" IS NULL THEN 1 ELSE 0 END, " +
						"CASE WHEN T_TASK."+"A_DUEWHOLEDAY"+" = 1 "+
						" THEN ROUND( (T_TASK."+column+" + "+(timeZoneOffset+DateUtils.DAY_IN_MILLIS)+") / "+DateUtils.DAY_IN_MILLIS + ")"+
						" * " + DateUtils.DAY_IN_MILLIS + " - " + (timeZoneOffset+1)+
						" ELSE T_TASK."+column + " END");
			} else {
				orderClauseParts.add("CASE WHEN T_TASK."+column+" IS NULL THEN 1 ELSE 0 END, T_TASK."+column); // sort empty after non-empty
			}
		}
		// Column fragments are joined in constructor order, so earlier columns take precedence.
		return StringUtils.join(orderClauseParts, ", ");
	}

	public final String[] getColumns() {
		return columns;
	}

	public final String getOrderClause() {
		// NOTE: do not simplify by building order clause always in advance as cacheable check only happens in buildOrderClause
		return cacheable ? orderClause : buildOrderClause(columns);
	}

	/**
	 * Out-of-range values throw ArrayIndexOutOfBoundsException, and reordering the constants
	 * changes which order each index returns.
	 */
	public static TaskSortOrder fromIndex(int ordinal) {
		return TaskSortOrder.values()[ordinal];
	}
}
