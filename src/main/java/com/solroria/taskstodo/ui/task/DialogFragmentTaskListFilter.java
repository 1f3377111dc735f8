/*
 * Dialog that edits the task-list filter: a show-all switch, four due-date checks with a
 * future-range button, and four task-state checks. createContentView fills every control from the
 * arguments on first creation and wires the enabling rules. The future-range button opens a
 * DialogFragmentTaskListFilterFutureTasks, and that dialog's OK result is copied back through
 * onPositiveClick. The public getters read the current control states for whoever handles this
 * dialog's result.
 */
package com.solroria.taskstodo.ui.task;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.solroria.dialog.ALSDialogFragment;
import com.solroria.taskstodo.R;
import com.solroria.util.SdkVersion;
import com.solroria.widget.CheckedTextViewStandalone;

public class DialogFragmentTaskListFilter extends ALSDialogFragment {

    /**
     * Assigned in createContentView; every getter below dereferences these fields, so they work
     * only once the content view exists.
     */
    protected CheckBox showAllTasksCheckBox;
    protected CheckedTextViewStandalone dueDateNoneView;
    protected CheckedTextViewStandalone dueDateOverdueView;
    protected CheckedTextViewStandalone dueDateDueView;
    /**
     * Holds the future-range settings (show all, count, unit position) and opens the sub-dialog
     * that edits them.
     */
    protected DialogFragmentTaskListFilterFutureTasksButton futureTasksButton;
    protected CheckedTextViewStandalone dueDateFutureCheckBox;
    protected CheckedTextViewStandalone taskStateNotStartedView;
    protected CheckedTextViewStandalone taskStateStartedView;
    protected CheckedTextViewStandalone taskStateWaitingView;
    protected CheckedTextViewStandalone taskStateDoneView;

    public DialogFragmentTaskListFilter() {
        super();
        withArgs("TitleTextResource", R.string.TaskList_Filter);

        setOkCancelButtons();

        if (SdkVersion.isAtLeastHoneycomb()) {
            withArg("ThemeResource", android.R.style.Theme_Holo_Light_Dialog_MinWidth);
        }
    }

    @Override
    protected final View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.task_list_filter, container, false);

        showAllTasksCheckBox = (CheckBox) v.findViewById(R.id.showAllTasks);
        // This listener uses fields assigned further down. That works because it fires only on a
        // checked change, and the first programmatic change comes after all fields are set.
        showAllTasksCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                dueDateNoneView.setEnabled(!isChecked);
                dueDateOverdueView.setEnabled(!isChecked);
                dueDateDueView.setEnabled(!isChecked);
                futureTasksButton.setEnabled(!isChecked);
                // Checking show-all disables every other filter control. Unchecking re-enables
                // them, but the future-range button comes back only when the future checkbox is
                // also checked.
                futureTasksButton.setEnabled(!isChecked && dueDateFutureCheckBox.isChecked());
                dueDateFutureCheckBox.setEnabled(!isChecked);
                taskStateNotStartedView.setEnabled(!isChecked);
                taskStateStartedView.setEnabled(!isChecked);
                taskStateWaitingView.setEnabled(!isChecked);
                taskStateDoneView.setEnabled(!isChecked);
            }
        });

        dueDateNoneView = (CheckedTextViewStandalone) v.findViewById(R.id.dueDateNone);
        dueDateOverdueView = (CheckedTextViewStandalone) v.findViewById(R.id.dueDateOverdue);
        dueDateDueView = (CheckedTextViewStandalone) v.findViewById(R.id.dueDateDue);
        futureTasksButton = (DialogFragmentTaskListFilterFutureTasksButton) v.findViewById(R.id.dueDateFutureButton);
        dueDateFutureCheckBox = (CheckedTextViewStandalone) v.findViewById(R.id.dueDateFutureCheckBox);
        taskStateNotStartedView = (CheckedTextViewStandalone) v.findViewById(R.id.taskStateNotStarted);
        taskStateStartedView = (CheckedTextViewStandalone) v.findViewById(R.id.taskStateStarted);
        taskStateWaitingView = (CheckedTextViewStandalone) v.findViewById(R.id.taskStateWaiting);
        taskStateDoneView = (CheckedTextViewStandalone) v.findViewById(R.id.taskStateDone);

        futureTasksButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View listItem) {
                // The button's current settings seed the sub-dialog, so it opens showing what is
                // selected now.
                DialogFragmentTaskListFilterFutureTasks futureTasksDialog = new DialogFragmentTaskListFilterFutureTasks();
                futureTasksDialog.withArgs(
                        "showAllFutureTasks", futureTasksButton.getShowAllFutureTasks(),
                        "count", futureTasksButton.getCount(),
                        "unitPosition", futureTasksButton.getUnitPosition()
                );
                // 704 is the request code that onPositiveClick matches to recognise an OK from
                // this sub-dialog.
                futureTasksDialog.setTargetFragment(DialogFragmentTaskListFilter.this, 704);
                futureTasksDialog.showForTarget();
            }
        });


        dueDateFutureCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Applies the same rule as the show-all listener: the range button is enabled only
                // with show-all off and future checked.
                futureTasksButton.setEnabled(!showAllTasksCheckBox.isChecked() && dueDateFutureCheckBox.isChecked());
            }
        });

        // Arguments are applied only on first creation; after a restore they are not pushed into
        // the views again.
        if (savedInstanceState == null) {
            showAllTasksCheckBox.setChecked(getArguments().getBoolean("showAllTasks", true));
            dueDateNoneView.setChecked(getArguments().getBoolean("dueDate_None", true));
            dueDateOverdueView.setChecked(getArguments().getBoolean("dueDate_Overdue", true));
            dueDateDueView.setChecked(getArguments().getBoolean("dueDate_Due", true));
            // Defaults for absent keys: show all future tasks, count 1 and unit position 0. Every
            // checkbox defaults to checked.
            futureTasksButton.setCountUnit(getArguments().getBoolean("dueDate_Future_All", true), getArguments().getLong("dueDate_Future_Count", 1), getArguments().getInt("dueDate_Future_Unit", 0));
            dueDateFutureCheckBox.setChecked(getArguments().getBoolean("dueDate_Future_Show", true));
            // Set explicitly because setting the checkboxes above need not fire the show-all
            // listener, for example when its checked state does not change.
            futureTasksButton.setEnabled(!showAllTasksCheckBox.isChecked() && dueDateFutureCheckBox.isChecked());
            taskStateNotStartedView.setChecked(getArguments().getBoolean("taskState_NotStarted", true));
            taskStateStartedView.setChecked(getArguments().getBoolean("taskState_Started", true));
            taskStateWaitingView.setChecked(getArguments().getBoolean("taskState_Waiting", true));
            taskStateDoneView.setChecked(getArguments().getBoolean("taskState_Done", true));
        }
        return v;
    }

    @Override
    public final void onPositiveClick(ALSDialogFragment dialogFragment, int requestState) {
        // Only request code 704 needs extra work: the sub-dialog's values are copied into the
        // button before the usual handling. Any other code goes straight to the parent class.
        switch (requestState) {
            case 704:
                // The instanceof check guards the cast in case a different dialog answers with the
                // same code.
                if (dialogFragment instanceof DialogFragmentTaskListFilterFutureTasks) {
                    DialogFragmentTaskListFilterFutureTasks futureTasksDialog = (DialogFragmentTaskListFilterFutureTasks) dialogFragment;
                    futureTasksButton.setCountUnit(futureTasksDialog.getShowAllFutureTasks(), futureTasksDialog.getCount(), futureTasksDialog.getUnitPosition());
                }

                super.onPositiveClick(dialogFragment, requestState);
                break;
            default:
                super.onPositiveClick(dialogFragment, requestState);
                break;
        }
    }

    /**
     * These getters report the live control states, so they reflect the user's edits rather than
     * the arguments the dialog was opened with.
     */
    public final boolean isShowAllTasks() {
        return showAllTasksCheckBox.isChecked();
    }

    public final boolean isDueDateNone() {
        return dueDateNoneView.isChecked();
    }

    public final boolean isDueDateOverdue() {
        return dueDateOverdueView.isChecked();
    }

    public final boolean isDueDateDue() {
        return dueDateDueView.isChecked();
    }

    public final boolean isDueDateFutureShow() {
        return dueDateFutureCheckBox.isChecked();
    }

    /**
     * The future-range values come from the button, which holds whatever the last OK in the
     * sub-dialog set.
     */
    public final boolean isDueDateFutureAll() {
        return futureTasksButton.getShowAllFutureTasks();
    }

    public final long getFutureCount() {
        return futureTasksButton.getCount();
    }

    public final int getFutureUnitPosition() {
        return futureTasksButton.getUnitPosition();
    }

    public final boolean isTaskStateNotStarted() {
        return taskStateNotStartedView.isChecked();
    }

    public final boolean isTaskStateStarted() {
        return taskStateStartedView.isChecked();
    }

    public final boolean isTaskStateWaiting() {
        return taskStateWaitingView.isChecked();
    }

    public final boolean isTaskStateDone() {
        return taskStateDoneView.isChecked();
    }

}
