package com.solroria.taskstodo.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * The app's one database helper: full-text index and default rows on top of the base tables.
 */
public final class DatabaseHelper extends AbstractDatabaseHelper {

    private static DatabaseHelper instance = null;

    private final Context context;

    private DatabaseHelper(Context context) {
        super(context);
        this.context = context;
    }

    public static synchronized DatabaseHelper getInstance(Context context) {
        if (instance == null || instance.context != context) {
            instance = new DatabaseHelper(context);
        }
        return instance;
    }

    /**
     * docid is the task id; title, note and category hold the lowercased texts.
     */
    @Override
    protected void createFullTextTables(SQLiteDatabase db) {
        db.execSQL("CREATE VIRTUAL TABLE T_FULLTEXT_TASK USING fts3(title, note, category)");
    }

    /**
     * The predefined task list views; each one's _id is its A_PREDEFINEDINDEX, so list view 0
     * (all tasks) always exists.
     */
    @Override
    public void insertDefaultRows(SQLiteDatabase db) {
        // filter columns: show all tasks, due none/overdue/due/future, states not started/started/waiting/done
        final boolean[][] filters = {
            { true, true, true, true, true, true, true, true, true },
            { false, true, true, true, true, true, true, true, false },
            { false, false, true, true, false, true, true, true, false },
            { false, true, true, true, true, false, false, false, true },
        };
        final String[] columns = { "A_FILTER_SHOWALLTASKS", "A_FILTER_DUEDATE_NONE", "A_FILTER_DUEDATE_OVERDUE",
            "A_FILTER_DUEDATE_DUE", "A_FILTER_DUEDATE_FUTURESHOW", "A_FILTER_TASKSTATE_NOTSTARTED",
            "A_FILTER_TASKSTATE_STARTED", "A_FILTER_TASKSTATE_WAITING", "A_FILTER_TASKSTATE_DONE" };
        final long now = System.currentTimeMillis();
        for (int i = 0; i < TaskDatabase.predefinedViewNameIds.length; i++) {
            ContentValues values = new ContentValues();
            values.put("_id", i);
            values.put("A_PREDEFINEDINDEX", i);
            values.put("A_NAMERESOURCE", TaskDatabase.predefinedViewNameIds[i]);
            values.put("A_NAME", context.getString(TaskDatabase.predefinedViewNameIds[i]));
            values.put("A_ORDER", i);
            for (int c = 0; c < columns.length; c++) {
                values.put(columns[c], filters[i][c]);
            }
            values.put("A_CREATED", now);
            values.put("A_CHANGED", now);
            db.insert("T_TASKLISTVIEW", null, values);
        }
    }

    /**
     * The tables keep their rows; the full-text index is built anew from them.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS T_FULLTEXT_TASK");
        createFullTextTables(db);
        db.execSQL("INSERT INTO T_FULLTEXT_TASK (docid, title, note, category) SELECT t._id, lower(ifnull(t.A_TITLE, '')),"
                + " lower(ifnull(t.A_NOTE, '')), lower(ifnull(c.A_NAME, '')) FROM T_TASK t LEFT JOIN T_CATEGORY c ON t.A_CATEGORY = c._id");
    }
}
