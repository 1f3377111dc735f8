/*
 * Changes settings through the preference screens the way a user would, by clicking rows and
 * dialog entries, and then checks the effect elsewhere. The effects checked are a task created in
 * the editor, a task row's colour and a broadcast, the main screen's list header, an alarm
 * notification and its vibration pattern, and which headers the free build enables.
 * clickPreference finds a row by key in the screen's root adapter and clicks it in the list view.
 * choose then picks from the dialog that click opened, so the two are called in that order.
 * Several steps idle the main looper so that queued work runs before the asserts.
 */
package com.solroria.taskstodo.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.text.format.DateUtils;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.solroria.util.TimeUtils;
import com.solroria.taskstodo.R;
import com.solroria.taskstodo.alarm.AlarmReceiver;
import com.solroria.taskstodo.alarm.TaskAlarm;
import com.solroria.taskstodo.db.Priority;
import com.solroria.taskstodo.db.Category;
import com.solroria.taskstodo.db.Task;
import com.solroria.taskstodo.db.TaskDatabase;
import com.solroria.taskstodo.db.TaskState;
import com.solroria.taskstodo.ui.task.TaskActivity;
import com.solroria.taskstodo.ui.task.TaskEditorStandaloneActivity;
import com.solroria.taskstodo.ui.task.TaskListAdapter;
import com.solroria.taskstodo.ui.task.TaskListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystem;

import java.text.MessageFormat;
import java.util.Date;
import java.util.List;

import kankan.wheel.widget.WheelView;

@RunWith(RobolectricTestRunner.class)
public class PreferenceScreensTest {
    /**
     * The application context that every test uses for the database and system services.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /** Clicks a preference's row the way the user does: through the screen's list. */
    private static void clickPreference(final PreferenceActivity activity, final String key) {
        final ListAdapter adapter = activity.getPreferenceScreen().getRootAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof Preference && key.equals(((Preference) adapter.getItem(i)).getKey())) {
                // Clicking through the ListView runs the same path as a tap on the row, including
                // the preference's own click handling.
                activity.getListView().performItemClick(null, i, adapter.getItemId(i));
                return;
            }
        }
        // Fails the test when no row on the screen has the key.
        throw new AssertionError("no preference " + key);
    }

    /** Picks an entry of the single-choice dialog the last click opened. */
    private static void choose(final int position) {
        // Relies on the click having opened the most recent dialog. The cast fails if that dialog
        // is not an AlertDialog.
        final AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(dialog.getListView()).performItemClick(position);
        // ListPreference posts the dismissal to the dialog's window, which never lays out here.
        dialog.dismiss();
        // Runs the work queued by the click and the dismissal, so the chosen value is stored
        // before the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void taskDefaultsReachANewTask() {
        // Home is saved as the default category and Work after it, so the category list has known
        // entries to choose from.
        final Category home = new Category("Home");
        home.setDefaultCategory(true);
        TaskDatabase.getInstance(context).saveCategory(context, home);
        TaskDatabase.getInstance(context).saveCategory(context, new Category("Work"));
        final PreferencesTaskDefaultsActivity defaults = Robolectric.buildActivity(PreferencesTaskDefaultsActivity.class).setup().get();
        clickPreference(defaults, "defaultCategory");
        // Position 2 is expected to select Work, as the saved task's category shows below.
        choose(2);
        clickPreference(defaults, "defaultPriority");
        choose(Priority.LOW.ordinal());
        clickPreference(defaults, "defaultTaskstate");
        choose(TaskState.STARTED.ordinal());
        clickPreference(defaults, "defaultDueDate");
        final AlertDialog dueDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((WheelView) dueDialog.findViewById(R.id.days)).setCurrentItem(3);
        dueDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MessageFormat.format(context.getString(R.string.DefaultDueDate_XDaysAfterCreation), 3),
                defaults.findPreference("defaultDueDate").getSummary().toString());

        final TaskEditorStandaloneActivity editor = Robolectric.buildActivity(TaskEditorStandaloneActivity.class,
                new Intent(context, TaskEditorStandaloneActivity.class).setAction("com.solroria.taskstodo.action.NEW_ITEM")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) editor.findViewById(R.id.EditTask_TitleField)).setText("Pay the rent");
        shadowOf(editor).clickMenuItem(905);

        final List<Task> tasks = TaskDatabase.getInstance(context).getTasks().toList(true);
        assertEquals(1, tasks.size());
        assertEquals(Priority.LOW, tasks.get(0).getPriority());
        assertEquals("Work", tasks.get(0).getCategory().getName());
        assertEquals(TaskState.STARTED, tasks.get(0).getState());
        assertTrue(tasks.get(0).getDueWholeDay());
        // The due time is the start of today plus 1 ms plus three days. If today starts at
        // 00:00:00.000, that is 00:00:00.001 three days later, stored as a whole-day date.
        assertEquals(TimeUtils.getTodayStartMillis() + 1 + 3 * DateUtils.DAY_IN_MILLIS, tasks.get(0).getDue().getTime());
    }

    @Test
    public void appearanceChangeReachesTheTaskRowAndIsBroadcast() {
        final Task overdue = new Task();
        overdue.setTitle("Return the books");
        // The app reads the clock through Robolectric, so "now" here is its clock, not the host's.
        overdue.setDue(new Date(ShadowSystem.currentTimeMillis() - 3 * 24 * 3600 * 1000L));
        // Due three days ago as a whole-day date, the task is overdue.
        overdue.setDueWholeDay(true);
        TaskDatabase.getInstance(context).saveTask(context, overdue);

        final PreferencesAppearanceActivity activity = Robolectric.buildActivity(PreferencesAppearanceActivity.class).setup().get();
        final Preference overdueRed = activity.findPreference("showOverdueRed");
        // One click turns the summary from its inactive text to its active text and sends the
        // ShowOverdueRedChanged broadcast.
        assertEquals(activity.getString(R.string.ShowOverdueRed_Summary_Inactive), overdueRed.getSummary().toString());
        clickPreference(activity, "showOverdueRed");
        assertEquals(activity.getString(R.string.ShowOverdueRed_Summary_Active), overdueRed.getSummary().toString());
        final List<Intent> sent = shadowOf((Application) RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals("com.solroria.taskstodo.ShowOverdueRedChanged", sent.get(sent.size() - 1).getAction());

        // Queries list 0, all tasks, and binds its first row, the overdue task, into a fresh row
        // view.
        final Cursor rows = TaskListFragment.query(context, 0, null);
        assertTrue(rows.moveToFirst());
        final TaskListAdapter adapter = new TaskListAdapter(context);
        final View row = adapter.newView(context, rows, new LinearLayout(context));
        adapter.bindView(row, context, rows);
        final TextView due = (TextView) row.findViewById(R.id.Due);
        // With the setting on, the overdue due date must be drawn in red.
        assertEquals(Color.RED, due.getCurrentTextColor());
    }

    @Test
    public void theListHeaderFollowsItsSettingOnReturnToTheMainScreen() throws Exception {
        final ActivityController<TaskActivity> main = Robolectric.buildActivity(TaskActivity.class).setup();
        final View header = main.get().findViewById(R.id.taskListHeader);
        // the page's loader reads on a background thread
        for (int i = 0; i < 200 && !"0/0".equals(((TextView) header.findViewById(R.id.FilterField)).getText().toString()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(View.VISIBLE, header.getVisibility());
        // The main screen is paused and stopped while another activity toggles showHeader. It is
        // then restarted and resumed, and the same header view must be hidden without the activity
        // being recreated.
        main.pause().stop();

        clickPreference(Robolectric.buildActivity(PreferencesAppearanceActivity.class).setup().get(), "showHeader");
        main.restart().resume();
        assertEquals(View.GONE, header.getVisibility());
    }

    @Test
    public void alertSettingsReachTheNotification() {
        final PreferencesAlertActivity activity = Robolectric.buildActivity(PreferencesAlertActivity.class).setup().get();
        clickPreference(activity, "vibration");
        // Position 2 of the vibration list is expected to give the "Four times" summary checked
        // below.
        choose(2);
        // The LED click is expected to leave lights off, which is checked on the notification
        // below.
        clickPreference(activity, "led");
        assertEquals("Four times", activity.findPreference("vibration").getSummary().toString());

        final Task task = new Task();
        task.setTitle("Call the plumber");
        task.setDue(new Date(System.currentTimeMillis() + 3 * 3600 * 1000L));
        task.setDueWholeDay(false);
        task.setAlarm(TaskAlarm.formatLabel(30, true));
        TaskDatabase.getInstance(context).saveTask(context, task);
        final Intent fired = shadowOf(shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE))
                .getNextScheduledAlarm().operation).getSavedIntent();
        new AlarmReceiver().onReceive(context, fired);

        final Notification notification = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification((int) task.getAlarmNotificationId().longValue());
        // The lights flag must be clear after the LED setting was changed.
        assertEquals(0, notification.flags & Notification.FLAG_SHOW_LIGHTS);
        // Four buzzes of 400 ms, each with its pause, after the leading pause.
        assertEquals(9, shadowOf((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).getPattern().length);
    }

    @Test
    public void freeBuildOffersTheLocalScreensButNotSync() {
        final PreferencesMainSinceHoneycombActivity activity = Robolectric.buildActivity(PreferencesMainSinceHoneycombActivity.class).setup().get();
        final ListAdapter headers = activity.getListAdapter();
        // Of the seven header rows, 0, 5 and 6 must be disabled and 1 and 3 enabled. Rows 2 and 4
        // are not checked.
        assertEquals(7, headers.getCount());
        assertFalse(headers.isEnabled(0));
        assertTrue(headers.isEnabled(1));
        assertTrue(headers.isEnabled(3));
        assertFalse(headers.isEnabled(5));
        assertFalse(headers.isEnabled(6));
    }
}
