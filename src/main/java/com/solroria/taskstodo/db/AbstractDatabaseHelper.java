package com.solroria.taskstodo.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;
import java.util.Map;

abstract class AbstractDatabaseHelper extends SQLiteOpenHelper {

    /**
     * SQLiteOpenHelper compares version 15 with the version stored in the file to decide whether
     * onCreate or onUpgrade runs.
     */
    AbstractDatabaseHelper(Context context) {
        super(context, "TasksToDo.db", null, 15);
    }

    private final Map<SQLiteDatabase, Integer> referenceCounts = new HashMap<SQLiteDatabase, Integer>();

    @Override
    public void onCreate(SQLiteDatabase db) {
        // A_CATEGORY may reference T_CATEGORY before that table exists, because SQLite resolves
        // foreign keys when rows are written. ON DELETE SET NULL clears the category of its tasks
        // when a category row is deleted, but only while foreign_keys is on. A_CREATED and
        // A_CHANGED are NOT NULL, and the content provider fills them on insert.
        db.execSQL("CREATE TABLE T_TASK ("
                + "_id                  INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "A_TITLE              TEXT    COLLATE LOCALIZED,"
                + "A_CATEGORY           INTEGER REFERENCES T_CATEGORY(_id) ON DELETE SET NULL,"
                + "A_PRIO               INTEGER,"
                + "A_TASKSTATE          INTEGER,"
                + "A_NOTE               TEXT    COLLATE LOCALIZED,"
                + "A_DUE                INTEGER,"
                + "A_DUEWHOLEDAY        NUMERIC,"
                + "A_REPETITION         TEXT    COLLATE LOCALIZED,"
                + "A_ALARM              TEXT    COLLATE LOCALIZED,"
                + "A_ALARMNOTIFICATIONID INTEGER,"
                + "A_COMPLETED          INTEGER,"
                + "A_DELETED            INTEGER,"
                + "A_PARENT             INTEGER,"
                + "A_TOODLEDOID         INTEGER,"
                + "A_TOODLEDOPARENT     INTEGER,"
                + "A_TOODLEDOSYNCED     INTEGER,"
                + "A_TOODLEDODELETED    INTEGER,"
                + "A_GTASKSID           TEXT    COLLATE LOCALIZED,"
                + "A_GTASKSPARENT       TEXT    COLLATE LOCALIZED,"
                + "A_GTASKSPOSITION     TEXT    COLLATE LOCALIZED,"
                + "A_GTASKSHIDDEN       NUMERIC,"
                + "A_GTASKSSYNCED       INTEGER,"
                + "A_GTASKSDELETED      INTEGER,"
                + "A_CREATED            INTEGER NOT NULL,"
                + "A_CHANGED            INTEGER NOT NULL"
                + ");");

        // A_DEFAULTCATEGORY defaults to 0, so a row inserted without it counts as not the default
        // category.
        db.execSQL("CREATE TABLE T_CATEGORY ("
                + "_id                  INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "A_NAME               TEXT    COLLATE LOCALIZED,"
                + "A_DELETED            INTEGER,"
                + "A_DEFAULTCATEGORY         NUMERIC DEFAULT 0 NOT NULL,"
                + "A_TOODLEDOID         INTEGER,"
                + "A_TOODLEDODELETED    INTEGER,"
                + "A_GTASKSID           TEXT    COLLATE LOCALIZED,"
                + "A_GTASKSDELETED      INTEGER,"
                + "A_CREATED            INTEGER NOT NULL,"
                + "A_CHANGED            INTEGER NOT NULL"
                + ");");

        // Almost every filter flag defaults to 1, so a new view shows everything unless a column
        // says otherwise. A_FILTER_DUEDATE_FUTUREUNIT defaults to 0.
        db.execSQL("CREATE TABLE T_TASKLISTVIEW ("
                + "_id                       INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "A_PREDEFINEDINDEX         INTEGER,"
                + "A_ORDER                   INTEGER,"
                + "A_NAME                    TEXT    COLLATE LOCALIZED,"
                + "A_NAMERESOURCE            INTEGER,"
                + "A_VISIBLE                 NUMERIC DEFAULT 1 NOT NULL,"
                + "A_ICON                    TEXT    COLLATE LOCALIZED,"
                + "A_BACKGROUND              TEXT    COLLATE LOCALIZED,"
                + "A_FILTER_SHOWALLTASKS     NUMERIC DEFAULT 1 NOT NULL,"
                + "A_FILTER_DUEDATE_NONE     NUMERIC DEFAULT 1 NOT NULL,"
                + "A_FILTER_DUEDATE_OVERDUE  NUMERIC DEFAULT 1 NOT NULL,"
                + "A_FILTER_DUEDATE_DUE      NUMERIC DEFAULT 1 NOT NULL,"
                + "A_FILTER_DUEDATE_FUTURESHOW NUMERIC DEFAULT 1 NOT NULL,"
                + "A_FILTER_DUEDATE_FUTUREALL NUMERIC DEFAULT 1 NOT NULL,"
                + "A_FILTER_DUEDATE_FUTURECOUNT INTEGER DEFAULT 1 NOT NULL,"
                + "A_FILTER_DUEDATE_FUTUREUNIT INTEGER DEFAULT 0 NOT NULL,"
                + "A_FILTER_TASKSTATE_NOTSTARTED NUMERIC DEFAULT 1 NOT NULL,"
                + "A_FILTER_TASKSTATE_STARTED NUMERIC DEFAULT 1 NOT NULL,"
                + "A_FILTER_TASKSTATE_WAITING NUMERIC DEFAULT 1 NOT NULL,"
                + "A_FILTER_TASKSTATE_DONE   NUMERIC DEFAULT 1 NOT NULL,"
                + "A_FILTER_CATEGORY_SHOWALL NUMERIC DEFAULT 1 NOT NULL,"
                + "A_FILTER_CATEGORY_SHOWWITHOUTCATEGORY NUMERIC DEFAULT 1 NOT NULL,"
                + "A_FILTER_CATEGORY_DISPLAYEDCATEGORIES TEXT    COLLATE LOCALIZED,"
                + "A_SORT_CRITERIA1          TEXT    COLLATE LOCALIZED,"
                + "A_SORT_CRITERIA2          TEXT    COLLATE LOCALIZED,"
                + "A_SORT_CRITERIA3          TEXT    COLLATE LOCALIZED,"
                + "A_CREATED                 INTEGER NOT NULL,"
                + "A_CHANGED                 INTEGER NOT NULL"
                + ");");

        // Runs inside the same onCreate, after the three main tables exist.
        createFullTextTables(db);
        
        // Called last, so the default rows can rely on all tables, the full-text ones included.
        insertDefaultRows(db);
    }
    
    protected abstract void createFullTextTables(SQLiteDatabase db);
    
    public abstract void insertDefaultRows(SQLiteDatabase db);
    
    @Override
    public synchronized SQLiteDatabase getWritableDatabase() {
        SQLiteDatabase db = super.getWritableDatabase();
        // count references
        Integer refCount = referenceCounts.get(db);
        // on first reference enable foreign key constraints
        if (refCount == null) {
            db.execSQL("PRAGMA foreign_keys = true");
            refCount = 0;
        }
        // For example, the third call for the same object stores 3.
        refCount++;
        referenceCounts.put(db, refCount);
        return db;
    }

}
