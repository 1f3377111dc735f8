/*
 * Handles a fired task alarm. It reads the alarm notification id from the broadcast, loads the
 * matching alarm and task, and builds a notification that opens the task for editing. Depending on
 * alarm settings and the ringer mode, it also flashes the LED, vibrates and plays the alert sound
 * on the alarm stream. The media player is registered with the application as an ongoing alert, so
 * dismissing the notification can stop it through NotificationCanceledReceiver. When playback
 * completes, the player is released, the earlier alarm volume is restored and the ongoing alert is
 * removed. A failure in the LED, vibration or sound step swaps the notification text for an error
 * message instead of aborting.
 */
package com.solroria.taskstodo.alarm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Vibrator;

import com.solroria.crash.CrashHandler;
import com.solroria.taskstodo.App;
import com.solroria.taskstodo.R;
import com.solroria.taskstodo.db.Task;
import com.solroria.taskstodo.db.TaskDatabase;
import com.solroria.taskstodo.preferences.AlarmSettings;
import com.solroria.taskstodo.ui.task.TaskActivity;
import com.solroria.util.AppLog;

import java.util.Date;

public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, Intent intent) {

        try {
            CrashHandler.getInstance(context);

            // -1 is the default returned when the extra is absent; TaskAlarm.buildPendingIntent
            // stores this extra when it schedules the alarm.
            final long alarmNotificationId = intent.getLongExtra("com.solroria.taskstodo.AlarmNotificationID", -1);
            if (alarmNotificationId == -1) {
                AppLog.error("An alarm was triggered but the intent did not contain an alarm notification id");
                return;
            }

            // Null when no stored alarm matches the id, for example when the task was removed
            // after the alarm was scheduled; nothing is shown then.
            final TaskAlarm alarm = TaskDatabase.findAlarmByNotificationId(context, alarmNotificationId);
            if (alarm == null) {
                AppLog.warning("Task not found for alarm notification id " + alarmNotificationId);
                return;
            }
            final Task task = alarm.task;

            // The time is recomputed from the task's stored label only for the log line, so the
            // actual firing time can be compared with the intended one.
            final Date dueDate = TaskAlarm.fromTask(task).getAlarmTime(context);
            AppLog.warning("Alarm triggered for task " + task.getId() + " '" + task.getTitle() + " at " + new Date() + " should be " + dueDate);

            final Intent taskNotificationIntent = new Intent(context, TaskActivity.class);

            // a distinct action per alarm notification keeps the pending intents of different tasks apart
            taskNotificationIntent.setAction("EditTask_" + alarmNotificationId);

            // These extras tell the activity which task to edit and which alarm notification
            // opened it.
            taskNotificationIntent.putExtra("ITEM_TO_EDIT_ID", task.getId());
            taskNotificationIntent.putExtra("ITEM_TO_EDIT_ALARM_NOTIFICATION_ID", alarmNotificationId);

            // NEW_TASK is required because a receiver context has no activity task; CLEAR_TOP with
            // SINGLE_TOP reuses an existing TaskActivity on top instead of stacking another.
            taskNotificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            taskNotificationIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

            // Creates an PendingIntent from the Intent
            final PendingIntent taskNotificationPendingIntent = PendingIntent.getActivity(context, 0, taskNotificationIntent, PendingIntent.FLAG_ONE_SHOT);

            // Taken from the stored alarm rather than recomputed from the label, and used as the
            // timestamp shown with the notification.
            Date notificationEventTime = alarm.getAlarmTime(context);
            if (notificationEventTime == null) {
                // no alarm time: use now
                notificationEventTime = new Date();
            }

            final Notification notification = new Notification(task.getIcon().resId, task.getTitle(), notificationEventTime.getTime());

            // Set the info for the views that show in the notification panel.
            notification.setLatestEventInfo(context,
                    task.getTitle(), //NON-NLS
                    task.getNote(), //NON-NLS
                    taskNotificationPendingIntent);

            // Register callback for notification removal/deletion by the user
            final Intent notificationCanceledIntent = new Intent(context, NotificationCanceledReceiver.class);
            // The per-alarm action keeps the delete intents of different notifications apart,
            // because PendingIntent matching ignores extras and the request code is always 0.
            notificationCanceledIntent.setAction("Task_" + alarmNotificationId);
            notificationCanceledIntent.putExtra("com.solroria.taskstodo.alarm.canceled_notification_alarmnotificationid", alarmNotificationId);
            notification.deleteIntent = PendingIntent.getBroadcast(context, 0, notificationCanceledIntent, PendingIntent.FLAG_ONE_SHOT);

            try {
                // AUTO_CANCEL removes the notification once the user taps it.
                notification.flags |= Notification.FLAG_AUTO_CANCEL;
                if (AlarmSettings.isLedEnabled(context)) {
                    notification.flags |= Notification.FLAG_SHOW_LIGHTS;
                    notification.ledARGB = Color.WHITE;
                    // The LED blinks 500 ms on and 500 ms off.
                    notification.ledOnMS = 500;
                    notification.ledOffMS = 500;
                }
            } catch (Throwable t) {
                // The notification is still posted; only its text is replaced by the LED error
                // message.
                notification.setLatestEventInfo(
                        context,
                        task.getTitle(),
                        context.getText(R.string.AlarmReceiver_LEDError),
                        taskNotificationPendingIntent);
            }

            final AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

            try {
                // Vibration is skipped only when the respect-silent setting is on and the ringer
                // is silent, so vibrate mode still vibrates.
                if (!AlarmSettings.isRespectSilentVibration(context) || (audioManager.getRingerMode() != AudioManager.RINGER_MODE_SILENT)) {
                    Vibrator vibe = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                    // The setting is doubled here and doubled again in buildVibrationPattern. A
                    // setting of 3 gives 6 cycles, a 13-entry pattern and 6 pulses of 400 ms; -1
                    // plays the pattern once without repeating.
                    int vibePatternCount = AlarmSettings.getVibration(context) * 2;
                    long[] vibrationPattern = buildVibrationPattern(vibePatternCount);
                    vibe.vibrate(vibrationPattern, -1);
                }
            } catch (Throwable t) {
                notification.setLatestEventInfo(
                        context,
                        task.getTitle(),
                        context.getText(R.string.AlarmReceiver_VibrationError),
                        taskNotificationPendingIntent);
            }

            try {
                // sound is only played in normal ringer mode, unless the silent setting is not respected
                if (!AlarmSettings.isRespectSilentVibration(context) || (audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL)) {
                    final Uri alertUri = AlarmSettings.getAlertSoundUri(context);
                    AppLog.info("Triggering sound " + alertUri); //NON-NLS
                    if (alertUri != null) {
                        // Saved so the user's alarm volume can be restored after playback or when
                        // preparing fails.
                        final int previousVolume = audioManager.getStreamVolume(AudioManager.STREAM_ALARM);

                        // The setting is a percentage of the stream maximum, rounded to the
                        // nearest step: 70 % of a maximum of 7 gives (490 + 50) / 100 = 5.
                        final int desiredAlarmVolume = (AlarmSettings.getVolume(context) * audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM) + 50) / 100;
                        audioManager.setStreamVolume(AudioManager.STREAM_ALARM, desiredAlarmVolume, 0);

                        final MediaPlayer mp = new MediaPlayer();
                        try {
                            mp.setAudioStreamType(AudioManager.STREAM_ALARM);
                            mp.setDataSource(context, alertUri);
                            // prepare is synchronous, so any failure to open the sound surfaces
                            // here, before the player is registered or started.
                            mp.prepare();
                        } catch (final Exception e) {
                            // an unreadable sound frees the player and gives the user's volume back
                            mp.release();
                            audioManager.setStreamVolume(AudioManager.STREAM_ALARM, previousVolume, 0);
                            // The rethrow reaches the catch below, which logs it and shows the
                            // sound error text.
                            throw e;
                        }
                        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(final MediaPlayer mediaPlayer) {
                                mp.release();
                                // restore the alarm volume from before playing
                                audioManager.setStreamVolume(AudioManager.STREAM_ALARM, previousVolume, 0);

                                ((App) context.getApplicationContext()).removeOngoingAlert(alarmNotificationId);
                            }
                        });

                        ((App) context.getApplicationContext()).putOngoingAlert(alarmNotificationId, mp);
                        // The player is registered with the application before starting, so a
                        // dismissal during playback can find it by alarm notification id.
                        mp.start();
                    }
                }
            } catch (Throwable t) {
                AppLog.error(t);
                notification.setLatestEventInfo(
                        context,
                        task.getTitle(),
                        context.getText(R.string.AlarmReceiver_SoundError),
                        taskNotificationPendingIntent);
            }

            // Get the NotificationManager
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            // Emit the notification with a unique ID corresponding to the alarm notification id.
            notificationManager.notify((int) alarmNotificationId, notification);
        } catch (Throwable t) {
            // Catching everything keeps the receiver from throwing; the failure is logged and
            // handed to the crash handler instead.
            AppLog.error(t);
            CrashHandler.reportError(context, t);
        }
    }

    /**
     * Builds a pattern of vibrationCycles * 2 + 1 entries: index 0 stays 0, so vibration starts at
     * once, and every later entry alternates 400 ms on and off. For example, 2 gives [0, 400, 400,
     * 400, 400], and 0 gives [0], which produces no vibration.
     */
    private static long[] buildVibrationPattern(int vibrationCycles) {
        final long[] vibrationPattern = new long[vibrationCycles * 2 + 1];
        for (int patternIdx = 1; patternIdx < vibrationPattern.length; patternIdx++) {
            vibrationPattern[patternIdx] = 400;
        }
        return vibrationPattern;
    }
}
