/*
 * Shows the relative alarm picker as a dialog, starting from the "MinutesBeforeDue" argument, or 0
 * minutes when that key is absent.
 */
package com.solroria.taskstodo.alarm.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solroria.taskstodo.ui.dialog.datetime.DateTimeViewDialogFragment;

public class DateTimeViewRelativeAlertDialogFragment extends DateTimeViewDialogFragment {

    @Override
    protected final View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final DateTimeViewRelativeAlert dateTimeViewRelativeAlert = new DateTimeViewRelativeAlert(getActivity());
        // Requires arguments to have been set on the fragment, since getArguments is dereferenced
        // directly.
        dateTimeViewRelativeAlert.setMinutes(getArguments().getInt("MinutesBeforeDue", 0));

        return dateTimeViewRelativeAlert;
    }
}
