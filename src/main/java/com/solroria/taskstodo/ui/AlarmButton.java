package com.solroria.taskstodo.ui;

import android.content.Context;
import android.text.format.Time;
import android.util.AttributeSet;
import android.widget.Button;

import com.solroria.taskstodo.R;
import com.solroria.taskstodo.alarm.TaskAlarm;
import com.solroria.taskstodo.db.Task;

import java.text.MessageFormat;
import java.util.Date;

/**
 * Shows a task's alarm as minutes before due. The due date and whole-day flag are kept so that the
 * alarm dialog can show the resulting alarm time.
 */
public class AlarmButton extends Button {
	private Integer minutesBefore = null;
	private Date due = null;
	private boolean dueWholeDay = true;

	public AlarmButton(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		setAlarm(null);
	}

	public final void setAlarm(final Date due, final boolean dueWholeDay, final Integer minutesBefore) {
		setDueDate(due, dueWholeDay);
		setAlarm(minutesBefore);
	}

	/**
	 * @param minutesBefore minutes before due, or null for no alarm
	 */
	public final void setAlarm(final Integer minutesBefore) {
		this.minutesBefore = minutesBefore;
		setText(minutesBefore == null ? getContext().getString(R.string.noAlert) : getAlarmText(getContext(), minutesBefore.intValue()));
	}

	public final void setDueDate(final Date due, final boolean dueWholeDay) {
		this.due = due;
		this.dueWholeDay = dueWholeDay;
	}

	public final int getMinutesBeforeDue() {
		return minutesBefore == null ? 0 : minutesBefore.intValue();
	}

	/**
	 * @return the due time (all day for a whole-day task), or null without a due date
	 */
	public final Time getDueTime() {
		if (due == null) {
			return null;
		}
		final Time time = new Time();
		time.set(due.getTime());
		time.allDay = dueWholeDay;
		return time;
	}

	public final TaskAlarm getAlarm(final Task task) {
		return new TaskAlarm(task, minutesBefore, minutesBefore != null);
	}

	public static String getAlarmText(final Context context, final int minutesBefore) {
		return formatRelativeAlarm(context, minutesBefore / (60 * 24), (minutesBefore / 60) % 24, minutesBefore % 60);
	}

	/**
	 * E.g. 1, 2, 5 gives "1 day 2 hours 5 minutes before due"; all 0 gives "at due time".
	 */
	public static String formatRelativeAlarm(final Context context, final int days, final int hours, final int minutes) {
		if (days == 0 && hours == 0 && minutes == 0) {
			return context.getString(R.string.AlarmButton_AtDueTime);
		}
		return MessageFormat.format(context.getString(R.string.AlarmButton_BeforeDue), Integer.valueOf(days), Integer.valueOf(hours),
				Integer.valueOf(minutes)).replaceAll("\\s+", " ").trim();
	}
}
