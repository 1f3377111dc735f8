/*
 * Models a task's relative alarm as a number of minutes before due plus an active flag, stored on
 * the task as a text label that formatLabel writes and fromTask parses back. computeAlarmTime
 * derives the firing time from the due date, the whole-day flag and the minutes. refresh
 * recomputes the active flag from that time and from the task's state, writing the label back if
 * it changed. save then either schedules an RTC_WAKEUP broadcast to AlarmReceiver through
 * AlarmManager or cancels it. The pending intent is keyed by the task's alarm notification id,
 * which ensureId assigns once, so scheduling and cancelling target the same intent.
 */
package com.solroria.taskstodo.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.format.DateUtils;
import android.text.format.Time;

import com.solroria.taskstodo.db.Task;
import com.solroria.taskstodo.preferences.AlarmSettings;
import com.solroria.util.AppLog;
import com.solroria.util.ObjectUtils;
import com.solroria.util.StringUtils;
import com.solroria.util.TimeUtils;

import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class TaskAlarm {
    /**
     * Null means the task has no alarm; describe then yields "None".
     */
    public Integer minutesBefore = null;
    private boolean active = false;
    /**
     * The task whose label refresh reads and rewrites.
     */
    final Task task;

    private TaskAlarm(Task task) {
        this.task = task;
    }

    public TaskAlarm(Task task, final Integer minutesBefore, boolean active) {
        this.task = task;
        this.minutesBefore = minutesBefore;
        this.active = active;
    }

    public final String describe() {
        return formatLabel(this.minutesBefore, this.active);
    }

    /**
     * For example, (1, true) gives "active alarm 1 minute before due", (500, false) gives
     * "inactive alarm 500 minutes before due", and a null minutes value gives "None".
     */
    public static String formatLabel(Integer minutesBefore, boolean active) {
        return minutesBefore == null ?
                "None" : //NON-NLS
                (active ? "active alarm " : "inactive alarm ") + minutesBefore + (minutesBefore == 1 ? " minute" : " minutes") + " before due"; //NON-NLS
    }

    /**
     * A null label or one that does not match, including "None", yields an inactive alarm with no
     * minutes.
     */
    public static TaskAlarm fromTask(final Task task) {
        final TaskAlarm result;

        final String label = task.getAlarm();

        if (label == null) {
            result = new TaskAlarm(task);
        } else {
            // Example: 'inactive alarm 500 minutes before due'
            final Pattern pattern = Pattern.compile("(in)?active\\s+alarm\\s+([0-9]+)\\s+minute(s)?\\s+before\\s+due"); //NON-NLS
            final Matcher matcher = pattern.matcher(label);
            if (matcher.matches()) {
                // the first matched group is "in" for an inactive alarm, null for an active one
                final boolean active = !"in".equals(matcher.group(1));
                final String minutesBeforeValue = matcher.group(2);
                // Group 2 only matches digits, so it is never blank; a digit run too large for an
                // int makes Integer.valueOf throw NumberFormatException.
                final Integer minutesBefore = StringUtils.isBlank(minutesBeforeValue) ? null : Integer.valueOf(minutesBeforeValue);
                result = new TaskAlarm(task, minutesBefore, active);
            } else {
                result = new TaskAlarm(task);
            }
        }

        return result;
    }

    /**
     * Relies on formatLabel's wording: "inactive alarm ..." does not start with "active", so it
     * counts as inactive.
     */
    public static boolean isActiveLabel(final String alarmLabel) {
        return alarmLabel != null && alarmLabel.startsWith("active");
    }

    public final Date getAlarmTime(final Context context) {
        return computeAlarmTime(context, task == null ? null : task.getDue(),
                task == null ? null : task.getDueWholeDay(), minutesBefore);
    }

    /**
     * For a whole day task, the time of day is taken from the whole day alarm time
     * (see {@link AlarmSettings#getWholeDayAlarmTime(android.content.Context)}) before the minutes are subtracted.
     */
    public static Date computeAlarmTime(final Context context, final Date due, Boolean dueWholeDay, final Integer minutesBefore) {
        final Date result;
        // With a due time of 09:00 and 30 minutes, the result is 08:30 on the due day. For a
        // whole-day task with a whole-day alarm time of 00:30 and 60 minutes, the time is first
        // set to 00:30 on the due day, giving 23:30 on the day before.
        if (minutesBefore == null || due == null) {
            result = null;
        } else {
            Time alarmTime = new Time();
            alarmTime.set(due.getTime());

            if (dueWholeDay != null && dueWholeDay) {
                Date wholeDayAlarmTime = AlarmSettings.getWholeDayAlarmTime(context);
                alarmTime.second = wholeDayAlarmTime.getSeconds();
                alarmTime.minute = wholeDayAlarmTime.getMinutes();
                alarmTime.hour = wholeDayAlarmTime.getHours();
            }

            // MINUTE_IN_MILLIS is a long, so the product is computed in long arithmetic and large
            // offsets do not overflow int.
            alarmTime.set(TimeUtils.toMillisAllDay(alarmTime) - minutesBefore.intValue() * DateUtils.MINUTE_IN_MILLIS);

            result = new Date(TimeUtils.toMillisAllDay(alarmTime));
        }

        return result;
    }

    /**
     * Sets or cancels the alarm (depending on {@link #active})
     */
    public final boolean save(final Context context) {
        // refresh runs first, so active is true only when a future alarm time exists; that
        // guarantees alarmTime below is not null when scheduling.
        final boolean alarmUpdated = refresh(context);
        if (active) {
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            PendingIntent alarmIntent = buildPendingIntent(context);
            Date alarmTime = getAlarmTime(context);
            // Setting an alarm for a matching PendingIntent replaces any alarm already scheduled
            // for it, so saving again reschedules rather than duplicates.
            am.set(AlarmManager.RTC_WAKEUP, alarmTime.getTime(), alarmIntent);
            AppLog.info("Alarm for task " + task.getId() + " '" + task.getTitle() + "' set to " + alarmTime + ' ' + alarmTime.getTime()); //NON-NLS

        } else {
            cancel(context);
        }

        return alarmUpdated;
    }

    /**
     * @return True if the task's alarm label has been updated; false otherwise
     */
    public final boolean refresh(final Context context) {
        final Date computedAlarmTime = getAlarmTime(context);
        // Active only when the alarm time is now or later and the task is stored, neither deleted
        // nor completed.
        active = computedAlarmTime != null
                && !computedAlarmTime.before(new Date())
                && !task.isDeleted()
                && task.getId() != null //we need the task id for the PendingIntent
                && !task.isCompleted();

        boolean alarmUpdated = false;

        if (task != null) {
            final String computedAlarmLabel = describe();
            // A missing label is compared as "None", so a task without a label and an alarm
            // without minutes count as equal and trigger no update.
            final String taskAlarmLabel = task.getAlarm() == null ? "None" : task.getAlarm(); //NON-NLS
            final boolean computedAlarmIsDifferent = !ObjectUtils.equalsNullSafe(computedAlarmLabel, taskAlarmLabel);
            alarmUpdated = computedAlarmIsDifferent;
            if (computedAlarmIsDifferent) {
                task.setAlarm(computedAlarmLabel);
            }
        }

        return alarmUpdated;
    }

    public final void cancel(final Context context) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent = buildPendingIntent(context);
        am.cancel(pendingIntent);
        AppLog.info("Alarm for task " + task.getId() + " '" + task.getTitle() + "' has been canceled"); //NON-NLS
    }

    private PendingIntent buildPendingIntent(final Context context) {
        // The id is assigned before building, so the action and the extra read by AlarmReceiver
        // always carry a value.
        ensureId(task);

        final Intent taskToDoAlarmIntent = new Intent(context, AlarmReceiver.class);
        taskToDoAlarmIntent.setAction("com.solroria.taskstodo.TaskToDoAlarm" + task.getAlarmNotificationId()); // to not override existing intent
        taskToDoAlarmIntent.putExtra("com.solroria.taskstodo.TaskID", task.getId());
        taskToDoAlarmIntent.putExtra("com.solroria.taskstodo.AlarmNotificationID", task.getAlarmNotificationId());

        // cancel rebuilds an identical intent, so it matches the PendingIntent scheduled by save;
        // FLAG_UPDATE_CURRENT refreshes that intent's extras instead of creating a new one.
        return PendingIntent.getBroadcast(context, 0, taskToDoAlarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static void ensureId(final Task task) {
        if (task.getAlarmNotificationId() == null) {
            task.setAlarmNotificationId(uniqueId());
        }
    }

    /**
     * synchronized, plus waiting until nanoTime moves past the sampled value, means the next
     * caller in this process samples a later value, so ids from consecutive calls differ.
     */
    private static synchronized long uniqueId() {
        final long nanoTime = System.nanoTime();
        // The loop polls every 10 ms; an interruption is ignored and polling continues.
        while (nanoTime == System.nanoTime()) {
            try {
                //noinspection BusyWait
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // noop
            }
        }
        return nanoTime;
    }

    @Override
    public final String toString() {
        return describe();
    }

    @Override
    public final boolean equals(final Object obj) {
        boolean equal = false;

        if (obj instanceof TaskAlarm) {
            final TaskAlarm other = (TaskAlarm) obj;
            // Compares task, minutes and active flag; hashCode uses only minutesBefore, which
            // equal objects always share.
            equal = (task == other.task || (task != null && task.equals(other.task)))
                    && ObjectUtils.equalsNullSafe(minutesBefore, other.minutesBefore)
                    && active == other.active;
        }
        return equal;
    }

    @Override
    public final int hashCode() {
        return ObjectUtils.hashCodeOrZero(minutesBefore);
    }
}
