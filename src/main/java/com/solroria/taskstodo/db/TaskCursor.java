/*
 * Turns the rows of a task query into Task objects column by column. Each column is looked up by
 * name, so a query without some column gives null for that field. Category ids are resolved
 * through the database once per cursor and kept in a map. Callers can position the cursor and call
 * readTask, take row 0 with first, or collect every row with toList, which can also close the
 * cursor.
 */
package com.solroria.taskstodo.db;

import android.database.Cursor;

import com.solroria.util.StringUtils;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Reads T_TASK rows into Tasks, A_CATEGORY as its Category. A null cursor behaves as an empty
 * result.
 */
public final class TaskCursor implements Closeable, Iterable<Task> {
	private final TaskDatabaseBase db;
	protected final Cursor cursor;

	/** Categories read so far, by id. */
	private final Map<Long, Category> categories = new HashMap<Long, Category>();

	public TaskCursor(TaskDatabaseBase db, Cursor cursor) {
		this.db = db;
		this.cursor = cursor;
	}

	private Long getLong(String column) {
		int index = cursor.getColumnIndex(column);
		// A missing column (index -1) and SQL NULL both give null.
		return index < 0 || cursor.isNull(index) ? null : cursor.getLong(index);
	}

	private Integer getInteger(String column) {
		Long value = getLong(column);
		// Narrowed with intValue, so values beyond int range wrap.
		return value == null ? null : Integer.valueOf(value.intValue());
	}

	private String getString(String column) {
		int index = cursor.getColumnIndex(column);
		return index < 0 || cursor.isNull(index) ? null : cursor.getString(index);
	}

	private Date getDate(String column) {
		Long value = getLong(column);
		return value == null ? null : new Date(value);
	}

	private Boolean getBoolean(String column) {
		Long value = getLong(column);
		// Any positive number is true; 0 and negative numbers are false.
		return value == null ? null : Boolean.valueOf(value > 0);
	}

	private Category getCategory() {
		Long id = getLong("A_CATEGORY");
		if (id == null) return null;
		// containsKey rather than a null check decides the lookup, so an id whose lookup returned
		// null is kept as null and not queried again.
		if (!categories.containsKey(id)) categories.put(id, db.getCategory(id));
		return categories.get(id);
	}

	/**
	 * Reads the task at the current position of the cursor.
	 */
	public final Task readTask() {
		// Reads the row the cursor is on now, so the caller must have moved it onto a row.
		if (cursor == null) return null;
		return new Task(getLong("_id"), getString("A_TITLE"), getCategory(), getInteger("A_PRIO"),
				getInteger("A_TASKSTATE"), getString("A_NOTE"), getDate("A_DUE"), getBoolean("A_DUEWHOLEDAY"),
				getString("A_REPETITION"), getString("A_ALARM"), getLong("A_ALARMNOTIFICATIONID"),
				getDate("A_COMPLETED"), getDate("A_DELETED"), getLong("A_PARENT"), getLong("A_TOODLEDOID"),
				getLong("A_TOODLEDOPARENT"), getDate("A_TOODLEDOSYNCED"), getDate("A_TOODLEDODELETED"),
				getString("A_GTASKSID"), getString("A_GTASKSPARENT"), getString("A_GTASKSPOSITION"),
				getBoolean("A_GTASKSHIDDEN"), getDate("A_GTASKSSYNCED"), getDate("A_GTASKSDELETED"),
				getDate("A_CREATED"), getDate("A_CHANGED"));
	}

	/**
	 * Reads row 0 and leaves the cursor where it was. Returns null when the cursor has no rows.
	 */
	public final Task first() {
		if (cursor == null) return null;
		Task task = null;
		int oldPos = cursor.getPosition();
		try {
			if (cursor.moveToPosition(0)) task = readTask();
		} finally {
			// Restored in finally, so even a failing read leaves the cursor at its old position.
			cursor.moveToPosition(oldPos);
		}
		return task;
	}

	@Override
	public final void close() {
		if (cursor != null) cursor.close();
	}

	/**
	 * Reads every row; closes the cursor afterwards if close is set.
	 */
	public final List<Task> toList(boolean close) {
		if (cursor == null) return new ArrayList<Task>();
		try {
			// Moving to row 0 here makes the iterator start at the first row wherever the cursor
			// was. An empty cursor gives an empty list, and the finally still closes it when
			// asked.
			if (!cursor.moveToFirst()) return new ArrayList<Task>();
			return StringUtils.toList(this);
		} finally {
			if (close) close();
		}
	}

	@Override
	public final Iterator<Task> iterator() {
		return new Iterator<Task>() {
			{
				// Only a cursor before its first row is moved; one already on a row is iterated
				// from that row on.
				if (cursor != null && cursor.isBeforeFirst()) cursor.moveToFirst();
			}

			@Override
			public final boolean hasNext() {
				return cursor != null && !cursor.isAfterLast();
			}

			@Override
			public final Task next() {
				// Reads before advancing, so hasNext turns false once the last row has been
				// returned.
				Task next = readTask();
				if (cursor != null) cursor.moveToNext();
				return next;
			}

			@Override
			public final void remove() {
				throw new UnsupportedOperationException("remove not supported");
			}
		};
	}
}
