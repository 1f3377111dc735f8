/*
 * Dialog whose content is a DateTimeViewCalendar. The view calls back here when its month label is
 * clicked.
 */
package com.solroria.taskstodo.ui.dialog.datetime;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solroria.util.TimeUtils;

public class DateTimeViewCalendarDialogFragment extends DateTimeViewDialogFragment {
    /**
     * Set in createView and used by onCurrentMonthClicked.
     */
    private DateTimeViewCalendar calendarView;

    @Override
    protected final View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        calendarView = new DateTimeViewCalendar(getActivity());
        // Lets the view reach onCurrentMonthClicked.
        calendarView.setCalendarFragment(this);
        return calendarView;
    }

    /**
     * The month label was clicked: go to the current month, keeping the selected day.
     */
    public final void onCurrentMonthClicked() {
        calendarView.setMonthYear(TimeUtils.now());
    }
}
