/*
 * Shows a month as a grid of day cells and keeps one selected day. setDateTime stores the day,
 * then setDisplayedMonth refills all 42 cells starting from the week that holds the month's first
 * day, and records each cell's day in dayTimes. A click on a cell feeds its recorded day back into
 * setDateTime, which tells the listeners. Calling setDisplayedMonth alone changes the shown month
 * but neither the selection nor the listeners.
 */
package com.solroria.taskstodo.ui.dialog.datetime;

import android.content.Context;
import android.graphics.Color;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solroria.taskstodo.R;
import com.solroria.taskstodo.preferences.AppPreferences;
import com.solroria.util.TimeUtils;

/**
 * The month grid: a row of weekday names, then six weeks starting on the first day of week from
 * the preferences. Days of other months are left blank; a click on a day selects it.
 */
public class DateTimeViewCalendarCore extends DateTimeView<DateTimeViewCalendarCore> {
    /**
     * The chosen day, kept as an all-day time. It can lie outside displayedMonth while the user
     * browses other months.
     */
    private final Time selected = new Time();
    private final Time displayedMonth = new Time();
    private final TextView[] weekDayViews = new TextView[7];
    private final TextView[] dayViews = new TextView[42];
    /**
     * Parallel to dayViews: cell i shows the day in dayTimes[i]. setDisplayedMonth refills every
     * entry.
     */
    private final Time[] dayTimes = new Time[42];

    public DateTimeViewCalendarCore(Context context, AttributeSet attributeSet) {
        super(context, attributeSet, R.layout.date_time_view_calendar_core);
        final LinearLayout grid = (LinearLayout)findViewById(R.id.CalendarCore_Grid);
        // Row -1 builds the weekday header; rows 0 to 5 build the 42 day cells.
        for (int row = -1; row < 6; row++) {
            final LinearLayout rowLayout = new LinearLayout(context);
            grid.addView(rowLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            for (int column = 0; column < 7; column++) {
                final TextView cell = new TextView(context);
                cell.setGravity(Gravity.CENTER);
                cell.setPadding(0, 12, 0, 12);
                rowLayout.addView(cell, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
                if (row < 0) {
                    weekDayViews[column] = cell;
                } else {
                    // Row 2, column 3 gives index 17. The listener reads dayTimes[index] only when
                    // clicked, so it picks up the day that the latest setDisplayedMonth put there.
                    final int index = row * 7 + column;
                    dayViews[index] = cell;
                    cell.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            setDateTime(dayTimes[index]);
                        }
                    });
                }
            }
        }
        // Fills dayTimes and the labels with today's month. Until this runs, every dayTimes entry
        // is null.
        setDateTime(null);
    }

    /**
     * Selects the day of time (today for null) and shows its month.
     */
    @Override
    public void setDateTime(Time time) {
        selected.set(TimeUtils.copyOrNow(time));
        // Marking it all day before normalizing means only the date counts, not the time of day.
        selected.allDay = true;
        TimeUtils.normalizeAllDay(selected);
        setDisplayedMonth(selected);
        notifyListeners();
    }

    @Override
    public Time getDateTime() {
        // Returns a copy, so callers cannot change the selection.
        return new Time(selected);
    }

    @Override
    public int getDeleteResourceId() {
        return R.string.noDueDate;
    }

    public Time getDisplayedMonth() {
        return new Time(displayedMonth);
    }

    public void setDisplayedMonth(Time month) {
        displayedMonth.set(month);
        displayedMonth.allDay = true;
        // Moves to the first of the month, e.g. 17 March becomes 1 March, so the grid starts at
        // the week holding the first.
        displayedMonth.monthDay = 1;
        TimeUtils.normalizeAllDay(displayedMonth);

        final int weekStart = AppPreferences.getFirstDayOfWeek(getContext());
        for (int i = 0; i < 7; i++) {
            // Maps column i to a Calendar day constant (1 Sunday to 7 Saturday), assuming
            // weekStart is in that range. With weekStart 2 (Monday), column 0 gives 2 and column 6
            // gives (1 + 6) % 7 + 1 = 1, Sunday.
            weekDayViews[i].setText(DateUtils.getDayOfWeekString((weekStart - 1 + i) % 7 + 1, DateUtils.LENGTH_SHORT));
        }
        final Time first = TimeUtils.getWeekStart(displayedMonth, weekStart);
        for (int i = 0; i < dayViews.length; i++) {
            final Time day = new Time(first);
            // Adding i can pass the month's end, e.g. 28 + 5 = 33. The normalize call then rolls
            // the day into the next month.
            day.monthDay += i;
            TimeUtils.normalizeAllDay(day);
            dayTimes[i] = day;
            // Matches by year and day of year, so the time of day of either value plays no part.
            final boolean isSelected = day.year == selected.year && day.yearDay == selected.yearDay;
            dayViews[i].setText(Integer.toString(day.monthDay));
            // INVISIBLE rather than GONE keeps the blank cell's width, so the columns stay under
            // their weekday names.
            dayViews[i].setVisibility(day.month == displayedMonth.month ? View.VISIBLE : View.INVISIBLE);
            dayViews[i].setBackgroundColor(isSelected ? getResources().getColor(R.color.CalendarCore_Selected) : Color.TRANSPARENT);
            dayViews[i].setSelected(isSelected);
        }
    }
}
