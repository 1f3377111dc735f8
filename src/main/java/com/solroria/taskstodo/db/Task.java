/*
 * Builds and describes tasks on top of AbstractTask's stored fields. The no-argument constructor
 * gives fixed defaults, and createDefault overrides them from the task-default preferences. Typed
 * accessors turn the stored ordinals into Priority and TaskState. Formatting helpers give the due,
 * completed, changed and created texts for display, and copy gives a second Task object that
 * shares the referenced objects.
 */
package com.solroria.taskstodo.db;

import android.content.Context;
import android.text.format.DateUtils;

import com.solroria.taskstodo.alarm.TaskAlarm;
import com.solroria.taskstodo.R;
import com.solroria.taskstodo.preferences.DefaultTaskPreferences;
import com.solroria.util.AppLog;
import com.solroria.util.TimeUtils;

import java.util.Date;

/**
 * A task.
 */
public class Task extends AbstractTask<Task> implements Cloneable {

	/**
	 * The icon a notification shows for a task.
	 */
	public static final class Icon {
		public final int resId;

		Icon(int resId) {
			this.resId = resId;
		}
	}

	public Task(Long id, String title, Category category, Integer prio, Integer taskState, String note, Date due,
			Boolean dueWholeDay, String repetition, String alarm, Long alarmNotificationId, Date completed, Date deleted,
			Long parent, Long toodledoId, Long toodledoParent, Date toodledoSynced, Date toodledoDeleted, String gTasksId,
			String gTasksParent, String gTasksPosition, Boolean gTasksHidden, Date gTasksSynced, Date gTasksDeleted,
			Date created, Date changed) {
		super(id, title, category, prio, taskState, note, due, dueWholeDay, repetition, alarm, alarmNotificationId, completed,
				deleted, parent, toodledoId, toodledoParent, toodledoSynced, toodledoDeleted, gTasksId, gTasksParent,
				gTasksPosition, gTasksHidden, gTasksSynced, gTasksDeleted, created, changed);
	}

	public Task() {
		this(null, "", null, Integer.valueOf(Priority.VERY_HIGH.ordinal()), Integer.valueOf(TaskState.TODO.ordinal()), null,
				null, Boolean.TRUE, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null,
				null, new Date(), new Date());
	}

	/**
	 * A new task with the task-default preferences: category, priority, state, due date and time,
	 * repetition and alarm.
	 */
	public static Task createDefault(Context context) {
		Task task = new Task();
		task.setCategory(DefaultTaskPreferences.getDefaultCategory(context));
		task.setPrio(Integer.valueOf(DefaultTaskPreferences.getDefaultPriority(context)));
		task.setTaskState(Integer.valueOf(DefaultTaskPreferences.getDefaultTaskstate(context)));
		Integer dueDays = DefaultTaskPreferences.getDefaultDueDate(context);
		if (dueDays != null) {
			Date dueTime = getDefaultTime(context);
			// Today's start plus one millisecond plus whole days: with a default of 2 days, the
			// due day is 1 ms past today's start moved forward by 2 days, before any default time
			// is combined in.
			Date day = new Date(TimeUtils.getTodayStartMillis() + 1 + dueDays.longValue() * DateUtils.DAY_IN_MILLIS);
			task.setDue(dueTime == null ? day : TimeUtils.combineDateAndTime(day, dueTime));
			// Whole-day only when no default time is set; with a time, the due is that day at that
			// time.
			task.setDueWholeDay(Boolean.valueOf(dueTime == null));
		}
		task.setRepetition(DefaultTaskPreferences.getDefaultRepetition(context));
		Integer alertMinutes = DefaultTaskPreferences.getDefaultRelativeAlertTime(context);
		// Without a relative alert preference the alarm stays null; otherwise the minutes become a
		// label through TaskAlarm.formatLabel.
		task.setAlarm(alertMinutes == null ? null : TaskAlarm.formatLabel(alertMinutes, true));
		return task;
	}

	/**
	 * The default time of day for a due date, or null if there is none.
	 */
	public static Date getDefaultTime(Context context) {
		return DefaultTaskPreferences.getDefaultDueTime(context);
	}

	/**
	 * The due date as the widget shows it: yesterday, today and tomorrow by name, other days as a
	 * date; the time follows unless onlyDate. The day bounds are the last milliseconds of each day.
	 */
	public static CharSequence formatDue(Context context, Long due, boolean onlyDate, long dayBeforeYesterday, long yesterday,
			long today, long tomorrow) {
		if (due == null) return "";
		String day;
		// Each range excludes its lower bound and includes its upper one: a due equal to
		// yesterday's last millisecond counts as yesterday, one ms later as today. Anything up to
		// dayBeforeYesterday or after tomorrow falls through to the numeric date.
		if (due.longValue() > dayBeforeYesterday && due.longValue() <= yesterday) {
			day = context.getString(R.string.Due_Yesterday);
		} else if (due.longValue() > yesterday && due.longValue() <= today) {
			day = context.getString(R.string.Due_Today);
		} else if (due.longValue() > today && due.longValue() <= tomorrow) {
			day = context.getString(R.string.Due_Tomorrow);
		} else {
			day = DateUtils.formatDateTime(context, due.longValue(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NUMERIC_DATE);
		}
		// Without onlyDate the time is appended after a space, so a due at 10:00 today reads as
		// the today label, a space, then the formatted 10:00.
		return onlyDate ? day : day + " " + DateUtils.formatDateTime(context, due.longValue(), DateUtils.FORMAT_SHOW_TIME);
	}

	public final Priority getPriority() {
		// Priority.fromOrdinal indexes values() directly, so a stored prio outside 0..3 throws
		// instead of returning null.
		return getPrio() == null ? null : Priority.fromOrdinal(getPrio().intValue());
	}

	public final TaskState getState() {
		return getTaskState() == null ? null : TaskState.fromOrdinal(getTaskState().intValue());
	}

	public final boolean isCompleted() {
		// Compares the stored ordinal with DONE's, so a null state counts as not completed.
		return getTaskState() != null && getTaskState().intValue() == TaskState.DONE.ordinal();
	}

	public final boolean isDeleted() {
		return getDeleted() != null;
	}

	/**
	 * Whether the remote copy is marked deleted, as Google Tasks takes it; null when it is not.
	 */
	public final Boolean getRemoteDeleted() {
		// Only the Google Tasks deleted stamp is consulted; the Toodledo one has no effect on the
		// result.
		return getGTasksDeleted() == null ? null : Boolean.TRUE;
	}

	public final String getCategoryName() {
		return getCategory() == null ? null : getCategory().getName();
	}

	public final Icon getIcon() {
		TaskState state = getState();
		return new Icon((state == null ? TaskState.TODO : state).iconRes);
	}

	public final CharSequence getCompletedText(Context context) {
		return TimeUtils.formatDate(context, getCompleted(), null);
	}

	public final CharSequence getChangedText(Context context) {
		return TimeUtils.formatDate(context, getChanged(), null);
	}

	public final CharSequence getCreatedText(Context context) {
		return TimeUtils.formatDate(context, getCreated(), null);
	}

	public final void initCreatedDate() {
		created = new Date();
	}

	public final void initChangedDate() {
		changed = new Date();
	}

	// shallow copy through Object.clone()
	public final Task copy() {
		try {
			// Fields are copied by reference, so the Date and Category objects are the same ones
			// the original holds.
			return (Task) super.clone();
		} catch (Exception e) {
			AppLog.ignored(e);

			throw new IllegalStateException(e);
		}
	}

	@Override
	public String toString() {
		// A task with id 7 titled Shop gives "7 / Shop"; an unsaved task starts with "null".
		return getId() + " / " + getTitle();
	}
}
