/*
 * Builds and pushes the RemoteViews for an icons-only widget with up to four buttons:
 * configuration, sync, new spoken task and new typed task. onUpdate and onReceive both lead into
 * the static updateWidget, which the configurator also calls after saving. Every look-and-feel
 * choice is read per widget id from the configurator's static preference getters, so settings must
 * be stored before updateWidget runs. Button clicks are wired to broadcasts that
 * WidgetActionReceiver handles.
 */
package com.solroria.taskstodo.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;

import com.solroria.taskstodo.R;
import com.solroria.taskstodo.sync.SyncModule;
import com.solroria.util.SdkVersion;

public class TaskWidgetIconsOnly extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int widgetId : appWidgetIds) {
            updateWidget(context, appWidgetManager, widgetId);
        }
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    /**
     * Rebuilds the whole view set of one widget from its stored preferences and replaces the
     * previous one. It reads everything afresh, so it can be called any number of times for the
     * same id.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int widgetId) {
        final RemoteViews views;
        // Lockscreen widgets get a horizontal layout whatever orientation is stored; orientation
        // is only consulted for home-screen widgets.
        if (WidgetUtil.isKeyguardWidget(context, widgetId)) {
            views = new RemoteViews(context.getPackageName(),
                TaskWidgetIconsOnlyConfiguratorActivity.isLightLayout(context, widgetId)
                    ? R.layout.task_widget_icons_only_lockscreen_horizontal_light
                    : R.layout.task_widget_icons_only_lockscreen_horizontal_dark);
        } else {
            // Theme positions 0 and 2 select a light layout and 1 and 3 a dark one, and
            // orientation 0 means vertical; e.g. theme 3 with orientation 1 gives the horizontal
            // dark layout.
            views = new RemoteViews(context.getPackageName(),
                TaskWidgetIconsOnlyConfiguratorActivity.isLightLayout(context, widgetId)
                    ? TaskWidgetIconsOnlyConfiguratorActivity.isVertical(context, widgetId)
                        ? R.layout.task_widget_icons_only_vertical_light
                        : R.layout.task_widget_icons_only_horizontal_light
                    : TaskWidgetIconsOnlyConfiguratorActivity.isVertical(context, widgetId)
                        ? R.layout.task_widget_icons_only_vertical_dark
                        : R.layout.task_widget_icons_only_horizontal_dark);
        }

        // Keyguard widgets open the lockscreen subclass of the configurator, and home-screen
        // widgets open the base class; the class name travels inside the broadcast to
        // WidgetActionReceiver.
        views.setOnClickPendingIntent(R.id.WidgetConfigurationButton,
            WidgetActionReceiver.getConfigPendingIntent(context, WidgetUtil.isKeyguardWidget(context, widgetId)
                ? TaskWidgetIconsOnlyLockscreenConfiguratorActivity.class : TaskWidgetIconsOnlyConfiguratorActivity.class, widgetId));

        views.setOnClickPendingIntent(R.id.SyncButton, WidgetActionReceiver.getSyncPendingIntent(context, widgetId));

        views.setOnClickPendingIntent(R.id.NewSpeechButton, WidgetActionReceiver.getNewSpeechPendingIntent(context, widgetId));
        views.setOnClickPendingIntent(R.id.NewTextButton, WidgetActionReceiver.getNewTextPendingIntent(context, widgetId));

        // When AppConfig.isPro() is false, isSyncShown always returns false, so the sync button
        // stays hidden whatever is stored.
        final boolean isSync = SyncModule.getInstance().hasSyncTypes(context)
            && TaskWidgetIconsOnlyConfiguratorActivity.isSyncShown(context, widgetId);
        views.setViewVisibility(R.id.WidgetConfigurationButton, TaskWidgetIconsOnlyConfiguratorActivity.isSettingsShown(context, widgetId)
            ? View.VISIBLE : View.GONE);
        views.setViewVisibility(R.id.SyncButton, isSync ? View.VISIBLE : View.GONE);
        views.setViewVisibility(R.id.NewSpeechButton, TaskWidgetIconsOnlyConfiguratorActivity.isNewSpeechShown(context, widgetId) ? View.VISIBLE
            : View.GONE);
        views.setViewVisibility(R.id.NewTextButton, TaskWidgetIconsOnlyConfiguratorActivity.isNewTextShown(context, widgetId) ? View.VISIBLE
            : View.GONE);

        final boolean isTransparent = TaskWidgetIconsOnlyConfiguratorActivity.isTransparent(context, widgetId);
        // Line0 shows only when both settings and sync are visible, Line2 only when both speech
        // and text are visible, and Line1 only when at least one of the first pair and one of the
        // second pair are visible; e.g. settings on, sync hidden, speech and text on gives Line0
        // gone and Line1 and Line2 visible.
        final boolean isLine0Gone = !TaskWidgetIconsOnlyConfiguratorActivity.isSettingsShown(context, widgetId) || !isSync;
        final boolean isLine1Gone = !TaskWidgetIconsOnlyConfiguratorActivity.isSettingsShown(context, widgetId) && !isSync
            || !TaskWidgetIconsOnlyConfiguratorActivity.isNewSpeechShown(context, widgetId)
                && !TaskWidgetIconsOnlyConfiguratorActivity.isNewTextShown(context, widgetId);
        final boolean isLine2Gone = !TaskWidgetIconsOnlyConfiguratorActivity.isNewSpeechShown(context, widgetId)
            || !TaskWidgetIconsOnlyConfiguratorActivity.isNewTextShown(context, widgetId);
        // A transparent theme hides all three separator lines, whichever buttons are shown.
        views.setViewVisibility(R.id.Line0, isTransparent || isLine0Gone ? View.GONE : View.VISIBLE);
        views.setViewVisibility(R.id.Line1, isTransparent || isLine1Gone ? View.GONE : View.VISIBLE);
        views.setViewVisibility(R.id.Line2, isTransparent || isLine2Gone ? View.GONE : View.VISIBLE);

        // Theme 0 gets the light background, 1 the dark one, and 2 and above a transparent one;
        // below Froyo the background is left untouched.
        if (SdkVersion.isAtLeastFroyo()) {
            views.setInt(R.id.background, "setBackgroundResource", isTransparent ? android.R.color.transparent
                : TaskWidgetIconsOnlyConfiguratorActivity.isLightBackground(context, widgetId) ? R.color.widgetBackgroundLight
                    : R.color.widgetBackgroundDark);
        }

        final boolean isHoloLinesShown = TaskWidgetIconsOnlyConfiguratorActivity.areHoloLinesShown(context, widgetId);
        views.setViewVisibility(R.id.holoLine1, isHoloLinesShown ? View.VISIBLE : View.GONE);
        views.setViewVisibility(R.id.holoLine2, isHoloLinesShown ? View.VISIBLE : View.GONE);

        // updateAppWidget replaces the widget's views with this set, so every property has to be
        // set here rather than left from an earlier update.
        appWidgetManager.updateAppWidget(widgetId, views);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Redraws every instance of the runtime class, so the lockscreen subclass redraws its own
        // widgets; this re-reads SyncModule.hasSyncTypes, which decides whether the sync button
        // appears.
        if ("com.solroria.taskstodo.ACCOUNTS_CHANGED".equals(intent.getAction())) {
            final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            onUpdate(context, appWidgetManager, appWidgetManager.getAppWidgetIds(new ComponentName(context, getClass())));
        }
        // super.onReceive still dispatches the standard widget broadcasts, such as
        // APPWIDGET_UPDATE to onUpdate.
        super.onReceive(context, intent);
    }
}
