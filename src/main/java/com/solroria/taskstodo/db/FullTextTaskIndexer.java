/*
 * Keeps the full-text table T_FULLTEXT_TASK in step with task writes. After the base class
 * inserts, updates or deletes a task and reports success, the matching index row, keyed by docid
 * equal to the task id, is written with the lowercased title, note and category name. Saving a
 * category rewrites the category column of the index rows of all its tasks. Failures in the index
 * are only logged, and each method returns the base class result.
 */
package com.solroria.taskstodo.db;

import android.content.ContentValues;
import android.content.Context;

import com.solroria.util.AppLog;
import com.solroria.util.StringUtils;

public class FullTextTaskIndexer extends TaskDatabaseBase {

    protected FullTextTaskIndexer(Context context) {
        super(context);
    }

    @Override
    protected final boolean insertTask(Context context, Task task) {
        // The index row is written only when the base insert reports success. A failed index
        // insert does not change the returned value.
        boolean successful = super.insertTask(context, task);
        if (successful) {
            ContentValues values = new ContentValues();
            values.put("docid", task.getId());
            String lc;
            lc = StringUtils.toLowerCaseLocale(task.getTitle());
            // A null text is stored as an empty string, so the index columns never hold null.
            values.put("title", lc != null ? lc : "");
            lc = StringUtils.toLowerCaseLocale(task.getNote());
            values.put("note", lc != null ? lc : "");
            lc = StringUtils.toLowerCaseLocale(task.getCategoryName());
            values.put("category", lc != null ? lc : "");
            // "docid" is passed as the null-column hack, and it is always set in values anyway.
            long result = dbHelper.getWritableDatabase().insert("T_FULLTEXT_TASK",
                                                                "docid",
                                                                values);
            if (result == -1) {
                AppLog.error("Error insert task " + task.getTitle() + " into T_FULLTEXT_TASK");
            }
        }
        return successful;
    }

    @Override
    public final int updateTask(Context context, Task task) {
        int result = super.updateTask(context, task);
        if (result > 0) {
            ContentValues values = new ContentValues();
            values.put("docid", task.getId());
            String lc;
            lc = StringUtils.toLowerCaseLocale(task.getTitle());
            values.put("title", lc != null ? lc : "");
            lc = StringUtils.toLowerCaseLocale(task.getNote());
            values.put("note", lc != null ? lc : "");
            lc = StringUtils.toLowerCaseLocale(task.getCategoryName());
            values.put("category", lc != null ? lc : "");
            // The update matches on the id joined into the where clause, for example "docid=42".
            int resultUpdate = dbHelper.getWritableDatabase().update("T_FULLTEXT_TASK", values,
                                                               "docid=" + task.getId(),
                                                               null);
            // Anything other than exactly one row, including 0 when no index row exists, is logged
            // and not repaired.
            if (resultUpdate != 1) {
                AppLog.error("Error update task " + task.getTitle() + " in T_FULLTEXT_TASK");
            }
        }
        return result;
    }

    @Override
    protected final int deleteTask(Task task) {
        int result = super.deleteTask(task);
        if (result > 0) {
            // Runs only if the base delete removed at least one row.
            int resultUpdate = dbHelper.getWritableDatabase().delete("T_FULLTEXT_TASK",
                                                                     "docid=" + task.getId(),
                                                                     null);
            if (resultUpdate != 1) {
                AppLog.error("Error delete task " + task.getTitle() + " from T_FULLTEXT_TASK");
            }
        }
        return result;
    }
    
    /** The index rows of the category's tasks follow its name; a deleted category's name finds none. */
    @Override
    protected boolean saveCategory(Context context, Category category) {
        boolean result = super.saveCategory(context, category);
        if (result) {
            indexCategoryName(category, category.isDeleted() ? null : category.getName());
        }
        return result;
    }

    /**
     * The subquery picks every task whose A_CATEGORY is the category id. Both values are bound as
     * arguments, and a null name is written as an empty string.
     */
    protected static void indexCategoryName(Category category, String name) {
        String lc = StringUtils.toLowerCaseLocale(name);
        dbHelper.getWritableDatabase().execSQL("UPDATE T_FULLTEXT_TASK SET category = ? WHERE docid IN (SELECT _id FROM T_TASK WHERE A_CATEGORY = ?)",
                new Object[] { lc != null ? lc : "", category.getId() });
    }

    @Override
    protected boolean saveTask(Context context, Task task) {
        boolean result = false;
        // taskExists decides the path: an existing task is updated and counts as saved when at
        // least one row changed, otherwise it is inserted.
        if (taskExists(task)) {
            result = updateTask(context, task) > 0;
        } else {
            result = insertTask(context, task);
        }
        return result;
    }

}
