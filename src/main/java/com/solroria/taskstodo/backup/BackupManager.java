package com.solroria.taskstodo.backup;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.solroria.taskstodo.AppSyncNotifier;
import com.solroria.taskstodo.alarm.TaskAlarm;
import com.solroria.taskstodo.db.Task;
import com.solroria.taskstodo.db.TaskDatabase;
import com.solroria.taskstodo.db.TasksContentProvider;
import com.solroria.util.AppLog;
import com.solroria.util.IoUtils;
import com.solroria.util.StringUtils;
import com.solroria.util.app.AppNameResolver;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Backup and restore of the categories, list views and tasks. A backup is a UTF-8 text file in the
 * folder "backup" next to the log file on external storage, one record per line: a JSON object with
 * the table name and the row's non-null columns, ids included. Categories come first, so restored
 * tasks find their categories. Restoring replaces the three tables.
 */
public final class BackupManager {

    private static final String[] TABLES = { "T_CATEGORY", "T_TASKLISTVIEW", "T_TASK" };

    /** count records of total were written or read; errorMessage is null on success. */
    public static final class BackupResult {
        public int count = 0;
        public int total = 0;
        public String fileName;
        public String errorMessage = null;

        public boolean hasError() {
            return errorMessage != null;
        }
    }

    static File getBackupDir() {
        return new File(new File(Environment.getExternalStorageDirectory(), AppNameResolver.getAppName()), "backup");
    }

    /** The names of the backup files, newest first; null when there is no backup folder. */
    public static String[] listBackupFiles() {
        final String[] files = getBackupDir().list();
        if (files != null)
            Arrays.sort(files, Collections.reverseOrder());
        return files;
    }

    public static BackupResult exportDatabase(Context context, TaskDatabase database) {
        final BackupResult result = new BackupResult();
        result.fileName = "tasks_" + new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.US).format(new Date()) + ".backup";
        Writer writer = null;
        try {
            final File dir = getBackupDir();
            dir.mkdirs();
            writer = new OutputStreamWriter(new FileOutputStream(new File(dir, result.fileName)), "UTF-8");
            for (String table : TABLES) {
                final Cursor cursor = TaskDatabase.query("SELECT * FROM " + table + " ORDER BY _id");
                try {
                    while (cursor.moveToNext()) {
                        final JSONObject record = new JSONObject().put("table", table);
                        for (int i = 0; i < cursor.getColumnCount(); i++) {
                            switch (cursor.getType(i)) {
                                case Cursor.FIELD_TYPE_INTEGER: record.put(cursor.getColumnName(i), cursor.getLong(i)); break;
                                case Cursor.FIELD_TYPE_FLOAT: record.put(cursor.getColumnName(i), cursor.getDouble(i)); break;
                                case Cursor.FIELD_TYPE_STRING: record.put(cursor.getColumnName(i), cursor.getString(i)); break;
                            }
                        }
                        writer.write(record.toString() + "\n");
                        result.count++;
                    }
                } finally {
                    cursor.close();
                }
            }
            writer.close();
        } catch (Exception e) {
            AppLog.error("Backup failed", e);
            result.errorMessage = e.toString();
        } finally {
            IoUtils.closeQuietly(writer);
        }
        result.total = result.count;
        return result;
    }

    /**
     * Reads all records first; then, in one transaction, empties the tables and inserts the records
     * one by one, each task with its full-text index row, so a damaged file leaves the database as
     * it is; the restored tasks' alarms are set at the end.
     */
    public static BackupResult importDatabase(Context context, TaskDatabase database, String file) {
        final BackupResult result = new BackupResult();
        result.fileName = file;
        final SQLiteDatabase db = TaskDatabase.getWritableDatabase();
        try {
            final List<JSONObject> records = new ArrayList<JSONObject>();
            for (String line : IoUtils.readFileString(new File(getBackupDir(), file), "UTF-8").split("\n")) {
                if (line.trim().length() > 0)
                    records.add(new JSONObject(line));
            }
            result.total = records.size();

            db.beginTransaction();
            TaskDatabase.execute("DELETE FROM T_FULLTEXT_TASK", new Object[0]);
            for (int i = TABLES.length - 1; i >= 0; i--)
                TaskDatabase.execute("DELETE FROM " + TABLES[i], new Object[0]);

            final Map<Object, String> categoryNames = new HashMap<Object, String>();
            for (JSONObject record : records) {
                final String table = (String) record.remove("table");
                final StringBuilder columns = new StringBuilder();
                final StringBuilder marks = new StringBuilder();
                final List<Object> values = new ArrayList<Object>();
                for (Iterator<String> keys = record.keys(); keys.hasNext(); ) {
                    final String column = keys.next();
                    columns.append(values.isEmpty() ? "" : ",").append(column);
                    marks.append(values.isEmpty() ? "?" : ",?");
                    values.add(record.get(column));
                }
                TaskDatabase.execute("INSERT INTO " + table + " (" + columns + ") VALUES (" + marks + ")", values.toArray());

                if ("T_CATEGORY".equals(table))
                    categoryNames.put(record.get("_id"), record.optString("A_NAME", null));
                else if ("T_TASK".equals(table))
                    TaskDatabase.execute("INSERT INTO T_FULLTEXT_TASK (docid, title, note, category) VALUES (?,?,?,?)", new Object[] {
                            record.get("_id"), indexText(record.optString("A_TITLE", null)), indexText(record.optString("A_NOTE", null)),
                            indexText(categoryNames.get(record.opt("A_CATEGORY"))) });
                result.count++;
            }
            db.setTransactionSuccessful();
            db.endTransaction();
            for (Task task : database.getTasks().toList(true))
                TaskAlarm.fromTask(task).save(context);
        } catch (Exception e) {
            if (db.inTransaction()) {
                db.endTransaction();
            }
            AppLog.error("Restore failed", e);
            result.errorMessage = e.toString();
        }
        context.getContentResolver().notifyChange(TasksContentProvider.baseUri, null, false);
        AppSyncNotifier.notifyChanged(context, null, true);
        return result;
    }

    /** The full-text index holds lower-case text and "" for null, as FullTextTaskIndexer writes it. */
    private static String indexText(String text) {
        return text == null ? "" : StringUtils.toLowerCaseLocale(text);
    }
}
