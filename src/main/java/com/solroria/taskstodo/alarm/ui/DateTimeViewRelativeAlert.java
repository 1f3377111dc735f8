/*
 * Picks a relative alarm offset with three cyclic wheels for days (0–100), hours (0–23) and
 * minutes (0–59). Together they encode a number of minutes before due. Any wheel change calls
 * updateViews, which recomputes the total, refreshes the relative text and shows the resulting
 * alarm time through TaskAlarm.computeAlarmTime for the due date passed to setDateTime.
 * updateSetPanel then hides the descriptive texts on short landscape screens. setMinutes does the
 * reverse of updateViews, splitting a total into wheel positions.
 */
package com.solroria.taskstodo.alarm.ui;

import android.content.Context;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.solroria.taskstodo.R;
import com.solroria.taskstodo.alarm.TaskAlarm;
import com.solroria.taskstodo.ui.AlarmButton;
import com.solroria.taskstodo.ui.dialog.datetime.DateTimeView;
import com.solroria.util.DisplayUtils;
import com.solroria.util.TimeUtils;

import java.util.Date;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.NumericWheelAdapter;

public class DateTimeViewRelativeAlert extends DateTimeView<DateTimeViewRelativeAlert> {
// ------------------------------ FIELDS ------------------------------

    protected WheelView dayWheel;
    protected WheelView hourWheel;
    protected WheelView minuteWheel;
    protected TextView relativeAlarmText;
    protected TextView dueLabel;
    protected TextView dueText;
    protected TextView resultingAlarmTimeLabel;
    protected TextView resultingAlarmTime;

    /**
     * Total offset in minutes; it starts at 10 until setMinutes is called and is rewritten from
     * the wheels by updateViews.
     */
    private int minutes = 10;
    /**
     * Due date and time; null means the task has no due date.
     */
    private Time dateTime = null;
    /**
     * Set by setDueVisibility; updateSetPanel shows the due fields only with this.
     */
    private int dueVisibility = View.VISIBLE;

// --------------------------- CONSTRUCTORS ---------------------------

    public DateTimeViewRelativeAlert(final Context context) {
        super(context, R.layout.date_time_view_relative_alarm);
        initViews();
    }

    public DateTimeViewRelativeAlert(final Context context, final AttributeSet attrs) {
        super(context, attrs, R.layout.date_time_view_relative_alarm);
        initViews();
    }

    /**
     * Must run in the constructors before any setter, because setDateTime, setMinutes and
     * updateViews all dereference these views.
     */
    private void initViews() {
        dayWheel = (WheelView) findViewById(R.id.Day);
        dayWheel.setCyclic(true);
        final NumericWheelAdapter dayAdapter = new NumericWheelAdapter(getContext(), 0, 100);
        dayWheel.setViewAdapter(dayAdapter);
        dayWheel.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(final WheelView wheel, final int oldValue, final int newValue) {
                // Only a real change of position triggers a recomputation.
                if (oldValue != newValue) {
                    updateViews();
                }
            }
        });

        hourWheel = (WheelView) findViewById(R.id.Hour);
        hourWheel.setCyclic(true);
        final NumericWheelAdapter hourAdapter = new NumericWheelAdapter(getContext(), 0, 23);
        hourWheel.setViewAdapter(hourAdapter);
        hourWheel.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(final WheelView wheel, final int oldValue, final int newValue) {
                if (oldValue != newValue) {
                    updateViews();
                }
            }
        });

        minuteWheel = (WheelView) findViewById(R.id.Minute);
        minuteWheel.setCyclic(true);
        // "%02d" pads the minutes to two digits.
        final NumericWheelAdapter minuteAdapter = new NumericWheelAdapter(getContext(), 0, 59, "%02d");
        minuteWheel.setViewAdapter(minuteAdapter);
        minuteWheel.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(final WheelView wheel, final int oldValue, final int newValue) {
                if (oldValue != newValue) {
                    updateViews();
                }
            }
        });

        relativeAlarmText = (TextView) findViewById(R.id.RelativeAlarm);
        dueLabel = (TextView) findViewById(R.id.DueLabel);
        dueText = (TextView) findViewById(R.id.Due);
        resultingAlarmTimeLabel = (TextView) findViewById(R.id.ResultingAlarmTimeLabel);
        resultingAlarmTime = (TextView) findViewById(R.id.ResultingAlarmTime);

        // Fills the texts at once with no due date and the default offset.
        setDateTime(dateTime);
        setMinutes(minutes);
    }

// --------------------- GETTER & SETTER METHODS ---------------------

    public void setMinutes(final int minutes) {
        // For example, 1570 minutes gives minute 10 and 26 hours, so hour 2 and day 1.
        minuteWheel.setCurrentItem(minutes % 60);
        final int hours = minutes / 60;
        hourWheel.setCurrentItem(hours % 24);
        final int days = hours / 24;
        dayWheel.setCurrentItem(days);
        // updateViews then recomputes this total from the wheel positions.
        this.minutes = minutes;
        updateViews();
    }

    public int getMinutes() {
        return minutes;
    }

// ------------------------ OVERRIDDEN METHODS ------------------------

    @Override
    public void setDateTime(final Time dateTime) {
        this.dateTime = dateTime;

        final boolean dueIsNull = dateTime == null;
        dueText.setText(dueIsNull
                ? getContext().getString(R.string.noDueDate)
                : DateUtils.formatDateTime(getContext(), TimeUtils.toMillisAllDay(dateTime),
                (dateTime == null || dateTime.allDay ? 0 : DateUtils.FORMAT_SHOW_TIME) | DateUtils.FORMAT_SHOW_DATE |
                        DateUtils.FORMAT_ABBREV_ALL |
                        (!DisplayUtils.isNarrowScreen(getContext()) ? DateUtils.FORMAT_SHOW_WEEKDAY : 0)));
        updateViews();
    }

    @Override
    public Time getDateTime() {
        return dateTime;
    }

    @Override
    public int getDeleteResourceId() {
        return R.string.noAlert;
    }

    public void setDueVisibility(final int visibility) {
        // Remembered so updateSetPanel can restore this visibility after hiding the fields on
        // small devices.
        dueVisibility = visibility;
        dueLabel.setVisibility(visibility);
        dueText.setVisibility(visibility);
    }

    public void setResultingAlarmTimeVisibility(final int visibility) {
        resultingAlarmTimeLabel.setVisibility(visibility);
        resultingAlarmTime.setVisibility(visibility);
    }

// -------------------------- OTHER METHODS --------------------------

    protected final void updateViews() {
        final int days = dayWheel.getCurrentItem();
        final int hours = hourWheel.getCurrentItem();
        final int minutes = minuteWheel.getCurrentItem();

        // For example, 1 day, 2 hours and 10 minutes give 1440 + 120 + 10 = 1570.
        this.minutes = days * 60 * 24 + hours * 60 + minutes;
        relativeAlarmText.setText(AlarmButton.formatRelativeAlarm(getContext(), days, hours, minutes));

        // A null due date gives a null result, which shows the no-due-date message instead of a
        // time.
        final Date resultingAlarmTimeValue = TaskAlarm.computeAlarmTime(getContext(), dateTime == null ? null : new Date(TimeUtils.toMillisAllDay(dateTime)),
                dateTime == null ? null : dateTime.allDay, this.minutes);
        resultingAlarmTime.setText(resultingAlarmTimeValue == null ? getContext().getString(R.string.EditTask_Alarm_NoDueDate) :
                DateUtils.formatDateTime(getContext(), resultingAlarmTimeValue.getTime(), (DisplayUtils.isNarrowScreen(getContext()) ? 0 : DateUtils.FORMAT_SHOW_WEEKDAY) | DateUtils.FORMAT_ABBREV_ALL |
                        DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME));

        updateSetPanel();
    }

    /**
     * Hides the relative alarm text and the due on small devices in landscape layout; shows them otherwise.
     */
    @Override
    public final void updateSetPanel() {
        final int smallDeviceTooShortForScrolling_dp = 360;
        // Screen height in pixels divided by density gives the height in dp for comparison with
        // the 360 dp limit.
        final float screenHeight_dp = DisplayUtils.getScreenHeight(getContext()) / DisplayUtils.getDensity(getContext());
        final boolean smallDevice =
                screenHeight_dp < smallDeviceTooShortForScrolling_dp // we have a small device (phone)
                        && DisplayUtils.isLandscape(getContext()); // in landscape layout
        if (smallDevice) {
            relativeAlarmText.setVisibility(View.GONE); // "remind me at X days before due"
            dueLabel.setVisibility(View.GONE); // "Due"
            dueText.setVisibility(View.GONE); // due's date/time
        } else {
            relativeAlarmText.setVisibility(View.VISIBLE);
            dueLabel.setVisibility(dueVisibility);
            dueText.setVisibility(dueVisibility);
        }

        // The subclass visibility is set before the superclass panel update runs.
        super.updateSetPanel();
    }
}
