/*
 * Drives backup and restore through BackupMenuListener's click handler and compares text dumps of
 * all the tables before and after. The first test fills the database and backs it up with menu
 * item 0. It then changes the tables, cancels the alarm and restores with item 1 by picking the
 * file in the chooser, and expects identical dumps and a scheduled alarm again. The second test
 * writes broken backup files by hand. It expects restore to report how far it got and to leave the
 * tables exactly as they were.
 */
package com.solroria.taskstodo.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;

import com.solroria.taskstodo.alarm.TaskAlarm;
import com.solroria.taskstodo.db.Category;
import com.solroria.taskstodo.db.Task;
import com.solroria.taskstodo.db.TaskDatabase;
import com.solroria.taskstodo.ui.dialog.BackupMenuListener;
import com.actionbarsherlock.app.SherlockFragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.util.Date;

/**
 * Backup and restore as the main menu runs them: Back up writes the categories, list views and tasks to a
 * file, Restore reads the chosen file back over whatever changed since and sets the alarms again.
 */
@RunWith(RobolectricTestRunner.class)
public class BackupRestoreTest {
    /**
     * Renders every row of a query as name=value pairs separated by spaces, one row per line, so
     * whole tables can be compared as strings. The cursor is closed after reading.
     */
    private static String dump(String sql) {
        final StringBuilder result = new StringBuilder();
        final Cursor cursor = TaskDatabase.query(sql);
        while (cursor.moveToNext()) {
            for (int i = 0; i < cursor.getColumnCount(); i++)
                result.append(cursor.getColumnName(i)).append('=').append(cursor.getString(i)).append(' ');
            result.append('\n');
        }
        cursor.close();
        return result.toString();
    }

    private static String dumpAll() {
        // Rows are ordered by id so that two dumps of the same data match. docid is selected by
        // name because SELECT * on a full-text table leaves it out.
        return dump("SELECT * FROM T_CATEGORY ORDER BY _id") + dump("SELECT * FROM T_TASKLISTVIEW ORDER BY _id")
                + dump("SELECT * FROM T_TASK ORDER BY _id") + dump("SELECT docid, * FROM T_FULLTEXT_TASK ORDER BY docid");
    }

    private static void chooseBackupMenuItem(SherlockFragmentActivity activity, int which) {
        // Calls the menu's click handler with the item's position, as a tap on that item would.
        // null stands for the dialog the click came from.
        new BackupMenuListener(activity).onClick(null, which);
    }

    @Test
    public void exportThenImportBringsBackTasksCategoriesAndListViews() {
        final SherlockFragmentActivity activity = Robolectric.setupActivity(SherlockFragmentActivity.class);
        final TaskDatabase database = TaskDatabase.getInstance(activity);
        final Category category = new Category("Garden");
        database.saveCategory(activity, category);
        final Task task = new Task();
        task.setTitle("Cut the Hedge");
        task.setNote("before June\nwith the new shears");
        task.setCategory(category);
        // A due date one day ahead keeps the 15-minute alarm in the future, so saving schedules
        // it.
        task.setDue(new Date(System.currentTimeMillis() + 86400000L));
        task.setAlarm(TaskAlarm.formatLabel(15, true));
        database.saveTask(activity, task);
        final String before = dumpAll();
        // The title is checked in lower case, the form in which it is expected to appear in the
        // dump.
        assertTrue(before, before.contains("cut the hedge"));

        chooseBackupMenuItem(activity, 0);
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("records saved to tasks_"));

        // Undoes parts of the backed-up state: the tasks and their index go, every category is
        // renamed, and the newest list view is removed.
        TaskDatabase.execute("DELETE FROM T_FULLTEXT_TASK");
        TaskDatabase.execute("DELETE FROM T_TASK");
        TaskDatabase.execute("UPDATE T_CATEGORY SET A_NAME = ?", "Office");
        TaskDatabase.execute("DELETE FROM T_TASKLISTVIEW WHERE _id = (SELECT max(_id) FROM T_TASKLISTVIEW)");
        // The alarm is cancelled as well, so restore has to schedule it again.
        TaskAlarm.fromTask(task).cancel(activity);
        assertFalse(before.equals(dumpAll()));
        final ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        assertTrue(alarms.getScheduledAlarms().isEmpty());

        chooseBackupMenuItem(activity, 1);
        final AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        // The chooser is expected to list exactly the one backup just written.
        assertEquals(1, chooser.getListView().getCount());
        shadowOf(chooser).clickOnItem(0);

        assertEquals(before, dumpAll());
        assertEquals(1, alarms.getScheduledAlarms().size());
        // The backreference \1 requires the restored count to equal the total, as in "5 of 5
        // records restored from tasks_...".
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().matches("(\\d+) of \\1 records restored from tasks_.*"));
    }

    @Test
    public void damagedBackupIsReportedAndLeavesTheDatabaseAsItIs() throws Exception {
        final SherlockFragmentActivity activity = Robolectric.setupActivity(SherlockFragmentActivity.class);
        final TaskDatabase database = TaskDatabase.getInstance(activity);
        database.saveCategory(activity, new Category("Garden"));
        final String before = dumpAll();
        BackupManager.getBackupDir().mkdirs();
        final FileWriter writer = new FileWriter(new File(BackupManager.getBackupDir(), "tasks_damaged.backup"));
        // The second line is cut short. Restore is expected to report 0 of 0 records, so the
        // complete first line is not counted either.
        writer.write("{\"table\":\"T_CATEGORY\",\"_id\":7,\"A_NAME\":\"Other\",\"A_CREATED\":1,\"A_CHANGED\":1}\n{\"table\":\"T_TA");
        writer.close();

        chooseBackupMenuItem(activity, 1);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);

        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("Restore stopped after 0 of 0 records from tasks_damaged.backup: "));
        assertEquals(before, dumpAll());

        // read to its end, but a record carries a column the table lacks, as from another version
        final FileWriter other = new FileWriter(new File(BackupManager.getBackupDir(), "tasks_damaged.backup"));
        // Both lines parse this time, so reading reaches the end of the file. One of the two
        // records is counted before the failure, yet the dump must stay as before, so that first
        // record must not remain in the table.
        other.write("{\"table\":\"T_CATEGORY\",\"_id\":7,\"A_NAME\":\"Other\",\"A_CREATED\":1,\"A_CHANGED\":1}\n"
                + "{\"table\":\"T_CATEGORY\",\"_id\":8,\"A_NAME\":\"More\",\"A_COLOUR\":3}\n");
        other.close();
        chooseBackupMenuItem(activity, 1);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("Restore stopped after 1 of 2 records from tasks_damaged.backup: "));
        assertEquals(before, dumpAll());
    }
}
