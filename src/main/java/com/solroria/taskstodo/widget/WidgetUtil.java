/*
 * Widget helpers: one tells whether a widget instance is hosted on the lock screen, the other
 * opens the task cursor for the list a widget is configured to show.
 */
package com.solroria.taskstodo.widget;

import android.annotation.TargetApi;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;

import com.solroria.taskstodo.db.TaskListView;
import com.solroria.taskstodo.ui.task.TaskCursor;

public final class WidgetUtil {
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public static boolean isKeyguardWidget(final Context context, final int widgetId) {
        // Before API level 17 no widget can be on the keyguard, so false is returned; a missing
        // host category reads as -1 and also gives false.
        if (Build.VERSION_CODES.JELLY_BEAN_MR1 <= Build.VERSION.SDK_INT) {
            final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            final Bundle widgetOptions = appWidgetManager.getAppWidgetOptions(widgetId);
            final int widgetCategory = widgetOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_HOST_CATEGORY, -1);
            if (widgetCategory == AppWidgetProviderInfo.WIDGET_CATEGORY_KEYGUARD) {
                return true;
            }
        }
        return false;
    }

    public static Cursor queryTasks(final Context context, final int widgetId) {
        final int taskListId = TaskWidgetConfiguratorActivity.getTaskListId(context, widgetId);
        // List ids that TaskListView.isValidListId rejects fall back to filter 0.
        final int filterId = TaskListView.isValidListId(taskListId) ? taskListId : 0;
        return TaskCursor.query(context, filterId);
    }
}
