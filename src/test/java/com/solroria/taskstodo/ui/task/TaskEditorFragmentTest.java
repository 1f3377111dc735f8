/*
 * Drives TaskEditorStandaloneActivity end to end under Robolectric. Each test opens the editor
 * through an intent, presses its buttons and answers the dialogs those buttons show, then checks
 * the TaskDatabase or a reopened editor. Dialogs are found by the tag ALSDialogFragment derives
 * from a request code, after the main looper is idled so that pending fragment work has run. The
 * due-date picker runs as a separate CalendarActivity, which the test builds from the intent the
 * editor started and whose result it hands back to the editor by hand. The helpers at the end open
 * the editor, find fragments, and click list rows, buttons and day cells.
 */
package com.solroria.taskstodo.ui.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.format.Time;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.solroria.dialog.ALSDialogFragment;
import com.solroria.taskstodo.R;
import com.solroria.taskstodo.alarm.TaskAlarm;
import com.solroria.taskstodo.db.Category;
import com.solroria.taskstodo.db.Priority;
import com.solroria.taskstodo.db.Task;
import com.solroria.taskstodo.db.TaskDatabase;
import com.solroria.taskstodo.db.TaskState;
import com.solroria.taskstodo.ui.dialog.datetime.CalendarActivity;
import com.solroria.taskstodo.ui.dialog.datetime.DateTimeView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

/**
 * The task editor in TaskEditorStandaloneActivity, driven through its buttons and dialogs.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskEditorFragmentTest {
    /**
     * Application context shared by all tests; TaskDatabase.getInstance and string lookups go
     * through it.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void taskWithEveryFieldSetIsSavedAndShownAgain() {
        final TaskDatabase db = TaskDatabase.getInstance(context);
        db.saveCategory(context, new Category("Home"));

        // Opening with a NEW_ITEM action gives an empty editor, whereas the ITEM_TO_EDIT_ID extra
        // used later loads a stored task by id.
        final TaskEditorStandaloneActivity activity = open(new Intent("com.solroria.taskstodo.action.NEW_ITEM"));
        final TaskEditorFragment editor = editor(activity);
        editor.titleField.setText("Buy paint");
        editor.noteField.setText("white, 2 litres");

        editor.categoryButton.performClick();
        // Looks up the dialog the category button just showed, by the tag of the request code it
        // was shown under.
        final ALSDialogFragment categoryDialog = dialog(activity, 9);
        // Picks the last row of the category list, which the assertions below require to be the
        // Home category saved above.
        choose(categoryDialog, ((ListView)categoryDialog.getContentView().findViewById(android.R.id.list)).getCount() - 1);
        editor.prioButton.performClick();
        // The priority and state lists are chosen by enum ordinal, so each list position must
        // match its enum order.
        choose(dialog(activity, 10), Priority.NORMAL.ordinal());
        editor.taskStateButton.performClick();
        choose(dialog(activity, 16), TaskState.STARTED.ordinal());

        // Due date: the picker activity answers with the 20th of next month.
        editor.dueButtons.findViewById(R.id.DateButton).performClick();
        // The date button starts the picker for a result, and Robolectric records that intent
        // instead of launching it, so the test builds the CalendarActivity itself from the same
        // intent.
        final ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        final CalendarActivity calendar = Robolectric.buildActivity(CalendarActivity.class, pick.intent).setup().get();
        final ALSDialogFragment calendarDialog = dialog(calendar, 8192);
        // Moves the picker one month ahead before choosing the day, matching the expected date
        // that Calendar.add(MONTH, 1) builds below.
        calendarDialog.getContentView().findViewById(R.id.DateView_Next).performClick();
        // Clicks the first visible cell reading 20 in the calendar grid.
        clickDay(calendarDialog.getContentView().findViewById(R.id.DateView_DateViewCalendarCore), "20");
        click(calendarDialog, R.id.PositiveButton);
        // The positive button must set a result and finish the picker; otherwise there is no
        // result to pass back.
        assertTrue(calendar.isFinishing());
        // Delivers the picker's result code and intent to the editor's onActivityResult, matched
        // by the intent that started the picker.
        shadowOf(activity).receiveResult(pick.intent, shadowOf(calendar).getResultCode(), shadowOf(calendar).getResultIntent());

        editor.dueButtons.findViewById(R.id.TimeButton).performClick();
        final ALSDialogFragment timeDialog = dialog(activity, 13);
        final TimePicker timePicker = (TimePicker)timeDialog.getContentView().findViewById(R.id.TimePicker);
        // 14:30 on the 20th is what the dueMillis computation below expects.
        timePicker.setCurrentHour(14);
        timePicker.setCurrentMinute(30);
        click(timeDialog, R.id.PositiveButton);

        editor.repetitionButton.performClick();
        // A count of 2 with the unit spinner at position 1 must be stored as "2 weeks" and shown
        // as "Every 2 weeks".
        final ALSDialogFragment repetitionDialog = dialog(activity, 14);
        ((EditText)repetitionDialog.getContentView().findViewById(R.id.Count)).setText("2");
        ((Spinner)repetitionDialog.getContentView().findViewById(R.id.Unit)).setSelection(1);
        click(repetitionDialog, R.id.PositiveButton);

        editor.alarmButton.performClick();
        // Wheel items 1 and 30 on the hour and minute wheels give 1 × 60 + 30 = 90 minutes before
        // due, checked through TaskAlarm.fromTask below.
        final ALSDialogFragment alarmDialog = dialog(activity, 15);
        ((kankan.wheel.widget.WheelView)alarmDialog.getContentView().findViewById(R.id.Hour)).setCurrentItem(1);
        ((kankan.wheel.widget.WheelView)alarmDialog.getContentView().findViewById(R.id.Minute)).setCurrentItem(30);
        click(alarmDialog, R.id.PositiveButton);

        // Menu item 905 must store the task and finish the activity; from here on the test reads
        // the database, not the editor.
        shadowOf(activity).clickMenuItem(905);
        assertTrue(activity.isFinishing());

        // Rebuilds the expected due moment in the default time zone: one month from now, on day 20
        // at 14:30:00. For example, from 5 May this gives 20 June 14:30.
        final Calendar due = Calendar.getInstance();
        due.add(Calendar.MONTH, 1);
        due.set(due.get(Calendar.YEAR), due.get(Calendar.MONTH), 20, 14, 30, 0);
        // The six-argument set leaves the milliseconds from getInstance untouched, so they are
        // zeroed to match the stored time.
        due.set(Calendar.MILLISECOND, 0);
        final long dueMillis = due.getTimeInMillis();
        // Exactly one task is expected, the one the menu item stored.
        final List<Task> tasks = db.getTasks().toList(true);
        assertEquals(1, tasks.size());
        final Task task = tasks.get(0);
        assertEquals("Buy paint", task.getTitle());
        assertEquals("white, 2 litres", task.getNote());
        assertEquals("Home", task.getCategory().getName());
        assertEquals(Priority.NORMAL, task.getPriority());
        assertEquals(TaskState.STARTED, task.getState());
        assertEquals(dueMillis, task.getDue().getTime());
        // Choosing a time of day must turn off whole-day due.
        assertFalse(task.getDueWholeDay());
        assertEquals("2 weeks", task.getRepetition());
        assertEquals(Integer.valueOf(90), TaskAlarm.fromTask(task).minutesBefore);

        // Reopens the saved task by id in a new editor to check that each field is loaded back
        // into its button or text field.
        final TaskEditorFragment reopened = editor(open(new Intent().putExtra("ITEM_TO_EDIT_ID", task.getId())));
        assertEquals("Buy paint", reopened.titleField.getText().toString());
        assertEquals("white, 2 litres", reopened.noteField.getText().toString());
        assertEquals("Home", reopened.categoryButton.getText().toString());
        // The priority button shows the localized title of the enum value, so the comparison goes
        // through its titleRes string.
        assertEquals(context.getString(Priority.NORMAL.titleRes), reopened.prioButton.getText().toString());
        assertEquals(TaskState.STARTED, reopened.taskStateButton.getTaskstate());
        assertEquals(dueMillis, reopened.dueButtons.getChosenDateTime().getTime());
        assertEquals("Every 2 weeks", reopened.repetitionButton.getText().toString());
        // The alarm label splits the 90 minutes into hours and minutes.
        assertEquals("1 hour 30 minutes before due", reopened.alarmButton.getText().toString());
    }

    @Test
    public void negativeButtonOfTheRepetitionDialogClearsTheRepetition() {
        final TaskDatabase db = TaskDatabase.getInstance(context);
        final Task task = new Task();
        task.setTitle("Water the plants");
        task.setRepetition("3 days");
        db.saveTask(context, task);

        final TaskEditorStandaloneActivity activity = open(new Intent().putExtra("ITEM_TO_EDIT_ID", task.getId()));
        final TaskEditorFragment editor = editor(activity);
        // A stored repetition of "3 days" must already be shown as "Every 3 days" before the
        // dialog is touched.
        assertEquals("Every 3 days", editor.repetitionButton.getText().toString());
        editor.repetitionButton.performClick();
        // The repetition dialog's negative button clears the value instead of cancelling: the
        // button falls back to the noRepetition text and the stored repetition becomes null.
        click(dialog(activity, 14), R.id.NegativeButton);
        assertEquals(context.getString(R.string.noRepetition), editor.repetitionButton.getText().toString());
        shadowOf(activity).clickMenuItem(905);

        assertNull(db.getTask(task.getId()).getRepetition());
    }

    @Test
    public void noDateFromThePickerClearsTheDueDate() {
        final TaskDatabase db = TaskDatabase.getInstance(context);
        final Task task = new Task();
        task.setTitle("Pay rent");
        // Any due date works here; the test only checks that it is removed.
        task.setDue(new java.util.Date());
        db.saveTask(context, task);

        final TaskEditorStandaloneActivity activity = open(new Intent().putExtra("ITEM_TO_EDIT_ID", task.getId()));
        editor(activity).dueButtons.findViewById(R.id.DateButton).performClick();
        final ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        final CalendarActivity calendar = Robolectric.buildActivity(CalendarActivity.class, pick.intent).setup().get();
        // The picker's negative button must report RESULT_FIRST_USER rather than RESULT_CANCELED,
        // and the editor turns that code into no due date.
        click(dialog(calendar, 8192), R.id.NegativeButton);
        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(calendar).getResultCode());
        shadowOf(activity).receiveResult(pick.intent, shadowOf(calendar).getResultCode(), shadowOf(calendar).getResultIntent());
        shadowOf(activity).clickMenuItem(905);

        assertNull(db.getTask(task.getId()).getDue());
    }

    @Test
    public void monthButtonsOfThePickerStepOneMonthFromTheLastDayOfALongMonth() {
        // From 31 March the previous button must land in February, and from 31 January the next
        // button must too, so month stepping cannot spill into March when February has no 31st.
        assertEquals(Calendar.FEBRUARY, monthAfter(Calendar.MARCH, R.id.DateView_Previous));
        assertEquals(Calendar.FEBRUARY, monthAfter(Calendar.JANUARY, R.id.DateView_Next));
    }

    /** Opens the picker on the 31st of the given month of 2030, clicks the button and returns the month shown. */
    private int monthAfter(int month, int buttonId) {
        // A GMT calendar with every other field cleared, set to noon, makes the Julian day below,
        // computed with a zero GMT offset, fall on the intended date.
        final Calendar day = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
        day.clear();
        day.set(2030, month, 31, 12, 0);
        // The picker's starting day is passed as a Julian day under JULIAN_DAY_KEY.
        final Intent pick = new Intent(context, CalendarActivity.class)
                .putExtra(CalendarActivity.JULIAN_DAY_KEY, Time.getJulianDay(day.getTimeInMillis(), 0));
        final View calendar = dialog(Robolectric.buildActivity(CalendarActivity.class, pick).setup().get(), 8192).getContentView();
        calendar.findViewById(buttonId).performClick();
        // The calendar dialog's content view is itself the DateTimeView, so the month it shows is
        // read straight from it.
        return ((DateTimeView)calendar).getDateTime().month;
    }

    @Test
    public void theFieldsTakeTheWholeWidthOfTheEditor() {
        final TaskEditorFragment editor = editor(open(new Intent("com.solroria.taskstodo.action.NEW_ITEM")));
        // The title field's grandparent is the container of the editor's fields, and its width
        // must equal that of its own parent.
        final View fields = (View)editor.titleField.getParent().getParent();
        assertEquals(((View)fields.getParent()).getWidth(), fields.getWidth());
    }

    /**
     * Sets the target class on whatever intent is passed and runs the full create, start and
     * resume setup. It then idles the main looper so that work posted during startup has finished
     * before the test reads any field.
     */
    private static TaskEditorStandaloneActivity open(Intent intent) {
        final TaskEditorStandaloneActivity activity = Robolectric.buildActivity(TaskEditorStandaloneActivity.class,
                intent.setClass(RuntimeEnvironment.getApplication(), TaskEditorStandaloneActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static TaskEditorFragment editor(TaskEditorStandaloneActivity activity) {
        // The editor fragment sits in the detailsFragment container of the standalone activity.
        return (TaskEditorFragment)activity.getSupportFragmentManager().findFragmentById(R.id.detailsFragment);
    }

    private static ALSDialogFragment dialog(android.support.v4.app.FragmentActivity activity, int requestCode) {
        // Idling first lets a pending show transaction commit; otherwise findFragmentByTag could
        // miss a dialog that was shown just before.
        shadowOf(Looper.getMainLooper()).idle();
        return (ALSDialogFragment)activity.getSupportFragmentManager().findFragmentByTag(ALSDialogFragment.tagFor(requestCode));
    }

    private static void choose(ALSDialogFragment dialog, int position) {
        final ListView list = (ListView)dialog.getContentView().findViewById(android.R.id.list);
        // Fires the list's item click for that position with the adapter's id for it, passing null
        // as the row view.
        list.performItemClick(null, position, list.getItemIdAtPosition(position));
        // Idles so that work posted by the click has run before the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(ALSDialogFragment dialog, int buttonId) {
        dialog.getContentView().findViewById(buttonId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Searches depth first from view for a visible TextView whose text equals day, and clicks the
     * first one found; it returns false when nothing matches. Invisible cells are skipped, so a
     * hidden cell with the same number is not clicked.
     */
    private static boolean clickDay(View view, String day) {
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup)view).getChildCount(); i++) {
                if (clickDay(((ViewGroup)view).getChildAt(i), day)) {
                    return true;
                }
            }
        }
        else if (view instanceof TextView && view.getVisibility() == View.VISIBLE && day.equals(((TextView)view).getText().toString())) {
            return view.performClick();
        }
        // Also reached for a view that is neither a group nor a matching text view.
        return false;
    }
}
