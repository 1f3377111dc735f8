/*
 * Wraps an Android Cursor over category rows and turns each row into a Category. Column positions
 * are looked up once by name in the constructor. readCategory reads the row the cursor is on; get
 * restores the previous position afterwards, while the iterator and toList advance the shared
 * cursor. A null cursor is accepted: readCategory and first give null, toList and the iterator
 * yield nothing, and isEmpty reports true. toList closes the cursor when it is done.
 */
package com.solroria.taskstodo.db;

import android.database.Cursor;

import com.solroria.util.StringUtils;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public final class CategoryCursor implements Closeable, Iterable<Category> {
	private final TaskDatabaseBase db;
	protected final Cursor cursor;

	private final int idColumn, nameColumn, deletedColumn, defaultCategoryColumn,
			toodledoIdColumn, toodledoDeletedColumn,
			gTasksIdColumn, gTasksDeletedColumn,
			createdColumn, changedColumn;

	public CategoryCursor(TaskDatabaseBase db, Cursor cursor) {
		this.db = db;
		this.cursor = cursor;

		if (cursor != null) {
			// getColumnIndex gives -1 for a column the query did not select, so the query must
			// include every column named here.
			this.idColumn = cursor.getColumnIndex("_id");
			this.nameColumn = cursor.getColumnIndex("A_NAME");
			this.deletedColumn = cursor.getColumnIndex("A_DELETED");
			this.defaultCategoryColumn = cursor.getColumnIndex("A_DEFAULTCATEGORY");
			this.toodledoIdColumn = cursor.getColumnIndex("A_TOODLEDOID");
			this.toodledoDeletedColumn = cursor.getColumnIndex("A_TOODLEDODELETED");
			this.gTasksIdColumn = cursor.getColumnIndex("A_GTASKSID");
			this.gTasksDeletedColumn = cursor.getColumnIndex("A_GTASKSDELETED");
			this.createdColumn = cursor.getColumnIndex("A_CREATED");
			this.changedColumn = cursor.getColumnIndex("A_CHANGED");
		}
		else {
			this.idColumn = -1;
			this.nameColumn = -1;
			this.deletedColumn = -1;
			this.defaultCategoryColumn = -1;
			this.toodledoIdColumn = -1;
			this.toodledoDeletedColumn = -1;
			this.gTasksIdColumn = -1;
			this.gTasksDeletedColumn = -1;
			this.createdColumn = -1;
			this.changedColumn = -1;
		}
	}

	public final Category readCategory() {
		// Dates are stored as long milliseconds and rebuilt with new Date(long), and SQL NULL
		// becomes a null field. A_DEFAULTCATEGORY counts as true only above zero: 1 is true, while
		// 0 or -1 is false.
		return (cursor == null ? null : new Category(
				cursor.isNull(idColumn) ? null : cursor.getLong(idColumn),
				cursor.isNull(nameColumn) ? null : cursor.getString(nameColumn),
				cursor.isNull(deletedColumn) ? null : new Date(cursor.getLong(deletedColumn)),
				cursor.getShort(defaultCategoryColumn) > 0,
				cursor.isNull(toodledoIdColumn) ? null : cursor.getLong(toodledoIdColumn),
				cursor.isNull(toodledoDeletedColumn) ? null : new Date(cursor.getLong(toodledoDeletedColumn)),
				cursor.isNull(gTasksIdColumn) ? null : cursor.getString(gTasksIdColumn),
				cursor.isNull(gTasksDeletedColumn) ? null : new Date(cursor.getLong(gTasksDeletedColumn)),
				cursor.isNull(createdColumn) ? null : new Date(cursor.getLong(createdColumn)),
				cursor.isNull(changedColumn) ? null : new Date(cursor.getLong(changedColumn))));
	}

	public final Category first() {
		return get(0);
	}

	private Category get(int pos) {
		Category entry = null;

		if (cursor != null) {
			// Saving the position and restoring it in finally lets first() run during an iteration
			// without moving the iterator's row.
			int oldPos = cursor.getPosition();

			try {
				// moveToPosition returns false past the end, so an empty cursor gives null.
				if (cursor.moveToPosition(pos)) {
					entry = readCategory();
				}
			} finally {
				cursor.moveToPosition(oldPos);
			}
		}

		return entry;
	}

	@Override
	public final void close() {
		if (cursor != null) cursor.close();
	}

	private int size() {
		return (cursor == null ? 0 : cursor.getCount());
	}

	public final boolean isEmpty() {
		return (cursor == null ? 0 : cursor.getCount()) == 0;
	}

	public final List<Category> toList() {
		if (cursor == null) return new ArrayList<Category>();

		try {
			// An empty result returns a new empty list early; finally still closes the cursor.
			if (!cursor.moveToFirst()) return new ArrayList<Category>();

			return StringUtils.toList(this); // fully reads the cursor
		} finally {
			// Runs on every path, so this object cannot be read again after toList.
			close();
		}
	}

	@Override
	public final Iterator<Category> iterator() {
		return new Iterator<Category>() {
			{
				// Moves to the first row only if the cursor has not been moved yet, so an iterator
				// created partway through continues from the current row.
				if (cursor != null && cursor.isBeforeFirst()) cursor.moveToFirst();
			}

			@Override
			public final boolean hasNext() {
				return cursor != null && !cursor.isAfterLast();
			}

			@Override
			public final Category next() {
				// Reads the current row before advancing, so hasNext turns false right after the
				// last row is returned.
				Category next = readCategory();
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
