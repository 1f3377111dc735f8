/*
 * Binds each task row of the list cursor to the row layout, with sizes, colours and visibility
 * taken from the appearance preferences on every bind. bindView reads the task's columns and works
 * out overdue and due-today from the current day's bounds. It then fills the priority line, state
 * icon, title, due text, category, alarm and repetition lines, and hands the note to bindNote.
 * Because a row view is reused for other tasks, each property is set in both directions on each
 * bind. The note's expanded state lives in expandedNotes keyed by task id, so it follows the task
 * rather than the recycled view.
 */
package com.solroria.taskstodo.ui.task;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solroria.taskstodo.R;
import com.solroria.taskstodo.alarm.TaskAlarm;
import com.solroria.taskstodo.db.Task;
import com.solroria.taskstodo.db.TaskState;
import com.solroria.taskstodo.preferences.AppPreferences;
import com.solroria.taskstodo.ui.AlarmButton;
import com.solroria.util.DisplayUtils;
import com.solroria.util.StringUtils;
import com.solroria.widget.ExpandableLinearLayout;
import com.solroria.widget.ExpandableTextView;
import com.solroria.widget.repetition.Repetition;
import com.solroria.widget.repetition.RepetitionFactory;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

/**
 * Task rows of the task list, drawn as the appearance preferences say.
 */
public final class TaskListAdapter extends CursorAdapter
{
  // Colours of the priority line, from very high to low.
  private static final int[] PRIO_COLORS = {0xFFD32F2F, 0xFFF57C00, 0xFF388E3C, 0xFF1976D2};

  // Tasks whose note the user expanded; kept here because rows are recycled.
  private final Set<Long> expandedNotes = new HashSet<Long>();

  public TaskListAdapter(Context context)
  {
    // Starts with no cursor and flags 0, so the adapter registers no content observer of its own
    // and shows nothing until a cursor is set.
    super(context, null, 0);
  }

  @Override
  public View newView(Context context, Cursor cursor, ViewGroup parent)
  {
    // Inflated without attaching to the parent because the list attaches the row itself; bindView
    // fills it afterwards.
    return LayoutInflater.from(context).inflate(R.layout.task_list_item, parent, false);
  }

  private static String text(Cursor cursor, String column)
  {
    // The column must exist in the cursor, since getColumnIndex returns -1 for a name it does not
    // know.
    return cursor.getString(cursor.getColumnIndex(column));
  }

  @Override
  public void bindView(View row, Context context, Cursor cursor)
  {
    final long id = cursor.getLong(cursor.getColumnIndex("_id"));
    // A task without a priority is drawn as priority 2, which is the third colour of PRIO_COLORS.
    final int prio = cursor.isNull(cursor.getColumnIndex("A_PRIO")) ? 2 : cursor.getInt(cursor.getColumnIndex("A_PRIO"));
    // A missing state counts as ordinal 0; done is decided only by equality with the ordinal of
    // TaskState.DONE.
    final int state = cursor.isNull(cursor.getColumnIndex("A_TASKSTATE")) ? 0 : cursor.getInt(cursor.getColumnIndex("A_TASKSTATE"));
    final boolean done = state == TaskState.DONE.ordinal();
    // due stays null for a task without a due date, which blanks the due text and makes the task
    // neither overdue nor due today.
    final Long due = cursor.isNull(cursor.getColumnIndex("A_DUE")) ? null : cursor.getLong(cursor.getColumnIndex("A_DUE"));
    final boolean wholeDay = cursor.getInt(cursor.getColumnIndex("A_DUEWHOLEDAY")) != 0;
    final float scale = AppPreferences.getFontScale(context);

    final View prioLine = row.findViewById(R.id.PrioLine);
    // The preference is in density-independent units and is multiplied by the screen density, so 4
    // on a density of 2.0 gives 8 pixels.
    prioLine.getLayoutParams().width = (int)(AppPreferences.getWidthOfPrioLine(context) * DisplayUtils.getDensity(context));
    // The priority is clamped into the array: a stored 7 uses index 3 and a negative value uses
    // index 0.
    prioLine.setBackgroundColor(PRIO_COLORS[Math.max(0, Math.min(prio, PRIO_COLORS.length - 1))]);

    final ImageView stateIcon = (ImageView)row.findViewById(R.id.TaskState);
    stateIcon.setImageResource(TaskState.fromOrdinal(state).iconRes);
    // The icon is always set; the preference only decides whether it is shown or takes no space
    // (GONE).
    stateIcon.setVisibility(AppPreferences.isShowStatusIcon(context) ? View.VISIBLE : View.GONE);

    // Day bounds as Task.formatDue wants them: start of yesterday, last ms of yesterday, today, tomorrow.
    final Calendar day = Calendar.getInstance();
    // Zeroing the time fields gives local midnight today, and adding days to it yields the later
    // boundaries.
    day.set(Calendar.HOUR_OF_DAY, 0);
    day.set(Calendar.MINUTE, 0);
    day.set(Calendar.SECOND, 0);
    day.set(Calendar.MILLISECOND, 0);
    final long todayStart = day.getTimeInMillis();
    day.add(Calendar.DAY_OF_MONTH, 1);
    final long tomorrowStart = day.getTimeInMillis();
    day.add(Calendar.DAY_OF_MONTH, 1);
    final long tomorrowEnd = day.getTimeInMillis() - 1;
    // From the start of the day after tomorrow, going back three days lands on the start of
    // yesterday.
    day.add(Calendar.DAY_OF_MONTH, -3);
    final long yesterdayStart = day.getTimeInMillis();
    // Done tasks are never overdue, and a task due at 00:00 today counts as due today because the
    // test is strictly before todayStart.
    final boolean overdue = !done && due != null && due < todayStart;
    // dueToday ignores the done state; the bold title below checks !done itself.
    final boolean dueToday = due != null && due >= todayStart && due < tomorrowStart;

    final TextView title = (TextView)row.findViewById(R.id.Title);
    // A null or empty title shows the Title_Null string instead.
    title.setText(StringUtils.firstNonEmpty(text(cursor, "A_TITLE"), context.getString(R.string.Title_Null)));
    title.setSingleLine(!AppPreferences.isWrapTitle(context));
    title.setTypeface(null, dueToday && !done && AppPreferences.isShowDueTodayBold(context) ? Typeface.BOLD : Typeface.NORMAL);
    // Strike-through is added for done tasks and removed otherwise, since a recycled view may
    // still carry the flag from a previous task.
    title.setPaintFlags(done ? title.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG : title.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
    // The title is 18 sp times the font scale; the smaller lines use 13 with the same scale.
    title.setTextSize(18f * scale);

    final TextView dueView = (TextView)row.findViewById(R.id.Due);
    dueView.setText(due == null ? "" : Task.formatDue(context, due, wholeDay, yesterdayStart, todayStart - 1, tomorrowStart - 1, tomorrowEnd));
    // Overdue due text turns red only when the preference allows; otherwise it takes the title's
    // current colour so both lines match.
    dueView.setTextColor(overdue && AppPreferences.isShowOverdueRed(context) ? Color.RED : title.getCurrentTextColor());
    dueView.setTextSize(13f * scale);

    final TextView category = (TextView)row.findViewById(R.id.Category);
    category.setText(text(cursor, "A_NAME"));
    category.setTextSize(13f * scale);

    final TextView alarmSpec = (TextView)row.findViewById(R.id.AlarmSpec);
    // A throwaway Task only carries the stored alarm text into TaskAlarm; minutesBefore stays null
    // unless that text is an active alarm label.
    final Task alarmTask = new Task();
    alarmTask.setAlarm(text(cursor, "A_ALARM"));
    final Integer minutesBefore = TaskAlarm.isActiveLabel(alarmTask.getAlarm()) ? TaskAlarm.fromTask(alarmTask).minutesBefore : null;
    alarmSpec.setText(minutesBefore == null ? "" : AlarmButton.getAlarmText(context, minutesBefore.intValue()));
    // The alarm line appears only for an active alarm and with its preference on.
    alarmSpec.setVisibility(minutesBefore != null && AppPreferences.isShowAlarmSpec(context) ? View.VISIBLE : View.GONE);
    alarmSpec.setTextSize(13f * scale);

    final TextView repetitionSpec = (TextView)row.findViewById(R.id.RepetitionSpec);
    // RepetitionFactory returns null for null or for text not in the "count unit" form, which
    // empties and hides the repetition line.
    final Repetition repetition = RepetitionFactory.create(text(cursor, "A_REPETITION"));
    repetitionSpec.setText(repetition == null ? "" : repetition.getDescription(context));
    repetitionSpec.setVisibility(repetition != null && AppPreferences.isShowRepetitionSpec(context) ? View.VISIBLE : View.GONE);
    repetitionSpec.setTextSize(13f * scale);

    // The note is bound last, with the task id, so its expanded state can be looked up.
    bindNote(row, context, id, text(cursor, "A_NOTE"), scale);
  }

  /**
   * With a note line limit the note shows that many lines and expands on a tap; with 0 lines the
   * note is hidden behind the expander icon. Expanding needs the collapsed-notes-expandable
   * preference.
   */
  private void bindNote(View row, Context context, final long id, String note, float scale)
  {
    final ExpandableLinearLayout expander = (ExpandableLinearLayout)row.findViewById(R.id.NoteExpander);
    final ExpandableTextView noteView = (ExpandableTextView)row.findViewById(R.id.Note);
    final int lines = AppPreferences.getNoteLinesInTaskList(context);
    final boolean expandable = AppPreferences.isCollapsedNotesExpandable(context);
    // A blank note hides the whole expander, in either mode.
    expander.setVisibility(StringUtils.isBlank(note) ? View.GONE : View.VISIBLE);
    noteView.setText(note);
    noteView.setTextSize(13f * scale);
    // In the zero-line mode the text is never truncated (MAX_VALUE lines) and not clickable; only
    // the outer expander opens it, and each bind closes it again.
    if (lines == 0) {
      expander.setExpandable(expandable);
      expander.setExpanded(false);
      row.findViewById(R.id.NoteIndicator).setVisibility(View.VISIBLE);
      // Listeners first: setting one makes the view clickable, setExpandable settles that.
      noteView.setOnClickListener(null);
      noteView.setCollapsedLines(Integer.MAX_VALUE);
      noteView.setExpandable(false);
    }
    else {
      // With a line limit the expander stays open and the text view does the collapsing, so the
      // indicator icon is hidden.
      expander.setExpandable(true);
      expander.setExpanded(true);
      row.findViewById(R.id.NoteIndicator).setVisibility(View.GONE);
      noteView.setOnClickListener(!expandable ? null : new View.OnClickListener()
      {
        @Override
        public void onClick(View v)
        {
          // Toggle: remove returns false when the id was absent, so the first tap adds it and
          // expands, and the next tap removes it and collapses.
          if (!expandedNotes.remove(id)) {
            expandedNotes.add(id);
          }
          ((ExpandableTextView)v).setExpanded(expandedNotes.contains(id));
        }
      });
      noteView.setCollapsedLines(lines);
      noteView.setExpandable(expandable);
      // Restores this task's own state, since the recycled view may have been expanded for another
      // task.
      noteView.setExpanded(expandedNotes.contains(id));
    }
  }
}
