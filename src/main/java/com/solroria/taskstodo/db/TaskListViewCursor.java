/*
 * Wraps an Android Cursor over task list view rows and turns each row into a TaskListView. The
 * constructor looks up every column index once. readTaskListView builds an object from whatever
 * row the cursor is on, and first, toList and the iterator move the cursor and then call it. The
 * cursor position is shared state: get puts it back afterwards, but the iterator and toList leave
 * it moved, and toList also closes the cursor. A null cursor is accepted: reads then return null
 * or an empty list, and close does nothing.
 */
package com.solroria.taskstodo.db;

import android.database.Cursor;

import com.solroria.util.StringUtils;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Iterable over a cursor containing task list views
 */
public final class TaskListViewCursor implements Closeable, Iterable<TaskListView> {
    private final TaskDatabaseBase db;

    /**
     * The wrapped cursor, which may be null; this object closes it in close and at the end of
     * toList, so nothing can be read after either call.
     */
    protected final Cursor cursor;

    /**
     * Column indexes are looked up once so that each row read skips the name lookup; an index is
     * -1 when the cursor is null or does not contain that column.
     */
    private final int idColumn;
    private final int predefinedIndexColumn;
    private final int orderColumn;

    private final int nameColumn;
    private final int nameResourceColumn;
    private final int visibleColumn;
    private final int iconColumn;
    private final int backgroundColumn;

    /**
     * Flag columns are read as shorts and compared with zero, while the future count and unit
     * columns are read as long and int.
     */
    private final int filter_ShowAllTasksColumn;
    private final int filter_DueDate_NoneColumn;
    private final int filter_DueDate_OverdueColumn;
    private final int filter_DueDate_DueColumn;
    private final int filter_DueDate_FutureShowColumn;
    private final int filter_DueDate_FutureAllColumn;
    private final int filter_DueDate_FutureCountColumn;
    private final int filter_DueDate_FutureUnitColumn;
    private final int filter_TaskState_NotStartedColumn;
    private final int filter_TaskState_StartedColumn;
    private final int filter_TaskState_WaitingColumn;
    private final int filter_TaskState_DoneColumn;
    private final int filter_Category_ShowAllColumn;
    private final int filter_Category_ShowWithoutCategoryColumn;
    private final int filter_Category_DisplayedCategoriesColumn;

    private final int sort_Criteria1Column;
    private final int sort_Criteria2Column;
    private final int sort_Criteria3Column;

    /**
     * Created and changed hold millisecond timestamps, which readTaskListView turns into Date
     * objects.
     */
    private final int createdColumn;
    private final int changedColumn;

    public TaskListViewCursor(TaskDatabaseBase db, Cursor cursor) {
        this.db = db;
        this.cursor = cursor;

        // getColumnIndex returns -1 for a missing name, so the constructor does not check that the
        // query selected every column; readTaskListView relies on all of them being present.
        if (cursor != null) {
            idColumn = cursor.getColumnIndex("_id");
            predefinedIndexColumn = cursor.getColumnIndex("A_PREDEFINEDINDEX");
            orderColumn = cursor.getColumnIndex("A_ORDER");
            nameColumn = cursor.getColumnIndex("A_NAME");
            nameResourceColumn = cursor.getColumnIndex("A_NAMERESOURCE");
            visibleColumn = cursor.getColumnIndex("A_VISIBLE");
            iconColumn = cursor.getColumnIndex("A_ICON");
            backgroundColumn = cursor.getColumnIndex("A_BACKGROUND");
            filter_ShowAllTasksColumn = cursor.getColumnIndex("A_FILTER_SHOWALLTASKS");
            filter_DueDate_NoneColumn = cursor.getColumnIndex("A_FILTER_DUEDATE_NONE");
            filter_DueDate_OverdueColumn = cursor.getColumnIndex("A_FILTER_DUEDATE_OVERDUE");
            filter_DueDate_DueColumn = cursor.getColumnIndex("A_FILTER_DUEDATE_DUE");
            filter_DueDate_FutureShowColumn = cursor.getColumnIndex("A_FILTER_DUEDATE_FUTURESHOW");
            filter_DueDate_FutureAllColumn = cursor.getColumnIndex("A_FILTER_DUEDATE_FUTUREALL");
            filter_DueDate_FutureCountColumn = cursor.getColumnIndex("A_FILTER_DUEDATE_FUTURECOUNT");
            filter_DueDate_FutureUnitColumn = cursor.getColumnIndex("A_FILTER_DUEDATE_FUTUREUNIT");
            filter_TaskState_NotStartedColumn = cursor.getColumnIndex("A_FILTER_TASKSTATE_NOTSTARTED");
            filter_TaskState_StartedColumn = cursor.getColumnIndex("A_FILTER_TASKSTATE_STARTED");
            filter_TaskState_WaitingColumn = cursor.getColumnIndex("A_FILTER_TASKSTATE_WAITING");
            filter_TaskState_DoneColumn = cursor.getColumnIndex("A_FILTER_TASKSTATE_DONE");
            filter_Category_ShowAllColumn = cursor.getColumnIndex("A_FILTER_CATEGORY_SHOWALL");
            filter_Category_ShowWithoutCategoryColumn = cursor.getColumnIndex("A_FILTER_CATEGORY_SHOWWITHOUTCATEGORY");
            filter_Category_DisplayedCategoriesColumn = cursor.getColumnIndex("A_FILTER_CATEGORY_DISPLAYEDCATEGORIES");
            sort_Criteria1Column = cursor.getColumnIndex("A_SORT_CRITERIA1");
            sort_Criteria2Column = cursor.getColumnIndex("A_SORT_CRITERIA2");
            sort_Criteria3Column = cursor.getColumnIndex("A_SORT_CRITERIA3");
            createdColumn = cursor.getColumnIndex("A_CREATED");
            changedColumn = cursor.getColumnIndex("A_CHANGED");
        }
        else {
            // With no cursor every index is -1, and none of them is used, because each reading
            // method returns early when the cursor is null.
            idColumn = -1;
            predefinedIndexColumn = -1;
            orderColumn = -1;
            nameColumn = -1;
            nameResourceColumn = -1;
            visibleColumn = -1;
            iconColumn = -1;
            backgroundColumn = -1;
            filter_ShowAllTasksColumn = -1;
            filter_DueDate_NoneColumn = -1;
            filter_DueDate_OverdueColumn = -1;
            filter_DueDate_DueColumn = -1;
            filter_DueDate_FutureShowColumn = -1;
            filter_DueDate_FutureAllColumn = -1;
            filter_DueDate_FutureCountColumn = -1;
            filter_DueDate_FutureUnitColumn = -1;
            filter_TaskState_NotStartedColumn = -1;
            filter_TaskState_StartedColumn = -1;
            filter_TaskState_WaitingColumn = -1;
            filter_TaskState_DoneColumn = -1;
            filter_Category_ShowAllColumn = -1;
            filter_Category_ShowWithoutCategoryColumn = -1;
            filter_Category_DisplayedCategoriesColumn = -1;
            sort_Criteria1Column = -1;
            sort_Criteria2Column = -1;
            sort_Criteria3Column = -1;
            createdColumn = -1;
            changedColumn = -1;
        }
    }

    /**
     * Read the task list view from the current position of the cursor
     */
    public final TaskListView readTaskListView() {
        // Precondition: the cursor must stand on a valid row, and this method never moves it.
        if (cursor == null) return null;
        // Nullable columns go through isNull, so SQL NULL becomes Java null. A flag is true only
        // when its value is greater than zero: 1 gives true, while 0 or -1 give false. Timestamps
        // become new Date(millis), so a stored 0 gives the start of the epoch.
        return new TaskListView(
                (cursor.isNull(idColumn) ? null : cursor.getLong(idColumn)),
                (cursor.isNull(predefinedIndexColumn) ? null : cursor.getInt(predefinedIndexColumn)),
                (cursor.isNull(orderColumn) ? null : cursor.getInt(orderColumn)),
                (cursor.isNull(nameColumn) ? null : cursor.getString(nameColumn)),
                (cursor.isNull(nameResourceColumn) ? null : cursor.getInt(nameResourceColumn)),
                cursor.getShort(visibleColumn) > 0,
                (cursor.isNull(iconColumn) ? null : cursor.getString(iconColumn)),
                (cursor.isNull(backgroundColumn) ? null : cursor.getString(backgroundColumn)),
                cursor.getShort(filter_ShowAllTasksColumn) > 0,
                cursor.getShort(filter_DueDate_NoneColumn) > 0,
                cursor.getShort(filter_DueDate_OverdueColumn) > 0,
                cursor.getShort(filter_DueDate_DueColumn) > 0,
                cursor.getShort(filter_DueDate_FutureShowColumn) > 0,
                cursor.getShort(filter_DueDate_FutureAllColumn) > 0,
                cursor.getLong(filter_DueDate_FutureCountColumn),
                cursor.getInt(filter_DueDate_FutureUnitColumn),
                cursor.getShort(filter_TaskState_NotStartedColumn) > 0,
                cursor.getShort(filter_TaskState_StartedColumn) > 0,
                cursor.getShort(filter_TaskState_WaitingColumn) > 0,
                cursor.getShort(filter_TaskState_DoneColumn) > 0,
                cursor.getShort(filter_Category_ShowAllColumn) > 0,
                cursor.getShort(filter_Category_ShowWithoutCategoryColumn) > 0,
                (cursor.isNull(filter_Category_DisplayedCategoriesColumn) ? null : cursor.getString(filter_Category_DisplayedCategoriesColumn)),
                (cursor.isNull(sort_Criteria1Column) ? null : cursor.getString(sort_Criteria1Column)),
                (cursor.isNull(sort_Criteria2Column) ? null : cursor.getString(sort_Criteria2Column)),
                (cursor.isNull(sort_Criteria3Column) ? null : cursor.getString(sort_Criteria3Column)),
                (cursor.isNull(createdColumn) ? null : new Date(cursor.getLong(createdColumn))),
                (cursor.isNull(changedColumn) ? null : new Date(cursor.getLong(changedColumn))));
    }

    /**
     * Reads row 0 without changing the current position, and returns null for an empty cursor
     * because moveToPosition(0) then fails.
     */
    public final TaskListView first() {
        return this.get(0);
    }

    /**
     * Remembers the current position, jumps to index, reads that row and jumps back; an index
     * outside 0..count-1 makes moveToPosition return false and the result null.
     */
    private TaskListView get(int index) {
        if (cursor == null) return null;

	TaskListView o = null;
	// The saved position can be -1 on a fresh cursor, and moving back to -1 restores the
	// before-first state, so an iterator made afterwards still rewinds to row 0.
	int originalPosition = cursor.getPosition();
	try {
	    if (cursor.moveToPosition(index)) {
		o = readTaskListView();
	    }
	}
	finally {
	    // Runs in finally, so the position is restored even if readTaskListView throws.
	    cursor.moveToPosition(originalPosition);
	}
	return o;
    }

    @Override
    public final void close() {
    	if (this.cursor != null) {
            this.cursor.close();
        }
    }

    public final List<TaskListView> toList() {
        if (cursor == null) return new ArrayList<TaskListView>();

        try {
            // moveToFirst rewinds to row 0, so the iteration starts at the first row even if the
            // cursor had already been moved, because the iterator only rewinds from before-first;
            // for zero rows it returns false and the result is an empty list.
            if (cursor.moveToFirst()) {
                return StringUtils.toList(this);
            }
            else {
                return new ArrayList<TaskListView>();
            }
        }
        finally {
	    // Closing in finally releases the cursor whether the conversion succeeds or throws, and
	    // leaves this object unusable afterwards.
	    close();
        }
    }

    @Override
    public final Iterator<TaskListView> iterator() {
        // Every iterator shares the cursor position with this object and with any other iterator,
        // so two iterators used together advance the same cursor.
        return new Iterator<TaskListView>()
        {
            {
                // Only a cursor that has not been moved yet is rewound; an already moved cursor is
                // iterated from its current row onward.
                if ((cursor != null) && (cursor.isBeforeFirst())) {
                    cursor.moveToFirst();
                }
            }

            @Override
            public final boolean hasNext() {
                // False for a null cursor; otherwise true until moveToNext steps past the last
                // row.
                return ((cursor != null) && (!cursor.isAfterLast()));
            }

            @Override
            public final TaskListView next() {
                // The current row is read before the cursor advances; advancing first would skip
                // row 0 and read one position past the end.
                TaskListView view = readTaskListView();
                if (cursor != null) {
                    cursor.moveToNext();
                }
                return view;
            }

            @Override
            public final void remove() {
                // Rows cannot be deleted through a cursor, so removal is rejected.
                throw new UnsupportedOperationException("remove not supported");
            }

        };
    }
}
