/*
 * Keeps a task's due date and time as separate state: a date-only Time, a separate hour and
 * minute, an all-day flag and a cleared flag. It shows that state on two buttons and turns button
 * clicks into listener callbacks. The setters and apply methods each end in updateLabels, which
 * redraws both labels and then sends onDateTimeChanged to every listener. The createDateDialog and
 * createTimeDialog methods build the picker fragments, seeded from the current state.
 */
package com.solroria.taskstodo.ui.dialog.datetime;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.solroria.taskstodo.R;
import com.solroria.taskstodo.db.Task;
import com.solroria.util.TimeUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Shows a date button and a time button and notifies its listeners when one of them is
 * clicked or when the date or time changes.
 */
public class DateTimeButtons extends LinearLayout {

    /**
     * The editable time
     */
    protected final Time time=new Time();
    /**
     * The editable hour
     */
    protected int hour=0;
    /**
     * The editable minute
     */
    protected int minute=0;
    /**
     * true if this view has been cleared, false otherwise.
     */
    protected boolean noDateSet=true;

    /**
     * True if the picker shows only a date, false otherwise.
     */
    protected boolean allDay=true;

    protected final Button dateButton;
    protected final Button timeButton;

    /**
     * The layout is inflated into this view itself. At this point no listener is registered, so
     * the initial notification reaches nobody.
     */
    public DateTimeButtons(final Context context, AttributeSet attributeSet){
        super(context, attributeSet);
        setOrientation(HORIZONTAL);
        ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.date_time_buttons, this, true);

        dateButton=(Button)findViewById(R.id.DateButton);
        timeButton=(Button)findViewById(R.id.TimeButton);
        dateButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyDateClicked();
            }
        });
        timeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyTimeClicked();
            }
        });
        // In the layout editor the starting date is skipped, which avoids looking up a default
        // time through Task.
        if(!isInEditMode()) {
            // start with the current date
            setDateAndTime(new Date(), allDay);
        }
    }

    public DateTimeButtons(final Context context){
        this(context, null);
    }

    /**
     * The date dialog is seeded with the stored date alone, without the separate hour and minute.
     */
    public final DateTimeViewCalendarDialogFragment createDateDialog(Fragment targetFragment, int requestId, Bundle extras){
        DateTimeViewCalendarDialogFragment fragment=new DateTimeViewCalendarDialogFragment();
        fragment.setTargetFragment(targetFragment, requestId);
        fragment.withArguments(extras);
        fragment.withArg("TitleTextResource", Integer.valueOf(R.string.EditTask_DueDate));
        fragment.setInitialDateTime(time);
        return fragment;
    }

    public final DateTimeViewTimeDialogFragment createTimeDialog(Fragment targetFragment, int requestId, Bundle extras){
        DateTimeViewTimeDialogFragment fragment=new DateTimeViewTimeDialogFragment();
        fragment.setTargetFragment(targetFragment, requestId);
        fragment.withArguments(extras);
        fragment.withArg("TitleTextResource", Integer.valueOf(R.string.EditTask_DueTime));
        // The time dialog gets getDateTime(), which merges the stored hour and minute into the
        // date.
        fragment.setInitialDateTime(getDateTime());
        return fragment;
    }

    public void setTextSize(float textSize){
        dateButton.setTextSize(textSize);
        timeButton.setTextSize(textSize);
    }


    /**
     * @param date     if null, clear the existing date in this view
     * @param isAllDay if true, ignore the time portion of date
     */
    public void setDateAndTime(final Date date, final boolean isAllDay) {
        // A null date clears the view; otherwise it is wrapped in a Time whose allDay flag comes
        // from isAllDay.
        if (date == null) {
            setDateAndTime(null);
        }else{
            Time time=new Time();
            time.set(date.getTime());
            time.allDay=isAllDay;
            setDateAndTime(time);
        }
    }

    /**
     * Returns a new Time built from the stored date plus the separate hour and minute, with allDay
     * forced to false, so a time of day is always present even in all-day mode.
     */
    public Time getDateTime() {
        Time dateTime=new Time(time);
        dateTime.allDay=false;
        dateTime.hour = hour;
        dateTime.minute = minute;
        return dateTime;
    }

    public Date getChosenDateTime(){
        // Because getDateTime always includes the hour and minute, an all-day choice still carries
        // that time of day; callers get the all-day flag separately.
        return noDateSet ? null : new Date(TimeUtils.toMillisAllDay(getDateTime()));
    }

    public final boolean isAllDay() {
        return allDay;
    }

    /**
     * Previous time is discarded.  Fields are set to default values
     *
     * @param time Sets the time (and all day); if null, the view is cleared
     */
    public void setDateAndTime(Time time) {
        if (time == null) {
            noDateSet = true;
            Date date=Task.getDefaultTime(getContext());
            Time now=new Time();
            now.setToNow();
            if(date!=null){
                now.set(date.getTime());
            }
            this.hour = now.hour;
            this.minute = now.minute;
            this.allDay = true;
        } else {
            noDateSet = false;
            this.time.set(time);
            TimeUtils.normalizeAllDay(this.time);
            // The hour and minute come from the argument, not from the normalized copy, because
            // normalizing an all-day value may drop its time of day.
            this.hour = time.hour;
            this.minute = time.minute;
            this.allDay = time.allDay;
        }
        updateLabels();
    }

    /**
     * A non-null time stores its hour and minute, clears all-day mode and marks a date as set. A
     * null time switches to all-day mode and keeps the old hour and minute for later.
     */
    public final void applyTime(Time newTime) {
        if (newTime != null && noDateSet) {
            noDateSet = false;
        }
        // The chained assignment keeps the stored date's allDay flag and the view's allDay field
        // equal.
        time.allDay = allDay = newTime == null;
        if (newTime != null) {
            hour = newTime.hour;
            minute = newTime.minute;
        }
        updateLabels();
    }

    /**
     * Only the year, month and day are copied, so the hour, minute and all-day mode survive a date
     * change. A null date clears the view but leaves the old date fields in place.
     */
    public final void applyDate(Time newTime) {
        noDateSet = newTime == null;
        if (newTime != null) {
            time.year = newTime.year;
            time.month = newTime.month;
            time.monthDay = newTime.monthDay;
            TimeUtils.normalizeAllDay(time);
        }
        updateLabels();
    }

    /**
     * Every label refresh ends by notifying listeners, so each setter and apply method produces
     * exactly one onDateTimeChanged round.
     */
    private void updateLabels() {
        if (noDateSet) {
            dateButton.setText(R.string.DateTimeButtons_NoDateSet);
            timeButton.setText(R.string.DateTimeButtons_NoTimeSet);
        } else {
            dateButton.setText(DateUtils.formatDateTime(getContext(), TimeUtils.toMillisAllDay(time), DateUtils.FORMAT_SHOW_WEEKDAY
                    | DateUtils.FORMAT_SHOW_DATE
                    | DateUtils.FORMAT_ABBREV_WEEKDAY
                    | DateUtils.FORMAT_ABBREV_MONTH));
            if (allDay) {
                timeButton.setText(R.string.DateTimeButtons_IsAllDay);
            } else {
                // The system's 24-hour setting picks between a form such as 14:30 and one such as
                // 2:30 PM.
                final int timeFormatFlags = DateFormat.is24HourFormat(getContext()) ? DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_24HOUR : DateUtils.FORMAT_SHOW_TIME;
                Time dateTime=new Time(time);
                dateTime.allDay=false;
                dateTime.hour=hour;
                dateTime.minute=minute;
                timeButton.setText(DateUtils.formatDateTime(getContext(), TimeUtils.toMillisAllDay(dateTime), timeFormatFlags));
            }
        }
        notifyListeners();
    }

    public interface DateTimeListener{

        /**
         * The date button has been clicked
         */
        public void onDateClicked();

        /**
         * The time button has been clicked
         */
        public void onTimeClicked();
        /**
         * The date or time changed
         */
        public void onDateTimeChanged(Date date, boolean allDay);
    }

    /**
     * Listeners are kept in the order they were added and called in that order. Duplicates are not
     * filtered, and there is no way to remove one.
     */
    private final List<DateTimeListener> listeners=new ArrayList<DateTimeListener>();

    public final void addListener(DateTimeListener dateTimeListener){
        listeners.add(dateTimeListener);
    }

    private void notifyListeners(){
        for(DateTimeListener listener : listeners){
            listener.onDateTimeChanged(getChosenDateTime(), allDay);
        }
    }

    protected final void notifyDateClicked(){
        for(DateTimeListener listener : listeners){
            listener.onDateClicked();
        }
    }

    protected final void notifyTimeClicked(){
        for(DateTimeListener listener : listeners){
            listener.onTimeClicked();
        }
    }
}
