/*
 * Supplies the rows of a home or lock screen collection widget: each row is a RemoteViews built
 * from one task of the list configured for that widget. The host calls onCreate, then
 * onDataSetChanged whenever data should be refreshed, and getCount, getItemId and getViewAt per
 * position. All three read the shared cursor that reload replaces, and task, a TaskCursor over
 * that same cursor whose getters read the row moveToPosition selected. Per-widget settings (theme,
 * font scale, shown icons, tap actions) are read from TaskWidgetConfiguratorActivity on every row
 * build, so changes apply at the next redraw.
 */
package com.solroria.taskstodo.widget;

import android.annotation.TargetApi;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.text.format.Time;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.solroria.taskstodo.R;
import com.solroria.taskstodo.alarm.TaskAlarm;
import com.solroria.taskstodo.db.Task;
import com.solroria.taskstodo.db.TaskDatabase;
import com.solroria.taskstodo.db.TaskState;
import com.solroria.taskstodo.preferences.DefaultTaskPreferences;
import com.solroria.taskstodo.ui.task.TaskCursor;
import com.solroria.util.IoUtils;
import com.solroria.util.StringUtils;
import com.solroria.widget.repetition.RepetitionFactory;

import java.util.Date;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public final class TaskWidgetRemoteViewsFactory implements RemoteViewsService.RemoteViewsFactory {
    private final Context context;
    private final int appWidgetId;

    /**
     * Static, so one loading view is built and then shared by every factory instance in the
     * process.
     */
    private static RemoteViews loadingView = null;
    private TaskDatabase database = null;
    private Cursor cursor = null;
    private TaskCursor task = null;

    public TaskWidgetRemoteViewsFactory(final Context context, final Intent intent) {
        this.context = context;
        // Falls back to INVALID_APPWIDGET_ID when the intent carries no widget id; every settings
        // lookup and the task query are keyed by this value.
        this.appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
    }

    public void onCreate() {
        reload();
    }

    /**
     * The database is opened once and kept until onDestroy, while the cursor is requeried on every
     * call. task is rebuilt with it so both always read the same rows.
     */
    private void reload() {
        IoUtils.closeQuietly(cursor);
        if (database == null) database = TaskDatabase.getInstance(context);

        final Cursor oldCursor = cursor;
        // Selects the tasks of the list configured for this widget, or of filter 0 when that list
        // id is rejected.
        cursor = WidgetUtil.queryTasks(context, appWidgetId);
        task = new TaskCursor(cursor);

        if (oldCursor != null) IoUtils.closeQuietly(oldCursor);
    }

    /**
     * Closes and clears both, so a later getCount on this instance reopens them through reload.
     */
    public void onDestroy() {
        IoUtils.closeQuietly(cursor);
        IoUtils.closeQuietly(database);
        cursor = null;
        database = null;
    }

    public int getCount() {
        // Reloads lazily when the cursor was cleared by onDestroy or never loaded; a query that
        // yields null gives an empty list.
        if (cursor == null) reload();
        return cursor == null ? 0 : cursor.getCount();
    }

    /**
     * Row ids are task ids, which is what hasStableIds relies on across reloads; a position the
     * cursor cannot reach yields -1.
     */
    public long getItemId(final int position) {
        if (cursor.moveToPosition(position)) {
            return task.getId();
        } else {
            return -1L;
        }
    }

    public RemoteViews getViewAt(final int position) {
        final boolean isLightTheme = TaskWidgetConfiguratorActivity.isLightTheme(context, appWidgetId);
        // One of the two row layouts is used per widget, chosen by its theme setting;
        // getViewTypeCount counts both.
        final int layoutResId = isLightTheme ? R.layout.task_widget_hc_light_task : R.layout.task_widget_hc_dark_task;
        final RemoteViews taskView = new RemoteViews(context.getPackageName(), layoutResId);

        // A position the cursor cannot reach is returned as the bare themed layout, with no text
        // or click intents.
        if (cursor != null && cursor.moveToPosition(position)) {
            float fontSize = TaskWidgetConfiguratorActivity.getFontScale(context, appWidgetId);

            // Base sizes 13 and 16 are multiplied by the widget's font scale, so a scale of 1.5
            // gives 19.5 for category and due date and 24 for the title.
            taskView.setFloat(R.id.Category, "setTextSize", 13 * fontSize);
            taskView.setFloat(R.id.Due, "setTextSize", 13 * fontSize);
            taskView.setFloat(R.id.Title, "setTextSize", 16 * fontSize);

            // The priority becomes the drawable level of the Prio image, so that drawable picks
            // its look by level.
            taskView.setInt(R.id.Prio, "setImageLevel", task.getPriority());

            // Tasks with no stored state use the default state from preferences; the resulting
            // ordinal both decides isDone and picks the state icon.
            final int taskStateAsInt = task.getState(DefaultTaskPreferences.getDefaultTaskstate(context));
            final boolean isDone = taskStateAsInt == TaskState.DONE.ordinal();
            taskView.setInt(R.id.TaskState, "setImageResource", TaskState.fromOrdinal(taskStateAsInt).iconRes);

            taskView.setTextViewText(R.id.Category, task.getCategory());

            final Date dueDate = task.getDueDate();
            final Long due = dueDate == null ? null : dueDate.getTime();
            final boolean onlyDate = task.isDateOnly();

            // Four local-time day boundaries are computed for Task.formatDue. normalize(true)
            // rolls out-of-range fields over, so on March 1 a monthDay of 0 becomes the last day
            // of February; this value is midnight at the start of yesterday.
            final Time tDayBeforeYesterday = new Time();
            tDayBeforeYesterday.setToNow();
            tDayBeforeYesterday.set(0, 0, 0, tDayBeforeYesterday.monthDay - 1, tDayBeforeYesterday.month, tDayBeforeYesterday.year);
            final long dayBeforeYesterday = tDayBeforeYesterday.normalize(true);

            final Time tYesterday = new Time();
            tYesterday.setToNow();
            // Midnight at the start of today minus one millisecond, i.e. the last millisecond of
            // yesterday.
            tYesterday.set(0, 0, 0, tYesterday.monthDay, tYesterday.month, tYesterday.year);
            final long yesterday = tYesterday.normalize(true) - 1;

            final Time tToday = new Time();
            tToday.setToNow();
            // Hour 24 of today normalizes to the midnight that starts tomorrow, so subtracting one
            // gives the last millisecond of today.
            tToday.set(0, 0, 24, tToday.monthDay, tToday.month, tToday.year);
            final long today = tToday.normalize(true) - 1;

            final Time tTomorrow = new Time();
            tTomorrow.setToNow();
            // Hour 24 of tomorrow, minus one, is the last millisecond of tomorrow.
            tTomorrow.set(0, 0, 24, tTomorrow.monthDay + 1, tTomorrow.month, tTomorrow.year);
            final long tomorrow = tTomorrow.normalize(true) - 1;

            // A due time anywhere before the end of today, on a past day or earlier or later
            // today, counts as late; a task with no due date is never late.
            final boolean isLate = due != null && due < today;

            final CharSequence formattedDate = Task.formatDue(context, due, onlyDate, dayBeforeYesterday, yesterday, today, tomorrow);
            taskView.setTextViewText(R.id.Due, formattedDate);

            final int textColor;
            // The due date background is green for done tasks, red for late ones and transparent
            // otherwise; done takes precedence over late.
            if (isDone) {
                taskView.setInt(R.id.Due, "setBackgroundResource", R.drawable.greenback);
            } else if (isLate) {
                taskView.setInt(R.id.Due, "setBackgroundResource", R.drawable.redback);
            } else {
                taskView.setInt(R.id.Due, "setBackgroundResource", android.R.color.transparent);
            }

            // In the default theme only a late, unfinished task, shown on red, gets white text; in
            // other themes every unfinished task gets white text and done tasks black.
            if (TaskWidgetConfiguratorActivity.isDefaultTheme(context, appWidgetId)) {
                textColor = isDone || !isLate ? Color.BLACK : Color.WHITE;
            } else {
                textColor = isDone ? Color.BLACK : Color.WHITE;
            }
            taskView.setInt(R.id.Due, "setTextColor", textColor);

            // A title that is null, empty or only whitespace is replaced by the Title_Null
            // placeholder.
            taskView.setTextViewText(R.id.Title, StringUtils.firstNonEmpty(task.getTitle(), context.getText(R.string.Title_Null)));

            // Anti-aliasing is always set; strike-through is added only for done tasks, and both
            // bits go in one call because the flags are set as a whole.
            final int paintFlags = (isDone ? Paint.STRIKE_THRU_TEXT_FLAG : 0) | Paint.ANTI_ALIAS_FLAG;
            taskView.setInt(R.id.Title, "setPaintFlags", paintFlags);

            taskView.setViewVisibility(R.id.Prio, TaskWidgetConfiguratorActivity.isPriorityShown(context, appWidgetId) ? View.VISIBLE : View.GONE);
            taskView.setViewVisibility(R.id.TaskState, TaskWidgetConfiguratorActivity.isStatusShown(context, appWidgetId) ? View.VISIBLE : View.GONE);
            taskView.setViewVisibility(R.id.Category, TaskWidgetConfiguratorActivity.isCategoryShown(context, appWidgetId) ? View.VISIBLE : View.GONE);
            taskView.setViewVisibility(R.id.Due, TaskWidgetConfiguratorActivity.isDateShown(context, appWidgetId) ? View.VISIBLE : View.GONE);
            // The alarm and repetition icons need both the widget setting and a task property: an
            // active alarm label, or a repetition string RepetitionFactory turns into an object.
            final boolean hasAlarm = TaskAlarm.isActiveLabel(task.getAlarm());
            taskView.setViewVisibility(R.id.Alarm, (TaskWidgetConfiguratorActivity.isAlertShown(context, appWidgetId) && hasAlarm) ? View.VISIBLE : View.GONE);
            final boolean hasRepetition = RepetitionFactory.create(task.getRepetition()) != null;
            taskView.setViewVisibility(R.id.Repeating, (TaskWidgetConfiguratorActivity.isRepetitionShown(context, appWidgetId) && hasRepetition) ? View.VISIBLE : View.GONE);

            final Long taskId = task.getId();
            final Intent taskExtra = new Intent();
            final int onTap = TaskWidgetConfiguratorActivity.getTouchActionEntry(context, appWidgetId);
            // Tap setting 0 opens the task list, 2 and 3 pass the task id with global actions 3
            // and 4, 4 passes -1, and 1 or any other value edits the task.
            switch (onTap) {
                case 0:
                    taskExtra.setAction("com.solroria.taskstodo.action.TASKLIST_FROM_GLOBAL");
                    taskExtra.putExtra("global_action_extra", 0);
                    break;
                case 2:
                    taskExtra.putExtra("global_action_extra", 3);
                    taskExtra.putExtra("ITEM_TO_EDIT_ID", taskId);
                    break;
                case 3:
                    taskExtra.putExtra("global_action_extra", 4);
                    taskExtra.putExtra("ITEM_TO_EDIT_ID", taskId);
                    break;
                case 4:
                    taskExtra.putExtra("global_action_extra", -1);
                    break;
                case 1:
                default:
                    // The action includes the task id, so each row's edit intent carries a
                    // distinct action.
                    taskExtra.setAction("EditTask_" + taskId);
                    taskExtra.putExtra("global_action_extra", 1);
                    taskExtra.putExtra("ITEM_TO_EDIT_ID", taskId);
            }
            // The same fill-in intent goes on every tappable part of the row except the state
            // icon; fill-in intents only act together with the pending intent template of the
            // collection view.
            taskView.setOnClickFillInIntent(R.id.Prio, taskExtra);
            taskView.setOnClickFillInIntent(R.id.CategoryDue, taskExtra);
            taskView.setOnClickFillInIntent(R.id.Category, taskExtra);
            taskView.setOnClickFillInIntent(R.id.Due, taskExtra);
            taskView.setOnClickFillInIntent(R.id.Title, taskExtra);

            Intent stateIntent = new Intent();
            // On the lock screen the state icon does exactly what the row does, using a copy of
            // the row's intent.
            if (WidgetUtil.isKeyguardWidget(context, appWidgetId)) {
                stateIntent = (Intent) taskExtra.clone();
            } else {
                final int onClick = TaskWidgetConfiguratorActivity.getTouchActionState(context, appWidgetId);
                switch (onClick) {
                    // State-icon setting 0 repeats the row's tap choice, except that tap setting 4
                    // leaves this intent without extras instead of putting -1.
                    case 0:
                        // the same as the row: switches on the row's tap setting
                        switch (onTap) {
                            case 0:
                                stateIntent.setAction("com.solroria.taskstodo.action.TASKLIST_FROM_GLOBAL");
                                stateIntent.putExtra("global_action_extra", 0);
                                break;
                            case 2:
                                stateIntent.putExtra("global_action_extra", 3);
                                stateIntent.putExtra("ITEM_TO_EDIT_ID", taskId);
                                break;
                            case 3:
                                stateIntent.putExtra("global_action_extra", 4);
                                stateIntent.putExtra("ITEM_TO_EDIT_ID", taskId);
                                break;
                            case 4:
                                break;
                            case 1:
                            default:
                                stateIntent.setAction("EditTask_" + taskId);
                                stateIntent.putExtra("global_action_extra", 1);
                                stateIntent.putExtra("ITEM_TO_EDIT_ID", taskId);
                        }
                        break;
                    // Setting 2 sends global action 4 with the task id; 1 and any other value send
                    // global action 3.
                    case 2:
                        stateIntent.putExtra("ITEM_TO_EDIT_ID", taskId);
                        stateIntent.putExtra("global_action_extra", 4);
                        break;
                    case 1:
                    default:
                        stateIntent.putExtra("ITEM_TO_EDIT_ID", taskId);
                        stateIntent.putExtra("global_action_extra", 3);
                }
            }
            taskView.setOnClickFillInIntent(R.id.TaskState, stateIntent);
        }
        return taskView;
    }

    /**
     * True because getItemId returns task ids rather than positions.
     */
    public boolean hasStableIds() {
        return true;
    }

    public void onDataSetChanged() {
        // Requeries so getCount and getViewAt read fresh rows after the host reports a data
        // change.
        reload();
    }

    public RemoteViews getLoadingView() {
        if (loadingView == null) {
            loadingView = new RemoteViews(context.getPackageName(), R.layout.task_widget_hc_task_load);
        }
        return loadingView;
    }

    public int getViewTypeCount() {
        // Two because getViewAt can return either the light or the dark row layout.
        return 2;
    }
}
