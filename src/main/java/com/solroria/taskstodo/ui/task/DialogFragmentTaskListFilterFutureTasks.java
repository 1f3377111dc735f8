/*
 * Sub-dialog for the future due-date range: a checkbox for showing all future tasks, and a
 * count-with-unit picker that is disabled while that checkbox is checked. createContentView loads
 * the showAllFutureTasks, count and unitPosition arguments. The three getters read the controls
 * back when the user confirms.
 */
package com.solroria.taskstodo.ui.task;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.solroria.dialog.ALSDialogFragment;
import com.solroria.taskstodo.R;
import com.solroria.util.SdkVersion;
import com.solroria.widget.CountUnitViewDayWeekMonthYear;

public class DialogFragmentTaskListFilterFutureTasks extends ALSDialogFragment {

    protected CheckBox showAllFutureTasksCheckBox;
    protected CountUnitViewDayWeekMonthYear countUnitView;

    /**
     * Falls back to 1 when no count argument was supplied.
     */
    private long getCountArgument() {
        Bundle arguments = getArguments();
        return arguments.getLong("count", 1);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public DialogFragmentTaskListFilterFutureTasks() {
        super();
        withArgs("TitleTextResource", R.string.TaskList_Filter);

        setOkCancelButtons();

        if (SdkVersion.isAtLeastHoneycomb()) {
            withArg("ThemeResource", android.R.style.Theme_Holo_Light_Dialog_MinWidth);
        }
    }

    /**
     * Like the two getters below, this reads the live control, so it is valid only after
     * createContentView has run.
     */
    public final boolean getShowAllFutureTasks() {
        return showAllFutureTasksCheckBox.isChecked();
    }

    public final Long getCount() {
        return countUnitView.getCount();
    }

    public final int getUnitPosition() {
        return countUnitView.getUnitPosition();
    }


    @Override
    protected final View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.task_list_filter_future_tasks, container, false);

        showAllFutureTasksCheckBox = (CheckBox) v.findViewById(R.id.showAllFutureTasks);
        // The listener uses countUnitView, which is assigned just below. It runs only on a checked
        // change, and the first such change comes from the setChecked call after the assignment.
        showAllFutureTasksCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                countUnitView.setEnabled(!isChecked);
            }
        });

        countUnitView = (CountUnitViewDayWeekMonthYear) v.findViewById(R.id.countUnit);

        if (showAllFutureTasksCheckBox != null) showAllFutureTasksCheckBox.setChecked(getArguments().getBoolean("showAllFutureTasks", true));
        if (countUnitView != null) {
            // The incoming count becomes both the picker's current count and its default count.
            countUnitView.setCount(getCountArgument());
            countUnitView.setDefaultCount(getCountArgument());
            // Defaults to unit position 1 here, unlike the 0 default the filter dialog uses for
            // its own argument; the filter dialog always passes this key.
            countUnitView.setUnitPosition(getArguments().getInt("unitPosition", 1));
        }
        return v;
    }

}
