/*
 * Time-of-day picker seeded from a stored time. getDateTime merges the picked hour and minute into
 * that stored date, and every change on the picker notifies the listeners.
 */
package com.solroria.taskstodo.ui.dialog.datetime;

import android.content.Context;
import android.text.format.DateFormat;
import android.text.format.Time;
import android.widget.TimePicker;

import com.solroria.taskstodo.R;
import com.solroria.util.TimeUtils;

/**
 * Picker for a time of day. The date part of the time set is kept.
 */
public class DateTimeViewTime extends DateTimeView<DateTimeViewTime> {
    protected TimePicker timePicker;
    /**
     * Holds the date part and the starting time; the picker holds the hour and minute being
     * edited.
     */
    private Time dateTime = TimeUtils.now();

    public DateTimeViewTime(Context context) {
        super(context, R.layout.date_time_view_time);
        timePicker = (TimePicker)findViewById(R.id.TimePicker);
        // Follows the device's 12 or 24 hour setting.
        timePicker.setIs24HourView(Boolean.valueOf(DateFormat.is24HourFormat(context)));
        timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                notifyListeners();
            }
        });
        setDateTime(dateTime);
    }

    @Override
    public void setDateTime(Time time) {
        dateTime = TimeUtils.copyOrNow(time);
        // The result carries a time of day, so it is never all day.
        dateTime.allDay = false;
        timePicker.setCurrentHour(Integer.valueOf(dateTime.hour));
        timePicker.setCurrentMinute(Integer.valueOf(dateTime.minute));
    }

    @Override
    public Time getDateTime() {
        final Time time = new Time(dateTime);
        time.hour = timePicker.getCurrentHour().intValue();
        time.minute = timePicker.getCurrentMinute().intValue();
        // Clears the seconds: a stored 14:35:48 with 9:05 picked gives 9:05:00 on the stored date.
        time.second = 0;
        return time;
    }

    @Override
    public int getDeleteResourceId() {
        // The negative button clears the time, so it is labelled as making the date all day.
        return R.string.DateTimeButtons_IsAllDay;
    }
}
