package com.solroria.taskstodo;

import android.content.Context;
import android.content.Intent;

import com.solroria.taskstodo.db.Task;

/**
 * Broadcasts com.solroria.taskstodo.DataUpdated after the app's data changed; the widgets listen
 * for it.
 */
public final class AppSyncNotifier {
    public static final String ACTION_DATA_UPDATED = "com.solroria.taskstodo.DataUpdated";

    private static final String EXTRA_WIDGET_RELEVANT = "com.solroria.taskstodo.WidgetRelevant";

    private AppSyncNotifier() {
    }

    /**
     * @param task the changed task, or null when several items or no task changed
     * @param widgetRelevant whether the widgets show what changed
     */
    public static void notifyChanged(Context context, Task task, boolean widgetRelevant) {
        final Intent intent = new Intent(ACTION_DATA_UPDATED);
        intent.putExtra(EXTRA_WIDGET_RELEVANT, widgetRelevant);
        context.sendBroadcast(intent);
    }

    public static boolean isWidgetRelevant(Intent intent) {
        return intent.getBooleanExtra(EXTRA_WIDGET_RELEVANT, false);
    }
}
