/*
 * Edits one task in a form: it loads the task through the tasks content provider, fills the title,
 * category, state, priority, due, repetition, alarm and note controls from it, and rebuilds a Task
 * from those controls when saving. Each picker raises an action id through onActionSelected. That
 * opens a dialog aimed back at this fragment, with the same id as its request code. The dialog's
 * positive, negative or item-chosen callback then writes the choice into the matching button.
 * currentItem, held by the base class, is the baseline: buildTask copies it and lays the control
 * values over it, and isEditorActive compares against it to decide whether to save.
 */
package com.solroria.taskstodo.ui.task;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.solroria.dialog.ALSDialogFragment;
import com.solroria.dialog.ALSDialogFragmentSingleChoiceList;
import com.solroria.dialog.ItemChoiceListener;
import com.solroria.taskstodo.R;
import com.solroria.taskstodo.alarm.TaskAlarm;
import com.solroria.taskstodo.alarm.ui.DateTimeViewRelativeAlert;
import com.solroria.taskstodo.alarm.ui.DateTimeViewRelativeAlertDialogFragment;
import com.solroria.taskstodo.db.DbItem;
import com.solroria.taskstodo.db.Priority;
import com.solroria.taskstodo.db.Task;
import com.solroria.taskstodo.db.TaskCursor;
import com.solroria.taskstodo.db.TaskDatabase;
import com.solroria.taskstodo.db.TaskState;
import com.solroria.taskstodo.db.TasksContentProvider;
import com.solroria.taskstodo.preferences.DefaultTaskPreferences;
import com.solroria.taskstodo.ui.AlarmButton;
import com.solroria.taskstodo.ui.CategoryButton;
import com.solroria.taskstodo.ui.PrioButton;
import com.solroria.taskstodo.ui.RepetitionButton;
import com.solroria.taskstodo.ui.TaskstateButton;
import com.solroria.taskstodo.ui.category.CategoryActivity;
import com.solroria.taskstodo.ui.common.MasterDetailsHost;
import com.solroria.taskstodo.ui.common.TTDEditorFragment;
import com.solroria.taskstodo.ui.dialog.datetime.CalendarActivity;
import com.solroria.taskstodo.ui.dialog.datetime.DateTimeButtons;
import com.solroria.taskstodo.ui.dialog.datetime.DateTimeDialogs;
import com.solroria.taskstodo.ui.dialog.datetime.DateTimeView;
import com.solroria.util.AppLog;
import com.solroria.util.StringUtils;
import com.solroria.widget.repetition.ui.CountUnitDialogFragment;

import java.text.MessageFormat;
import java.util.Date;
import java.util.List;

/**
 * Implements ItemChoiceListener so the single-choice dialogs for category, priority and state
 * report the chosen list index to onItemChosen.
 */
public class TaskEditorFragment extends TTDEditorFragment implements ItemChoiceListener {

	// Controls

	protected EditText titleField;
	protected CategoryButton categoryButton;
	protected PrioButton prioButton;
	protected DateTimeButtons dueButtons;
	protected RepetitionButton repetitionButton;
	protected AlarmButton alarmButton;
	protected TaskstateButton taskStateButton;
	protected EditText noteField;

	private TextView titleLabel;
	private ImageButton titleVoiceButton;
	private TextView categoryLabel;
	private TextView prioLabel;
	private TextView dueLabel;
	private TextView repetitionLabel;
	private TextView alarmLabel;
	private TextView taskStateLabel;
	private TextView noteLabel;
	private ImageButton noteVoiceButton;
	private TextView completedLabel;
	private TextView completedField;
	private TextView changedLabel;
	private TextView changedField;
	private TextView createdLabel;
	private TextView createdField;

	/**
	 * Sent to the category dialog under allowEditCategoriesKey; it starts true, and only
	 * disallowCategoryEditing changes it, to false, with nothing setting it back.
	 */
	private boolean allowEditCategories = true;

	// Abstract implementation

	@Override
	protected final DbItem loadItemById(Context context, Long id) {
		// Queries the single-task URI built from id and turns the cursor into a list, so a missing
		// row gives an empty list and the method returns null instead of throwing.
		List<Task> tasks = new TaskCursor(TaskDatabase.getInstance(context),
			context.getContentResolver()
				.query(ContentUris.withAppendedId(TasksContentProvider.tasksUri, id.longValue()), null, null, null, null))
			.toList(true);
		return !tasks.isEmpty() ? tasks.get(0) : null;
	}

	@Override
	protected final void populateFields(DbItem item) {
		final Task task = (Task)item;
		titleField.setText(task.getTitle());
		categoryButton.setCategory(task.getCategory());
		taskStateButton.setTaskstate(task.getState());
		prioButton.setPrio(task.getPriority());
		// The whole-day flag is unboxed here and on the next line, so the task must carry a
		// non-null value for it.
		dueButtons.setDateAndTime(task.getDue(), task.getDueWholeDay().booleanValue());
		// The alarm button also gets the due date and whole-day flag, so it can show the
		// minutes-before-due offset that TaskAlarm reads from the task.
		alarmButton.setAlarm(task.getDue(), task.getDueWholeDay().booleanValue(), TaskAlarm.fromTask(task).minutesBefore);
		repetitionButton.setRepetition(task.getRepetition());
		noteField.setText(task.getNote());
		// The completed, changed and created fields are display-only; Task formats them with the
		// activity as context, and buildTask never reads them back.
		completedField.setText(task.getCompletedText(getActivity()));
		changedField.setText(task.getChangedText(getActivity()));
		createdField.setText(task.getCreatedText(getActivity()));
	}

	@Override
	protected final DbItem getEditedItem() {
		// Each call builds a new Task from the current control values, so the result reflects
		// unsaved edits.
		return buildTask();
	}

	@Override
	protected final DbItem createNewItem() {
		return Task.createDefault(getActivity());
	}

	@Override
	protected final View getEditorView() {
		return titleField;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.task_editor_fragment, container, false);

		// Get controls
		titleLabel = (TextView)view.findViewById(R.id.EditTask_Title);
		titleField = (EditText)view.findViewById(R.id.EditTask_TitleField);
		titleVoiceButton = (ImageButton)view.findViewById(R.id.EditTask_TitleVoice);
		categoryLabel = (TextView)view.findViewById(R.id.EditTask_Category);
		categoryButton = (CategoryButton)view.findViewById(R.id.EditTask_CategoryButton);
		// Each picker is bound to the same action id that onActionSelected switches on, so the 9
		// here must match case 9 there, and likewise 10, 14, 15 and 16 below.
		bindSpeechButton(categoryButton, 9);
		prioLabel = (TextView)view.findViewById(R.id.EditTask_Prio);
		prioButton = (PrioButton)view.findViewById(R.id.EditTask_PrioButton);
		bindSpeechButton(prioButton, 10);
		dueLabel = (TextView)view.findViewById(R.id.EditTask_Due);
		dueButtons = (DateTimeButtons)view.findViewById(R.id.EditTask_DueField);
		// Keeps the alarm button's due date in step with the due fields, and sends date and time
		// taps through onActionSelected as ids 11 and 13, the same path the other pickers use.
		dueButtons.addListener(new DateTimeButtons.DateTimeListener() {
			@Override
			public final void onDateTimeChanged(final Date dateTime, final boolean isWholeDay) {
				alarmButton.setDueDate(dateTime, isWholeDay);
			}

			@Override
			public final void onDateClicked() {
				onActionSelected(11, null);
			}

			@Override
			public final void onTimeClicked() {
				onActionSelected(13, null);
			}
		});
		repetitionLabel = (TextView)view.findViewById(R.id.EditTask_Repetition);
		repetitionButton = (RepetitionButton)view.findViewById(R.id.EditTask_RepetitionField);
		bindSpeechButton(repetitionButton, 14);
		alarmLabel = (TextView)view.findViewById(R.id.EditTask_Alarm);
		alarmButton = (AlarmButton)view.findViewById(R.id.EditTask_AlarmField);
		bindSpeechButton(alarmButton, 15);
		taskStateLabel = (TextView)view.findViewById(R.id.EditTask_TaskState);
		taskStateButton = (TaskstateButton)view.findViewById(R.id.EditTask_TaskStateButton);
		bindSpeechButton(taskStateButton, 16);
		noteLabel = (TextView)view.findViewById(R.id.EditTask_Note);
		noteField = (EditText)view.findViewById(R.id.EditTask_NoteField);
		noteVoiceButton = (ImageButton)view.findViewById(R.id.EditTask_NoteVoice);
		completedLabel = (TextView)view.findViewById(R.id.EditTask_Completed);
		completedField = (TextView)view.findViewById(R.id.EditTask_CompletedField);
		changedLabel = (TextView)view.findViewById(R.id.Edit_Changed);
		changedField = (TextView)view.findViewById(R.id.Edit_ChangedField);
		createdLabel = (TextView)view.findViewById(R.id.Edit_Created);
		createdField = (TextView)view.findViewById(R.id.Edit_CreatedField);

		// Register speech buttons
		registerSpeechView(titleVoiceButton, titleField, R.string.EditTask_SpeechInputTitle);
		registerSpeechView(noteVoiceButton, noteField, R.string.EditTask_SpeechInputNote);

		return view;
	}

	@Override
	protected final void setTextSizes(final float smallSize, final float largerSize, final float largestSize) {
		// Labels use the larger size, editable values the largest, and the completed, changed and
		// created rows the small size.
		titleLabel.setTextSize(largerSize);
		titleField.setTextSize(largestSize);
		categoryLabel.setTextSize(largerSize);
		categoryButton.setTextSize(largestSize);
		prioLabel.setTextSize(largerSize);
		prioButton.setTextSize(largestSize);
		dueLabel.setTextSize(largerSize);
		dueButtons.setTextSize(largestSize);
		repetitionLabel.setTextSize(largerSize);
		repetitionButton.setTextSize(largestSize);
		alarmLabel.setTextSize(largerSize);
		alarmButton.setTextSize(largestSize);
		taskStateLabel.setTextSize(largerSize);
		taskStateButton.setTextSize(largestSize);
		noteLabel.setTextSize(largerSize);
		noteField.setTextSize(largestSize);
		completedLabel.setTextSize(smallSize);
		completedField.setTextSize(smallSize);
		changedLabel.setTextSize(smallSize);
		changedField.setTextSize(smallSize);
		createdLabel.setTextSize(smallSize);
		createdField.setTextSize(smallSize);
	}

	/**
	 * Takes effect only if called before the category dialog opens, because the flag is read only
	 * when case 9 builds the dialog arguments.
	 */
	public final void disallowCategoryEditing() {
		allowEditCategories = false;
	}

	@Override
	public final void onActionSelected(final int actionId, final Bundle args) {

		// Handle events
		switch (actionId) {
			case 7: // delete task
				final DialogFragmentDeleteTask deleteDialog = new DialogFragmentDeleteTask();
				deleteDialog.setTargetFragment(this, 7);
				deleteDialog.withArguments(args);
				// The delete prompt shows the title as currently typed, since buildTask reads the
				// live field, not the saved task.
				deleteDialog.withArgs("TaskName", buildTask().getTitle());
				deleteDialog.showForTarget();
				break;
			case 9: // category
				final DialogFragmentChooseCategory catDialog = new DialogFragmentChooseCategory();
				catDialog.setTargetFragment(this, 9);
				// The current category is preselected by its name, and the dialog is told whether
				// category editing is allowed.
				catDialog.withArgs(
					ALSDialogFragmentSingleChoiceList.selectedItemKey, categoryButton.getCategoryName(),
					DialogFragmentChooseCategory.allowEditCategoriesKey, Boolean.valueOf(allowEditCategories));
				catDialog.showForTarget();
				break;
			case 10: // priority
				final DialogFragmentChoosePriority prioDialog = new DialogFragmentChoosePriority();
				prioDialog.setTargetFragment(this, 10);
				// Without a priority the default one is preselected, as buildTask saves it.
				final Priority shownPrio = prioButton.getPrio() != null ? prioButton.getPrio()
					: Priority.fromOrdinal(DefaultTaskPreferences.getDefaultPriority(getActivity()));
				prioDialog.withArgs(ALSDialogFragmentSingleChoiceList.selectedItemKey, shownPrio.name());
				prioDialog.showForTarget();
				break;
			case 14: // repetition
				final CountUnitDialogFragment repDialog = new CountUnitDialogFragment();
				// The current repetition string is handed to the dialog under "EnglishCountUnit"
				// so it opens on the present value.
				repDialog.setTargetFragment(this, actionId);
				repDialog.withArgs("EnglishCountUnit", repetitionButton.getRepetitionString());
				repDialog.showForTarget();
				break;
			case 16: // task state
				final DialogFragmentChooseState stateDialog = new DialogFragmentChooseState();
				stateDialog.setTargetFragment(this, 16);
				stateDialog.withArgs(ALSDialogFragmentSingleChoiceList.selectedItemKey, taskStateButton.getTaskstate().name());
				stateDialog.showForTarget();
				break;
			case 15: // alarm
				final DateTimeViewRelativeAlertDialogFragment alarmDialog = new DateTimeViewRelativeAlertDialogFragment();
				alarmDialog.setTargetFragment(this, actionId);
				alarmDialog.withArguments(args);
				// The alarm dialog opens with the current minutes-before-due offset and starts
				// from the button's due time.
				alarmDialog.withArgs(
					"TitleTextResource", Integer.valueOf(R.string.EditTask_Alarm),
					"MinutesBeforeDue", Integer.valueOf(alarmButton.getMinutesBeforeDue()));
				alarmDialog.setInitialDateTime(alarmButton.getDueTime());
				alarmDialog.showForTarget();
				break;
			case 11: // due date
				final FragmentActivity activity = getActivity();
				// On the lockscreen the in-app date dialog from dueButtons is used; in every other
				// case the date picker from DateTimeDialogs is shown with the current due date
				// instead.
				if(activity instanceof TaskEditorStandaloneActivity && ((TaskEditorStandaloneActivity)activity).isLockscreen()) {
					dueButtons.createDateDialog(this, actionId, args).showForTarget();
				}
				else {
					DateTimeDialogs.showDatePicker(getActivity(), this, dueButtons.getDateTime());
				}
				break;
			case 13: // due time
				// The time picker has no lockscreen branch; it always uses the in-app dialog.
				dueButtons.createTimeDialog(this, actionId, args).showForTarget();
				break;
			default:
				break;
		}
	}

	@Override
	public final void onPositiveClick(final ALSDialogFragment dialog, final int actionId) {
		// Positive button: for category it opens CategoryActivity to manage categories; for the
		// other ids it applies the dialog's value to the matching control.
		switch (actionId) {
			case 9:
				final FragmentActivity activity = getActivity();
				// If the fragment is detached, getActivity() is null and the category dialog stays
				// open.
				if (activity != null) {
					startActivity(new Intent(activity, CategoryActivity.class));
					dialog.dismiss();
				}
				break;
			case 7:
				// Deletes the task as built from the current fields, and needs the host activity
				// to implement MasterDetailsHost for the cast to succeed.
				DialogFragmentDeleteTask.deleteTask(getActivity(), taskDb, (MasterDetailsHost)getActivity(), buildTask());
				dialog.dismiss();
				break;
			case 14:
				final CountUnitDialogFragment repDialog = (CountUnitDialogFragment)dialog;
				repetitionButton.setRepetition(repDialog.getCountUnit());
				dialog.dismiss();
				break;
			case 15:
				final DateTimeViewRelativeAlert alarmView = (DateTimeViewRelativeAlert)dialog.getContentView();
				// A dialog with no date-time means no alarm, so null clears it; otherwise its
				// minutes offset is stored, for example 30 for half an hour before due.
				alarmButton.setAlarm(alarmView.getDateTime() != null ? Integer.valueOf(alarmView.getMinutes()) : null);
				dialog.dismiss();
				break;
			case 11:
				final DateTimeView dateView = (DateTimeView)dialog.getContentView();
				dueButtons.applyDate(dateView.getDateTime());
				dialog.dismiss();
				break;
			case 13:
				final DateTimeView timeView = (DateTimeView)dialog.getContentView();
				dueButtons.applyTime(timeView.getDateTime());
				dialog.dismiss();
				break;
			default:
				// Ids not handled here, such as priority and state, which report through
				// onItemChosen, go to the base class.
				super.onPositiveClick(dialog, actionId);
				break;
		}
	}

	@Override
	public final void onNegativeClick(final ALSDialogFragment dialog, final int actionId) {
		// Negative button clears the field the dialog edits: repetition, alarm, due date or due
		// time is set to null.
		switch (actionId) {
			case 14:
				// The cast selects the String overload of setRepetition for the null argument.
				repetitionButton.setRepetition((String)null);
				dialog.dismiss();
				break;
			case 15:
				alarmButton.setAlarm(null);
				dialog.dismiss();
				break;
			case 11:
				dueButtons.applyDate(null);
				dialog.dismiss();
				break;
			case 13:
				dueButtons.applyTime(null);
				dialog.dismiss();
				break;
			default:
				super.onNegativeClick(dialog, actionId);
				break;
		}
	}

	@Override
	public final void onItemChosen(final int which, final ALSDialogFragment dialog, final int actionId) {
		switch (actionId) {
			case 9:
				// Index 0 in the category list stands for no category; any other index is looked
				// up in the dialog's own item list.
				if (which == 0) {
					categoryButton.setCategory(null);
				}
				else {
					final DialogFragmentChooseCategory catDialog = (DialogFragmentChooseCategory)dialog;
					categoryButton.setCategory(catDialog.getItem(which));
				}
				dialog.dismiss();
				break;
			case 10:
				// The chosen index is taken directly as the Priority ordinal, so the list order
				// must match the enum order.
				prioButton.setPrio(Priority.fromOrdinal(which));
				dialog.dismiss();
				break;
			case 16:
				// The state index is passed as is, leaving the mapping to TaskstateButton.
				taskStateButton.setTaskstate(which);
				dialog.dismiss();
				break;
			default:
				break;
		}
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result of the external date picker
		if (requestCode == 8192) {
			if (resultCode != Activity.RESULT_CANCELED) {
				if (resultCode == Activity.RESULT_FIRST_USER) {
					// Clear selection
					dueButtons.applyDate(null);
				}
				else if (resultCode == Activity.RESULT_OK) {
					// OK selected: Get the results
					// The julian day is preferred over the epoch value
					String key;
					// Integer.MIN_VALUE marks a missing julian day or epoch extra, and apiVersion
					// 0 marks a missing version.
					int julianDay = Integer.MIN_VALUE;
					key = CalendarActivity.JULIAN_DAY_KEY;
					if (data.hasExtra(key)) {
						julianDay = data.getIntExtra(key, Integer.MIN_VALUE);
					}
					long epoch = Integer.MIN_VALUE;
					key = "epoch";
					if (data.hasExtra(key)) {
						epoch = data.getLongExtra(key, Integer.MIN_VALUE);
					}
					int apiVersion = 0;
					key = CalendarActivity.API_VERSION_KEY;
					if (data.hasExtra(key)) {
						apiVersion = data.getIntExtra(key, 0);
					}

					// Figure out what we want to do with it
					Time newDate = new Time();
					// The julian day is used only when an apiVersion above 0 comes with it. For
					// example, apiVersion 1 and julianDay present uses setJulianDay even if an
					// epoch was also sent, while apiVersion 0 with an epoch present calls Time.set
					// with epoch milliseconds.
					if (apiVersion > 0 && julianDay != Integer.MIN_VALUE) {
						newDate.setJulianDay(julianDay);
						dueButtons.applyDate(newDate);
					}
					else if (epoch != Integer.MIN_VALUE) {
						newDate.set(epoch);
						dueButtons.applyDate(newDate);
					}
					else {
						// With neither value usable, the error is logged and the due date stays as
						// it was.
						AppLog.error("Error in calendar result " + julianDay + " " + epoch + " " + apiVersion);
					}
				}
			}
		}
	}

	/**
	 * Finishes the edit. A blank title is replaced, alarm problems are reported in a toast, and
	 * the task is saved only if it differs from currentItem in more than its changed date. It
	 * returns true on every path, whether a save happened or not.
	 */
	@Override
	protected final boolean isEditorActive() {

		// Title is required!
		if (titleField.getText() == null || StringUtils.isBlank(titleField.getText().toString())) {
			// The title is written into the field, not into a task, so the buildTask calls below
			// pick it up.
			titleField.setText(getActivity().getString(R.string.TaskList_NewTask));
		}

		// Check alarm
		String alarmMessage = null;
		final Task editedTask = buildTask();
		final Context context = getActivity();
		final TaskAlarm alarmDescription = TaskAlarm.fromTask(editedTask);
		// Only the first matching alarm warning is shown: first an alarm with no due date, then an
		// alarm time already passed, then an alarm on a completed task. None of these stops the
		// save.
		if (alarmDescription.minutesBefore != null && editedTask.getDue() == null) {
			alarmMessage = context.getString(R.string.EditTask_Alarm_NoDueDate);
		}
		else {
			final Date alarmTime = alarmDescription.getAlarmTime(context);
			if (alarmTime != null && alarmTime.before(new Date())) {
				alarmMessage = context.getString(R.string.EditTask_Alarm_InThePast);
			}
			else if (alarmDescription.getAlarmTime(context) != null && editedTask.isCompleted()) {
				alarmMessage = context.getString(R.string.EditTask_Alarm_TaskCompleted);
			}
		}
		if (alarmMessage != null) {
			Toast.makeText(getActivity(), alarmMessage, Toast.LENGTH_LONG).show();
		}

		// Save task
		boolean success;
		final Task taskToSave = buildTask();
		// A task not yet in the database gets fresh created and changed dates here, before the
		// comparison.
		final boolean isNew = !TaskDatabase.taskExists(taskToSave);
		if (isNew) {
			taskToSave.initCreatedDate();
			taskToSave.initChangedDate();
		}
		// The changed date is swapped for the baseline's before isEquivalentTo, so a different
		// changed date alone does not count as an edit; the rebuilt date is restored before
		// saving.
		final Date changedDate = taskToSave.getChanged();
		taskToSave.setChanged(((Task)currentItem).getChanged());

		// Do not save if not changed (except if changed date!)
		if (!isNew && ((Task)currentItem).isEquivalentTo(taskToSave)) {
			success = false;
		}
		else {
			taskToSave.setChanged(changedDate);
			success = taskDb.saveTask(getActivity(), taskToSave);
			if (success) {
				// After a successful save the saved task becomes the new baseline, so a second
				// call with no edits reports the task as not changed.
				currentItem = taskToSave;
			}
		}
		// MessageFormat puts the title into the saved or not-changed message; a save that taskDb
		// reports as failed also shows the not-changed text.
		Toast.makeText(getActivity(),
			MessageFormat.format(getActivity().getString(success ? R.string.EditTask_TaskSaved
				: R.string.EditTask_TaskNotChanged), taskToSave.getTitle()), Toast.LENGTH_SHORT).show();

		return true;
	}

	@Override
	protected final void cancelEditing() {
		super.cancelEditing();
		// The cancel message uses currentItem's title, not the text in the field, so abandoned
		// title edits are not shown.
		Toast.makeText(getActivity(),
			MessageFormat.format(getActivity().getString(R.string.EditTask_TaskCanceled), ((Task)currentItem).getTitle()),
			Toast.LENGTH_SHORT).show();
	}

	/**
	 * Copies currentItem so that fields the form does not show carry over, or starts from an empty
	 * Task when nothing is loaded, then writes every control value over it.
	 */
	private Task buildTask() {

		// Get existing or create new
		final Task task = currentItem == null ? new Task() : ((Task)currentItem).copy();

		// Edit fields
		task.setTitle(titleField.getText().toString());
		task.setCategory(categoryButton.getCategory());
		// The state goes through TaskState.apply with the activity as context, not through a plain
		// setter on the task.
		TaskState.apply(getActivity(), task, taskStateButton.getTaskstate());
		final Priority prio = prioButton.getPrio();
		final Priority defaultPrio = Priority.fromOrdinal(DefaultTaskPreferences.getDefaultPriority(null));
		// Priority is stored as its ordinal; when the button holds none, the default-priority
		// preference's ordinal is stored.
		task.setPrio(Integer.valueOf((prio == null ? defaultPrio : prio).ordinal()));
		task.setRepetition(repetitionButton.getRepetitionString());
		// The due fields are set before the alarm, because getAlarm is given this task and reads
		// the new due date and whole-day flag from it.
		task.setDue(dueButtons.getChosenDateTime());
		task.setDueWholeDay(Boolean.valueOf(dueButtons.isAllDay()));
		task.setAlarm(alarmButton.getAlarm(task).describe());
		task.setNote(noteField.getText().toString());

		return task;
	}
}
