package com.solroria.taskstodo.ui.dialog.datetime;

import android.os.Bundle;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solroria.dialog.ALSDialogFragment;
import com.solroria.util.TimeUtils;

/**
 * Dialog around a DateTimeView, which is its content view. The positive button sets the date or
 * time, the negative button clears it (the view names its text), the neutral button cancels.
 */
public abstract class DateTimeViewDialogFragment extends ALSDialogFragment {

    protected abstract View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    /**
     * @param time the date and time the view starts with, or null for none
     */
    public final void setInitialDateTime(Time time) {
        withArg("InitialAllDay", Boolean.valueOf(time != null && time.allDay));
        if (time == null) {
            getArguments().remove("InitialDateTime");
        } else {
            withArg("InitialDateTime", Long.valueOf(TimeUtils.toMillisAllDay(new Time(time))));
        }
    }

    @Override
    protected final View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final DateTimeView<?> view = (DateTimeView<?>)createView(inflater, container, savedInstanceState);
        if (savedInstanceState == null) {
            final Bundle args = getArguments();
            Time time = null;
            if (args.containsKey("InitialDateTime")) {
                time = new Time();
                time.set(args.getLong("InitialDateTime"));
                time.allDay = args.getBoolean("InitialAllDay");
            }
            view.setDateTime(time);
        }
        withArgs("PositiveButtonTextResource", setStringResource,
                "NegativeButtonTextResource", view.getDeleteResourceId(),
                "NeutralButtonTextResource", android.R.string.cancel);
        view.updateSetPanel();
        return view;
    }
}
