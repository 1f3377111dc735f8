/*
 * Draws the home-screen widget from the first row of a task cursor, using the theme, background
 * and fields its configuration turns on. onUpdate queries each widget's own list view, while other
 * code can pass an already open cursor to updateWidget. The first task's id is stored in
 * WidgetTaskPreferences, and the pending intent from WidgetActionReceiver for a tap on the task
 * acts on it. onReceive redraws every instance when AppSyncNotifier broadcasts a relevant data
 * change.
 */
package com.solroria.taskstodo.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.solroria.taskstodo.AppSyncNotifier;
import com.solroria.taskstodo.R;
import com.solroria.taskstodo.alarm.TaskAlarm;
import com.solroria.taskstodo.db.TaskState;
import com.solroria.taskstodo.preferences.DefaultTaskPreferences;
import com.solroria.taskstodo.preferences.WidgetTaskPreferences;
import com.solroria.taskstodo.ui.task.TaskCursor;
import com.solroria.util.StringUtils;
import com.solroria.widget.repetition.RepetitionFactory;

/**
 * The classic task widget: the first task of the list view chosen in
 * TaskWidgetConfiguratorActivity, with the chosen fields. A tap on the task runs the entry action on
 * it (WidgetTaskPreferences keeps its id), a tap beside it the background action.
 */
public class TaskWidget extends AppWidgetProvider {
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Passing null makes updateWidget query each widget's tasks itself.
        for (int appWidgetId : appWidgetIds)
            updateWidget(context, null, appWidgetManager, appWidgetId);
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    /**
     * @param tasks the widget's tasks, or null to query its list view
     */
    public static void updateWidget(Context context, Cursor tasks, AppWidgetManager appWidgetManager, int appWidgetId) {
        // A cursor queried here is closed in the finally block; a cursor passed in stays open for
        // its caller.
        final Cursor cursor = tasks != null ? tasks : WidgetUtil.queryTasks(context, appWidgetId);
        try {
            final RemoteViews views = new RemoteViews(context.getPackageName(),
                    TaskWidgetConfiguratorActivity.isLightTheme(context, appWidgetId) ? R.layout.task_widget_light : R.layout.task_widget_dark);
            // The transparent theme wins over the other backgrounds; otherwise the default theme
            // gets the light background and any other theme the dark one. The layout is chosen by
            // a separate setting.
            views.setInt(R.id.background, "setBackgroundResource", TaskWidgetConfiguratorActivity.isTransparentTheme(context, appWidgetId)
                    ? android.R.color.transparent
                    : TaskWidgetConfiguratorActivity.isDefaultTheme(context, appWidgetId) ? R.color.widgetBackgroundLight : R.color.widgetBackgroundDark);
            // A tap beside the task goes to the main pending intent; it is set even when there is
            // no task.
            views.setOnClickPendingIntent(R.id.background, WidgetActionReceiver.getMainPendingIntent(context, appWidgetId));

            // moveToFirst is false for an empty cursor, and the TaskCursor is read only when a row
            // exists.
            final boolean hasTask = cursor.moveToFirst();
            final TaskCursor task = new TaskCursor(cursor);
            // The stored id is cleared (null) when there is no task, so no stale id stays behind
            // for the tap action.
            WidgetTaskPreferences.setFirstTaskForWidget(context, appWidgetId, hasTask ? task.getId().intValue() : null);
            views.setViewVisibility(R.id.Task, hasTask ? View.VISIBLE : View.GONE);
            views.setViewVisibility(R.id.empty_view, hasTask ? View.GONE : View.VISIBLE);
            if (hasTask) {
                views.setTextViewText(R.id.Title, StringUtils.firstNonEmpty(task.getTitle(), context.getText(R.string.Title_Null)));
                views.setTextViewText(R.id.Category, task.getCategory());
                // Date-only tasks show the date alone; the others show date and time.
                views.setTextViewText(R.id.Due, task.getDueDate() == null ? "" : DateUtils.formatDateTime(context, task.getDueDate().getTime(),
                        task.isDateOnly() ? DateUtils.FORMAT_SHOW_DATE : DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME));
                views.setInt(R.id.Prio, "setImageLevel", task.getPriority());
                views.setImageViewResource(R.id.TaskState,
                        TaskState.fromOrdinal(task.getState(DefaultTaskPreferences.getDefaultTaskstate(context))).iconRes);

                views.setViewVisibility(R.id.Prio, TaskWidgetConfiguratorActivity.isPriorityShown(context, appWidgetId) ? View.VISIBLE : View.GONE);
                views.setViewVisibility(R.id.TaskState, TaskWidgetConfiguratorActivity.isStatusShown(context, appWidgetId) ? View.VISIBLE : View.GONE);
                views.setViewVisibility(R.id.Category, TaskWidgetConfiguratorActivity.isCategoryShown(context, appWidgetId) ? View.VISIBLE : View.GONE);
                views.setViewVisibility(R.id.Due, TaskWidgetConfiguratorActivity.isDateShown(context, appWidgetId) ? View.VISIBLE : View.GONE);
                // The alarm icon needs both its setting and an active alarm label on the task; the
                // repetition icon likewise needs text RepetitionFactory can read.
                views.setViewVisibility(R.id.Alarm, TaskWidgetConfiguratorActivity.isAlertShown(context, appWidgetId)
                        && TaskAlarm.isActiveLabel(task.getAlarm()) ? View.VISIBLE : View.GONE);
                views.setViewVisibility(R.id.Repeating, TaskWidgetConfiguratorActivity.isRepetitionShown(context, appWidgetId)
                        && RepetitionFactory.create(task.getRepetition()) != null ? View.VISIBLE : View.GONE);
                views.setOnClickPendingIntent(R.id.Task, WidgetActionReceiver.getActionPendingIntent(context, appWidgetId));
            }
            appWidgetManager.updateAppWidget(appWidgetId, views);
        } finally {
            if (tasks == null) cursor.close();
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only data-change broadcasts marked relevant for widgets cause a redraw, and then of
        // every instance of this provider.
        if (AppSyncNotifier.ACTION_DATA_UPDATED.equals(intent.getAction()) && AppSyncNotifier.isWidgetRelevant(intent)) {
            final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            onUpdate(context, appWidgetManager, appWidgetManager.getAppWidgetIds(new ComponentName(context, TaskWidget.class)));
        }
        // super.onReceive still dispatches the standard widget broadcasts, such as updates to
        // onUpdate.
        super.onReceive(context, intent);
    }
}
