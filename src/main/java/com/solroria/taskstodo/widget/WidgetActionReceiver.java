/*
 * Builds the PendingIntents behind the task widgets' buttons and handles the broadcasts they send.
 * Most of them target this receiver and carry an integer action code in "global_action_extra" plus
 * the widget id. onReceive switches on that code to mark a task done, start a sync, or start an
 * activity built by createActionIntent. Each intent gets an action string naming the code and
 * widget, and a data URI made from its own toUri form. Intents for different widgets, actions or
 * extras therefore never compare equal, and the system keeps a separate PendingIntent for each.
 */
package com.solroria.taskstodo.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.solroria.taskstodo.R;
import com.solroria.taskstodo.preferences.WidgetTaskPreferences;
import com.solroria.taskstodo.db.Task;
import com.solroria.taskstodo.db.TaskDatabase;
import com.solroria.taskstodo.db.TaskState;
import com.solroria.taskstodo.sync.SyncModule;
import com.solroria.taskstodo.sync.SyncType;
import com.solroria.taskstodo.ui.task.SelectStatusDialogActivity;
import com.solroria.taskstodo.ui.task.TaskActivity;
import com.solroria.taskstodo.ui.task.TaskEditorStandaloneActivity;
import com.solroria.util.AppLog;
import com.solroria.util.IoUtils;

import java.text.MessageFormat;

public class WidgetActionReceiver extends BroadcastReceiver {

    public static PendingIntent getConfigPendingIntent(Context context, Class<?> configClass, int widgetId) {
        Intent intent = new Intent(context, WidgetActionReceiver.class);
        // Code 5 opens the configurator whose class name is stored here; createActionIntent
        // resolves that name with setClassName.
        intent.setAction("com.solroria.taskstodo.global_action_5 for widget_" + widgetId);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        intent.putExtra("global_action_extra_config_class", configClass.getCanonicalName());
        intent.putExtra("global_action_extra", 5);
        intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
        // With flag 0 an existing PendingIntent that compares equal is reused with its old extras,
        // which is why the action and data must make each one distinct; the widget id doubles as
        // the request code.
        return PendingIntent.getBroadcast(context, widgetId, intent, 0);
    }
    
    /**
     * Code 6 makes onReceive start a sync.
     */
    public static PendingIntent getSyncPendingIntent(Context context, int widgetId) {
        Intent intent = new Intent(context, WidgetActionReceiver.class);
        intent.setAction("com.solroria.taskstodo.global_action_6 for widget_" + widgetId);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        intent.putExtra("global_action_extra", 6);
        intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
        return PendingIntent.getBroadcast(context, widgetId, intent, 0);
    }
    
    public static PendingIntent getNewTextPendingIntent(Context context, int widgetId) {
        Intent intent = new Intent(context, WidgetActionReceiver.class);
        intent.setAction("com.solroria.taskstodo.global_action_2 for widget_" + widgetId);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        intent.putExtra("global_action_extra", 2);
        intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
        return PendingIntent.getBroadcast(context, widgetId, intent, 0);
    }
    
    /**
     * Shares its action, code and request code with the new-text intent; the voice extra, encoded
     * into the data URI by toUri, keeps the two apart and is passed on to the task screen.
     */
    public static PendingIntent getNewSpeechPendingIntent(Context context, int widgetId) {
        Intent intent = new Intent(context, WidgetActionReceiver.class);
        intent.setAction("com.solroria.taskstodo.global_action_2 for widget_" + widgetId);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        intent.putExtra("START_VOICE_RECOGNITION_EXTRA", true);
        intent.putExtra("global_action_extra", 2);
        intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
        return PendingIntent.getBroadcast(context, widgetId, intent, 0);
    }
    
    /**
     * The template of the list rows: their fill-in intents add the action code and the task id.
     */
    public static PendingIntent getListItemTemplatePendingIntent(Context context, int widgetId) {
        Intent intent = new Intent(context, WidgetActionReceiver.class);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        // FLAG_UPDATE_CURRENT replaces the extras of an existing matching PendingIntent, so the
        // widget id stays current.
        return PendingIntent.getBroadcast(context, widgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Builds the activity intent for codes 0, 1, 2, 3 and 5, and any other code throws
     * IllegalStateException. Keyguard widgets go to TaskEditorStandaloneActivity; other widgets,
     * and a null widget id, go to TaskActivity.
     */
    private static Intent createActionIntent(Context context, int action, Long taskId, Integer widgetId, String configClass,
            boolean isVoiceStart) {
        Intent intent;
        if (widgetId != null && WidgetUtil.isKeyguardWidget(context, widgetId)) {
            intent = new Intent(context, TaskEditorStandaloneActivity.class);
        } else {
            intent = new Intent(context, TaskActivity.class);
        }
        // NEW_TASK is required because these intents are started from a receiver's context rather
        // than an activity; CLEAR_TOP with SINGLE_TOP hands the intent to an instance already in
        // the task instead of stacking another.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Negative ids are the defaults onReceive uses for missing extras (-1 for tasks, -10 for
        // widgets), and they are not forwarded.
        if (taskId != null && taskId >= 0) {
            intent.putExtra("ITEM_TO_EDIT_ID", (long) taskId);
        }
        if (widgetId != null && widgetId >= 0) {
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, (int) widgetId);
        }
        if (isVoiceStart) {
            intent.putExtra("START_VOICE_RECOGNITION_EXTRA", true);
        }
        switch (action) {
            case 0: // open task list
                intent.setAction("com.solroria.taskstodo.action.TASKLIST_FROM_GLOBAL");
                intent.putExtra("KEEP_DETAILS_OPEN", true);
                break;
            case 1: // edit task
                // Putting the task id in the action keeps edit intents for different tasks
                // distinct.
                intent.setAction("EditTask_" + taskId);
                break;
            case 2: // new task
                intent.setAction("com.solroria.taskstodo.action.NEW_ITEM");
                break;
            case 3: // select status
                // Only the target class changes; the flags, extras and ids set above still reach
                // the status dialog.
                intent.setClass(context, SelectStatusDialogActivity.class);
                break;
            case 5: // configuration
                // configClass is the canonical name sent by getConfigPendingIntent and must be
                // non-null for code 5.
                intent.setClassName(context, configClass);
                break;
            default:
                throw new IllegalStateException();
        }
        // The data is set last so that the URI covers the final action, component and extras.
        intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
        return intent;
    }

    public static PendingIntent getMainPendingIntent(Context context, int widgetId) {
        final PendingIntent result;
        // A stored value of 1 gives a broadcast of an empty intent that names no component; any
        // other value opens the task list.
        final int touchedAction = TaskWidgetConfiguratorActivity.getTouchActionBackground(context, widgetId);
        switch (touchedAction) {
            case 1:
                result = PendingIntent.getBroadcast(context, widgetId, new Intent(), PendingIntent.FLAG_CANCEL_CURRENT);
                break;
            default:
                // No widget id is passed, so createActionIntent skips the keyguard check and
                // always targets TaskActivity with the task-list action.
                result = PendingIntent.getActivity(
                    context,
                    widgetId,
                    createActionIntent(context, 0, null, null, null, false),
                    PendingIntent.FLAG_UPDATE_CURRENT);
                break;
        }
        return result;
    }

    public static PendingIntent getActionPendingIntent(Context context, int widgetId) {
        final int touchAction = TaskWidgetConfiguratorActivity.getTouchActionEntry(context, widgetId);
        final PendingIntent result;
        // Entries 3 and 4, and every entry on a home-screen widget, go through this receiver; on a
        // keyguard widget entries 0 to 2 open an activity directly, without task or widget id.
        if (touchAction == 3 || touchAction == 4
            || !WidgetUtil.isKeyguardWidget(context, widgetId)) {
            // touchAction must lie in 0..4 for the code lookup below, or it throws
            // ArrayIndexOutOfBoundsException; e.g. entry 3 becomes code 4, which onReceive handles
            // by marking the widget's stored task done.
            final Intent intent = new Intent(context, WidgetActionReceiver.class);
            intent.setAction("com.solroria.taskstodo.global_action_" + touchAction + " for widget_" + widgetId);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
            // the receiver's code for each entry: open list, edit, select status, mark done, nothing;
            // the task is the one the widget shows
            intent.putExtra("global_action_extra", new int[] { 0, 1, 3, 4, -1 }[touchAction]);
            intent.putExtra("ITEM_TO_EDIT_ID", (long) WidgetTaskPreferences.getFirstTaskForWidget(context, widgetId));
            intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
            result = PendingIntent.getBroadcast(context, widgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            final Intent intent = new Intent(context, TaskActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Entry 2 swaps in the status dialog; entries 0 and 1 open TaskActivity with no
            // extras.
            if (touchAction == 2) {
                intent.setClass(context, SelectStatusDialogActivity.class);
            }
            intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));

            result = PendingIntent.getActivity(context, widgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        return result;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // The defaults -1, -10 and -1L mark missing extras: an unknown code falls to the default
        // branch and does nothing, and negative ids are dropped by createActionIntent.
        final int globalActionId = intent.getIntExtra("global_action_extra", -1);
        final int widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -10);
        final long taskId = intent.getLongExtra("ITEM_TO_EDIT_ID", -1L);
        final boolean isVoiceStart = intent.getBooleanExtra("START_VOICE_RECOGNITION_EXTRA", false);
        
        AppLog.debug("GlobalAction " + globalActionId + " " + widgetId + " " + intent);

        switch (globalActionId) {
            case 4: // set task completed
                AppLog.debug("SetCompleted " + taskId);
                // The database is closed in finally even if loading or saving throws; a task that
                // no longer exists is skipped without a toast.
                if (taskId >= 0) {
                    final TaskDatabase database = TaskDatabase.getInstance(context);
                    try {
                        final Task task = database.getTask(taskId);
                        if (task != null) {
                            TaskState.apply(context, task, TaskState.DONE);
                            database.saveTask(context, task);
                            // The toast text is the EditTask_TaskSaved string, formatted with the
                            // task title as its first argument.
                            Toast.makeText(context,
                                MessageFormat.format(context.getString(R.string.EditTask_TaskSaved), task.getTitle()),
                                Toast.LENGTH_LONG).show();
                        }
                    } finally {
                        IoUtils.closeQuietly(database);
                    }
                }
                break;
            case 5: // open configuration
                final String configClass = intent.getStringExtra("global_action_extra_config_class");
                // The task id is passed as null, so only the widget id reaches the configurator.
                context.startActivity(createActionIntent(context, globalActionId, null, widgetId, configClass, false));
                break;
            case 6: // start sync
                // The widget id plays no part here; the sync starts with SyncType.NotSpecified.
                SyncModule.getInstance().startSync(context, SyncType.NotSpecified);
                break;
            case 0:
            case 1:
            case 2:
            case 3:
                // Codes 0 to 3 start an activity, and for code 2 the voice flag set by
                // getNewSpeechPendingIntent is passed on.
                context.startActivity(createActionIntent(context, globalActionId, taskId, widgetId, null, isVoiceStart));
                break;
            default:
                break;
        }
    }
}
