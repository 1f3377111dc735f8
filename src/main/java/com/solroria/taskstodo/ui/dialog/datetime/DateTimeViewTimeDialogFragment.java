/*
 * Dialog whose content is a DateTimeViewTime built on the hosting activity. The base class seeds
 * it and adds the buttons.
 */
package com.solroria.taskstodo.ui.dialog.datetime;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class DateTimeViewTimeDialogFragment extends DateTimeViewDialogFragment {

    @Override
    protected final View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new DateTimeViewTime(getActivity());
    }
}
