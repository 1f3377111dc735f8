/*
 * Tests the task alarm path with Robolectric. Saving a task with a due time and an alarm label
 * registers an alarm with the AlarmManager. The intent stored in that alarm is then delivered by
 * hand to AlarmReceiver, which posts the notification. Through shadows, the tests read the
 * scheduled alarm, the posted notification and its delete and content intents, then pass those
 * intents on to NotificationCanceledReceiver or to TaskActivity. setUp takes the application
 * context, the alarm service and the shared TaskDatabase instance before each test.
 */
package com.solroria.taskstodo.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.solroria.taskstodo.R;

import com.solroria.taskstodo.db.Task;
import com.solroria.taskstodo.db.TaskDatabase;
import com.solroria.taskstodo.db.TaskState;
import com.solroria.taskstodo.ui.task.TaskActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.Calendar;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class TaskAlarmTest {
    /**
     * The URI is stored as the alert sound preference and also registered with the media player
     * shadow.
     */
    private static final String SOUND = "content://media/internal/audio/media/7";
    private Context context;
    private AlarmManager alarmManager;
    private TaskDatabase db;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        db = TaskDatabase.getInstance(context);
    }

    /**
     * Saves a timed task, not a whole-day one, due at the given date with an alarm label for the
     * given minutes before due. The tests expect saveTask to give the task an id and to schedule
     * the alarm.
     */
    private Task saveTaskWithAlarm(final Date due, final int minutesBefore) {
        final Task task = new Task();
        task.setTitle("Call the plumber");
        task.setNote("about the sink");
        task.setDue(due);
        task.setDueWholeDay(false);
        task.setAlarm(TaskAlarm.formatLabel(minutesBefore, true));
        db.saveTask(context, task);
        return task;
    }

    @Test
    public void savingSchedulesTheAlarmAndCompletingCancelsIt() {
        // A due time three hours ahead keeps a 30-minute alarm in the future.
        final Date due = new Date(System.currentTimeMillis() + 3 * 3600 * 1000L);
        final Task task = saveTaskWithAlarm(due, 30);

        final ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarmManager).getNextScheduledAlarm();
        assertNotNull(alarm);
        // The due time is cut to whole seconds before the lead is subtracted. For example, a task
        // due at 10:00:00.750 gets a trigger at 09:30:00.000.
        assertEquals(due.getTime() / 1000 * 1000 - 30 * 60 * 1000L, alarm.getTriggerAtMs());
        assertEquals(AlarmReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        // Saving the task again as done, with a completion date, must cancel the alarm. The stored
        // label is kept but marked inactive.
        task.setTaskState(TaskState.DONE.ordinal());
        task.setCompleted(new Date());
        db.saveTask(context, task);
        assertNull(shadowOf(alarmManager).getNextScheduledAlarm());
        assertEquals("inactive alarm 30 minutes before due", db.getTask(task.getId()).getAlarm());
    }

    @Test
    public void pastAlarmIsNotScheduled() {
        // A task due in 10 minutes with a 30-minute lead puts the alarm 20 minutes in the past, so
        // no alarm is registered.
        saveTaskWithAlarm(new Date(System.currentTimeMillis() + 10 * 60 * 1000L), 30);
        assertNull(shadowOf(alarmManager).getNextScheduledAlarm());
    }

    @Test
    public void wholeDayTaskTakesTheWholeDayAlarmTime() {
        final Calendar wholeDayTime = Calendar.getInstance();
        // The stored value is a full timestamp, but the result below depends only on its time of
        // day, 07:15.
        wholeDayTime.set(2000, 0, 1, 7, 15, 0);
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("wholeDayAlarmTime", String.valueOf(wholeDayTime.getTimeInMillis())).commit();
        final Calendar due = Calendar.getInstance();
        // Calendar months are zero-based, so 5 is June.
        due.set(2030, 5, 10, 0, 0, 0);

        // Worked through: 07:15 on 10 June 2030 minus the 15-minute lead gives the expected 07:00
        // that day.
        final Date alarmTime = TaskAlarm.computeAlarmTime(context, due.getTime(), true, 15);

        final Calendar expected = Calendar.getInstance();
        expected.set(2030, 5, 10, 7, 0, 0);
        // Calendar.getInstance keeps the current milliseconds, so both sides are compared in whole
        // seconds.
        assertEquals(expected.getTimeInMillis() / 1000, alarmTime.getTime() / 1000);
    }

    @Test
    public void firingPostsTheNotificationAndDismissingStopsTheSound() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("alertSound", SOUND).commit();
        // Registers the sound with the shadow as 60000 ms long with no preparation delay, so the
        // player the alarm creates can be prepared and started.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, Uri.parse(SOUND)), new ShadowMediaPlayer.MediaInfo(60000, 0));
        final MediaPlayer[] player = new MediaPlayer[1];
        // Captures the MediaPlayer the alarm creates so its state can be checked later. The array
        // lets the lambda assign it.
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player[0] = mediaPlayer);
        final Task task = saveTaskWithAlarm(new Date(System.currentTimeMillis() + 3 * 3600 * 1000L), 30);

        final Intent fired = shadowOf(shadowOf(alarmManager).getNextScheduledAlarm().operation).getSavedIntent();
        // Delivers the stored intent directly, as the alarm manager would when the alarm fires.
        new AlarmReceiver().onReceive(context, fired);

        final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is looked up by the task's alarm notification id, narrowed to int.
        final int notificationId = (int) task.getAlarmNotificationId().longValue();
        final Notification notification = shadowOf(notificationManager).getNotification(notificationId);
        assertNotNull(notification);
        assertEquals("Call the plumber", notification.tickerText.toString());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player[0]).getState());

        // Delivering the delete intent, which is sent when the notification is dismissed, must
        // take the player to END, the state after it is released.
        final Intent dismissed = shadowOf(notification.deleteIntent).getSavedIntent();
        new NotificationCanceledReceiver().onReceive(context, dismissed);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player[0]).getState());
    }

    @Test
    public void tappingTheNotificationOpensTheTaskAndDismissesIt() throws Exception {
        final Task task = saveTaskWithAlarm(new Date(System.currentTimeMillis() + 3 * 3600 * 1000L), 30);
        new AlarmReceiver().onReceive(context, shadowOf(shadowOf(alarmManager).getNextScheduledAlarm().operation).getSavedIntent());
        final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        final int notificationId = (int) task.getAlarmNotificationId().longValue();
        final Intent tapped = shadowOf(shadowOf(notificationManager).getNotification(notificationId).contentIntent).getSavedIntent();

        // The notification's content intent is expected to start TaskActivity showing this task.
        final TaskActivity activity = Robolectric.buildActivity(TaskActivity.class, tapped).setup().get();
        final EditText title = (EditText) activity.findViewById(R.id.EditTask_TitleField);
        // the editor's loader reads on a background thread
        for (int i = 0; i < 200 && title.getText().length() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Opening the task from the notification must also remove the notification.
        assertNull(shadowOf(notificationManager).getNotification(notificationId));
        assertEquals("Call the plumber", title.getText().toString());
    }
}
