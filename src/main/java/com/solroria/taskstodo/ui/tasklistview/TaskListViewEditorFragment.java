package com.solroria.taskstodo.ui.tasklistview;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solroria.dialog.ALSDialogFragment;
import com.solroria.taskstodo.R;
import com.solroria.taskstodo.db.DbItem;
import com.solroria.taskstodo.db.TaskListView;
import com.solroria.taskstodo.db.TaskListViewCursor;
import com.solroria.taskstodo.db.TaskDatabase;
import com.solroria.taskstodo.db.TasksContentProvider;
import com.solroria.taskstodo.ui.common.MasterDetailsHost;
import com.solroria.taskstodo.ui.common.TTDEditorFragment;
import com.solroria.taskstodo.ui.task.DialogFragmentTaskListFilter;
import com.solroria.taskstodo.ui.task.DialogFragmentTaskListSelectCategories;
import com.solroria.taskstodo.ui.task.DialogFragmentTaskListSort;
import com.solroria.taskstodo.ui.task.SortCriteriaState;
import com.solroria.util.AppLog;
import com.solroria.util.IoUtils;
import com.solroria.util.ObjectUtils;
import com.solroria.util.StringUtils;

import java.text.MessageFormat;
import java.util.Date;
import java.util.List;

/**
 * Displays the detail information of a task list view.
 *
 */
public class TaskListViewEditorFragment extends TTDEditorFragment {

    private TextView nameText;
    private TextView isVisibleText;
    private LinearLayout taskListButtons;
    private View sortButton;
    private View categoryButton;
    private View filterButton;
    private TextView changedText;
    private TextView createdText;

    protected EditText nameField;
    private ImageButton nameVoiceButton;
    private CheckBox isVisibleField;
    private TextView changedField;
    private TextView createdField;

    // The sort and filter criteria of the edited task list view.
    protected String sortCriteria1 = null;
    protected String sortCriteria2 = null;
    protected String sortCriteria3 = null;
    /**
     * The defaults show everything; populateFields() overwrites every field from the edited item.
     */
    protected boolean showAllCategories = true;
    protected boolean showTasksWithoutCategory = true;
    protected String displayedCategories = null;
    protected boolean showAllTasks = true;
    protected boolean dueDateNone = true;
    protected boolean dueDateOverdue = true;
    protected boolean dueDateDue = true;
    protected boolean dueDateFutureShow = true;
    protected boolean dueDateFutureAll = true;
    protected long dueDateFutureCount = 1;
    protected int dueDateFutureUnit = 0;
    protected boolean taskStateNotStarted = true;
    protected boolean taskStateStarted = true;
    protected boolean taskStateWaiting = true;
    protected boolean taskStateDone = true;

    @Override
    protected final View getEditorView() {
        return nameField;
    }

    /**
     * Loads by ID through the content provider; the first row is returned, or null when none
     * matches.
     */
    @Override
    protected final DbItem loadItemById(final Context activity, final Long itemId) {
        final Cursor cursor = activity.getContentResolver().query(ContentUris.withAppendedId(TasksContentProvider.tasklistviewsUri, itemId), null, null, null, null);
        final List<TaskListView> taskListViews = new TaskListViewCursor(null, cursor).toList();
        return taskListViews.isEmpty() ? null : taskListViews.get(0);
    }

    @Override
    protected final DbItem getEditedItem() {
        // Each call builds a new object from the form rather than returning currentItem.
        return buildModelFromForm();
    }

    @Override
    protected final DbItem createNewItem() {
        return new TaskListView();
    }

    @Override
    protected final void populateFields(final DbItem item) {
        final TaskListView taskListView = (TaskListView) item;

        {
            // Missing sort criteria default to the default sort criteria.
            sortCriteria1 = taskListView.getSortCriteria1() == null ? SortCriteriaState.defaultSortCriteria[0].asString() : taskListView.getSortCriteria1();
            // Each sort level falls back to the default criterion at the same index (0, 1, 2).
            sortCriteria2 = taskListView.getSortCriteria2() == null ? SortCriteriaState.defaultSortCriteria[1].asString() : taskListView.getSortCriteria2();
            sortCriteria3 = taskListView.getSortCriteria3() == null ? SortCriteriaState.defaultSortCriteria[2].asString() : taskListView.getSortCriteria3();
            showAllCategories = taskListView.isFilterCategoryShowAll();
            displayedCategories = taskListView.getFilterCategoryDisplayedCategories();
            showTasksWithoutCategory = taskListView.isFilterCategoryShowWithoutCategory();

            showAllTasks = taskListView.isFilterShowAllTasks();
            dueDateNone = taskListView.isFilterDueDateNone();
            dueDateOverdue = taskListView.isFilterDueDateOverdue();
            dueDateDue = taskListView.isFilterDueDateDue();
            dueDateFutureShow = taskListView.isFilterDueDateFutureShow();
            dueDateFutureAll = taskListView.isFilterDueDateFutureAll();
            dueDateFutureCount = taskListView.getFilterDueDateFutureCount();
            dueDateFutureUnit = taskListView.getFilterDueDateFutureUnit();
            taskStateNotStarted = taskListView.isFilterTaskStateNotStarted();
            taskStateStarted = taskListView.isFilterTaskStateStarted();
            taskStateWaiting = taskListView.isFilterTaskStateWaiting();
            taskStateDone = taskListView.isFilterTaskStateDone();

            nameField.setText(taskListView.getName());
            // The hint shows the name that isEditorActive() stores when the field is left blank.
            nameField.setHint(generateDefaultName());
            isVisibleField.setChecked(taskListView.isVisible());
            // Predefined list views can only change their sorting; the category and filter buttons
            // are hidden.
            categoryButton.setVisibility(taskListView.isPredefined() ? View.GONE : View.VISIBLE);
            filterButton.setVisibility(taskListView.isPredefined() ? View.GONE : View.VISIBLE);

            // Fill the UI with the values retrieved from the task list view
            changedField.setText(taskListView.getChangedText(getActivity()));
            createdField.setText(taskListView.getCreatedText(getActivity()));
        }
    }

    @Override
    protected final boolean canDelete() {
        // Only an existing item that is not predefined can be deleted.
        final TaskListView taskListView = (TaskListView) currentItem;
        return super.canDelete() && taskListView != null && !taskListView.isPredefined();
    }

    @Override
    protected final void setTextSizes(final float metaTextSize, final float captionTextSize, final float valueTextSize) {
        nameText.setTextSize(captionTextSize);
        nameField.setTextSize(valueTextSize);

        isVisibleText.setTextSize(captionTextSize);
        isVisibleField.setTextSize(valueTextSize);

        changedText.setTextSize(metaTextSize);
        changedField.setTextSize(metaTextSize);
        createdText.setTextSize(metaTextSize);
        createdField.setTextSize(metaTextSize);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View fragv = inflater.inflate(R.layout.tasklistview_editor_fragment, container, false);

        nameText = (TextView) fragv.findViewById(R.id.EditTaskListViews_Name);
        isVisibleText = (TextView) fragv.findViewById(R.id.EditTaskListViews_IsVisible);
        taskListButtons = (LinearLayout) fragv.findViewById(R.id.TaskListButtons);
        sortButton = fragv.findViewById(R.id.SortButton);
        categoryButton = fragv.findViewById(R.id.CategoryButton);
        filterButton = fragv.findViewById(R.id.FilterButton);
        changedText = (TextView) fragv.findViewById(R.id.Edit_Changed);
        createdText = (TextView) fragv.findViewById(R.id.Edit_Created);

        nameField = (EditText) fragv.findViewById(R.id.EditTaskListViews_NameField);
        nameVoiceButton = (ImageButton) fragv.findViewById(R.id.EditTaskListViews_NameVoice);
        isVisibleField = (CheckBox) fragv.findViewById(R.id.EditTaskListViews_IsVisibleField);

        // These buttons may be absent from the layout, so each one is null-checked.
        if (sortButton != null) {
            sortButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    showSortDialog();
                }
            });
        }

        if (categoryButton != null) {
            categoryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    showCategoriesDialog();
                }
            });
        }

        if (filterButton != null) {
            filterButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // The filter button opens the filter dialog.
                    showFilterDialog();
                }
            });
        }

        changedField = (TextView) fragv.findViewById(R.id.Edit_ChangedField);
        createdField = (TextView) fragv.findViewById(R.id.Edit_CreatedField);
        registerSpeechView(nameVoiceButton, nameField, R.string.EditTaskListViews_SpeechInputName);

        return fragv;
    }

    protected final void showFilterDialog() {
        // Display a dialog for the user to edit the filter criteria.
        final DialogFragmentTaskListFilter dialog = new DialogFragmentTaskListFilter();
        // These values are the dialog's initial state. The result is read back through the
        // dialog's getters in onPositiveClick(), not from these arguments.
        dialog.withArgs("showAllTasks", showAllTasks,
                "dueDate_None", dueDateNone,
                "dueDate_Overdue", dueDateOverdue,
                "dueDate_Due", dueDateDue,
                "dueDate_Future_Show", dueDateFutureShow,
                "dueDate_Future_All", dueDateFutureAll,
                "dueDate_Future_Count", dueDateFutureCount,
                "dueDate_Future_Unit", dueDateFutureUnit,
                "taskState_NotStarted", taskStateNotStarted,
                "taskState_Started", taskStateStarted,
                "taskState_Waiting", taskStateWaiting,
                "taskState_Done", taskStateDone);

        // Request code 703 must match the case in onPositiveClick().
        dialog.setTargetFragment(TaskListViewEditorFragment.this, 703);
        dialog.show(getFragmentManager(), "filter");
    }

    protected final void showCategoriesDialog() {
        // Display a dialog for the user to select the displayed categories.
        final DialogFragmentTaskListSelectCategories dialog = new DialogFragmentTaskListSelectCategories();

        dialog.withArgs("showAllCategories", showAllCategories,
                "showTasksWithoutCategory", showTasksWithoutCategory,
                "displayedCategories", displayedCategories);

        // Request code 702 must match the case in onPositiveClick().
        dialog.setTargetFragment(TaskListViewEditorFragment.this, 702);
        dialog.show(getFragmentManager(), "selectCategories");
    }

    protected final void showSortDialog() {
        // Display a dialog for the user to choose the sorting of the task list.
        final DialogFragmentTaskListSort dialog = new DialogFragmentTaskListSort();

        dialog.withArgs("sortCriteria1", sortCriteria1,
                "sortCriteria2", sortCriteria2,
                "sortCriteria3", sortCriteria3);

        // Request code 701 must match the case in onPositiveClick().
        dialog.setTargetFragment(TaskListViewEditorFragment.this, 701);
        dialog.show(getFragmentManager(), "sortBy");
    }

    @Override
    public final void onActionSelected(final int item, final Bundle params) {
        switch (item) {
            // Action 7 only asks for confirmation; the deletion runs in onPositiveClick() under
            // the same code.
            case 7: {
                // Create an instance of the dialog fragment and show it.
                final DialogFragmentDeleteTaskListView dialog = new DialogFragmentDeleteTaskListView();
                dialog.setTargetFragment(TaskListViewEditorFragment.this, 7);

                // If some action parameters are set, add them to the dialog.
                dialog.withArguments(params);

                // Pass the name of the task list view to display it in the dialog.
                dialog.withArg("TaskListViewName", buildModelFromForm().getName());

                // The name comes from the form, so an unsaved rename is what the dialog shows.
                dialog.showForTarget();

                break;
            }
            default:
                break;
        }
    }

    @Override
    public final void onPositiveClick(final ALSDialogFragment dialog, final int targetId) {
        switch (targetId) {
            // Deletes the model built from the form. The activity must implement
            // MasterDetailsHost, or the cast throws ClassCastException.
            case 7:

                // Delete the task list view
                DialogFragmentDeleteTaskListView.deleteTaskListView(getActivity(), taskDb, (MasterDetailsHost<?>) getActivity(), buildModelFromForm());
                dialog.dismiss();

                break;
            case 701:
                // The sort dialog was confirmed.
                if (dialog instanceof DialogFragmentTaskListSort) {
                    final DialogFragmentTaskListSort sortDialog = (DialogFragmentTaskListSort) dialog;

                    // Modify current sort criteria
                    sortCriteria1 = sortDialog.getSortCriteria1();
                    sortCriteria2 = sortDialog.getSortCriteria2();
                    sortCriteria3 = sortDialog.getSortCriteria3();
                }
                dialog.dismiss();
                break;
            case 702:
                // A dialog confirmed that the category filter has been changed.
                if (dialog instanceof DialogFragmentTaskListSelectCategories) {
                    final DialogFragmentTaskListSelectCategories categoryDialog = (DialogFragmentTaskListSelectCategories) dialog;

                    // Modify current category-filter criteria
                    showAllCategories = categoryDialog.isShowAllCategories();
                    showTasksWithoutCategory = categoryDialog.isShowTasksWithoutCategory();
                    displayedCategories = categoryDialog.getDisplayedCategories();
                }
                dialog.dismiss();
                break;
            case 703:
                // A dialog confirmed that the filter has been changed.
                if (dialog instanceof DialogFragmentTaskListFilter) {
                    final DialogFragmentTaskListFilter filterDialog = (DialogFragmentTaskListFilter) dialog;

                    // Modify current filter criteria
                    showAllTasks = filterDialog.isShowAllTasks();
                    dueDateNone = filterDialog.isDueDateNone();
                    dueDateOverdue = filterDialog.isDueDateOverdue();
                    dueDateDue = filterDialog.isDueDateDue();
                    dueDateFutureShow = filterDialog.isDueDateFutureShow();
                    dueDateFutureAll = filterDialog.isDueDateFutureAll();
                    dueDateFutureCount = filterDialog.getFutureCount();
                    dueDateFutureUnit = filterDialog.getFutureUnitPosition();
                    taskStateNotStarted = filterDialog.isTaskStateNotStarted();
                    taskStateStarted = filterDialog.isTaskStateStarted();
                    taskStateWaiting = filterDialog.isTaskStateWaiting();
                    taskStateDone = filterDialog.isTaskStateDone();
                }
                dialog.dismiss();
                break;
            default:
                // Codes not handled here go to the base class.
                super.onPositiveClick(dialog, targetId);
        }
    }

    /**
     * Settles the name, saves only when something changed, and always returns true, even when
     * nothing was saved.
     */
    @Override
    protected final boolean isEditorActive() {
        // Title must be a non blank text. Otherwise, generate a default name
        final String title = nameField.getText() == null ? null : StringUtils.trimOrNull(nameField.getText().toString());
        // A blank title is replaced by the default name. Otherwise a duplicate gets a number, for
        // example "Work" becomes "Work 1".
        if (StringUtils.isBlank(title)) {
            nameField.setText(generateDefaultName());
        }
        else {
            // The final name is written back so buildModelFromForm() picks it up.
            nameField.setText(makeUniqueName(title));
        }

        // Build task list view from the UI
        final TaskListView taskListView = buildModelFromForm();

        // Determine if it is an insert operation
        final boolean needsInsert = !TaskDatabase.taskListViewExists(taskListView);

        // Prepare a task list view that did not previously exist.
        if (needsInsert) {
            // Insert preparation runs before the comparison. needsInsert forces a save regardless
            // of the comparison.
            taskListView.prepareForInsert();
            TaskListView.onBeforeInsert();
        }

        // Temporary set the changed date into the task, so the object comparison does not consider the changed date.
        final Date modifiedDate = taskListView.getChanged();
        // currentItem's changed date is copied in so matchesFolder() ignores the timestamp. The
        // object's own date is restored right after.
        taskListView.setChanged(((TaskListView) currentItem).getChanged());

        final boolean anyChange = needsInsert || !((TaskListView) currentItem).matchesFolder(taskListView);

        // Restore the changed date.
        taskListView.setChanged(modifiedDate);

        // Save the modified object
        boolean saved = false;
        // An existing item that has not changed is not written, and the "not changed" message is
        // shown.
        if (anyChange) {
            saved = taskDb.save(getActivity(), taskListView);
            // Assign existing object instance if successfully saved.
            if (saved) {
                // currentItem is replaced only after a successful save, so later comparisons use
                // the stored state.
                currentItem = taskListView;
            }
        }

        // Feedback for the user.
        final String message = MessageFormat.format(getActivity().getString(saved ? R.string.EditTaskListViews_TaskListViewSaved :
                R.string.EditTaskListViews_TaskListViewNotChanged), taskListView.getName());
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();

        return true;
    }

    @Override
    protected final void cancelEditing() {
        super.cancelEditing();

        // Feedback for the user.
        final String message = MessageFormat.format(getActivity().getString(R.string.EditTaskListViews_TaskListViewCanceled), ((TaskListView) currentItem).getName());
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Generates a unique default name for the item.
     *
     * @return The name
     */
    private String generateDefaultName() {
        // The order is: the item's name resource, then the predefined name at the item's
        // predefined index, then the generic default.
        final String title = getActivity().getString(((TaskListView) currentItem).getNameResource() != null ? ((TaskListView) currentItem).getNameResource() :
                ((TaskListView) currentItem).isPredefined() ? TaskDatabase.predefinedViewNameIds[((TaskListView) currentItem).getPredefinedIndex()] : R.string.DefaultUserDefinedTaskListViewName);

        return makeUniqueName(title);
    }

    /**
     * Generates an unique name by adding a number to the name if necessary.
     * A task list view with the same ID as the edited one is ignored.
     *
     * @param title The title to check for an unique name.
     * @return An unique title.
     */
    private String makeUniqueName(final String title) {
        // Tries the title, then "title 1", "title 2", and so on until no other list view matches.
        // The number is always appended to the original title, never chained.
        String titleToCheck = title;
        int i = 0;
        // Check if the name is unique.
        boolean isUniqueName = false;
        while (!isUniqueName) {
            boolean isDuplicate = false;

            final TaskListViewCursor sameNameLocalized = findByNameLocalized(titleToCheck);
            if (sameNameLocalized != null) {
                for (final TaskListView tasklist : sameNameLocalized) {
                    // A row with currentItem's own ID is ignored, so keeping the current name is
                    // not a duplicate. A new item with a null ID matches no stored ID.
                    if (!ObjectUtils.equalsNullSafe(tasklist.getId(), ((TaskListView) currentItem).getId())) {
                        // Another task list view has this name.
                        isDuplicate = true;
                        break;
                    }
                }
            }
            // Closed on every pass, including after the early break.
            IoUtils.closeQuietly(sameNameLocalized);

            if (!isDuplicate) {
                // Wasn't yet found, check with the unicode collation as well.
                final TaskListViewCursor sameNameUnicode = findByNameUnicode(titleToCheck);
                if (sameNameUnicode != null) {
                    for (final TaskListView tasklist : sameNameUnicode) {
                        if (!ObjectUtils.equalsNullSafe(tasklist.getId(), ((TaskListView) currentItem).getId())) {
                            // Another task list view has this name.
                            isDuplicate = true;
                            break;
                        }
                    }
                }
                IoUtils.closeQuietly(sameNameUnicode);
            }

            // A failed query yields null and counts as no duplicate.
            if (!isDuplicate) {
                // No double named object found
                isUniqueName = true;
            }
            else {
                i++;
                titleToCheck = title + " " + i;
            }
        }

        return titleToCheck;
    }

    /**
     * Searches for all items with the same name in the database, case insensitive with localized collation.
     *
     * @param aName The name to search
     * @return A cursor or null
     */
    private TaskListViewCursor findByNameLocalized(final String aName) {
        try {
            final StringBuilder sql1 = new StringBuilder("SELECT * FROM T_TASKLISTVIEW WHERE ");
            // The name is bound as a parameter and both sides are upper-cased, so case is ignored.
            // A null name matches rows with a null name.
            sql1.append(aName == null ? " A_NAME is null " : " UPPER(A_NAME) = UPPER(?) collate localized");

            // Execute query
            final Cursor cursor = TaskDatabase.query(sql1.toString(), (aName == null ? null : new String[]{"" + aName}));
            return new TaskListViewCursor(taskDb, cursor);
        }
        catch (Exception e) {
            // Query errors are logged, and null is returned.
            AppLog.ignored(e);
        }

        return null;
    }

    /**
     * Searches for all items with the same name in the database, case insensitive with unicode collation.
     *
     * @param aName The name to search
     * @return A cursor or null
     */
    private TaskListViewCursor findByNameUnicode(final String aName) {
        try {
            final StringBuilder sql1 = new StringBuilder("SELECT * FROM T_TASKLISTVIEW WHERE ");
            sql1.append(aName == null ? " A_NAME is null " : " UPPER(A_NAME) = UPPER(?) collate unicode");

            // Execute query
            final Cursor cursor = TaskDatabase.query(sql1.toString(), (aName == null ? null : new String[]{"" + aName}));
            return new TaskListViewCursor(taskDb, cursor);
        }
        catch (Exception e) {
            AppLog.ignored(e);
        }

        return null;
    }

    /**
     * Generates a task list view object with the values from the UI
     *
     * @return The task list view
     */
    private TaskListView buildModelFromForm() {
        // Fields the form does not edit come from currentItem.copy().
        final TaskListView t = ((TaskListView) currentItem).copy();
        t.setSortCriteria1(sortCriteria1);
        t.setSortCriteria2(sortCriteria2);
        t.setSortCriteria3(sortCriteria3);
        t.setFilterCategoryShowAll(showAllCategories);
        t.setFilterCategoryShowWithoutCategory(showTasksWithoutCategory);
        t.setFilterCategoryDisplayedCategories(displayedCategories);
        t.setFilterShowAllTasks(showAllTasks);
        t.setFilterDueDateNone(dueDateNone);
        t.setFilterDueDateOverdue(dueDateOverdue);
        t.setFilterDueDateDue(dueDateDue);
        t.setFilterDueDateFutureShow(dueDateFutureShow);
        t.setFilterDueDateFutureAll(dueDateFutureAll);
        t.setFilterDueDateFutureCount(dueDateFutureCount);
        t.setFilterDueDateFutureUnit(dueDateFutureUnit);
        t.setFilterTaskStateNotStarted(taskStateNotStarted);
        t.setFilterTaskStateStarted(taskStateStarted);
        t.setFilterTaskStateWaiting(taskStateWaiting);
        t.setFilterTaskStateDone(taskStateDone);

        t.setName(StringUtils.trimOrNull(nameField.getText().toString()));
        t.setVisible(isVisibleField.isChecked());

        return t;
    }
}
