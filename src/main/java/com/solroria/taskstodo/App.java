package com.solroria.taskstodo;

import android.app.NotificationManager;
import android.content.Context;
import android.media.MediaPlayer;

import java.util.HashMap;
import java.util.Map;

/**
 * The application: keeps the alarm sounds that are still playing, by alarm notification id.
 */
public class App extends com.solroria.util.app.App {
    private final Map<Long, MediaPlayer> ongoingAlerts = new HashMap<Long, MediaPlayer>();

    public static Context getContext() {
        return context;
    }

    public synchronized void putOngoingAlert(final long alarmNotificationId, final MediaPlayer mediaPlayer) {
        ongoingAlerts.put(alarmNotificationId, mediaPlayer);
    }

    public synchronized void removeOngoingAlert(final long alarmNotificationId) {
        ongoingAlerts.remove(alarmNotificationId);
    }

    /**
     * Stops and releases the sound of the given alarm, if it still plays.
     */
    public synchronized void stopOngoingAlert(final long alarmNotificationId) {
        final MediaPlayer mediaPlayer = ongoingAlerts.remove(alarmNotificationId);
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
        }
    }

    /**
     * Removes the alarm's notification and stops its sound.
     */
    public void dismissAlarmNotification(final long alarmNotificationId) {
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel((int) alarmNotificationId);
        stopOngoingAlert(alarmNotificationId);
    }
}
